/*
 * Declares the contract for fragments that launch a file pick and report the chosen files back to
 * a host. A subclass implements the two `startFileSelect` overloads and `fileOnClick`, and it
 * calls the protected helpers once it has results. Those helpers forward to the `AddFilesListener`
 * the host registered and do nothing when none is set.
 */
package com.ralvalor.fileselector.ui.fileeditor.fileoperate;

import android.app.Fragment;

import com.ralvalor.fileselector.bean.FileInfo;

import java.util.List;

public abstract class AbFileOperateFragment extends Fragment {

    public abstract void startFileSelect(List<FileInfo> fileInfos, int type, int maxNum, long maxFileLength);

    public abstract void startFileSelect(int type, int maxNum, long maxFileLength);

    public abstract void fileOnClick(List<FileInfo> fileInfoList, int position);

    /**
     * Only one listener is held; a later call to `setAddFilesListener` replaces the earlier one,
     * and passing null turns every helper into a no-op.
     */
    private AddFilesListener addFilesListener;
    public void setAddFilesListener(AddFilesListener addFilesListener) {
        this.addFilesListener = addFilesListener;
    }
    protected void addFiles(List<FileInfo> fileInfos) {
        if (addFilesListener != null) {
            addFilesListener.addFile(fileInfos);
        }
    }

    protected void addFilesRefresh(List<FileInfo> fileInfos, boolean isPhoto) {
        if (addFilesListener != null) {
            addFilesListener.addFileRefresh(fileInfos, isPhoto);
        }
    }

    protected void replaceFile(List<FileInfo> fileInfos) {
        if (addFilesListener != null) {
            addFilesListener.replaceFile(fileInfos);
        }
    }

    public interface AddFilesListener {
        void addFile(List<FileInfo> fileInfos);
        void addFileRefresh(List<FileInfo> fileInfos, boolean isPhoto);
        void replaceFile(List<FileInfo> fileInfos);
    }

    public static final int TYPE_DEFAULT = -1;
}
