// Stand-in for the third-party SmartRefreshLayout 1.x API (com.scwang.smartrefresh.layout): a pull at the bottom.
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
