/*
 * Checks the gift-code panel under Robolectric by counting and inspecting the windows it adds
 * beside the host Activity. Most tests first store the seen-tips flag, so the panel shows at once.
 * The others check the three-step tip sequence and that it is stored. Touches and clicks are sent
 * to named views, and results are read from the window's layout params, resource-created
 * backgrounds, the clipboard and toasts.
 */
package com.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.game.sdk.util.DensityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameFastCopyGiftTest {
    /**
     * Order matters: the second row is expected to show the VIP name and code BBB222.
     */
    private static final String GIFTS = "[{\"name\":\"新手礼包\",\"sequence\":\"AAA111\"},"
            + "{\"name\":\"VIP礼包\",\"sequence\":\"BBB222\"}]";

    private Activity activity;
    /**
     * Counts CloseListener calls: the close button must raise it to 1, while recycler() alone must
     * leave it at 0.
     */
    private int closed;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Marks the tips as seen, as after a first run, so the panel shows at once. */
    private GameFastCopyGift showPanel() {
        // Prefs file default_code_tip with flag 1 marks the tips as seen; commit() writes before
        // returning, so the panel built next already reads it.
        activity.getSharedPreferences("default_code_tip", 0).edit().putInt("flag", 1).commit();
        return newPanel();
    }

    private GameFastCopyGift newPanel() {
        GameFastCopyGift panel = new GameFastCopyGift(activity, GIFTS, new GameFastCopyGift.CloseListener() {
            @Override
            public void close() {
                closed++;
            }
        });
        // Runs work queued on the main looper, such as layout, so the panel's list has children
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    private <T extends View> T find(View root, String name) {
        return root.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** The windows added beside the Activity's own. */
    private List<View> windows() {
        // The shadow window manager records every view added to it, including the Activity's own
        // decor view.
        ShadowWindowManagerImpl shadow = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new ArrayList<>(shadow.getViews());
        // With the decor removed, the list holds only the panel's windows: 1 when it shows alone,
        // 3 while the tips run, in the order added.
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    private static WindowManager.LayoutParams params(View panel) {
        // These are the params the window was added with, and the same object is updated in place,
        // which is why the resize test reads lp once and checks it after each move.
        return (WindowManager.LayoutParams) panel.getLayoutParams();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The coordinates are in the window's own units, since the drag and resize tests compare
        // them straight with lp.x and lp.y.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private int dp(int value) {
        return DensityUtil.dip2px(activity, value);
    }

    private int drawableId(String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    private int backgroundOf(View view) {
        // Backgrounds are compared by the drawable resource they were created from, not by their
        // pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsEachGiftAtTheRightEdge() {
        GameFastCopyGift panel = showPanel();

        // The stored flag skips the tips, so only the panel's window is added.
        assertEquals(1, windows().size());
        assertTrue(panel.isShown());
        WindowManager.LayoutParams lp = params(panel);
        assertEquals(dp(260), lp.width);
        // The panel is 260dp wide and its right edge sits on the screen's edge: at density 1.5 on
        // a 480px screen, width is (int)(390+0.5)=390 and x is 90.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - dp(260), lp.x);
        // In portrait the top is 300 raw pixels, not dp.
        assertEquals(300, lp.y);
        RecyclerView list = find(panel, "gift_recyclerview");
        assertEquals(2, list.getChildCount());
        assertEquals("VIP礼包", ((TextView) find(list.getChildAt(1), "tv_name")).getText().toString());
        assertEquals("BBB222", ((TextView) find(list.getChildAt(1), "tv_code")).getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePinsThePanelToTheTop() {
        assertEquals(0, params(showPanel()).y);
    }

    @Test
    public void copyPutsTheCodeOnTheClipboardAndMarksThatRowAlone() {
        GameFastCopyGift panel = showPanel();
        RecyclerView list = find(panel, "gift_recyclerview");

        // The second row is copied first and then the first row, so the last copy must win both
        // the clipboard and the highlight.
        find(list.getChildAt(1), "btn_copy").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(list.getChildAt(0), "btn_copy").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AAA111", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        TextView copied = find(list.getChildAt(0), "btn_copy");
        TextView other = find(list.getChildAt(1), "btn_copy");
        // Only the last-copied row turns green on the light outlined background; the earlier row
        // goes back to white on green.
        assertEquals(Color.parseColor("#23ba6f"), copied.getCurrentTextColor());
        assertEquals(drawableId("shape_12dp_e5fff2_1_77d0a4"), backgroundOf(copied));
        assertEquals(Color.WHITE, other.getCurrentTextColor());
        assertEquals(drawableId("shape_12dp_23ba6f"), backgroundOf(other));
    }

    @Test
    public void tipsStepThroughThreeImagesOncePerInstall() {
        // No flag is stored, so the tips run first.
        GameFastCopyGift panel = newPanel();

        List<View> shown = windows();
        // The panel stays GONE while the mask and the tip image are added after it, at indexes 1
        // and 2.
        assertEquals(3, shown.size());
        assertEquals(View.GONE, panel.getVisibility());
        View mask = shown.get(1);
        View tip = shown.get(2);
        assertEquals(drawableId("img_default_tip_1"), backgroundOf(tip));
        // Either the tip or the mask moves to the next image; a tap after the third image removes
        // both and shows the panel.
        tip.performClick();
        assertEquals(drawableId("img_default_tip_2"), backgroundOf(tip));
        mask.performClick();
        assertEquals(drawableId("img_default_tip_3"), backgroundOf(tip));
        mask.performClick();
        assertEquals(1, windows().size());
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The flag was written: the next panel shows without tips.
        panel.recycler();
        assertEquals(View.VISIBLE, newPanel().getVisibility());
        assertEquals(1, windows().size());
    }

    @Test
    public void dragMovesTheWindowKeepingTheFingersOffset() {
        GameFastCopyGift panel = showPanel();
        View drag = find(panel, "img_drag");
        int x = params(panel).x, y = params(panel).y;

        // Down 10 right of and 5 below the corner, then a move to (x-30, y+45), is a shift of
        // (-40, +40), and the window follows it with the finger's offset kept.
        touch(drag, MotionEvent.ACTION_DOWN, x + 10, y + 5);
        touch(drag, MotionEvent.ACTION_MOVE, x - 30, y + 45);

        assertEquals(x - 40, params(panel).x);
        assertEquals(y + 40, params(panel).y);
    }

    @Test
    public void resizeKeepsRightEdgeAndTopAndStaysWithinBounds() {
        GameFastCopyGift panel = showPanel();
        View scale = find(panel, "img_scale");
        View info = find(panel, "view_info");
        WindowManager.LayoutParams lp = params(panel);
        int right = lp.x + lp.width, top = lp.y, bottom = lp.y + lp.height;

        // Pressing the bottom-left corner gives the info view an outlined background while the
        // resize lasts.
        touch(scale, MotionEvent.ACTION_DOWN, lp.x, bottom);
        assertEquals(drawableId("shape_15dp_ffffff_2dp_23ba6f"), backgroundOf(info));
        // Moving 30 right and 20 up shrinks the panel from 260x200dp by 30 and 20 pixels; x grows
        // by 30, so the right edge and the top stay put.
        touch(scale, MotionEvent.ACTION_MOVE, lp.x + 30, bottom - 20);
        assertEquals(dp(260) - 30, lp.width);
        assertEquals(dp(200) - 20, lp.height);
        assertEquals(right, lp.x + lp.width);
        assertEquals(top, lp.y);

        // Dragging to the top-right corner would make the size zero, so it is held at the
        // 200x105dp minimum.
        touch(scale, MotionEvent.ACTION_MOVE, right, top);
        assertEquals(dp(200), lp.width);
        assertEquals(dp(105), lp.height);
        assertEquals(right, lp.x + lp.width);

        // An overshoot far out is held at the 260x230dp maximum, still with the right edge and top
        // fixed.
        touch(scale, MotionEvent.ACTION_MOVE, -1000, bottom + 1000);
        assertEquals(dp(260), lp.width);
        assertEquals(dp(230), lp.height);
        assertEquals(right, lp.x + lp.width);
        assertEquals(top, lp.y);

        // Lifting the finger brings back the plain background.
        touch(scale, MotionEvent.ACTION_UP, -1000, bottom + 1000);
        assertEquals(drawableId("shape_15dp_ffffff"), backgroundOf(info));
    }

    @Test
    public void closeRemovesThePanelAndRecyclerThenDoesNothing() {
        GameFastCopyGift panel = showPanel();

        // Close shows a toast, removes the panel's window and calls the listener once; a later
        // recycler() finds nothing left and adds nothing.
        find(panel, "img_close").performClick();

        assertEquals("可在【礼包-便捷兑换】中打开", ShadowToast.getTextOfLatestToast());
        assertTrue(windows().isEmpty());
        assertEquals(1, closed);
        panel.recycler();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void recyclerRemovesTheShownPanel() {
        GameFastCopyGift panel = showPanel();

        // recycler() removes the panel without calling the CloseListener.
        panel.recycler();

        assertTrue(windows().isEmpty());
        assertEquals(0, closed);
    }

    @Test
    public void recyclerDuringTheTipsRemovesTheTipWindowsToo() {
        GameFastCopyGift panel = newPanel();
        assertEquals(3, windows().size());

        // The hidden panel, the mask and the tip window all go.
        panel.recycler();

        assertTrue(windows().isEmpty());
    }
}
