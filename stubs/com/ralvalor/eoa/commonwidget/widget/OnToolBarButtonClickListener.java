// Stand-in for the maker's widget library com.ralvalor.eoa.commonwidget: a CommonToolBar button click.
package com.ralvalor.eoa.commonwidget.widget;

import android.view.View;

public interface OnToolBarButtonClickListener {
    void onClick(View v, ToolBarButtonType type);
}
