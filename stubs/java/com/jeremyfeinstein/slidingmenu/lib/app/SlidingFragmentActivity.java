// Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served): the window holds a SlidingMenu, content above, menu behind.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here, so setContentView and setBehindContentView work in either order.
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.above.removeAllViews();
        getLayoutInflater().inflate(layoutResID, slidingMenu.above);
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.behind.removeAllViews();
        getLayoutInflater().inflate(layoutResID, slidingMenu.behind);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
