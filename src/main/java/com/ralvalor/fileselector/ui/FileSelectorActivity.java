/*
 * Hosts a FileSelectorFragment and returns the files picked in it. The selection limit comes from
 * the launching intent and is handed to the fragment along with a callback. Each callback delivers
 * the whole current selection, which is stored in fileInfoList and shown on the finish button as a
 * count against the limit. Finish puts a copy of that list in the result with RESULT_OK. Cancel,
 * or finish with nothing picked, closes without setting a result.
 */
package com.ralvalor.fileselector.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.ui.fragment.FileSelectorFragment;

import java.util.ArrayList;
import java.util.List;

public class FileSelectorActivity extends AppCompatActivity {
    public final static String MAX_SELECT_FILE_NUM = "maxSelectFileNum";
    public final static String FILE_INFO_LIST = "fileInfoList";
    public final static int REQUEST_FILE_SELECTOR = 1236;
    /**
     * 用户最终选择的文件
     */
    private List<FileInfo> fileInfoList;

    private FileSelectorFragment fragment;
    TextView tvFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fileselector_activity_file_selector);
        tvFinish = findViewById(R.id.tv_file_selector_finish);
        findViewById(R.id.tv_file_selector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_file_selector_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection no result is set, so the caller receives RESULT_CANCELED and
                // no data, the same as after cancel.
                if (fileInfoList != null && !fileInfoList.isEmpty()) {
                    Intent intent = new Intent();
                    // A new ArrayList copies the selection, so later changes to the fragment's
                    // list don't reach the extra.
                    intent.putExtra(FILE_INFO_LIST, new ArrayList<>(fileInfoList));
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        // A recreated activity gets its fragment back from the fragment manager; it takes the limit
        // and callback below like a new one.
        fragment = (FileSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.fileSelector_container);
        if (fragment == null) {
            fragment = new FileSelectorFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fileSelector_container, fragment).commit();
        }
        // A missing extra means a limit of 1, so the button first shows 0 against 1.
        final int maxSelectFileNum = getIntent().getIntExtra(MAX_SELECT_FILE_NUM, 1);
        tvFinish.setText(getString(R.string.fileselector_finish, 0, maxSelectFileNum));
        fragment.setMaxSelectNumber(maxSelectFileNum);
        fragment.setFileManagerCallBack(new IFileManagerCallBack() {
            @Override
            public void fileListItemClickCallBack(List<FileInfo> fileInfoList) {
                // The list passed in is the whole current selection, not a change, so its size is
                // the new count, for example 3 against a limit of 9.
                FileSelectorActivity.this.fileInfoList = fileInfoList;
                tvFinish.setText(getString(R.string.fileselector_finish, fileInfoList.size(), maxSelectFileNum));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A true answer consumes the press and keeps the activity open; only false lets the
        // default back handling close it.
        if (!fragment.isCanGoBack2Parent()) {
            super.onBackPressed();
        }
    }
}
