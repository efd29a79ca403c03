/*
 * Exercises the bridge's utility methods one at a time; each test first starts the app with
 * start() and then calls a method by name with a callback name and an optional second argument.
 * Results of call are compared with lists of script texts such as cb("hello"), while page.call
 * gives the method's own return value. The tests cover a clipboard round trip, the language and
 * version answers, URI opening, splash removal, the keyboard fit state, the web view's pause after
 * the user center closes, and the no-network tip with its retry.
 */
package com.mivivan.myapplication;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.enjoy.csjs.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UtilityCallsTest extends GameTestBase {
    @Test
    public void clipboardIsSetAndReadBackAndEmptyClipboardAnswersEmpty() throws Exception {
        start();
        // Before anything is copied, the clipboard read answers with an empty string, so the
        // callback gets cb("").
        assertEquals(List.of("cb(\"\")"), call("getClipboarTxt", "cb", null));
        call("setClipboarTxt", "cb", "hello");
        ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the system clipboard directly, so the test proves the set call wrote to it and not
        // only that the bridge remembers the text.
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(List.of("cb(\"hello\")"), call("getClipboarTxt", "cb", null));
    }

    @Test
    public void languageIsReturnedAndPosted() throws Exception {
        start();
        // The same method both returns "en" and posts it to the callback, so the direct return and
        // the posted script are checked separately.
        assertEquals("en", page.call("curLanguage", "cb", "x"));
        assertEquals(List.of("cb(\"en\")"), call("curLanguage", "cb", "x"));
    }

    @Test
    public void gameVersionComesFromGameversionProperties() throws Exception {
        start();
        // The callback receives the version object as a JSON string, so its quotes arrive escaped
        // inside cb("...").
        assertEquals(List.of("cb(\"{\\\"jsVersion\\\":\\\"1.0.0\\\",\\\"protoVersion\\\":\\\"1.0.0\\\"}\")"), call("getGameVersion", "cb", null));
    }

    @Test
    public void openUriAddsHttpsOnlyWhenTheSchemeIsMissing() throws Exception {
        start();
        call("openURI", "cb", "{\"uri\":\"www.example.com/a\"}");
        Intent view = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/a", view.getDataString());
        // An explicit http scheme is kept as it is and is not changed to https.
        call("openURI", "cb", "{\"uri\":\"http://www.example.com/b\"}");
        assertEquals("http://www.example.com/b", shadowOf(page.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void splashFinishRemovesTheSplash() throws Exception {
        start();
        call("splashFinish", "cb", null);
        // findViewById gives null once the splash view has left the view hierarchy.
        assertNull(page.activity.findViewById(R.id.flashImage));
    }

    @Test
    public void fitStateIsSentOnlyWhileTheKeyboardTakesPartOfTheScreen() throws Exception {
        start();
        // While the page still fills the screen, no fit state is sent and the result is an empty
        // list.
        assertEquals(new ArrayList<String>(), call("updateFitState", "cb", null));
        LinearLayout content = page.activity.findViewById(R.id.gameX5WebViewContent);
        View root = (View) content.getParent();
        // Halving the root's height leaves the content at twice the visible area, as when a
        // keyboard covers half the screen; the looper is then idled so the new layout takes
        // effect.
        root.getLayoutParams().height = content.getHeight() / 2;
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The fit state goes to the fixed function updateFitState, not to the callback name cb.
        assertEquals(List.of("updateFitState(2)"), call("updateFitState", "cb", null));
    }

    @Test
    public void closeUserCenterLetsTheWebViewPauseWithTheActivity() throws Exception {
        start();
        page.controller.pause().resume();
        // Before closeUserCenter, pausing and resuming the activity does not pause the web view.
        assertFalse(shadowOf(page.webView()).wasOnPauseCalled());
        call("closeUserCenter", "cb", null);
        assertFalse(SdkWrap.isShowFloat);
        page.controller.pause();
        // After closeUserCenter has cleared SdkWrap.isShowFloat, the next activity pause also
        // pauses the web view.
        assertTrue(shadowOf(page.webView()).wasOnPauseCalled());
    }

    @Test
    public void noNetworkAtStartShowsTheTipAndRetryChecksAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is cleared, so the retry step can restore it.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        LinearLayout content = page.activity.findViewById(R.id.gameX5WebViewContent);
        // With no network at start, no web view is added to the content and a ConnectNetTip dialog
        // shows the net_fail text once.
        assertEquals(0, content.getChildCount());
        assertTrue(latestDialog() instanceof ConnectNetTip);
        ArrayList<View> texts = new ArrayList<>();
        latestDialog().getWindow().getDecorView().findViewsWithText(texts, page.activity.getString(R.string.net_fail), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, texts.size());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is restored before OK is clicked, so the retry finds a connection and the
        // web view is added as the content's only child.
        click(latestDialog(), "OK");
        assertEquals(1, content.getChildCount());
    }
}
