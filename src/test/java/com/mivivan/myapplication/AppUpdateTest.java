/*
 * Drives the update check by setting the login server's audit answer before each start, then
 * checks what the activity does with it. With update_type 1 and a version above 1.0.0, the test
 * expects one DownloadManager request for the APK URL, isUpdate set, and login held back. It also
 * expects an install intent once a download-complete broadcast arrives. An equal or lower version,
 * or type 0, must queue nothing, and the version comparison is also called directly.
 */
package com.mivivan.myapplication;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.enjoy.csjs.GamePage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppUpdateTest extends GameTestBase {
    /**
     * The URL is only compared as text against the recorded download request; the test never reads
     * from it.
     */
    private static final String APK = "http://127.0.0.1:9/game-1.0.1.apk";

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void audit(int updateType, String version) {
        // Builds the JSON the server returns for the audit request: status 1 plus update type,
        // version and the APK URL. It is set before start() so that the page then started sees it.
        server.auditAnswer = "{\"status\":1,\"update_type\":" + updateType + ",\"update_version\":\"" + version
                + "\",\"update_url\":\"" + APK + "\"}";
    }

    @Test
    public void newerVersionIsDownloadedHoldsLoginAndOpensTheInstaller() throws Exception {
        audit(1, "1.0.1");
        start();
        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals(APK, shadowOf(request).getUri().toString());
        assertTrue(page.activity.isUpdate);
        // While the update is pending, a login call sends no script to the page.
        assertEquals(new ArrayList<String>(), call("login", "cb", "{}"));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Download id 0L is the id of the first queued request, and the install intent's data URI
        // is expected to end with it.
        page.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        GamePage.settle();
        Intent install = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/0"));
    }

    @Test
    public void sameOrOlderVersionOrNoUpdateTypeDownloadsNothing() throws Exception {
        // Each start() builds a new page. None of the three answers may queue a download or leave
        // isUpdate set on the last page.
        audit(1, "1.0.0");
        start();
        audit(1, "0.9.9");
        start();
        audit(0, "2.0.0");
        start();
        assertEquals(0, downloads().getRequestCount());
        assertFalse(page.activity.isUpdate);
    }

    @Test
    public void versionsAreComparedNumberByNumber() {
        Context context = RuntimeEnvironment.getApplication();
        // Parts are compared as numbers, so 10 beats 0 and an extra trailing part counts as newer,
        // while 1.0 and 0.10.0 are not newer than 1.0.0.
        assertTrue(AppUpdate.checkUpate(context, "1.0.10", false));
        assertTrue(AppUpdate.checkUpate(context, "1.0.0.1", false));
        assertFalse(AppUpdate.checkUpate(context, "1.0", false));
        assertFalse(AppUpdate.checkUpate(context, "0.10.0", false));
    }
}
