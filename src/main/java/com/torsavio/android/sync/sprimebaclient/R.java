package com.torsavio.android.sync.sprimebaclient;

public final class R {
	public static final class xml {
		/**
		 * @xml/account_preferences
		 */
		public static final int account_preferences = 0x7f040000;
		/**
		 * @xml/authenticator
		 */
		public static final int authenticator = 0x7f040001;
		/**
		 * @xml/border
		 */
		public static final int border = 0x7f040002;
		/**
		 * @xml/contacts
		 */
		public static final int contacts = 0x7f040003;
		/**
		 * @xml/preference_layout
		 */
		public static final int preference_layout = 0x7f040004;
		/**
		 * @xml/sync_adapter
		 */
		public static final int sync_adapter = 0x7f040005;
	}

	public static final class style {
		/**
		 * @style/BottomButtonPanelStyle
		 */
		public static final int BottomButtonPanelStyle = 0x7f07000b;
		/**
		 * @style/ButtonStyle
		 */
		public static final int ButtonStyle = 0x7f07000c;
		/**
		 * @style/CheckBoxStyle
		 */
		public static final int CheckBoxStyle = 0x7f07000d;
		/**
		 * @style/Dialog_Fullscreen
		 */
		public static final int Dialog_Fullscreen = 0x7f070016;
		/**
		 * @style/EditTextStyle
		 */
		public static final int EditTextStyle = 0x7f070011;
		/**
		 * @style/F1B1TextStyle
		 */
		public static final int F1B1TextStyle = 0x7f070005;
		/**
		 * @style/F1B2TextStyle
		 */
		public static final int F1B2TextStyle = 0x7f070007;
		/**
		 * @style/F1B3TextStyle
		 */
		public static final int F1B3TextStyle = 0x7f070009;
		/**
		 * @style/F1H1ClickableTextStyle
		 */
		public static final int F1H1ClickableTextStyle = 0x7f070003;
		/**
		 * @style/F1H1TextStyle
		 */
		public static final int F1H1TextStyle = 0x7f070004;
		/**
		 * @style/F1H2TextStyle
		 */
		public static final int F1H2TextStyle = 0x7f070006;
		/**
		 * @style/F1H3TextStyle
		 */
		public static final int F1H3TextStyle = 0x7f070008;
		/**
		 * @style/F1TitleTextStyle
		 */
		public static final int F1TitleTextStyle = 0x7f070002;
		/**
		 * @style/ListItemCommentStyle
		 */
		public static final int ListItemCommentStyle = 0x7f070013;
		/**
		 * @style/ListItemTitleStyle
		 */
		public static final int ListItemTitleStyle = 0x7f070012;
		/**
		 * @style/MainScreenStyle
		 */
		public static final int MainScreenStyle = 0x7f070000;
		/**
		 * @style/RadioGroupItemStyle
		 */
		public static final int RadioGroupItemStyle = 0x7f070014;
		/**
		 * @style/ScreenHeaderTextStyle
		 */
		public static final int ScreenHeaderTextStyle = 0x7f070010;
		/**
		 * @style/ScreenStyle
		 */
		public static final int ScreenStyle = 0x7f07000a;
		/**
		 * @style/ScreenTextStyle
		 */
		public static final int ScreenTextStyle = 0x7f07000f;
		/**
		 * @style/ScreenTitleStyle
		 */
		public static final int ScreenTitleStyle = 0x7f07000e;
		/**
		 * @style/WhiteBorderTextStyle
		 */
		public static final int WhiteBorderTextStyle = 0x7f070001;
		/**
		 * @style/baTitleTextStyle
		 */
		public static final int baTitleTextStyle = 0x7f070015;
	}

