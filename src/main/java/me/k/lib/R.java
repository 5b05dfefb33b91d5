package me.k.lib;

public final class R {

    public static final class layout {
        public static final int mvc_foot = 0x7f0400af;
        public static final int mvc_load_empty = 0x7f0400b0;
        public static final int mvc_load_error = 0x7f0400b1;
        public static final int mvc_load_ing = 0x7f0400b2;
    }

    public static final class attr {
        public static final int layoutManager = 0x7f010082;
        public static final int spanCount = 0x7f010083;
        public static final int reverseLayout = 0x7f010084;
        public static final int stackFromEnd = 0x7f010085;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f080076;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f0d0005;
        public static final int textView1 = 0x7f0d0234;
        public static final int button1 = 0x7f0d0235;
        public static final int progressBar1 = 0x7f0d0236;
    }

    public static final class styleable {
        public static final int[] RecyclerView = {
                android.R.attr.orientation, attr.layoutManager, attr.spanCount,
                attr.reverseLayout, attr.stackFromEnd
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_stackFromEnd = 4;
    }
}
