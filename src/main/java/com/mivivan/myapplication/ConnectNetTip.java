/*
 * Builds a dialog in code: a message and two buttons stacked vertically, which cannot be dismissed
 * by back press or an outside touch. Each button forwards its click to the listener set for it. A
 * click with no listener does nothing. Neither button closes the dialog itself, so the listeners
 * decide whether it goes away.
 */
package com.mivivan.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.enjoy.csjs.R;

/**
 * 网络/初始化/登录失败的提示框: 重试 或 退出
 */
public class ConnectNetTip extends Dialog {
    private onOkClickListener yesOnclickListener;
    private onNoClickListener noOnclickListener;

    public ConnectNetTip(Context context, String message) {
        super(context);
        setCancelable(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels. At a density of 2.0 this gives 32 px of padding on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        root.addView(messageView);
        root.addView(button(context, R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after construction, or after
                // show, still takes effect.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onOKClick();
                }
            }
        }));
        root.addView(button(context, R.string.button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        }));
        setContentView(root);
    }

    /**
     * Creates a button that shows the text of the given string resource and runs the given click
     * action.
     */
    private static Button button(Context context, int text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public void setYesOnclickListener(onOkClickListener listener) {
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(onNoClickListener listener) {
        noOnclickListener = listener;
    }

    public interface onOkClickListener {
        void onOKClick();
    }

    public interface onNoClickListener {
        void onNoClick();
    }
}