	public static final class string {
		/**
		 * @string/EMSG_ACCOUNT_EXISTS
		 */
		public static final int EMSG_ACCOUNT_EXISTS = 0x7f05009b;
		/**
		 * @string/EMSG_ACCOUNT_LOCKED
		 */
		public static final int EMSG_ACCOUNT_LOCKED = 0x7f0500ac;
		/**
		 * @string/EMSG_AUTH_ERROR
		 */
		public static final int EMSG_AUTH_ERROR = 0x7f0500a4;
		/**
		 * @string/EMSG_COMM_ERROR
		 */
		public static final int EMSG_COMM_ERROR = 0x7f0500a5;
		/**
		 * @string/EMSG_CONFIG_ERROR
		 */
		public static final int EMSG_CONFIG_ERROR = 0x7f0500a3;
		/**
		 * @string/EMSG_CONTACT_SYNC_DISABLED
		 */
		public static final int EMSG_CONTACT_SYNC_DISABLED = 0x7f0500b3;
		/**
		 * @string/EMSG_DATABASE_ERROR
		 */
		public static final int EMSG_DATABASE_ERROR = 0x7f0500a0;
		/**
		 * @string/EMSG_DEVICE_LOCKED
		 */
		public static final int EMSG_DEVICE_LOCKED = 0x7f0500ab;
		/**
		 * @string/EMSG_FMS_CONNECTION_FAILED
		 */
		public static final int EMSG_FMS_CONNECTION_FAILED = 0x7f0500ad;
		/**
		 * @string/EMSG_INVALID_ACCOUNT_ERROR
		 */
		public static final int EMSG_INVALID_ACCOUNT_ERROR = 0x7f0500b2;
		/**
		 * @string/EMSG_INVALID_PARAM
		 */
		public static final int EMSG_INVALID_PARAM = 0x7f0500a7;
		/**
		 * @string/EMSG_INVALID_SERVICE
		 */
		public static final int EMSG_INVALID_SERVICE = 0x7f0500a9;
		/**
		 * @string/EMSG_MDNCHANGE
		 */
		public static final int EMSG_MDNCHANGE = 0x7f05009c;
		/**
		 * @string/EMSG_OPERATION_FAILED
		 */
		public static final int EMSG_OPERATION_FAILED = 0x7f0500af;
		/**
		 * @string/EMSG_OPERATION_NOT_ALLOWED
		 */
		public static final int EMSG_OPERATION_NOT_ALLOWED = 0x7f0500ae;
		/**
		 * @string/EMSG_PARAM_MISSING
		 */
		public static final int EMSG_PARAM_MISSING = 0x7f0500a8;
		/**
		 * @string/EMSG_PIN_FORMAT
		 */
		public static final int EMSG_PIN_FORMAT = 0x7f05009e;
		/**
		 * @string/EMSG_REMOTE_CONNECTION_FAILURE
		 */
		public static final int EMSG_REMOTE_CONNECTION_FAILURE = 0x7f05009a;
		/**
		 * @string/EMSG_SECURITY_ERROR
		 */
		public static final int EMSG_SECURITY_ERROR = 0x7f0500a1;
		/**
		 * @string/EMSG_SERVER_BUSY
		 */
		public static final int EMSG_SERVER_BUSY = 0x7f0500a2;
		/**
		 * @string/EMSG_SERVER_FORBIDDEN
		 */
		public static final int EMSG_SERVER_FORBIDDEN = 0x7f0500b4;
		/**
		 * @string/EMSG_SERVER_UNAVAILABLE
		 */
		public static final int EMSG_SERVER_UNAVAILABLE = 0x7f0500b6;
		/**
		 * @string/EMSG_SERVER_UNAVAILABLE_NORETRY
		 */
		public static final int EMSG_SERVER_UNAVAILABLE_NORETRY = 0x7f0500b5;
		/**
		 * @string/EMSG_SYNC_TEMPORARILY_DISABLED
		 */
		public static final int EMSG_SYNC_TEMPORARILY_DISABLED = 0x7f0500b7;
		/**
		 * @string/EMSG_SYNC_TEMPORARILY_DISABLED_WILL_BE_RETRIED
		 */
		public static final int EMSG_SYNC_TEMPORARILY_DISABLED_WILL_BE_RETRIED = 0x7f0500b8;
		/**
		 * @string/EMSG_SYNC_UNAUTHORIZED_ERROR
		 */
		public static final int EMSG_SYNC_UNAUTHORIZED_ERROR = 0x7f0500b0;
		/**
		 * @string/EMSG_UNKNOW_ERROR
		 */
		public static final int EMSG_UNKNOW_ERROR = 0x7f05009f;
		/**
		 * @string/EMSG_UNSUPPORTED_DC
		 */
		public static final int EMSG_UNSUPPORTED_DC = 0x7f0500a6;
		/**
		 * @string/EMSG_UPDATE_REQUIRED
		 */
		public static final int EMSG_UPDATE_REQUIRED = 0x7f05009d;
		/**
		 * @string/EMSG_USER_NOT_ELIGIBLE
		 */
		public static final int EMSG_USER_NOT_ELIGIBLE = 0x7f0500aa;
		/**
		 * @string/EMSG_WIFI_IS_ON_ERROR
		 */
		public static final int EMSG_WIFI_IS_ON_ERROR = 0x7f0500b1;
		/**
		 * @string/EXIT_BUTTON_TEXT
		 */
		public static final int EXIT_BUTTON_TEXT = 0x7f05004f;
		/**
		 * @string/Hts_download_url
		 */
		public static final int Hts_download_url = 0x7f050043;
		/**
		 * @string/LogFileUploaded
		 */
		public static final int LogFileUploaded = 0x7f05007a;
		/**
		 * @string/Pin_Box_01
		 */
		public static final int Pin_Box_01 = 0x7f05006b;
		/**
		 * @string/Pin_Box_02
		 */
		public static final int Pin_Box_02 = 0x7f05006d;
		/**
		 * @string/Sync_URL_Change_Title
		 */
		public static final int Sync_URL_Change_Title = 0x7f050080;
		/**
		 * @string/TransferSevice
		 */
		public static final int TransferSevice = 0x7f05007b;
		/**
		 * @string/accountCreated
		 */
		public static final int accountCreated = 0x7f050014;
		/**
		 * @string/account_exists_error
		 */
		public static final int account_exists_error = 0x7f05001b;
		/**
		 * @string/account_existstxt
		 */
		public static final int account_existstxt = 0x7f050068;
		/**
		 * @string/account_name
		 */
		public static final int account_name = 0x7f050001;
		/**
		 * @string/account_not_exist_error
		 */
		public static final int account_not_exist_error = 0x7f05001c;
		/**
		 * @string/account_type
		 */
		public static final int account_type = 0x7f050002;
		/**
		 * @string/amurl
		 */
		public static final int amurl = 0x7f050082;
		/**
		 * @string/another_app_exists_error
		 */
		public static final int another_app_exists_error = 0x7f05001d;
		/**
		 * @string/appName
		 */
		public static final int appName = 0x7f05007c;
		/**
		 * @string/app_name
		 */
		public static final int app_name = 0x7f0500bd;
		/**
		 * @string/applicationReset
		 */
		public static final int applicationReset = 0x7f050077;
		/**
		 * @string/attention
		 */
		public static final int attention = 0x7f05008d;
		/**
		 * @string/authenticating
		 */
		public static final int authenticating = 0x7f050013;
		/**
		 * @string/authorizePinRestoreCBText
		 */
		public static final int authorizePinRestoreCBText = 0x7f050037;
		/**
		 * @string/authorizePinRestoreHeaderTV
		 */
		public static final int authorizePinRestoreHeaderTV = 0x7f050035;
		/**
		 * @string/authorizePinRestoreTV
		 */
		public static final int authorizePinRestoreTV = 0x7f050036;
		/**
		 * @string/baAccountsSettingsValueTV
		 */
		public static final int baAccountsSettingsValueTV = 0x7f050047;
		/**
		 * @string/baChangingPin
		 */
		public static final int baChangingPin = 0x7f050058;
		/**
		 * @string/baMainAppStatusTV
		 */
		public static final int baMainAppStatusTV = 0x7f050048;
		/**
		 * @string/baMainChangePinValueTV
		 */
		public static final int baMainChangePinValueTV = 0x7f050046;
		/**
		 * @string/baMainContactsPending
		 */
		public static final int baMainContactsPending = 0x7f05005b;
		/**
		 * @string/baMainContactsTV
		 */
		public static final int baMainContactsTV = 0x7f05004d;
		/**
		 * @string/baMainContactsTotal
		 */
		public static final int baMainContactsTotal = 0x7f05005a;
		/**
		 * @string/baMainGeneralSettingsTV
		 */
		public static final int baMainGeneralSettingsTV = 0x7f050041;
		/**
		 * @string/baMainNewPINTV
		 */
		public static final int baMainNewPINTV = 0x7f050017;
		/**
		 * @string/baMainNextUpdateTV
		 */
		public static final int baMainNextUpdateTV = 0x7f050049;
		/**
		 * @string/baMainNextUpdateValueTV
		 */
		public static final int baMainNextUpdateValueTV = 0x7f05004a;
		/**
		 * @string/baMainRecentSyncingTV
		 */
		public static final int baMainRecentSyncingTV = 0x7f050050;
		/**
		 * @string/baMainRecentUpdateTV
		 */
		public static final int baMainRecentUpdateTV = 0x7f05004b;
		/**
		 * @string/baMainRecentUpdateValueTV
		 */
		public static final int baMainRecentUpdateValueTV = 0x7f05004c;
		/**
		 * @string/baMainScheduleValueTV
		 */
		public static final int baMainScheduleValueTV = 0x7f050045;
		/**
		 * @string/baSettingSchedule
		 */
		public static final int baSettingSchedule = 0x7f050057;
		/**
		 * @string/ba_Hts_service_TV
		 */
		public static final int ba_Hts_service_TV = 0x7f050042;
		/**
		 * @string/ba_cannot_run_on_device
		 */
		public static final int ba_cannot_run_on_device = 0x7f050038;
		/**
		 * @string/basyncmanager_started
		 */
		public static final int basyncmanager_started = 0x7f050063;
		/**
		 * @string/basyncmanager_stopped
		 */
		public static final int basyncmanager_stopped = 0x7f050064;
		/**
		 * @string/bind_sync_service_descr
		 */
		public static final int bind_sync_service_descr = 0x7f05003a;
		/**
		 * @string/bind_sync_service_label
		 */
		public static final int bind_sync_service_label = 0x7f050039;
		/**
		 * @string/cancelLabel
		 */
		public static final int cancelLabel = 0x7f050074;
		/**
		 * @string/centerButtonDefaultText
		 */
		public static final int centerButtonDefaultText = 0x7f050012;
		/**
		 * @string/changePINIncorrectPIN
		 */
		public static final int changePINIncorrectPIN = 0x7f050061;
		/**
		 * @string/changePINSameAsOldPINError
		 */
		public static final int changePINSameAsOldPINError = 0x7f050062;
		/**
		 * @string/changePINTitle
		 */
		public static final int changePINTitle = 0x7f050060;
		/**
		 * @string/changePinActivityLabel
		 */
		public static final int changePinActivityLabel = 0x7f05002f;
		/**
		 * @string/check_box_text
		 */
		public static final int check_box_text = 0x7f05006c;
		/**
		 * @string/checkingConfiguration
		 */
		public static final int checkingConfiguration = 0x7f050053;
		/**
		 * @string/closeLabel
		 */
		public static final int closeLabel = 0x7f050075;
		/**
		 * @string/connectingScreen
		 */
		public static final int connectingScreen = 0x7f05005c;
		/**
		 * @string/debugMatchString
		 */
		public static final int debugMatchString = 0x7f05007f;
		/**
		 * @string/downloading_hts
		 */
		public static final int downloading_hts = 0x7f050044;
		/**
		 * @string/errorDialogTitle
		 */
		public static final int errorDialogTitle = 0x7f050093;
		/**
		 * @string/eulaBoxedText2TV
		 */
		public static final int eulaBoxedText2TV = 0x7f050023;
		/**
		 * @string/eulaBoxedText3TV
		 */
		public static final int eulaBoxedText3TV = 0x7f050024;
		/**
		 * @string/eulaBoxedText4TV
		 */
		public static final int eulaBoxedText4TV = 0x7f050025;
		/**
		 * @string/eulaBoxedTextTV
		 */
		public static final int eulaBoxedTextTV = 0x7f050021;
		/**
		 * @string/eulaCheckAccount
		 */
		public static final int eulaCheckAccount = 0x7f050022;
		/**
		 * @string/eulaHeaderTV
		 */
		public static final int eulaHeaderTV = 0x7f050020;
		/**
		 * @string/eulaInitializing
		 */
		public static final int eulaInitializing = 0x7f050028;
		/**
		 * @string/eulaNewPINText1
		 */
		public static final int eulaNewPINText1 = 0x7f050026;
		/**
		 * @string/eulaNewPINText2
		 */
		public static final int eulaNewPINText2 = 0x7f050027;
		/**
		 * @string/every_afternoon
		 */
		public static final int every_afternoon = 0x7f0500c0;
		/**
		 * @string/every_evening
		 */
		public static final int every_evening = 0x7f0500c1;
		/**
		 * @string/every_late_night
		 */
		public static final int every_late_night = 0x7f0500c2;
		/**
		 * @string/every_morning
		 */
		public static final int every_morning = 0x7f0500bf;
		/**
		 * @string/execute_actions_descr
		 */
		public static final int execute_actions_descr = 0x7f05003c;
		/**
		 * @string/execute_actions_label
		 */
		public static final int execute_actions_label = 0x7f05003b;
		/**
		 * @string/forgetUser
		 */
		public static final int forgetUser = 0x7f050005;
		/**
		 * @string/forgot_pin_text
		 */
		public static final int forgot_pin_text = 0x7f050018;
		/**
		 * @string/forgot_pin_title
		 */
		public static final int forgot_pin_title = 0x7f050006;
		/**
		 * @string/general_settings
		 */
		public static final int general_settings = 0x7f050078;
		/**
		 * @string/goToNewAccountText
		 */
		public static final int goToNewAccountText = 0x7f050019;
		/**
		 * @string/here_link
		 */
		public static final int here_link = 0x7f05000b;
		/**
		 * @string/htsCancelledText
		 */
		public static final int htsCancelledText = 0x7f05005d;
		/**
		 * @string/htsFailedText
		 */
		public static final int htsFailedText = 0x7f05005e;
		/**
		 * @string/htsmain_txt_button
		 */
		public static final int htsmain_txt_button = 0x7f0500bc;
		/**
		 * @string/htsmain_txt_label1
		 */
		public static final int htsmain_txt_label1 = 0x7f0500b9;
		/**
		 * @string/htsmain_txt_pin
		 */
		public static final int htsmain_txt_pin = 0x7f0500bb;
		/**
		 * @string/htsmain_txt_userName
		 */
		public static final int htsmain_txt_userName = 0x7f0500ba;
		/**
		 * @string/httpProtocolString
		 */
		public static final int httpProtocolString = 0x7f050083;
		/**
		 * @string/httpsProtocolString
		 */
		public static final int httpsProtocolString = 0x7f050084;
		/**
		 * @string/illegalScheduleSettingInPrefs
		 */
		public static final int illegalScheduleSettingInPrefs = 0x7f050054;
		/**
		 * @string/incorrectUrls
		 */
		public static final int incorrectUrls = 0x7f050085;
		/**
		 * @string/initiatingServices
		 */
		public static final int initiatingServices = 0x7f050055;
		/**
		 * @string/initiatingServicesFailed
		 */
		public static final int initiatingServicesFailed = 0x7f050056;
		/**
		 * @string/invalidModelMessage
		 */
		public static final int invalidModelMessage = 0x7f050097;
		/**
		 * @string/invalidModelTitle
		 */
		public static final int invalidModelTitle = 0x7f050096;
		/**
		 * @string/invalidPin
		 */
		public static final int invalidPin = 0x7f050071;
		/**
		 * @string/invalid_login_text
		 */
		public static final int invalid_login_text = 0x7f05006a;
		/**
		 * @string/leftButtonDefaultText
		 */
		public static final int leftButtonDefaultText = 0x7f050011;
		/**
		 * @string/mandatory_update
		 */
		public static final int mandatory_update = 0x7f05006e;
		/**
		 * @string/mdn_changedtxt
		 */
		public static final int mdn_changedtxt = 0x7f050067;
		/**
		 * @string/networkErrorDialogTitle
		 */
		public static final int networkErrorDialogTitle = 0x7f050094;
		/**
		 * @string/newAccountActivityLabel
		 */
		public static final int newAccountActivityLabel = 0x7f05002e;
		/**
		 * @string/newSignUp
		 */
		public static final int newSignUp = 0x7f05008c;
		/**
		 * @string/noupdates
		 */
		public static final int noupdates = 0x7f050076;
		/**
		 * @string/ok
		 */
		public static final int ok = 0x7f05001a;
		/**
		 * @string/optional_update
		 */
		public static final int optional_update = 0x7f05006f;
		/**
		 * @string/package_string
		 */
		public static final int package_string = 0x7f050000;
		/**
		 * @string/pannelButton
		 */
		public static final int pannelButton = 0x7f05004e;
		/**
		 * @string/perm_syncmanager_descr
		 */
		public static final int perm_syncmanager_descr = 0x7f050066;
		/**
		 * @string/perm_syncmanager_label
		 */
		public static final int perm_syncmanager_label = 0x7f050065;
		/**
		 * @string/pinConfirmTV
		 */
		public static final int pinConfirmTV = 0x7f05000e;
		/**
		 * @string/pinRetrievedText
		 */
		public static final int pinRetrievedText = 0x7f050088;
		/**
		 * @string/pinRetrivalLinkText
		 */
		public static final int pinRetrivalLinkText = 0x7f05008a;
		/**
		 * @string/pinRetrivalManuTextLn3
		 */
		public static final int pinRetrivalManuTextLn3 = 0x7f05008b;
		/**
		 * @string/pinRetrivalManulText
		 */
		public static final int pinRetrivalManulText = 0x7f050089;
		/**
		 * @string/pinSuccess
		 */
		public static final int pinSuccess = 0x7f050059;
		/**
		 * @string/pinTV
		 */
		public static final int pinTV = 0x7f050003;
		/**
		 * @string/pin_changedtxt
		 */
		public static final int pin_changedtxt = 0x7f050069;
		/**
		 * @string/pin_confirm_error
		 */
		public static final int pin_confirm_error = 0x7f05001e;
		/**
		 * @string/pin_failed_title
		 */
		public static final int pin_failed_title = 0x7f05000a;
		/**
		 * @string/pin_format_error
		 */
		public static final int pin_format_error = 0x7f05001f;
		/**
		 * @string/pin_hint
		 */
		public static final int pin_hint = 0x7f05000d;
		/**
		 * @string/pin_sent_title
		 */
		public static final int pin_sent_title = 0x7f050008;
		/**
		 * @string/pinconfirm_hint
		 */
		public static final int pinconfirm_hint = 0x7f05000f;
		/**
		 * @string/pinretryfailed
		 */
		public static final int pinretryfailed = 0x7f050072;
		/**
		 * @string/preinstalledModelMessage
		 */
		public static final int preinstalledModelMessage = 0x7f050099;
		/**
		 * @string/read_write_providers_descr
		 */
		public static final int read_write_providers_descr = 0x7f05003e;
		/**
		 * @string/read_write_providers_label
		 */
		public static final int read_write_providers_label = 0x7f05003d;
		/**
		 * @string/receive_notifications_descr
		 */
		public static final int receive_notifications_descr = 0x7f050040;
		/**
		 * @string/receive_notifications_label
		 */
		public static final int receive_notifications_label = 0x7f05003f;
		/**
		 * @string/receiving
		 */
		public static final int receiving = 0x7f05002c;
		/**
		 * @string/restoreCompletedDlgText
		 */
		public static final int restoreCompletedDlgText = 0x7f050029;
		/**
		 * @string/restoreContactsActivityLabel
		 */
		public static final int restoreContactsActivityLabel = 0x7f05002d;
		/**
		 * @string/restorePinTV
		 */
		public static final int restorePinTV = 0x7f050004;
		/**
		 * @string/restore_button_label
		 */
		public static final int restore_button_label = 0x7f05000c;
		/**
		 * @string/restore_contacts_title
		 */
		public static final int restore_contacts_title = 0x7f050009;
		/**
		 * @string/restoringAccount
		 */
		public static final int restoringAccount = 0x7f050015;
		/**
		 * @string/retrieveLabel
		 */
		public static final int retrieveLabel = 0x7f050073;
		/**
		 * @string/retrievePin
		 */
		public static final int retrievePin = 0x7f050007;
		/**
		 * @string/retrievePinText
		 */
		public static final int retrievePinText = 0x7f050087;
		/**
		 * @string/rightButtonDefaultText
		 */
		public static final int rightButtonDefaultText = 0x7f050010;
		/**
		 * @string/sending
		 */
		public static final int sending = 0x7f05002b;
		/**
		 * @string/showPassword
		 */
		public static final int showPassword = 0x7f050016;
		/**
		 * @string/singleButtonCancelSync
		 */
		public static final int singleButtonCancelSync = 0x7f050052;
		/**
		 * @string/singleButtonSyncNow
		 */
		public static final int singleButtonSyncNow = 0x7f050051;
		/**
		 * @string/sw_update_mandatory
		 */
		public static final int sw_update_mandatory = 0x7f050034;
		/**
		 * @string/sw_update_optional
		 */
		public static final int sw_update_optional = 0x7f050033;
		/**
		 * @string/syncUrlConfirmation
		 */
		public static final int syncUrlConfirmation = 0x7f05007d;
		/**
		 * @string/syncUrlUpdated
		 */
		public static final int syncUrlUpdated = 0x7f05007e;
		/**
		 * @string/sync_operation_failed
		 */
		public static final int sync_operation_failed = 0x7f050031;
		/**
		 * @string/sync_operation_started
		 */
		public static final int sync_operation_started = 0x7f050032;
		/**
		 * @string/sync_schedule
		 */
		public static final int sync_schedule = 0x7f0500be;
		/**
		 * @string/sync_status_cancel
		 */
		public static final int sync_status_cancel = 0x7f050090;
		/**
		 * @string/sync_status_fail
		 */
		public static final int sync_status_fail = 0x7f05008f;
		/**
		 * @string/sync_status_incomplete
		 */
		public static final int sync_status_incomplete = 0x7f050091;
		/**
		 * @string/sync_status_pending
		 */
		public static final int sync_status_pending = 0x7f050092;
		/**
		 * @string/sync_status_success
		 */
		public static final int sync_status_success = 0x7f05008e;
		/**
		 * @string/syncingNow
		 */
		public static final int syncingNow = 0x7f05002a;
		/**
		 * @string/syncmlurl
		 */
		public static final int syncmlurl = 0x7f050081;
		/**
		 * @string/unableToSync
		 */
		public static final int unableToSync = 0x7f05005f;
		/**
		 * @string/uninstall
		 */
		public static final int uninstall = 0x7f050098;
		/**
		 * @string/update
		 */
		public static final int update = 0x7f050086;
		/**
		 * @string/updateAccountActivityLabel
		 */
		public static final int updateAccountActivityLabel = 0x7f050030;
		/**
		 * @string/update_title_text
		 */
		public static final int update_title_text = 0x7f050070;
		/**
		 * @string/uploadingLogFile
		 */
		public static final int uploadingLogFile = 0x7f050079;
		/**
		 * @string/wifiDialogCbMessage
		 */
		public static final int wifiDialogCbMessage = 0x7f050095;
	}

