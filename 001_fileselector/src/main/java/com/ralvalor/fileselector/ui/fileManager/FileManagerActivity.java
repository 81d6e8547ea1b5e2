/*
 * Lets the user browse folders under a chosen storage root and pick files, then returns the picked
 * files to the caller. onCreate reads the optional storage entry and selector arguments from the
 * launching intent, passes the count, size and picker-type limits to the adapter, and lists the
 * root. Each listing runs through ListFileObservers, and its result is posted to the UI thread
 * into the adapter. currentPath tracks the folder on screen, and rootPath bounds upward navigation
 * and decides when back leaves the screen. Confirming puts the adapter's selected files into a
 * RESULT_OK intent and finishes.
 */
package com.ralvalor.fileselector.ui.fileManager;

import android.app.Activity;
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

import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.eoa.commonwidget.listener.OnRecycleViewItemClickListener;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.adapter.FileManagerListAdapter;
import com.ralvalor.fileselector.bean.FileSelectorArgs;
import com.ralvalor.fileselector.executor.ListFileObservers;
import com.ralvalor.fileselector.executor.OnListFileListener;
import com.ralvalor.fileselector.ui.file.FilePickerManager;
import com.ralvalor.fileselector.ui.fragment.StorageTypeSwitchDialogFragment;
import com.ralvalor.fileselector.utils.FileSelectorFileUtil;

import java.io.File;
import java.util.List;

/**
 * Serves as the click listener for the navigator, confirm and storage-switch views, and as the row
 * listener for the file list.
 */
