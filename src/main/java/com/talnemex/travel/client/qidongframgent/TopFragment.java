/*
 * Inflates a layout holding four dot images and marks one position by giving that dot the hongdian
 * background and the other three the baidian one. The views are looked up in onCreateView and kept
 * in fields, so setSelected only works once the view exists. A TopOnClick listener can be stored
 * through setOnTopItemClickListener.
 */
package com.talnemex.travel.client.qidongframgent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnemex.travel.client.R;

public class TopFragment extends Fragment {

    ImageView image_dian1,image_dian2,image_dian3,image_dian4;
    TopOnClick topOnClick;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters from the XML are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.qidongbutton, null);
        image_dian1 = (ImageView) view.findViewById(R.id.image_dian1);
        image_dian2 = (ImageView) view.findViewById(R.id.image_dian2);
        image_dian3 = (ImageView) view.findViewById(R.id.image_dian3);
        image_dian4 = (ImageView) view.findViewById(R.id.image_dian4);

        return view;


    }
    /**
     * 添加监听
     */
    public void setOnTopItemClickListener(TopOnClick topClickListener) {
        topOnClick = topClickListener;

    }
    /**
     * Positions 0 to 3 highlight the matching dot, for example 2 makes the third dot hongdian. Any
     * other value changes nothing and leaves the previous highlight in place. The method must run
     * after onCreateView, since the image fields are null until then.
     */
    public void setSelected(int position) {

        switch (position) {
            case 0:
                image_dian1.setBackgroundResource(R.mipmap.hongdian);
                image_dian2.setBackgroundResource(R.mipmap.baidian);
                image_dian3.setBackgroundResource(R.mipmap.baidian);
                image_dian4.setBackgroundResource(R.mipmap.baidian);
                break;
            case 1:
                image_dian1.setBackgroundResource(R.mipmap.baidian);
                image_dian2.setBackgroundResource(R.mipmap.hongdian);
                image_dian3.setBackgroundResource(R.mipmap.baidian);
                image_dian4.setBackgroundResource(R.mipmap.baidian);
                break;
            case 2:
                image_dian1.setBackgroundResource(R.mipmap.baidian);
                image_dian2.setBackgroundResource(R.mipmap.baidian);
                image_dian3.setBackgroundResource(R.mipmap.hongdian);
                image_dian4.setBackgroundResource(R.mipmap.baidian);
                break;
            case 3:
                image_dian1.setBackgroundResource(R.mipmap.baidian);
                image_dian2.setBackgroundResource(R.mipmap.baidian);
                image_dian3.setBackgroundResource(R.mipmap.baidian);
                image_dian4.setBackgroundResource(R.mipmap.hongdian);
                break;
        }

    }
}
