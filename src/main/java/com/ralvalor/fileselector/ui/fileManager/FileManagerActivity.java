/*
 * Browses the folder tree under a storage root and lets the user pick files in it. setFileListData
 * records the folder as currentPath and asks ListFileObservers to list it; the result is handed to
 * the adapter on the UI thread. Folder clicks go down a level, while the navigator and back go up
 * through getParentPath until currentPath equals rootPath. The storage dialog swaps in a new root,
 * and confirm returns the adapter's picks under TAG_SELECTED_STORAGE.
 */
package com.ralvalor.fileselector.ui.fileManager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvalor.eoa.commonwidget.listener.OnRecycleViewItemClickListener;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.adapter.FileManagerListAdapter;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.bean.FileSelectorArgs;
import com.ralvalor.fileselector.executor.ListFileObservers;
import com.ralvalor.fileselector.executor.OnListFileListener;
import com.ralvalor.fileselector.ui.file.FilePickerManager;
import com.ralvalor.fileselector.ui.fragment.StorageTypeSwitchDialogFragment;
import com.ralvalor.fileselector.utils.FileSelectorFileUtil;

import java.io.File;
import java.util.List;

public class FileManagerActivity extends AppCompatActivity implements View.OnClickListener, OnRecycleViewItemClickListener<FileInfo> {

    /**
     * Holds the same string as TAG_RESULT_SELECTED_FILES, so the incoming root and the outgoing
     * result share one key.
     */
    public static final String TAG_SELECTED_STORAGE = "tag_selected_storage";

    /**
     * FileSearchActivity also reads its settings under this key.
     */
    public static final String TAG_SELECTED_ARGS = "tag_selected_args";

    public static final String TAG_RESULT_SELECTED_FILES = "tag_selected_storage";