public class FileManagerActivity extends AppCompatActivity implements
        View.OnClickListener,
        OnRecycleViewItemClickListener<FileInfo> {

    /**
     * Incoming extra keys: a FileInfo whose path becomes the root, and the FileSelectorArgs that
     * carry the limits.
     */
    public static final String TAG_SELECTED_STORAGE = "tag_selected_storage";
    public static final String TAG_SELECTED_ARGS = "tag_selected_args";
    /**
     * Key under which the selected files are returned in the result intent.
     */
    public static final String TAG_RESULT_SELECTED_FILES = "tag_selected_storage";

    /**
     * Top of the browsable tree. It is set from the intent or by a storage switch, and it is where
     * back leaves the screen and upward navigation stops.
     */
    private String rootPath;
    private FileManagerListAdapter fileManagerListAdapter;
    /**
     * Folder being listed. It is assigned before the asynchronous listing starts, so it changes
     * before the results arrive.
     */
    private String currentPath;
    /**
     * Defaults that stay in use when the intent carries no arguments.
     */
    private FileSelectorArgs selectorArgs = new FileSelectorArgs();
    private TextView storageTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fileselector_activity_file_manager);

        findViewById(R.id.fileselector_file_manager_navigator).setOnClickListener(this);
        findViewById(R.id.fileselector_file_manager_btn_confirm).setOnClickListener(this);
        findViewById(R.id.fileselector_btn_storage_switch_lay).setOnClickListener(this);
        storageTextView = findViewById(R.id.fileselector_btn_storage_switch);
        FileInfo rootPathBean = null;
        // Both extras are optional. Without a storage extra, rootPath stays null and
        // setFileListData returns at once, so no listing is shown. Without the arguments extra
        // the defaults stay.
        if (getIntent() != null
                && getIntent().getExtras() != null) {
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

        // The initial count and size come from FilePickerManager, so a selection held there is
        // reflected before any row is touched.
        selectedFilesLimit.setText(getString(R.string.fileselector_file_limit,
                FilePickerManager.getSelectedCount(), selectorArgs.getMaxCount()));

        selectedFilesSize.setText(FileSelectorFileUtil.formatFromSize(FilePickerManager.getSelectedFilesSize()));

        storageTextView.setText(selectorArgs.getCurrentStorageName());
        RecyclerView fileRecycler = findViewById(R.id.fileselector_file_manager_list);

        fileManagerListAdapter = new FileManagerListAdapter((getApplicationContext()));
        fileRecycler.setLayoutManager(new LinearLayoutManager((getApplicationContext())));
        fileRecycler.setAdapter(fileManagerListAdapter);
        // Limits are handed to the adapter, which reports back through the listener set below.
        fileManagerListAdapter.setSelectedLimit(selectorArgs.getMaxCount());
        fileManagerListAdapter.setFileSizeLimit(selectorArgs.getMaxSingleFileLength());
        fileManagerListAdapter.setItemClickListener(this);
        fileManagerListAdapter.setPickerType(selectorArgs.getPickerType());


        // The two labels are refreshed from the totals the adapter passes in. The limit callbacks
        // only show a toast that names the configured limit.
        fileManagerListAdapter.setOnSelectedCountChangeListener(new OnSelectedCountChangeListener() {
            @Override
            public void onChange(long totalSize, int count) {
                selectedFilesSize.setText(FileSelectorFileUtil.formatFromSize(totalSize));
                selectedFilesLimit.setText(getString(R.string.fileselector_file_limit,
                        count, selectorArgs.getMaxCount()));
            }

            @Override
            public void overCountLimit() {
                Toast.makeText(FileManagerActivity.this,
                        getString(R.string.fileselector_file_limit_tips, selectorArgs.getMaxCount()),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void overSizeLimit() {
                Toast.makeText(FileManagerActivity.this,
                        getString(R.string.fileselector_invalid_file_size,
                                FileSelectorFileUtil.formatFromSize(selectorArgs.getMaxSingleFileLength())),
                        Toast.LENGTH_SHORT).show();
            }
        });

        setFileListData(rootPath);
    }

    /**
     * An empty or null path is ignored, which leaves both currentPath and the listing unchanged.
     * The result is posted through runOnUiThread, so the adapter is only updated on the UI thread.
     */
    private void setFileListData(String path) {

        if (TextUtils.isEmpty(path)) {
            return;
        }
        currentPath = path;
        ListFileObservers.startListPathFiles(path, new OnListFileListener() {
            @Override
            public void onFinish(final List<FileInfo> resultFiles) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fileManagerListAdapter.setDataList(resultFiles);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The navigator returns early. The other two ids are handled as alternatives.
        if (vId == R.id.fileselector_file_manager_navigator) {
            backToParent();
            return;
        }
        if (vId == R.id.fileselector_file_manager_btn_confirm) {
            setResultData();
        } else if (vId == R.id.fileselector_btn_storage_switch_lay) {
            // show may return null, and in that case no selection listener is attached.
            StorageTypeSwitchDialogFragment switchDialogFragment = StorageTypeSwitchDialogFragment.show(this);
            if (switchDialogFragment != null) {
                switchDialogFragment.setOnDataSelectedListener(new OnRecycleViewItemClickListener<FileInfo>() {
                    @Override
                    public void onItemClick(View view, FileInfo data, int pos) {
                        // A storage entry with a path switches the listing to it and becomes the
                        // root. An entry without a path ends the screen and returns the current
                        // selection.
                        if (data != null && !TextUtils.isEmpty(data.getFilePath())) {
                            storageTextView.setText(data.getFileName());
                            rootPath = data.getFilePath();
                            setFileListData(data.getFilePath());
                        } else {
                            setResultData();
                        }
                    }
                });
            }
        }
    }

    /**
     * RESULT_OK is set no matter how many files are selected, and the activity then finishes.
     */
    private void setResultData() {
        Intent intent = new Intent();
        intent.putExtra(TAG_RESULT_SELECTED_FILES, fileManagerListAdapter.getSelectedFiles());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // When no storage extra was given, both values are null, TextUtils.equals treats them as
        // equal, and back leaves at once.
        if (TextUtils.equals(currentPath, rootPath)) {
            super.onBackPressed();
        } else {
            backToParent();
        }
    }

    /**
     * At the root this relists the root itself, because getParentPath returns rootPath there.
     */
    private void backToParent() {
        setFileListData(getParentPath(currentPath));
    }

    @Override
    public void onItemClick(View view, FileInfo data, int pos) {
        // Only folder rows navigate. Other rows do nothing in this handler.
        if (data.getFileType() == FileInfo.FILE_TYPE_FOLDER) {
            setFileListData(data.getFilePath());
        }
    }

    /**
     * An empty path or the root itself maps to rootPath, so navigation never climbs above the
     * root. Example: with rootPath /sdcard, the path /sdcard/Download/a gives /sdcard/Download,
     * and /sdcard gives /sdcard.
     */
    private String getParentPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return rootPath;
        }

        String parentPath = rootPath;
        if (!filePath.equals(rootPath)) {
            parentPath = new File(filePath).getParentFile().getAbsolutePath();
        }
        return parentPath;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listing work registered with ListFileObservers is cleared when the screen is destroyed.
        ListFileObservers.clear();
    }
}