	public static final class layout {
		/**
		 * @layout/authorize_pin_restore
		 */
		public static final int authorize_pin_restore = 0x7f030000;
		/**
		 * @layout/ba_acc_editor_activity
		 */
		public static final int ba_acc_editor_activity = 0x7f030001;
		/**
		 * @layout/ba_acc_exists_activity
		 */
		public static final int ba_acc_exists_activity = 0x7f030002;
		/**
		 * @layout/ba_acc_exists_dlg
		 */
		public static final int ba_acc_exists_dlg = 0x7f030003;
		/**
		 * @layout/ba_main
		 */
		public static final int ba_main = 0x7f030004;
		/**
		 * @layout/button_bar
		 */
		public static final int button_bar = 0x7f030005;
		/**
		 * @layout/custom_pinfail_dialog
		 */
		public static final int custom_pinfail_dialog = 0x7f030006;
		/**
		 * @layout/custom_progress_dialog
		 */
		public static final int custom_progress_dialog = 0x7f030007;
		/**
		 * @layout/custom_two_btn_txt_dialog
		 */
		public static final int custom_two_btn_txt_dialog = 0x7f030008;
		/**
		 * @layout/custom_txt_dialog
		 */
		public static final int custom_txt_dialog = 0x7f030009;
		/**
		 * @layout/debug_panel_change_url
		 */
		public static final int debug_panel_change_url = 0x7f03000a;
		/**
		 * @layout/debug_panel_information_list_items
		 */
		public static final int debug_panel_information_list_items = 0x7f03000b;
		/**
		 * @layout/debug_panel_layout
		 */
		public static final int debug_panel_layout = 0x7f03000c;
		/**
		 * @layout/dual_button_bar
		 */
		public static final int dual_button_bar = 0x7f03000d;
		/**
		 * @layout/eula
		 */
		public static final int eula = 0x7f03000e;
		/**
		 * @layout/forgot_pin_screen
		 */
		public static final int forgot_pin_screen = 0x7f03000f;
		/**
		 * @layout/hts_debug_url_dialog
		 */
		public static final int hts_debug_url_dialog = 0x7f030010;
		/**
		 * @layout/mdn_changedscreen
		 */
		public static final int mdn_changedscreen = 0x7f030011;
		/**
		 * @layout/new_account
		 */
		public static final int new_account = 0x7f030012;
		/**
		 * @layout/pin_changedscreen
		 */
		public static final int pin_changedscreen = 0x7f030013;
		/**
		 * @layout/pin_confirm_error
		 */
		public static final int pin_confirm_error = 0x7f030014;
		/**
		 * @layout/pin_retrievedscreen
		 */
		public static final int pin_retrievedscreen = 0x7f030015;
		/**
		 * @layout/pinretrieval_failed
		 */
		public static final int pinretrieval_failed = 0x7f030016;
		/**
		 * @layout/restore_account
		 */
		public static final int restore_account = 0x7f030017;
		/**
		 * @layout/single_button_bar
		 */
		public static final int single_button_bar = 0x7f030018;
		/**
		 * @layout/single_button_panel
		 */
		public static final int single_button_panel = 0x7f030019;
		/**
		 * @layout/single_pin_box
		 */
		public static final int single_pin_box = 0x7f03001a;
		/**
		 * @layout/title_bar_layout
		 */
		public static final int title_bar_layout = 0x7f03001b;
		/**
		 * @layout/two_button_panel
		 */
		public static final int two_button_panel = 0x7f03001c;
		/**
		 * @layout/update
		 */
		public static final int update = 0x7f03001d;
		/**
		 * @layout/update_mandatory
		 */
		public static final int update_mandatory = 0x7f03001e;
		/**
		 * @layout/wifi_enabled_dialog
		 */
		public static final int wifi_enabled_dialog = 0x7f03001f;
	}

