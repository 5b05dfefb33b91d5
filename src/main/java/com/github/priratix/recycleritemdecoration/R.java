package com.github.priratix.recycleritemdecoration;

public final class R {
    public static final class attr {
        public static final int layoutManager = 2130772098;
        public static final int reverseLayout = 2130772100;
        public static final int spanCount = 2130772099;
        public static final int stackFromEnd = 2130772101;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131230838;
    }
    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131558405;
    }
    public static final class string {
        public static final int app_name = 2131099707;
    }
    public static final class styleable {
        /** Attributes that can be used with a RecyclerView.
             <p>Includes the following attributes:</p>
             <table>
             <colgroup align="left" />
             <colgroup align="left" />
             <tr><th>Attribute</th><th>Description</th></tr>
             <tr><td><code>{@link #RecyclerView_android_orientation}</code></td><td></td></tr>
             <tr><td><code>{@link #RecyclerView_layoutManager}</code></td><td></td></tr>
             <tr><td><code>{@link #RecyclerView_reverseLayout}</code></td><td></td></tr>
             <tr><td><code>{@link #RecyclerView_spanCount}</code></td><td></td></tr>
             <tr><td><code>{@link #RecyclerView_stackFromEnd}</code></td><td></td></tr>
             </table>
             @see #RecyclerView_android_orientation
             @see #RecyclerView_layoutManager
             @see #RecyclerView_reverseLayout
             @see #RecyclerView_spanCount
             @see #RecyclerView_stackFromEnd
         */
        public static final int[] RecyclerView = {
            0x010100c4, 0x7f010082, 0x7f010083, 0x7f010084,
            0x7f010085
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#orientation}
          attribute's value can be found in the {@link #RecyclerView} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>horizontal</code></td><td>0</td><td></td></tr>
<tr><td><code>vertical</code></td><td>1</td><td></td></tr>
</table>

          @attr name android:orientation
        */
        public static final int RecyclerView_android_orientation = 0;
        /**
          <p>This symbol is the offset where the {@link R.attr#layoutManager}
          attribute's value can be found in the {@link #RecyclerView} array.


          <p>May be a fully qualified class name, for example, <code>"com.example.project.WidgetClass"</code> or
 a short version, for example, <code>".WidgetClass"</code>.
        */
        public static final int RecyclerView_layoutManager = 1;
        /**
          <p>This symbol is the offset where the {@link R.attr#reverseLayout}
          attribute's value can be found in the {@link #RecyclerView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int RecyclerView_reverseLayout = 3;
        /**
          <p>This symbol is the offset where the {@link R.attr#spanCount}
          attribute's value can be found in the {@link #RecyclerView} array.


          <p>Must be a integer value, such as "<code>100</code>".
        */
        public static final int RecyclerView_spanCount = 2;
        /**
          <p>This symbol is the offset where the {@link R.attr#stackFromEnd}
          attribute's value can be found in the {@link #RecyclerView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
        */
        public static final int RecyclerView_stackFromEnd = 4;
    };
}
