/*
 * Answers WebView resource requests from a disk cache in the app's files directory. It downloads
 * and stores a file whenever the cached copy is missing or stale. The three code URLs set by
 * setupJsFileCfg are cached under fixed names, and a copy counts as fresh when its version key
 * holds the requested URL. Other URLs under baseUrl are looked up by path in the MD5 map from
 * setupNewFileCfg, and a copy counts as fresh when its MD5 matches. intercept and clearLResCache
 * do nothing until setContext has run. A null answer sends the request to the network as usual.
 */
package com.mivivan.myapplication.KView;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.mivivan.myapplication.GameUtils;
import com.mivivan.myapplication.MainActivity;
import com.mivivan.myapplication.Util.GWLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;

/**
 * 游戏资源缓存: main.js, data.ss, preload.ss 按版本缓存, baseUrl 下的资源按 MD5 缓存.
 * 缓存在 App 自己的 files 目录中.
 */
public class WebViewUrlProtocol {
    private static final String CACHE_DIR = "gameres";
    // 缓存文件名, 版本键 (与 MainActivity.deleteDownlist 一致)
    private static final String[][] CODE_FILES = {
            {"main.js", "gameVer"}, {"data.ss", "dataVer"}, {"preload.ss", "preloadVer"}};

    /**
     * Holds the application context, so the cache never keeps an Activity alive.
     */
    private static Context mContext = null;
    private static String baseUrl = null;
    /**
     * Starts empty, so no baseUrl resource is cached until setupNewFileCfg succeeds. Bad JSON
     * keeps the previous map.
     */
    private static JSONObject fileCfg = new JSONObject();
    /**
     * Each index matches CODE_FILES. The entries stay null until setupJsFileCfg runs, and
     * url.equals(null) is false, so nothing matches before then.
     */
    private static String[] codeUrls = new String[CODE_FILES.length];

    public static void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    // 资源路径 -> MD5
    public static void setupNewFileCfg(String md5Json) {
        try {
            fileCfg = new JSONObject(md5Json);
        } catch (JSONException e) {
            GWLogUtil.e("WebViewUrlProtocol, bad md5 config: " + e);
        }
    }

    public static void setupJsFileCfg(String jsUrl, String dataUrl, String preloadUrl) {
        // The arguments must come in the order main.js, data.ss, preload.ss to line up with
        // CODE_FILES.
        codeUrls = new String[]{jsUrl, dataUrl, preloadUrl};
    }

    // 清空缓存和记录的版本
    public static void clearLResCache() {
        if (mContext == null) {
            return;
        }
        // Removes the whole gameres tree, then blanks each version key, so every code file is
        // downloaded again on its next request.
        deleteAll(new File(mContext.getFilesDir(), CACHE_DIR));
        for (String[] codeFile : CODE_FILES) {
            GameUtils.setCodeAndData(mContext, codeFile[1], "");
        }
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete cannot remove a
     * directory that is not empty. Deletion failures are ignored.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * 页面请求: 缓存中的资源作答, 其余返回 null 交给 WebView
     */
    public static WebResourceResponse intercept(String url) {
        if (mContext == null || url == null) {
            return null;
        }
        File cacheDir = new File(mContext.getFilesDir(), CACHE_DIR);
        for (int i = 0; i < CODE_FILES.length; i++) {
            // Code URLs must match exactly, query string included. They are checked before
            // baseUrl, so they win when both would apply.
            if (url.equals(codeUrls[i])) {
                return codeFile(url, new File(cacheDir, CODE_FILES[i][0]), CODE_FILES[i][1]);
            }
        }
        if (baseUrl != null && url.startsWith(baseUrl)) {
            // Example: baseUrl B and url B/img/a.png?v=3#x give the path img/a.png, which is
            // cached as res/img/a.png.
            String path = url.substring(baseUrl.length()).replaceFirst("[?#].*$", "").replaceFirst("^/+", "");
            // A path that is not in the map returns null, and the file loads from the network
            // without being cached.
            String md5 = fileCfg.optString(path, null);
            if (md5 != null) {
                return md5File(url, new File(cacheDir, "res/" + path), md5);
            }
        }
        return null;
    }

    private static WebResourceResponse codeFile(String url, File file, String versionKey) {
        // Locks on the interned path string, so two WebView threads never write the same file at
        // once, while different files do not block each other.
        synchronized (file.getPath().intern()) {
            // The stored version value is the URL itself, so a new version URL or a deleted file
            // forces a download. If that download fails, the old cached file is not served.
            if (!(url.equals(GameUtils.getCodeAndData(mContext, versionKey)) && file.exists())) {
                byte[] bytes = download(url);
                if (bytes == null || !write(file, bytes)) {
                    return null;
                }
                // Recorded only after a complete write. If the write fails, the old key stays and
                // the next request tries again.
                GameUtils.setCodeAndData(mContext, versionKey, url);
            }
            return fromFile(file);
        }
    }

    private static WebResourceResponse md5File(String url, File file, String md5) {
        synchronized (file.getPath().intern()) {
            // The whole cached file is read and hashed on every request.
            if (file.exists() && md5.equalsIgnoreCase(fileMd5(file))) {
                return fromFile(file);
            }
            byte[] bytes = download(url);
            if (bytes == null) {
                return null;
            }
            // A download whose MD5 differs from the map is still served from memory but is not
            // written, so the next request downloads it again.
            if (md5.equalsIgnoreCase(GameUtils.md5(bytes)) && write(file, bytes)) {
                return fromFile(file);
            }
            GWLogUtil.e("WebViewUrlProtocol, md5 mismatch, not cached: " + url);
            return response(file.getName(), new ByteArrayInputStream(bytes));
        }
    }

    private static byte[] download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            // Allows 10 seconds to connect and 30 to read. No body is sent, so the request is a
            // plain GET.
            conn.setReadTimeout(30 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return GameUtils.readAll(in);
            }
        } catch (IOException e) {
            GWLogUtil.e("WebViewUrlProtocol, download failed: " + url + ", " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // 写入期间登记在 MainActivity.writeflist, 写了一半的文件由 deleteDownlist 删除
    private static boolean write(File file, byte[] bytes) {
        // The entry records the path and the expected byte count while the write is in progress.
        // It is removed in finally, whether the write succeeds or fails.
        HashMap<String, Integer> entry = new HashMap<>();
        entry.put(file.getPath(), bytes.length);
        MainActivity.writeflist.add(entry);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            GWLogUtil.e("WebViewUrlProtocol, write failed: " + file + ", " + e);
            // A partly written file is deleted, so a later exists check cannot pick it up.
            file.delete();
            return false;
        } finally {
            MainActivity.writeflist.remove(entry);
        }
        return true;
    }

    private static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return GameUtils.md5(GameUtils.readAll(in));
        } catch (IOException e) {
            // A null hash never equals a map entry, so an unreadable file is downloaded again.
            return null;
        }
    }

    private static WebResourceResponse fromFile(File file) {
        try {
            // The open stream goes to the WebResourceResponse for the WebView to read.
            return response(file.getName(), new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    private static WebResourceResponse response(String name, InputStream data) {
        // main.js is always given the JavaScript type. Any name for which no type can be guessed
        // falls back to application/octet-stream.
        String mime = name.endsWith(".js") ? "application/javascript" : URLConnection.guessContentTypeFromName(name);
        // Every cached answer is reported as 200 OK in UTF-8, with a wildcard
        // Access-Control-Allow-Origin header.
        return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8", 200, "OK",
                Collections.singletonMap("Access-Control-Allow-Origin", "*"), data);
    }
}
