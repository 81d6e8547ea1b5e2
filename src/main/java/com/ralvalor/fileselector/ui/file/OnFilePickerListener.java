/*
 * Callback pair for a file picker: one call per clicked item, one with no arguments.
 */
package com.ralvalor.fileselector.ui.file;

import com.ralvalor.fileselector.bean.FileInfo;

public interface OnFilePickerListener {

    void onFileItemClick(FileInfo item);
    void onFilePickerListener();
}
