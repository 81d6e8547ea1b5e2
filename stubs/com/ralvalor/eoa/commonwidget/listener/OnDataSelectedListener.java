// Stand-in for the maker's widget library com.ralvalor.eoa.commonwidget: a choice made or cancelled.
package com.ralvalor.eoa.commonwidget.listener;

public interface OnDataSelectedListener<T> {
    void onSelected(T data);

    void onSelectedCancel();
}
