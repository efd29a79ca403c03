// The start: Robolectric plays the Android host and this class plays the game page. It starts
// the login-server stand-in on a free loopback port, points RequestAddress at it, launches
// MainActivity, then reads lines from standard input:
//   <bridge method> [<callback> [<rest of the line as the second argument>]]   calls JSBridge
//   back                                                                      presses back
// After each line it prints each script the app ran in the page ("page <- ..."), each activity it
// started, each dialog it showed and what the stand-ins logged. End of input ends the run.
package com.enjoy.csjs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Launch {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("host failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = RecordingWebView.class)
    public static class Host {
        private int scripts;
        private int dialogs;
        private int logs;

        @Test
        public void play() throws Exception {
            LoginServer server = new LoginServer();
            server.pointRequestAddress();
            GamePage page = new GamePage();
            System.out.println("started " + page.activity.getClass().getSimpleName()
                    + ", page " + shadowOf(page.webView()).getLastLoadedUrl());
            report(page);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                if (line.equals("back")) {
                    page.activity.onBackPressed();
                    GamePage.settle();
                } else {
                    String[] parts = line.split(" ", 3);
                    Object answer = page.call(parts[0], parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : null);
                    if (answer != null) {
                        System.out.println("bridge -> " + answer);
                    }
                }
                report(page);
            }
            server.stop();
        }

        private void report(GamePage page) {
            List<String> all = RecordingWebView.SCRIPTS;
            for (; scripts < all.size(); scripts++) {
                System.out.println("page <- " + all.get(scripts));
            }
            Intent started;
            while ((started = shadowOf(page.activity).getNextStartedActivity()) != null) {
                Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("activity " + started.toUri(0) + (inner == null ? "" : " with " + inner.toUri(0)));
            }
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (; dialogs < shown.size(); dialogs++) {
                List<String> texts = new ArrayList<>();
                texts(shown.get(dialogs).getWindow().getDecorView(), texts);
                System.out.println("dialog " + shown.get(dialogs).getClass().getSimpleName() + " " + texts);
            }
            List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("StandIn");
            for (; logs < items.size(); logs++) {
                System.out.println("stand-in: " + items.get(logs).msg);
            }
        }

        private static void texts(View view, List<String> texts) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
