/*
 * Shows one FileSelector rooted at the only storage directory. The view is created in onCreateView
 * and set up in onViewCreated, where the stored limit and callback are applied; setters called
 * after that forward at once.
 */
package com.ralvalor.fileselector.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvalor.fileselector.ui.FileSelector;
import com.ralvalor.fileselector.ui.IFileManagerCallBack;

import java.util.List;

public class SinglePageSelector implements IPageSelector {
    private int maxSelectNumber = -1;
    private IFileManagerCallBack callBack;
    private String rootPath;
    private Context context;
    private FileSelector fileSelector;

    @Override
    public void init(Fragment fragment, List<String> directories) {
        context = fragment.getContext();
        // Only the first directory is used, so the list must not be empty.
        rootPath = directories.get(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fileSelector = new FileSelector(context);
        // The FileSelector itself is the whole fragment view, with no surrounding layout.
        return fileSelector;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        fileSelector.init(rootPath);
        // A negative limit, such as the default -1, is not passed on.
        if (maxSelectNumber >= 0) {
            fileSelector.setMaxSelectFileNum(maxSelectNumber);
        }
        if (callBack != null) {
            fileSelector.setFileManagerCallBack(callBack);
        }
    }


    public void setMaxSelectNumber(int maxSelectNumber) {
        this.maxSelectNumber = maxSelectNumber;
        if (fileSelector != null) {
            fileSelector.setMaxSelectFileNum(maxSelectNumber);
        }
    }


    public void setFileManagerCallBack(IFileManagerCallBack callBack) {
        this.callBack = callBack;
        if (fileSelector != null) {
            fileSelector.setFileManagerCallBack(callBack);
        }
    }

    @Override
    public boolean isCanGoBack2Parent() {
        // False until onCreateView has created the selector.
        return fileSelector != null && fileSelector.isCanGoBack2Parent();
    }
}
