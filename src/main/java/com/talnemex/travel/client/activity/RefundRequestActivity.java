/*
 * Collects a refund request for one order: a reason, an amount that must not be empty, and up to
 * three photos, which are posted as a multipart request before the server's answer is shown. Each
 * photo slot is a pair of image views: tapping the picture view opens a source chooser for an
 * empty slot or asks before replacing a filled one, and tapping the other view clears the slot.
 * imageMode and mpos hold the chosen mode and slot while the camera or gallery runs.
 * onActivityResult shrinks the returned image, saves it to a new file in the photo directory, and
 * hands it to addui, which shows it and records its path for applyOrderRefund to attach.
 */
package com.talnemex.travel.client.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnemex.travel.client.LecoConstant;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpMultipartEntity;
import com.talnemex.travel.client.util.CheckYNDialog;
import com.talnemex.travel.client.util.LecoUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款
 */
public class RefundRequestActivity extends Activity implements View.OnClickListener {
    /**
     * Order id read from the launching intent's "id" extra, 0 when absent; sent to the server as
     * order_id.
     */
    int oid;
    /**
     * Mode for filling an empty slot, set directly by the slot click handlers.
     */
    private final int ADD_IMAGE = 11;
    /**
     * Mode for replacing a slot's photo, set only by the confirmation dialog's positive button.
     */
    private final int UPDATE_IMAGE = 12;
    /**
     * imageMode is ADD_IMAGE or UPDATE_IMAGE and mpos is the slot index 0..2, both set before the
     * source chooser opens; while either is still -1, a returned picture is saved but placed in no
     * slot.
     */
    private int imageMode = -1, mpos = -1;
    /**
     * Path passed between steps: the camera's target file, then the path resolved from a gallery
     * pick, and finally the re-saved copy that addui reads.
     */
    private String strImgPath = null;
    private static final int USER_PIC_SELECT_CODE = 101;// 相机拍照
    private static final int REQUEST_CODE_PICK = 100;//从相册中选择
    /**
     * File the camera is told to write into, later reused as the destination of the re-saved copy.
     */
    private File mPhotoFile = null;
    private Button exit_login;
    private TextView cannel, check_by_telephone, photograph;
    private EditText refund_money,refund_reason;
    private ImageView refund_image1,refund_image_delete1,refund_image2,refund_image_delete2,refund_image3,refund_image_delete3;
    /**
     * Source chooser panel holding the camera, gallery and cancel options; shown when a slot asks
     * for a picture and hidden by any of the three options.
     */
    private FrameLayout replace_picture;
    /**
     * Saved file for each of the three slots, null when the slot is empty; a null path makes the
     * slot's picture view open the chooser instead of the replace dialog.
     */
    private String path01 = null,path02 = null,path03 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.refund_request);
        oid = getIntent().getIntExtra("id",0);
        initUI();
    }

    /**
     * Binds the views and routes every click to onClick; the refund_image_deleteN views show slot
     * pictures and the refund_imageN views clear them, as onClick and addui use them.
     */
    private void initUI() {
        refund_money = (EditText) findViewById(R.id.refund_money);
        refund_reason = (EditText) findViewById(R.id.refund_reason);
        refund_image_delete1 = (ImageView) findViewById(R.id.refund_image_delete1);
        refund_image_delete2 = (ImageView) findViewById(R.id.refund_image_delete2);
        refund_image_delete3 = (ImageView) findViewById(R.id.refund_image_delete3);
        refund_image1 = (ImageView) findViewById(R.id.refund_image1);
        refund_image2 = (ImageView) findViewById(R.id.refund_image2);
        refund_image3 = (ImageView) findViewById(R.id.refund_image3);
        exit_login = (Button) findViewById(R.id.exit_login);    //提交申请
        replace_picture = (FrameLayout) findViewById(R.id.replace_picture);
        check_by_telephone = (TextView) findViewById(R.id.check_by_telephone);
        photograph = (TextView) findViewById(R.id.photograph);
        cannel = (TextView) findViewById(R.id.cannel);

        check_by_telephone.setOnClickListener(this);
        photograph.setOnClickListener(this);
        cannel.setOnClickListener(this);
        exit_login.setOnClickListener(this);
        refund_image_delete1.setOnClickListener(this);
        refund_image_delete2.setOnClickListener(this);
        refund_image_delete3.setOnClickListener(this);
        refund_image1.setOnClickListener(this);
        refund_image2.setOnClickListener(this);
        refund_image3.setOnClickListener(this);
    }

    /**
     * Cancelled results are ignored. Both sources end the same way: the picture is shrunk with
     * getImageThumbnail, written to a new timestamped file in the photo directory, and placed by
     * addui into slot mpos, so the file recorded for upload is this copy rather than the source.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK:
                    if (intent != null) {
                        Bitmap bitmap = null;
                        Uri imageuri = intent.getData();
                        Cursor cursor = null;
                        // Cleared first so that a pick resolving to no path leaves strImgPath null
                        // instead of a leftover camera path.
                        strImgPath = null;

                        if (imageuri != null
                                && imageuri.getScheme().compareTo("file") == 0) {
                            strImgPath = imageuri.toString().replace("file://",
                                    "");
                        } else if (imageuri != null) {
                            String[] proj = { MediaStore.Images.Media.DATA };

                            // Only the DATA column is requested; getColumnIndexOrThrow throws if
                            // the provider does not offer it.
                            cursor = getContentResolver().query(imageuri,
                                    proj, // Which columns to
                                    // return
                                    null, // WHERE clause;
                                    // which rows to
                                    // return (all rows)
                                    null, // WHERE clause
                                    // selection
                                    // arguments (none)
                                    null); // Order-by clause
                            // (default order)
                            int column_index = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // An empty cursor leaves strImgPath null.
                            if (cursor.moveToFirst()) {
                                strImgPath = cursor.getString(column_index);
                            }
                        }

                        // The source is read here, before strImgPath is overwritten; the bounds
                        // passed are 800 by 800.
                        bitmap = LecoUtils.getImageThumbnail(strImgPath, 800,
                                800);
                        checkDir(LecoConstant.SDCARD_PATH_PHOTO);

                        // New name is leco_ plus the current milliseconds plus .jpg, e.g.
                        // leco_12345.jpg for a clock reading of 12345.
                        strImgPath = LecoConstant.SDCARD_PATH_PHOTO + "leco_"
                                + System.currentTimeMillis() + ".jpg";

                        mPhotoFile = new File(strImgPath);
                        FileOutputStream fos = null;
                        try {
                            // An empty or unreadable pick gives no bitmap: no slot changes.
                            if (bitmap == null) break;
                            // Written as JPEG at quality 100; the stream is flushed and closed in
                            // finally, even when a failure skips addui.
                            fos = new FileOutputStream(mPhotoFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            // Both modes fill the slot at mpos; with imageMode still -1 the file is
                            // written but no slot changes.
                            if(imageMode == UPDATE_IMAGE){
                                addui();
                            }else{
                                if(imageMode == ADD_IMAGE){
                                    addui();
                                }
                            }
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();

                        } finally {
                            // Closing both the output stream and the cursor here covers the early
                            // break as well as the normal path.
                            try {
                                if (fos != null) {
                                    fos.flush();
                                    fos.close();
                                }
                                if (cursor != null)
                                    cursor.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    break;
                case USER_PIC_SELECT_CODE:
                    if (!TextUtils.isEmpty(strImgPath)) {
                        // strImgPath here is the file the camera wrote, set when the photograph
                        // option was clicked; a recreated screen has lost it and keeps its slots.
                        Bitmap bitmap = LecoUtils.getImageThumbnail(strImgPath,
                                400, 400);
                        // The captured file is shrunk with bounds 400 by 400 and re-saved as PNG;
                        // the leco_f prefix gives the copy a name distinct from the camera's leco_
                        // file in the same directory.
                        checkDir(LecoConstant.SDCARD_PATH_PHOTO);

                        strImgPath = LecoConstant.SDCARD_PATH_PHOTO + "leco_f"
                                + System.currentTimeMillis() + ".png";
                        // 将图片存在相册文件夹下
                        System.err.println("strImgPath = " + strImgPath);

                        mPhotoFile = new File(strImgPath);
                        FileOutputStream fos = null;
                        try {
                            // A capture that yields no bitmap skips the write and leaves the slots
                            // unchanged; finally still runs with no stream to close.
                            if (bitmap == null) break;
                            fos = new FileOutputStream(mPhotoFile);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            if(imageMode == UPDATE_IMAGE){
                                addui();
                            }else{
                                if(imageMode == ADD_IMAGE){
                                    addui();
                                }
                            }
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();

                        } finally {
                            try {
                                if (fos != null) {
                                    fos.flush();
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Sends the user id and token from UserCache, the client type, order_id and the reason text,
     * plus one file part per slot holding a path; with slots 1 and 3 filled and slot 2 empty, only
     * image1 and image3 are sent, so part names keep their slot numbers.
     */
    private void applyOrderRefund() {
        AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
        HttpMultipartEntity params = new HttpMultipartEntity();
        params.add("user_id", UserCache.userid);
        params.add("client_type", "android");
        params.add("token", UserCache.token);
        params.add("order_id", oid);
        params.add("reason",refund_reason.getText().toString());

        System.out.println(path01 + ", " + path02 +", "+ path03);
        if(path01 != null){
            params.addFile("image1", path01);
        }

        if(path02 != null){
            params.addFile("image2", path02);
        }

        if(path03 != null){
            params.addFile("image3", path03);
        }


        httpTask.asyncHttpPostMultipartTask(UrlConstant.applyOrderRefund, params,
                new AsyncHttpTask.HttpGsonResponseListener() {

                    @Override
                    public void onComplete(String result) {
                        // An empty result shows nothing; code 200 opens the success dialog, any
                        // other code shows the server's msg in a toast, and malformed JSON is only
                        // logged.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 200) {
                                    showyes();
                                } else {
                                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Uses strImgPath, which onActivityResult has just set to the re-saved copy; mpos 0, 1 or 2
     * picks the slot and any other value changes nothing. Picasso shows the file in the slot's
     * picture view, the path is recorded for upload, and the slot's clear view is made visible.
     */
    private void addui() {
        if(mpos == 0){
            Picasso.with(this).load(new File(strImgPath)).into(refund_image_delete1);
            path01 = strImgPath;
            refund_image1.setVisibility(View.VISIBLE);
        }else {
            if(mpos == 1){
                Picasso.with(this).load(new File(strImgPath)).into(refund_image_delete2);
                path02 = strImgPath;
                refund_image2.setVisibility(View.VISIBLE);
            }else {
                if(mpos == 2){
                    Picasso.with(this).load(new File(strImgPath)).into(refund_image_delete3);
                    path03 = strImgPath;
                    refund_image3.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Asks before replacing a filled slot; only the positive button arms UPDATE_IMAGE for this
     * position and opens the chooser, while the negative button leaves imageMode and mpos as they
     * were.
     */
    public void showCheckYNDialog(final int position) {
        CheckYNDialog.Builder builder = new CheckYNDialog.Builder(this);
        builder.setTitle("确定要更换当前照片？");
        android.content.DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        imageMode = UPDATE_IMAGE;
                        mpos = position;
                        replace_picture.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        builder.setPositiveButton("确定", onClickListener);
        builder.setNegativeButton("取消", onClickListener);
        builder.create().show();
    }

    /**
     * Shown after a code-200 reply; it sets only a positive button, and confirming stops the
     * submit button from taking clicks.
     */
    public void showyes(){
        CheckYNDialog.Builder builder = new CheckYNDialog.Builder(this);
        builder.setTitle("申请提交成功，请等待处理！");
        android.content.DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        exit_login.setClickable(false);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        builder.setPositiveButton("确定", onClickListener);
        builder.create().show();
    }


    /**
     * Dispatches by view id: submit, the picture and clear views of the three slots, and the three
     * chooser options.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_login: //提交申请
                // An empty amount or reason stops submission with a toast; text made only of
                // spaces has a length above zero and passes.
                if (refund_money.getText().toString().length()==0){
                    Toast.makeText(getBaseContext(),"请输入金额",Toast.LENGTH_SHORT).show();
                    break;
                }

                if (refund_reason.getText().toString().length()==0){
                    Toast.makeText(getBaseContext(),"请输入原因",Toast.LENGTH_SHORT).show();
                    break;
                }
                applyOrderRefund();
                break;
            // A filled slot must be confirmed before replacement; an empty one goes straight to
            // the chooser in ADD_IMAGE mode for position 0, and the other two slots follow the
            // same pattern.
            case R.id.refund_image_delete1:
                if(path01 != null){
                    showCheckYNDialog(0);
                }else{
                    imageMode = ADD_IMAGE;
                    mpos = 0;
                    replace_picture.setVisibility(View.VISIBLE);
                }
                break;
            // Clearing drops the path so the slot is not uploaded, hides this clear view and puts
            // the add-image icon back in the picture view; the saved file stays on disk.
            case R.id.refund_image1 :
                path01 =null;
                refund_image1.setVisibility(View.GONE);
                refund_image_delete1.setImageResource(R.mipmap.ic_add_image);
                break;
            case R.id.refund_image_delete2:
                if(path02 != null){
                    showCheckYNDialog(1);
                }else{
                    imageMode = ADD_IMAGE;
                    mpos = 1;
                    replace_picture.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.refund_image2 :
                path02 =null;
                refund_image2.setVisibility(View.GONE);
                refund_image_delete2.setImageResource(R.mipmap.ic_add_image);
                break;
            case R.id.refund_image_delete3:
                if(path03 != null){
                    showCheckYNDialog(2);
                }else{
                    imageMode = ADD_IMAGE;
                    mpos = 2;
                    replace_picture.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.refund_image3 :
                path03 =null;
                refund_image3.setVisibility(View.GONE);
                refund_image_delete3.setImageResource(R.mipmap.ic_add_image);
                break;
            // The camera is told to write to a new timestamped file, whose path stays in
            // strImgPath so the USER_PIC_SELECT_CODE result can read it.
            case R.id.photograph:
                checkDir(LecoConstant.SDCARD_PATH_PHOTO);
                strImgPath = LecoConstant.SDCARD_PATH_PHOTO + "leco_"
                        + System.currentTimeMillis() + ".png";

                mPhotoFile = new File(strImgPath);
                Intent intt = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intt.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(mPhotoFile));

                startActivityForResult(intt, USER_PIC_SELECT_CODE);
                // The chooser is hidden as soon as a source is picked; imageMode and mpos stay set for
                // the result.
                replace_picture.setVisibility(View.GONE);
                break;
            // Opens a gallery picker over external images; the chosen URI comes back with the
            // REQUEST_CODE_PICK result.
            case R.id.check_by_telephone:
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(pickIntent, REQUEST_CODE_PICK);
                replace_picture.setVisibility(View.GONE);
                break;
            case R.id.cannel:
                replace_picture.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Creates the directory and any missing parents when absent; an existing directory is left as
     * it is.
     */
    private void checkDir(String strPath) {
        File destDir = new File(strPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }

}
