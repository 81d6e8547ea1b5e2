/*
 * Lets the file list report the full current selection each time it changes.
 */
package com.ralvalor.fileselector.ui;

import com.ralvalor.fileselector.bean.FileInfo;

import java.util.List;

public interface IFileManagerCallBack {
    void fileListItemClickCallBack(List<FileInfo> fileInfoList);
}