	public static final class id {
		/**
		 * @id/Am_urlET
		 */
		public static final int Am_urlET = 0x7f080029;
		/**
		 * @id/BAMain_SettingsLV
		 */
		public static final int BAMain_SettingsLV = 0x7f08000c;
		/**
		 * @id/BA_HTS_ServiceLV
		 */
		public static final int BA_HTS_ServiceLV = 0x7f08001b;
		/**
		 * @id/ButtonBar_RL
		 */
		public static final int ButtonBar_RL = 0x7f080027;
		/**
		 * @id/DebugPanelLV
		 */
		public static final int DebugPanelLV = 0x7f080030;
		/**
		 * @id/DebugPanelTitleTV
		 */
		public static final int DebugPanelTitleTV = 0x7f08002f;
		/**
		 * @id/DebugTransferServiceTitleTV
		 */
		public static final int DebugTransferServiceTitleTV = 0x7f080031;
		/**
		 * @id/Forget_user_TV
		 */
		public static final int Forget_user_TV = 0x7f08003c;
		/**
		 * @id/LinearLayout01
		 */
		public static final int LinearLayout01 = 0x7f080046;
		/**
		 * @id/Single_button
		 */
		public static final int Single_button = 0x7f080054;
		/**
		 * @id/TextView01
		 */
		public static final int TextView01 = 0x7f080047;
		/**
		 * @id/TextView02
		 */
		public static final int TextView02 = 0x7f08004e;
		/**
		 * @id/TextView03
		 */
		public static final int TextView03 = 0x7f08004f;
		/**
		 * @id/TransferServiceLV
		 */
		public static final int TransferServiceLV = 0x7f080032;
		/**
		 * @id/acc_exists_error_dlg_id
		 */
		public static final int acc_exists_error_dlg_id = 0x7f080005;
		/**
		 * @id/acc_exists_error_dlg_image
		 */
		public static final int acc_exists_error_dlg_image = 0x7f080006;
		/**
		 * @id/acc_exists_error_dlg_text
		 */
		public static final int acc_exists_error_dlg_text = 0x7f080007;
		/**
		 * @id/acc_exists_id
		 */
		public static final int acc_exists_id = 0x7f080000;
		/**
		 * @id/amurlTV
		 */
		public static final int amurlTV = 0x7f080028;
		/**
		 * @id/authorizePinRestoreCB
		 */
		public static final int authorizePinRestoreCB = 0x7f080004;
		/**
		 * @id/authorizePinRestoreTV
		 */
		public static final int authorizePinRestoreTV = 0x7f080001;
		/**
		 * @id/baMainAppStatusTV
		 */
		public static final int baMainAppStatusTV = 0x7f08000d;
		/**
		 * @id/baMainContactsValueTV
		 */
		public static final int baMainContactsValueTV = 0x7f080010;
		/**
		 * @id/baMainGeneralSettingsTV
		 */
		public static final int baMainGeneralSettingsTV = 0x7f08000b;
		/**
		 * @id/baMainNewPINTV
		 */
		public static final int baMainNewPINTV = 0x7f080015;
		/**
		 * @id/baMainNewPINValueTV
		 */
		public static final int baMainNewPINValueTV = 0x7f080016;
		/**
		 * @id/baMainNextUpdateTV
		 */
		public static final int baMainNextUpdateTV = 0x7f080013;
		/**
		 * @id/baMainNextUpdateValueTV
		 */
		public static final int baMainNextUpdateValueTV = 0x7f080014;
		/**
		 * @id/baMainNowSyncingTV
		 */
		public static final int baMainNowSyncingTV = 0x7f080018;
		/**
		 * @id/baMainRContactsTV
		 */
		public static final int baMainRContactsTV = 0x7f08000f;
		/**
		 * @id/baMainRecentUpdateTV
		 */
		public static final int baMainRecentUpdateTV = 0x7f080011;
		/**
		 * @id/baMainRecentUpdateValueTV
		 */
		public static final int baMainRecentUpdateValueTV = 0x7f080012;
		/**
		 * @id/baMainSyncPB
		 */
		public static final int baMainSyncPB = 0x7f080019;
		/**
		 * @id/ba_Hts_service_TV
		 */
		public static final int ba_Hts_service_TV = 0x7f08001a;
		/**
		 * @id/ba_main_id
		 */
		public static final int ba_main_id = 0x7f080008;
		/**
		 * @id/ba_main_scroll_view_id
		 */
		public static final int ba_main_scroll_view_id = 0x7f080009;
		/**
		 * @id/ba_main_view_id
		 */
		public static final int ba_main_view_id = 0x7f08000a;
		/**
		 * @id/backNextButtonPanel
		 */
		public static final int backNextButtonPanel = 0x7f08005e;
		/**
		 * @id/buttonBarLL
		 */
		public static final int buttonBarLL = 0x7f08001c;
		/**
		 * @id/button_bar_centre_Button
		 */
		public static final int button_bar_centre_Button = 0x7f080021;
		/**
		 * @id/button_bar_left_Button
		 */
		public static final int button_bar_left_Button = 0x7f08001d;
		/**
		 * @id/button_bar_right_Button
		 */
		public static final int button_bar_right_Button = 0x7f08001e;
		/**
		 * @id/dialogPB
		 */
		public static final int dialogPB = 0x7f080022;
		/**
		 * @id/dialogRL
		 */
		public static final int dialogRL = 0x7f08001f;
		/**
		 * @id/dialogTV
		 */
		public static final int dialogTV = 0x7f080020;
		/**
		 * @id/dialogTV1
		 */
		public static final int dialogTV1 = 0x7f080023;
		/**
		 * @id/dialogTV2
		 */
		public static final int dialogTV2 = 0x7f080024;
		/**
		 * @id/dialogTitleTV
		 */
		public static final int dialogTitleTV = 0x7f080026;
		/**
		 * @id/eulaAuthorizePINRetrievalCB
		 */
		public static final int eulaAuthorizePINRetrievalCB = 0x7f08003a;
		/**
		 * @id/eulaAutoPINTextTV
		 */
		public static final int eulaAutoPINTextTV = 0x7f080039;
		/**
		 * @id/eulaBoxedText2TV
		 */
		public static final int eulaBoxedText2TV = 0x7f080036;
		/**
		 * @id/eulaBoxedText3TV
		 */
		public static final int eulaBoxedText3TV = 0x7f080037;
		/**
		 * @id/eulaBoxedText4TV
		 */
		public static final int eulaBoxedText4TV = 0x7f080038;
		/**
		 * @id/eulaBoxedTextTL
		 */
		public static final int eulaBoxedTextTL = 0x7f080033;
		/**
		 * @id/eulaBoxedTextTV
		 */
		public static final int eulaBoxedTextTV = 0x7f080035;
		/**
		 * @id/eulaGreenLineImage
		 */
		public static final int eulaGreenLineImage = 0x7f080034;
		/**
		 * @id/forgot_pinTV
		 */
		public static final int forgot_pinTV = 0x7f08003b;
		/**
		 * @id/hash_button
		 */
		public static final int hash_button = 0x7f08003d;
		/**
		 * @id/hts_debug_btn_cancel
		 */
		public static final int hts_debug_btn_cancel = 0x7f080045;
		/**
		 * @id/hts_debug_btn_update
		 */
		public static final int hts_debug_btn_update = 0x7f080044;
		/**
		 * @id/hts_debug_editBaseURL
		 */
		public static final int hts_debug_editBaseURL = 0x7f080042;
		/**
		 * @id/hts_debug_editMasterbaseURL
		 */
		public static final int hts_debug_editMasterbaseURL = 0x7f080040;
		/**
		 * @id/hts_debug_footer_panel
		 */
		public static final int hts_debug_footer_panel = 0x7f080043;
		/**
		 * @id/hts_debug_labelMasterbaseURL
		 */
		public static final int hts_debug_labelMasterbaseURL = 0x7f08003f;
		/**
		 * @id/hts_debug_labelbaseURL
		 */
		public static final int hts_debug_labelbaseURL = 0x7f080041;
		/**
		 * @id/hts_debug_layout_root
		 */
		public static final int hts_debug_layout_root = 0x7f08003e;
		/**
		 * @id/idleStateLL
		 */
		public static final int idleStateLL = 0x7f08000e;
		/**
		 * @id/include01
		 */
		public static final int include01 = 0x7f08002c;
		/**
		 * @id/include02
		 */
		public static final int include02 = 0x7f08005b;
		/**
		 * @id/include03
		 */
		public static final int include03 = 0x7f080025;
		/**
		 * @id/information_key_TV
		 */
		public static final int information_key_TV = 0x7f08002d;
		/**
		 * @id/information_value_TV
		 */
		public static final int information_value_TV = 0x7f08002e;
		/**
		 * @id/label1
		 */
		public static final int label1 = 0x7f080064;
		/**
		 * @id/label2
		 */
		public static final int label2 = 0x7f080065;
		/**
		 * @id/panelCenterButton
		 */
		public static final int panelCenterButton = 0x7f080056;
		/**
		 * @id/panelLeftButton
		 */
		public static final int panelLeftButton = 0x7f08005f;
		/**
		 * @id/panelRightButton
		 */
		public static final int panelRightButton = 0x7f080060;
		/**
		 * @id/pinBoxLL
		 */
		public static final int pinBoxLL = 0x7f080057;
		/**
		 * @id/pinConfirmET
		 */
		public static final int pinConfirmET = 0x7f08004b;
		/**
		 * @id/pinConfirmTV
		 */
		public static final int pinConfirmTV = 0x7f08004a;
		/**
		 * @id/pinET
		 */
		public static final int pinET = 0x7f080049;
		/**
		 * @id/pinRL
		 */
		public static final int pinRL = 0x7f080058;
		/**
		 * @id/pinRestoreGreenLine2Image
		 */
		public static final int pinRestoreGreenLine2Image = 0x7f080003;
		/**
		 * @id/pinRestoreGreenLineImage
		 */
		public static final int pinRestoreGreenLineImage = 0x7f080002;
		/**
		 * @id/pinTV
		 */
		public static final int pinTV = 0x7f080048;
		/**
		 * @id/pin_confirm_error_dlg_id
		 */
		public static final int pin_confirm_error_dlg_id = 0x7f08004d;
		/**
		 * @id/pincheckBox
		 */
		public static final int pincheckBox = 0x7f080059;
		/**
		 * @id/pincheckBoxTV
		 */
		public static final int pincheckBoxTV = 0x7f08005a;
		/**
		 * @id/restorePinET
		 */
		public static final int restorePinET = 0x7f080051;
		/**
		 * @id/restorePinTV
		 */
		public static final int restorePinTV = 0x7f080050;
		/**
		 * @id/showPasswordNewCB
		 */
		public static final int showPasswordNewCB = 0x7f08004c;
		/**
		 * @id/showPasswordRestoreCB
		 */
		public static final int showPasswordRestoreCB = 0x7f080052;
		/**
		 * @id/singleButtonBarLL
		 */
		public static final int singleButtonBarLL = 0x7f080053;
		/**
		 * @id/singleButtonPanel
		 */
		public static final int singleButtonPanel = 0x7f080055;
		/**
		 * @id/syncingStateLL
		 */
		public static final int syncingStateLL = 0x7f080017;
		/**
		 * @id/syncml_urlET
		 */
		public static final int syncml_urlET = 0x7f08002b;
		/**
		 * @id/syncml_urlTV
		 */
		public static final int syncml_urlTV = 0x7f08002a;
		/**
		 * @id/titleBarLLId
		 */
		public static final int titleBarLLId = 0x7f08005c;
		/**
		 * @id/titleBarTVId
		 */
		public static final int titleBarTVId = 0x7f08005d;
		/**
		 * @id/updateRL
		 */
		public static final int updateRL = 0x7f080061;
		/**
		 * @id/updateTV
		 */
		public static final int updateTV = 0x7f080062;
		/**
		 * @id/wifiMessageShowAgainCB
		 */
		public static final int wifiMessageShowAgainCB = 0x7f080063;
	}

