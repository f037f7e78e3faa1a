package jp.mivoza.widget.compound;

public final class R {
    public static final class attr {
        public static final int defaultChecked = 2130771968;
    }

    public static final class dimen {
    }

    public static final class id {
        public static final int bottom = 2131623979;
        public static final int center = 2131623982;
        public static final int end = 2131623958;
        public static final int left = 2131623983;
        public static final int right = 2131623984;
        public static final int top = 2131623981;
    }

    public static final class string {
        public static final int app_name = 2131755026;
    }

    public static final class styleable {
        public static final int[] CompoundFrameLayout = {2130771968};
        public static final int CompoundFrameLayout_defaultChecked = 0;
        public static final int[] CompoundGridLayout = {2130771968};
        public static final int CompoundGridLayout_defaultChecked = 0;
        public static final int[] CompoundLinearLayout = {2130771968};
        public static final int CompoundLinearLayout_defaultChecked = 0;
        public static final int[] CompoundRelativeLayout = {2130771968};
        public static final int CompoundRelativeLayout_defaultChecked = 0;
    }
}
