package com.dorvelin.remoteviewer;

public final class R {

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034842;
        public static int purple_500 = 2131034843;
        public static int purple_700 = 2131034844;
        public static int teal_200 = 2131034857;
        public static int teal_700 = 2131034858;
        public static int white = 2131034861;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165328;
        public static int ic_launcher_foreground = 2131165329;
        public static int remote_viewer_logo = 2131165411;

        private drawable() {
        }
    }

    public static final class id {
        public static int account_icon = 2131230768;
        public static int account_logged_in_container = 2131230769;
        public static int account_logged_out_container = 2131230770;
        public static int btnBroadcast = 2131230811;
        public static int btnLogin = 2131230812;
        public static int btnLogout = 2131230813;
        public static int btnTabLogin = 2131230814;
        public static int btnTabScreen = 2131230815;
        public static int panel_account = 2131231032;
        public static int panel_screen = 2131231033;
        public static int screen_icon = 2131231066;
        public static int text_account_company = 2131231138;
        public static int text_account_email = 2131231139;
        public static int text_account_name = 2131231140;
        public static int text_connected_techs = 2131231141;
        public static int text_login_error = 2131231145;
        public static int text_status = 2131231146;
        public static int text_time_connected = 2131231147;
        public static int textbox_id = 2131231148;
        public static int textbox_login_email = 2131231149;
        public static int textbox_login_password = 2131231150;
        public static int textbox_password = 2131231151;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int account_company_label = 2131689499;
        public static int account_email_label = 2131689500;
        public static int account_name_label = 2131689501;
        public static int account_tab_subtitle = 2131689502;
        public static int account_tab_title = 2131689503;
        public static int android_subtitle = 2131689504;
        public static int app_name = 2131689506;
        public static int connected_technicians_format = 2131689525;
        public static int connected_technicians_zero = 2131689526;
        public static int logging_in = 2131689535;
        public static int login = 2131689536;
        public static int login_email_hint = 2131689537;
        public static int login_password_hint = 2131689538;
        public static int logout = 2131689539;
        public static int start_broadcast = 2131689651;
        public static int status_capture_cancelled = 2131689653;
        public static int status_idle = 2131689654;
        public static int status_logged_out = 2131689655;
        public static int status_logging_in = 2131689656;
        public static int status_login_required = 2131689657;
        public static int status_login_success = 2131689658;
        public static int status_requesting_registration = 2131689659;
        public static int status_stopped = 2131689660;
        public static int status_waiting_for_capture_permission = 2131689661;
        public static int stop_broadcast = 2131689662;
        public static int tab_account = 2131689663;
        public static int tab_screen = 2131689664;
        public static int timer_text_default = 2131689665;
        public static int timer_text_format = 2131689666;
        public static int your_id = 2131689667;
        public static int your_password = 2131689668;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_RemoteViewer = 2131755633;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }

    private R() {
    }
}
