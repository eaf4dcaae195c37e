package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the FlycoDialog library's NormalDialog: an alert with an optional title, its content
 * (android.R.id.message) and one to three buttons (android.R.id.button1..3) that close it. Built
 * on show() from what the chained setters gave.
 */
public class NormalDialog extends Dialog {

    private static final int[] BUTTON_IDS = {android.R.id.button1, android.R.id.button2, android.R.id.button3};

    private boolean titleShow = true;
    private String title = "温馨提示";
    private String content = "";
    private int btnNum = 2;
    private String[] btnTexts = {"取消", "确定", "继续"};
    private int[] btnTextColors = {};

    public NormalDialog(Context context) {
        super(context);
    }

    public NormalDialog isTitleShow(boolean titleShow) {
        this.titleShow = titleShow;
        return this;
    }

    public NormalDialog content(String content) {
        this.content = content;
        return this;
    }

    public NormalDialog btnNum(int btnNum) {
        // Out-of-range counts are clamped into 1 to 3 in this stub (0 gives one button, 5 gives
        // three), unlike FlycoDialog's NormalDialog, which throws an IllegalStateException for a
        // count outside that range.
        this.btnNum = Math.max(1, Math.min(BUTTON_IDS.length, btnNum));
        return this;
    }

    public NormalDialog btnText(String... btnTexts) {
        this.btnTexts = btnTexts;
        return this;
    }

    public NormalDialog btnTextColor(int... btnTextColors) {
        this.btnTextColors = btnTextColors;
        return this;
    }

    @Override
    public void show() {
        Context context = getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        if (titleShow) {
            TextView titleView = new TextView(context);
            titleView.setId(android.R.id.title);
            titleView.setText(title);
            titleView.setTextSize(18);
            layout.addView(titleView);
        }
        TextView contentView = new TextView(context);
        contentView.setId(android.R.id.message);
        contentView.setText(content);
        contentView.setPadding(0, padding, 0, padding);
        layout.addView(contentView);
        LinearLayout buttons = new LinearLayout(context);
        for (int i = 0; i < btnNum; i++) {
            Button button = new Button(context);
            button.setId(BUTTON_IDS[i]);
            button.setText(i < btnTexts.length ? btnTexts[i] : "");
            if (i < btnTextColors.length) {
                button.setTextColor(btnTextColors[i]);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(buttons);
        setContentView(layout);
        super.show();
    }
}
