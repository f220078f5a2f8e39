/*
 * QR scanner built on the old Camera API. The camera opens only when the activity is resumed and
 * the preview surface exists, and every preview frame goes to decode. A code of one to nine digits
 * is treated as an id: the camera is released, VoiceActivity opens with it as the int extra "id",
 * and this screen finishes. Any other decoded text is shown in the result label, and scanning
 * continues.
 */
package com.talnemex.travel.client.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;

/**
 * 扫一扫：相机预览的每一帧用zxing解码。语音讲解的id(纯数字)打开VoiceActivity，其他内容显示出来。
 */
public class ScanActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mResult;
    private SurfaceHolder mHolder;
    /**
     * Tracks the surface lifetime so onResume only opens the camera when there is a surface to
     * preview on.
     */
    private boolean mHasSurface = false;
    private Camera mCamera;
    private MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_layout);
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("扫一扫");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mResult = (TextView) findViewById(R.id.scan_result);
        mHolder = ((SurfaceView) findViewById(R.id.surface_view)).getHolder();
        mHolder.addCallback(this);
        APP.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start, surfaceCreated opens the camera instead, since the surface does not
        // exist yet at this point.
        if (mHasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera for other apps while this screen is not in front.
        releaseCamera();
    }

    private void openCamera() {
        // Guards against opening twice when both onResume and surfaceCreated fire.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // Any failure, such as the camera already being in use, releases whatever was acquired
            // and shows a toast.
            releaseCamera();
            Toast.makeText(getBaseContext(), "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Clearing the callback first stops further frames from arriving during release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read for each frame so decode gets the frame's real width and
        // height.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decode(data, size.width, size.height);
    }

    /**
     * 解码一帧NV21预览图像(只用其亮度部分)。没有二维码时什么也不做。
     */
    void decode(byte[] data, int width, int height) {
        // Uses the whole frame as the crop area (0, 0, width, height), unmirrored; the first
        // width*height bytes of an NV21 frame are luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        String text;
        try {
            text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            // Frames without a code are skipped and scanning goes on.
            return;
        }
        // At most nine digits keeps parseInt below Integer.MAX_VALUE: 999999999 fits, while a
        // ten-digit id does not match and is shown as text instead.
        if (text.matches("\\d{1,9}")) {
            releaseCamera();
            Intent intent = new Intent(this, VoiceActivity.class);
            intent.putExtra("id", Integer.parseInt(text));
            startActivity(intent);
            finish();
        } else {
            mResult.setText(text);
        }
    }
}
