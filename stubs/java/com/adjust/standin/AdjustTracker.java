// Stand-in for the Adjust tracker (an ad-measurement service, not rebuilt here): the listener
// that the game SDK stand-in registers with its ListenerDispatcher. It records and logs each
// event name and lifecycle call it gets.
package com.adjust.standin;

import android.content.Context;
import android.util.Log;

import cn.pribevel.gamesdk.core.lifecycle.LifecycleListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdjustTracker implements LifecycleListener {
    // what the tracker got, in order: event names, and lifecycle calls as "onResume" etc.
    public static final List<String> RECORDED = new CopyOnWriteArrayList<>();

    private static void record(String what) {
        RECORDED.add(what);
        Log.i("StandIn", "tracker " + what);
    }

    @Override
    public void onCreate(Context context) {
        record("onCreate");
    }

    @Override
    public void onStart(Context context) {
        record("onStart");
    }

    @Override
    public void onStartWithData(Context context, HashMap<String, Object> data) {
        record("onStart");
    }

    @Override
    public void onResume(Context context) {
        record("onResume");
    }

    @Override
    public void onEvent(Context context, HashMap<String, Object> data) {
        record(String.valueOf(data.get("event")));
    }

    @Override
    public void onPause(Context context) {
        record("onPause");
    }

    @Override
    public void onPause(Context context, HashMap<String, Object> data) {
        record("onPause");
    }

    @Override
    public void onStop(Context context) {
        record("onStop");
    }

    @Override
    public void onDestroy(Context context) {
        record("onDestroy");
    }

    @Override
    public void onLowMemory(Context context) {
        record("onLowMemory");
    }
}
