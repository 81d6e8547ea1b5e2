/*
 * A main-thread Handler that hands a loaded file list (msg.obj) and msg.arg1 to
 * FileListFragment.refreshData.
 */
package com.ralvalor.fileselector.ui.file;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalor.fileselector.bean.FileInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 文件列表加载完成后在主线程刷新 FileListFragment；弱引用，不让已销毁的 Fragment 无法回收
 */
public class FileDatasGetHandler extends Handler {

    private final WeakReference<FileListFragment> fragmentReference;

    public FileDatasGetHandler(FileListFragment fragment) {
        super(Looper.getMainLooper());
        fragmentReference = new WeakReference<>(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        FileListFragment fragment = fragmentReference.get();
        // The message is dropped when the fragment has been collected or reports itself destroyed.
        if (fragment != null && !fragment.isDestroy()) {
            fragment.refreshData((List<FileInfo>) msg.obj, msg.arg1);
        }
    }
}
