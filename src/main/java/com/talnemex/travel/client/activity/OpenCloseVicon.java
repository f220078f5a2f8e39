/*
 * Shows a voice setting screen with a back button and one image that acts as an on/off switch. The
 * state lives in the static field ACache.openorclose, so it outlives this screen and is shared
 * with any other code that reads that field. The image is drawn from the flag when the screen
 * opens, and each tap flips the flag and the image together.
 */
package com.talnemex.travel.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnemex.travel.client.R;
import com.talnemex.travel.client.util.ACache;

/**
 * 语音设置界面(开启关闭)
 */

public class OpenCloseVicon extends Activity {

    private ImageView mBack;

    private TextView mTitle;

    private ImageView open_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_voice);
        mBack=(ImageView)findViewById(R.id.back);
        mTitle=(TextView)findViewById(R.id.title);
        mTitle.setText("语音设置");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        open_close = (ImageView)findViewById(R.id.open_close);
        if(ACache.openorclose){
        }


        // The initial image must match the shared flag, because the tap handler below flips
        // whatever the flag currently says.
        if(ACache.openorclose){
            open_close.setBackgroundResource(R.mipmap.opencc);
        }else{
            open_close.setBackgroundResource(R.mipmap.closecc);
        }

        open_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The image and the flag change in the same branch, so they stay in step after
               // every tap.
               if(ACache.openorclose){
                   open_close.setBackgroundResource(R.mipmap.closecc);
                   ACache.openorclose = false;
               }else{
                   open_close.setBackgroundResource(R.mipmap.opencc);
                   ACache.openorclose = true;
               }
            }
        });
    }
}
