/*
 * Holds the integer codes passed between parts of the program, in three nested groups: server
 * slots numbered 0 to 12 with a count, event identifiers covering 0 to 300, and status and error
 * codes. There are no methods and no state, only constants. Every field is a compile-time
 * constant, so Java copies its value into each class that reads it; changing a number here takes
 * effect in another class only after that class is recompiled. Within each group, values share
 * number bands by kind, and the notes below mark where a pattern breaks.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

/**
 * Member interfaces of an interface are implicitly public and static, so each group is named as
 * EASPConstants.SERVER_ID and so on. Implementing EASPConstants brings in the group names, but a
 * field still needs its group prefix unless the class also implements that nested group.
 */
public interface EASPConstants
{
	/* *******************************************************************************************************
	 *			Public Interfaces
	 * *******************************************************************************************************/

	public interface SERVER_ID
	{
		/**
		 * The ids run from 0 to 12 with no gap, so each can index an array whose length is
		 * SERVERS_COUNT; 0 is a real server slot here, not an empty marker.
		 */
		int SERVER_SYNERGY_DIRECTOR        =0   ;
		int SERVER_SYNERGY_MTU             =1   ;
		int SERVER_SYNERGY_PRODUCT         =2   ;
		int SERVER_SYNERGY_DRM             =3   ;
		int SERVER_SYNERGY_USER            =4   ;
		int SERVER_SYNERGY_TRACKING        =5   ;
		int SERVER_SYNERGY_CIPGL           =6   ;
		int SERVER_SYNERGY_S2S             =7   ;
		int SERVER_AKAMAI                  =8   ;
		int SERVER_MAYHEM                  =9   ;
		int SERVER_DMG                     =10   ;
		int SERVER_ORIGIN_FRIENDS          =11   ;
		int SERVER_ORIGIN_AVATAR           =12   ;
		/**
		 * SERVERS_COUNT is the highest id plus one (12 + 1 = 13) and is not a server itself, so 13
		 * is one past the last valid index. A new server would take 13 and move this count to 14;
		 * otherwise an array sized by the count has no slot for it.
		 */
		int SERVERS_COUNT                  =13   ;
	}

	/**
	 * Across this group, every integer from 0 through 300 is held by exactly one name, though not
	 * in declaration order. The next unused value is 301, and a new event needs it or a higher one
	 * to stay distinct.
	 */
	public interface SPEventID
	{
		/* *******************************************************************************************************
		 *			Public Constants
		 * *******************************************************************************************************/
		int SPEvent_None					=  0;

		/**
		 * Most operations get a Done value and an Error value next to each other, here Done 1 and
		 * Error 2. In these early pairs Done is always the lower value, but later pairs break that
		 * pattern.
		 */
		int SPEvent_PostEventsDone			=  1;
		int SPEvent_PostEventsError			=  2;
		
		/**
		 * Some operations also have a Begin value, so three values run in a row: Begin 3, Done 4,
		 * Error 5.
		 */
		int SPEvent_RegisterTokenBegin		=  3;
		int SPEvent_RegisterTokenDone		=  4;
		int SPEvent_RegisterTokenError		=  5;
		
		int SPEvent_RevokeTokenDone			=  6;
		int SPEvent_RevokeTokenError		=  7;
		
		int SPEvent_SendCustomPushNotificationDone		=  8;
		int SPEvent_SendCustomPushNotificationError		=  9;
		
		int SPEvent_StoreAvailabilityCheckDone				= 10;
		int SPEvent_StoreAvailabilityCheckError				= 11;
		
		/**
		 * Same three-step pattern as token registration: Begin 12, Done 13, Error 14.
		 */
		int SPEvent_GetAvailableItemsBegin	= 12;
		int SPEvent_GetAvailableItemsDone	= 13;
		int SPEvent_GetAvailableItemsError	= 14;
		
		int SPEvent_GetPurchasedItemsDone	= 15;
		int SPEvent_GetPurchasedItemsError	= 16;
		
		int SPEvent_DownloadItemDone		= 17;
		int SPEvent_DownloadItemError		= 18;
	
		int SPEvent_DownloadDescPackDone	= 19;
		int SPEvent_DownloadDescPackError	= 20;
		
		/**
		 * UnlockItem stands alone with no Done or Error partner, so the purchase group that
		 * follows starts at 22.
		 */
		int SPEvent_UnlockItem				= 21;
		
		/**
		 * Purchase has the full Begin, Done, Error set at 22, 23 and 24.
		 */
		int SPEvent_PurchaseItemBegin		= 22;
		int SPEvent_PurchaseItemDone		= 23;
		int SPEvent_PurchaseItemError		= 24;
		
		int SPEvent_RestoreItemsDone		= 25;
		int SPEvent_RestoreItemsError		= 26;
		
		int SPEvent_GetBannerDone			= 27;
		int SPEvent_GetBannerError			= 28;
		
		int SPEvent_GetBannersDone			= 29;
		int SPEvent_GetBannersError 		= 30;
		
		int SPEvent_GetTickerDone			= 31;
		int SPEvent_GetTickerError			= 32;
		
		int SPEvent_GetMessageDone			= 33;
		int SPEvent_GetMessageError			= 34;
		
		int SPEvent_GetCategoriesDone		= 35;
		int SPEvent_GetCategoriesError		= 36;
		
		int SPEvent_GetStoreBadgesCountDone		= 37;
		int SPEvent_GetStoreBadgesCountError	= 38;
		
		/**
		 * This group is ordered Exit 39, Done 40, Error 41, and its names do not share one stem,
		 * so it does not fit the Begin/Done/Error pattern.
		 */
		int SPEvent_MoreGamesExit								= 39;
		int SPEvent_ShowMoreGamesDone							= 40;
		int SPEvent_MoreGamesError								= 41;
	
		/**
		 * 42 and 43 are single error values with no Done partner.
		 */
		int SPEvent_CleanUpError								= 42;
		
