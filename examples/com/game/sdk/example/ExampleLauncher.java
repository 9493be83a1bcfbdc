/*
 * Starts the example Activity under Robolectric and prints each gift row of its panel as a name
 * and code pair. The setup call runs onCreate, which builds the panel from its JSON. The rows are
 * then read through the list's adapter, and destroy lets the Activity release the panel.
 */
package com.game.sdk.example;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts ExampleGameActivity under Robolectric, which stands in for the device, and prints the
 * rows of its gift panel. Run it with: mvn -q test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() {
        // setup() carries the Activity through create, start and resume, so the panel exists once
        // it returns.
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ExampleGameActivity activity = controller.get();
        // Ids are found by resource name; getIdentifier gives 0 for an unknown name, and
        // findViewById then returns null.
        RecyclerView list = activity.giftPanel.findViewById(
                activity.getResources().getIdentifier("gift_recyclerview", "id", activity.getPackageName()));
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound straight through the adapter, not read from the list's
            // children, so every item prints whether or not the list has laid it out.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            System.out.println(text(row, "tv_name") + "  " + text(row, "tv_code"));
        }
        // destroy() runs onDestroy, which calls the panel's recycler() before the Activity goes.
        controller.destroy();
    }

    private static String text(RecyclerView.ViewHolder row, String name) {
        TextView view = row.itemView.findViewById(row.itemView.getResources()
                .getIdentifier(name, "id", row.itemView.getContext().getPackageName()));
        return view.getText().toString();
    }
}
