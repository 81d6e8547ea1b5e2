/*
 * Shared base for the library's fragments: onCreateView inflates the layout from getLayoutResId()
 * and passes the view to initView before returning it, so a subclass can find its widgets there.
 */
package com.ralvalor.fileselector.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基本 Fragment，加载 getLayoutResId 的布局后调用 initView
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(getLayoutResId(), container, false);
        initView(view);
        return view;
    }

    /**
     * 返回界面布局ID
     */
    @LayoutRes
    protected abstract int getLayoutResId();

    /**
     * 子类重写该方法进行一些初始化
     */
    protected abstract void initView(View view);
}