		int SPEvent_UnknownError								= 43;
		
		int SPEvent_GetEAMobileIdDone							= 44;
		int SPEvent_GetEAMobileIdError							= 45;
		
		int SPEvent_GetAnonEAMobileIdDone						= 46;
		int SPEvent_GetAnonEAMobileIdError						= 47;
		
		int SPEvent_DownloadAssetDone							= 48;
		int SPEvent_DownloadAssetError							= 49;
		
		int SPEvent_DidInstallAppDone							= 50;
		int SPEvent_DidInstallAppError							= 51;
		
		/**
		 * 52 stands alone. The two URL events after it, 53 and 54, are separate events and not a
		 * Done/Error pair.
		 */
		int SPEvent_ServerUnavailable							= 52;
		
		int SPEvent_HandleInGameURL								= 53;
		int SPEvent_HandleWebURL								= 54;
		
		int SPEvent_IsFacebookEnabledDone						= 55;
		int SPEvent_IsFacebookEnabledError						= 56;
		
		int SPEvent_GetAppSellIdDone							= 57;
		int SPEvent_GetAppSellIdError							= 58;
		
		int SPEvent_GeneralError								= 59;
		
		int SPEvent_FBLoginDone									= 60;
		int SPEvent_FBLoginError								= 61;
		
		int SPEvent_GetFacebookFriendsDone						= 62;
		int SPEvent_GetFacebookFriendsError						= 63;
		
		int SPEvent_GetAchievementsDone							= 64;
		int SPEvent_GetAchievementsError						= 65;
		
		int SPEvent_AwardAchievementsDone						= 66;
		int SPEvent_AwardAchievementsError						= 67;
		
		int SPEvent_PostChallengeDone							= 68;
		int SPEvent_PostChallengeError							= 69;
		
		int SPEvent_UpdateChallengeDone							= 70;
		int SPEvent_UpdateChallengeError						= 71;
		
		int SPEvent_GetChallengesDone							= 72;
		int SPEvent_GetChallengesError							= 73;
		
		int SPEvent_SendChallengeDone							= 74;
		int SPEvent_SendChallengeError							= 75;
		
		int SPEvent_GetWorldLeaderboardDone						= 76;
		int SPEvent_GetWorldLeaderboardError					= 77;
		
		int SPEvent_GetFriendsLeaderboardDone					= 78;
		int SPEvent_GetFriendsLeaderboardError					= 79;
		
		int SPEvent_PostScoreDone								= 80;
		int SPEvent_PostScoreError								= 81;
		
		/**
		 * Feed publishing has three outcomes rather than two: Done 82, Error 83, Cancelled 84.
		 */
		int SPEvent_PublishFeedDone								= 82;
		int SPEvent_PublishFeedError							= 83;
		int SPEvent_PublishFeedCancelled						= 84;
		
		int SPEvent_SendPushNotificationDone					= 85;
		int SPEvent_SendPushNotificationError					= 86;
		
		int SPEvent_GetFBLikeStateDone							= 87;
		int SPEvent_GetFBLikeStateError							= 88;
		
		int SPEvent_CustomMayhemRequestDone						= 89;
		int SPEvent_CustomMayhemRequestError					= 90;
		
		int SPEvent_AskPermissionDone							= 91;
		int SPEvent_AskPermissionError							= 92;
		
		/**
		 * Feed fetching adds a third outcome: Done 93, Error 94, NoUpdate 95.
		 */
		int SPEvent_GetUserFeedsDone							= 93;
		int SPEvent_GetUserFeedsError							= 94;
		int SPEvent_GetUserFeedsNoUpdate						= 95;
	
		int SPEvent_ClearUserFeedsDone							= 96;
		int SPEvent_ClearUserFeedsError							= 97;
		
		int SPEvent_PostStoryDone								= 98;
		int SPEvent_PostStoryError								= 99;
		
		int SPEvent_ConnectToStoreDone							= 100;
		int SPEvent_ConnectToStoreError							= 101;
		
		/**
		 * 102 and 103 are single values. Pairs resume at 104 with Done lower.
		 */
		int SPEvent_StoreExit									= 102;
		
		int SPEvent_OriginError									= 103;
		
		int SPEvent_IsEmailRegisteredDone						= 104;
		int SPEvent_IsEmailRegisteredError						= 105;
		
		/**
		 * From here several pairs are reversed, with Error on the even value and Done on the odd
		 * one, for example Error 106 and Done 107. Error is therefore not always Done + 1, and
		 * code that steps from one to the other must check the direction for each pair.
		 */
		int SPEvent_AuthenticateOriginUserDone					= 107;
		int SPEvent_AuthenticateOriginUserError					= 106;
		
		int SPEvent_GetRegisteredUsersByEmailDone				= 109;
		int SPEvent_GetRegisteredUsersByEmailError				= 108;
		
		int SPEvent_SuggestUsernameDone							= 111;
		int SPEvent_SuggestUsernameError						= 110;
		
		/**
		 * This pair has Done lower again (112, 113), so the order changes from pair to pair. The
		 * next reversed pair is Error 116, Done 117.
		 */
		int SPEvent_IsUsernameAvailableDone						= 112;
		int SPEvent_IsUsernameAvailableError					= 113;
		
		int SPEvent_GetAvailableUsernameDone					= 114;
		int SPEvent_GetAvailableUsernameError					= 115;
		
		int SPEvent_GetUserInfoDone								= 117;
		int SPEvent_GetUserInfoError							= 116;
		
		int SPEvent_SearchUserDone								= 118;
		int SPEvent_SearchUserError								= 119;
		
		/**
		 * Reversed again: Error 120, Done 121. The same holds for the password, document and
		 * friend-list pairs down to 126 and 127.
		 */
		int SPEvent_ChangeUsernameDone							= 121;
		int SPEvent_ChangeUsernameError							= 120;
		
		int SPEvent_ChangePasswordDone							= 123;
		int SPEvent_ChangePasswordError							= 122;
		
