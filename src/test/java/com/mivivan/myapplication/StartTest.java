/*
 * Launches the app through start() and checks the first screen: the splash image is visible with a
 * drawable, the web view loaded the game URL, and the page's JavaScript interface is a JSBridge.
 */
package com.mivivan.myapplication;

import android.view.View;
import android.widget.ImageView;

import com.enjoy.csjs.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends GameTestBase {
    @Test
    public void launcherStartShowsSplashAndLoadsGamePageWithBridge() {
        start();
        ImageView splash = page.activity.findViewById(R.id.flashImage);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNotNull(splash.getDrawable());
        String url = shadowOf(page.webView()).getLastLoadedUrl();
        // The pattern fixes every part of the URL except t, which may be any run of digits.
        assertTrue(url, url.matches("https://game\\.sample\\.example/game-server/1001/\\?subPkgId=1&t=\\d+"));
        assertTrue(page.bridge() instanceof JSBridge);
    }
}
