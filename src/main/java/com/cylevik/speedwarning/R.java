package com.cylevik.speedwarning;

public final class R {
    public static final class array {
        public static final int entries_uniteVitesse = 2131099648;
    }

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int buttonSize = 2130771974;
        public static final int circleCrop = 2130771973;
        public static final int colorScheme = 2130771975;
        public static final int imageAspectRatio = 2130771972;
        public static final int imageAspectRatioAdjust = 2130771971;
        public static final int scopeUris = 2130771976;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131296264;
        public static final int common_google_signin_btn_text_dark_default = 2131296256;
        public static final int common_google_signin_btn_text_dark_disabled = 2131296257;
        public static final int common_google_signin_btn_text_dark_focused = 2131296258;
        public static final int common_google_signin_btn_text_dark_pressed = 2131296259;
        public static final int common_google_signin_btn_text_light = 2131296265;
        public static final int common_google_signin_btn_text_light_default = 2131296260;
        public static final int common_google_signin_btn_text_light_disabled = 2131296261;
        public static final int common_google_signin_btn_text_light_focused = 2131296262;
        public static final int common_google_signin_btn_text_light_pressed = 2131296263;
        public static final int common_google_signin_btn_tint = 2131296266;
    }

    public static final class dimen {
        public static final int padding_large = 2131165184;
        public static final int padding_medium = 2131165185;
        public static final int padding_small = 2131165186;
    }

    public static final class drawable {
        public static final int bouton = 2130837504;
        public static final int boutone = 2130837505;
        public static final int bt_menu_selector = 2130837506;
        public static final int bt_selector = 2130837507;
        public static final int common_full_open_on_phone = 2130837508;
        public static final int common_google_signin_btn_icon_dark = 2130837509;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837510;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837511;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837512;
        public static final int common_google_signin_btn_icon_disabled = 2130837513;
        public static final int common_google_signin_btn_icon_light = 2130837514;
        public static final int common_google_signin_btn_icon_light_focused = 2130837515;
        public static final int common_google_signin_btn_icon_light_normal = 2130837516;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837517;
        public static final int common_google_signin_btn_text_dark = 2130837518;
        public static final int common_google_signin_btn_text_dark_focused = 2130837519;
        public static final int common_google_signin_btn_text_dark_normal = 2130837520;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837521;
        public static final int common_google_signin_btn_text_disabled = 2130837522;
        public static final int common_google_signin_btn_text_light = 2130837523;
        public static final int common_google_signin_btn_text_light_focused = 2130837524;
        public static final int common_google_signin_btn_text_light_normal = 2130837525;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837526;
        public static final int googleg_disabled_color_18 = 2130837527;
        public static final int googleg_standard_color_18 = 2130837528;
        public static final int ic_launcher = 2130837529;
        public static final int ic_stat_notif = 2130837530;
        public static final int menu = 2130837531;
        public static final int menue = 2130837532;
        public static final int notif = 2130837533;
        public static final int panneau = 2130837534;
        public static final int remote = 2130837535;
        public static final int sp_selector = 2130837536;
        public static final int text_color = 2130837537;
    }

    public static final class id {
        public static final int adView = 2131492882;
        public static final int adjust_height = 2131492864;
        public static final int adjust_width = 2131492865;
        public static final int auto = 2131492870;
        public static final int btAuto = 2131492875;
        public static final int btDebug = 2131492876;
        public static final int btMenu = 2131492873;
        public static final int dark = 2131492871;
        public static final int icon_only = 2131492867;
        public static final int layoutAttenteGPS = 2131492880;
        public static final int layoutVitesse = 2131492877;
        public static final int light = 2131492872;
        public static final int menu_quitter = 2131492884;
        public static final int menu_settings = 2131492883;
        public static final int none = 2131492866;
        public static final int pubLayout = 2131492881;
        public static final int spinnerPalier = 2131492874;
        public static final int standard = 2131492868;
        public static final int txtUniteVitesse = 2131492879;
        public static final int txtVitesse = 2131492878;
        public static final int wide = 2131492869;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361792;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int entete = 2130903041;
        public static final int mainpanel = 2130903042;
        public static final int mainvitesse = 2130903043;
        public static final int parametres = 2130903044;
        public static final int pub = 2130903045;
        public static final int spinner_panel = 2130903046;
    }

    public static final class menu {
        public static final int activity_main = 2131427328;
    }

    public static final class raw {
        public static final int beep = 2130968576;
        public static final int beepret = 2130968577;
    }

    public static final class string {
        public static final int activemess = 2131034135;
        public static final int activerAlert = 2131034136;
        public static final int activerVibration = 2131034137;
        public static final int alertes = 2131034138;
        public static final int annuler = 2131034139;
        public static final int app_name = 2131034140;
        public static final int attenteGPS = 2131034141;
        public static final int auto = 2131034142;
        public static final int common_google_play_services_enable_button = 2131034112;
        public static final int common_google_play_services_enable_text = 2131034113;
        public static final int common_google_play_services_enable_title = 2131034114;
        public static final int common_google_play_services_install_button = 2131034115;
        public static final int common_google_play_services_install_text = 2131034116;
        public static final int common_google_play_services_install_title = 2131034117;
        public static final int common_google_play_services_notification_ticker = 2131034118;
        public static final int common_google_play_services_unknown_issue = 2131034119;
        public static final int common_google_play_services_unsupported_text = 2131034120;
        public static final int common_google_play_services_update_button = 2131034121;
        public static final int common_google_play_services_update_text = 2131034122;
        public static final int common_google_play_services_update_title = 2131034123;
        public static final int common_google_play_services_updating_text = 2131034124;
        public static final int common_google_play_services_wear_update_text = 2131034125;
        public static final int common_open_on_phone = 2131034126;
        public static final int common_signin_button_text = 2131034127;
        public static final int common_signin_button_text_long = 2131034128;
        public static final int continuer = 2131034143;
        public static final int dialog_title_uniteVitesse = 2131034144;
        public static final int dialogfermeture = 2131034145;
        public static final int encoursexec = 2131034146;
        public static final int limiteVitesse = 2131034147;
        public static final int menu_quitter = 2131034148;
        public static final int menu_settings = 2131034149;
        public static final int messageAuto = 2131034150;
        public static final int messageNoter = 2131034151;
        public static final int msgAlertes = 2131034152;
        public static final int msgGPS = 2131034153;
        public static final int msgPanel = 2131034154;
        public static final int noter = 2131034155;
        public static final int ok = 2131034156;
        public static final int parametres = 2131034157;
        public static final int quitter = 2131034158;
        public static final int s1 = 2131034129;
        public static final int s2 = 2131034130;
        public static final int s3 = 2131034131;
        public static final int s4 = 2131034132;
        public static final int s5 = 2131034133;
        public static final int s6 = 2131034134;
        public static final int summary_activerAlert = 2131034159;
        public static final int summary_activerVibration = 2131034160;
        public static final int summary_uniteVitesse = 2131034161;
        public static final int titleAuto = 2131034162;
        public static final int titleNoter = 2131034163;
        public static final int uniteVitesse = 2131034164;
    }

    public static final class style {
        public static final int AppTheme = 2131230720;
        public static final int Theme_IAPTheme = 2131230721;
        public static final int spinnerPalier = 2131230722;
        public static final int titleAppli = 2131230723;
        public static final int txtMsg = 2131230724;
        public static final int txtUnite = 2131230725;
        public static final int txtVitesse = 2131230726;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {2130771968, 2130771969, 2130771970};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {2130771971, 2130771972, 2130771973};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {2130771974, 2130771975, 2130771976};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
