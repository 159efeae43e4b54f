package xlarge.dk.progressivemedia.skeleton.ipsp;

/**
 * These codes are not unique: -1, -20031, -20082 and 10098 each name more than one constant. A
 * received code therefore cannot always be mapped back to one name, and two constants with the
 * same value cannot both be case labels in one switch. Signs also vary: most codes are negative,
 * most ORIGIN codes are positive, and only SP_ERR_NONE is 0. Compare against SP_ERR_NONE instead
 * of testing the sign.
 */
public interface EASPConstants$SP_ERROR_CODES
{
    /**
     * This is the only zero code; every other constant here is nonzero.
     */
    public static final int SP_ERR_NONE = 0; // No error
    /**
     * The value -1 is shared with SP_ERR_TRACK_SHARD_UNABLE_TO_CHECK_STATUS and
     * SP_ERR_USER_UNKNOWN_OR_INTERNAL_ERROR.
     */
    public static final int SP_ERR_M2U_CORE_UNKNONW_OR_INTERNAL_ERROR = -1; // Unknown or internal error
    /**
     * Codes are grouped loosely by range: -500xx and -510xx for M2U, -300xx and -310xx for DRM,
     * -100xx for CORE, -400xx for tracking, -130xx for connection and response, and -200xx for
     * user. ORIGIN codes are mostly positive, in the 9xx, 100xx, 200xx, 220xx and 240xx ranges.
     * The name prefix does not always match the range. Several codes mean a user was not found
     * (-50001, -51001, -30001, -31001, -10002, -40001, -21002), so a check for that case must list
     * each one.
     */
    public static final int SP_ERR_M2U_CORE_USER_NOT_FOUND = -50001; // User not found in database
    public static final int SP_ERR_M2U_CORE_ITEM_NOT_FOUND = -50002; // Item not found or hidden
    public static final int SP_ERR_M2U_CORE_NO_BANNERS_AVAILABLE = -50003; // No M2U banners available for the item
    public static final int SP_ERR_M2U_CORE_NO_TICKERS_AVAILABLE = -50004; // No ticker messages were found for the specified message type
    public static final int SP_ERR_M2U_CORE_NO_NEW_MESSAGES = -50005; // No new messages were found
    /**
     * This code sits in the -510xx block next to SP_ERR_M2U_* codes despite its M2U_CORE name.
     * -50005 and -51010 have the same text but are distinct values.
     */
    public static final int SP_ERR_M2U_CORE_NO_MESSAGES_FOUND = -51005; // No messages were found for user
    public static final int SP_ERR_M2U_CORE_INVALID_PUSH_CERTIFICATE = -51006; // Invalid push certificate
    public static final int SP_ERR_M2U_CORE_PUSH_CERTIFICATE_EXPIRED = -51008; // Push certificate expired
    public static final int SP_ERR_M2U_CORE_FEEDS_NO_NEW_MESSAGES = -51010; // No new messages were found
    public static final int SP_ERR_M2U_CORE_OPTIONAL_REGISTRATION_FIELDS_NOT_FOUND = -51011; // No optional registration fields found
    public static final int SP_ERR_M2U_CORE_LOGO_MESSAGES_NOT_FOUND = -51012; // No logo messages found
    /**
     * The codes -51001 to -51004 lie beside the M2U_CORE codes at -51005 and up; only the name
     * prefix separates them.
     */
    public static final int SP_ERR_M2U_USER_NOT_FOUND = -51001; // The user was not found
    public static final int SP_ERR_M2U_INVALID_TOKEN = -51002; // The user token is: invalid
    public static final int SP_ERR_M2U_USER_NOTOPTED_MESSAGES = -51003; // The user is: not opted for messages
    public static final int SP_ERR_M2U_TEMPLATE_NOT_FOUND = -51004; // No message template was found
    public static final int SP_ERR_DRMC_USER_NOT_FOUND = -30001; // User not found in: database
    public static final int SP_ERR_DRMI_USER_NOT_FOUND = -31001; // User not found
    /**
     * This code has no prefix but falls in the -310xx DRMI block. SP_ERR_TRACK_NO_ITEM_FOR_SELLID
     * (-40002) and SP_ERR_CORE_ITEM_NOT_FOUND (-10006) are separate codes for a similar case.
     */
    public static final int SP_ERR_NO_ITEM_FOR_SELLID = -31002; // No item for sellId
    public static final int SP_ERR_ERROR_VALIDATING_RECEIPT = -31003; // Error validating receipt
    public static final int SP_ERR_RECEIPT_FAILED_VERIFICATION = -31004; // Receipt failed verification
    public static final int SP_ERR_INVALID_OWNER = -2000; // Invalid Item Owner
    public static final int SP_ERR_DOWNLOAD_URL_NOT_FOUND = -9999; // No download URL found
    public static final int SP_ERR_DRM_REQUIRED_PARAMETER_MISSING = -2; // Required parameter(s) is: missing
    public static final int SP_ERR_INVALID_EAMOBILEID = -3000; // The EAMobileId is: invalid
    public static final int SP_ERR_ERROR_GETTING_EAMOBILE_UID = -1010; // Server error getting the EAMobile UID.
    public static final int SP_ERR_ENCRYPTED_TOKEN_NOT_FOUND = -1009; // Encrypted token not found in database.
    public static final int SP_ERR_GOOGLECONNECT_ERROR = -1008; // Error connecting with Google.
    public static final int SP_ERR_AVATAR_GALLERY_NOT_FOUND = -1007; // Avatar galleries not found.
    public static final int SP_ERR_COUNTRY_CODE_INVALID = -1011; // Error invalid country code.
    public static final int SP_ERR_CORE_DEVICE_NOT_GRANTED = -10004; // The device for the current accountId is: not granted
    public static final int SP_ERR_CORE_USER_NOT_GRANTED = -10003; // The current accountId is: not granted
    public static final int SP_ERR_CORE_MASTER_ITEM_NOT_FOUND = -10001; // Master item not found
    public static final int SP_ERR_CORE_MASTER_ITEM_NOT_FOUND_FOR_LANG = -10007; // Master item not found for requested language
    public static final int SP_ERR_CORE_USER_NOT_FOUND = -10002; // User not found
    public static final int SP_ERR_CORE_USER_MUST_UPGRADE_APP = -10005; // User must upgrade app
    public static final int SP_ERR_CORE_ITEM_NOT_FOUND = -10006; // No Item with current sellId found
    public static final int SP_ERR_DRM_ITEM_NOT_PURCHASED = -30004; // Specified item to update was: not purchased.
    public static final int SP_ERR_ACCOUNT_BLOCKED = -30006; // The account is: blocked from purchases.
    /**
     * The repeated-digit codes -1111 to -9999 and -44441 to -44444 fall outside the server range
     * blocks.
     */
    public static final int SP_ERR_INSUFF_SPACE = -8888; // Requested restore, purchase or add_ability - insufficient free space on device.
    public static final int SP_ERR_DOWNLOAD_CANCELLED = -5556; // Update was: cancelled.
    public static final int SP_ERR_RESTORE_CANCELLED = -5555; // Restore was: cancelled.
    public static final int SP_ERR_DEVICE_DOWNLOAD_LIMIT_EXCEEDED = -30005; // Device download limit exceeded.
    public static final int SP_ERR_NORECORD_ORIGINAL_PURCHASE = -30007; // No original purchase was: found.
    public static final int SP_ERR_RESTORE_LIMIT_EXCEEDED = -30008; // The user has exceeded the restore limit.
    public static final int SP_ERR_PURCHASE_LOWVERSION = -7777; // Low OS version on device
    public static final int SP_ERR_DRM_ITEM_NOT_FOUND = -30002; // Item not found.
    public static final int SP_ERR_TRACK_INVALID_TIMESTAMP = -40005; // Timestamp is: invalid.
    public static final int SP_ERR_TRACK_SHARD_IS_NOT_AVAILABLE = -40020; // Shard is: not available.
    public static final int SP_ERR_TRACK_VERSION_OUTDATED = -40014; // Version is: no longer supported.
    public static final int SP_ERR_SERVER_RESPONSE_DATA_EMPTY = -13006; // Server response data is: empty.
    public static final int SP_ERR_TRACK_USER_NOT_FOUND = -40001; // Player and application id (pid and mid) are: not found in the database.
    public static final int SP_ERR_TRACK_CANNOT_RETRIEVE = -40013; // A missing player and application id (pid and mid) cannot: be retrieved.
    public static final int SP_ERR_DRM_INVALID_TRANSACTIONID = -30011; // Transaction id is: invalid.
    public static final int SP_ERR_CONNECTION_ERROR = -13001; // Cannot connect to server.
    public static final int SP_ERR_USER_NO_UDID_LINKED_TO_ACCOUNT = -20008; // No udid is: linked to account id.
    public static final int SP_ERR_USER_REALNAME_TOO_LONG = -20086; // Real name is: too long
    public static final int SP_ERR_USER_DATE_OF_BIRTH_INVALID = -20065; // Invalid: date of birth
    public static final int SP_ERR_DRM_TRANSACTION_IS_INVALID = -30009; // The transaction is: invalid.
    public static final int SP_ERR_TRACK_INVALID_EVENTID = -40003; // Event id is: invalid.
    public static final int SP_ERR_USER_TOS_SERVICE_FAILURE = -20027; // Error connecting to terms of service
    /**
     * This code is positive, like most ORIGIN codes, so a test for negative values would treat it
     * as success.
     */
    public static final int SP_ERR_ORIGIN_CANNOT_BLOCK_HIMSELF = 22015; // User cannot block himself
    public static final int SP_ERR_ORIGIN_INVITEE_IS_BLOCKED = 22011; // creator is: blocked by invitee, invite will fail
    public static final int SP_ERR_USER_REFERENCE_NOT_FOUND = -20035; // User Reference information: not found in the database.
    public static final int SP_ERR_DIRECTOR_SERVERS_ARE_FULL = -70002; // Synergy servers are: full
    public static final int SP_ERR_USER_TERMS_OF_SERVICE_REQUIRED = -20068; // Terms: of service not accepted
    public static final int SP_ERR_USER_TERMS_OF_SERVICE_TOO_LONG = -20069; // Terms: of service too long
    public static final int SP_ERR_ORIGIN_INVITER_NOT_IN_REQUEST_LIST = 22006; // User is: not member of invited/received group
    public static final int SP_ERR_USER_ALREADY_HAS_EAID = -20010; // This user already has an associated EA account id.
    public static final int SP_ERR_USER_UNEXPECTED_FORMAT = -20018; // Unexpected format of response
    public static final int SP_ERR_TRACK_WRITTEN_EVENT_NOT_FOUND = -40006; // Written event is: not found in database.
    public static final int SP_ERR_RESTORE_UNKNOWN = -6666; // If any other errors occur when a user attempts a restore.
    public static final int SP_ERR_USER_LOCALE_COUNTRY_INVALID = -20080; // locale country code is: invalid
    /**
     * This has the same value, -1, as the unknown-error codes, so -1 alone cannot show that a
     * shard status check failed.
     */
    public static final int SP_ERR_TRACK_SHARD_UNABLE_TO_CHECK_STATUS = -1; // Shard has: unknown shardStatus
    public static final int SP_ERR_USER_COUNTRY_MISSING = -20073; // Country is: missing
    public static final int SP_ERR_REQUEST_CANCELLED = -1111; // Request cancelled
    public static final int SP_ERR_PURCHASE_UNKNOWN = -4444; // Purchase error - unknown
    public static final int SP_ERR_PURCHASE_CANCELLED = -3333; // Purchase canceled
    /**
     * This is distinct from SP_ERR_USER_CONNECTION_TIMEOUT (-20072); a check for timeouts needs
     * both.
     */
    public static final int SP_ERR_CONNECTION_TIMEOUT = -13002; // Connect timeout error.
    public static final int SP_ERR_USER_USERNAME_NOT_ALLOWED = -20052; // Username is: not allowed
    public static final int SP_ERR_USER_CORE_USER_INFO_FAILED = -20037; // Error connecting to core user info service
    public static final int SP_ERR_USER_DATE_OF_BIRTH_TOO_OLD = -20067; // Date of birth is: too old
    public static final int SP_ERR_USER_INVALID_EMAIL_FORMAT = -20045; // Invalid email format
    public static final int SP_ERR_USER_SEARCH_STRING_TOOSHORT = -20038; // Search string is: too short
    /**
     * The value -10000 sits next to the CORE codes -10001 to -10007, but by name this is a restore
     * code, not a CORE code.
     */
    public static final int SP_ERR_RESTORE_ALREADY_IN_PROGRESS = -10000; // A restore is already in progress.
    public static final int SP_ERR_USER_LICENSE_DOCUMENT_NOT_FOUND = -20040; // No license document found
    public static final int SP_ERR_USER_BECS_SERVICE_FAILURE = -20023; // Error connecting to BECS service
    public static final int SP_ERR_TRACK_NO_USER_GAMEDATA = -40011; // No data was: found for this player in the database.
    /**
     * 909 and 901 are three-digit ORIGIN codes, outside the five-digit ORIGIN blocks.
     */
    public static final int SP_ERR_ORIGIN_HTTP_REQUEST_PARAMETER_MISMATCH = 909; // HTTP request parameter mismatch
    public static final int SP_ERR_SERVER_RESPONSE_DATA_FORMAT_UNKNOWN = -13004; // Server response data format is: unknown.
    public static final int SP_ERR_PURCHASE_CLIENT_INVALID = -44441; // Purchase error - client invalid
    public static final int SP_ERR_DRM_SIGNATURE_IS_NOT_VALID = -30014; // Signature is: not valid.
    public static final int SP_ERR_USER_LOGIN_FAILED = -20017; // Login failed
    public static final int SP_ERR_TRACK_NO_ITEM_FOR_SELLID = -40002; // No item for sellId.
    public static final int SP_ERR_DRM_NONCE_IS_NOT_VALID = -30013; // Nonce for the active transaction is: not valid.
    public static final int SP_ERR_USER_TOO_MANY_ATTEMPTS = -20090; // Too many attempts.
    public static final int SP_ERR_PURCHASE_PAYMENT_CANCELED = -44442; // Purchase error - payment canceled
    public static final int SP_ERR_TRACK_INVALID_VERSION_FORMAT = -40012; // Version format is: invalid.
    public static final int SP_ERR_USER_CLEAR_CLIENT_CACHED_EADEVICEID = -20094; // Client cached EA device id should be cleared
    public static final int SP_ERR_USER_EMAIL_NOT_REGISTERED = -20046; // Email address is: not registered
    public static final int SP_ERR_USER_IS_UNAUTHORIZED = -20084; // User is: unauthorized
    public static final int SP_ERR_ORIGIN_USERS_FRIENDS_COUNT_LIMIT_EXCEEDED = 22001; // User's friend count exceeds limit
    public static final int SP_ERR_USER_INVALID_DOCUMENT_TYPE = -20041; // Invalid document type
    public static final int SP_ERR_ORIGIN_ACCOUNT_DOES_NOT_EXIST = 901; // This account does not: exist
    public static final int SP_ERR_USER_LOCALE_LANGUAGE_CONFLICT = -20081; // locale language code is: conflicting with language code
    public static final int SP_ERR_USER_ENCRYPTED_TOKEN_VALIDATION_FAILED = -20044; // Unable to validate encrypted token
    public static final int SP_ERR_USER_LOCALE_INVALID = -20078; // locale is: invalid
    public static final int SP_ERR_USER_USERNAME_REQUIRED = -20048; // Username is: empty
    public static final int SP_ERR_ORIGIN_FRIEND_ID_IS_EMPTY = 20007; // No friend id's are provided
    public static final int SP_ERR_USER_USERNAME_TOO_LONG = -20051; // Username is: too long
    /**
     * -21002 and SP_ERR_ORIGIN_USER_NOT_LOGGED_IN (-21003) are adjacent values under the USER and
     * ORIGIN prefixes.
     */
    public static final int SP_ERR_USER_USER_NOT_FOUND = -21002; // User not found in: the database.
    public static final int SP_ERR_ORIGIN_INVITER_IS_BLOCKED = 22009; // creator is: blocked by invited/received group, invite will fail
    public static final int SP_ERR_USER_DATE_OF_BIRTH_REQUIRED = -20064; // Date of birth is: required
    public static final int SP_ERR_USER_USERNAME_TOO_SHORT = -20050; // Username is: too short
    public static final int SP_ERR_USER_TOS_NOT_FOUND = -20026; // No terms: of service found
    public static final int SP_ERR_ORIGIN_NUCLEUS_AUTH_TOKEN_INVALID = 22004; // Auth token for Nucleus API call is: invalid
    public static final int SP_ERR_DRM_INVALID_UID = -30010; // UID is: invalid.
    public static final int SP_ERR_USER_INVALID_DATE_OF_BIRTH = -20043; // Invalid date of birth
    public static final int SP_ERR_USER_INVALID_LANGUAGE_CODE = -20042; // Invalid language code
    /**
     * The value -20031 is shared with SP_ERR_USER_FACEBOOK_VALIDATION_FAILED_FOR_DISCOVERABLE.
     */
    public static final int SP_ERR_USER_USER_REFERENCE_CREATION_FAILED = -20031; // Error creating user reference
    public static final int SP_ERR_USER_USER_API_FAILURE = -20033; // User API failure
    /**
     * This has the same value as SP_ERR_USER_USER_REFERENCE_CREATION_FAILED, so -20031 cannot tell
     * the two apart.
     */
    public static final int SP_ERR_USER_FACEBOOK_VALIDATION_FAILED_FOR_DISCOVERABLE = -20031; // Facebook authentication failed
    public static final int SP_ERR_USER_COUNTRY_BANNED = -20075; // Country is: banned
    public static final int SP_ERR_USER_EMAIL_INVALID = -20053; // Invalid email
    public static final int SP_ERR_USER_EMAIL_DOMAIN_INVALID = -20054; // Email domain is: invalid
    public static final int SP_ERR_ORIGIN_EMPTY_NUCLEUS_AND_PERSONA_IDS = 20006; // Nucleus id list and persona id list both are: empty
    public static final int SP_ERR_USER_INVALID_EMAIL_ADDRESS = -20004; // Invalid email address
    public static final int SP_ERR_PURCHASE_PAYMENT_NOT_ALLOWED = -44444; // Purchase error - payment not allowed
    public static final int SP_ERR_ORIGIN_DELETEE_NOT_IN_FRIEND_LIST = 22007; // userId is: not in friendlist, friend delete will fail
    public static final int SP_ERR_USER_DUPLICATE_EMAIL = -20056; // Duplicate email
    public static final int SP_ERR_USER_EMAIL_TOO_LONG = -20057; // Email is: too long
    public static final int SP_ERR_SERVER_ERROR = -13003; // Server error
    public static final int SP_ERR_ORIGIN_LOGINREGISTRATION_API_ACCESS_ERROR = 24001; // Unable to access the Login/Registration API
    public static final int SP_ERR_USER_PASSWORD_CONTAINS_SPACES = -20062; // Password should not contain spaces
    public static final int SP_ERR_USER_PASSWORD_INVALID = -20061; // Password is: invalid
    public static final int SP_ERR_USER_EMAIL_REQUIRED = -20055; // Email is: empty
    /**
     * This is the third constant with value -1. It equals
     * SP_ERR_M2U_CORE_UNKNONW_OR_INTERNAL_ERROR, so a test against either name matches both.
     */
    public static final int SP_ERR_USER_UNKNOWN_OR_INTERNAL_ERROR = -1; // Unknown or internal error
    public static final int SP_ERR_USER_PASSWORD_TOO_LONG = -20060; // Password is: too long
    public static final int SP_ERR_USER_USERNAME_SEARCH_FAILED = -20019; // Username search failed
    public static final int SP_ERR_SERVER_RESPONSE_DATA_CORRUPTION = -13005; // Error parsing server response data (invalid or corrupted data).
    public static final int SP_ERR_USER_PASSWORD_REQUIRED = -20058; // Password is: empty
    public static final int SP_ERR_DRM_UID_SHOULD_BE_A_NUMBER = -30012; // UID should be a number
    public static final int SP_ERR_PURCHASE_PAYMENT_INVALID = -44443; // Purchase error - payment invalid
    public static final int SP_ERR_TRACK_TRACKING_DISABLED = -40010; // Tracking is: disabled
    public static final int SP_ERR_USER_AUTH_TOKEN_CREATION_FAILED = -20034; // Auth token creation failed
    public static final int SP_ERR_USER_AUTH_TOKEN_VALIDATION_FAILED = -20036; // Auth token validation failed
    public static final int SP_ERR_USER_BECS_USER_NOT_FOUND = -20024; // BECS user not found
    public static final int SP_ERR_USER_CONNECTION_TIMEOUT = -20072; // Connection timeout
    public static final int SP_ERR_USER_COUNTRY_INVALID = -20074; // Country is: invalid
    public static final int SP_ERR_USER_DATE_OF_BIRTH_TOO_YOUNG = -20066; // Date of birth is: too young
    public static final int SP_ERR_USER_DUPLICATE_PASSWORD_AND_EMAIL_COMBO = -20063; // Duplicate password and email combination
    public static final int SP_ERR_USER_DUPLICATE_USERNAME = -20049; // Duplicate username
    public static final int SP_ERR_USER_EADEVICEID_VALIDATION_FAILED = -20093; // EA device id validation failed
    public static final int SP_ERR_USER_FAILED_TO_RETRIEVE_AGE_LIMIT = -20032; // Failed to retrieve age limit
    public static final int SP_ERR_USER_LANGUAGE_INVALID = -20077; // Language is: invalid
    public static final int SP_ERR_USER_LANGUAGE_MISSING = -20076; // Language is: missing
    public static final int SP_ERR_USER_LOCALE_LANGUAGE_INVALID = -20079; // locale language code is: invalid
    public static final int SP_ERR_USER_PASSWORD_TOO_SHORT = -20059; // Password is: too short
    public static final int SP_ERR_USER_PERSONA_CREATION_FAILED = -20020; // Persona creation failed
    public static final int SP_ERR_USER_PERSONA_LISTING_FAILED = -20021; // Persona listing failed
    public static final int SP_ERR_USER_PERSONA_NOT_FOUND = -20022; // Persona not found
    public static final int SP_ERR_USER_PRIVACY_DOCUMENT_NOT_FOUND = -20039; // Privacy document not found
    /**
     * The value -20082 is shared with SP_ERR_USER_REQUIRED_PARAMETERS_MISSING below.
     */
    public static final int SP_ERR_USER_PROFILE_UPDATE_FAILED = -20082; // Profile update failed
    public static final int SP_ERR_USER_REGISTRATION_FAILED = -20015; // Registration failed
    /**
     * This has the same value as SP_ERR_USER_PROFILE_UPDATE_FAILED, so a received -20082 cannot
     * tell the two apart.
     */
    public static final int SP_ERR_USER_REQUIRED_PARAMETERS_MISSING = -20082; // Required parameters missing
    public static final int SP_ERR_USER_UID_MISSING = -20083; // UID is: missing
    public static final int SP_ERR_USER_UID_SHOULD_BE_A_NUMBER = -20009; // UID should be a number
    public static final int SP_ERR_USER_UNEXPECTED_HTTP_CODE = -20016; // Unexpected HTTP code

