// Stand-in for the maker's widget library com.ralvalor.eoa.commonwidget: a title bar with a left
// (back) and a right (close) button, made in code; each button's tag is its ToolBarButtonType.
package com.ralvalor.eoa.commonwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CommonToolBar extends FrameLayout implements View.OnClickListener {
    private OnToolBarButtonClickListener listener;

    public CommonToolBar(Context context) {
        this(context, null);
    }

    public CommonToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addButton("\u2039", Gravity.START, ToolBarButtonType.LEFT_FIRST_BUTTON);
        addButton("\u00D7", Gravity.END, ToolBarButtonType.RIGHT_FIRST_BUTTON);
    }

    private void addButton(String text, int gravity, ToolBarButtonType type) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(24);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, 0, pad, 0);
        button.setGravity(Gravity.CENTER);
        button.setTag(type);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity | Gravity.CENTER_VERTICAL));
    }

    public void setBarButtonClickListener(OnToolBarButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v, (ToolBarButtonType) v.getTag());
        }
    }
}