		int SPEvent_GetDocumentDone								= 125;
		int SPEvent_GetDocumentError							= 124;
		
		int SPEvent_GetFriendListDone							= 127;
		int SPEvent_GetFriendListError							= 126;
		
		/**
		 * From 128 through 188 every pair keeps Done on the lower value.
		 */
		int SPEvent_InviteFriendDone							= 128;
		int SPEvent_InviteFriendError							= 129;
		
		int SPEvent_AcceptInviteDone							= 130;
		int SPEvent_AcceptInviteError							= 131;
		
		int SPEvent_DeclineInviteDone							= 132;
		int SPEvent_DeclineInviteError							= 133;
		
		int SPEvent_GetReceivedInvitesDone						= 134;
		int SPEvent_GetReceivedInvitesError						= 135;
		
		int SPEvent_GetSentInvitesDone							= 136;
		int SPEvent_GetSentInvitesError							= 137;
		
		int SPEvent_DeleteFriendDone							= 138;
		int SPEvent_DeleteFriendError							= 139;
		
		int SPEvent_GetTotalFriendsCountDone					= 140;
		int SPEvent_GetTotalFriendsCountError					= 141;
		
		int SPEvent_BlockUserDone								= 142;
		int SPEvent_BlockUserError								= 143;
		
		int SPEvent_UnblockUserDone								= 144;
		int SPEvent_UnblockUserError							= 145;
		
		int SPEvent_GetBlockedUserIdsDone						= 146;
		int SPEvent_GetBlockedUserIdsError						= 147;
		
		int SPEvent_GetRegisteredUsersByFacebookIdDone			= 148;
		int SPEvent_GetRegisteredUsersByFacebookIdError			= 149;
		
		int SPEvent_GetDiscoverableByFacebookStatusDone			= 150;
		int SPEvent_GetDiscoverableByFacebookStatusError		= 151;
		
		int SPEvent_ChangeDiscoverableByFacebookStatusDone		= 152;
		int SPEvent_ChangeDiscoverableByFacebookStatusError		= 153;
		
		int SPEvent_GetDefaultAvatarGalleryDone					= 154;
		int SPEvent_GetDefaultAvatarGalleryError				= 155;
		
		int SPEvent_GetFrontEndGalleriesDone					= 156;
		int SPEvent_GetFrontEndGalleriesError					= 157;
		
		int SPEvent_GetAvatarsByGalleryIdDone					= 158;
		int SPEvent_GetAvatarsByGalleryIdError					= 159;
		
		int SPEvent_GetEmailOptInStatusDone						= 160;
		int SPEvent_GetEmailOptInStatusError					= 161;
		
		int SPEvent_ChangeDiscoverableByEmailDone				= 162;
		int SPEvent_ChangeDiscoverableByEmailError				= 163;
		
		int SPEvent_ChangeEmailVisibilityDone					= 164;
		int SPEvent_ChangeEmailVisibilityError					= 165;
		
		int SPEvent_SearchUsersByEmailDone						= 166;
		int SPEvent_SearchUsersByEmailError						= 167;
		
		int SPEvent_GetGoogleContactsDone						= 168;
		int SPEvent_GetGoogleContactsError						= 169;
		
		int SPEvent_GetRegistrationMessagesDone					= 170;
		int SPEvent_GetRegistrationMessagesError				= 171;
		
		int SPEvent_GetOptionalRegistrationFieldsDone			= 172;
		int SPEvent_GetOptionalRegistrationFieldsError			= 173;
		
		int SPEvent_GetLogoMessagesDone							= 174;
		int SPEvent_GetLogoMessagesError						= 175;
		
		int SPEvent_GetAvatarsByUserIdsDone						= 176;
		int SPEvent_GetAvatarsByUserIdsError					= 177;
		
		int SPEvent_SetUserAvatarDone							= 178;
		int SPEvent_SetUserAvatarError							= 179;
		
		int SPEvent_GetMayhemIdsDone							= 180;
		int SPEvent_GetMayhemIdsError							= 181;
		
		int SPEvent_IsAppUserDone								= 182;
		int SPEvent_IsAppUserError								= 183;
		
		int SPEvent_ReportUserDone								= 184;
		int SPEvent_ReportUserError								= 185;
		
		int SPEvent_GetUserProfileDone							= 186;
		int SPEvent_GetUserProfileError							= 187;
		
		int SPEvent_GetFriendsScoresDone						= 188;
		/**
		 * This Error value is 267, not 189. 189 is already taken by ChangeUserProfileDone on the
		 * next line, so this pair is 188 and 267, 79 apart.
		 */
		int SPEvent_GetFriendsScoresError		    			= 267;
		
		int SPEvent_ChangeUserProfileDone 						= 189;
		int SPEvent_ChangeUserProfileError						= 190;
		
		int SPEvent_GetGamesOwnedDone							= 191;
		int SPEvent_GetGamesOwnedError							= 192;
		
		int SPEvent_GetGameInfoDone								= 193;
		int SPEvent_GetGameInfoError							= 194;
		
		int SPEvent_SetOwnedGameDone							= 195;
		int SPEvent_SetOwnedGameError							= 196;
		
		/**
		 * 197 is a single value. The pairs at 198/199 through 204/205 that follow are reversed,
		 * with Error lower.
		 */
		int SPEvent_OriginServerError							= 197;
		
		int SPEvent_RegisterOriginUserDone						= 199;
		int SPEvent_RegisterOriginUserError						= 198;
		
		int SPEvent_ForgotPasswordDone							= 201;
		int SPEvent_ForgotPasswordError							= 200;
		
		int SPEvent_GetUserOptinStatusDone						= 203;
		int SPEvent_GetUserOptinStatusError						= 202;
		
		int SPEvent_ChangeUserOptinStatusDone					= 205;
		int SPEvent_ChangeUserOptinStatusError					= 204;
		
