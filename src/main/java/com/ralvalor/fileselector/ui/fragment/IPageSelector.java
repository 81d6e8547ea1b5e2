/*
 * Contract for the page layouts that FileSelectorFragment switches between. The fragment calls
 * init, then onCreateView, then onViewCreated, in that order, and may call the two setters at any
 * point.
 */
package com.ralvalor.fileselector.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvalor.fileselector.ui.IFileManagerCallBack;

import java.util.List;

public interface IPageSelector {

    void init(Fragment fragment, List<String> directories);

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onViewCreated(View view, @Nullable Bundle savedInstanceState);


    void setMaxSelectNumber(int maxSelectNumber);

    void setFileManagerCallBack(IFileManagerCallBack callBack);

    boolean isCanGoBack2Parent();
}
