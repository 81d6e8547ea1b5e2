/*
 * Searches local files by keyword and lets the user pick from the results, a page at a time. Each
 * text change goes to an OptionSearch bound to the main looper, which hands a keyword back through
 * getKeyword. That resets the page and calls loadData, which runs FileSelectorFileUtil.searchFiles
 * on one background thread and posts the rows, tagged with their page and keyword, to
 * handleMessage. handleMessage drops stale replies, replaces the list on page 0 or appends on
 * later pages, and then advances the page. Load-more gestures call loadData for the next page, and
 * confirm returns the adapter's picks as the result.
 */
package com.ralvalor.fileselector.ui.file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.ralvalor.eoa.commonwidget.widget.CommonButton;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.adapter.FileManagerListAdapter;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.bean.FileSelectorArgs;
import com.ralvalor.fileselector.ui.fileManager.FileManagerActivity;
import com.ralvalor.fileselector.ui.fileManager.OnSelectedCountChangeListener;
import com.ralvalor.fileselector.utils.CommonHandler;
import com.ralvalor.fileselector.utils.FileSelectorFileUtil;
import com.ralvalor.fileselector.utils.OptionSearch;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileSearchActivity extends AppCompatActivity implements View.OnClickListener, OnSelectedCountChangeListener, OptionSearch.IFinishListener, CommonHandler.MessageHandler {

    private SmartRefreshLayout refreshLayout;
    private FileManagerListAdapter fileListAdapter;
    private List<FileInfo> fileDatas;
    private EditText etSearch;
    private OptionSearch optionSearch;
    /**
     * These defaults stay in use when the screen is started without them.
     */
    private FileSelectorArgs selectorArgs = new FileSelectorArgs();
    private TextView selectedFilesSize, selectedFilesLimit;
    /**
     * Next page to ask for. getKeyword resets it to 0, and handleMessage raises it only after a
     * page has been shown.
     */
    private int currentPage = 0;
    // The keyword of the current search; load more goes on with it
    private String searchKeyword = "";
    //查询搜索操作线程池
    private ExecutorService singleThreadPool;
    //线程回调Handler
    private CommonHandler fileDataGetHandler;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fileselector_activity_file_search);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The args use FileManagerActivity's key, so both screens read the same settings.
            FileSelectorArgs args = getIntent().getExtras().getParcelable(FileManagerActivity.TAG_SELECTED_ARGS);
            if (args != null) {
                selectorArgs = args;
            }
        }
        etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(textWatcher);
        refreshLayout = findViewById(R.id.fileselector_layout_file_list);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });
        RecyclerView fileRecycler = findViewById(R.id.fileselector_file_list);
        fileRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        fileListAdapter = new FileManagerListAdapter(getApplicationContext());
        // Count, size and single/multi limits go to the adapter, which enforces them and reports
        // back through onChange, overCountLimit and overSizeLimit.
        fileListAdapter.setSelectedLimit(selectorArgs.getMaxCount());
        fileListAdapter.setFileSizeLimit(selectorArgs.getMaxSingleFileLength());
        fileListAdapter.setPickerType(selectorArgs.getPickerType());
        fileListAdapter.setOnSelectedCountChangeListener(this);
        fileRecycler.setAdapter(fileListAdapter);
        selectedFilesSize = findViewById(R.id.fileselector_tv_file_size);
        selectedFilesLimit = findViewById(R.id.fileselector_tv_count_limit);
        // The starting figures come from the static FilePickerManager, so picks made on other
        // screens show up here; after that, onChange keeps them current.
        selectedFilesSize.setText(FileSelectorFileUtil.formatFromSize(FilePickerManager.getSelectedFilesSize()));
        selectedFilesLimit.setText(getString(R.string.fileselector_file_limit, FilePickerManager.getSelectedCount(), selectorArgs.getMaxCount()));
        CommonButton btnConfirm = findViewById(R.id.fileselector_file_manager_btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Created on the first edit and then reused, so every keystroke goes through the same
            // OptionSearch.
            if (optionSearch == null) {
                optionSearch = new OptionSearch(getMainLooper());
                optionSearch.setListener(FileSearchActivity.this);
            }
            //开启监听文本变化
            optionSearch.optionSearch(s.toString());
        }
    };

    private void loadData() {
        if (singleThreadPool == null) {
            // One worker runs searches one at a time in submission order. Up to 1024 can wait;
            // beyond that, execute throws RejectedExecutionException.
            singleThreadPool = new ThreadPoolExecutor(1, 1, 0L,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024));
        }
        if (fileDataGetHandler == null) {
            //传递handler对象
            fileDataGetHandler = new CommonHandler(this);
        }
        // Keyword and page are taken here on the main thread, so a later search cannot change them.
        final String keyword = searchKeyword;
        final int page = currentPage;
        //线程
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //查询本地
                List<FileInfo> datas = FileSelectorFileUtil.searchFiles(FileSearchActivity.this, keyword, page);
                // The message carries the page, keyword and rows it answers.
                Message msg = fileDataGetHandler.obtainMessage(0, page, 0, Pair.create(keyword, datas));
                msg.sendToTarget();       //发送消息到队列
            }
        };
        singleThreadPool.execute(runnable);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fileselector_file_manager_btn_confirm) {
            Intent intent = new Intent();
            // Sent under TAG_SELECTED_STORAGE, the same string FileManagerActivity uses for its
            // own result.
            intent.putExtra(FileManagerActivity.TAG_SELECTED_STORAGE, fileListAdapter.getSelectedFiles());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onChange(long totalSize, int count) {
        // The total size and count come from the adapter, not from FilePickerManager.
        selectedFilesSize.setText(FileSelectorFileUtil.formatFromSize(totalSize));
        selectedFilesLimit.setText(getString(R.string.fileselector_file_limit, count, selectorArgs.getMaxCount()));
    }

    @Override
    public void overCountLimit() {
        Toast.makeText(FileSearchActivity.this, getString(R.string.fileselector_file_limit_tips, selectorArgs.getMaxCount()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void overSizeLimit() {
        Toast.makeText(FileSearchActivity.this, getString(R.string.fileselector_invalid_file_size, FileSelectorFileUtil.formatFromSize(selectorArgs.getMaxSingleFileLength())), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getKeyword(String keyword) {
        // The page and keyword are reset before the empty check. Example: type "ab" and then clear
        // it; a late reply for "ab" no longer matches "" and is dropped.
        currentPage = 0;
        searchKeyword = keyword;
        //关键词为空，不再往下执行
        if(TextUtils.isEmpty(keyword)){
            fileListAdapter.clearDataList();
            return;
        }
        loadData();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (refreshLayout != null) {
            // Always runs, even for replies dropped below, so the load-more indicator stops.
            refreshLayout.finishLoadMore();
        }
        // A page already shown, or one for an earlier keyword, is dropped.
        Pair<String, List<FileInfo>> result = (Pair<String, List<FileInfo>>) msg.obj;
        // Example: page 0 for "a" is shown and currentPage becomes 1; typing "ab" resets it to 0;
        // a late page-1 reply for "a" has arg1 = 1 and is dropped. Two load-mores sent before a
        // reply both ask for page 1; the second reply fails this check because the first moved
        // currentPage to 2.
        if (msg.arg1 != currentPage || !result.first.equals(searchKeyword)) {
            return;
        }
        fileDatas = result.second;
        if (fileListAdapter != null) {
            // Page 0 replaces whatever an earlier keyword left in the list.
            if (currentPage == 0) {
                fileListAdapter.clearDataList();
            }
            fileListAdapter.addDataList(fileDatas);
            currentPage++;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search still waiting for the typing pause is dropped, and the search thread ends
        // once the searches already queued are done.
        if (optionSearch != null) {
            optionSearch.removeCallbacksAndMessages(null);
        }
        if (singleThreadPool != null) {
            singleThreadPool.shutdown();
        }
    }
}
