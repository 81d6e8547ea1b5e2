/*
 * Supplies one FileListFragment per tab to a pager, giving each the tab's file type plus the pick
 * mode, limits and listeners kept here. getItem reads these fields only when it creates a
 * fragment, so the setters must run before the pager first asks for a page. A fragment that has
 * already been created keeps the values it got. Page count and titles come straight from the tab
 * list.
 */
package com.ralvalor.fileselector.ui.file;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvalor.eoa.commonwidget.listener.OnRecycleViewItemClickListener;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.ui.fileManager.OnSelectedCountChangeListener;

import java.util.List;

public class FilePagerAdapter extends FragmentPagerAdapter {

    /**
     * Held as given, not copied, so the count and titles follow the caller's list.
     */
    private List<FileListTab> fileListTabs;

    /**
     * 多文件选择模式，单文件直接返回
     */
    private int pickerType = FilePickerManager.PickerType.TYPE_MULTI;

    /**
     * 每个文件选择大小
     */
    private int perMaxSize;

    /**
     * 单次最多选择文件数量
     */
    private int maxFilesNum;

    /**
     * 当前选中文件列表变化监听器
     */
    private OnSelectedCountChangeListener onSelectedCountChangeListener;

    /**
     * ItemClickListener
     */
    private OnRecycleViewItemClickListener<FileInfo> itemClickListener;

    public FilePagerAdapter(FragmentManager fm, List<FileListTab> fileListTabs) {
        super(fm);
        this.fileListTabs = fileListTabs;
    }

    public void setPickerType(int pickerType) {
        this.pickerType = pickerType;
    }

    public void setMaxFilesNum(int maxFilesNum) {
        this.maxFilesNum = maxFilesNum;
    }

    public void setPerMaxSize(int perMaxSize) {
        this.perMaxSize = perMaxSize;
    }

    public void setOnSelectedCountChangeListener(OnSelectedCountChangeListener onSelectedCountChangeListener) {
        this.onSelectedCountChangeListener = onSelectedCountChangeListener;
    }

    public void setItemClickListener(OnRecycleViewItemClickListener<FileInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Fragment getItem(int position) {
        // Reached only if the pager asks for a page while getCount is 0; no fragment is made then.
        if (fileListTabs == null || fileListTabs.isEmpty()) {
            return null;
        }
        // The position indexes fileListTabs directly, so it must be below the list's size.
        FileListFragment fileListFragment = FileListFragment.newInstance(fileListTabs.get(position).getFileType(), pickerType, perMaxSize, maxFilesNum);
        fileListFragment.setOnSelectedCountChangeListener(onSelectedCountChangeListener);
        fileListFragment.setOnRecycleViewItemClickListener(itemClickListener);
        return fileListFragment;
    }

    @Override
    public int getCount() {
        if (fileListTabs == null || fileListTabs.isEmpty()) {
            return 0;
        }
        return fileListTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fileListTabs.get(position).getTabTitle();
    }
}
