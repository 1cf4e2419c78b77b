package androidx.navigation.common;

public final class R {
    private R() {}

    public static final class attr {
        public static final int action = 2130968578;
        public static final int argType = 2130968634;
        public static final int destination = 2130968883;
        public static final int enterAnim = 2130968927;
        public static final int exitAnim = 2130968935;
        public static final int launchSingleTop = 2130969097;
        public static final int mimeType = 2130969234;
        public static final int nullable = 2130969286;
        public static final int popEnterAnim = 2130969328;
        public static final int popExitAnim = 2130969329;
        public static final int popUpTo = 2130969330;
        public static final int popUpToInclusive = 2130969331;
        public static final int popUpToSaveState = 2130969332;
        public static final int restoreState = 2130969365;
        public static final int route = 2130969371;
        public static final int startDestination = 2130969432;
        public static final int uri = 2130969606;

        private attr() {}
    }

    public static final class styleable {
        public static final int NavAction_android_id = 0;
        public static final int NavAction_destination = 1;
        public static final int NavAction_enterAnim = 2;
        public static final int NavAction_exitAnim = 3;
        public static final int NavAction_launchSingleTop = 4;
        public static final int NavAction_popEnterAnim = 5;
        public static final int NavAction_popExitAnim = 6;
        public static final int NavAction_popUpTo = 7;
        public static final int NavAction_popUpToInclusive = 8;
        public static final int NavAction_popUpToSaveState = 9;
        public static final int NavAction_restoreState = 10;
        public static final int[] NavAction = new int[]{android.R.attr.id, 2130968883, 2130968927, 2130968935, 2130969097, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969365};

        public static final int NavArgument_android_defaultValue = 1;
        public static final int NavArgument_android_name = 0;
        public static final int NavArgument_argType = 2;
        public static final int NavArgument_nullable = 3;
        public static final int[] NavArgument = new int[]{android.R.attr.name, android.R.attr.defaultValue, 2130968634, 2130969286};

        public static final int NavDeepLink_android_autoVerify = 0;
        public static final int NavDeepLink_action = 1;
        public static final int NavDeepLink_mimeType = 2;
        public static final int NavDeepLink_uri = 3;
        public static final int[] NavDeepLink = new int[]{16844014, 2130968578, 2130969234, 2130969606};

        public static final int NavGraphNavigator_startDestination = 0;
        public static final int[] NavGraphNavigator = new int[]{2130969432};

        public static final int Navigator_android_label = 0;
        public static final int Navigator_android_id = 1;
        public static final int Navigator_route = 2;
        public static final int[] Navigator = new int[]{android.R.attr.label, android.R.attr.id, 2130969371};

        private styleable() {}
    }
}
