/*
 * Grid view that shows picked files three per row and hands all file handling to a
 * FileEditorAdapter. One of the init methods must run first. init builds the layout manager, the
 * adapter and the item decoration, and the adapter registers the given operate fragment, which
 * does the picking and reports results back to the adapter. The fileSelectInit and imageSelectInit
 * variants create that fragment with preset limits and return it to the caller. The remaining
 * methods forward to the adapter, and only setMaxSize, setMaxNum and getFileInfoList tolerate a
 * call made before init.
 */
package com.ralvalor.fileselector.ui.fileeditor;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.ui.file.FilePickerManager;
import com.ralvalor.fileselector.ui.fileeditor.fileoperate.AbFileOperateFragment;
import com.ralvalor.fileselector.ui.fileeditor.fileoperate.FileOperateFragment;
import com.ralvalor.fileselector.ui.fileeditor.fileoperate.ImageOperateFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 文件编辑器
 * </p>
 */

public class FileEditor extends RecyclerView {
    private FileEditorAdapter adapter;

    public FileEditor(Context context) {
        this(context, null);
    }

    public FileEditor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAddFile() {
        adapter.startAddFile();
    }

    /**
     * The type is passed unchanged to the operate fragment's startFileSelect, but only after the
     * adapter's count check passes.
     */
    public void startAddFile(int type) {
        adapter.startAddFile(type);
    }

    public void setFiles(List<FileInfo> initList) {
        adapter.setFileInfoList(initList);
    }

    public void setMaxSize(long maxSize) {
        if (adapter != null) {
            adapter.setMaxFileLength(maxSize);
        }
    }

    public void setMaxNum(int count) {
        if (adapter == null) {
            return;
        }
        adapter.setMaxFileNum(count);
    }

    /**
     * Each call builds a new adapter and adds another item decoration, and the adapter's
     * constructor adds the operate fragment to the activity's fragment manager, so every repeated
     * call adds one more decoration and one more fragment.
     */
    public FileEditorAdapter init(AbFileOperateFragment fileOperateFragment, List<FileInfo>
            fileInfoList, int maxFileNum, int maxFileLength, boolean isShowAddItem) {
        GridLayoutManager layout = new GridLayoutManager(getContext(), 3);
        layout.setAutoMeasureEnabled(true);
        setLayoutManager(layout);
        adapter = new FileEditorAdapter(getContext(), fileInfoList, fileOperateFragment,
                maxFileNum, maxFileLength, isShowAddItem);
        setAdapter(adapter);
        addItemDecoration(new FileEditorItemDecoration(getContext()));
        return adapter;
    }

    public FileOperateFragment fileSelectInit() {
        return fileSelectInit(new ArrayList<FileInfo>());
    }

    public FileOperateFragment fileSelectInit(List<FileInfo> initList) {
        FileOperateFragment fragment = new FileOperateFragment();
        // Allows up to 9 files of at most the picker's default 5,242,880 bytes each, without the
        // add item.
        init(fragment, initList, FileEditorAdapter.DEFAULT_MAX_FILE_NUM, FilePickerManager.FILE_PICKER_PER_MAX_SIZE_DEFAULT, false);
        return fragment;
    }

    public ImageOperateFragment imageSelectInit(List<FileInfo> initList) {
        ImageOperateFragment fragment = new ImageOperateFragment();
        // The default length of -1 turns off the size check, because the adapter only checks when the limit
        // is above 0. The add item is shown.
        init(fragment, initList, FileEditorAdapter.DEFAULT_MAX_FILE_NUM, FileEditorAdapter.DEFAULT_MAX_FILE_LENGTH, true);
        return fragment;
    }

    /**
     * Before init this returns a fresh empty list. After init it returns the adapter's own list,
     * so changes made to it reach the editor's data without any notify.
     */
    public List<FileInfo> getFileInfoList() {
        if (adapter == null) {
            return new ArrayList<>();
        }
        return adapter.getFileInfoList();
    }

    public void setFileChangeListener(FileChangeListener fileChangeListener) {
        adapter.setFileChangeListener(fileChangeListener);
    }

}
