package com.obdaren;

public final class R {

    private R() {}

    // --- Drawables ---
    public static final class drawable {
        private drawable() {}
        public static int app_logo = 0x7f080077;
        public static int bg_play_pause_circle = 0x7f08007e;
        public static int bg_number_badge = 0x7f08007d;
        public static int bg_feature_card = 0x7f08007a;
        public static int bg_grid_icon = 0x7f08007b;
        public static int bg_indicator_overlay = 0x7f08007c;
        public static int bg_player_gradient_bottom = 0x7f08007f;
        public static int bg_player_gradient_top = 0x7f080080;
        public static int bg_pro_badge = 0x7f080081;
        public static int bg_speed_pill = 0x7f080082;
        public static int bg_url_bar = 0x7f080083;
        public static int ic_settings = 0x7f0800c4;
        public static int ic_home = 0x7f0800ae;
        public static int ic_storage = 0x7f0800c7;
        public static int ic_about = 0x7f080093;
        public static int ic_add = 0x7f080094;
        public static int ic_adult_placeholder = 0x7f080095;
        public static int ic_arrow_back = 0x7f080096;
        public static int ic_arrow_right = 0x7f080098;
        public static int ic_brightness = 0x7f08009a;
        public static int ic_check = 0x7f0800a1;
        public static int ic_close = 0x7f0800a4;
        public static int ic_delete = 0x7f0800a6;
        public static int ic_download = 0x7f0800a7;
        public static int ic_forward_10 = 0x7f0800aa;
        public static int ic_fullscreen = 0x7f0800ab;
        public static int ic_github = 0x7f0800ac;
        public static int ic_lock = 0x7f0800b2;
        public static int ic_pause = 0x7f0800ba;
        public static int ic_play_arrow = 0x7f0800bb;
        public static int ic_privacy = 0x7f0800be;
        public static int ic_replay_10 = 0x7f0800c0;
        public static int ic_sd_card = 0x7f0800c2;
        public static int ic_sponsored = 0x7f0800c6;
        public static int ic_volume_off = 0x7f0800cc;
        public static int ic_volume_up = 0x7f0800cd;
        public static int ic_youtube = 0x7f0800d2;
        public static int ic_facebook = 0x7f0800a9;
        public static int ic_tiktok = 0x7f0800c8;
        public static int ic_hclips = 0x7f0800ad;
        public static int ic_xvideos = 0x7f0800d0;
        public static int ic_pornhub = 0x7f0800bc;
        public static int ic_xnxx = 0x7f0800cf;
        public static int ic_eporner = 0x7f0800a8;
        public static int ic_txxx = 0x7f0800cb;
        public static int ic_rule34video = 0x7f0800c1;
        public static int ic_beeg = 0x7f080099;
        public static int ic_hqporner = 0x7f0800af;
        public static int ic_javhd = 0x7f0800b0;
        public static int ic_daftsex = 0x7f0800a5;
        public static int ic_tube8 = 0x7f0800ca;
        public static int ic_porntrex = 0x7f0800bd;
        public static int ic_spankbang = 0x7f0800c5;
        public static int ic_xhamster = 0x7f0800ce;
        public static int ic_youporn = 0x7f0800d1;
        public static int ic_tnaflix = 0x7f0800c9;
        public static int ic_redtube = 0x7f0800bf;
    }