    private FileManagerListAdapter fileManagerListAdapter;
    /**
     * The upper bound for upward navigation; once currentPath equals it, back leaves the screen.
     */
    private String rootPath;
    private FileSelectorArgs selectorArgs = new FileSelectorArgs();
    private TextView storageTextView;
    /**
     * The folder most recently requested, set before its listing arrives.
     */
    private String currentPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fileselector_activity_file_manager);
        findViewById(R.id.fileselector_file_manager_navigator).setOnClickListener(this);
        findViewById(R.id.fileselector_file_manager_btn_confirm).setOnClickListener(this);
        findViewById(R.id.fileselector_btn_storage_switch_lay).setOnClickListener(this);
        storageTextView = findViewById(R.id.fileselector_btn_storage_switch);
        FileInfo rootPathBean = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The root comes under TAG_SELECTED_STORAGE. Without it rootPath stays null and
            // setFileListData loads nothing. Without TAG_SELECTED_ARGS the defaults stay.
            rootPathBean = getIntent().getExtras().getParcelable(TAG_SELECTED_STORAGE);
            FileSelectorArgs args = getIntent().getExtras().getParcelable(TAG_SELECTED_ARGS);
            if (args != null) {
                selectorArgs = args;
            }
        }
        if (rootPathBean != null) {
            rootPath = rootPathBean.getFilePath();
        }
        final TextView selectedFilesSize = findViewById(R.id.fileselector_tv_file_size);
        final TextView selectedFilesLimit = findViewById(R.id.fileselector_tv_count_limit);
        // Starting figures come from the static FilePickerManager; the adapter's onChange keeps
        // them current afterwards.
        selectedFilesLimit.setText(getString(R.string.fileselector_file_limit, FilePickerManager.getSelectedCount(), selectorArgs.getMaxCount()));
        selectedFilesSize.setText(FileSelectorFileUtil.formatFromSize(FilePickerManager.getSelectedFilesSize()));
        storageTextView.setText(selectorArgs.getCurrentStorageName());
        RecyclerView fileRecycler = findViewById(R.id.fileselector_file_manager_list);
        fileManagerListAdapter = new FileManagerListAdapter(getApplicationContext());
        fileRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        fileRecycler.setAdapter(fileManagerListAdapter);
        fileManagerListAdapter.setSelectedLimit(selectorArgs.getMaxCount());
        fileManagerListAdapter.setFileSizeLimit(selectorArgs.getMaxSingleFileLength());
        // Row clicks reach onItemClick, where folders open.
        fileManagerListAdapter.setItemClickListener(this);
        fileManagerListAdapter.setPickerType(selectorArgs.getPickerType());
        fileManagerListAdapter.setOnSelectedCountChangeListener(new OnSelectedCountChangeListener() {
            @Override
            public void onChange(long totalSize, int count) {
                selectedFilesSize.setText(FileSelectorFileUtil.formatFromSize(totalSize));
                selectedFilesLimit.setText(getString(R.string.fileselector_file_limit, count, selectorArgs.getMaxCount()));
            }

            @Override
            public void overCountLimit() {
                Toast.makeText(FileManagerActivity.this, getString(R.string.fileselector_file_limit_tips, selectorArgs.getMaxCount()), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void overSizeLimit() {
                Toast.makeText(FileManagerActivity.this, getString(R.string.fileselector_invalid_file_size, FileSelectorFileUtil.formatFromSize(selectorArgs.getMaxSingleFileLength())), Toast.LENGTH_SHORT).show();
            }
        });
        setFileListData(rootPath);
    }

    private void setFileListData(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Updated at request time, so back and the navigator go up from the folder asked for even
        // if its listing has not come yet.
        currentPath = path;
        ListFileObservers.startListPathFiles(path, new OnListFileListener() {
            @Override
            public void onFinish(final List<FileInfo> resultFiles) {
                // Wrapped in runOnUiThread so the adapter is only touched on the main thread,
                // whichever thread onFinish comes on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the whole list with this folder's contents.
                        fileManagerListAdapter.setDataList(resultFiles);
                    }
                });
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fileselector_file_manager_navigator) {
            // The navigator always goes up one level, and returns early so the other branches are
            // skipped.
            backToParent();
            return;
        }
        if (id == R.id.fileselector_file_manager_btn_confirm) {
            setResultData();
        } else if (id == R.id.fileselector_btn_storage_switch_lay) {
            // show may return null, and then no listener is set.
            StorageTypeSwitchDialogFragment switchDialogFragment = StorageTypeSwitchDialogFragment.show(this);
            if (switchDialogFragment != null) {
                switchDialogFragment.setOnDataSelectedListener(new OnRecycleViewItemClickListener<FileInfo>() {
                    @Override
                    public void onItemClick(View view, FileInfo data, int pos) {
                        if (data == null || TextUtils.isEmpty(data.getFilePath())) {
                            // A choice with no path closes the screen with the current picks.
                            setResultData();
                            return;
                        }
                        // The label, the root and the list switch together, so all show the
                        // chosen storage.
                        storageTextView.setText(data.getFileName());
                        rootPath = data.getFilePath();
                        setFileListData(data.getFilePath());
                    }
                });
            }
        }
    }

    private void setResultData() {
        Intent intent = new Intent();
        intent.putExtra(TAG_SELECTED_STORAGE, fileManagerListAdapter.getSelectedFiles());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // TextUtils.equals also treats two nulls as equal, so with no root the default back runs.
        if (TextUtils.equals(currentPath, rootPath)) {
            super.onBackPressed();
        } else {
            backToParent();
        }

    }

    private void backToParent() {
        setFileListData(getParentPath(currentPath));
    }

    @Override
    public void onItemClick(View view, FileInfo data, int pos) {
        // Only folders change the list here; other item types leave it as it is.
        if (data.getFileType() == FileInfo.FILE_TYPE_FOLDER) {
            //是个目录,进行目录切换
            setFileListData(data.getFilePath());
        }
    }


    /**
     * 获取父目录
     */
    private String getParentPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            // With no current path, the root is used.
            return rootPath;
        }
        if (!filePath.equals(rootPath)) {
            // Example: root /storage/emulated/0 and current /storage/emulated/0/Download give
            // /storage/emulated/0.
            return new File(filePath).getParentFile().getAbsolutePath();
        }
        // At the root the root itself comes back, so the navigator reloads the same folder instead
        // of climbing above it.
        return rootPath;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static ListFileObservers is cleared when this screen goes.
        ListFileObservers.clear();
    }
}
