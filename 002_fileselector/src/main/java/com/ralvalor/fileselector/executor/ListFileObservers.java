/*
 * Lists a directory on a shared pool of five threads and hands the result to the listener that
 * started the listing, on a pool thread rather than the caller's. The listener list and the pool
 * are static, so all callers share them. clear shuts the pool down and forgets every listener; the
 * next startListPathFiles builds a new pool because it first checks for a null or shut-down one.
 */
package com.ralvalor.fileselector.executor;

import com.ralvalor.eoa.commonutil.ArraysUtils;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ListFileObservers {

    private static final List<OnListFileListener> listFileListeners = new CopyOnWriteArrayList<>();

    private static ExecutorService executorService = Executors.newFixedThreadPool(5);

    public static void startListPathFiles(final String path, final OnListFileListener onListFileListener) {
        // Only the newest listener is kept. A listing still running from an earlier call reports
        // nothing, as its own listener is no longer registered.
        listFileListeners.clear();
        listFileListeners.add(onListFileListener);
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newFixedThreadPool(5);
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                List<FileInfo> fileList = Utils.getFileList(path, false);
                if (!ArraysUtils.isListEmpty(listFileListeners)) {
                    for (OnListFileListener listFileListener : listFileListeners) {
                        if (listFileListener != null && listFileListener == onListFileListener) {
                            listFileListener.onFinish(fileList);
                        }
                    }
                }
            }
        });
    }

    public static void clear() {
        // shutdownNow interrupts running listings and drops queued ones, so a listing cut short
        // here never reaches its listener.
        executorService.shutdownNow();
        executorService = null;
        listFileListeners.clear();
    }

}
