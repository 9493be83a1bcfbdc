/*
 * Checks the image dialog against a local HTTP server that serves a small PNG. The tests cover
 * that the dialog shows itself and loads the image, and that it follows the screen orientation.
 * Tapping the image must close the dialog and start the full-screen web Activity with the link as
 * its url extra. That Activity is then built from the captured intent to confirm the page it
 * loads.
 */
package com.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageDialogTest {
    /**
     * The link only travels in the intent and is never fetched.
     */
    private static final String LINK = "https://game.test/activity?id=7";
    private static final int THEME = android.R.style.Theme_Translucent_NoTitleBar;

    private Activity activity;
    private HttpServer server;
    private String imageUrl;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x30 PNG, so the loaded drawable can be told apart by its width of 40.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] image = png.toByteArray();
        // Port 0 lets the system pick a free port, and backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/banner.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // The length is the exact byte count, so the body is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(image);
            }
        });
        server.start();
        // The URL is built from the port actually bound.
        imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png";
    }

    @After
    public void tearDown() {
        // stop(0) closes at once, without waiting for open exchanges.
        server.stop(0);
    }

    private <T extends View> T find(ImageDialog dialog, String name) {
        return dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void showsTheServedImageUntilClosed() throws Exception {
        ImageDialog dialog = new ImageDialog(activity, THEME, imageUrl, LINK);

        // The constructor shows the dialog itself; nothing calls show().
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        // Not cancelable, so back presses and outside taps leave it open and only the close button
        // dismisses it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) find(dialog, "view_info")).getOrientation());
        ImageView image = find(dialog, "img_info");
        // The image arrives asynchronously. The loop polls up to 100 times every 50ms, about 5
        // seconds, idling the main looper each time so a posted result can reach the view.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        assertEquals(40, image.getDrawable().getIntrinsicWidth());

        find(dialog, "img_close").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeUsesTheHorizontalLayout() {
        ImageDialog dialog = new ImageDialog(activity, THEME, imageUrl, LINK);

        // Under the land qualifier the info view lays out its children side by side.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) find(dialog, "view_info")).getOrientation());
    }

    @Test
    public void tappingTheImageShowsTheLinkInTheFullScreenWebActivity() {
        ImageDialog dialog = new ImageDialog(activity, THEME, imageUrl, LINK);

        find(dialog, "img_info").performClick();

        // The shadow records the intent passed to startActivity instead of launching it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdkFullWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LINK, started.getStringExtra("url"));
        // FLAG_ACTIVITY_NEW_TASK must be set on the intent.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Tapping the image also dismisses the dialog.
        assertFalse(dialog.isShowing());

        // Built from the captured intent, the web Activity reads the same url extra.
        SdkFullWebActivity web = Robolectric.buildActivity(SdkFullWebActivity.class, started).setup().get();
        WebView webView = web.findViewById(web.getResources().getIdentifier("bzsdk_webview", "id", web.getPackageName()));
        assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
        // The full-screen flag comes from the theme the manifest gives this Activity.
        assertTrue((web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
