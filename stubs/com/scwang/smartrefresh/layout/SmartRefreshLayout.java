// Stand-in for the third-party SmartRefreshLayout 1.x API (com.scwang.smartrefresh.layout), which
// no registry serves in that form: wraps one list; a pull down while the list is at its top calls
// onRefresh, a pull up while it is at its end calls onLoadMore (unless load-more is off).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true, refreshing, loading, pulled;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        // This only clears the flag, while the library also animates its header closed.
        refreshing = false;
    }

    @Override
    public void finishLoadMore() {
        loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    /** True once this gesture has become a pull, so the list stops getting it. */
    private boolean track(MotionEvent event) {
        View list = getChildAt(0);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulled = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && list != null && !pulled && !refreshing && !loading) {
            float dy = event.getY() - downY;
            // Here onRefresh fires once the finger passes the touch slop, with no header shown;
            // the library fires it on release after its header is dragged past the trigger height.
            if (dy > touchSlop && !list.canScrollVertically(-1) && refreshListener != null) {
                pulled = refreshing = true;
                refreshListener.onRefresh(this);
            } else if (dy < -touchSlop && loadMoreEnabled && !list.canScrollVertically(1) && loadMoreListener != null) {
                pulled = loading = true;
                loadMoreListener.onLoadMore(this);
            }
        }
        return pulled;
    }
}
