package com.ralvalor.fileselector.executor;

import com.ralvalor.eoa.commonutil.ArraysUtils;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在线程池中列出目录下的文件，并通知监听者
 */
public class ListFileObservers {
    /**
     * Static and shared by every caller and the pool threads; after startListPathFiles it holds
     * only the newest listener.
     */
    private static final List<OnListFileListener> listFileListeners = new CopyOnWriteArrayList<>();

    private static ExecutorService executorService = Executors.newFixedThreadPool(5);

    /**
     * 列出路径下的文件，完成后回调监听者；只保留最后一次注册的监听者
     *
     * @param path               目录路径
     * @param onListFileListener 结果监听
     */
    public static void startListPathFiles(final String path, final OnListFileListener onListFileListener) {
        // A listing reports only to the listener passed with it, and only while that listener is
        // still the registered one, so a listing overtaken by a newer call reports nothing.
        listFileListeners.clear();
        listFileListeners.add(onListFileListener);
        // clear() shuts the pool down and nulls it, so a fresh pool is made on the next call.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newFixedThreadPool(5);
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                // Runs on a pool thread, and onFinish is called on that thread too; UI updates
                // must be posted to the main thread.
                List<FileInfo> list = Utils.getFileList(path, false);

                if (!ArraysUtils.isListEmpty(listFileListeners)) {
                    for (OnListFileListener listFileListener : listFileListeners) {
                        if (listFileListener != null && listFileListener == onListFileListener) {
                            listFileListener.onFinish(list);
                        }
                    }
                }
            }
        });

    }

    /**
     * shutdownNow interrupts running listings, and the listeners are dropped.
     */
    public static void clear() {
        if (executorService != null) {
            executorService.shutdownNow();
        }
        executorService = null;
        listFileListeners.clear();
    }
}
