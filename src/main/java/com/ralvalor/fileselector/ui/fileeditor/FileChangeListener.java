/*
 * Callback that receives a copy of the editor's file list whenever files are added, removed or
 * replaced.
 */
package com.ralvalor.fileselector.ui.fileeditor;

import com.ralvalor.fileselector.bean.FileInfo;

import java.util.List;

/**
 * <p>
 * description: 文件修改回调
 * </p>
 */

public interface FileChangeListener {

    void fileChange(List<FileInfo> fileInfoList);
}
