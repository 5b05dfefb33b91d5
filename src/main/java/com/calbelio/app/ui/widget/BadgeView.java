/*
 * TextView that shows a count in a badge and hides itself while the count is 0 or less. It gets a
 * red rounded background and white text only when the layout supplied no background, and it starts
 * hidden.
 */
package com.calbelio.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unread count in a small red badge; hidden while the count is 0.
 */
public class BadgeView extends TextView {

    private int badgeCount;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // A background set in XML is kept, along with the text color it came with.
        if (getBackground() == null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.RED);
            // 100 px is usually more than half the badge's height, so the ends come out fully
            // round.
            bg.setCornerRadius(100);
            setBackground(bg);
            setTextColor(Color.WHITE);
        }
        setBadgeCount(0);
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        // A count of 150 shows "99+" while badgeCount keeps 150.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public int getBadgeCount() {
        return badgeCount;
    }
}
