// Stand-in for the SlidingMenu library, which no registry serves here. It takes over the
// activity's content, keeps the menu layout behind it, and toggle() opens the menu (the content
// slides right, leaving the behind offset of it in view) or closes it again.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    /**
     * Mode, touch mode, fade degree and the slideStyle argument are only stored or ignored, never
     * read, so the menu is always on the left, opens only through toggle() and never fades, unlike
     * SlidingMenu, which uses them to place the menu, allow opening by a swipe and dim it while it
     * slides.
     */
    private int mode;
    private int touchModeAbove;
    private float fadeDegree;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.GONE);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    /** The width of the content that stays in view while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        behind.requestLayout();
    }

    /** Moves the activity's content into the sliding part and puts this in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
    }

    /**
     * The content jumps straight to its new place here, whereas SlidingMenu animates the slide.
     */
    public void toggle() {
        boolean open = behind.getVisibility() != View.VISIBLE;
        behind.setVisibility(open ? View.VISIBLE : View.GONE);
        above.setTranslationX(open ? getWidth() - behindOffset : 0);
    }
}