		/**
		 * The normal order returns here with Done 206 and Error 207, and it holds through 264.
		 */
		int SPEvent_CheckProfileVisibilityDone					= 206;
		int SPEvent_CheckProfileVisibilityError					= 207;
		
		int SPEvent_GetProfilePrivacyDone						= 208;
		int SPEvent_GetProfilePrivacyError						= 209;
		
		int SPEvent_SetProfilePrivacyDone						= 210;
		int SPEvent_SetProfilePrivacyError						= 211;
		
		int SPEvent_AnonymousLoginDone							= 212;
		int SPEvent_AnonymousLoginError							= 213;
		
		int SPEvent_LogoutDone									= 214;
		int SPEvent_LogoutError									= 215;
		
		/**
		 * Auto-login has five outcomes in a row: Started 216, Done 217, DoneIdentityChanged 218,
		 * Error 219, Canceled 220.
		 */
		int SPEvent_AutoLoginStarted							= 216;
		int SPEvent_AutoLoginDone								= 217;
		int SPEvent_AutoLoginDoneIdentityChanged				= 218;
		int SPEvent_AutoLoginError								= 219;
		int SPEvent_AutoLoginCanceled							= 220;
		
		int SPEvent_RenewAuthTokenDone							= 221;
		int SPEvent_RenewAuthTokenError							= 222;
		
		int SPEvent_RenewMayhemTokenDone						= 223;
		int SPEvent_RenewMayhemTokenError						= 224;
		
		int SPEvent_GetLatestEAMobileIdDone						= 225;
		int SPEvent_GetLatestEAMobileIdError					= 226;
		
		int SPEvent_GetEncryptedTokenDone						= 227;
		int SPEvent_GetEncryptedTokenError						= 228;
		
		/**
		 * ChallengeInitiated and ChallengeAccepted have no Done suffix, yet each is followed by
		 * its Error value: 229/230 and 231/232.
		 */
		int SPEvent_ChallengeInitiated							= 229;
		int SPEvent_ChallengeInitiatedError						= 230;
		
		int SPEvent_ChallengeAccepted							= 231;
		int SPEvent_ChallengeAcceptedError						= 232;
		
		/**
		 * Five interface events sit in a row from 233 to 237, with no Done/Error pairing.
		 */
		int SPEvent_OriginUIWillAppear							= 233;
		int SPEvent_OriginUIWillNotAppear						= 234;
		int SPEvent_OriginUIWillDisappear						= 235;
		int SPEvent_OriginUIExit								= 236;
		int SPEvent_OriginUIError								= 237;
		
		int SPEvent_OriginGameAboutLinkPressed					= 238;
		
		/**
		 * 239, 240 and 241 are single values, each with no Error partner.
		 */
		int SPEvent_RegistrationComplete						= 239;
		int SPEvent_UserLoggedIn								= 240;
		int SPEvent_UserLoggedOut								= 241;
		
		int SPEvent_OriginMessageWillAppear						= 242;
		int SPEvent_OriginMessageWillNotAppear					= 243;
		int SPEvent_OriginMessageWillDisappear					= 244;
		
		int SPEvent_FriendAddSent								= 245;
		int SPEvent_FriendAddAccepted							= 246;
		
		int SPEvent_IAMWillAppear								= 247;
		int SPEvent_IAMWillDisappear							= 248;
		
		int SPEvent_GetSwitchesBasedOnSellIdDone				= 249;
		int SPEvent_GetSwitchesBasedOnSellIdError				= 250;
		
		int SPEvent_GetEADeviceIDDone							= 251;
		int SPEvent_GetEADeviceIDError							= 252;
		
		int SPEvent_ValidateEADeviceIDDone						= 253;
		int SPEvent_ValidateEADeviceIDError						= 254;
		
		int SPEvent_GetAuthTokenDone							= 255;
		int SPEvent_GetAuthTokenError							= 256;
		
		int SPEvent_GetFriendInfoDone							= 257;
		int SPEvent_GetFriendInfoError							= 258;
		
		int SPEvent_GetFriendListPrivateDone					= 259;
		int SPEvent_GetFriendListPrivateError					= 260;
		
		int SPEvent_GetFriendInfoPrivateDone					= 261;
		int SPEvent_GetFriendInfoPrivateError					= 262;
		
		int SPEvent_MapFacebookUserDone							= 263;
		int SPEvent_MapFacebookUserError						= 264;
		
		/**
		 * This pair is reversed, with Error 265 and Done 266. The value 267 after it belongs to
		 * GetFriendsScoresError.
		 */
		int SPEvent_GetFriendIdListPrivateDone					= 266;
		int SPEvent_GetFriendIdListPrivateError					= 265;
		
		int SPEvent_MayhemGetUserIndirectDone					= 268;
		int SPEvent_MayhemGetUserIndirectError					= 269;
		
		int SPEvent_MayhemPostUserDone							= 270;
		int SPEvent_MayhemPostUserError							= 271;
		
		int SPEvent_MayhemGetTokenDone							= 272;
		int SPEvent_MayhemGetTokenError							= 273;
		
		int SPEvent_AuthenticateEncryptedTokenDone				= 274;
		int SPEvent_AuthenticateEncryptedTokenError				= 275;
		
		int SPEvent_GetIPLocationDone							= 276;
		int SPEvent_GetIPLocationError							= 277;
		
		int SPEvent_GetPostStoryPrivacySettingsDone				= 278;
		int SPEvent_GetPostStoryPrivacySettingsError			= 279;
		
		int SPEvent_ChangePostStoryPrivacySettingsDone			= 280;
		int SPEvent_ChangePostStoryPrivacySettingsError			= 281;
		
		int SPEvent_AuthenticateNucleusOnlyUserDone				= 282;
		int SPEvent_AuthenticateNucleusOnlyUserError			= 283;
		
		/**
		 * The social logout pair starts at 285. 284 is not skipped: it is held by LoginCancelled,
		 * declared at the end of the group.
		 */
		int SPEvent_FBLogoutDone								= 285;
		int SPEvent_FBLogoutError								= 286;
		
