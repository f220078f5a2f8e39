/*
 * Banner page that shows a drawable resource id, cropped to fill. createView must run before
 * updateUI, since updateUI writes into the ImageView that createView makes and stores.
 */
package com.talnemex.travel.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.Holder;

/**
 * Banner page showing one image resource.
 */
public class LocalImageHolderView implements Holder<Integer> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void updateUI(Context context, int position, Integer data) {
        imageView.setImageResource(data);
    }
}
