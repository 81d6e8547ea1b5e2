/*
 * Runs the tabbed picker. initView checks the launch intent, adds the caller's already-chosen
 * files to the shared FilePickerManager selection, and builds eight tabs; FilePagerAdapter gives
 * each tab's FileListFragment the picker type and limits. The activity receives count changes,
 * limit breaches and item clicks from every tab. In single mode a click closes the screen and
 * returns that file's path. In multi mode OK returns the shared selection as FileInfo objects.
 * Storage switching and search open other screens for result. The shared selection is cleared on
 * cancel and on destroy.
 */
package com.ralvalor.fileselector.ui.file;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.ralvalor.eoa.commonutil.ArraysUtils;
import com.ralvalor.eoa.commonutil.permission.PermissionsUtils;
import com.ralvalor.eoa.commonwidget.listener.OnRecycleViewItemClickListener;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.base.BaseActivity;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.bean.FileSelectorArgs;
import com.ralvalor.fileselector.ui.fileManager.FileManagerActivity;
import com.ralvalor.fileselector.ui.fileManager.OnSelectedCountChangeListener;
import com.ralvalor.fileselector.ui.fragment.StorageTypeSwitchDialogFragment;
import com.ralvalor.fileselector.utils.FileSelectorFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabbed file picker. The selection lives in FilePickerManager, so results coming back from the
 * storage and search screens are read from there rather than from their result intents.
 */
public class FilePickerActivity extends BaseActivity implements OnSelectedCountChangeListener, OnRecycleViewItemClickListener<FileInfo> {

    // 多文件选择模式，单文件直接返回
    private int pickerType = FilePickerManager.PickerType.TYPE_SINGLE;

    // 单次最多选择文件数量
    private int maxPickerNums = 0;

    // 每个文件选择大小
    private int maxPickerPerSize = 0;

    // TabLayout用于显示分类文件
    private SlidingTabLayout slidingTabLayout;

    // ViewPage用于显示不同类型文件列表
    private ViewPager fileViewPager;

    // FilePagerAdapter
    private FilePagerAdapter filePagerAdapter;

