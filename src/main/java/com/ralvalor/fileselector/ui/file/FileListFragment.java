/*
 * Shows one category of local files as a list loaded page by page, with pull-to-refresh and
 * load-more. newInstance stores the category, pick mode, per-file size limit and file-count limit
 * as arguments. initView reads them back and hands them to the list adapter, together with the two
 * listeners set beforehand. Each load runs on a one-thread executor, fetches a page through
 * FileSelectorFileUtil and sends it to FileDatasGetHandler as a message carrying the page number.
 * refreshData accepts rows only for the page currently expected, replacing the list on page 0 and
 * appending otherwise, then advances currentPage.
 */
package com.ralvalor.fileselector.ui.file;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ralvalor.eoa.commonwidget.listener.OnRecycleViewItemClickListener;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.adapter.FileManagerListAdapter;
import com.ralvalor.fileselector.base.BaseFragment;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.ui.fileManager.OnSelectedCountChangeListener;
import com.ralvalor.fileselector.utils.FileSelectorFileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileListFragment extends BaseFragment {

    // 文件类型：图片、文档、音视频、应用、其他、所有、微信、OA
    private int fileType = FilePickerManager.FileType.TYPE_IMAGE;
    // 多文件选择模式，单文件直接返回
    private int pickerType = FilePickerManager.PickerType.TYPE_MULTI;
    // 每个文件选择大小
    private int perMaxSize = 0;
    // 单次最多选择文件数量
    private int maxFilesNum = 0;

    // 当前选中文件列表变化监听器
    private OnSelectedCountChangeListener onSelectedCountChangeListener;

    // 列表项点击监听器
    private OnRecycleViewItemClickListener<FileInfo> onRecycleViewItemClickListener;

    // 当前文件列表数据
    private List<FileInfo> fileDatas;

    // 分页加载的page值
    private int currentPage = 0;

    // 文件加载单线程池
    private ExecutorService singleThreadPool;
    /**
     * Created on the first load and reused afterwards; every fetched page is sent to it.
     */
    private FileDatasGetHandler fileDatasGetHandler = null;

    private SmartRefreshLayout refreshLayout;
    private FileManagerListAdapter fileListAdapter;
    /**
     * True from onDestroyView until the next initView, and read through isDestroy().
     */
    private boolean isDestroy;

    /**
     * The keys written here are the ones initView reads back. Arguments are kept when the fragment
     * is recreated, but values passed through the setters are not kept in them.
     */
    public static FileListFragment newInstance(int fileType, int pickerType, int perMaxSize, int maxFileNums) {
        FileListFragment fileListFragment = new FileListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("file_type", fileType);
        bundle.putInt("picker_type", pickerType);
        bundle.putInt("picker_per_max_size", perMaxSize);
        bundle.putInt("picker_max_file_num", maxFileNums);
        fileListFragment.setArguments(bundle);
        return fileListFragment;
    }

    public void setOnSelectedCountChangeListener(OnSelectedCountChangeListener onSelectedCountChangeListener) {
        this.onSelectedCountChangeListener = onSelectedCountChangeListener;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fileselector_fragment_file_list;
    }

    @Override
    protected void initView(View view) {
        // 获取传递的参数
        Bundle bundle = getArguments();
        // Without arguments the field defaults stay: images, multi pick, both limits 0.
        if (bundle != null) {
            // getInt gives 0 for a missing key, so a bundle lacking one of these sets that value
            // to 0 rather than keeping the field's default.
            fileType = bundle.getInt("file_type");
            pickerType = bundle.getInt("picker_type");
            perMaxSize = bundle.getInt("picker_per_max_size");
            maxFilesNum = bundle.getInt("picker_max_file_num");
        }
        refreshLayout = view.findViewById(R.id.fileselector_layout_file_list);
        // 微信、OA文件不分页
        if (FilePickerManager.FileType.TYPE_FILES_WEI_XIN == fileType || FilePickerManager.FileType.TYPE_FILES_OA == fileType) {
            // These two types are fetched without a page number, so a load-more would append the
            // same list again.
            refreshLayout.setEnableLoadMore(false);
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Starting again from page 0 makes refreshData clear the adapter before adding the
                // new rows, and drops any older page still in flight.
                currentPage = 0;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // currentPage already points past the last accepted page, so this asks for the
                // next one.
                loadData();// 加载数据
            }
        });

        RecyclerView fileRecyclerView = view.findViewById(R.id.fileselector_file_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        fileRecyclerView.setLayoutManager(layoutManager);

        // The limits and listeners are copied to the adapter only here; setter calls made after
        // the view is built don't reach it.
        fileListAdapter = new FileManagerListAdapter(getActivity());
        fileListAdapter.setPickerType(pickerType);
        fileListAdapter.setFileSizeLimit(perMaxSize);
        fileListAdapter.setSelectedLimit(maxFilesNum);
        fileListAdapter.setOnSelectedCountChangeListener(onSelectedCountChangeListener);
        fileListAdapter.setItemClickListener(onRecycleViewItemClickListener);
        fileRecyclerView.setAdapter(fileListAdapter);

        loadData();
        // Cleared after the first load is queued, since the view is live again.
        isDestroy = false;
    }

    @Override
    public void onDestroyView() {
        // Resetting the page means a rebuilt view starts from page 0, and refreshData clears the
        // adapter for it.
        currentPage = 0;
        isDestroy = true;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load thread ends with the fragment, once the loads already queued are done.
        if (singleThreadPool != null) {
            singleThreadPool.shutdown();
        }
    }

    /**
     * 获取文件列表
     */
    private void loadData() {
        // 创建单个线程的线程池
        if (singleThreadPool == null) {
            // One worker with a queue of up to 1024 pending tasks. Loads run one at a time in
            // request order. Tasks beyond the queue limit are rejected by the executor's default
            // policy.
            singleThreadPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024));
        }
        if (fileDatasGetHandler == null) {
            fileDatasGetHandler = new FileDatasGetHandler(this);
        }
        // Taken here, while the fragment is attached; the worker may run after it is detached.
        final Context context = getActivity();
        // The page is taken here on the main thread, so a later refresh or load cannot change it.
        final int page = currentPage;
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The message carries the page and the rows it answers.
                Message msg = fileDatasGetHandler.obtainMessage(0, page, 0, getFileList(context, fileType, page));
                // sendToTarget delivers the message to fileDatasGetHandler, with the page in arg1
                // and the list in obj.
                msg.sendToTarget();
            }
        });
    }

    /**
     * Takes a fetched page. Rows for the expected page are shown, and both the refresh and
     * load-more indicators stop in every case, so a dropped or empty page still ends the spinner.
     */
    public void refreshData(List<FileInfo> datas, int page) {
        // A page already shown, or one asked for before a refresh, is dropped.
        if (fileListAdapter != null && page == currentPage) {
            // fileDatas keeps only the latest accepted page, not the whole list on screen.
            fileDatas = datas;
            if (currentPage == 0) {
                fileListAdapter.clearDataList();
            }
            // 添加数据
            fileListAdapter.addDataList(fileDatas);
            // Worked example: after page 0 is shown, currentPage becomes 1. A refresh pulled then
            // sets it back to 0, so a late page-1 result arrives with 1 ≠ 0 and is dropped.
            currentPage++;
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 按文件类型和页码获取文件列表
     */
    private List<FileInfo> getFileList(Context context, int fileType, int currentPage) {
        // context comes from getActivity() at queue time and is used here, so it must be non-null;
        // the file queries get the application context.
        context = context.getApplicationContext();
        List<FileInfo> fileList;
        // Any other type code gives an empty list.
        switch (fileType) {
            case FilePickerManager.FileType.TYPE_OTHER:
                fileList = FileSelectorFileUtil.getOtherFiles(context, currentPage);
                break;
            case FilePickerManager.FileType.TYPE_IMAGE:
                fileList = FileSelectorFileUtil.getLocalImages(context, currentPage);
                break;
            case FilePickerManager.FileType.TYPE_APPS:
                fileList = FileSelectorFileUtil.getLocalApps(context, currentPage);
                break;
            case FilePickerManager.FileType.TYPE_DOCUMENT:
                fileList = FileSelectorFileUtil.getLocalDocuments(context, currentPage);
                break;
            case FilePickerManager.FileType.TYPE_MEDIA:
                fileList = FileSelectorFileUtil.getLocalVideosAndAudios(context, currentPage);
                break;
            case FilePickerManager.FileType.TYPE_ALL_FILES:
                fileList = FileSelectorFileUtil.getAllFiles(context, currentPage);
                break;
            // These two types take no page number, which matches the load-more disabled in
            // initView, so each fetch asks for the same list.
            case FilePickerManager.FileType.TYPE_FILES_WEI_XIN:
                fileList = FileSelectorFileUtil.getLocalWeiXins();
                break;
            case FilePickerManager.FileType.TYPE_FILES_OA:
                fileList = FileSelectorFileUtil.getLocalFilesOA();
                break;
            default:
                fileList = new ArrayList<>();
                break;
        }
        return fileList;
    }

    /**
     * Fragment是否销毁
     */
    public boolean isDestroy() {
        return isDestroy;
    }

    /**
     * Only stored here; it reaches the adapter in initView, so set it before the view is created.
     */
    public void setOnRecycleViewItemClickListener(OnRecycleViewItemClickListener<FileInfo> onRecycleViewItemClickListener) {
        this.onRecycleViewItemClickListener = onRecycleViewItemClickListener;
    }
}
