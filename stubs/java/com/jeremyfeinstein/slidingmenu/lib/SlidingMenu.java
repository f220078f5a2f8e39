// Stand-in for the SlidingMenu library (not served): a container with the menu behind and the content above; showMenu() slides the content aside, a tap on the content still in view slides it back.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_NONE = 2;

    /** The menu (index 0, below) and the activity's content (index 1, above). */
    public final FrameLayout behind;
    public final FrameLayout above;

    private int mode = LEFT;
    private int behindOffset;
    private float fadeDegree;
    private int touchModeAbove;
    private boolean fadeEnabled;
    private float behindScrollScale;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Reveals the menu: the content moves right, keeping the behind offset of it in view. */
    public void showMenu() {
        behind.setVisibility(View.VISIBLE);
        above.setTranslationX(getWidth() - behindOffset);
    }

    /** While the menu shows, a touch on the strip of content still in view is the menu's own. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return above.getTranslationX() != 0 && event.getX() >= above.getTranslationX();
    }

    /** The tap on that strip closes the menu: the content back in place, the menu hidden. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            above.setTranslationX(0);
            behind.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setBehindScrollScale(float behindScrollScale) {
        this.behindScrollScale = behindScrollScale;
    }
}
