// Part of the host that stands in for Android and the game page here (Robolectric): starts
// MainActivity as the launcher does, calls JSBridge methods as the page's JavaScript would, and
// lets the main looper and the app's threads finish.
package com.enjoy.csjs;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivivan.myapplication.GameSysWebView;
import com.mivivan.myapplication.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

public class GamePage {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public GamePage() {
        // the device's id, as a real device has one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "host-device-1");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        settle();
    }

    public WebView webView() {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.gameX5WebViewContent)).getChildAt(0);
    }

    public Object bridge() {
        return shadowOf(webView()).getJavascriptInterface(GameSysWebView.JS_BRIDGE_NAME);
    }

    /**
     * Calls the bridge method as the page does: (callback) or (callback, info), missing ones null.
     */
    public Object call(String method, String callback, String info) throws Exception {
        Object bridge = bridge();
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() <= 2 && m.getDeclaringClass() != Object.class) {
                Object[] args = m.getParameterCount() == 1 ? new Object[]{callback} : new Object[]{callback, info};
                Object result = m.invoke(bridge, args);
                settle();
                return result;
            }
        }
        throw new NoSuchMethodException("JSBridge." + method);
    }

    /**
     * Runs the main looper until it and the threads the app started (Thread-N, pool-N-thread-M)
     * have been quiet for 100 ms, for at most 20 seconds.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (appThreadsRunning() || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= 100) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean appThreadsRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (thread.isAlive() && (name.matches("Thread-\\d+") || name.matches("pool-\\d+-thread-\\d+"))) {
                return true;
            }
        }
        return false;
    }
}