	public static final class drawable {
		/**
		 * @drawable/background02
		 */
		public static final int background02 = 0x7f020000;
		/**
		 * @drawable/border
		 */
		public static final int border = 0x7f020001;
		/**
		 * @drawable/button_background
		 */
		public static final int button_background = 0x7f020002;
		/**
		 * @drawable/button_bar_background
		 */
		public static final int button_bar_background = 0x7f020003;
		/**
		 * @drawable/button_pressed
		 */
		public static final int button_pressed = 0x7f020004;
		/**
		 * @drawable/contact
		 */
		public static final int contact = 0x7f020005;
		/**
		 * @drawable/custom_button
		 */
		public static final int custom_button = 0x7f020006;
		/**
		 * @drawable/divider
		 */
		public static final int divider = 0x7f020007;
		/**
		 * @drawable/edit_box_background
		 */
		public static final int edit_box_background = 0x7f020008;
		/**
		 * @drawable/eula_vertical_line
		 */
		public static final int eula_vertical_line = 0x7f020009;
		/**
		 * @drawable/gray_line
		 */
		public static final int gray_line = 0x7f02000a;
		/**
		 * @drawable/grayline
		 */
		public static final int grayline = 0x7f02000b;
		/**
		 * @drawable/green_line
		 */
		public static final int green_line = 0x7f02000c;
		/**
		 * @drawable/green_vertical_line
		 */
		public static final int green_vertical_line = 0x7f02000d;
		/**
		 * @drawable/icon
		 */
		public static final int icon = 0x7f02000e;
		/**
		 * @drawable/icon_1
		 */
		public static final int icon_1 = 0x7f02000f;
		/**
		 * @drawable/icondroid
		 */
		public static final int icondroid = 0x7f020010;
		/**
		 * @drawable/iconf1
		 */
		public static final int iconf1 = 0x7f020011;
		/**
		 * @drawable/iconorig
		 */
		public static final int iconorig = 0x7f020012;
		/**
		 * @drawable/photos
		 */
		public static final int photos = 0x7f020013;
		/**
		 * @drawable/progress_horizontal
		 */
		public static final int progress_horizontal = 0x7f020014;
		/**
		 * @drawable/progress_horizontal_pause
		 */
		public static final int progress_horizontal_pause = 0x7f020015;
		/**
		 * @drawable/subheaderbar
		 */
		public static final int subheaderbar = 0x7f020016;
		/**
		 * @drawable/text_background
		 */
		public static final int text_background = 0x7f020017;
		/**
		 * @drawable/toastwhiteborder
		 */
		public static final int toastwhiteborder = 0x7f020018;
		/**
		 * @drawable/videos
		 */
		public static final int videos = 0x7f020019;
		/**
		 * @drawable/whiteborder
		 */
		public static final int whiteborder = 0x7f02001a;
	}

	public static final class attr {
	}

	public static final class array {
		/**
		 * @array/baMainListViewKeys
		 */
		public static final int baMainListViewKeys = 0x7f060000;
		/**
		 * @array/baHTSListViewKeys
		 */
		public static final int baHTSListViewKeys = 0x7f060001;
		/**
		 * @array/baHTSListViewValues
		 */
		public static final int baHTSListViewValues = 0x7f060002;
		/**
		 * @array/DebugPanelItems
		 */
		public static final int DebugPanelItems = 0x7f060003;
		/**
		 * @array/TransferServiceDebugPanelItems
		 */
		public static final int TransferServiceDebugPanelItems = 0x7f060004;
		/**
		 * @array/ResetPanelItems
		 */
		public static final int ResetPanelItems = 0x7f060005;
		/**
		 * @array/Information_keys
		 */
		public static final int Information_keys = 0x7f060006;
		/**
		 * @array/includedModels
		 */
		public static final int includedModels = 0x7f060007;
	}

}
