/*
 * Keeps an activity's content above the soft keyboard in full-screen windows. On each global
 * layout pass it sets the content view's height to the visible window height whenever that height
 * has changed. assistActivity builds an instance that stays reachable through the layout listener
 * it registers. It must run after setContentView, because child 0 of the content frame is read
 * once, in the constructor.
 */
package com.mivivan.myapplication.AdapterUtil;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏窗口中软键盘弹出时, adjustResize 不起作用: 把内容的高度调整为可见区域的高度
 */
public class KeyboardTools {
    private final View contentChild;
    /**
     * The last height applied. It starts at 0, so the first positive measurement always differs
     * from it and is applied.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new KeyboardTools(activity);
    }

    private KeyboardTools(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentChild = content.getChildAt(0);
        contentChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        contentChild.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.bottom - visible.top;
        // Skipping an unchanged height also stops the requestLayout below from starting the same
        // resize again on every layout pass.
        if (usableHeightNow == usableHeightPrevious || usableHeightNow <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = contentChild.getLayoutParams();
        int fullHeight = contentChild.getRootView().getHeight();
        // 键盘占了屏幕的四分之一以上才算弹出
        params.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
        contentChild.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