    // --- Mipmaps ---
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;
    }

    // --- Layouts ---
    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0c001d;
        public static int activity_player = 0x7f0c001e;
        public static int fragment_home = 0x7f0c0034;
        public static int fragment_settings = 0x7f0c0035;
        public static int fragment_storage = 0x7f0c0036;
        public static int fragment_about = 0x7f0c0033;
        public static int bottom_sheet_download = 0x7f0c001f;
        public static int item_download = 0x7f0c0039;
        public static int item_download_header = 0x7f0c003a;
        public static int item_home_grid = 0x7f0c003b;
        public static int dialog_pin_verify = 0x7f0c0031;
        public static int dialog_pin_input = 0x7f0c0030;
        public static int activity_app_lock = 0x7f0c001c;
    }

    // --- Menus ---
    public static final class menu {
        private menu() {}
        public static int bottom_nav_menu = 0x7f0e0000;
    }

    // --- IDs used in code for findViewById ---
    public static final class id {
        private id() {}
        
        // Bottom Nav
        public static int fragmentContainer = 0x7f090119;
        public static int bottomNavigationView = 0x7f090077;
        
        // Nav items
        public static int nav_home = 0x7f0901aa;
        public static int nav_storage = 0x7f0901ad;
        public static int nav_about = 0x7f0901a8;
        public static int nav_settings = 0x7f0901ac;

        // Header
        public static int headerAppLogo = 0x7f09012a;
        public static int headerBadge = 0x7f09012b;
        public static int headerTitle = 0x7f09012c;
        public static int headerWarpDot = 0x7f09012d;
        public static int headerWarpStatus = 0x7f09012e;
        public static int headerWarpText = 0x7f09012f;

        // Player
        public static int playerRootLayout = 0x7f0901ed;
        public static int videoView = 0x7f0902b5;
        public static int topBarLayout = 0x7f090293;
        public static int btnBack = 0x7f09007d;
        public static int tvVideoTitle = 0x7f0902a4;
        public static int btnDelete = 0x7f090081;
        public static int bottomBarLayout = 0x7f090076;
        public static int controlsLayout = 0x7f0900c0;
        public static int tvCurrentTime = 0x7f0902a0;
        public static int seekBar = 0x7f090225;
        public static int tvTotalDuration = 0x7f0902a3;
        public static int btnPlayPause = 0x7f090086;
        public static int btnRewind10 = 0x7f090087;
        public static int btnForward10 = 0x7f090082;
        public static int btnMute = 0x7f090085;
        public static int btnSpeed = 0x7f09008a;
        public static int btnChangeQuality = 0x7f09007e;
        public static int btnFullscreen = 0x7f090083;
        public static int rewindIndicatorLayout = 0x7f090203;
        public static int ivRewindIcon = 0x7f090150;
        public static int tvRewindText = 0x7f0902a2;
        public static int forwardIndicatorLayout = 0x7f090118;
        public static int ivForwardIcon = 0x7f09014f;
        public static int tvForwardText = 0x7f0902a1;
        public static int volumeIndicatorLayout = 0x7f0902be;
        public static int ivVolumeIcon = 0x7f090151;
        public static int tvVolumeText = 0x7f0902a5;
        public static int brightnessIndicatorLayout = 0x7f09007c;
        public static int ivBrightnessIcon = 0x7f09014e;
        public static int tvBrightnessText = 0x7f09029f;
        public static int loadingProgressBar = 0x7f090166;
        public static int touchOverlay = 0x7f090295;

        // Home
        public static int homeScroll = 0x7f090135;
        public static int homeUrlBar = 0x7f090137;
        public static int searchUrlInput = 0x7f09021a;
        public static int btnGoUrl = 0x7f090084;
        public static int mainstreamGrid = 0x7f09016c;
        public static int homeSponsoredAdsSection = 0x7f090136;
        public static int webView = 0x7f0902c8;

        // Settings
        public static int settingsHeaderTitle = 0x7f09022c;
        public static int themeTitle = 0x7f090288;
        public static int themeLightCard = 0x7f090282;
        public static int themeLightCheck = 0x7f090283;
        public static int themeLightTitle = 0x7f090284;
        public static int themeDarkCard = 0x7f09027f;
        public static int themeDarkCheck = 0x7f090280;
        public static int themeDarkTitle = 0x7f090281;
        public static int themeSystemCard = 0x7f090285;
        public static int themeSystemCheck = 0x7f090286;
        public static int themeSystemTitle = 0x7f090287;
        public static int themeTrueBlackCard = 0x7f090289;
        public static int themeTrueBlackCheck = 0x7f09028a;
        public static int themeTrueBlackTitle = 0x7f09028b;
        public static int languageTitle = 0x7f09015b;
        public static int langEnglishCard = 0x7f090158;
        public static int langEnglishCheck = 0x7f090159;
        public static int langEnglishTitle = 0x7f09015a;
        public static int langBanglaCard = 0x7f090155;
        public static int langBanglaCheck = 0x7f090156;
        public static int langBanglaTitle = 0x7f090157;
        public static int qualityTitle = 0x7f0901fa;
        public static int qualityCard = 0x7f0901f8;
        public static int qualityCurrentText = 0x7f0901f9;
        public static int concurrentTitle = 0x7f0900b7;
        public static int concurrentSingleCard = 0x7f0900b3;
        public static int concurrentSingleCheck = 0x7f0900b4;
        public static int concurrentSingleTitle = 0x7f0900b6;
        public static int concurrentSingleDesc = 0x7f0900b5;
        public static int concurrentDoubleCard = 0x7f0900af;
        public static int concurrentDoubleCheck = 0x7f0900b0;
        public static int concurrentDoubleTitle = 0x7f0900b2;
        public static int concurrentDoubleDesc = 0x7f0900b1;
        public static int notificationsTitle = 0x7f0901c0;
        public static int autoResumeCard = 0x7f090068;
        public static int autoResumeSwitch = 0x7f09006b;
        public static int autoResumeTitle = 0x7f09006c;
        public static int autoResumeDesc = 0x7f090069;
        public static int autoResumeLabel = 0x7f09006a;
        public static int completionAlertCard = 0x7f0900aa;
        public static int completionAlertSwitch = 0x7f0900ad;
        public static int completionAlertLabel = 0x7f0900ac;
        public static int completionAlertDesc = 0x7f0900ab;
        public static int wakeLockCard = 0x7f0902bf;
        public static int wakeLockDesc = 0x7f0902c0;
        public static int wakeLockLabel = 0x7f0902c1;
        public static int wakeLockSwitch = 0x7f0902c2;
        public static int warpUnblockCard = 0x7f0902c3;
        public static int warpUnblockDesc = 0x7f0902c4;
        public static int warpUnblockLabel = 0x7f0902c5;
        public static int warpUnblockSwitch = 0x7f0902c6;
        public static int warpUnblockTitle = 0x7f0902c7;
        public static int appLockCard = 0x7f09005a;
        public static int appLockDesc = 0x7f09005b;
        public static int appLockLabel = 0x7f09005c;
        public static int appLockPinLayout = 0x7f09005d;
        public static int appLockSwitch = 0x7f09005e;
        public static int appLockTitle = 0x7f09005f;
        public static int systemTitle = 0x7f090260;
        public static int checkUpdateCard = 0x7f09009c;
        public static int checkUpdateBtn = 0x7f09009b;
        public static int checkUpdateProgress = 0x7f09009d;
        public static int btnCheckUpdate = 0x7f09007f;
        public static int clearCacheCard = 0x7f0900a2;
        public static int btnClearCache = 0x7f090080;
        public static int cacheSizeText = 0x7f09008c;
        public static int resetSystemBtn = 0x7f090200;
        public static int resetSystemCard = 0x7f090201;
        public static int versionText = 0x7f0902b3;

        // Storage/Download
        public static int cardDownload = 0x7f090090;
        public static int fabDownload = 0x7f090104;
        public static int clearCompletedBtn = 0x7f0900a3;
        public static int downloadsRecyclerView = 0x7f0900e9;
        public static int emptyStateText = 0x7f0900fc;
        public static int globalBannerContainer = 0x7f090123;

        // Bottom Sheet - Download
        public static int siteIcon = 0x7f090235;
        public static int siteBadge = 0x7f090234;
        public static int downloadTitle = 0x7f0900e8;
        public static int storageSlotRow = 0x7f090258;
        public static int storageSlotTitle = 0x7f090259;
        public static int internalStorageCard = 0x7f090144;
        public static int internalStorageCheck = 0x7f090145;
        public static int sdCardStorageCard = 0x7f090216;
        public static int sdCardCheck = 0x7f090215;
        public static int internalStorageIcon = 0x7f090146;
        public static int internalStorageTitle = 0x7f090148;
        public static int internalStorageInfo = 0x7f090147;
        public static int sdCardStorageIcon = 0x7f090217;
        public static int sdCardStorageTitle = 0x7f090219;
        public static int sdCardStorageInfo = 0x7f090218;
        public static int divider1 = 0x7f0900df;
        public static int divider2 = 0x7f0900e0;
        public static int divider3 = 0x7f0900e1;
        public static int option_720p = 0x7f0901d7;
        public static int option_1080p = 0x7f0901d2;
        public static int option_480p = 0x7f0901d6;
        public static int option_360p = 0x7f0901d5;
        public static int option_240p = 0x7f0901d4;
        public static int option_144p = 0x7f0901d3;
        public static int option_mp3 = 0x7f0901d9;
        public static int option_m4a = 0x7f0901d8;

        // Item Download
        public static int selectCheckBox = 0x7f090226;
        public static int downloadQuality = 0x7f0900e3;
        public static int downloadSize = 0x7f0900e6;
        public static int downloadProgress = 0x7f0900e2;
        public static int downloadStatus = 0x7f0900e7;
        public static int downloadSite = 0x7f0900e5;

        // Item Download Header
        public static int downloadQueueTitle = 0x7f0900e4;

        // Dialog PIN
        public static int pinInput = 0x7f0901e9;
        public static int pinInputLayout = 0x7f0901ea;
        public static int confirmInput = 0x7f0900b8;
        public static int pinStatusLabel = 0x7f0901eb;
        public static int pinStatusText = 0x7f0901ec;
        public static int changePinBtn = 0x7f09009a;
        public static int removePinBtn = 0x7f0901fe;
        public static int biometricToggle = 0x7f090073;

        // App lock
        public static int lockIcon = 0x7f090168;
        public static int titleText = 0x7f09028f;
        public static int subtitleText = 0x7f09025e;
        public static int submitBtn = 0x7f09025c;
        public static int biometricBtn = 0x7f090072;
        public static int forgotPinText = 0x7f090117;
        public static int lockNowBtn = 0x7f090169;

        // Selection mode
        public static int selectionActionBar = 0x7f090229;
        public static int selectionCountText = 0x7f09022a;
        public static int btnSelectionDelete = 0x7f090089;
        public static int btnSelectionCancel = 0x7f090088;

        // Item Home Grid
        public static int siteName = 0x7f090236;

        // About
        public static int aboutHeaderTitle = 0x7f090013;
        public static int aboutFeatureCard = 0x7f090012;
        public static int aboutSponsoredAdsSection = 0x7f090014;
        public static int aboutAd1 = 0x7f09000e;
        public static int aboutAd2 = 0x7f09000f;
        public static int aboutAdCta1 = 0x7f090010;
        public static int aboutAdCta2 = 0x7f090011;
        public static int sponsorCta1 = 0x7f090245;
        public static int sponsorCta2 = 0x7f090246;
        public static int sponsorOffer1 = 0x7f090247;
        public static int sponsorOffer2 = 0x7f090248;
        public static int appIcon = 0x7f090058;
        public static int appNameText = 0x7f090060;
        public static int appInfoText = 0x7f090059;
        public static int updateSection = 0x7f0902aa;
        public static int updateStatusText = 0x7f0902ab;
        public static int updateTitle = 0x7f0902ac;
        public static int linksTitle = 0x7f090163;
        public static int privacyPolicyCard = 0x7f0901f4;
        public static int privacyPolicyIcon = 0x7f0901f5;
        public static int privacyPolicyBtn = 0x7f0901f3;
        public static int privacyPolicyArrow = 0x7f0901f2;
        public static int githubRepoArrow = 0x7f09011f;
        public static int githubRepoBtn = 0x7f090120;
        public static int githubRepoCard = 0x7f090121;
        public static int githubRepoIcon = 0x7f090122;
        public static int disclaimerTitle = 0x7f0900dd;
        public static int disclaimerText = 0x7f0900dc;

        // Storage
        public static int vaultCard = 0x7f0902af;
        public static int vaultGrid = 0x7f0902b0;
        public static int vaultHeader = 0x7f0902b1;
        public static int vaultArrow = 0x7f0902ae;
        public static int vaultSubtext = 0x7f0902b2;
    }

    // --- String ---
    public static final class string {
        private string() {}
        public static int app_name = 0x7f110026;
        public static int settings_theme = 0x7f1100e6;
        public static int settings_language = 0x7f1100e2;
        public static int settings_quality_title = 0x7f1100e4;
        public static int settings_concurrent_title = 0x7f1100e1;
        public static int concurrent_single = 0x7f11003c;
        public static int concurrent_single_desc = 0x7f11003d;
        public static int concurrent_double = 0x7f11003a;
        public static int concurrent_double_desc = 0x7f11003b;
        public static int settings_notifications_title = 0x7f1100e3;
        public static int settings_auto_resume = 0x7f1100d9;
        public static int settings_auto_resume_desc = 0x7f1100da;
        public static int settings_completion_alert = 0x7f1100df;
        public static int settings_completion_alert_desc = 0x7f1100e0;
        public static int settings_wakelock = 0x7f1100e7;
        public static int settings_wakelock_desc = 0x7f1100e8;
        public static int settings_warp_network_section = 0x7f1100e9;
        public static int settings_warp_unblock_desc = 0x7f1100ea;
        public static int settings_warp_unblock_status_active = 0x7f1100eb;
        public static int settings_warp_unblock_status_disabled = 0x7f1100ec;
        public static int settings_warp_unblock_title = 0x7f1100ed;
        public static int settings_system_title = 0x7f1100e5;
        public static int settings_check_update = 0x7f1100db;
        public static int settings_check_update_desc = 0x7f1100dc;
        public static int settings_clear_cache = 0x7f1100dd;
        public static int settings_clear_cache_desc = 0x7f1100de;
        public static int tab_home = 0x7f1100f6;
        public static int tab_storage = 0x7f1100f8;
        public static int tab_about = 0x7f1100f5;
        public static int tab_settings = 0x7f1100f7;
        public static int download = 0x7f110041;
        public static int download_options = 0x7f110042;
        public static int download_queue = 0x7f110043;
        public static int video_quality = 0x7f1100fd;
        public static int quality_ask = 0x7f1100cb;
        public static int quality_720p = 0x7f1100ca;
        public static int quality_1080p = 0x7f1100c5;
        public static int quality_480p = 0x7f1100c9;
        public static int quality_360p = 0x7f1100c8;
        public static int quality_240p = 0x7f1100c7;
        public static int quality_144p = 0x7f1100c6;
        public static int audio_format = 0x7f110028;
        public static int format_mp3 = 0x7f110051;
        public static int format_m4a = 0x7f110050;
        public static int theme_light = 0x7f1100fa;
        public static int theme_dark = 0x7f1100f9;
        public static int theme_system = 0x7f1100fb;
        public static int theme_true_black = 0x7f1100fc;
        public static int lang_english = 0x7f110059;
        public static int lang_bengali = 0x7f110058;
        public static int setting_quality_720p = 0x7f1100d5;
        public static int setting_quality_1080p = 0x7f1100d0;
        public static int setting_quality_480p = 0x7f1100d4;
        public static int setting_quality_360p = 0x7f1100d3;
        public static int setting_quality_240p = 0x7f1100d2;
        public static int setting_quality_144p = 0x7f1100d1;
        public static int setting_quality_mp3 = 0x7f1100d7;
        public static int setting_quality_m4a = 0x7f1100d6;
        public static int settings_app_lock = 0x7f1100d8;
        public static int app_lock_set_pin = 0x7f110025;
        public static int app_lock_enter_pin = 0x7f110024;
        public static int app_lock_confirm_pin = 0x7f110020;
        public static int app_lock_disabled = 0x7f110022;
        public static int app_lock_enabled = 0x7f110023;
        public static int app_lock_desc = 0x7f110021;
        public static int about_privacy = 0x7f11001d;
        public static int about_disclaimer = 0x7f11001c;
        public static int about_check_update = 0x7f11001b;
        public static int about_version = 0x7f11001e;
        public static int storage_select_path = 0x7f1100f4;
        public static int storage_internal = 0x7f1100f2;
        public static int storage_sd_card = 0x7f1100f3;
        public static int site_icon = 0x7f1100f0;
    }

    // --- Style ---
    public static final class style {
        private style() {}
        public static int Base_Theme_ObdaRen = 0x7f120059;
        public static int Theme_ObdaRen = 0x7f12022a;
        public static int Theme_ObdaRen_NoActionBar = 0x7f12022d;
        public static int Theme_ObdaRen_Dark = 0x7f12022b;
        public static int Theme_ObdaRen_Dark_NoActionBar = 0x7f12022c;
        public static int Theme_ObdaRen_TrueBlack = 0x7f12022e;
        public static int Theme_ObdaRen_TrueBlack_NoActionBar = 0x7f12022f;
        public static int BottomSheetDialogTheme = 0x7f120120;
        public static int BottomSheetStyle = 0x7f120121;
    }

    // --- Color ---
    public static final class color {
        private color() {}
        public static int primary = 0x7f0602fa;
        public static int primary_variant = 0x7f060303;
        public static int accent = 0x7f060019;
        public static int accent_gold = 0x7f06001a;
        public static int background_light = 0x7f060023;
        public static int surface_cream = 0x7f060310;
        public static int card_background_light = 0x7f060033;
        public static int background_dark = 0x7f060020;
        public static int card_background_dark = 0x7f060032;
        public static int text_primary = 0x7f060319;
        public static int text_secondary = 0x7f06031a;
        public static int divider_light = 0x7f060063;
        public static int divider_dark = 0x7f060062;
        public static int true_black_background = 0x7f06031e;
        public static int true_black_surface = 0x7f060320;
        public static int true_black_surface_raised = 0x7f060321;
        public static int true_black_primary = 0x7f06031f;
        public static int true_black_text_primary = 0x7f060322;
        public static int true_black_text_secondary = 0x7f060323;
        public static int success_green = 0x7f06030f;
        public static int error_red = 0x7f060066;
        public static int info_blue = 0x7f06006c;
        public static int white = 0x7f060324;
        public static int black = 0x7f060027;
        public static int transparent = 0x7f06031d;
        public static int adsterra_primary = 0x7f06001d;
        public static int exoclick_primary = 0x7f060067;
        public static int purple_200 = 0x7f060304;
        public static int purple_500 = 0x7f060305;
        public static int purple_700 = 0x7f060306;
        public static int teal_200 = 0x7f060317;
        public static int teal_700 = 0x7f060318;
        public static int red_200 = 0x7f060307;
        public static int red_500 = 0x7f060308;
    }

    // --- XML ---
    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int file_paths = 0x7f140002;
    }
}
