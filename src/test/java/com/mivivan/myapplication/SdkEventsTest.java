/*
 * Checks how page events reach the SDK, the tracker and the floating support icon.
 * analysisLogEvent updates the SDK role and tracker only for some event types. Type 7 with
 * customer service enabled attaches the icon, whose state is read by reflection from
 * GWFloatingShow's singleton. The icon swaps between a dim hint view and an active view on touch
 * and after idle time, and a back key on it asks to exit. Customer service, pause and resume are
 * checked too.
 */
package com.mivivan.myapplication;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.adjust.standin.AdjustTracker;
import com.enjoy.csjs.GamePage;
import com.enjoy.csjs.R;
import com.enjoy.csjs.RecordingWebView;
import com.mivivan.myapplication.windows.GWFloatingShow;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.pribevel.gamesdk.base.PribeVelGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdkEventsTest extends GameTestBase {
    /**
     * Role payload for analysisLogEvent. role_level is sent as a string and is what the assertions
     * track from one event to the next.
     */
    private static String role(int evenType, String level) {
        return "{\"evenType\":" + evenType + ",\"server_id\":1,\"server_name\":\"s1\",\"role_vip\":0,"
                + "\"role_level\":\"" + level + "\",\"role_id\":\"r1\",\"role_name\":\"n\",\"curMoney\":0}";
    }

    /**
     * Reads a private field of the GWFloatingShow singleton by reflection, so the test can see
     * which root view and hint flag are current.
     */
    private static Object floating(String field) throws Exception {
        Field f = GWFloatingShow.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(GWFloatingShow.getInstance());
    }

    /**
     * The singleton outlives each test, so isFloatHint is forced to true to start every test from
     * the hint icon.
     */
    @Before
    public void hintIconFirst() throws Exception {
        Field f = GWFloatingShow.class.getDeclaredField("isFloatHint");
        f.setAccessible(true);
        f.set(GWFloatingShow.getInstance(), true);
    }

    @Test
    public void roleCreateAndUpgradeReachTheSdkAndOtherTypesNothing() throws Exception {
        start();
        // Type 6 sets the role in the SDK and records role_create.
        call("analysisLogEvent", "cb", role(6, "1"));
        assertTrue(PribeVelGame.getInstance().getRole().toString().contains("roleId=r1, roleName=n, roleLevel=1, serverCode=1"));
        assertTrue(AdjustTracker.RECORDED.contains("role_create"));
        call("analysisLogEvent", "cb", role(2, "2"));
        assertTrue(PribeVelGame.getInstance().getRole().toString().contains("roleLevel=2"));
        int recorded = AdjustTracker.RECORDED.size();
        // Type 3 changes neither the SDK role, whose level stays 2, nor the number of tracker
        // events.
        call("analysisLogEvent", "cb", role(3, "3"));
        assertTrue(PribeVelGame.getInstance().getRole().toString().contains("roleLevel=2"));
        assertEquals(recorded, AdjustTracker.RECORDED.size());
    }

    @Test
    public void enteringTheGameHandsBackToThePageAndShowsTheSupportIcon() throws Exception {
        start();
        // isOpenCustomer true turns customer service on through codeCfg, where the next test sets
        // Gloable.IS_OPEN_CUSTOMER directly instead.
        call("codeCfg", "cb", "{\"baseUrl\":\"http://127.0.0.1:1\",\"curLang\":\"en\",\"jsVersion\":\"1\",\"protoVersion\":\"2\",\"langMoney\":{\"en\":\"USD\"},\"isOpenCustomer\":true}");
        call("analysisLogEvent", "cb", role(7, "1"));
        assertTrue(AdjustTracker.RECORDED.containsAll(List.of("complete_2nd_loading", "role_launcher")));
        View icon = (View) floating("floatRootView");
        assertTrue(icon.isAttachedToWindow());
        assertTrue(icon.findViewById(R.id.gw_float_original) instanceof ImageView);
        // Back on the activity is passed to the page as backButtonEvent().
        page.activity.onBackPressed();
        GamePage.settle();
        assertEquals("backButtonEvent()", RecordingWebView.SCRIPTS.get(RecordingWebView.SCRIPTS.size() - 1));
    }

    private static void touch(View view, int action) {
        // Sends a touch at point (10, 10) with down time equal to event time, then settles so the
        // view's handlers run.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
        GamePage.settle();
    }

    @Test
    public void supportIconActivatesOnTouchOpensCenterOnTapAndFadesBack() throws Exception {
        start();
        Gloable.IS_OPEN_CUSTOMER = true;
        call("analysisLogEvent", "cb", role(7, "1"));
        View hint = (View) floating("floatRootView");
        // The hint drawable has alpha 100 and the active one 255, which is how the test tells the
        // two states apart.
        assertEquals(100, hint.findViewById(R.id.gw_float_original).getBackground().getAlpha());
        touch(hint, MotionEvent.ACTION_DOWN);
        touch(hint, MotionEvent.ACTION_UP);
        View active = (View) floating("floatRootView");
        // Touching the hint replaces the root view: the old one is detached and a new active view
        // takes its place.
        assertNotSame(hint, active);
        assertFalse(hint.isAttachedToWindow());
        assertEquals(255, active.findViewById(R.id.gw_float_original).getBackground().getAlpha());
        touch(active, MotionEvent.ACTION_DOWN);
        touch(active, MotionEvent.ACTION_UP);
        // A tap on the active icon opens a dialog and keeps the same active view.
        assertTrue(((AlertDialog) latestDialog()).isShowing());
        assertEquals(active, floating("floatRootView"));
        // no touch since the tap: back to the hint after about three seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View faded = (View) floating("floatRootView");
        assertNotSame(active, faded);
        assertEquals(true, floating("isFloatHint"));
        // A back key released on the icon's view opens an exit dialog with the app's exit message
        // and its OK and cancel texts.
        faded.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GamePage.settle();
        AlertDialog exit = (AlertDialog) latestDialog();
        assertTrue(exit.isShowing());
        ArrayList<View> message = new ArrayList<>();
        exit.getWindow().getDecorView().findViewsWithText(message, page.activity.getString(R.string.exit_message), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, message.size());
        assertEquals(page.activity.getString(R.string.button_ok), exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(page.activity.getString(R.string.button_cancel), exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void customerServiceOpensTheCustomerCenter() throws Exception {
        start();
        call("customerService", "cb", null);
        assertTrue(latestDialog().isShowing());
        // The dialog title is compared as literal text.
        assertEquals("Customer center", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void pauseAndResumeReachTheTracker() throws Exception {
        start();
        // Cleared first so that only the lifecycle calls are compared, in order.
        AdjustTracker.RECORDED.clear();
        // pause() then resume() through the activity controller must record exactly onPause then
        // onResume.
        page.controller.pause().resume();
        assertEquals(List.of("onPause", "onResume"), AdjustTracker.RECORDED);
    }
}
