/*
 * Builds a vertical file browser: init(rootPath) adds a breadcrumb bar, a one-pixel divider and
 * the file ListView, then lists the root. Every move goes through setFileListData, which lists a
 * folder on the calling thread, saves the scroll position of the folder being left, refills the
 * shared adapter and restores any position saved for the new folder. Opening a folder appends a
 * breadcrumb TextView whose tag holds its full path. Return rows, breadcrumb taps and
 * isCanGoBack2Parent go up and trim breadcrumbs. The root label sits outside pathViewLayout, so
 * pathViewLayout holds only the segments below the root.
 */
package com.ralvalor.fileselector.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvalor.eoa.commonutil.FileUtil;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件选择器
 */
public class FileSelector extends LinearLayout {

    // 文件路径导航的父layout
    private LinearLayout pathViewLayout;
    private HorizontalScrollView pathViewScrollView;
    private ListView listView;
    //sd卡根路径
    private String rootPath = "";
    /**
     * Held only until the first non-empty listing creates the adapter, which then receives it.
     */
    private IFileManagerCallBack callBack;
    private FileListAdapter adapter = null;
    //记录滚动过的路径
    private Map<String, Integer> positionMap = new HashMap<>();
    /**
     * Path currently listed; its scroll position is saved under this key before another folder is
     * shown.
     */
    private String lastPath;

    public FileSelector(Context context) {
        this(context, null);
    }

