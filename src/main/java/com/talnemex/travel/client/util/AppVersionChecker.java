/*
 * Asks the server for the latest app version and offers to download it when it is newer.
 * getServerVersion posts the request, and the listener parses the JSON reply; a code of 200 with
 * data whose version_code beats the installed one opens an upgrade dialog, and every other outcome
 * shows an up-to-date toast. Accepting the dialog downloads at once if storage write permission is
 * held, and otherwise only requests that permission; the public download() can then retry with the
 * saved serverVersion. Each enqueued download id is stored through SharedPreUtil, where
 * DownLoadReceiver reads it.
 */
package com.talnemex.travel.client.util;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.model.TVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionChecker {

    /**
     * Request code given to requestPermissions, so the activity's permission result can be matched
     * to this request.
     */
    public static final int PERMISSION_REQ_STORAGE = 125;
    TVersion serverVersion;
    /**
     * Turns COMPELTED after a non-empty reply is handled; an empty reply or a JSON parse error
     * leaves it LOADING.
     */
    STATUS status = STATUS.LOADING;

    public STATUS getStatus() {
        return status;
    }

    private Activity mActivity;

    public AppVersionChecker(Activity activity) {
        mActivity = activity;
    }

    public enum STATUS {
        LOADING, COMPELTED
    }


    /**
     * 查询当前版本信息的监听
     */
    public interface OnQueryCompleteListener {
        void onQueryComplete(TVersion versionInfo);
    }

    private AsyncHttpTask.HttpGsonResponseListener mHttpListener = new AsyncHttpTask.HttpGsonResponseListener() {

        @Override
        public void onComplete(String result) {
            // A null or empty result skips everything, including the status change, and shows no
            // message.
            boolean empty = TextUtils.isEmpty(result);
            try {
                if (!empty) {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    jsonObject.getString("msg");

                    MLog.e("版本检测里面的接口=============" + result);

                    if (code == 200) {
                        if (jsonObject.isNull("data")) {
                            Toast.makeText(mActivity, "已经是最新版本", Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject data = jsonObject.getJSONObject("data");
                            serverVersion = GsonUtilT.g.fromJson(data.toString(), TVersion.class);
                            // Example: a server version_code of 12 against an installed 11 opens
                            // the dialog, while 11 against 11 only shows the toast. If the
                            // installed code cannot be read it counts as 0, so any positive server
                            // code prompts.
                            if (serverVersion!=null&&serverVersion.getVersion_code() > getCurrentVersion()) {
                                showDownLoadDialog(serverVersion);
                            } else {
                                Toast.makeText(mActivity, "已经是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Toast.makeText(mActivity, "已经是最新版本", Toast.LENGTH_SHORT).show();
                    }
                    status = STATUS.COMPELTED;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Sends no post parameters; the reply arrives later in mHttpListener, so status stays LOADING
     * until it is handled.
     */
    public void getServerVersion() {

        AsyncHttpTask task = new AsyncHttpTask(mActivity);
        task.asyncHttpPostTask(UrlConstant.getAPPVersion, null, mHttpListener);

    }

    /**
     * Both buttons share one listener that tells them apart by the which value. Upgrade dismisses
     * the dialog and then either downloads or only requests WRITE_EXTERNAL_STORAGE, in which case
     * nothing downloads until download() is called. Later just dismisses the dialog.
     */
    private void showDownLoadDialog(final TVersion version) {
        CheckYNDialog.Builder builder = new CheckYNDialog.Builder(mActivity);
        builder.setTitle("有新版本需要升级！");
        builder.setMessage(version.getInfo());

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        boolean has_permission = false;
                        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            has_permission = true;
                        } else {
                            has_permission = false;
                        }
                        if (!has_permission) {
                            ActivityCompat.requestPermissions(mActivity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQ_STORAGE);

                        } else {
                            download(version);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();

                        break;
                }
            }
        };
        builder.setPositiveButton("升级", onClickListener);
        builder.setNegativeButton("下次升级", onClickListener);
        builder.create().show();
    }

    // 获取当前客户端版本信息
    private int getCurrentVersion() {
        // Stays 0 when the package lookup throws, because the exception is swallowed.
        int versionCode = 0;
        try {
            PackageManager pm = mActivity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
            versionCode = pi.versionCode;

        } catch (Exception e) {

        }
        return versionCode;
    }

    /**
     * Does nothing until a 200 reply with data has been parsed. serverVersion is kept even when it
     * was not newer, so this method does not repeat the version comparison.
     */
    public void download() {
        if (serverVersion != null) {
            download(serverVersion);
        }
    }

    private void download(TVersion version) {

        MLog.e("下载地址version.getUrl()===" + version.getUrl());

        DownloadManager dm = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.getUrl()));
        request.setAllowedOverRoaming(false);
        //允许WiFi和移动网络下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's file extension: an .apk URL gives the package archive
        // type, and an unknown extension gives null.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(version.getUrl()));
        request.setMimeType(mimeString);
        //在通知栏中显示
        request.setTitle("最美向应");
        request.setDescription("xiangying.apk");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "xiangying.apk");

        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        // Removing the previous record before enqueueing leaves the stored id naming the latest
        // request, which is the one DownLoadReceiver looks up.
        long oldId = SharedPreUtil.getDownloadId(mActivity);
        if (oldId > -1) {
            dm.remove(oldId);//删除旧的没下载完的文件，记录只保留一条
        }
        long downloadId = dm.enqueue(request);
        SharedPreUtil.setDownloadId(mActivity, downloadId);

    }
}
