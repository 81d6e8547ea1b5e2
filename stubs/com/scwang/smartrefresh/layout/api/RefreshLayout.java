// Stand-in for the third-party SmartRefreshLayout 1.x API (com.scwang.smartrefresh.layout), which
// no registry serves in that form: the layout handed to the refresh listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishLoadMore();
}