		int SPEvent_GetMessageTemplateDone						= 287;
		int SPEvent_GetMessageTemplateError						= 288;
		
		int SPEvent_GoogleLoginDone								= 289;
		int SPEvent_GoogleLoginError							= 290;
		
		int SPEvent_GoogleUsersDone								= 291;
		int SPEvent_GoogleUsersError							= 292;
		
		int SPEvent_DeleteStoryDone								= 293;
		int SPEvent_DeleteStoryError							= 294;
		
		int SPEvent_AuthenticateSocialDone						= 295;
		int SPEvent_AuthenticateSocialError						= 296;
		
		/**
		 * 297 is a single value with no Error partner.
		 */
		int SPEvent_ServersURLsReceived							= 297;
		
		/**
		 * Three version-check outcomes take 298, 299 and 300. 300 is the highest event value in
		 * the group.
		 */
		int SPEvent_AppVersionOK								= 298;
		int SPEvent_AppVersionAppUpdateRecommended				= 299;
		int SPEvent_AppVersionAppUpdateRequired					= 300;
		
		/**
		 * Declared last but numbered 284, which fills the gap between 283 and 285.
		 */
		int SPEvent_LoginCancelled								= 284;
	}

	/**
	 * Declared without public, but as a member of an interface it is public and static like the
	 * other two groups. Most codes are negative, yet some groups further down are positive, so the
	 * sign alone does not mark a code as an error. A few values are shared by two or three names,
	 * so the same int can match more than one of them.
	 */
	interface SP_ERROR_CODES
	{
		/**
		 * IPSP Common interfaces
		 */
		int SP_ERR_NONE = 0;
		/**
		 * These client-side codes use repeated-digit values outside the bands the server groups
		 * use.
		 */
		int SP_ERR_REQUEST_CANCELLED                = -1111;

		/*****************************************/
		/**			Custom Errors */
		int SP_ERR_INSUFF_SPACE      				= -8888;
		int SP_ERR_DOWNLOAD_URL_NOT_FOUND           = -9999;
		/**
		 * -5556 for download cancelled differs by one from -5555 for restore cancelled. A test
		 * against one does not match the other.
		 */
		int SP_ERR_DOWNLOAD_CANCELLED               = -5556;
		/*****************************************/
		
		/**
		 * Purchase Error Constants
		 */
		int SP_ERR_RESTORE_ALREADY_IN_PROGRESS      = -10000;
		/**
		 * Purchase and restore codes use the same repeated-digit style: -3333, -4444, -6666,
		 * -5555, -7777. -10000 is just above the -10001 to -10007 band further down.
		 */
		int SP_ERR_PURCHASE_CANCELLED               = -3333;
		int SP_ERR_PURCHASE_UNKNOWN                 = -4444;
		int SP_ERR_RESTORE_UNKNOWN                  = -6666;
		int SP_ERR_RESTORE_CANCELLED                = -5555;
		int SP_ERR_PURCHASE_LOWVERSION              = -7777;
		
		/**
		 * SPServerError constants
		 * These errors are returned from digital content delivery
		 **/
		int SP_ERR_DRM_ITEM_NOT_FOUND                     = -30002;
		int SP_ERR_NO_ITEM_FOR_SELLID                     = -31002;
		int SP_ERR_DRMC_USER_NOT_FOUND                    = -30001;
		int SP_ERR_DRM_ITEM_NOT_PURCHASED                 = -30004;
		/**
		 * -2 sits far outside the -30000 band of its neighbours, so a range check on that band
		 * does not include it.
		 */
		int SP_ERR_DRM_REQUIRED_PARAMETER_MISSING         = -2;
		int SP_ERR_DRM_TRANSACTION_IS_INVALID             = -30009;
		int SP_ERR_DRM_INVALID_UID                        = -30010;
		int SP_ERR_DRM_INVALID_TRANSACTIONID              = -30011;
		int SP_ERR_DRM_UID_SHOULD_BE_A_NUMBER             = -30012;
		int SP_ERR_DRM_NONCE_IS_NOT_VALID                 = -30013;
		int SP_ERR_DRM_SIGNATURE_IS_NOT_VALID             = -30014;
		int SP_ERR_NORECORD_ORIGINAL_PURCHASE             = -30007;
		int SP_ERR_ACCOUNT_BLOCKED                        = -30006;
		int SP_ERR_DEVICE_DOWNLOAD_LIMIT_EXCEEDED         = -30005;
		int SP_ERR_DRMI_USER_NOT_FOUND                    = -31001;
		int SP_ERR_RECEIPT_FAILED_VERIFICATION            = -31004;
		int SP_ERR_ERROR_VALIDATING_RECEIPT               = -31003;
		int SP_ERR_RESTORE_LIMIT_EXCEEDED                 = -30008;
		/**
		 * Connection and response codes fill -13001 to -13006 with no gap, so the range -13006 to
		 * -13001 selects exactly these six.
		 */
		int SP_ERR_CONNECTION_ERROR                       = -13001;
		int SP_ERR_CONNECTION_TIMEOUT                     = -13002;
		int SP_ERR_SERVER_ERROR                           = -13003;
		
		int SP_ERR_SERVER_RESPONSE_DATA_FORMAT_UNKNOWN    = -13004;
		int SP_ERR_SERVER_RESPONSE_DATA_CORRUPTION        = -13005;
		int SP_ERR_SERVER_RESPONSE_DATA_EMPTY             = -13006;
		
