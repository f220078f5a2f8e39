/*
 * Fills a rectangle of one resource colour, size pixels tall, against a bottom edge between given
 * x bounds.
 */
package com.talnemex.lib.viewpager.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;

/**
 * 画在选中页签下面的色条。
 */
public class ColorBar {
    private final Paint paint = new Paint();
    private final int size;

    /**
     * @param color 颜色资源 id（如 android.R.color.holo_red_dark），不是颜色值
     * @param size  色条高度，单位 px
     */
    public ColorBar(Context context, int color, int size) {
        paint.setColor(ContextCompat.getColor(context, color));
        this.size = size;
    }

    public void draw(Canvas canvas, int left, int right, int bottom) {
        // With bottom 120 and size 6, the bar covers y 114 to 120 across left..right.
        canvas.drawRect(left, bottom - size, right, bottom, paint);
    }
}
