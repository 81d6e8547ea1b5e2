/*
 * Shows a bottom-anchored dialog listing the device's storages, headed by an "All" entry.
 * `initListData` builds that list from `Utils.getStoragesPath` and names only the first two
 * storages. A tap on an item is forwarded to the listener set through `setOnDataSelectedListener`,
 * and then the dialog closes. `show` looks the dialog up by tag and attaches it at most once.
 * `onStart` makes the window full width, wrapped to its content and pinned to the bottom.
 */
package com.ralvalor.fileselector.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralvalor.eoa.commonwidget.listener.OnRecycleViewItemClickListener;
import com.ralvalor.eoa.commonwidget.widget.CommonToolBar;
import com.ralvalor.eoa.commonwidget.widget.OnToolBarButtonClickListener;
import com.ralvalor.eoa.commonwidget.widget.ToolBarButtonType;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.adapter.StorageSwitchAdapter;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 文件类型切换创建入口Fragment
 */
public class StorageTypeSwitchDialogFragment extends DialogFragment {
    private RecyclerView recyclerView;
    private static final String TAG = StorageTypeSwitchDialogFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fileselector_activity_file_manager_storage_switch, container, false);
        //ToolBar初始化
        CommonToolBar toolBar = view.findViewById(R.id.fileselector_storage_toolbar);
        // Of the four toolbar buttons, only the first right button does anything, and it closes
        // the dialog.
        toolBar.setBarButtonClickListener(new OnToolBarButtonClickListener() {
            @Override
            public void onClick(View v, ToolBarButtonType type) {
                switch (type) {
                    case LEFT_FIRST_BUTTON:
                        break;

                    case LEFT_SECOND_BUTTON:
                        break;

                    case RIGHT_FIRST_BUTTON:
                        StorageTypeSwitchDialogFragment.this.dismiss();
                        break;

                    case RIGHT_SECOND_BUTTON:
                        break;
                }

            }
        });

        recyclerView = view.findViewById(R.id.fileselector_storage_switch_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        StorageSwitchAdapter storageSwitchAdapter = new StorageSwitchAdapter(getContext());
        recyclerView.setAdapter(storageSwitchAdapter);
        storageSwitchAdapter.setDataList(initListData());
        // The dialog is dismissed even when no listener is set. `pos` is the adapter position, so
        // "All" is position 0 and each storage is shifted up by one.
        storageSwitchAdapter.setOnRecycleViewItemClickListener(new OnRecycleViewItemClickListener<FileInfo>() {
            @Override
            public void onItemClick(View view, FileInfo data, int pos) {
                if (onDataSelectedListener != null) {
                    onDataSelectedListener.onItemClick(view, data, pos);
                }
                StorageTypeSwitchDialogFragment.this.dismiss();
            }
        });

        return view;
    }

    /**
     * The "All" entry is inserted at index 0 after the loop. For example, with storages [p0, p1,
     * p2], p0 becomes the phone entry and p1 the SD entry. p2 gets no name and is skipped. The
     * result is [All, phone, SD], and the "All" entry has no path set.
     */
    private List<FileInfo> initListData() {
        List<String> storageDirectories = Utils.getStoragesPath(getContext());
        List<FileInfo> fileInfoBeans = new ArrayList<>();
        for (int i = 0; i < storageDirectories.size(); i++) {
            FileInfo fileInfoBean = new FileInfo();
            String fileName = convertStorageName(i);
            if (!TextUtils.isEmpty(fileName)) {
                fileInfoBean.setFileName(fileName);
                fileInfoBean.setFilePath(storageDirectories.get(i));
                fileInfoBeans.add(fileInfoBean);
            }
        }

        //添加“全部”项
        FileInfo fileInfoBean = new FileInfo();
        fileInfoBean.setFileType(FileInfo.FILE_TYPE_FOLDER);
        fileInfoBean.setFileName(getString(R.string.fileselector_file_type_all));
        fileInfoBeans.add(0, fileInfoBean);

        return fileInfoBeans;
    }

    /**
     * Only indexes 0 and 1 get a name; null tells `initListData` to leave that storage out.
     */
    private String convertStorageName(int i) {
        if (i == 0) {
            return getString(R.string.fileselector_file_type_phone);
        } else if (i == 1) {
            return getString(R.string.fileselector_file_type_sd);
        } else {
            return null;
        }
    }

    /**
     * Null is returned only when the activity is null. Otherwise the instance found by tag, or a
     * newly created one, is returned whether or not it was attached. It is added only while the
     * activity is not finishing and it is not already added, which prevents a duplicate dialog.
     * `commitAllowingStateLoss` lets this run after state is saved, but the transaction can then
     * be lost.
     */
    public static StorageTypeSwitchDialogFragment show(FragmentActivity activity) {
        if (null == activity) {
            return null;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        StorageTypeSwitchDialogFragment bottomDialogFragment =
                (StorageTypeSwitchDialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (null == bottomDialogFragment) {
            bottomDialogFragment = StorageTypeSwitchDialogFragment.newInstance();
        }
        if (!activity.isFinishing() && null != bottomDialogFragment &&
                !bottomDialogFragment.isAdded()) {
            fragmentManager.beginTransaction().add(bottomDialogFragment, TAG)
                    .commitAllowingStateLoss();
        }
        return bottomDialogFragment;
    }

    public static StorageTypeSwitchDialogFragment newInstance() {
        return new StorageTypeSwitchDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // `getDialog()` is only valid here because the dialog is already created by `onStart`; the
        // window settings must be applied after `super.onStart()`.
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.common_widget_activity_default_bg_color_C2_1)));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /**
     * This is read at tap time, so it can be set before or after `show`.
     */
    private OnRecycleViewItemClickListener<FileInfo> onDataSelectedListener;

    public void setOnDataSelectedListener(OnRecycleViewItemClickListener<FileInfo> onDataSelectedListener) {
        this.onDataSelectedListener = onDataSelectedListener;
    }
}
