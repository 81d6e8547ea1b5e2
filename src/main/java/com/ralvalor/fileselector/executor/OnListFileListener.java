/*
 * Receives the finished listing from ListFileObservers, called on one of its pool threads.
 */
package com.ralvalor.fileselector.executor;

import com.ralvalor.fileselector.bean.FileInfo;

import java.util.List;

public interface OnListFileListener {

    void onFinish(List<FileInfo> fileList);

}
