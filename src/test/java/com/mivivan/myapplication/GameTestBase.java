package com.mivivan.myapplication;

import android.app.Dialog;
import android.view.View;

import com.adjust.standin.AdjustTracker;
import com.enjoy.csjs.GamePage;
import com.enjoy.csjs.LoginServer;
import com.enjoy.csjs.RecordingWebView;
import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;

import cn.pribevel.gamesdk.base.PribeVelGame;

/**
 * Starts MainActivity as the launcher does, with the login-server stand-in behind RequestAddress,
 * and lets a test call the bridge as the page would. The app's statics live on between tests in
 * Robolectric's class loader, so each test starts from a fresh state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class GameTestBase {
    protected LoginServer server;
    protected GamePage page;

    @Before
    public void resetAndServe() throws Exception {
        Gloable.appinfo.clear();
        Gloable.langMoney = new JSONObject();
        Gloable.orders = null;
        Gloable.rechargeProto.clear();
        Gloable.IS_OPEN_CUSTOMER = false;
        Gloable.isLogging = false;
        MainActivity.initSucFlag = false;
        MainActivity.loginSucFlag = true;
        MainActivity.writeflist.clear();
        SdkWrap.isShowFloat = true;
        clearStatic(SdkWrap.class, "instance");
        clearStatic(PribeVelGame.class, "instance");
        WebViewUrlProtocol.setBaseUrl(null);
        WebViewUrlProtocol.setupNewFileCfg("{}");
        WebViewUrlProtocol.setupJsFileCfg(null, null, null);
        AdjustTracker.RECORDED.clear();
        RecordingWebView.SCRIPTS.clear();
        server = new LoginServer();
        server.pointRequestAddress();
    }

    @After
    public void stopServer() {
        server.stop();
        if (fileServer != null) {
            fileServer.stop(0);
        }
    }

    /** What a plain web server on this machine serves (path to bytes), and how often each path was fetched. */
    protected final Map<String, byte[]> files = new ConcurrentHashMap<>();
    protected final Map<String, Integer> fetches = new ConcurrentHashMap<>();
    private HttpServer fileServer;

    /** Starts that server; returns its base URL. */
    protected String serveFiles() throws Exception {
        fileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fileServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = files.get(path);
            fetches.merge(path, 1, Integer::sum);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        fileServer.start();
        return "http://127.0.0.1:" + fileServer.getAddress().getPort();
    }

    private static void clearStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected GamePage start() {
        page = new GamePage();
        return page;
    }

    /** Calls the bridge and returns the scripts the app sent to the page for it. */
    protected List<String> call(String method, String callback, String info) throws Exception {
        int before = RecordingWebView.SCRIPTS.size();
        page.call(method, callback, info);
        return new ArrayList<>(RecordingWebView.SCRIPTS.subList(before, RecordingWebView.SCRIPTS.size()));
    }

    protected static Dialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Clicks the view that shows this text in a dialog's window. */
    protected static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        GamePage.settle();
    }

    /** Logs the page in, as `login cb {}` does. */
    protected String login() throws Exception {
        List<String> sent = call("login", "cb", "{}");
        return sent.isEmpty() ? null : sent.get(0);
    }
}