    /**
     * This is one of two negative ORIGIN codes, the other being -21003 below; the rest of the
     * ORIGIN codes here are positive.
     */
    public static final int SP_ERR_ORIGIN_IS_ACTIVE                                 = -12500; // Origin is running
    public static final int SP_ERR_ORIGIN_CURRENT_PRIVACY_NOT_SUPPORTED             = 20008; //Current Privacy not supported
    public static final int SP_ERR_ORIGIN_USER_NOT_LOGGED_IN                        = -21003; //User is not logged in
    public static final int SP_ERR_ORIGIN_NUCLEUS_SERVER_ACCESS_ERROR               = 24002; //Nucleus Auth Server error
    public static final int SP_ERR_ORIGIN_DELETEE_EXISTS_IN_OTHER_GROUP            = 22008; // the id exists in another group
    public static final int SP_ERR_ORIGIN_INVITEE_EXISTS_AS_FRIEND                 = 22010; // the id to invite is already a friend
    public static final int SP_ERR_ORIGIN_CANNOT_INVITE_HIMSELF                    = 22017; // inviter is trying to invite himself
    public static final int SP_ERR_ORIGIN_AUTH_TOKEN_AND_NUCLEUS_ID_INCONSISTENT   = 22005; //auth token and nucleus id don't match
    /**
     * The avatar codes use the 100xx range; two of them share the value 10098.
     */
    public static final int SP_ERR_ORIGIN_AVATARS_AUTHTOKEN_INVALID                = 10044; //avatar picker : invalid auth token
    public static final int SP_ERR_ORIGIN_AVATARS_AUTHTOKEN_USERID_INCONSISTENT    = 10066; //userId belongs to different token
    public static final int SP_ERR_ORIGIN_AVATARS_GENERIC_NUCLEUS_ERROR            = 10053; //Generic Nucleus error.
    public static final int SP_ERR_ORIGIN_AVATARS_USERID_OR_AVATARID_INVALID       = 10098; //Invalid userId or avatarId passed.
    /**
     * This has the same value, 10098, as SP_ERR_ORIGIN_AVATARS_USERID_OR_AVATARID_INVALID.
     */
    public static final int SP_ERR_ORIGIN_AVATARS_INVALID_OR_EMPTY_PARAMETER       = 10098; //Invalid or empty parameter is passed.
    public static final int SP_ERR_ORIGIN_AVATARS_NO_AVATAR_WITH_AVATARID          = 10075; //There is no avatar exists with this avatarId.
    public static final int SP_ERR_ORIGIN_AVATARS_AVATAR_UNAVAILABLE               = 10123; //Avatar is not generated/available.

}
