/*
 * A main-thread Handler that forwards each message to the MessageHandler given at construction.
 */
package com.ralvalor.fileselector.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把消息交给 MessageHandler 在主线程处理
 */
public class CommonHandler extends Handler {

    private final MessageHandler messageHandler;

    public CommonHandler(MessageHandler messageHandler) {
        super(Looper.getMainLooper());
        this.messageHandler = messageHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null MessageHandler makes every message a no-op.
        if (messageHandler != null) {
            messageHandler.handleMessage(msg);
        }
    }

    public interface MessageHandler {
        void handleMessage(Message msg);
    }
}
