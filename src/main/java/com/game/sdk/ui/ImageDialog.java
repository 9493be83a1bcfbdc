/*
 * Builds and immediately shows a non-cancelable dialog that loads an image from url with Glide.
 * Tapping the image opens link in SdkFullWebActivity and dismisses the dialog, while the close
 * view only dismisses it. All setup runs from the constructor through init, so creating the dialog
 * displays it.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.game.sdk.util.Util;

public class ImageDialog extends Dialog {

    LinearLayout viewInfo;
    View imgClose;
    ImageView imgInfo;
    String url, link;

    public ImageDialog(Context context, int theme, String url, String link) {
        super(context, theme);
        this.url = url;
        this.link = link;
        init(context);
    }

    public void init(final Context context) {
        int resId = context.getResources().getIdentifier("dialog_bz_image", "layout", context.getPackageName());
        // Landscape uses the _h layout, which must define the same view_info, img_close and
        // img_info ids.
        if (!Util.isScreenPORTRAIT(context)) {
            resId = context.getResources().getIdentifier("dialog_bz_image_h", "layout", context.getPackageName());
        }
        setContentView(resId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 21 and up this flag is cleared again below, in favour of a transparent
            // status bar color.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content draw under the now-transparent
            // status bar without its insets shifting.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置状态栏全透明
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        //初始化控件
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        viewInfo = findViewById(getContext().getResources().getIdentifier("view_info", "id", getContext().getPackageName()));
        imgClose = findViewById(getContext().getResources().getIdentifier("img_close", "id", getContext().getPackageName()));

        imgInfo = findViewById(getContext().getResources().getIdentifier("img_info", "id", getContext().getPackageName()));

        imgClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        Glide.with(context).load(url).into(imgInfo);

        imgInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, SdkFullWebActivity.class);
                intent.putExtra("url", link);
                // NEW_TASK is needed because context may not be an Activity, and starting an
                // activity from a non-Activity context without it throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dismiss();
            }
        });
        // show is called during construction, so callers do not call it themselves.
        show();
    }

}
