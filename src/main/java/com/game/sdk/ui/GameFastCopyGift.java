/*
 * Shows a floating gift-code panel as its own window added through the WindowManager, lists gifts
 * parsed from a JSON string, and lets the user copy a code to the clipboard. The constructor
 * parses the list and calls initView, which builds the list, wires the drag handle, resize handle
 * and close button, and attaches the window at the right edge of the screen. Dragging and resizing
 * both edit the shared wmParams and push it with updateViewLayout, so each ACTION_DOWN must record
 * its offsets before ACTION_MOVE uses them. The first time it runs, a dimmed mask with three
 * tap-through tip images is shown before the panel.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.domain.GameGiftBean;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameFastCopyGift extends RelativeLayout {
    private CloseListener closeListener;
    private Context mContext;
    private RecyclerView giftRecyclerview;
    private List<GameGiftBean> giftBeanList = new ArrayList<>();
    private View view;
    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;
    private ImageView imgScale, imgClose;
    private View imgDrag;
    private View viewInfo;
    private LinearLayout maskView;
    private ImageView imgMaskView;
    /**
     * Set in initView; defaultX and defaultY keep the starting window position, which is later
     * used to place the first-run tip image.
     */
    private int defaultHeight, defaultWidth, defaultX, defaultY;
    /**
     * Pixel bounds that scaleActivon_move clamps the resized window to.
     */
    private int maxWidth, maxHeight;
    private int minWidth, minHeight;
    /**
     * Distance from the finger to the window's top-left corner at drag start, so the corner keeps
     * that distance while moving.
     */
    private float dragDownX, dragDownY;
    /**
     * scaleActivon_move declares a local with this same name, so resizing writes only wmParams and
     * never this field.
     */
    private int newHeight;

    /**
     * Creating the object attaches the window at once, because initView adds it to the
     * WindowManager.
     */
    public GameFastCopyGift(Context context, String giftBeanList, final CloseListener closeListener) {
        super(context);
        this.mContext = context;
        this.closeListener = closeListener;
        Gson gson = new Gson();
        // A TypeToken is needed because the generic List element type is erased at runtime and
        // Gson could not otherwise build GameGiftBean items.
        Type type = new TypeToken<List<GameGiftBean>>() {

        }.getType();
        // The adapter reads this outer list directly, so it must be assigned before initView
        // installs the adapter.
        this.giftBeanList = gson.fromJson(giftBeanList, type);
        initView();
    }

    public void initView() {
        // dip2px converts dp to pixels for the screen density; at density 2 the window starts at
        // 520x400 px and may be resized between 400-520 px wide and 210-460 px tall, so it starts
        // at its widest.
        this.defaultWidth = DensityUtil.dip2px(mContext, 260);
        this.defaultHeight = DensityUtil.dip2px(mContext, 200);

        this.minWidth = DensityUtil.dip2px(mContext, 200);
        this.minHeight = DensityUtil.dip2px(mContext, 105);
        this.maxWidth = DensityUtil.dip2px(mContext, 260);
        this.maxHeight = DensityUtil.dip2px(mContext, 230);

        this.newHeight = this.defaultHeight;

        // Layouts, ids and drawables are all resolved by name through getIdentifier in the host
        // package rather than through compiled R constants.
        int layoutId = mContext.getResources().getIdentifier("layout_bzsdk_fast_copy_gift", "layout", mContext.getPackageName());
        // Inflating with this as root attaches the layout to this view and returns this, so view
        // and this are the same object; that is why updateWindowSize can pass this while other
        // calls pass view.
        view = LayoutInflater.from(mContext).inflate(layoutId, this);
        viewInfo = view.findViewById(getContext().getResources().getIdentifier("view_info", "id", getContext().getPackageName()));
        giftRecyclerview = view.findViewById(getContext().getResources().getIdentifier("gift_recyclerview", "id", getContext().getPackageName()));//对应的ID

        giftRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));//布局管理器
        giftRecyclerview.setHasFixedSize(false);//如果Item够简单，高度是确定的，打开FixSize将提高性能
        giftRecyclerview.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        giftRecyclerview.setAdapter(new GiftAdapter(mContext));//gitRecyclerView为RecyclerView的引用

        giftRecyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row gets 5 dp of space below it, the last row included.
                outRect.bottom = DensityUtil.dip2px(mContext, 5);//上下间隔
            }
        });
        imgDrag = view.findViewById(getContext().getResources().getIdentifier("img_drag", "id", getContext().getPackageName()));
        imgDrag.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //捕获手指按下与移动的动作
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // DOWN must run before MOVE, because dragActivon_move subtracts the
                        // offsets recorded here.
                        dragActivon_down(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragActivon_move(event);
                        break;
                }
                //监听的是touch和 move动作，同时需返回true
                return true;
            }
        });

        imgScale = view.findViewById(getContext().getResources().getIdentifier("img_scale", "id", getContext().getPackageName()));
        imgScale.setOnTouchListener(new OnTouchListener() {


            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    //手指按下
                    case MotionEvent.ACTION_DOWN:
                        // Records the fixed edges and switches the panel to a highlighted border
                        // while the resize is in progress.
                        scaleActivon_down(event);

                        break;
                    //手指移动
                    case MotionEvent.ACTION_MOVE:
                        scaleActivon_move(event);

                        break;
                    //手指松开
                    case MotionEvent.ACTION_UP:

                        // Lifting the finger restores the plain background that scaleActivon_down
                        // replaced.
                        viewInfo.setBackgroundResource(mContext.getResources().getIdentifier("shape_15dp_ffffff", "drawable", mContext.getPackageName()));
                        break;
                }
                return true;
            }
        });

        imgClose = view.findViewById(getContext().getResources().getIdentifier("img_close", "id", getContext().getPackageName()));
        imgClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel window is removed before the listener runs; after this, removing view
                // again would fail, which is why recycler wraps its removeView in a try.
                Toast.makeText(mContext, "可在【礼包-便捷兑换】中打开", Toast.LENGTH_LONG).show();
                wm.removeView(view);
                closeListener.close();
            }
        });
        // The listeners above only fire on touches, which cannot happen before addView below, so
        // wm is always set by the time they use it.
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);


        // FLAG_NOT_FOCUSABLE leaves key input with the game window behind, and LEFT|TOP gravity
        // makes x and y offsets from the top-left corner, which the drag and resize arithmetic
        // assumes.
        wmParams = new WindowManager.LayoutParams(defaultWidth, defaultHeight, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Example: a 1080 px wide screen and a 520 px panel give x = 560, so the panel sits flush
        // with the right edge; y is 300 px in portrait and 0 in landscape.
        wmParams.x = screenWidth - defaultWidth;
        wmParams.y = 300;
        if (!Util.isScreenPORTRAIT(mContext)) {
            wmParams.y = 0;
        }
        defaultX = wmParams.x;
        defaultY = wmParams.y;
        wm.addView(view, wmParams);

        // The flag is written before the tips are shown, so they appear only once even if the user
        // never taps through all three; commit writes it synchronously.
        SharedPreferences mSharePre = mContext.getSharedPreferences("default_code_tip", Context.MODE_PRIVATE);
        int flag = mSharePre.getInt("flag", 0);
        if (flag == 0) {
            SharedPreferences.Editor editor = mSharePre.edit();//获取编辑器
            editor.putInt("flag", 1);
            editor.commit();//提交修改

            maskView = new LinearLayout(mContext);
            maskView.setId(maskView.hashCode());
            maskView.setBackgroundColor(Color.parseColor("#B2000000"));
            // The full-screen mask is added before the tip image, so the tip draws above it; both
            // windows still receive touches despite NOT_FOCUSABLE.
            WindowManager.LayoutParams maskViewParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
            maskViewParams.gravity = Gravity.LEFT | Gravity.TOP;
            maskViewParams.x = 0;
            maskViewParams.y = 0;
            wm.addView(maskView, maskViewParams);


            imgMaskView = new ImageView(mContext);
            imgMaskView.setId(imgMaskView.hashCode());
            imgMaskView.setBackgroundResource(mContext.getResources().getIdentifier("img_default_tip_1", "drawable", mContext.getPackageName()));
            WindowManager.LayoutParams imgMaskViewParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
            imgMaskViewParams.gravity = Gravity.LEFT | Gravity.TOP;
            // The tip image starts 25 dp left of the panel's initial position, at the same top.
            imgMaskViewParams.x = defaultX - DensityUtil.dip2px(mContext, 25);
            imgMaskViewParams.y = defaultY;
            wm.addView(imgMaskView, imgMaskViewParams);

            imgMaskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tip image forwards to the mask, so both windows advance the same
                    // tipNum counter.
                    maskView.performClick();
                }
            });

            // The panel stays hidden until the third tip is dismissed.
            this.view.setVisibility(View.GONE);

            maskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // tipNum starts at 1: the first tap shows tip 2, the second shows tip 3, and
                    // the third shows the panel again and removes both tip windows, leaving tipNum
                    // at 3.
                    switch (tipNum) {
                        case 1:
                            imgMaskView.setBackgroundResource(mContext.getResources().getIdentifier("img_default_tip_2", "drawable", mContext.getPackageName()));
                            tipNum += 1;
                            break;
                        case 2:
                            imgMaskView.setBackgroundResource(mContext.getResources().getIdentifier("img_default_tip_3", "drawable", mContext.getPackageName()));
                            tipNum += 1;
                            break;
                        case 3:
                            GameFastCopyGift.this.view.setVisibility(VISIBLE);

                            wm.removeView(maskView);
                            wm.removeView(imgMaskView);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * The field initializer runs before the constructor body, so tipNum is already 1 when initView
     * registers the listener that reads it, even though it is declared here.
     */
    private int tipNum = 1;

    public void dragActivon_down(MotionEvent event) {
        // Example: with the window at x 560, y 300, a press at raw (600, 320) stores (40, 20); a
        // move to (700, 420) then places the window at (660, 400).
        this.dragDownX = event.getRawX() - wmParams.x;
        this.dragDownY = event.getRawY() - wmParams.y;
    }

    public void dragActivon_move(MotionEvent event) {
        wmParams.x = (int) (event.getRawX() - this.dragDownX);
        wmParams.y = (int) (event.getRawY() - this.dragDownY);
        wm.updateViewLayout(view, wmParams);
    }

    /**
     * Resize anchors taken at press time: offsetX/offsetY are finger offsets,
     * scaleDownX/scaleDownY the right edge and top of the window.
     */
    private float offsetX, offsetY;
    private int scaleDownX, scaleDownY;

    public void scaleActivon_down(MotionEvent event) {
        // The right edge and top are recorded so that they stay fixed while the left edge and
        // bottom follow the finger.
        scaleDownX = wmParams.x + wmParams.width;
        scaleDownY = wmParams.y;

        // offsetX is measured from the left edge and offsetY from the bottom edge, so subtracting
        // them later gives the bottom-left corner position that the finger drags.
        offsetX = event.getRawX() - wmParams.x;
        offsetY = event.getRawY() - (wmParams.y + wmParams.height);

        viewInfo.setBackgroundResource(mContext.getResources().getIdentifier("shape_15dp_ffffff_2dp_23ba6f", "drawable", mContext.getPackageName()));


    }

    //移动时更新窗口大小，X/Y 动态修正左上角坐标，保持右边与顶边不动
    public void scaleActivon_move(MotionEvent event) {
        if (wmParams == null) return;

        // 1. 由手指原始坐标减去按下时的偏移得到当前触点坐标
        float touchX = event.getRawX() - offsetX;
        float touchY = event.getRawY() - offsetY;

        // 2. 新宽 = (按下时的右边界) - 实时手指X；新高 = 实时手指Y - (按下时的顶部y)
        int newWidth = (int) (scaleDownX - touchX);
        int newHeight = (int) (touchY - scaleDownY);

        // 3. 边界约束
        newWidth  = Math.max(minWidth,  Math.min(maxWidth,  newWidth));
        newHeight = Math.max(minHeight, Math.min(maxHeight, newHeight));

        // 4. 保持「右边」视觉位置不变：左坐标 = 按下时的右边界 - 新宽；顶部不变
        int newX = scaleDownX - newWidth;
        int newY = scaleDownY;

        // 5. 变尺寸
        updateWindowSize(mContext, newX, newY, newWidth, newHeight);
    }

    /**
     * All four values go into the shared wmParams, so a later drag or resize starts from the
     * resized geometry.
     */
    private void updateWindowSize(Context context, int newX, int newY, int newWidth, int newHeight) {
        if (wmParams != null) {
            wmParams.width = newWidth;
            wmParams.height = newHeight;
            wmParams.x = newX;
            wmParams.y = newY;
            wm.updateViewLayout(this, wmParams);
        }
    }

    /**
     * Being an inner class, the adapter reads the outer giftBeanList directly, so changes to copy
     * flags show up after notifyDataSetChanged.
     */
    public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {
        private Context mContext;

        public GiftAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public GiftAdapter.GiftViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The view type argument is ignored; every row uses the same item layout.
            int itemLayoutId = this.mContext.getResources().getIdentifier("item_bzsdk_gift", "layout", this.mContext.getPackageName());
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(itemLayoutId, viewGroup, false);
            return new GiftAdapter.GiftViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GiftAdapter.GiftViewHolder viewHolder, final int position) {
            final GameGiftBean gameGiftBean = giftBeanList.get(position);
            viewHolder.tvName.setText(gameGiftBean.getName());

            viewHolder.tvCode.setText(gameGiftBean.getSequence());

            // The default style is reapplied on every bind because a recycled holder may still
            // carry the copied style of another row.
            viewHolder.btnCopy.setBackgroundResource(mContext.getResources().getIdentifier("shape_12dp_23ba6f", "drawable", mContext.getPackageName()));
            viewHolder.btnCopy.setTextColor(Color.parseColor("#ffffff"));
            if (gameGiftBean.isCopy()) {
                viewHolder.btnCopy.setBackgroundResource(mContext.getResources().getIdentifier("shape_12dp_e5fff2_1_77d0a4", "drawable", mContext.getPackageName()));
                viewHolder.btnCopy.setTextColor(Color.parseColor("#23ba6f"));
            }
            viewHolder.btnCopy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", gameGiftBean.getSequence());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();

                    // Clearing every flag first leaves at most one row marked as copied.
                    for (int i = 0; i < giftBeanList.size(); i++) {
                        giftBeanList.get(i).setCopy(false);
                    }
                    // The final position captured at bind time is used instead of the holder's
                    // current position. This holds because every change triggers a full rebind.
                    giftBeanList.get(position).setCopy(true);
                    // A full rebind restyles every row, turning the old copied button back to
                    // default.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return giftBeanList.size();
        }


        public class GiftViewHolder extends RecyclerView.ViewHolder {
            public TextView btnCopy;
            public TextView tvName;
            public TextView tvCode;

            public GiftViewHolder(final View itemView) {
                super(itemView);
                // Ids are looked up by name in the adapter's context package, like the rest of the
                // views.
                btnCopy = itemView.findViewById(mContext.getResources().getIdentifier("btn_copy", "id", mContext.getPackageName()));
                tvName = itemView.findViewById(mContext.getResources().getIdentifier("tv_name", "id", mContext.getPackageName()));
                tvCode = itemView.findViewById(mContext.getResources().getIdentifier("tv_code", "id", mContext.getPackageName()));
            }
        }
    }

    /**
     * Called by the host to tear the windows down; the try covers the case where the close button
     * has already removed the panel, since removing a view that is not attached throws.
     */
    public void recycler() {
        try {
            wm.removeView(view);
        } catch (Exception e) {

        }
        // The tip windows are still attached when the host recycles before the third tip is tapped.
        if (maskView != null && maskView.getParent() != null) {
            wm.removeView(maskView);
            wm.removeView(imgMaskView);
        }
    }


    /**
     * Called after the close button has removed the panel window.
     */
    public interface CloseListener {
        void close();
    }
}
