/*
 * Lets the signed-in user replace their avatar: the current one loads from the server, a new one
 * comes from the gallery or the camera, and Save uploads it. Both picture sources end the same way
 * in onActivityResult: a getImageThumbnail(…, 400, 400) bitmap is shown and written as a PNG under
 * the photo folder, and strImgPath then names that copy, so the upload sends the downscaled file,
 * not the original. The TUser cached under "user" supplies the id. After a 200 reply, the server's
 * user and token replace the cache and the activity finishes with RESULT_OK.
 */
package com.talnemex.travel.client.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.LecoConstant;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpMultipartEntity;
import com.talnemex.travel.client.model.TUser;
import com.talnemex.travel.client.util.ACache;
import com.talnemex.travel.client.util.GsonUtil;
import com.talnemex.travel.client.util.LecoUtils;
import com.talnemex.travel.client.util.MLog;
import com.talnemex.travel.client.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertHeadActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBack;
    private Button mSave;
    private CircleImageView mHead;
    private Button mxiangce;
    private Button mpaizhao;
    /**
     * Path of the picture Save will upload. It is null until a gallery or camera result has been
     * handled, and Save ignores clicks until then.
     */
    private String strImgPath = null;
    /**
     * Loaded in initUI. Its id goes into the upload, and its header_icon is a path relative to
     * SERVER_URL. onCreate logs it, so initUI must run first.
     */
    private TUser user;
    //拍摄照片
    private static final int USER_PIC_SELECT_CODE = 101;
    //选择照片
    private static final int REQUEST_CODE_PICK = 100;
    /**
     * For the camera, this is the file the camera writes into. After any handled result, it is
     * replaced by the PNG copy that strImgPath names.
     */
    private File mPhotoFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_head_layout);
        initUI();
        // Placed after initUI because user is only assigned there.
        MLog.e("头像url= "+ UrlConstant.SERVER_URL + "/" + user.getHeader_icon());
        APP.getInstance().addActivity(this);
    }

    private void initUI(){
        mBack = (ImageView) findViewById(R.id.back);
        mSave = (Button) findViewById(R.id.save);
        mHead = (CircleImageView) findViewById(R.id.head);
        mxiangce = (Button) findViewById(R.id.xiangce);
        mpaizhao = (Button) findViewById(R.id.paizhao);
        mBack.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mxiangce.setOnClickListener(this);
        mpaizhao.setOnClickListener(this);
        // The cached entry is cast and used without a null check, so this screen expects a login
        // to have stored "user" already.
        ACache aCache = ACache.get(getBaseContext());
        user = (TUser) aCache.getAsObject("user");
        // A non-empty header_icon such as "a.png" loads SERVER_URL + "/a.png", with the default
        // picture as placeholder. An empty one shows only the default picture.
        if(!TextUtils.isEmpty(user.getHeader_icon())) {
            Picasso.with(getBaseContext()).load(UrlConstant.SERVER_URL + "/" + user.getHeader_icon()).placeholder(R.mipmap.notouxiang).into(mHead);
        }else{
            Picasso.with(getBaseContext()).load(R.mipmap.notouxiang).into(mHead);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.save:
                // With no picture chosen the click does nothing. Without a network a toast is
                // shown instead of uploading.
                if(strImgPath != null) {
                    if (LecoUtils.isNetworkAvailable(getBaseContext())){
                        alerthead(user.getId(), strImgPath);
                    }else
                        Toast.makeText(getBaseContext(),"网络不可用",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.xiangce:
                // Opens the gallery on external image content; the chosen item comes back under
                // REQUEST_CODE_PICK.
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(pickIntent, REQUEST_CODE_PICK);
                break;
            case R.id.paizhao:
                // The file is fixed before the camera starts, because the camera writes the full
                // image to the EXTRA_OUTPUT file and the result handler reads it back from
                // mPhotoFile. strImgPath moves only when a shot comes back, so a cancelled camera
                // leaves the earlier picture (or none) to save.
                new File(LecoConstant.SDCARD_PATH_PHOTO).mkdirs();
                mPhotoFile = new File(LecoConstant.SDCARD_PATH_PHOTO + "leco_" + System.currentTimeMillis() + ".png");
                Intent intt = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                intt.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(mPhotoFile));
                startActivityForResult(intt, USER_PIC_SELECT_CODE);
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera returns another code and leaves strImgPath and the shown
        // avatar unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK:// 从图库中选择图片
                    if (data != null) {
                        Uri imageuri = data.getData();
                        Cursor cursor = null;
                        if (imageuri != null
                                && imageuri.getScheme().compareTo(
                                ContentResolver.SCHEME_FILE) == 0) {
                            strImgPath = imageuri.toString().replace("file://",
                                    "");
                        } else if (imageuri != null) {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            cursor = getContentResolver().query(imageuri, proj, null,
                                    null, null);
                            int column_index = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // Only the first row is read; an empty cursor leaves strImgPath as it
                            // was.
                            if (cursor.moveToFirst()) {
                                strImgPath = cursor.getString(column_index);
                            }
                        }
                        // The picked original is only read here. strImgPath then moves to a new
                        // timestamped file in the photo folder, so Save uploads this re-encoded
                        // thumbnail rather than the gallery file.
                        Bitmap bitmap = LecoUtils.getImageThumbnail(strImgPath, 400, 400);
                        mHead.setImageBitmap(bitmap);
                        new File(LecoConstant.SDCARD_PATH_PHOTO).mkdirs();
                        strImgPath = LecoConstant.SDCARD_PATH_PHOTO + "leco_" + System.currentTimeMillis() + ".png";
                        mPhotoFile = new File(strImgPath);
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(mPhotoFile);
                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG,
                                    100, out);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (out != null) {
                                    out.flush();
                                    out.close();
                                }
                                // The cursor is closed in the same finally as the stream, after
                                // the thumbnail has been written.
                                if (cursor != null) {
                                    cursor.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                case USER_PIC_SELECT_CODE:// 拍照获得图片
                    if ("" != strImgPath) {
                        // Reads the full image the camera wrote to the file fixed before launch.
                        // The image is downscaled, shown, and saved again under a fresh
                        // timestamped name that strImgPath and mPhotoFile then point to.
                        Bitmap bitmap = LecoUtils.getImageThumbnail(mPhotoFile.getPath(),
                                400, 400);
                        mHead.setImageBitmap(bitmap);
                        strImgPath = LecoConstant.SDCARD_PATH_PHOTO + "leco_" + System.currentTimeMillis() + ".png";
                        System.err.println("strImgPath = " + strImgPath);
                        mPhotoFile = new File(strImgPath);
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(mPhotoFile);

                            bitmap.compress(Bitmap.CompressFormat.PNG,
                                    100, out);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (out != null) {
                                    out.flush();
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Shows a progress dialog, then posts the user id, client type, current token and the image
     * file as a multipart request to UrlConstant.alerthead. The listener closes the dialog first
     * on every reply.
     */
    private void alerthead(int id, String imgPath){
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView content = (TextView) alertDialog.findViewById(R.id.hint_content);
        content.setText("正在修改头像...");
        AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
        HttpMultipartEntity httpParms = new HttpMultipartEntity();
        httpParms.add("user_id", id);
        httpParms.add("client_type", "android");
        httpParms.add("token", UserCache.token);
        httpParms.addFile("file", imgPath);
        httpTask.asyncHttpPostMultipartTask(UrlConstant.alerthead, httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                alertDialog.dismiss();
                // An empty result only closes the dialog; the user sees no message and stays on
                // this screen.
                if(!TextUtils.isEmpty(result)){
                    MLog.e("修改头像 = " + result);
                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // On code 200, the new token is stored before the user is parsed so that
                        // setToken copies it. The user is written back under the same "user" key
                        // that initUI and the password screen read.
                        if(code == 200){
                            JSONObject data = jsonObject.getJSONObject("data");
                            UserCache.token = data.getString("token");
                            JSONObject object = data.getJSONObject("user");
                            Gson gson = GsonUtil.getGson();
                            TUser user = gson.fromJson(object.toString(),new TypeToken<TUser>(){}.getType());
                            user.setToken(UserCache.token);
                            UserCache.isLogin = true;
                            UserCache.userid = user.getId();
                            ACache aCache = ACache.get(getBaseContext());
                            aCache.put("user", user);
                            setResult(RESULT_OK);
                            finish();
                        }else {
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
