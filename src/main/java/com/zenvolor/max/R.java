package com.zenvolor.max;

public final class R {
    private R() {}

    public static final class color {
        public static final int ic_launcher_background = 2131099768;
        public static final int maxicon_background = 2131099803;

        private color() {}
    }

    public static final class drawable {
        public static final int download_background = 2131230846;
        public static final int ic_launcher = 2131230857;
        public static final int ic_stat_notify = 2131230862;
        public static final int installscreen = 2131230863;
        public static final int legaltext = 2131230864;
        public static final int maxicon = 2131230876;
        public static final int rockstarappicon = 2131230901;
        public static final int sclogo = 2131230902;
        public static final int xperiaicon = 2131230911;

        private drawable() {}
    }

    public static final class mipmap {
        public static final int maxicon = 2131558400;
        public static final int maxicon_foreground = 2131558401;
        public static final int maxicon_round = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static final int asset_pack_audio = 2131755037;
        public static final int asset_pack_main = 2131755038;
        public static final int google_app_id = 2131755095;

        private string() {}
    }
}