    public FileSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
    }

    public void setFileManagerCallBack(IFileManagerCallBack callBack) {
        // Once the adapter exists, the callback goes straight to it and this field is not updated.
        if (adapter != null) {
            adapter.setCallBack(callBack);
        } else {
            this.callBack = callBack;
        }
    }

    public void setMaxSelectFileNum(int maxSelectFileNum) {
        // Needs the adapter, which exists only after init has listed a non-empty folder.
        adapter.setMaxSelectFileNum(maxSelectFileNum);
    }

    /**
     * Also performs the move: if the last breadcrumb is not the root, it lists that breadcrumb's
     * parent and removes the breadcrumb. For example, with root "/storage" and one segment tagged
     * "/storage/emulated", the call lists "/storage" without a return row, drops the segment and
     * returns true. A second call finds no child, since getChildAt(-1) gives null, and returns
     * false.
     */
    public boolean isCanGoBack2Parent() {
        View child = pathViewLayout.getChildAt(pathViewLayout.getChildCount() - 1);
        if (child instanceof TextView) {
            TextView childPathView = (TextView) child;
            String filePath = (String) childPathView.getTag();
            boolean isCanGoBack = !filePath.equals(rootPath);
            if (isCanGoBack) {
                String absolutePath = new File(filePath).getParentFile().getAbsolutePath();
                // A return row is added only when the destination is below the root.
                setFileListData(absolutePath, !rootPath.equals(absolutePath), false);
                int i = pathViewLayout.getChildCount() - 1;
                if (i >= 0) {
                    pathViewLayout.removeViewAt(i);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Adds views on every call, so calling it twice stacks a second bar and a second list.
     */
    public void init(String rootPath) {
        this.rootPath = rootPath;
        addView(initPathView());
        addView(initLineSpacing());
        addView(initFileListView());
        setFileListData(this.rootPath, false, false);
    }

    public List<FileInfo> getSelectFiles() {
        return adapter.getSelectFiles();
    }

    /**
     * Alternative setup that picks the root from the storage folder instead of taking it as an
     * argument; a missing folder or parent shows a toast and builds no views.
     */
    private void init() {
        // 设置实现方向
        setOrientation(VERTICAL);
        // 设置根目录
        String sdCardPath = "/storage";

        File sdCardFile = new File(sdCardPath);
        if (!sdCardFile.exists()) {
            Toast.makeText(getContext(), R.string.fileselector_sd_path_is_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        // For "/storage" the parent is "/", so "/" becomes the root whenever it is readable.
        File storageFile = sdCardFile.getParentFile();
        if (!storageFile.exists()) {
            Toast.makeText(getContext(), R.string.fileselector_save_path_is_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        // 上级目录可读则用上级目录，否则用/storage
        if (storageFile.canRead()){
            rootPath = storageFile.getAbsolutePath();
        }else{
            rootPath = sdCardFile.getAbsolutePath();
        }
        addView(initPathView());
        addView(initLineSpacing());
        addView(initFileListView());
        setFileListData(rootPath, false, false);
    }

    private View initLineSpacing() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        View view = new View(getContext());
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(0xFFC3C1C2);
        return view;
    }

    // 初始化路径导航
    private LinearLayout initPathView() {

        // Wrap-content width lets the segment row grow wider than the screen inside the horizontal
        // scroll view.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pathViewLayout = new LinearLayout(getContext());
        pathViewLayout.setGravity(Gravity.CENTER_VERTICAL);
        pathViewLayout.setOrientation(LinearLayout.HORIZONTAL);
        pathViewLayout.setLayoutParams(linearLayoutParams);


        LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pathViewScrollView = new HorizontalScrollView(getContext());
        pathViewScrollView.setLayoutParams(scrollViewLayoutParams);
        pathViewScrollView.setHorizontalScrollBarEnabled(false);
        pathViewScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pathViewScrollView.addView(pathViewLayout);

        // The root label stays fixed outside the scroll view, and its tag equals rootPath, so
        // tapping it returns to the root. It is null, and left out, when the root is missing or
        // unreadable.
        TextView text = createPathView(rootPath);
        LayoutParams mainLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(40, getContext()));
        LinearLayout pathViewMainLayout = new LinearLayout(getContext());
        pathViewMainLayout.setLayoutParams(mainLayoutParams);
        pathViewMainLayout.setGravity(Gravity.CENTER_VERTICAL);
        pathViewMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (text != null) {
            pathViewMainLayout.addView(text);
        }
        pathViewMainLayout.addView(pathViewScrollView);
        return pathViewMainLayout;
    }

    // 初始化文件列表
    private ListView initFileListView() {
        listView = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.fileselector_view_list, null);
        // 点击item事件
        listView.setOnItemClickListener(new FileListItemClickListener());
        return listView;
    }

    /**
     * 生成一个路径的view
     *
     * @param filePath 路径
     */
    private TextView createPathView(String filePath) {
        // Returns null for a missing or unreadable path, and callers add nothing in that case. The
        // tag keeps the full path, while the text shows only the last name.
        TextView text = null;
        File file = new File(filePath);
        if (file.exists() && file.canRead()) {
            text = new TextView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = Utils.dip2px(14, getContext());
            text.setLayoutParams(layoutParams);
            Drawable drawable = getContext().getResources().getDrawable(R.mipmap.fileselector_ic_path_arrow);
            // setCompoundDrawables draws with the bounds exactly as set, so they must be given
            // here.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            text.setCompoundDrawables(null, null, drawable, null);
            text.setText(file.getName());
            text.setGravity(Gravity.CENTER);
            text.setTag(filePath);
            text.setTextColor(0xFF1F1F1F);
            text.setOnClickListener(new PathViewClickListener());
        }
        return text;
    }

    /**
     * 加载文件列表
     *
     * @param path            文件路径
     * @param isAddReturnData 是否添加返回操作
     * @param isAddPathView   是否需要添加路径视图
     */
    private void setFileListData(String path, boolean isAddReturnData, boolean isAddPathView) {
        List<FileInfo> fileList = Utils.getFileList(path, isAddReturnData);
        // A null or empty result leaves the current list, the saved positions and the breadcrumbs
        // as they were.
        if (Utils.isListEmpty(fileList)) {
            return;
        }
        if (!TextUtils.isEmpty(lastPath)) {
            // Saves the first visible row of the folder being left. For example, leaving "/a" at
            // row 12 stores 12, so coming back to "/a" scrolls to row 12.
            positionMap.put(lastPath, listView.getFirstVisiblePosition());
        }
        lastPath = path;
        setListAdapter(fileList);
        // 回退到原来的位置
        final Integer position = positionMap.get(path);
        // A saved position is applied in a posted task, after the refilled adapter's data change;
        // a first visit starts at the top.
        if (position != null) {
            post(new Runnable() {  //复位到想要显示的位置(保持显示在第一位置)
                @Override
                public void run() {
                    listView.setSelection(position);
                }
            });
        } else {
            listView.setSelection(0);
        }

        // The root never gets a segment, since the fixed root label already stands for it.
        if (!rootPath.equals(path) && isAddPathView) {
            addPathView(path);
        }
    }

    /**
     * The first non-empty list creates the adapter and hands it any stored callback. Later lists
     * refill the same adapter, so checked files stay selected across folders.
     */
    private void setListAdapter(List<FileInfo> fileList) {
        if (Utils.isListEmpty(fileList)) {
            return;
        }
        if (listView != null) {
            if (adapter == null) {
                adapter = new FileListAdapter(fileList, getContext());
                if (callBack != null) {
                    adapter.setCallBack(callBack);
                }
                listView.setAdapter(adapter);
            } else {
                adapter.updateListData(fileList);
            }
        }
    }

    /**
     * 添加一个路径
     *
     * @param filePath 路径
     */
    private void addPathView(String filePath) {
        TextView pathView = createPathView(filePath);
        if (pathView != null) {
            pathViewLayout.addView(pathView);
            // Deferred so the scroll happens after the new segment is laid out, keeping the newest
            // segment in view.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    pathViewScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }

    private class PathViewClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Tapping a segment opens the parent of that segment's path, not the path itself,
            // except for the root label. For example, a segment tagged "/storage/emulated/0" lists
            // "/storage/emulated" and trims the segments after the one tagged with that path.
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                String filePath = (String) textView.getTag();
                if (!TextUtils.isEmpty(filePath)) {
                    String absolutePath;
                    if (filePath.equals(rootPath)) {
                        absolutePath = filePath;
                    } else {
                        File file = new File(filePath);
                        absolutePath = file.getParentFile().getAbsolutePath();
                    }
                    setFileListData(absolutePath, !rootPath.equals(absolutePath), false);
                    removeChildPathView(absolutePath);
                }
            }
        }
    }

    /**
     * 移除子路径
     *
     * @param parentPath
     */
    private void removeChildPathView(String parentPath) {
        if (parentPath.equals(rootPath)) {
            // For the root every segment goes, since the root label lives outside this layout.
            pathViewLayout.removeAllViews();
        }
        for (int i = pathViewLayout.getChildCount(); i > 0; i--) {
            View child = pathViewLayout.getChildAt(i);
            if (child instanceof TextView) {
                TextView childText = (TextView) child;
                // Stops at the segment for parentPath, so that segment and those before it stay.
                if (childText.getTag().equals(parentPath)) {
                    return;
                } else {
                    pathViewLayout.removeView(child);
                }
            }
        }
    }

    private class FileListItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof FileListAdapter) {
                FileListAdapter listAdapter = (FileListAdapter) adapter;
                int itemViewType = listAdapter.getItemViewType(position);
                final String itemFilePath = listAdapter.getItemFilePath(position);
                switch (itemViewType) {
                    case FileInfo.FILE_TYPE_RETURN:
                        // A return row opens the parent of its stored path and pops the last
                        // breadcrumb.
                        File file = new File(itemFilePath);
                        String absolutePath = file.getParentFile().getAbsolutePath();
                        setFileListData(absolutePath, !rootPath.equals(absolutePath), false);
                        int i = pathViewLayout.getChildCount() - 1;
                        if (i >= 0) {
                            pathViewLayout.removeViewAt(i);
                        }
                        break;
                    case FileInfo.FILE_TYPE_FILE:
                        // Tapping a file row opens it through FileUtil; selecting uses the row's
                        // checkbox.
                        FileUtil.openFileAndHint(getContext(), itemFilePath);
                        break;
                    case FileInfo.FILE_TYPE_FOLDER:
                        // Opening a folder adds both a return row and a breadcrumb.
                        setFileListData(itemFilePath, true, true);
                        break;
                }
            }
        }
    }

}
