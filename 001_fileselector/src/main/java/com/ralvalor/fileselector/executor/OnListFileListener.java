package com.ralvalor.fileselector.executor;

import com.ralvalor.fileselector.bean.FileInfo;

import java.util.List;

/**
 * 列出文件结果监听接口
 */

public interface OnListFileListener {

    /**
     * 获取文件列表完成
     *
     * @param list 文件列表
     */
    void onFinish(List<FileInfo> list);
}
