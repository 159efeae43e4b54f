/*
 * Numbers the events as plain int constants from 0 to 300 with no gaps or repeats, so each value
 * maps to exactly one name and can index an array or select a switch case. Most operations get a
 * Done id and an Error id side by side. Three operations also get a Begin id just before that
 * pair, such as 3 before 4 and 5. The order within a pair is not uniform: in some pairs the Error
 * id comes first, and one pair is split far apart. Code should therefore compare against the named
 * constants rather than derive one id from another by adding or subtracting one.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

/**
 * Unlike EASPConstants$SERVER_ID, which ends with SERVERS_COUNT, this interface declares no count
 * member; the highest value is 300, so a table with one slot per event needs 301 entries, indices
 * 0 through 300.
 */
public interface EASPConstants$SPEventID 
{
    /**
     * Zero is the only value named as no event, so an int field left at its default of 0 reads as
     * SPEvent_None rather than as any real event.
     */
    public static final int SPEvent_None = 0;
    /**
     * Pairs from here on mostly put Done first and Error one above it, as PostEvents does with 1
     * and 2, but that pattern does not hold for every operation below.
     */
    public static final int SPEvent_PostEventsDone = 1;
    public static final int SPEvent_PostEventsError = 2;
    /**
     * Begin at 3 comes before Done at 4 and Error at 5; a completion check that tests only Done
     * and Error will not fire on the Begin id.
     */
    public static final int SPEvent_RegisterTokenBegin = 3;
    public static final int SPEvent_RegisterTokenDone = 4;
    public static final int SPEvent_RegisterTokenError = 5;
    /**
     * RevokeToken has Done 6 and Error 7 but no Begin id; only three operations in this set get a
     * Begin: RegisterToken at 3, GetAvailableItems at 12 and PurchaseItem at 22.
     */
    public static final int SPEvent_RevokeTokenDone = 6;
    public static final int SPEvent_RevokeTokenError = 7;
    public static final int SPEvent_SendCustomPushNotificationDone = 8;
    public static final int SPEvent_SendCustomPushNotificationError = 9;
    public static final int SPEvent_StoreAvailabilityCheckDone = 10;
    public static final int SPEvent_StoreAvailabilityCheckError = 11;
    /**
     * GetAvailableItems again runs Begin 12, Done 13, Error 14, and the next pair,
     * GetPurchasedItems, starts at 15.
     */
    public static final int SPEvent_GetAvailableItemsBegin = 12;
    public static final int SPEvent_GetAvailableItemsDone = 13;
    public static final int SPEvent_GetAvailableItemsError = 14;
    public static final int SPEvent_GetPurchasedItemsDone = 15;
    public static final int SPEvent_GetPurchasedItemsError = 16;
    public static final int SPEvent_DownloadItemDone = 17;
    public static final int SPEvent_DownloadItemError = 18;
    public static final int SPEvent_DownloadDescPackDone = 19;
    public static final int SPEvent_DownloadDescPackError = 20;
    /**
     * UnlockItem at 21 stands alone, with no Done or Error partner, between the DownloadDescPack
     * pair at 19 and 20 and the PurchaseItem group at 22 to 24.
     */
    public static final int SPEvent_UnlockItem = 21;
    /**
     * PurchaseItem follows the RegisterToken shape: Begin 22, Done 23, Error 24.
     */
    public static final int SPEvent_PurchaseItemBegin = 22;
    public static final int SPEvent_PurchaseItemDone = 23;
    public static final int SPEvent_PurchaseItemError = 24;
    public static final int SPEvent_RestoreItemsDone = 25;
    public static final int SPEvent_RestoreItemsError = 26;
    public static final int SPEvent_GetBannerDone = 27;
    public static final int SPEvent_GetBannerError = 28;
    public static final int SPEvent_GetBannersDone = 29;
    public static final int SPEvent_GetBannersError = 30;
    public static final int SPEvent_GetTickerDone = 31;
    public static final int SPEvent_GetTickerError = 32;
    public static final int SPEvent_GetMessageDone = 33;
    public static final int SPEvent_GetMessageError = 34;
    public static final int SPEvent_GetCategoriesDone = 35;
    public static final int SPEvent_GetCategoriesError = 36;
    public static final int SPEvent_GetStoreBadgesCountDone = 37;
    public static final int SPEvent_GetStoreBadgesCountError = 38;
    /**
     * The MoreGames ids do not share one stem: MoreGamesExit is 39, ShowMoreGamesDone is 40 and
     * MoreGamesError is 41, so matching by name prefix would miss the Done id.
     */
    public static final int SPEvent_MoreGamesExit = 39;
    public static final int SPEvent_ShowMoreGamesDone = 40;
    public static final int SPEvent_MoreGamesError = 41;
    /**
     * CleanUpError at 42 and UnknownError at 43 are lone error ids with no Done partner.
     */
    public static final int SPEvent_CleanUpError = 42;
    public static final int SPEvent_UnknownError = 43;
    public static final int SPEvent_GetEAMobileIdDone = 44;
    public static final int SPEvent_GetEAMobileIdError = 45;
    public static final int SPEvent_GetAnonEAMobileIdDone = 46;
    public static final int SPEvent_GetAnonEAMobileIdError = 47;
    public static final int SPEvent_DownloadAssetDone = 48;
    public static final int SPEvent_DownloadAssetError = 49;
    public static final int SPEvent_DidInstallAppDone = 50;
    public static final int SPEvent_DidInstallAppError = 51;
    /**
     * Ids 52 to 54 are single events, not pairs: ServerUnavailable, then the two URL handling ids.
     * Pairs resume with IsFacebookEnabled at 55 and 56.
     */
    public static final int SPEvent_ServerUnavailable = 52;
    public static final int SPEvent_HandleInGameURL = 53;
    public static final int SPEvent_HandleWebURL = 54;
    public static final int SPEvent_IsFacebookEnabledDone = 55;
    public static final int SPEvent_IsFacebookEnabledError = 56;
    public static final int SPEvent_GetAppSellIdDone = 57;
    public static final int SPEvent_GetAppSellIdError = 58;
    /**
     * GeneralError at 59 has no Done partner; the next pair, FBLogin, starts at 60.
     */
    public static final int SPEvent_GeneralError = 59;
    public static final int SPEvent_FBLoginDone = 60;
    public static final int SPEvent_FBLoginError = 61;
    public static final int SPEvent_GetFacebookFriendsDone = 62;
    public static final int SPEvent_GetFacebookFriendsError = 63;
    public static final int SPEvent_GetAchievementsDone = 64;
    public static final int SPEvent_GetAchievementsError = 65;
    public static final int SPEvent_AwardAchievementsDone = 66;
    public static final int SPEvent_AwardAchievementsError = 67;
    public static final int SPEvent_PostChallengeDone = 68;
    public static final int SPEvent_PostChallengeError = 69;
    public static final int SPEvent_UpdateChallengeDone = 70;
    public static final int SPEvent_UpdateChallengeError = 71;
    public static final int SPEvent_GetChallengesDone = 72;
    public static final int SPEvent_GetChallengesError = 73;
    public static final int SPEvent_SendChallengeDone = 74;
    public static final int SPEvent_SendChallengeError = 75;
    public static final int SPEvent_GetWorldLeaderboardDone = 76;
    public static final int SPEvent_GetWorldLeaderboardError = 77;
    public static final int SPEvent_GetFriendsLeaderboardDone = 78;
    public static final int SPEvent_GetFriendsLeaderboardError = 79;
    public static final int SPEvent_PostScoreDone = 80;
    public static final int SPEvent_PostScoreError = 81;
    public static final int SPEvent_PublishFeedDone = 82;
    public static final int SPEvent_PublishFeedError = 83;
    /**
     * PublishFeed has a third outcome, Done 82, Error 83 and Cancelled 84, so a switch that
     * handles only Done and Error leaves the cancel case to its default branch.
     */
    public static final int SPEvent_PublishFeedCancelled = 84;
    public static final int SPEvent_SendPushNotificationDone = 85;
    public static final int SPEvent_SendPushNotificationError = 86;
    public static final int SPEvent_GetFBLikeStateDone = 87;
    public static final int SPEvent_GetFBLikeStateError = 88;
    public static final int SPEvent_CustomMayhemRequestDone = 89;
    public static final int SPEvent_CustomMayhemRequestError = 90;
    public static final int SPEvent_AskPermissionDone = 91;
    public static final int SPEvent_AskPermissionError = 92;
    public static final int SPEvent_GetUserFeedsDone = 93;
    public static final int SPEvent_GetUserFeedsError = 94;
    /**
     * GetUserFeeds likewise has three outcomes, Done 93, Error 94 and NoUpdate 95, before
     * ClearUserFeeds takes 96 and 97.
     */
    public static final int SPEvent_GetUserFeedsNoUpdate = 95;
    public static final int SPEvent_ClearUserFeedsDone = 96;
    public static final int SPEvent_ClearUserFeedsError = 97;
    public static final int SPEvent_PostStoryDone = 98;
    public static final int SPEvent_PostStoryError = 99;
    public static final int SPEvent_ConnectToStoreDone = 100;
    public static final int SPEvent_ConnectToStoreError = 101;
    /**
     * StoreExit at 102 and OriginError at 103 are single ids after the ConnectToStore pair at 100
     * and 101.
     */
    public static final int SPEvent_StoreExit = 102;
    public static final int SPEvent_OriginError = 103;
    public static final int SPEvent_IsEmailRegisteredDone = 104;
    public static final int SPEvent_IsEmailRegisteredError = 105;
    /**
     * Order flips here: AuthenticateOriginUser puts Error at 106 and Done at 107, and the pairs at
     * 108 to 111 keep Error first. IsUsernameAvailable at 112 and 113 goes back to Done first.
     */
    public static final int SPEvent_AuthenticateOriginUserError = 106;
    public static final int SPEvent_AuthenticateOriginUserDone = 107;
    public static final int SPEvent_GetRegisteredUsersByEmailError = 108;
    public static final int SPEvent_GetRegisteredUsersByEmailDone = 109;
    public static final int SPEvent_SuggestUsernameError = 110;
    public static final int SPEvent_SuggestUsernameDone = 111;
    public static final int SPEvent_IsUsernameAvailableDone = 112;
    public static final int SPEvent_IsUsernameAvailableError = 113;
    public static final int SPEvent_GetAvailableUsernameDone = 114;
    public static final int SPEvent_GetAvailableUsernameError = 115;
    /**
     * GetUserInfo is Error first again, 116 then 117. The four pairs from ChangeUsername at 120 to
     * GetFriendList at 127 also put Error first, and from InviteFriend at 128 on, Done leads once
     * more.
     */
    public static final int SPEvent_GetUserInfoError = 116;
    public static final int SPEvent_GetUserInfoDone = 117;
    public static final int SPEvent_SearchUserDone = 118;
    public static final int SPEvent_SearchUserError = 119;
    public static final int SPEvent_ChangeUsernameError = 120;
    public static final int SPEvent_ChangeUsernameDone = 121;
    public static final int SPEvent_ChangePasswordError = 122;
    public static final int SPEvent_ChangePasswordDone = 123;
    public static final int SPEvent_GetDocumentError = 124;
    public static final int SPEvent_GetDocumentDone = 125;
    public static final int SPEvent_GetFriendListError = 126;
    public static final int SPEvent_GetFriendListDone = 127;
    public static final int SPEvent_InviteFriendDone = 128;
    public static final int SPEvent_InviteFriendError = 129;
    public static final int SPEvent_AcceptInviteDone = 130;
    public static final int SPEvent_AcceptInviteError = 131;
    public static final int SPEvent_DeclineInviteDone = 132;
    public static final int SPEvent_DeclineInviteError = 133;
    public static final int SPEvent_GetReceivedInvitesDone = 134;
    public static final int SPEvent_GetReceivedInvitesError = 135;
    public static final int SPEvent_GetSentInvitesDone = 136;
    public static final int SPEvent_GetSentInvitesError = 137;
    public static final int SPEvent_DeleteFriendDone = 138;
    public static final int SPEvent_DeleteFriendError = 139;
    public static final int SPEvent_GetTotalFriendsCountDone = 140;
    public static final int SPEvent_GetTotalFriendsCountError = 141;
    public static final int SPEvent_BlockUserDone = 142;
    public static final int SPEvent_BlockUserError = 143;
    public static final int SPEvent_UnblockUserDone = 144;
    public static final int SPEvent_UnblockUserError = 145;
    public static final int SPEvent_GetBlockedUserIdsDone = 146;
    public static final int SPEvent_GetBlockedUserIdsError = 147;
    public static final int SPEvent_GetRegisteredUsersByFacebookIdDone = 148;
    public static final int SPEvent_GetRegisteredUsersByFacebookIdError = 149;
    public static final int SPEvent_GetDiscoverableByFacebookStatusDone = 150;
    public static final int SPEvent_GetDiscoverableByFacebookStatusError = 151;
    public static final int SPEvent_ChangeDiscoverableByFacebookStatusDone = 152;
    public static final int SPEvent_ChangeDiscoverableByFacebookStatusError = 153;
    public static final int SPEvent_GetDefaultAvatarGalleryDone = 154;
    public static final int SPEvent_GetDefaultAvatarGalleryError = 155;
    public static final int SPEvent_GetFrontEndGalleriesDone = 156;
    public static final int SPEvent_GetFrontEndGalleriesError = 157;
    public static final int SPEvent_GetAvatarsByGalleryIdDone = 158;
    public static final int SPEvent_GetAvatarsByGalleryIdError = 159;
    public static final int SPEvent_GetEmailOptInStatusDone = 160;
    public static final int SPEvent_GetEmailOptInStatusError = 161;
    public static final int SPEvent_ChangeDiscoverableByEmailDone = 162;
    public static final int SPEvent_ChangeDiscoverableByEmailError = 163;
    public static final int SPEvent_ChangeEmailVisibilityDone = 164;
    public static final int SPEvent_ChangeEmailVisibilityError = 165;
    public static final int SPEvent_SearchUsersByEmailDone = 166;
    public static final int SPEvent_SearchUsersByEmailError = 167;
    public static final int SPEvent_GetGoogleContactsDone = 168;
    public static final int SPEvent_GetGoogleContactsError = 169;
    public static final int SPEvent_GetRegistrationMessagesDone = 170;
    public static final int SPEvent_GetRegistrationMessagesError = 171;
    public static final int SPEvent_GetOptionalRegistrationFieldsDone = 172;
    public static final int SPEvent_GetOptionalRegistrationFieldsError = 173;
    public static final int SPEvent_GetLogoMessagesDone = 174;
    public static final int SPEvent_GetLogoMessagesError = 175;
    public static final int SPEvent_GetAvatarsByUserIdsDone = 176;
    public static final int SPEvent_GetAvatarsByUserIdsError = 177;
    public static final int SPEvent_SetUserAvatarDone = 178;
    public static final int SPEvent_SetUserAvatarError = 179;
    public static final int SPEvent_GetMayhemIdsDone = 180;
    public static final int SPEvent_GetMayhemIdsError = 181;
    public static final int SPEvent_IsAppUserDone = 182;
    public static final int SPEvent_IsAppUserError = 183;
    public static final int SPEvent_ReportUserDone = 184;
    public static final int SPEvent_ReportUserError = 185;
    public static final int SPEvent_GetUserProfileDone = 186;
    public static final int SPEvent_GetUserProfileError = 187;
    /**
     * GetFriendsScoresDone is 188, but its Error partner is 267, far below; ChangeUserProfile
     * follows directly at 189 and 190, so 189 must not be read as the scores error.
     */
    public static final int SPEvent_GetFriendsScoresDone = 188;
    public static final int SPEvent_ChangeUserProfileDone = 189;
    public static final int SPEvent_ChangeUserProfileError = 190;
    public static final int SPEvent_GetGamesOwnedDone = 191;
    public static final int SPEvent_GetGamesOwnedError = 192;
    public static final int SPEvent_GetGameInfoDone = 193;
    public static final int SPEvent_GetGameInfoError = 194;
    public static final int SPEvent_SetOwnedGameDone = 195;
    public static final int SPEvent_SetOwnedGameError = 196;
    /**
     * OriginServerError at 197 is a lone id. The four pairs after it, from RegisterOriginUser at
     * 198 to ChangeUserOptinStatus at 205, all put Error first, and CheckProfileVisibility at 206
     * returns to Done first.
     */
    public static final int SPEvent_OriginServerError = 197;
    public static final int SPEvent_RegisterOriginUserError = 198;
    public static final int SPEvent_RegisterOriginUserDone = 199;
    public static final int SPEvent_ForgotPasswordError = 200;
    public static final int SPEvent_ForgotPasswordDone = 201;
    public static final int SPEvent_GetUserOptinStatusError = 202;
    public static final int SPEvent_GetUserOptinStatusDone = 203;
    public static final int SPEvent_ChangeUserOptinStatusError = 204;
    public static final int SPEvent_ChangeUserOptinStatusDone = 205;
    public static final int SPEvent_CheckProfileVisibilityDone = 206;
    public static final int SPEvent_CheckProfileVisibilityError = 207;
    public static final int SPEvent_GetProfilePrivacyDone = 208;
    public static final int SPEvent_GetProfilePrivacyError = 209;
    public static final int SPEvent_SetProfilePrivacyDone = 210;
    public static final int SPEvent_SetProfilePrivacyError = 211;
    public static final int SPEvent_AnonymousLoginDone = 212;
    public static final int SPEvent_AnonymousLoginError = 213;
    public static final int SPEvent_LogoutDone = 214;
    public static final int SPEvent_LogoutError = 215;
    /**
     * AutoLogin has five ids in a row, 216 to 220: Started, Done, DoneIdentityChanged, Error and
     * Canceled. Success therefore has two ids, 217 and 218, and a completion check has to accept
     * either.
     */
    public static final int SPEvent_AutoLoginStarted = 216;
    public static final int SPEvent_AutoLoginDone = 217;
    public static final int SPEvent_AutoLoginDoneIdentityChanged = 218;
    public static final int SPEvent_AutoLoginError = 219;
    public static final int SPEvent_AutoLoginCanceled = 220;
    public static final int SPEvent_RenewAuthTokenDone = 221;
    public static final int SPEvent_RenewAuthTokenError = 222;
    public static final int SPEvent_RenewMayhemTokenDone = 223;
    public static final int SPEvent_RenewMayhemTokenError = 224;
    public static final int SPEvent_GetLatestEAMobileIdDone = 225;
    public static final int SPEvent_GetLatestEAMobileIdError = 226;
    public static final int SPEvent_GetEncryptedTokenDone = 227;
    public static final int SPEvent_GetEncryptedTokenError = 228;
    /**
     * ChallengeInitiated at 229 and ChallengeAccepted at 231 carry no Done suffix; each is
     * followed by its Error id, at 230 and 232.
     */
    public static final int SPEvent_ChallengeInitiated = 229;
    public static final int SPEvent_ChallengeInitiatedError = 230;
    public static final int SPEvent_ChallengeAccepted = 231;
    public static final int SPEvent_ChallengeAcceptedError = 232;
    /**
     * Ids 233 to 248 are single names with no Done and Error pairing, including 237,
     * OriginUIError. The paired pattern returns with GetSwitchesBasedOnSellId at 249 and 250.
     */
    public static final int SPEvent_OriginUIWillAppear = 233;
    public static final int SPEvent_OriginUIWillNotAppear = 234;
    public static final int SPEvent_OriginUIWillDisappear = 235;
    public static final int SPEvent_OriginUIExit = 236;
    public static final int SPEvent_OriginUIError = 237;
    public static final int SPEvent_OriginGameAboutLinkPressed = 238;
    public static final int SPEvent_RegistrationComplete = 239;
    public static final int SPEvent_UserLoggedIn = 240;
    public static final int SPEvent_UserLoggedOut = 241;
    public static final int SPEvent_OriginMessageWillAppear = 242;
    public static final int SPEvent_OriginMessageWillNotAppear = 243;
    public static final int SPEvent_OriginMessageWillDisappear = 244;
    public static final int SPEvent_FriendAddSent = 245;
    public static final int SPEvent_FriendAddAccepted = 246;
    public static final int SPEvent_IAMWillAppear = 247;
    public static final int SPEvent_IAMWillDisappear = 248;
    public static final int SPEvent_GetSwitchesBasedOnSellIdDone = 249;
    public static final int SPEvent_GetSwitchesBasedOnSellIdError = 250;
    public static final int SPEvent_GetEADeviceIDDone = 251;
    public static final int SPEvent_GetEADeviceIDError = 252;
    public static final int SPEvent_ValidateEADeviceIDDone = 253;
    public static final int SPEvent_ValidateEADeviceIDError = 254;
    public static final int SPEvent_GetAuthTokenDone = 255;
    public static final int SPEvent_GetAuthTokenError = 256;
    public static final int SPEvent_GetFriendInfoDone = 257;
    public static final int SPEvent_GetFriendInfoError = 258;
    public static final int SPEvent_GetFriendListPrivateDone = 259;
    public static final int SPEvent_GetFriendListPrivateError = 260;
    public static final int SPEvent_GetFriendInfoPrivateDone = 261;
    public static final int SPEvent_GetFriendInfoPrivateError = 262;
    public static final int SPEvent_MapFacebookUserDone = 263;
    public static final int SPEvent_MapFacebookUserError = 264;
    /**
     * GetFriendIdListPrivate puts Error first, 265 then 266, and 267 is the Error partner of
     * GetFriendsScoresDone at 188, not of anything near it.
     */
    public static final int SPEvent_GetFriendIdListPrivateError = 265;
    public static final int SPEvent_GetFriendIdListPrivateDone = 266;
    public static final int SPEvent_GetFriendsScoresError = 267;
    public static final int SPEvent_MayhemGetUserIndirectDone = 268;
    public static final int SPEvent_MayhemGetUserIndirectError = 269;
    public static final int SPEvent_MayhemPostUserDone = 270;
    public static final int SPEvent_MayhemPostUserError = 271;
    public static final int SPEvent_MayhemGetTokenDone = 272;
    public static final int SPEvent_MayhemGetTokenError = 273;
    public static final int SPEvent_AuthenticateEncryptedTokenDone = 274;
    public static final int SPEvent_AuthenticateEncryptedTokenError = 275;
    public static final int SPEvent_GetIPLocationDone = 276;
    public static final int SPEvent_GetIPLocationError = 277;
    public static final int SPEvent_GetPostStoryPrivacySettingsDone = 278;
    public static final int SPEvent_GetPostStoryPrivacySettingsError = 279;
    public static final int SPEvent_ChangePostStoryPrivacySettingsDone = 280;
    public static final int SPEvent_ChangePostStoryPrivacySettingsError = 281;
    public static final int SPEvent_AuthenticateNucleusOnlyUserDone = 282;
    public static final int SPEvent_AuthenticateNucleusOnlyUserError = 283;
    /**
     * LoginCancelled at 284 stands alone between the AuthenticateNucleusOnlyUser pair at 282 and
     * 283 and the FBLogout pair at 285 and 286.
     */
    public static final int SPEvent_LoginCancelled = 284;
    public static final int SPEvent_FBLogoutDone = 285;
    public static final int SPEvent_FBLogoutError = 286;
    public static final int SPEvent_GetMessageTemplateDone = 287;
    public static final int SPEvent_GetMessageTemplateError = 288;
    public static final int SPEvent_GoogleLoginDone = 289;
    public static final int SPEvent_GoogleLoginError = 290;
    public static final int SPEvent_GoogleUsersDone = 291;
    public static final int SPEvent_GoogleUsersError = 292;
    public static final int SPEvent_DeleteStoryDone = 293;
    public static final int SPEvent_DeleteStoryError = 294;
    public static final int SPEvent_AuthenticateSocialDone = 295;
    public static final int SPEvent_AuthenticateSocialError = 296;
    /**
     * The last four ids are single events: ServersURLsReceived at 297 and three app version
     * outcomes, 298 to 300, so 300 is the highest value in the set.
     */
    public static final int SPEvent_ServersURLsReceived = 297;
    public static final int SPEvent_AppVersionOK = 298;
    public static final int SPEvent_AppVersionAppUpdateRecommended = 299;
    public static final int SPEvent_AppVersionAppUpdateRequired = 300;

}
