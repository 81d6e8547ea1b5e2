/*
 * Debounces keyword input on the looper's thread: each optionSearch call drops any pending search
 * and schedules a new one 500 ms later, so only the last keyword of a burst reaches the listener.
 */
package com.ralvalor.fileselector.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 输入停顿后再搜索：每次输入取消上一次未执行的搜索，停顿 SEARCH_DELAY 毫秒后回调最后的关键词
 */
public class OptionSearch extends Handler {

    private static final int MSG_SEARCH = 1;
    private static final long SEARCH_DELAY = 500;

    private IFinishListener listener;

    public OptionSearch(Looper looper) {
        super(looper);
    }

    public void setListener(IFinishListener listener) {
        this.listener = listener;
    }

    public void optionSearch(String keyword) {
        // Removing the queued message restarts the delay: calls at 0, 300 and 600 ms deliver only
        // the third keyword, at 1100 ms.
        removeMessages(MSG_SEARCH);
        sendMessageDelayed(obtainMessage(MSG_SEARCH, keyword), SEARCH_DELAY);
    }

    @Override
    public void handleMessage(Message msg) {
        // The listener is read when the message is delivered, so a null listener at that moment
        // drops the keyword.
        if (listener != null) {
            listener.getKeyword((String) msg.obj);
        }
    }

    public interface IFinishListener {
        void getKeyword(String keyword);
    }
}