		/**
		 * SP_ERROR_CODES constants
		 * These errors are returned from core such as Login, Uscans, Friends etc
		 */
		int SP_ERR_USER_LICENSE_DOCUMENT_NOT_FOUND        = -20040;
		int SP_ERR_USER_PRIVACY_DOCUMENT_NOT_FOUND        = -20039;
		int SP_ERR_USER_INVALID_EMAIL_FORMAT              = -20045;
		int SP_ERR_USER_EMAIL_NOT_REGISTERED              = -20046;
		/**
		 * -20031 is also the value of SP_ERR_USER_FACEBOOK_VALIDATION_FAILED_FOR_DISCOVERABLE
		 * below. An int equal to -20031 matches both names, and a switch cannot list both as case
		 * labels, because Java rejects duplicate case constants.
		 */
		int SP_ERR_USER_USER_REFERENCE_CREATION_FAILED    = -20031;
		int SP_ERR_USER_USER_API_FAILURE                  = -20033;
		int SP_ERR_USER_REFERENCE_NOT_FOUND               = -20035;
		int SP_ERR_USER_AUTH_TOKEN_CREATION_FAILED        = -20034;
		int SP_ERR_USER_AUTH_TOKEN_VALIDATION_FAILED      = -20036;
		int SP_ERR_USER_CORE_USER_INFO_FAILED             = -20037;
		int SP_ERR_USER_CLEAR_CLIENT_CACHED_EADEVICEID    = -20094;
		int SP_ERR_USER_EADEVICEID_VALIDATION_FAILED      = -20093;
		int SP_ERR_USER_TOO_MANY_ATTEMPTS                 = -20090;
		int SP_ERR_USER_NO_UDID_LINKED_TO_ACCOUNT         = -20008;
		int SP_ERR_USER_INVALID_LANGUAGE_CODE             = -20042;
		int SP_ERR_USER_INVALID_DOCUMENT_TYPE             = -20041;
		int SP_ERR_USER_INVALID_EMAIL_ADDRESS             = -20004;
		int SP_ERR_USER_ALREADY_HAS_EAID                  = -20010;
		int SP_ERR_USER_UID_SHOULD_BE_A_NUMBER            = -20009;
		int SP_ERR_USER_UNEXPECTED_HTTP_CODE              = -20016;
		int SP_ERR_USER_LOGIN_FAILED                      = -20017;
		int SP_ERR_USER_UNEXPECTED_FORMAT                 = -20018;
		int SP_ERR_USER_PERSONA_CREATION_FAILED           = -20020;
		int SP_ERR_USER_PERSONA_LISTING_FAILED            = -20021;
		int SP_ERR_USER_PERSONA_NOT_FOUND                 = -20022;
		int SP_ERR_USER_BECS_SERVICE_FAILURE              = -20023;
		int SP_ERR_USER_TOS_NOT_FOUND                     = -20026;
		int SP_ERR_USER_TOS_SERVICE_FAILURE               = -20027;
		int SP_ERR_USER_FAILED_TO_RETRIEVE_AGE_LIMIT      = -20032;
		
		int SP_ERR_USER_SEARCH_STRING_TOOSHORT            = -20038;
		/**
		 * -1 is shared with SP_ERR_M2U_CORE_UNKNONW_OR_INTERNAL_ERROR and
		 * SP_ERR_TRACK_SHARD_UNABLE_TO_CHECK_STATUS, so three names compare equal to it.
		 */
		int SP_ERR_USER_UNKNOWN_OR_INTERNAL_ERROR         = -1;
		
		/**
		 * These seven codes run from -10001 to -10007 with no gap, one step below -10000
		 * (SP_ERR_RESTORE_ALREADY_IN_PROGRESS). A range that also includes -10000 picks up that
		 * restore code.
		 */
		int SP_ERR_CORE_MASTER_ITEM_NOT_FOUND             = -10001;
		int SP_ERR_CORE_USER_NOT_FOUND                    = -10002;
		int SP_ERR_CORE_USER_NOT_GRANTED                  = -10003;
		int SP_ERR_CORE_DEVICE_NOT_GRANTED                = -10004;
		int SP_ERR_CORE_USER_MUST_UPGRADE_APP             = -10005;
		int SP_ERR_CORE_ITEM_NOT_FOUND                    = -10006;
		int SP_ERR_CORE_MASTER_ITEM_NOT_FOUND_FOR_LANG    = -10007;
		
		/**
		 * Small codes from -1007 to -1011 are spread through this group (avatar gallery -1007,
		 * this one -1008, token -1009, -1010, country -1011). -1012 is the next value in that band
		 * that no name uses.
		 */
		int SP_ERR_GOOGLECONNECT_ERROR                    = -1008;
		
