// Stand-in for the maker's widget library com.ralvalor.eoa.commonwidget: the common button.
package com.ralvalor.eoa.commonwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CommonButton extends Button {
    public CommonButton(Context context) {
        super(context);
    }

    public CommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
