/*
 * Pinch-zooms its image by feeding every touch event to a ScaleGestureDetector and scaling the
 * image matrix around the gesture's focus point.
 */
package com.talnemex.travel.client.fragment;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 双指缩放的 ImageView：先按 FIT_CENTER 显示，缩放时改用 MATRIX，在当前矩阵上按手势缩放。
 */
public class TouchImageView extends ImageView {
    private final ScaleGestureDetector detector;

    public TouchImageView(Context context) {
        super(context);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Starting from a copy of the current matrix makes each scale step multiply the
                // last one, so the first pinch begins from the fitted placement.
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
