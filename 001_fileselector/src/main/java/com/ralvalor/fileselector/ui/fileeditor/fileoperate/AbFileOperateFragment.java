/*
 * Base for fragments that launch a file pick and hand the result to one AddFilesListener.
 * Subclasses implement the two startFileSelect forms and fileOnClick. They report results through
 * addFiles, addFilesRefresh or replaceFile, and each of these forwards its list unchanged to the
 * matching listener method. When no listener has been set, the three helpers do nothing, so
 * results that arrive before setAddFilesListener are dropped.
 */
package com.ralvalor.fileselector.ui.fileeditor.fileoperate;

import android.app.Fragment;

import com.ralvalor.fileselector.bean.FileInfo;

import java.util.List;

public abstract class AbFileOperateFragment extends Fragment {
    public static final int TYPE_DEFAULT = -1;
    /**
     * Only one listener is held; a later set replaces it, and setting null silences all three
     * helpers.
     */
    private AddFilesListener addFilesListener;

    public void setAddFilesListener(AddFilesListener addFilesListener) {
        this.addFilesListener = addFilesListener;
    }

    /**
     * 文件选择
     *
     * @param maxNum 最大数量
     */
    public abstract void startFileSelect(List<FileInfo> fileInfoList, int fileModule, int maxNum, long maxfilelength);


    /**
     * 文件选择
     *
     * @param maxNum 最大数量
     */
    public abstract void startFileSelect(int fileModule, int maxNum, long maxfilelength);

    /**
     * 文件点击
     *
     * @param fileInfoList
     * @param position
     */
    public abstract void fileOnClick(List<FileInfo> fileInfoList, int position);

    protected void addFiles(List<FileInfo> fileInfoList) {
        if (addFilesListener != null) {
            addFilesListener.addFile(fileInfoList);
        }
    }


    /**
     * removeBeforeFile is passed through as given; what it does is decided by the listener.
     */
    protected void addFilesRefresh(List<FileInfo> fileInfoList, boolean removeBeforeFile) {
        if (addFilesListener != null) {
            addFilesListener.addFileRefresh(fileInfoList, removeBeforeFile);
        }
    }


    protected void replaceFile(List<FileInfo> fileInfoList) {
        if (addFilesListener != null) {
            addFilesListener.replaceFile(fileInfoList);
        }

    }

    /**
     * 文件选择回调
     */
    public interface AddFilesListener {
        /**
         * 添加文件
         *
         * @param fileInfoList
         */
        void addFile(List<FileInfo> fileInfoList);

        /**
         * 添加文件刷新
         *
         * @param fileInfoList
         * @param removeBeforeFile
         */
        void addFileRefresh(List<FileInfo> fileInfoList, boolean removeBeforeFile);

        /**
         * 替换文件
         *
         * @param fileInfoList
         */
        void replaceFile(List<FileInfo> fileInfoList);

    }

}
