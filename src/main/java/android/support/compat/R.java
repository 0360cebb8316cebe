package android.support.compat;

public final class R {
    /**
     * Compile-time final ints are inlined into code compiled against them, so changing a value
     * here has no effect on that code until it is recompiled.
     */
    public static final class id {
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230751;
        public static final int blocking = 2131230753;
        public static final int chronometer = 2131230763;
        public static final int forever = 2131230785;
        public static final int icon = 2131230788;
        public static final int icon_group = 2131230789;
        public static final int info = 2131230792;
        public static final int italic = 2131230793;
        public static final int line1 = 2131230797;
        public static final int line3 = 2131230798;
        public static final int normal = 2131230810;
        public static final int notification_background = 2131230811;
        public static final int notification_main_column = 2131230812;
        public static final int notification_main_column_container = 2131230813;
        public static final int right_icon = 2131230821;
        public static final int right_side = 2131230822;
        public static final int tag_transition_group = 2131230853;
        public static final int text = 2131230854;
        public static final int text2 = 2131230855;
        public static final int time = 2131230859;
        public static final int title = 2131230860;
    }

    /**
     * Each FontFamily_* constant is a position in the FontFamily array, and each FontFamilyFont_*
     * constant a position in FontFamilyFont.
     */
    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        /**
         * Index order differs from name order: fontWeight is 1 and fontStyle is 2. Reordering an
         * array means renumbering its constants.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Six entries, one for each index 0 to 5 above.
         */
        public static final int[] FontFamily = new int[]{2130903158, 2130903159, 2130903160, 2130903161, 2130903162, 2130903163};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903156, 2130903164, 2130903165};
    }
}
