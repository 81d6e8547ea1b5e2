/*
 * Holds one picker tab's title and the file type given to its FileListFragment.
 */
package com.ralvalor.fileselector.ui.file;

/**
 * 文件选择器的一个分类标签：标题和 FileListFragment 的文件类型
 */
public class FileListTab {

    private String tabTitle;
    private int fileType;

    public FileListTab(String tabTitle, int fileType) {
        this.tabTitle = tabTitle;
        this.fileType = fileType;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public int getFileType() {
        return fileType;
    }
}
