package allaza.sdk;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int nothing = 2130772004;
        public static final int slide_in_right = 2130772005;
        public static final int slide_out_right = 2130772006;

        private anim() {
        }
    }

    public static final class array {
        public static final int ad_gate_options = 2130903040;
        public static final int developer_mode_ad_options = 2130903041;
        public static final int developer_mode_gate_options = 2130903042;

        private array() {
        }
    }

    public static final class color {
        public static final int black_overlay = 2131099681;
        public static final int colorDarkAlpha = 2131099697;
        public static final int colorDarkGray = 2131099698;
        public static final int colorDisabled = 2131099699;
        public static final int colorFadeOut = 2131099700;
        public static final int colorGray = 2131099701;
        public static final int colorPrimary = 2131099702;
        public static final int colorPrimaryError = 2131099703;
        public static final int colorPrimaryLight = 2131099704;
        public static final int colorPrimaryText = 2131099705;
        public static final int colorRetryError = 2131099706;
        public static final int colorTransparent = 2131099707;
        public static final int gameclubpurple = 2131099765;
        public static final int statusbarlight = 2131099872;
        public static final int statusbarpurple = 2131099873;
        public static final int white = 2131099884;

        private color() {
        }
    }

    public static final class dimen {
        public static final int code_input_height = 2131165271;
        public static final int code_input_margin = 2131165272;
        public static final int code_input_width = 2131165273;
        public static final int fab_margin = 2131165332;
        public static final int gc_adview_videomargin = 2131165336;
        public static final int onboarding_attract_copy_font_size = 2131165592;
        public static final int onboarding_button_bottom_margin = 2131165593;
        public static final int onboarding_button_height = 2131165594;
        public static final int onboarding_button_no_height = 2131165595;
        public static final int onboarding_button_width = 2131165596;
        public static final int onboarding_default_button_font_size = 2131165597;
        public static final int onboarding_default_font_size = 2131165598;
        public static final int onboarding_game_icon_size = 2131165599;
        public static final int onboarding_header_font_size = 2131165600;
        public static final int onboarding_header_size = 2131165601;
        public static final int onboarding_notsure_button_font_size = 2131165602;
        public static final int onboarding_quiz_icon_height = 2131165603;
        public static final int onboarding_quiz_icon_width = 2131165604;
        public static final int onboarding_subheader_font_size = 2131165605;
        public static final int onboarding_subheader_size = 2131165606;
        public static final int onboarding_wayofplay_button_height = 2131165607;
        public static final int quizcard_offs_x = 2131165608;
        public static final int quizcard_offs_y = 2131165609;
        public static final int slider_height = 2131165610;
        public static final int slider_width = 2131165611;
        public static final int token_button_font_size = 2131165624;
        public static final int token_header_font_size = 2131165625;
        public static final int token_subheader_font_size = 2131165626;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bannerclose = 2131230807;
        public static final int browserback = 2131230808;
        public static final int browserclose = 2131230809;
        public static final int browserforward = 2131230810;
        public static final int browserrefresh = 2131230811;
        public static final int button_background_unlock = 2131230820;
        public static final int button_background_x = 2131230821;
        public static final int logomono = 2131230865;

        private drawable() {
        }
    }

    public static final class id {
        public static final int buttonBack = 2131296367;
        public static final int buttonClose = 2131296368;
        public static final int buttonForward = 2131296369;
        public static final int buttonReload = 2131296371;
        public static final int buttonUnlock = 2131296372;
        public static final int buttonX = 2131296373;
        public static final int caption = 2131296377;
        public static final int error = 2131296455;
        public static final int errorMessage = 2131296456;
        public static final int errorRetryButton = 2131296457;
        public static final int errorTitle = 2131296458;
        public static final int fluttercontainer = 2131296471;
        public static final int linearLayout = 2131296523;
        public static final int loadingIndicator = 2131296526;
        public static final int progress = 2131296630;
        public static final int textViewTitle = 2131296745;
        public static final int view = 2131296785;
        public static final int webview = 2131296799;

        private id() {
        }
    }

    public static final class layout {
        public static final int browser = 2131492892;
        public static final int flutter_activity = 2131492911;
        public static final int gc_game_icon = 2131492913;
        public static final int gc_game_icon_land = 2131492914;
        public static final int trialbanner = 2131492987;

        private layout() {
        }
    }

    public static final class string {
        public static final int developer_mode_gate_header = 2131755072;
        public static final int google_app_id = 2131755095;

        private string() {
        }
    }

    public static final class style {
        public static final int GameClubActivityFullscreenTheme = 2131820778;
        public static final int GameClubActivityTheme = 2131820779;
        public static final int GameClubAlertDialog = 2131820780;

        private style() {
        }
    }
}
