/*
 * Shows a floating icon over the activity through WindowManager and switches it between a
 * translucent, fixed hint form and an opaque, draggable normal form. The one shared instance must
 * get init with an Activity before any show, because the context, screen size and UI-thread runner
 * all come from it. Each show removes the previous view, inflates a new one and attaches a touch
 * listener. Releasing the icon either re-shows it in normal form at the nearer side edge or opens
 * the customer center. In normal form a one-second timer, armed by a release or click, turns it
 * back into hint form, and the back key raises an exit dialog.
 */
package com.mivivan.myapplication.windows;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.enjoy.csjs.R;
import com.mivivan.myapplication.SdkWrap;
import com.mivivan.myapplication.Util.GWLogUtil;
import com.mivivan.myapplication.Util.UiUtil;
import com.mivivan.myapplication.listener.GWFloatingWindowState;

public class GWFloatingShow implements View.OnClickListener{

    WindowManager windowManager;
    View floatRootView;
    Activity mActivity;
    Context mContext;
    Button floatCloseBtn;
    Button floatLogoutYesBtn;
    Button floatLogoutNoBtn;
    /**
     * True while the icon is in hint form, and also set by a drag of more than 20 px. It starts
     * true, so the first show uses hint form.
     */
    boolean isFloatHint = true;
    boolean isOriginalState = true;
    /**
     * Arms the hint timer: a release and onClick set it, and a touch down in normal form clears
     * it, so holding the icon keeps it from turning into hint form.
     */
    boolean isStarteHint = false;
    /**
     * Filled only by init; zero until then.
     */
    int screenWidth = 0;
    int screenHight = 0;
    //图标最后位置 X轴
    int floatIconX =0;
    //图标最后位置 Y轴
    int floatIconY =0;
    //切换提示信息定时器间隔
    public static final int CHANGE_TIPS_TIMER_INTERVAL = 1000;
    /**
     * Posts to the main thread, so countdown ticks run on the UI thread and can re-show the window
     * directly.
     */
    private Handler mChangeTipsHandler = new Handler(Looper.getMainLooper());
    //提示记数器
    int toHintTime = 0;
    /**
     * Each tick adds one to toHintTime, which normal form resets to 0. With isStarteHint set, the
     * count passes 3 on the fourth tick, about 3 seconds after showing, and hintFloatingWindow
     * runs. The tick reschedules itself only while normal form lasts.
     */
    private void startCountdown() {
        Runnable countdownRunnable = new Runnable() {
            @Override
            public void run() {
                toHintTime = toHintTime +1;
                // The count keeps rising while isStarteHint is false, so if the timer is armed
                // after 3 seconds have passed, the hint fires on the very next tick.
                if(isStarteHint && toHintTime>3){
                   hintFloatingWindow();
                }
                if(!isFloatHint && isOriginalState){
                    // 递归调用，每秒更新倒计时
                    mChangeTipsHandler.postDelayed(this, CHANGE_TIPS_TIMER_INTERVAL);
                }
            }
        };
        // 先移除上一个倒计时,避免两个同时计数.
        mChangeTipsHandler.removeCallbacksAndMessages(null);
        mChangeTipsHandler.post(countdownRunnable);
    }
    /**
     * Created on first call through the holder class; every caller shares one instance and so one
     * set of flags and one window.
     */
    public static GWFloatingShow getInstance() {
        return SingletonHelp.instance;
    }

    public static class SingletonHelp {
        private static final GWFloatingShow instance = new GWFloatingShow();
    }
    /**
     * Must run before any show; the context must be an Activity or the cast throws
     * ClassCastException. Screen size is read only here.
     */
    public void init(Context context){
        GWLogUtil.i("GWFloatingShow, init start.");
        mContext = context;
        mActivity = (Activity) context;
        screenWidth = UiUtil.getScreenWidth(context);
        screenHight = UiUtil.getScreenHeight(mContext);
        floatIconX=-screenWidth;
    }

