/*
 * Builds a tabbed file browser with one `FileSelector` page per storage directory and keeps their
 * selections under one shared limit. `init` must run before `onViewCreated`, because the view step
 * reads the directory list. When a page reports a selection, the per-page count is stored, the
 * limit is reapplied to every page, and the combined selection from all pages goes to the outer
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

import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.ui.FileSelector;
import com.ralvalor.fileselector.ui.IFileManagerCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiPageSelector implements IPageSelector {
    private Context context;
    private List<String> directories;
    /**
     * A negative value means no limit; `setMaxNumState` returns early in that case.
     */
    private int maxSelectNumber = -1;
    private IFileManagerCallBack callBack;
    /**
     * This maps each page to the number of files it last reported. Its keys are also the set
     * walked when selections are merged, so the merge follows `HashMap` iteration order, not tab
     * order.
     */
    private Map<FileSelector, Integer> fileSelectorNumMap = new HashMap<>();
    private List<FileSelector> fileSelectors;

    @Override
    public void init(Fragment fragment, List<String> directories) {
        this.context = fragment.getContext();
        this.directories = directories;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fileselector_fragment_file_selector, container, false);
    }

    ViewPager viewPager;

    TabLayout tabLayout;

    View divider;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.viewPager_file_selector);
        tabLayout = view.findViewById(R.id.tabLayout_file_selector);
        fileSelectors = new ArrayList<>();
        // Pages are created in directory order, so index i in `fileSelectors`, the pager position
        // and the tab index all refer to the same directory.
        for (int i = 0; i < directories.size(); i++) {
            final String directory = directories.get(i);
            final FileSelector fileSelector = new FileSelector(context);
            fileSelector.init(directory);
            fileSelectorNumMap.put(fileSelector, 0);
            fileSelector.setFileManagerCallBack(new IFileManagerCallBack() {
                @Override
                public void fileListItemClickCallBack(List<FileInfo> list) {
                    // Only this page's count is replaced; the other pages keep their last reported
                    // counts.
                    fileSelectorNumMap.put(fileSelector, list.size());
                    setMaxNumState();
                    if (callBack != null) {
                        callBack.fileListItemClickCallBack(getAllSelectFile());
                    }
                }
            });
            fileSelectors.add(fileSelector);
        }
        // Each page's `FileSelector` is itself the pager's key object, which is why
        // `isViewFromObject` compares by identity. Pages are reused from `fileSelectors` rather
        // than rebuilt.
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
                FileSelector child = fileSelectors.get(position);
                container.addView(child);
                return child;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(fileSelectors.get(position));
            }
        });

        // The tabs are created from the adapter here, so the labeling loop below must run after
        // this call.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < directories.size(); i++) {
            String directory = directories.get(i);
            String text;
            // Only these two internal-storage paths get the internal label; every other directory
            // is labeled as an SD card.
            if ("/storage/emulated/legacy".equals(directory) || "/storage/emulated/0".equals(directory)) {
                text = context.getString(R.string.fileselector_inner_store);
            } else {
                text = context.getString(R.string.fileselector_sd_card);
            }
            tabLayout.getTabAt(i).setText(text);
        }
    }

    private List<FileInfo> getAllSelectFile() {
        List<FileInfo> list = new ArrayList<>();
        for (FileSelector fileSelector : fileSelectorNumMap.keySet()) {
            list.addAll(fileSelector.getSelectFiles());
        }
        return list;
    }

    /**
     * Each page gets either 0 or the full maximum, not the remaining number. For example, with a
     * max of 5 and counts 3 and 2, the total is 5, so both pages are set to 0. After one file is
     * deselected the total is 4, and both pages go back to 5.
     */
    private void setMaxNumState() {
        if (maxSelectNumber < 0) {
            return;
        }

        int totalNum = 0;
        for (int num : fileSelectorNumMap.values()) {
            totalNum += num;
        }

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

    @Override
    public void setMaxSelectNumber(int maxSelectNumber) {
        // This only stores the value; it is first applied on the next selection callback.
        this.maxSelectNumber = maxSelectNumber;
    }

    @Override
    public void setFileManagerCallBack(IFileManagerCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean isCanGoBack2Parent() {
        // This asks the page currently shown and requires `onViewCreated` to have built
        // `fileSelectors`.
        return fileSelectors.get(viewPager.getCurrentItem()).isCanGoBack2Parent();
    }
}
