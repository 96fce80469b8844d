package com.dradavex.ads;

public final class R {
    public static final class color {
        public static final int bg_black = 2131099711;
        public static final int colorAccent = 2131099730;
        public static final int colorPrimaryDark = 2131099732;
        public static final int colorPrimary = 2131099731;
    }

    public static final class drawable {
        public static final int closebutton = 2131230958;
    }


    public static final class layout {
        public static final int adtestplacements = 2131558433;
        public static final int adtestsettings = 2131558434;
        public static final int newsflash = 2131558579;
        public static final int houseadview = 2131558494;
        public static final int adtestplacementbutton = 2131558431;
        public static final int adtestplacementinspect = 2131558432;
        public static final int amazonadview = 2131558435;
        public static final int adtestmain = 2131558430;
        public static final int fragment_video = 2131558490;
        public static final int ima_view = 2131558514;
        public static final int adtestlogselect = 2131558429;
        public static final int mopubnativeview = 2131558578;
    }

    public static final class raw {
        public static final int settings = 2131820557;
    }

    public static final class id {
        public static final int ad_test_logs_scroll = 2131361884;
        public static final int ad_test_placement = 2131361885;
        public static final int newsflash_adview = 2131362404;
        public static final int ad_test_show = 2131361889;
        public static final int ad_test_placement_grid = 2131361886;
        public static final int call_to_action_text = 2131362001;
        public static final int ad_text_log = 2131361892;
        public static final int ad_test_logs = 2131361883;
        public static final int ad_test_toggle_data_consent = 2131361891;
        public static final int ad_test_fyber = 2131361878;
        public static final int ad_test_hide = 2131361880;
        public static final int close_button = 2131362014;
        public static final int log_levels_title = 2131362247;
        public static final int ad_test_show_nopreload = 2131361890;
        public static final int ad_test_grid = 2131361879;
        public static final int ad_test_back = 2131361876;
        public static final int text = 2131362545;
        public static final int ad_test_log_level_grid = 2131361882;
        public static final int ad_test_load = 2131361881;
        public static final int ad_test_settings = 2131361888;
        public static final int main_image = 2131362248;
        public static final int icon_image = 2131362215;
        public static final int ad_placement_title = 2131361874;
        public static final int ad_test_placment_scroll = 2131361887;
        public static final int ad_test_delete = 2131361877;
        public static final int tableRow1 = 2131362529;
        public static final int container = 2131362032;
        public static final int progressBar = 2131362445;
        public static final int ad_layout = 2131361873;
        public static final int progress_bar = 2131362448;
        public static final int sampleVideoPlayer = 2131362476;
        public static final int title = 2131362563;
        public static final int videoOverlay = 2131362573;
        public static final int videoPlayerWithAdPlayback = 2131362574;
        public static final int webview = 2131362584;
    }

}
