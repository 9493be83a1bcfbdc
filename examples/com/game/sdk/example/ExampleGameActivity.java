package com.game.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.game.sdk.ui.GameFastCopyGift;
import com.game.sdk.ui.ImageDialog;

/**
 * A game's Activity using the library: the gift-code panel for its gifts, and an image dialog
 * whose tap opens the game's event page. A game passes its own server's addresses here.
 */
public class ExampleGameActivity extends Activity {
    /**
     * A JSON array of gifts; each object's name and sequence keys fill the GameGiftBean fields of
     * the same names.
     */
    static final String GIFTS = "[{\"name\":\"新手礼包\",\"sequence\":\"XS2026\"},"
            + "{\"name\":\"每日礼包\",\"sequence\":\"MR0815\"},"
            + "{\"name\":\"VIP礼包\",\"sequence\":\"VIP888\"}]";

    GameFastCopyGift giftPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener runs when the user taps the panel's close button; recycler() alone does not
        // call it.
        giftPanel = new GameFastCopyGift(this, GIFTS, new GameFastCopyGift.CloseListener() {
            @Override
            public void close() {
                Toast.makeText(ExampleGameActivity.this, "gift panel closed", Toast.LENGTH_SHORT).show();
            }
        });
        // The dialog shows itself from its constructor, so no reference is kept.
        new ImageDialog(this, android.R.style.Theme_Translucent_NoTitleBar,
                "http://localhost:8080/banner.png", "http://localhost:8080/event");
    }

    @Override
    protected void onDestroy() {
        // Removes the panel's windows, and the tip windows if they are still up, so none outlive
        // the Activity.
        giftPanel.recycler();
        super.onDestroy();
    }
}
