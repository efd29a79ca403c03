/*
 * Declares the callbacks a listener receives for each lifecycle step of the host and for free-form
 * events. Every callback gets a Context, and the variants that take data also carry a map from key
 * to value.
 */
package cn.pribevel.gamesdk.core.lifecycle;

import android.content.Context;

import java.util.HashMap;

/**
 * 生命周期和事件的监听者, 由 ListenerDispatcher 分发
 */
public interface LifecycleListener {
    void onCreate(Context context);

    void onStart(Context context);

    void onStartWithData(Context context, HashMap<String, Object> data);

    void onResume(Context context);

    void onEvent(Context context, HashMap<String, Object> data);

    void onPause(Context context);

    void onPause(Context context, HashMap<String, Object> data);

    void onStop(Context context);

    void onDestroy(Context context);

    void onLowMemory(Context context);
}
