/*
 * Page selector used when no storage directory is found. It shows a blank View built from the
 * fragment's context, ignores the limit and the callback, and always reports that it cannot go
 * back to a parent.
 */
package com.ralvalor.fileselector.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvalor.fileselector.ui.IFileManagerCallBack;

import java.util.List;

public class EmptyPageSelector implements IPageSelector {
    private Context context;
    @Override
    public void init(Fragment fragment, List<String> directories) {
        this.context = fragment.getContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run first so that context is set.
        return new View(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void setMaxSelectNumber(int maxSelectNumber) {

    }

    @Override
    public void setFileManagerCallBack(IFileManagerCallBack callBack) {

    }

    @Override
    public boolean isCanGoBack2Parent() {
        return false;
    }
}
