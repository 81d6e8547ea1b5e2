/*
 * Downloads files with FileDownloader into the OA download folder and fans its events out to
 * callbacks. One singleton keeps three maps: URL to save path, URL to the task started here, and
 * callback to the URL it follows. getDownloadStatus and download both record the save path, which
 * getFilePath then reads. A single shared listener receives every task's events and passes them to
 * each callback registered for that task's URL.
 */
package com.ralvalor.fileselector.utils;

import android.content.Context;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.ralvalor.eoa.commonutil.EoaCacheFileConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载工具，基于 FileDownloader。文件保存到 OA 下载目录（文件选择器的 OA 标签页列出该目录）。
 * 下载状态从文件系统和 FileDownloader 自己的状态得出，所以新实例也能认出已下载和未下载完的文件。
 */
public class DownloadUtil {

    public enum DownloadStatus {
        NON, DOING, PAUSE, COMPLETE
    }

    private static DownloadUtil instance;

    // url -> 保存路径
    private final Map<String, String> paths = new HashMap<>();
    // url -> 本进程中的下载任务
    private final Map<String, BaseDownloadTask> tasks = new HashMap<>();
    // 回调 -> 它关注的 url
    private final Map<DownloadCallback, String> callbacks = new HashMap<>();

    /**
     * Synchronized lazy singleton: FileDownloader.setup runs once, on the first call, with the
     * application context.
     */
    public static synchronized DownloadUtil getInstance(Context context) {
        if (instance == null) {
            FileDownloader.setup(context.getApplicationContext());
            instance = new DownloadUtil();
        }
        return instance;
    }

    private String getSavePath(String url, String fileName) {
        // The path depends only on the file name, so two URLs with the same name share one file;
        // the path is recorded as a side effect.
        String path = new File(EoaCacheFileConstant.getOACacheFileDownLoadPath(), fileName).getAbsolutePath();
        paths.put(url, path);
        return path;
    }

    public DownloadStatus getDownloadStatus(String url, String fileName) {
        String path = getSavePath(url, fileName);
        // Checked first: an unfinished file lies in its temp file, which would otherwise read as
        // PAUSE.
        if (FileDownloadStatus.isIng(FileDownloader.getImpl().getStatus(url, path))) {
            return DownloadStatus.DOING;
        }
        if (new File(path).exists()) {
            return DownloadStatus.COMPLETE;
        }
        // 未下载完的数据在临时文件中，可以断点续传
        if (new File(FileDownloadUtils.getTempPath(path)).exists()) {
            return DownloadStatus.PAUSE;
        }
        return DownloadStatus.NON;
    }

    /**
     * 文件的保存路径，getDownloadStatus 或 download 之后可用
     */
    public String getFilePath(String url) {
        return paths.get(url);
    }

    /**
     * 开始或继续下载；该 url 已在下载时只添加回调
     */
    public void download(String url, String fileName, DownloadCallback callback) {
        String path = getSavePath(url, fileName);
        // Keyed by callback, so a callback follows one URL; registering it again for another URL
        // moves it there.
        callbacks.put(callback, url);
        BaseDownloadTask task = tasks.get(url);
        // A running task for this URL is joined, not restarted; otherwise a new task is started
        // for the same path, and it can continue from the temp file.
        if (task == null || !task.isRunning()) {
            task = FileDownloader.getImpl().create(url).setPath(path).setListener(listener);
            tasks.put(url, task);
            task.start();
        }
        // onStart is called both for a new task and for a task already running.
        callback.onStart(task);
    }

    public void removeCallback(DownloadCallback callback) {
        callbacks.remove(callback);
    }

    private ArrayList<DownloadCallback> getCallbacks(BaseDownloadTask task) {
        // The matches are collected into a new list, so a callback can call removeCallback while
        // it is being notified.
        ArrayList<DownloadCallback> list = new ArrayList<>();
        for (Map.Entry<DownloadCallback, String> entry : callbacks.entrySet()) {
            if (entry.getValue().equals(task.getUrl())) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    private static float getFraction(int soFarBytes, int totalBytes) {
        // For example, 512 of 2048 bytes gives 0.25; a total of 0 or less, when the size is
        // unknown, gives 0.
        return totalBytes > 0 ? (float) soFarBytes / totalBytes : 0;
    }

    private final FileDownloadListener listener = new FileDownloadSampleListener() {
        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            for (DownloadCallback callback : getCallbacks(task)) {
                callback.progress(getFraction(soFarBytes, totalBytes));
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            for (DownloadCallback callback : getCallbacks(task)) {
                // Progress is set to 1 first, so a progress display shows full before onSuccess
                // handles the finished file.
                callback.progress(1);
                callback.onSuccess(task.getTargetFilePath());
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            for (DownloadCallback callback : getCallbacks(task)) {
                callback.onPause(getFraction(soFarBytes, totalBytes));
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            for (DownloadCallback callback : getCallbacks(task)) {
                callback.onFailure(e);
            }
        }
    };

    public interface DownloadCallback {
        void onStart(BaseDownloadTask task);

        void onSuccess(String filePath);

        /**
         * @param fraction 已下载比例，0 到 1
         */
        void progress(float fraction);

        void onFailure(Throwable error);

        /**
         * @param fraction 暂停时已下载比例
         */
        void onPause(float fraction);
    }
}
