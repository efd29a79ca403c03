/*
 * Covers the appinfo and login bridge calls against the local login server. Answers reach the page
 * as scripts of the form name("...") whose one argument is a JSON string, and argument() decodes
 * it so tests read fields the page would receive. The audit answer chooses between the normal and
 * the audit page, and login is sent once per session. Switching, logging out and binding change
 * what later logins carry, and a refused or unreachable login leaves a reconnect tip whose OK
 * retries.
 */
package com.mivivan.myapplication;

import android.app.Dialog;
import android.view.View;

import com.enjoy.csjs.LoginServer;
import com.enjoy.csjs.R;
import com.enjoy.csjs.RecordingWebView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.pribevel.gamesdk.base.PribeVelGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends GameTestBase {
    /**
     * Expects function("...") and reads the quoted argument back by placing it as the value v of a
     * JSON object, then parses that string as JSON. For example, cb("{\"a\":1}") yields {"a":1}.
     */
    private static JSONObject argument(String script, String function) throws Exception {
        assertTrue(script, script.startsWith(function + "(\"") && script.endsWith("\")"));
        return new JSONObject(new JSONObject("{\"v\":" + script.substring(function.length() + 1, script.length() - 1) + "}").getString("v"));
    }

    @Test
    public void appinfoAnswersAuditStateAndAppInfo() throws Exception {
        start();
        List<String> sent = call("appinfo", "cb", "{\"orders\":{\"101\":\"p101\"},\"facebookShareUrl\":\"f\",\"linkShareUrl\":\"l\"}");
        JSONObject info = argument(sent.get(0), "cb");
        // With no audit answer set, auditState is 1, and the orders map is kept in Gloable.orders.
        assertEquals("1", info.getString("auditState"));
        assertEquals("1001", info.getString("packageId"));
        assertEquals("1.0.0", info.getString("appVer"));
        assertEquals("host-device-1", info.getString("deviceId"));
        assertEquals("p101", Gloable.orders.getString("101"));
    }

    @Test
    public void auditingBuildLoadsTheAuditPage() throws Exception {
        server.auditAnswer = "{\"status\":0,\"url\":\"https://audit.sample.example/?a=1\"}";
        start();
        // While auditing, the audit URL is loaded with a t parameter appended after its own query,
        // and appinfo reports auditState 0.
        assertTrue(shadowOf(page.webView()).getLastLoadedUrl().startsWith("https://audit.sample.example/?a=1&t="));
        assertEquals("0", argument(call("appinfo", "cb", "{}").get(0), "cb").getString("auditState"));
    }

    @Test
    public void unreadableAuditAnswerStillAnswersAppinfo() throws Exception {
        // An answer that is not JSON still lets appinfo answer, with auditState 1.
        server.auditAnswer = "not json";
        start();
        assertEquals("1", argument(call("appinfo", "cb", "{}").get(0), "cb").getString("auditState"));
    }

    @Test
    public void loginIsVerifiedByTheServerAndSentToThePageOnce() throws Exception {
        start();
        JSONObject login = argument(login(), "loginGame");
        // user_id must match the SDK's current user, and the payload must carry each listed key.
        assertEquals(PribeVelGame.getInstance().getCurrentUserId(), login.getString("user_id"));
        for (String key : new String[]{"token", "loginTime", "needDot", "moneyType", "supportPay", "pribeVelParam"}) {
            assertTrue(key, login.has(key));
        }
        // A second login in the same session sends nothing.
        assertEquals(new ArrayList<String>(), call("login", "cb", "{}"));
    }

    @Test
    public void switchAccountLogsOutThenLogsInAgain() throws Exception {
        start();
        login();
        // switchAccount sends exactly two scripts: logout first, then a fresh login.
        List<String> sent = call("switchAccount", "cb", null);
        assertEquals(2, sent.size());
        assertEquals("logoutGame()", sent.get(0));
        argument(sent.get(1), "loginGame");
    }

    @Test
    public void logoutSignsOutOfTheSdkAndTellsThePage() throws Exception {
        start();
        login();
        assertEquals(List.of("logoutGame()"), call("logout", "cb", null));
        // After logout the SDK has no current user, and login sends loginGame again.
        assertNull(PribeVelGame.getInstance().getCurrentUserId());
        argument(login(), "loginGame");
    }

    @Test
    public void bindAccountAnswersTrueAndLaterLoginsCarryIt() throws Exception {
        start();
        login();
        assertEquals(List.of("cb(true)"), call("bindAccount", "cb", null));
        // accountBind in pribeVelParam is true on the login that follows the switch.
        assertTrue(argument(call("switchAccount", "cb", null).get(1), "loginGame").getJSONObject("pribeVelParam").getBoolean("accountBind"));
    }

    /**
     * The last dialog must be a ConnectNetTip showing the login_fail text exactly once.
     */
    private void assertReconnectTip() {
        Dialog tip = latestDialog();
        assertTrue(tip instanceof ConnectNetTip);
        ArrayList<View> texts = new ArrayList<>();
        tip.getWindow().getDecorView().findViewsWithText(texts, page.activity.getString(R.string.login_fail), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, texts.size());
    }

    @Test
    public void loginSignedWithAnotherSecretIsRefused() throws Exception {
        start();
        // A wrong gwSecret makes the login fail its check, so nothing is sent and the tip shows.
        Gloable.appinfo.put("gwSecret", "not-the-secret");
        assertEquals(new ArrayList<String>(), call("login", "cb", "{}"));
        assertReconnectTip();
    }

    @Test
    public void unreachableServerEndsInReconnectTipWhoseRetryLogsIn() throws Exception {
        start();
        // Stopping the server makes login fail. A new server is pointed at RequestAddress before
        // OK is clicked, so the retry reaches it and the first script after the click is
        // loginGame.
        server.stop();
        assertEquals(new ArrayList<String>(), call("login", "cb", "{}"));
        assertReconnectTip();
        server = new LoginServer();
        server.pointRequestAddress();
        int before = RecordingWebView.SCRIPTS.size();
        click(latestDialog(), "OK");
        argument(RecordingWebView.SCRIPTS.get(before), "loginGame");
    }
}