    // Activit传递的已选文件列表
    private ArrayList<FileInfo> selectedFiles = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.fileselector_activity_file_picker;
    }

    /**
     * Clears the shared selection so the next picker does not start with it.
     */
    @Override
    public void onCancel() {
        // 清空选择文件列表
        FilePickerManager.clearSelectedFile();
        // The intent carries no extras, so callers can only tell a cancel by the result code.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onOk() {
        // OK returns whatever the shared selection holds, whichever picker mode is active.
        setDataResult();
    }

    @Override
    protected void onSwitchStorage() {
        // When show returns null, no listener is attached and nothing else happens.
        StorageTypeSwitchDialogFragment dialog = StorageTypeSwitchDialogFragment.show(this);
        if (dialog != null) {
            dialog.setOnDataSelectedListener(new OnRecycleViewItemClickListener<FileInfo>() {
                @Override
                public void onItemClick(View view, FileInfo data, int pos) {
                    // A choice with no path is ignored, and the dialog's listener does nothing
                    // further.
                    if (data == null || TextUtils.isEmpty(data.getFilePath())) {
                        return;
                    }
                    // The browser gets the chosen storage entry plus this screen's count limit,
                    // per-file size limit and picker type, with the storage's name added, packed
                    // in FileSelectorArgs.
                    Intent intent = new Intent(FilePickerActivity.this, FileManagerActivity.class);
                    intent.putExtra(FileManagerActivity.TAG_SELECTED_STORAGE, data);
                    FileSelectorArgs fileSelectorArgs = new FileSelectorArgs();
                    fileSelectorArgs.setMaxCount(maxPickerNums);
                    fileSelectorArgs.setMaxSingleFileLength(maxPickerPerSize);
                    fileSelectorArgs.setPickerType(pickerType);
                    fileSelectorArgs.setCurrentStorageName(data.getFileName());
                    intent.putExtra(FileManagerActivity.TAG_SELECTED_ARGS, fileSelectorArgs);
                    // Its OK result comes back to onActivityResult under
                    // REQUEST_CODE_SWITCH_STORAGE.
                    startActivityForResult(intent, REQUEST_CODE_SWITCH_STORAGE);
                }
            });
        }
    }

    private void setDataResult() {
        // The result list comes from the shared manager, not from any tab's adapter, so picks made
        // in the storage and search screens are included.
        Intent intent = new Intent();
        // 获取选择结果文件路径列表
        ArrayList<FileInfo> result = FilePickerManager.getSelectedFiles(true);
        // An empty selection still returns RESULT_OK, just without the result extra.
        if (!ArraysUtils.isListEmpty(result)) {
            intent.putParcelableArrayListExtra(FilePickerManager.FILE_PICKER_RESULT_DATA, result);
        }
        // Setting the result before finish means onDestroy's clear cannot empty the list already
        // in the intent.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100：存储切换，101：搜索
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_SWITCH_STORAGE || requestCode == REQUEST_CODE_SEARCH)) {
            // If the shared selection is empty after the other screen returns, this picker stays
            // open and nothing is returned yet.
            ArrayList<FileInfo> result = FilePickerManager.getSelectedFiles();
            if (!ArraysUtils.isListEmpty(result)) {
                setDataResult();
            }
        }
    }

    @Override
    protected void initView() {
        // initView checks in order: intent present, picker type extra present, permission held,
        // count limit at least 1. The first failure closes the screen before any tab is built.
        Intent intent = getIntent();
        if (intent == null) {
            Log.w(FilePickerManager.LOG_TAG, "intent = null");
            finish();
            return;
        }

        // The picker type extra is required. Without it the screen closes with no result set, so
        // the caller gets RESULT_CANCELED.
        if (!intent.hasExtra(FilePickerManager.FILE_PICKER_TYPE)) {
            Log.w(FilePickerManager.LOG_TAG, "intent doesn't have key");
            finish();
            return;
        }

        // If the permission is not already held, the screen closes.
        if (!PermissionsUtils.havePermissionWithRequest(this, 0, null, PermissionsUtils.FILESELECT_PERMISSION)) {
            finish();
            return;
        }

        // 多文件选择模式，单文件直接返回，默认单选模式
        pickerType = intent.getIntExtra(FilePickerManager.FILE_PICKER_TYPE, FilePickerManager.PickerType.TYPE_SINGLE);
        // 每个文件选择大小
        maxPickerPerSize = intent.getIntExtra(FilePickerManager.FILE_PICKER_PER_MAX_SIZE, FilePickerManager.FILE_PICKER_PER_MAX_SIZE_DEFAULT);
        // 单次最多选择文件数量
        maxPickerNums = intent.getIntExtra(FilePickerManager.FILE_PICKER_MAX_NUMS, FilePickerManager.FILE_PICKER_MAX_NUMS_DEFAULT);
        // Activit传递的已选文件列表
        selectedFiles = intent.getParcelableArrayListExtra(FilePickerManager.FILE_PICKER_SELECTED_DATA);

        // Checked after reading the extras; a limit of 0 or below closes the screen.
        if (maxPickerNums < 1) {
            // For example, a caller passing a limit of 0 gets this warning and RESULT_CANCELED.
            Log.w(FilePickerManager.LOG_TAG, "file picker num must be > 0");
            finish();
            return;
        }

        // 初始化已选文件列表
        FilePickerManager.addSelectedFiles(selectedFiles);

        // 设置提示文字
        setLimitText(getResources().getString(R.string.fileselector_file_limit,
                FilePickerManager.getSelectedCount(), maxPickerNums));

        //设置总计大小
        setTotalSize(FilePickerManager.getSelectedFilesSize());

        // 初始化ViewPager
        initViewPager();

        // 搜索框
        EditText etSearch = findViewById(R.id.et_search);
        // Tapping the search box opens the search screen with the same limits and picker type.
        // Unlike the storage browser it gets no storage name, and its OK result arrives under
        // REQUEST_CODE_SEARCH.
        etSearch.setClickable(true);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FilePickerActivity.this, FileSearchActivity.class);
                FileSelectorArgs fileSelectorArgs = new FileSelectorArgs();
                fileSelectorArgs.setMaxCount(maxPickerNums);
                fileSelectorArgs.setMaxSingleFileLength(maxPickerPerSize);
                fileSelectorArgs.setPickerType(pickerType);
                intent.putExtra(FileManagerActivity.TAG_SELECTED_ARGS, fileSelectorArgs);
                startActivityForResult(intent, REQUEST_CODE_SEARCH);
            }
        });

        // 文件扫描
        FileSelectorFileUtil.scanFile(FilePickerActivity.this, null);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        slidingTabLayout = findViewById(R.id.fileselector_stl_tab);
        fileViewPager = findViewById(R.id.fileselector_file_viewpage);
        // Each tab pairs a title string with a file type code. The fragment for that tab uses the
        // code to choose its query.
        List<FileListTab> fileListTabs = new ArrayList<>();
        FileListTab appTab = new FileListTab(getResources().getString(R.string.fileselector_tab_apps), FilePickerManager.FileType.TYPE_APPS);
        FileListTab documentTab = new FileListTab(getResources().getString(R.string.fileselector_tab_documents), FilePickerManager.FileType.TYPE_DOCUMENT);
        FileListTab mediaTab = new FileListTab(getResources().getString(R.string.fileselector_tab_medias), FilePickerManager.FileType.TYPE_MEDIA);
        FileListTab imageTab = new FileListTab(getResources().getString(R.string.fileselector_tab_images), FilePickerManager.FileType.TYPE_IMAGE);
        FileListTab otherTab = new FileListTab(getResources().getString(R.string.fileselector_tab_other), FilePickerManager.FileType.TYPE_OTHER);

        FileListTab allFilesTab = new FileListTab(getResources().getString(R.string.fileselector_tab_all_files), FilePickerManager.FileType.TYPE_ALL_FILES);

        // The WeiXin and OA tabs load without paging, so their lists turn off load-more.
        FileListTab weiXinFiles = new FileListTab(getResources().getString(R.string.fileselector_tab_files_weixin), FilePickerManager.FileType.TYPE_FILES_WEI_XIN);
        FileListTab oaFiles = new FileListTab(getResources().getString(R.string.fileselector_tab_files_oa), FilePickerManager.FileType.TYPE_FILES_OA);

        // Tab order: OA, WeiXin, all, documents, images, media, apps, other. Each tab's type is
        // its FileListFragment type code.
        fileListTabs.add(oaFiles);
        fileListTabs.add(weiXinFiles);

        fileListTabs.add(allFilesTab);
        fileListTabs.add(documentTab);
        fileListTabs.add(imageTab);
        fileListTabs.add(mediaTab);
        fileListTabs.add(appTab);
        fileListTabs.add(otherTab);
        filePagerAdapter = new FilePagerAdapter(getSupportFragmentManager(), fileListTabs);
        // These two listeners reach every fragment the adapter creates. The fragments' list
        // adapters report count changes, limit breaches and clicks back to this activity.
        filePagerAdapter.setOnSelectedCountChangeListener(this);
        filePagerAdapter.setItemClickListener(this);
        // These setters run before setAdapter, so the first fragments the pager creates already
        // have the type and limits.
        filePagerAdapter.setPickerType(pickerType);
        filePagerAdapter.setPerMaxSize(maxPickerPerSize);
        filePagerAdapter.setMaxFilesNum(maxPickerNums);
        // Keeps three pages on each side alive, so nearby tabs are not recreated and reloaded when
        // switched to.
        fileViewPager.setOffscreenPageLimit(3);
        fileViewPager.setAdapter(filePagerAdapter);
        // The tab strip takes its titles from the adapter's getPageTitle, one for each tab in the
        // list above.
        slidingTabLayout.setViewPager(fileViewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection may have changed in the storage or search screens, so the hint is
        // refreshed on return.
        onChange(FilePickerManager.getSelectedFilesSize(), FilePickerManager.getSelectedCount());
    }

    @Override
    protected void onDestroy() {
        // super runs first, and the shared selection is cleared afterwards.
        super.onDestroy();
        // Also runs after an OK finish; the result list was already put in the intent by then.
        FilePickerManager.clearSelectedFile();
    }

    /**
     * The arguments are not used. The hint and total are read again from the shared manager, so
     * they match the selection made in any screen.
     */
    @Override
    public void onChange(long totalSize, int count) {
        // 仅多选模式更新提示
        if (pickerType == FilePickerManager.PickerType.TYPE_MULTI) {
            // For example, with two files chosen and a limit of 9, the hint is formatted with 2
            // and 9.
            setLimitText(getResources().getString(R.string.fileselector_file_limit,
                    FilePickerManager.getSelectedCount(), maxPickerNums));
            setTotalSize(FilePickerManager.getSelectedFilesSize());
        }
    }

    @Override
    public void overCountLimit() {
        // Reported by a tab's list adapter when a pick would go past maxPickerNums. The toast
        // shows that limit.
        Toast.makeText(this, getResources().getString(R.string.fileselector_max_file_hint, maxPickerNums), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void overSizeLimit() {
        // The size limit is shown formatted from maxPickerPerSize.
        Toast.makeText(this, getResources().getString(R.string.fileselector_invalid_file_size, FileSelectorFileUtil.formatFromSize(maxPickerPerSize)), Toast.LENGTH_SHORT).show();
    }

    /**
     * In multi mode this listener does nothing. A click in that mode only changes the selection,
     * and the count reaches onChange.
     */
    @Override
    public void onItemClick(View view, FileInfo data, int pos) {
        // 单选模式直接返回所选文件路径
        if (pickerType == FilePickerManager.PickerType.TYPE_SINGLE) {
            // Single mode returns a one-element String array of the path. It uses the same extra
            // key that multi mode uses for the FileInfo list, so callers must read the key by
            // mode.
            String[] result = new String[1];
            result[0] = data.getFilePath();
            Intent intent = new Intent();
            intent.putExtra(FilePickerManager.FILE_PICKER_RESULT_DATA, result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
