/*
 * Handles download manager broadcasts for the download id that AppVersionChecker saves through
 * SharedPreUtil. On a completion broadcast it queries that download's status, opens the package
 * installer on success and shows a toast on failure, and it only logs the other states.
 * Notification-click broadcasts are accepted and ignored.
 */
package com.talnemex.travel.client.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

public class DownLoadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // The intent's own download id extra is never read, so the stored id alone decides which
        // record is checked, even when some other download finished.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {

            DownloadManager.Query query = new DownloadManager.Query();
            long id = SharedPreUtil.getDownloadId(context);
            // A negative stored id means there is nothing to look up, and no cursor is opened.
            if (id >= 0) {
                query.setFilterById(id);

                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = dm.query(query);
                // When no row matches the id, the status check is skipped but the cursor is still
                // closed below.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    switch (c.getInt(columnIndex)) {
                        // Paused and pending fall through to the running case, so each logs its
                        // own message and those below it before stopping at that break.
                        case DownloadManager.STATUS_PAUSED:
                            MLog.e("STATUS_PAUSED");
                        case DownloadManager.STATUS_PENDING:
                            MLog.e("STATUS_PENDING");
                        case DownloadManager.STATUS_RUNNING:
                            //下载中
                            MLog.e("STATUS_RUNNING");
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            //下载完成
                            MLog.e("下载完成");
                            // The local URI points at the saved file, which is opened with the
                            // package archive MIME type. NEW_TASK is required because a receiver's
                            // context is not an activity.
                            String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.setDataAndType(Uri.parse(filePath), "application/vnd.android.package-archive");
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(installIntent);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            //下载失败
                            MLog.e("STATUS_FAILED");
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                c.close();
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {

        }
    }
}
