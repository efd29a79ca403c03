/*
 * Exercises the WebView client's request interception, which serves game code and listed resources
 * from copies kept under the app's files directory. A local file server counts fetches, so a
 * repeated request with no new fetch shows that a stored copy answered it. Main scripts are keyed
 * by version and language, listed resources by their md5, and unlisted URLs get null so the
 * WebView loads them itself. Clearing the cache, a partly written file or a new app version each
 * drop stored data.
 */
package com.mivivan.myapplication;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ResourceCacheTest extends GameTestBase {
    private String base;

    /**
     * Calls shouldInterceptRequest on the page's WebView client with a minimal GET request for
     * this URL. It returns the body decoded as UTF-8, or null when the client does not intercept.
     */
    private String page(String url) throws Exception {
        WebView view = page.webView();
        WebResourceResponse response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        });
        return response == null ? null : new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    private void serve(String path, String body) {
        files.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    private void codeCfg(String lang, String jsVersion) throws Exception {
        // Sends codeCfg with the local server as baseUrl. curLang and jsVersion select the
        // expected script path; for example, en and 1 give /client/1/en_main.js.
        call("codeCfg", "cb", "{\"baseUrl\":\"" + base + "\",\"curLang\":\"" + lang + "\",\"jsVersion\":\"" + jsVersion
                + "\",\"protoVersion\":\"2\",\"langMoney\":{\"en\":\"USD\"}}");
    }

    private int fetches(String path) {
        return fetches.getOrDefault(path, 0);
    }

    private void startServing() throws Exception {
        base = serveFiles();
        start();
    }

    @Test
    public void mainJsIsFetchedOncePerVersionAndCnUsesMainJs() throws Exception {
        startServing();
        serve("/client/1/en_main.js", "en1");
        serve("/client/2/en_main.js", "en2");
        serve("/client/1/main.js", "cn1");
        codeCfg("en", "1");
        assertEquals("en1", page(base + "/client/1/en_main.js"));
        assertEquals("en1", page(base + "/client/1/en_main.js"));
        // Two reads and one fetch: the second answer comes from the stored copy.
        assertEquals(1, fetches("/client/1/en_main.js"));
        // A URL outside the configured code path is not intercepted.
        assertNull(page(base + "/other.js"));
        // A new jsVersion makes the new version's path be fetched, also only once.
        codeCfg("en", "2");
        assertEquals("en2", page(base + "/client/2/en_main.js"));
        assertEquals(1, fetches("/client/2/en_main.js"));
        // For cn the file is main.js without a language prefix.
        codeCfg("cn", "1");
        assertEquals("cn1", page(base + "/client/1/main.js"));
    }

    @Test
    public void listedResourceIsServedFromCacheWhileItsMd5Matches() throws Exception {
        startServing();
        // urlBase sets the prefix that md5Cfg keys are relative to, so img/a.png maps to
        // /res/img/a.png.
        call("urlBase", "cb", base + "/res/");
        serve("/res/img/a.png", "A");
        call("md5Cfg", "cb", "{\"img/a.png\":\"" + GameUtils.md5("A".getBytes()) + "\"}");
        // A query string on the URL does not stop the path from matching its md5 entry.
        assertEquals("A", page(base + "/res/img/a.png?v=1"));
        assertEquals("A", page(base + "/res/img/a.png?v=1"));
        assertEquals(1, fetches("/res/img/a.png"));
        assertNull(page(base + "/res/img/unlisted.png"));
        // Once the listed md5 becomes that of B, the stored A no longer matches, so the file is
        // fetched a second time.
        serve("/res/img/a.png", "B");
        call("md5Cfg", "cb", "{\"img/a.png\":\"" + GameUtils.md5("B".getBytes()) + "\"}");
        assertEquals("B", page(base + "/res/img/a.png"));
        assertEquals(2, fetches("/res/img/a.png"));
    }

    @Test
    public void clearLResCacheMakesTheNextRequestFetchAgain() throws Exception {
        startServing();
        serve("/client/1/en_main.js", "en1");
        codeCfg("en", "1");
        page(base + "/client/1/en_main.js");
        // clearLResCache drops the stored script, so the same version is fetched again.
        call("clearLResCache", "cb", null);
        assertEquals("en1", page(base + "/client/1/en_main.js"));
        assertEquals(2, fetches("/client/1/en_main.js"));
    }

    @Test
    public void halfWrittenFileIsDeletedAndItsVersionForgotten() throws Exception {
        startServing();
        // Leaves an unfinished write behind: a file on disk, a stored gameVer and a writeflist
        // entry for its path. deleteDownlist must remove the file, blank gameVer and empty the
        // list.
        File half = new File(page.activity.getFilesDir(), "gameres/main.js");
        half.getParentFile().mkdirs();
        Files.write(half.toPath(), "half".getBytes());
        GameUtils.setCodeAndData(page.activity, "gameVer", "some-url");
        HashMap<String, Integer> writing = new HashMap<>();
        writing.put(half.getPath(), 100);
        MainActivity.writeflist.add(writing);
        page.activity.deleteDownlist();
        assertFalse(half.exists());
        assertEquals("", GameUtils.getCodeAndData(page.activity, "gameVer"));
        assertEquals(0, MainActivity.writeflist.size());
    }

    @Test
    public void newAppVersionClearsTheCacheAtStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cached = new File(context.getFilesDir(), "gameres/main.js");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "old".getBytes());
        // A stored appVer older than the build's 1.0.0 makes start() delete the gameres copy and
        // store the current version.
        GameUtils.setCodeAndData(context, "appVer", "0.9.0");
        start();
        assertFalse(cached.exists());
        assertEquals("1.0.0", GameUtils.getCodeAndData(context, "appVer"));
    }
}