		int SP_ERR_USER_BECS_USER_NOT_FOUND               = -20024;
		/**
		 * -21002 and -21003 (SP_ERR_ORIGIN_USER_NOT_LOGGED_IN, further down) form a small band
		 * apart from the -20000 codes.
		 */
		int SP_ERR_USER_USER_NOT_FOUND                    = -21002;
		int SP_ERR_USER_USERNAME_REQUIRED                 = -20048;
		int SP_ERR_USER_USERNAME_TOO_LONG                 = -20051;
		int SP_ERR_USER_USERNAME_TOO_SHORT                = -20050;
		/**
		 * Same value as SP_ERR_USER_USER_REFERENCE_CREATION_FAILED, so the two cannot be told
		 * apart by value.
		 */
		int SP_ERR_USER_FACEBOOK_VALIDATION_FAILED_FOR_DISCOVERABLE    = -20031;
		int SP_ERR_USER_DUPLICATE_USERNAME                = -20049;
		int SP_ERR_USER_COUNTRY_INVALID                   = -20074;
		int SP_ERR_USER_COUNTRY_MISSING                   = -20073;
		/**
		 * This timeout is -20072, while SP_ERR_CONNECTION_TIMEOUT is -13002. A check for a timeout
		 * needs to compare against both.
		 */
		int SP_ERR_USER_CONNECTION_TIMEOUT                = -20072;
		int SP_ERR_USER_LOCALE_LANGUAGE_INVALID           = -20079;
		int SP_ERR_USER_TERMS_OF_SERVICE_REQUIRED         = -20068;
		int SP_ERR_USER_PASSWORD_TOO_SHORT                = -20059;
		int SP_ERR_USER_PASSWORD_INVALID                  = -20061;
		int SP_ERR_USER_LOCALE_INVALID                    = -20078;
		int SP_ERR_USER_DUPLICATE_EMAIL                   = -20056;
		int SP_ERR_USER_ENCRYPTED_TOKEN_VALIDATION_FAILED = -20044;
		int SP_ERR_USER_COUNTRY_BANNED                    = -20075;
		int SP_ERR_ENCRYPTED_TOKEN_NOT_FOUND              = -1009;
		int SP_ERR_USER_DATE_OF_BIRTH_TOO_YOUNG           = -20066;
		int SP_ERR_USER_DATE_OF_BIRTH_INVALID             = -20065;
		int SP_ERR_USER_INVALID_DATE_OF_BIRTH             = -20043;
		int SP_ERR_USER_TERMS_OF_SERVICE_TOO_LONG         = -20069;
		int SP_ERR_USER_PASSWORD_CONTAINS_SPACES          = -20062;
		int SP_ERR_USER_USERNAME_NOT_ALLOWED              = -20052;
		int SP_ERR_USER_LOCALE_LANGUAGE_CONFLICT          = -20081;
		int SP_ERR_USER_LANGUAGE_INVALID                  = -20077;
		int SP_ERR_USER_DATE_OF_BIRTH_REQUIRED            = -20064;
		int SP_ERR_USER_PASSWORD_TOO_LONG                 = -20060;
		int SP_ERR_USER_DUPLICATE_PASSWORD_AND_EMAIL_COMBO= -20063;
		int SP_ERR_USER_REGISTRATION_FAILED               = -20015;
		int SP_ERR_USER_UID_MISSING                       = -20083;
		int SP_ERR_USER_USERNAME_SEARCH_FAILED            = -20019;
		int SP_ERR_USER_PASSWORD_REQUIRED                 = -20058;
		int SP_ERR_USER_LOCALE_COUNTRY_INVALID            = -20080;
		int SP_ERR_USER_LANGUAGE_MISSING                  = -20076;
		int SP_ERR_USER_IS_UNAUTHORIZED                   = -20084;
		int SP_ERR_USER_REALNAME_TOO_LONG                 = -20086;
		int SP_ERR_USER_EMAIL_INVALID                     = -20053;
		int SP_ERR_USER_EMAIL_DOMAIN_INVALID              = -20054;
		int SP_ERR_USER_EMAIL_TOO_LONG                    = -20057;
		int SP_ERR_USER_EMAIL_REQUIRED                    = -20055;
		int SP_ERR_USER_DATE_OF_BIRTH_TOO_OLD             = -20067;
		
		int SP_ERR_USER_REQUIRED_PARAMETERS_MISSING       = -20082;
		/**
		 * -20082 is also SP_ERR_USER_REQUIRED_PARAMETERS_MISSING on the line above, so a switch
		 * can hold only one of these two names as a case.
		 */
		int SP_ERR_USER_PROFILE_UPDATE_FAILED             = -20082;
		
		/**
		 * SPM2UError constants
		 */
		int SP_ERR_M2U_CORE_UNKNONW_OR_INTERNAL_ERROR    = -1;
		/**
		 * -50001 to -50005 run with no gap. The separate -51000 band follows.
		 */
		int SP_ERR_M2U_CORE_USER_NOT_FOUND               = -50001;
		int SP_ERR_M2U_CORE_ITEM_NOT_FOUND               = -50002;
		int SP_ERR_M2U_CORE_NO_BANNERS_AVAILABLE         = -50003;
		int SP_ERR_M2U_CORE_NO_TICKERS_AVAILABLE         = -50004;
		int SP_ERR_M2U_CORE_NO_NEW_MESSAGES              = -50005;

		/**
		 * The -51000 band uses -51001 to -51006, -51008 and -51010 to -51012. -51007 and -51009
		 * are not assigned.
		 */
		int SP_ERR_M2U_CORE_INVALID_PUSH_CERTIFICATE     = -51006;
		int SP_ERR_M2U_CORE_PUSH_CERTIFICATE_EXPIRED     = -51008;
		
		int SP_ERR_M2U_CORE_FEEDS_NO_NEW_MESSAGES        = -51010;
		int SP_ERR_M2U_CORE_NO_MESSAGES_FOUND            = -51005;
		int SP_ERR_M2U_CORE_LOGO_MESSAGES_NOT_FOUND      = -51012;
		int SP_ERR_M2U_CORE_OPTIONAL_REGISTRATION_FIELDS_NOT_FOUND = -51011;
		
		int SP_ERR_M2U_USER_NOT_FOUND                    = -51001;
		int SP_ERR_M2U_INVALID_TOKEN                     = -51002;
		int SP_ERR_M2U_USER_NOTOPTED_MESSAGES            = -51003;
		int SP_ERR_M2U_TEMPLATE_NOT_FOUND                = -51004;
		
		
		/**
		 * IPSP Tracking Interfaces
		 */
		int SP_ERR_TRACK_SHARD_IS_NOT_AVAILABLE =-40020 ;
		/**
		 * Tracking codes sit between -40001 and -40020 with gaps, including
		 * SP_ERR_TRACK_SHARD_IS_NOT_AVAILABLE at -40020. The -1 entry just below falls outside
		 * this range and is shared with two other names.
		 */
		int SP_ERR_TRACK_USER_NOT_FOUND         =-40001 ;
		int SP_ERR_TRACK_NO_ITEM_FOR_SELLID     =-40002 ;
		int SP_ERR_TRACK_SHARD_UNABLE_TO_CHECK_STATUS =-1;
		int SP_ERR_TRACK_INVALID_EVENTID        =-40003 ;
		int SP_ERR_TRACK_INVALID_TIMESTAMP      =-40005 ;
		int SP_ERR_TRACK_CANNOT_RETRIEVE        =-40013 ;
		int SP_ERR_TRACK_VERSION_OUTDATED       =-40014 ;
		int SP_ERR_TRACK_WRITTEN_EVENT_NOT_FOUND=-40006 ;
		int SP_ERR_TRACK_TRACKING_DISABLED      =-40010 ;
		int SP_ERR_TRACK_NO_USER_GAMEDATA       =-40011 ;
		int SP_ERR_TRACK_INVALID_VERSION_FORMAT = -40012;
		
