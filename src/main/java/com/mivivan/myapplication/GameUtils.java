/*
 * Collects static helpers used by the other classes: app and device info, a network check, a
 * blocking HTTP POST, stream reading, MD5 signing, and a key-value store in the SharedPreferences
 * file code_data. updateAppDelRes ties that store to WebViewUrlProtocol: a changed version name
 * clears the resource cache, then the new version is recorded. sendPost and readAll do their I/O
 * on the calling thread, so callers run them on worker threads, as CpOrder does.
 */
package com.mivivan.myapplication;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.mivivan.myapplication.KView.WebViewUrlProtocol;
import com.mivivan.myapplication.Util.GWLogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * 工具方法
 */
public class GameUtils {
    /**
     * The SharedPreferences file name used by both setCodeAndData and getCodeAndData.
     */
    private static final String CODE_DATA = "code_data";

    public static void log(String msg) {
        GWLogUtil.d(msg);
    }

    public static String getLocalLanguage(Context context) {
        // Returns the language code of the configuration's primary locale, for example en.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * 安装的 App 版本与上次启动时不同则清除资源缓存, 然后记下这个版本
     */
    public static void updateAppDelRes(Context context) {
        String appVer = getAppVersion(context);
        // On first launch the stored value is the empty default, so any non-empty version causes a
        // clear. If getAppVersion fails it returns an empty string, which matches that default,
        // and nothing is cleared.
        if (!appVer.equals(getCodeAndData(context, "appVer"))) {
            WebViewUrlProtocol.clearLResCache();
            setCodeAndData(context, "appVer", appVer);
        }
    }

    /**
     * 读取 assets 下的 properties 文件到 Gloable.appinfo
     */
    public static void readAppInfo(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            Properties properties = new Properties();
            properties.load(in);
            for (String key : properties.stringPropertyNames()) {
                // Values are trimmed. A key that a later file also holds is overwritten by the
                // later value. A missing or unreadable asset is logged, and nothing from that file
                // is added.
                Gloable.appinfo.put(key, properties.getProperty(key).trim());
            }
        } catch (Exception e) {
            GWLogUtil.e("readAppInfo failed: " + assetName + ", " + e);
        }
    }

    public static boolean systemNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and the lack of an active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string here is read as version part 0 by AppUpdate.checkUpate.
            return "";
        }
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * POST data as a form ("form") or a JSON object ("json"); returns the body of a 200 answer,
     * or null.
     */
    public static String sendPost(String url, TreeMap data, int timeoutSeconds, String type) {
        HttpURLConnection conn = null;
        try {
            String body;
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Any type other than json is sent as a URL-encoded form.
            if ("json".equals(type)) {
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                body = new JSONObject((Map) data).toString();
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                StringBuilder form = new StringBuilder();
                for (Object o : data.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // Example: {a=1, b=x y} becomes a=1&b=x+y. The pairs come in key order because
                    // the TreeMap is sorted.
                    form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                body = form.toString();
            }
            // timeoutSeconds applies to both connecting and reading, converted to milliseconds.
            // For example, 3 becomes 3000.
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, is logged and returns null
            // without the body being read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                GWLogUtil.e("sendPost " + url + " answered " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Every exception becomes null, so callers get the same result for a timeout, a bad
            // URL or an I/O error.
            GWLogUtil.e("sendPost " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads in 8 KB chunks until read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * 记录资源版本等数据 (gameVer, dataVer, preloadVer ...)
     */
    public static void setCodeAndData(Context context, String key, String value) {
        // commit writes synchronously, so the value is on disk before this method returns.
        context.getSharedPreferences(CODE_DATA, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getCodeAndData(Context context, String key) {
        // A key that was never stored reads as an empty string.
        return context.getSharedPreferences(CODE_DATA, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 签名: 按键排序的 key=value 以 & 相连, 再接上密钥, 取 MD5
     */
    public static String generateMd5(TreeMap data, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Object o : data.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // Example: {a=1, b=2} with secret s hashes the text a=1&b=2&s. A null value appears as
            // null in that text.
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append(secret);
        return md5(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // Each byte becomes two lowercase hex digits, giving 32 characters for the 16-byte
                // digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform is required to support MD5, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
