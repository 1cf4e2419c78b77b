package com.zenvolor.oswrapper;

public final class R {
    private R() {}

    public static final class id {
        public static final int barProgress = 2131296351;
        public static final int btnResumeDownload = 2131296365;
        public static final int btnWifiSettings = 2131296366;
        public static final int guideCenter = 2131296483;
        public static final int guideLeftMargin = 2131296484;
        public static final int guideRightMargin = 2131296485;
        public static final int layoutDownloader = 2131296513;
        public static final int layoutPacks = 2131296514;
        public static final int layoutWifi = 2131296515;
        public static final int packItem0 = 2131296608;
        public static final int packItem1 = 2131296609;
        public static final int packItem2 = 2131296610;
        public static final int packItem3 = 2131296611;
        public static final int packItem4 = 2131296612;
        public static final int packItem5 = 2131296613;
        public static final int packItem6 = 2131296614;
        public static final int packItem7 = 2131296615;
        public static final int splashImage = 2131296697;
        public static final int splashText = 2131296698;
        public static final int txtDownloading = 2131296772;
        public static final int txtPackName = 2131296773;
        public static final int txtProgressPercent = 2131296774;
        public static final int txtProgressStatus = 2131296775;
        public static final int txtWifi1 = 2131296776;
        public static final int txtWifi2 = 2131296777;
        public static final int viewGame = 2131296786;
        public static final int viewMovie = 2131296787;
        public static final int viewMovieText = 2131296788;
        public static final int viewSplash = 2131296789;

        private id() {}
    }

    public static final class layout {
        public static final int downloader = 2131492909;
        public static final int downloader_item = 2131492910;
        public static final int game = 2131492912;
        public static final int splash = 2131492970;

        private layout() {}
    }

    public static final class string {
        public static final int downloaderAssetsHeader = 2131755073;
        public static final int downloaderError = 2131755074;
        public static final int downloaderNoData = 2131755075;
        public static final int downloaderPausedCellular = 2131755076;
        public static final int downloaderPausedCellular2 = 2131755077;
        public static final int downloaderResumeCellular = 2131755078;
        public static final int downloaderStateAwaitingWifi = 2131755079;
        public static final int downloaderStateCancelled = 2131755080;
        public static final int downloaderStateCompleted = 2131755081;
        public static final int downloaderStateConnecting = 2131755082;
        public static final int downloaderStateFailed = 2131755083;
        public static final int downloaderStateFetchingUrl = 2131755084;
        public static final int downloaderStateIdle = 2131755085;
        public static final int downloaderStateTransferring = 2131755086;
        public static final int downloaderStateUnknown = 2131755087;
        public static final int downloaderStatusPercentage = 2131755088;
        public static final int downloaderStatusSize = 2131755089;
        public static final int downloaderWifiSettings = 2131755090;

        private string() {}
    }

    public static final class style {
        public static final int DownloaderText = 2131820775;
        public static final int GameActivity = 2131820777;

        private style() {}
    }
}