    /**
     * Hops to the UI thread before touching the window and starts at x = -screenWidth/2. On a 1080
     * px wide screen that is -540, shown at -500 after the +40 offset.
     */
    public void showFloatingWindow(final GWFloatingWindowState gwFloatingWindowState){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFloatingWindow(gwFloatingWindowState, -screenWidth * 1 / 2, 0);
            }
        });
    }
    public void showFloatingWindow(final GWFloatingWindowState gwFloatingWindowState, int x, int y) {
        GWLogUtil.i("GWFloatingShow, showFloatingWindow start.");

        // Removes the icon of the previous show so that only one floating view exists; without it
        // each call would add another window.
        closeView();
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        //加载浮标的布局
        LayoutInflater inflater = LayoutInflater.from(mContext);
        floatRootView = inflater.inflate(R.layout.gw_float_icon, null);
        //判断浮标状态 赋值给浮标 LayoutParams
        WindowManager.LayoutParams floatLayoutParams;

        switch (gwFloatingWindowState) {
            case ORIGINAL_STATE:
                //提示状态下的图标保持半透明

                boolean isCanMove = false;
                // Hint form is fixed, may extend past the screen bounds through
                // FLAG_LAYOUT_NO_LIMITS, has a translucent logo, ignores dragging and starts no
                // countdown.
                if(isFloatHint){
                    toHintTime = 5;
                    // Every ORIGINAL_STATE show adds 40 to x, so the left-edge value -540 lands at
                    // -500 and the right-edge value 500 at 540 (1080 px screen).
                    floatLayoutParams = getLayoutParams(160, 160, x + 40, y);
                    floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    ImageView logo = floatRootView.findViewById(R.id.gw_float_original);
                    // mutate gives this view its own drawable state, so the alpha change does not
                    // reach other users of the same background resource.
                    Drawable gradientDrawable = logo.getBackground().mutate();

                    gradientDrawable.setAlpha(100);
                }else{
                    // Normal form is opaque and draggable, and the hint countdown restarts from
                    // zero.
                    isOriginalState = true;
                    toHintTime = 0;
                    floatLayoutParams = getLayoutParams(160, 160, x + 40, y);
                    floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    startCountdown();
                    isCanMove = true;
                }
                //触摸事件监听
                floatRootView.setOnTouchListener(itemViewTouchListener(floatLayoutParams, windowManager, floatRootView, isCanMove));
                break;
            default:
                // Any other state gets a fixed position and no touch listener.
                floatLayoutParams = getLayoutParams(160, 160, -screenHight * 7 / 11, 0);
        }
        floatRootView.setFocusable(true);
        floatRootView.setFocusableInTouchMode(true); // 设置是否可以触摸模式获焦
        floatRootView.requestFocus();
        // Back on the focused icon opens the exit dialog. Acting only on ACTION_UP keeps one press
        // from firing twice.
        floatRootView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                onExit();
                return true;
            }
            return false;
        });
        // Replaces the type set in getLayoutParams, for every state, before the view is added.
        floatLayoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        windowManager.addView(floatRootView, floatLayoutParams);
    }

    /**
     * Confirming finishes the activity and then ends the whole process with System.exit(0);
     * cancelling only closes the dialog.
     */
    private void onExit() {
        Log.d("GWSDK", "---->FUNC_showPlatformExitDialog");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        // 设置对话框的标题
        alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.exit_title));

        // 设置对话框的消息
        alertDialogBuilder.setMessage(mContext.getResources().getString(R.string.exit_message));

        // 设置确定按钮的点击事件
        alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) mContext).finish();
                dialog.dismiss();
                System.exit(0);
            }
        });

        // 设置取消按钮的点击事件
        alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消按钮被点击，关闭对话框
            }
        });

        // 创建并显示对话框
        AlertDialog alertDialog = alertDialogBuilder.create();

        // 设置对话框背后的变暗程度（0 表示不变暗）
        alertDialog.getWindow().setDimAmount(0.0f);

        // Outside taps do not dismiss the dialog, so it closes only through a button or the back
        // key.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();

    }
    /**
     * 配置一个浮标的基本属性
     */
    static WindowManager.LayoutParams getLayoutParams(int width, int height, int x, int y) {
        // Builds the shared size, position and RGBA_8888 format, whose alpha channel lets the
        // translucent hint form show through.
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            wmParams.type = 133110;
        }else{
            wmParams.type = 133074;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.width = width;
        wmParams.height = height;
        wmParams.x = x;
        wmParams.y = y;
        return wmParams;
    }

    /**
     * 浮标的触摸监听事件，实现浮标的拖动效果，抬起时贴边显示或打开客服中心
     */
    View.OnTouchListener itemViewTouchListener(final WindowManager.LayoutParams layoutParams, final WindowManager windowManager, final View itemView, final boolean isMove) {
        // Dragging works only when isMove is true (normal form), while ACTION_UP is handled in
        // both forms. The method always returns true, consuming every event, so no click listener
        // on the view fires.
        return new View.OnTouchListener() {
            //瞬间坐标
            public int paramX, paramY, lastX, lastY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(isMove) {
                            // Holding the icon disarms the hint timer until release.
                            isStarteHint = false;
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            paramX = layoutParams.x;
                            paramY = layoutParams.y;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isMove) {
                           int disX = (int) event.getRawX() - lastX;
                            int disY = (int) event.getRawY() - lastY;

                            // A horizontal move over 20 px counts as a drag, so release re-shows
                            // the icon at an edge instead of opening the customer center. The flag
                            // also stops the countdown at its next tick.
                            if (Math.abs(disX) > 20) {
                                isFloatHint = true;
                            }
                            //disX, disY 相当于差值
                            layoutParams.x = paramX + disX;
                            layoutParams.y = paramY + disY;
                            // Keeps y within half the screen height, pulled back 80 px. On a 1920
                            // px tall screen, y above 960 becomes 880 and y below -960 becomes
                            // -880.
                            if (layoutParams.y > screenHight * 1 / 2) {
                                layoutParams.y = screenHight * 1 / 2 - 80;
                            } else if (layoutParams.y < -screenHight * 1 / 2) {
                                layoutParams.y = -screenHight * 1 / 2 + 80;
                            }
                            windowManager.updateViewLayout(itemView, layoutParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        //屏幕中心线左边显示给它放左边,右边给它放右边
                        floatIconX= -screenWidth*1/2;
                        // For example, with width 1080, x > 0 stores 500 and otherwise -540.
                        if (layoutParams.x > 0) {
                            floatIconX = screenWidth*1/2-40;
                        }
                        //最后一次Y位置
                        floatIconY = layoutParams.y;
                        // After a drag or a tap on the hint icon, re-show in normal form at the
                        // stored edge. isFloatHint is cleared first so showFloatingWindow takes
                        // the draggable branch.
                        if(isFloatHint) {
                            isFloatHint = false;
                            isStarteHint = true;
                             showFloatingWindow(GWFloatingWindowState.ORIGINAL_STATE, floatIconX, layoutParams.y);
                        }else if (isFloatHint == false && isOriginalState){
                            isFloatHint = false;
                            isStarteHint = true;
                             SdkWrap.getInstance().openCustomerCenter();
                        }
                        break;
                }
                return true;
            }
        };
    }

    // 在最后位置重新显示为提示状态的浮标
    private void hintFloatingWindow(){
        // Already in hint form, so re-showing would only rebuild the same view.
        if( isFloatHint){
            return;
        }
        // Set before the show so the hint branch is taken and the countdown loop stops after this
        // tick.
        isFloatHint =true;
        if(floatIconX>0){
            showFloatingWindow(GWFloatingWindowState.ORIGINAL_STATE,floatIconX,floatIconY);
        }else{
            showFloatingWindow(GWFloatingWindowState.ORIGINAL_STATE, floatIconX,floatIconY);
        }
    }


    @Override
    public void onClick(View view) {
        isFloatHint = false;
        isStarteHint = true;
    }
    /**
     * 需要关闭时调用该方法，移除浮动布局
     */
    public void closeView(){
        // floatRootView still points at the removed view, so a repeated call reaches removeView
        // again. The exception raised for a view that is no longer attached is caught and logged.
        if (windowManager != null &&  floatRootView != null) {
            try{
                windowManager.removeView(floatRootView);
            }catch (Exception e){
                GWLogUtil.e("windowManager 没有子view");
            }
        }
    }

}
