// Stand-in for the publisher's game SDK (sign-in, billing, sharing, support center and event
// tracking; the real SDK is not served here). It signs in a guest account, answers every charge
// unpaid unless a test has set it to pay, shares through the system share sheet, and hands its
// lifecycle calls and events to the listeners of its ListenerDispatcher (the Adjust stand-in).
package cn.pribevel.gamesdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import cn.pribevel.gamesdk.base.entity.GameChargeInfo;
import cn.pribevel.gamesdk.base.entity.GameRoleInfo;
import cn.pribevel.gamesdk.base.entity.GameShareInfo;
import cn.pribevel.gamesdk.base.internal.ICallback;
import cn.pribevel.gamesdk.core.dispatch.ListenerDispatcher;
import cn.pribevel.gamesdk.core.dispatch.adjust.AdjustEventBean;

import com.adjust.standin.AdjustTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Scanner;
import java.util.UUID;

public class PribeVelGame {
    public static final String TAG = "StandIn";
    // the asset that names the tracker's events (keys as AdjustEventBean reads them)
    static final String EVENTS_ASSET = "adjust_event.json";
    private static PribeVelGame instance;

    private final ListenerDispatcher dispatcher = new ListenerDispatcher();
    private AdjustEventBean events;
    private final String guestId = "guest-" + UUID.randomUUID().toString().substring(0, 8);
    private String currentUserId;
    private boolean bound;
    private boolean paying;
    private GameRoleInfo role;
    private GameChargeInfo lastCharge;

    public static synchronized PribeVelGame getInstance() {
        if (instance == null) {
            instance = new PribeVelGame();
        }
        return instance;
    }

    public void initialize(Activity activity, boolean debug, ICallback callback) {
        if (events == null) {
            try (InputStream in = activity.getAssets().open(EVENTS_ASSET)) {
                events = AdjustEventBean.parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                Log.e(TAG, "no tracker events: " + e);
            }
            dispatcher.addListener(new AdjustTracker());
        }
        dispatcher.dispatchCreate(activity);
        callback.onResult(0, "");
    }

    public void login(Activity activity, boolean auto, ICallback callback) {
        currentUserId = guestId;
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject result = new JSONObject();
        try {
            result.put("user_id", currentUserId);
            result.put("timestamp", timestamp);
            result.put("cp_sign", UUID.nameUUIDFromBytes((currentUserId + timestamp).getBytes()).toString());
        } catch (JSONException e) {
            callback.onResult(1, e.toString());
            return;
        }
        Log.i(TAG, "login " + currentUserId);
        event(activity, events().eventLoginSuccess, null);
        callback.onResult(0, result.toString());
    }

    public void logout(Activity activity, ICallback callback) {
        Log.i(TAG, "logout " + currentUserId);
        currentUserId = null;
        callback.onResult(0, "");
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public boolean hasBindAccount() {
        return bound;
    }

    public void openBindAccount(Activity activity, ICallback callback) {
        bound = true;
        Log.i(TAG, "account bound " + currentUserId);
        callback.onResult(0, "");
    }

    public void onStart(Activity activity) {
        dispatcher.dispatchStart(activity);
    }

    public void onResume(Activity activity) {
        dispatcher.dispatchResume(activity);
    }

    public void onPause(Activity activity) {
        dispatcher.dispatchPause(activity);
    }

    public void onStop(Activity activity) {
        dispatcher.dispatchStop(activity);
    }

    public void onDestroy(Activity activity) {
        dispatcher.dispatchDestroy(activity);
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void eventCompleteFirstLoading(Activity activity) {
        event(activity, events().eventCompleteFirstLoading, null);
    }

    public void eventCompleteSecondLoading(Activity activity) {
        event(activity, events().eventCompleteSecondLoading, null);
    }

    public void roleCreate(Activity activity, GameRoleInfo info) {
        role = info;
        event(activity, events().eventRoleCreate, info);
    }

    public void roleLauncher(Activity activity, GameRoleInfo info) {
        role = info;
        event(activity, events().eventRoleLauncher, info);
    }

    public void roleUpgrade(Activity activity, GameRoleInfo info) {
        role = info;
        Log.i(TAG, "role upgrade " + info);
    }

    // the role last reported by the game
    public GameRoleInfo getRole() {
        return role;
    }

    public void eventChargeSuccess(Context context, String info) {
        event(context, events().eventChargeSuccess, info);
    }

    // the event names, all null before initialize has read them
    private AdjustEventBean events() {
        return events == null ? new AdjustEventBean() : events;
    }

    private void event(Context context, String name, Object detail) {
        if (name == null) {
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("event", name);
        if (detail != null) {
            data.put("detail", detail);
        }
        dispatcher.dispatchEvent(context, data);
    }

    // billing: unpaid (code 1) unless setPaying(true)
    public void charge(Activity activity, GameChargeInfo info, ICallback callback) {
        lastCharge = info;
        Log.i(TAG, "charge " + info + (paying ? " paid" : " unpaid"));
        callback.onResult(paying ? 0 : 1, paying ? "paid" : "unpaid");
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public GameChargeInfo getLastCharge() {
        return lastCharge;
    }

    public void invokeSdkSharing(Activity activity, GameShareInfo info, ICallback callback) {
        lineSharing(activity, info);
        callback.onResult(0, "");
    }

    public void lineSharing(Activity activity, GameShareInfo info) {
        Intent send = new Intent(Intent.ACTION_SEND);
        Uri image = info.image == null ? null : saveImage(activity, info.image);
        if (image != null) {
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, image);
        } else {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, info.title);
        }
        send.putExtra(Intent.EXTRA_TEXT, info.url == null ? info.desc : info.desc + " " + info.url);
        activity.startActivity(Intent.createChooser(send, info.title));
    }

    private static Uri saveImage(Context context, Bitmap image) {
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            return uri;
        } catch (Exception e) {
            Log.e(TAG, "image not saved: " + e);
            return null;
        }
    }

    public void openExitView(Activity activity, final ICallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(0, "");
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(1, "cancel");
                    }
                })
                .show();
    }

    public boolean isGmCenterEnable() {
        return true;
    }

    public void openGmCenter(Activity activity, ICallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("Customer center")
                .setMessage("User " + currentUserId + ", role " + role)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        callback.onResult(0, "");
    }
}
