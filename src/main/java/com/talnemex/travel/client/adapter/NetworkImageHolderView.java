package com.talnemex.travel.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.Holder;
import com.squareup.picasso.Picasso;

/**
 * Banner page showing one image. HomeFragment already hands over full URLs
 * (SERVER_URL + "/" + news_icon), so the url is loaded as it is.
 */
public class NetworkImageHolderView implements Holder<String> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void updateUI(Context context, int position, String data) {
        Picasso.with(context).load(data).into(imageView);
    }
}
