/*
 * Shows one FileSelector page per storage directory in a ViewPager with tabs, and combines the
 * selections across pages. init stores the context and directory list, and onCreateView inflates
 * the layout. onViewCreated must run after both; it builds the selectors, the adapter and the tab
 * titles. Each selector's click callback records its selected count in fileSelectorNumMap,
 * reapplies the shared limit, then reports the union of all pages' selections to the outer
 * callback.
 */
package com.ralvalor.fileselector.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.ui.FileSelector;
import com.ralvalor.fileselector.ui.IFileManagerCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiPageSelector implements IPageSelector {

    private List<String> directories;
    private int maxSelectNumber = -1;
    private IFileManagerCallBack callBack;
    private Context context;
    ViewPager viewPager;
    TabLayout tabLayout;
    View divider;
    /**
     * Selected count per page; every selector starts at 0, and the sum drives setMaxNumState.
     */
    private Map<FileSelector, Integer> fileSelectorNumMap = new HashMap<>();
    private List<FileSelector> fileSelectors;

    @Override
    public void init(final Fragment fragment, List<String> directories) {
        this.context = fragment.getContext();
        this.directories = directories;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fileselector_fragment_file_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.viewPager_file_selector);
        tabLayout = view.findViewById(R.id.tabLayout_file_selector);
        fileSelectors = new ArrayList<>();
        for (int i = 0; i < directories.size(); i++) {
            final String directory = directories.get(i);
            final FileSelector fileSelector = new FileSelector(context);
            fileSelector.init(directory);
            fileSelectorNumMap.put(fileSelector, 0);
            fileSelector.setFileManagerCallBack(new IFileManagerCallBack() {
                @Override
                public void fileListItemClickCallBack(List<FileInfo> fileInfoList) {
                    // callBack is read at click time, so a callback set after view creation is
                    // still used.
                    fileSelectorNumMap.put(fileSelector, fileInfoList.size());
                    setMaxNumState();
                    if (callBack != null) {
                        callBack.fileListItemClickCallBack(getAllSelectFile());
                    }
                }
            });
            fileSelectors.add(fileSelector);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return directories.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The prebuilt selector view itself is the page key, which is why isViewFromObject
                // compares identity.
                FileSelector child = fileSelectors.get(position);
                container.addView(child);
                return child;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only the view is detached; the selector stays in fileSelectors, so the same
                // object is added again when the page returns.
                container.removeView(fileSelectors.get(position));
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager, which creates one tab per adapter page; getTabAt(i)
        // relies on that count matching directories.
        for (int i = 0; i < directories.size(); i++) {
            String directory = directories.get(i);
            String text;
            // Only these two paths get the internal storage label; any other directory gets the SD
            // card label.
            if ("/storage/emulated/legacy".equals(directory)
                    || "/storage/emulated/0".equals(directory)) {
                text = context.getString(R.string.fileselector_inner_store);
            } else {
                text = context.getString(R.string.fileselector_sd_card);
            }
            tabLayout.getTabAt(i).setText(text);
        }
    }


    private List<FileInfo> getAllSelectFile() {
        List<FileInfo> list = new ArrayList<>();
        // Keys come in HashMap order, so files are not guaranteed to appear in tab order.
        for (FileSelector fileSelector : fileSelectorNumMap.keySet()) {
            list.addAll(fileSelector.getSelectFiles());
        }
        return list;
    }

    private void setMaxNumState() {
        // A negative limit, such as the default -1, means no limit, and the selectors are left
        // untouched.
        if (maxSelectNumber < 0) {
            return;
        }
        int totalNum = 0;
        for (int num : fileSelectorNumMap.values()) {
            totalNum += num;
        }
        // Each page gets either 0 or the whole limit, not what remains: with a limit of 5, counts
        // of 3 and 2 set every page to 0, while 3 and 0 set every page to 5.
        if (totalNum >= maxSelectNumber) {
            for (FileSelector fileSelector : fileSelectorNumMap.keySet()) {
                fileSelector.setMaxSelectFileNum(0);
            }
        } else {
            for (FileSelector fileSelector : fileSelectorNumMap.keySet()) {
                fileSelector.setMaxSelectFileNum(maxSelectNumber);
            }
        }

    }

    public void setMaxSelectNumber(int maxSelectNumber) {
        // Only stored here; it reaches the selectors at the next selection change, through
        // setMaxNumState.
        this.maxSelectNumber = maxSelectNumber;

    }

    public void setFileManagerCallBack(IFileManagerCallBack callBack) {
        this.callBack = callBack;

    }

    @Override
    public boolean isCanGoBack2Parent() {
        // Requires onViewCreated to have run; answers for the page currently shown.
        return fileSelectors.get(viewPager.getCurrentItem()).isCanGoBack2Parent();
    }

}
