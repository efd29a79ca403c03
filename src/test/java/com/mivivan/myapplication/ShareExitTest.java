/*
 * Checks the share, exit, review, store and mail bridge calls by reading the activities the main
 * activity starts. A share must start a chooser around an ACTION_SEND intent, with the title as
 * subject and the content plus URI as text. An image share fetches the image once from a local
 * server and sends it as an image/png stream. The exit dialog keeps the activity running when
 * cancelled.
 */
package com.mivivan.myapplication;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareExitTest extends GameTestBase {
    /**
     * Takes the next started activity, which must be a chooser, and unwraps the send intent inside
     * it. Each call consumes one started activity from the queue.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shareSendsTitleUrlAndTextAndLinkShareToo() throws Exception {
        start();
        // Left without its closing brace so a type field can be appended for the second share.
        String share = "{\"uri\":\"https://a.example/x\",\"title\":\"T\",\"content\":\"C\"";
        assertEquals(List.of("cb(true)"), call("shareMessage", "cb", share + "}"));
        Intent send = sharedIntent();
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the content, one space, then the URI.
        assertEquals("C https://a.example/x", send.getStringExtra(Intent.EXTRA_TEXT));
        // Type 2 must also answer cb(true) and start a second chooser with the same subject.
        assertEquals(List.of("cb(true)"), call("shareMessage", "cb", share + ",\"type\":2}"));
        assertEquals("T", sharedIntent().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void imageShareFetchesTheImage() throws Exception {
        String base = serveFiles();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A small valid PNG is served so that the fetched bytes are a real image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        files.put("/share.png", png.toByteArray());
        start();
        call("shareMessage", "cb", "{\"uri\":\"https://a.example/x\",\"title\":\"T\",\"content\":\"C\",\"image\":\"" + base + "/share.png\"}");
        assertEquals(Integer.valueOf(1), fetches.get("/share.png"));
        Intent send = sharedIntent();
        assertEquals("image/png", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void exitViewAndEarlyBackKeyAskAndCancelKeepsRunning() throws Exception {
        start();
        call("showExitView", "cb", null);
        AlertDialog exit = (AlertDialog) latestDialog();
        assertTrue(exit.isShowing());
        // Cancelling must not finish the activity.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(page.activity.isFinishing());
        page.activity.onBackPressed();
        // Back then opens a new exit dialog rather than the cancelled one.
        assertTrue(latestDialog() != exit && latestDialog().isShowing());
    }

    @Test
    public void googleScoreRequestsAndLaunchesTheReviewFlow() throws Exception {
        start();
        call("googleScore", "cb", null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StandIn");
        // The last two log lines under that tag must be the request, then the launch, in that
        // order.
        assertTrue(logs.get(logs.size() - 2).msg.equals("review flow requested"));
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("review flow launched"));
    }

    @Test
    public void scoreHandleOpensThisAppsStorePage() throws Exception {
        start();
        call("scoreHandle", "cb", null);
        // The market URI carries the package id com.enjoy.csjs.
        assertEquals("market://details?id=com.enjoy.csjs", shadowOf(page.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendEmailOpensAMailWithTheOrder() throws Exception {
        start();
        // The info argument is the bare order number, and it must appear in the mail text; the
        // mailto URI holds no address.
        call("sendEmail", "cb", "12345");
        Intent mail = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("12345"));
    }
}
