// Stand-in for the maker's widget library com.ralvalor.eoa.commonwidget: a list row was clicked.
package com.ralvalor.eoa.commonwidget.listener;

import android.view.View;

public interface OnRecycleViewItemClickListener<T> {
    void onItemClick(View view, T data, int pos);
}
