/*
 * Compares dotted version strings, and downloads an update package through the system
 * DownloadManager. When that download finishes, it opens the package installer. run reads
 * update_url from an answer JSON, enqueues the download and remembers its id. onReceive, acting on
 * download-complete broadcasts, ignores every other id. Because downloadId is held on the
 * instance, the receiver that gets the broadcast has to be the same object that called run.
 */
package com.mivivan.myapplication;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.mivivan.myapplication.Util.GWLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App 更新: 用 DownloadManager 下载审核应答中的 update_url, 下载完成后打开安装界面
 */
public class AppUpdate extends BroadcastReceiver {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private final Context mContext;
    /**
     * -1 means no download has been enqueued yet, so onReceive drops every broadcast until run
     * stores a real id.
     */
    private long downloadId = -1;

    public AppUpdate(Context context) {
        mContext = context;
    }

    /**
     * 逐段比较版本号 (如 1.2.10 > 1.2.9); orEqual 为 true 时相同的版本也算
     */
    public static boolean checkUpate(Context context, String version, boolean orEqual) {
        // Example: 1.2.10 against 1.2.9 splits into [1,2,10] and [1,2,9], and index 2 gives 10 >
        // 9, so the result is true. 1.2 against 1.2.0 pads the missing part with 0, finds no
        // difference and returns orEqual.
        String[] newer = version.trim().split("\\.");
        String[] installed = GameUtils.getAppVersion(context).split("\\.");
        for (int i = 0; i < Math.max(newer.length, installed.length); i++) {
            int a = part(newer, i);
            int b = part(installed, i);
            if (a != b) {
                return a > b;
            }
        }
        return orEqual;
    }

    /**
     * A missing position and a non-numeric part both count as 0. So an empty installed version, or
     * a part like beta, compares as 0.
     */
    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void run(String auditAnswer) {
        try {
            String url = new JSONObject(auditAnswer).getString("update_url");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(APK_MIME_TYPE);
            // The file is named update.apk in the Downloads folder of the app's external files
            // directory.
            request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "update.apk");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadId = manager.enqueue(request);
        } catch (JSONException e) {
            // A missing update_url or an answer that is not JSON is only logged, and downloadId
            // keeps its previous value.
            GWLogUtil.e("AppUpdate, no update_url: " + e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // -1 is the default when the broadcast carries no download id.
        if (id == -1 || id != downloadId) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Null here means the download left no file, so no installer is opened.
        Uri apk = manager.getUriForDownloadedFile(id);
        if (apk == null) {
            GWLogUtil.e("AppUpdate, download " + id + " failed.");
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apk, APK_MIME_TYPE);
        // NEW_TASK lets a Context that is not an Activity start the installer. The read grant lets
        // the installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