		/**
		 * IPSP DirectorService Interfaces
		 */
		int SP_ERR_DIRECTOR_SERVERS_ARE_FULL                  =-70002 ;
		
		/**
		 * IPSP Error Codes
		 */
		int SP_ERR_INVALID_OWNER                = -2000 ;
		
		/**
		 * IPSP Ugc Interface
		 */
		int SP_ERR_INVALID_EAMOBILEID = -3000;

		/**
		 * Avatar Gallery
		 */
		int SP_ERR_AVATAR_GALLERY_NOT_FOUND = -1007;
		
		/**
		 * GooglePlus
		 */
		int SP_ERR_ERROR_GETTING_EAMOBILE_UID = -1010;
		
		/**
		* Country Code Invalid Error
		*/
		int SP_ERR_COUNTRY_CODE_INVALID = -1011;
		
		/**
		* Origin Errors
		*/
		int SP_ERR_ORIGIN_ACCOUNT_DOES_NOT_EXIST = 901;
		/**
		 * From here the Origin codes are positive (901, 909, 20006 and up, 22001 and up). A check
		 * that treats only negative values as errors would not catch them.
		 */
		int SP_ERR_ORIGIN_EMPTY_NUCLEUS_AND_PERSONA_IDS = 20006;
		/**
		 * 20008 is the negation of -20008 (SP_ERR_USER_NO_UDID_LINKED_TO_ACCOUNT). Comparing
		 * absolute values would merge the two.
		 */
		int SP_ERR_ORIGIN_CURRENT_PRIVACY_NOT_SUPPORTED = 20008;
		int SP_ERR_ORIGIN_USERS_FRIENDS_COUNT_LIMIT_EXCEEDED = 22001;
		int SP_ERR_ORIGIN_FRIEND_ID_IS_EMPTY = 20007;
		int SP_ERR_ORIGIN_INVITEE_EXISTS_AS_FRIEND = 22010;
		int SP_ERR_ORIGIN_INVITER_NOT_IN_REQUEST_LIST = 22006;
		/**
		 * The 22000 band runs 22001, 22004 to 22011, 22015 and 22017. 22005 is declared at the end
		 * of the block.
		 */
		int SP_ERR_ORIGIN_NUCLEUS_AUTH_TOKEN_INVALID = 22004;
		int SP_ERR_ORIGIN_HTTP_REQUEST_PARAMETER_MISMATCH = 909;
		int SP_ERR_ORIGIN_DELETEE_NOT_IN_FRIEND_LIST = 22007;
		int SP_ERR_ORIGIN_DELETEE_EXISTS_IN_OTHER_GROUP = 22008;
		int SP_ERR_ORIGIN_INVITER_IS_BLOCKED = 22009;
		int SP_ERR_ORIGIN_CANNOT_BLOCK_HIMSELF = 22015;
		int SP_ERR_ORIGIN_CANNOT_INVITE_HIMSELF = 22017;
		int SP_ERR_ORIGIN_INVITEE_IS_BLOCKED = 22011;
		int SP_ERR_ORIGIN_AUTH_TOKEN_AND_NUCLEUS_ID_INCONSISTENT = 22005;
	
		/**
		* Internal Status Codes
		*/
		int SP_ERR_ORIGIN_IS_ACTIVE = -12500;
		/**
		 * Listed as an internal status, but it is negative like the server errors. It is -21003,
		 * one below SP_ERR_USER_USER_NOT_FOUND at -21002.
		 */
		int SP_ERR_ORIGIN_USER_NOT_LOGGED_IN = -21003;

		/**
		* Avatar Status Codes
		*/
		int SP_ERR_ORIGIN_AVATARS_USERID_OR_AVATARID_INVALID = 10098;
		/**
		 * 10098 is shared with SP_ERR_ORIGIN_AVATARS_USERID_OR_AVATARID_INVALID on the line above,
		 * so the two names compare equal.
		 */
		int SP_ERR_ORIGIN_AVATARS_INVALID_OR_EMPTY_PARAMETER = 10098;
		int SP_ERR_ORIGIN_AVATARS_GENERIC_NUCLEUS_ERROR = 10053;
		int SP_ERR_ORIGIN_AVATARS_NO_AVATAR_WITH_AVATARID = 10075;
		int SP_ERR_ORIGIN_AVATARS_AUTHTOKEN_USERID_INCONSISTENT = 10066;
		int SP_ERR_ORIGIN_AVATARS_AUTHTOKEN_INVALID = 10044;
		int SP_ERR_ORIGIN_AVATARS_AVATAR_UNAVAILABLE = 10123;
		
		/*
		* Purchase Callback Errors
		*/
		int SP_ERR_PURCHASE_PAYMENT_CANCELED = -44442;
		/**
		 * These callback codes are -44441 to -44444, five digits. -44444 is a different value from
		 * the four-digit -4444 of SP_ERR_PURCHASE_UNKNOWN despite the similar digits.
		 */
		int SP_ERR_PURCHASE_PAYMENT_NOT_ALLOWED = -44444;
		int SP_ERR_PURCHASE_PAYMENT_INVALID = -44443;
		int SP_ERR_PURCHASE_CLIENT_INVALID = -44441;
		
		/**
		* NUCLEUS Errors
		*/
		int SP_ERR_ORIGIN_LOGINREGISTRATION_API_ACCESS_ERROR = 24001;
		/**
		 * The last two codes are positive, 24001 and 24002. They are outside the 22000 friend band
		 * and the 10000 avatar band.
		 */
		int SP_ERR_ORIGIN_NUCLEUS_SERVER_ACCESS_ERROR = 24002;
	}
}
