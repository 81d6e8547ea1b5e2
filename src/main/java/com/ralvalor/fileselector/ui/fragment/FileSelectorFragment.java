/*
 * Fragment that picks a page selector from the number of storage directories and delegates its
 * view and state to it. A limit and callback set before the view exists are kept in fields and
 * passed on in onCreateView; set later, they go straight to the selector.
 */
package com.ralvalor.fileselector.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvalor.fileselector.ui.IFileManagerCallBack;
import com.ralvalor.fileselector.utils.Utils;

import java.util.List;

public class FileSelectorFragment extends Fragment {
    private IPageSelector selector;
    private int maxSelectNumber = -1;
    private IFileManagerCallBack callBack;

    public FileSelectorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        List<String> directories = Utils.getStorageDirectories(getContext());
        // No directories give a blank page, one gives a single selector, and two or more give the
        // tabbed selector.
        if (directories == null||directories.isEmpty()) {
            selector = new EmptyPageSelector();
        } else {
            if (directories.size() == 1) {
                selector = new SinglePageSelector();
            } else {
                selector = new MultiPageSelector();
            }
        }
        selector.init(this, directories);
        // -1 means no limit was set, so the selector keeps its own default.
        if (maxSelectNumber >= 0) {
            selector.setMaxSelectNumber(maxSelectNumber);
        }
        if (callBack != null) {
            selector.setFileManagerCallBack(callBack);
        }
        return selector.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The selector builds its content only now, after onCreateView has returned its view.
        selector.onViewCreated(view, savedInstanceState);
    }

    public void setMaxSelectNumber(int maxSelectNumber) {
        this.maxSelectNumber = maxSelectNumber;
        if (selector != null) {
            selector.setMaxSelectNumber(maxSelectNumber);
        }
    }

    public void setFileManagerCallBack(IFileManagerCallBack callBack) {
        this.callBack = callBack;
        if (selector != null) {
            selector.setFileManagerCallBack(callBack);
        }
    }

    public boolean isCanGoBack2Parent() {
        // Valid only after onCreateView has created the selector.
        return selector.isCanGoBack2Parent();
    }

}
