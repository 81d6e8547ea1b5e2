/*
 * Backs the file editor grid with one row per FileInfo, plus a trailing add row when that option
 * is on and the list is non-empty and below the count limit. Picking is handed to an
 * AbFileOperateFragment, which calls back through addFile, addFileRefresh or replaceFile. Those
 * methods filter by size, readability, duplicate path or file kind, update the shared list, send
 * the change listener a copy and notify the view. Each file row hosts its own FileDisplayFragment,
 * whose delete button calls removeFile and whose row click goes back to the operate fragment. The
 * context must be a FragmentActivity because both fragment managers are reached through casts.
 */
package com.ralvalor.fileselector.ui.fileeditor;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.ui.filedisplay.FileDisplayFragment;
import com.ralvalor.fileselector.ui.fileeditor.fileoperate.AbFileOperateFragment;
import com.ralvalor.fileselector.utils.FileSelectorFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class FileEditorAdapter extends RecyclerView.Adapter implements AbFileOperateFragment.AddFilesListener {
    public static final int DEFAULT_MAX_FILE_NUM = 9;
    /**
     * A length limit of 0 or below turns off the size check in addFile, addFileRefresh and
     * replaceFile.
     */
    public static final int DEFAULT_MAX_FILE_LENGTH = -1;
    protected Context context;
    /**
     * A single view is reused for every add row, and onCreateViewHolder detaches it from any
     * previous parent before wrapping it again.
     */
    protected View addFileView;
    private long maxFileLength;
    private boolean isShowAddItem;
    /**
     * The list is shared with callers. The list passed to the constructor or setFileInfoList is
     * changed in place by addFile, addFileRefresh and removeFile, while replaceFile swaps in a new
     * list.
     */
    protected List<FileInfo> fileInfoList;
    protected int maxFileNum = DEFAULT_MAX_FILE_NUM;
    /**
     * The constructor adds this fragment to the activity's fragment manager; it runs the picking
     * and reports back through this adapter as its AddFilesListener.
     */
    private final AbFileOperateFragment fileOperateFragment;
    private FileChangeListener fileChangeListener;
    /**
     * Holds the display fragment so binding can push the file into it; the item view is the
     * fragment's view wrapped in a fixed-height frame.
     */
    private class FileDisplayHolder extends RecyclerView.ViewHolder {
        FileDisplayFragment fragment;
        FileDisplayHolder(FileDisplayFragment fragment) {
            super(getSpaceItem(fragment.getView()));
            this.fragment=fragment;
        }
    }
    public void setShowAddItem(boolean showAddItem) {
        isShowAddItem = showAddItem;
    }

    public void setAddFileView(View addFileView) {
        this.addFileView = addFileView;
    }

    /**
     * Takes effect on the next pick, since startAddFile passes the current value and the add
     * methods read the field.
     */
    public void setMaxFileLength(long maxFileLength) {
        this.maxFileLength = maxFileLength;
    }

    public FileEditorAdapter(Context context, List<FileInfo> fileInfoList, AbFileOperateFragment
            fileOperateFragment, int maxFileNum, long maxFileLength, boolean isShowAddItem) {
        this.context = context;
        this.fileInfoList = fileInfoList;
        this.fileOperateFragment=fileOperateFragment;
        this.maxFileNum=maxFileNum;
        this.maxFileLength = maxFileLength;
        this.isShowAddItem = isShowAddItem;
        initAddView();
        initFileOperate();
    }

    /**
     * The field is still null when the constructor runs, so the default view is always inflated
     * here. Its click starts adding files.
     */
    private void initAddView() {
        if (addFileView == null) {
            addFileView = LayoutInflater.from(context).inflate(R.layout.fileselector_item_new_document_add_file, null);
            addFileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAddFile();
                }
            });
        }
    }
    /**
     * Uses the platform fragment manager with an asynchronous commit, then registers this adapter
     * as the listener that receives picked files.
     */
    private void initFileOperate(){
        ((Activity) context).getFragmentManager()
                .beginTransaction()
                .add(fileOperateFragment, "fileOperate")
                .commit();
        fileOperateFragment.setAddFilesListener(this);
    }
    /**
     * Only swaps the reference and refreshes every row; the new list gets no size, readability or
     * duplicate filtering.
     */
    public void setFileInfoList(List<FileInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
        notifyDataSetChanged();
    }

    public void startAddFile(){
        startAddFile(AbFileOperateFragment.TYPE_DEFAULT);
    }
    public void startAddFile(int type){
        // Checks the current count, so with 9 allowed and 9 listed a toast shows the limit and no
        // picker starts; otherwise the fragment receives the list and both limits.
        if (fileInfoList.size() >= maxFileNum) {
            Toast.makeText(context, context.getString(R.string.fileselector_max_file_hint, maxFileNum), Toast.LENGTH_SHORT).show();
            return;
        }
        fileOperateFragment.startFileSelect(fileInfoList,type, maxFileNum,maxFileLength);
    }
    public void setFileChangeListener(FileChangeListener fileChangeListener) {
        this.fileChangeListener = fileChangeListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout resource id from getItemViewType, which tells the add row and
        // file rows apart without extra constants.
        if (viewType == R.layout.fileselector_item_new_document_add_file){
            // Only one add view exists, so when the grid builds a new holder for it the view must
            // leave its old frame first, or adding it to the new frame fails.
            ViewGroup viewParent = (ViewGroup) addFileView.getParent();
            if (viewParent != null) {
                viewParent.removeView(addFileView);
            }
            return new RecyclerView.ViewHolder(getSpaceItem(addFileView)) {
            };
        }
        // Each file holder gets a new display fragment committed with commitNow, so its view
        // already exists when FileDisplayHolder wraps it.
        FileDisplayFragment fileDisplayFragment = new FileDisplayFragment();
        fileDisplayFragment.setClickOpen(false);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fileDisplayFragment, fileDisplayFragment.toString())
                .commitNow();
        return new FileDisplayHolder(fileDisplayFragment);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add item has nothing to bind.
        if (getItemViewType(position) == R.layout.fileselector_fragment_file_display){
            // File rows occupy positions 0 to size - 1, so the position indexes the list directly.
            final FileInfo fileInfo = fileInfoList.get(position);
            FileDisplayHolder displayHolder = (FileDisplayHolder) holder;
            // The remove listener captures the FileInfo rather than the position, so it still
            // finds the right entry after rows above it are removed.
            displayHolder.fragment.setLocalFile(fileInfo.getFilePath(), fileInfo.getFileName(), fileInfo.getFileLength(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFile(fileInfo);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at click time because positions shift as files above
                    // this row are removed.
                    fileOperateFragment.fileOnClick(fileInfoList, fileInfoList.indexOf(fileInfo));
                }
            });
        }
    }
    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size is the slot after the last file; getItemCount includes
        // that slot only while the add row is shown.
        if (position==fileInfoList.size()){
            return R.layout.fileselector_item_new_document_add_file;
        }
        return R.layout.fileselector_fragment_file_display;
    }
    public void setMaxFileNum(int maxFileNum) {
        this.maxFileNum = maxFileNum;
    }

    /**
     * 添加文件
     *
     * @param fileInfos 文件路径
     */
    @Override
    public void addFile(List<FileInfo> fileInfos) {
        //之前所有的文件集合，去重判断
        List<FileInfo> currentFiles = fileInfoList;
        // Each picked file runs three filters and skips to the next file through the fileFor
        // label: a size over a positive limit (with a toast), a path that is missing or
        // unreadable, and a path already in the list. Picked files are compared only with the
        // listed ones, not with each other, and maxFileNum is not applied here.
        ArrayList<FileInfo> validFiles = new ArrayList<>();
        fileFor:
        for (FileInfo fileInfo : fileInfos) {
            //文件最大限制的判断
            if (maxFileLength > 0 && fileInfo.getFileLength() > maxFileLength) {
                Toast.makeText(context, context.getResources().getString(R.string.fileselector_invalid_file_size,
                        FileSelectorFileUtil.formatFromSize(maxFileLength)), Toast.LENGTH_SHORT).show();
                continue fileFor;
            }
            File file = new File(fileInfo.getFilePath());
            if (!file.exists() || !file.canRead()) {
                continue fileFor;
            }
            for (FileInfo currentFile : currentFiles) {
                //去除重复
                if (currentFile.getFilePath().equals(fileInfo.getFilePath())) {
                    continue fileFor;
                }
            }
            validFiles.add(fileInfo);
        }
        if (!validFiles.isEmpty()) {
            // With the add item enabled, an empty list shows zero rows. The first batch therefore
            // also brings in the add item: adding 2 files to an empty list inserts 3 rows at
            // position 0. Without the add item only the files are inserted.
            int startPosition = fileInfoList.size();
            //获取本次添加的文件总数
            int itemCount = validFiles.size();
            //只有当第一次添加项 才有显示添加按钮项
            if (fileInfoList.isEmpty() && isShowAddItem) {
                itemCount++;
            }
            fileInfoList.addAll(validFiles);
            // With 9 allowed, 7 listed and 2 added, the list reaches 9 and the add row disappears,
            // so the whole grid is refreshed instead of inserting a range.
            if (fileInfoList.size() >= maxFileNum) {
                //已经大于或等于最大数量，删除添加按钮
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(startPosition, itemCount);
            }
            //通知文件改变
            if (fileChangeListener != null) {
                // Listeners get a copy, so keeping or changing it leaves the adapter's list
                // untouched.
                fileChangeListener.fileChange(new ArrayList<>(fileInfoList));
            }
        }
    }
    /**
     * Syncs one kind of file with a fresh selection, as judged by
     * FileSelectorFileUtil.isSupportType: supported-type entries when isImage is true, all others
     * when it is false. Listed entries of that kind that are missing from the selection are
     * removed, new ones of that kind are appended, and entries of the other kind are left alone.
     */
    @Override
    public void addFileRefresh(List<FileInfo> fileInfos, boolean isImage) {
        List<FileInfo> currentFiles = fileInfoList;
        //在当前集合中有，但是传入的文件列表来鉴别是否删除了该元素
        ArrayList<FileInfo> removedFiles = new ArrayList<>();
        for (FileInfo currentFile : currentFiles) {
            //过滤不是要进行处理的类型
            if (FileSelectorFileUtil.isSupportType(currentFile.getFilePath()) && isImage
                    || !FileSelectorFileUtil.isSupportType(currentFile.getFilePath()) && !isImage ) {
                // If fileInfos is empty removed stays true, so every listed entry of this kind is
                // removed.
                boolean removed=true;
                // Example: with a and b listed and a selection of a and c, a matches and breaks
                // out with removed false, while b never matches and is removed.
                for (FileInfo fileInfo: fileInfos) {
                    if (currentFile.getFilePath().equals(fileInfo.getFilePath())) {
                        removed=false;
                        break;
                    }else {
                        removed=true;
                    }
                }
                if (removed){
                    removedFiles.add(currentFile);
                }
            }
        }

        if (!removedFiles.isEmpty()){
            // Removal runs before the add phase, so the duplicate check below compares only
            // against entries that stay.
            currentFiles.removeAll(removedFiles);
            if (fileChangeListener != null) {
                fileChangeListener.fileChange(new ArrayList<>(currentFiles));
            }
        }

        //去重判断:即选取回来的文件，在之前的集合中有的去掉
        ArrayList<FileInfo> validFiles = new ArrayList<>();
        fileFor:
        for (FileInfo fileInfo : fileInfos) {
            //文件最大限制的判断
            if (maxFileLength > 0 && fileInfo.getFileLength() > maxFileLength) {
                Toast.makeText(context, context.getResources().getString(R.string.fileselector_invalid_file_size,
                        FileSelectorFileUtil.formatFromSize(maxFileLength)), Toast.LENGTH_SHORT).show();
                continue fileFor;
            }
            //过滤不是要进行处理的类型
            if (!FileSelectorFileUtil.isSupportType(fileInfo.getFilePath()) && !isImage
                    || FileSelectorFileUtil.isSupportType(fileInfo.getFilePath()) && isImage) {
                 // With nothing listed there is nothing to compare, so each selected file of this
                 // kind that passed the size check is taken.
                 if (currentFiles.size()==0){
                     validFiles.add(fileInfo);
                     continue;
                 }
                for (FileInfo currentFile : currentFiles) {
                    //去除重复
                    if (fileInfo.getFilePath().equals(currentFile.getFilePath())) {
                        continue fileFor;
                    }
                }

                validFiles.add(fileInfo);
            }
        }
        if (!validFiles.isEmpty()) {
            fileInfoList.addAll(validFiles);
            //通知文件改变
            if (fileChangeListener != null) {
                // currentFiles is the same list object as fileInfoList, so this copy already holds
                // the appended files. After both a removal and an addition the listener is called
                // twice.
                fileChangeListener.fileChange(new ArrayList<>(currentFiles));
            }
        }
        // Refreshes the whole grid every time, even when nothing changed, which also covers the
        // add row appearing or disappearing.
        notifyDataSetChanged();
    }
    /**
     * 替换文件列表
     */
    @Override
    public void replaceFile(List<FileInfo> fileInfos){
        // The set keeps first-seen order and drops entries that are equal by FileInfo's equals and
        // hashCode. Each file must also pass the size limit and exist and be readable.
        LinkedHashSet<FileInfo> validFiles = new LinkedHashSet<>();
        for (FileInfo fileInfo : fileInfos) {
            //文件最大限制的判断
            if (maxFileLength > 0 && fileInfo.getFileLength() > maxFileLength) {
                Toast.makeText(context, context.getResources().getString(R.string.fileselector_invalid_file_size,
                        FileSelectorFileUtil.formatFromSize(maxFileLength)), Toast.LENGTH_SHORT).show();
                continue;
            }
            File file = new File(fileInfo.getFilePath());
            if (!file.exists() || !file.canRead()) {
                continue;
            }
            validFiles.add(fileInfo);
        }
        // A new list replaces the old one, so a list obtained earlier from getFileInfoList or
        // handed to setFileInfoList no longer tracks the editor.
        fileInfoList = new ArrayList<>(validFiles);
        //通知文件改变
        if (fileChangeListener != null) {
            fileChangeListener.fileChange(new ArrayList<>(fileInfoList));
        }
        notifyDataSetChanged();
    }
    /**
     * 删除编辑项
     */
    public void removeFile(FileInfo fileInfo) {
        // Finds the entry through equals, so a FileInfo equal to a listed one removes that entry;
        // an unknown file changes nothing and fires no listener.
        int position = fileInfoList.indexOf(fileInfo);
        if (position >= 0) {
            fileInfoList.remove(position);
            // Removing the last file also hides a shown add item, because getItemCount returns 0
            // for an empty list, so two rows go away. Removing from a full list brings the hidden
            // add item back at the end.
            if (fileInfoList.isEmpty() && isShowAddItem && maxFileNum > 1) {
                //这行代码必须在删除集合元素后面执行
                notifyItemRangeRemoved(position, 2);
            } else {
                // With maxFileNum of 1 the single file already filled the grid and hid the add
                // row, so only that one row goes.
                notifyItemRemoved(position);
                // Example: with 9 allowed, 9 listed and no add row, removing one leaves 8, which
                // equals 9 - 1, so the add row is inserted at position 8.
                if (isShowAddItem && !fileInfoList.isEmpty() && fileInfoList.size() == maxFileNum - 1) {
                    notifyItemInserted(fileInfoList.size());
                }
            }
            if (fileChangeListener != null) {
                fileChangeListener.fileChange(new ArrayList<>(fileInfoList));
            }
        }
    }
    /**
     * 用固定高度的布局包裹内容视图，作为一个间隔项
     */
    private View getSpaceItem(View contentView) {
        // The height comes from the fileselector_editor_item_height dimension and the width fills
        // the grid cell, so every row has the same height whatever its content.
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) context.getResources().getDimension(R.dimen.fileselector_editor_item_height));
        frameLayout.addView(contentView, layoutParams);
        return frameLayout;
    }
    @Override
    public int getItemCount() {
        // Without the add row the count is just the list size, and the list must not be null here.
        if (!isShowAddItem) {
            return fileInfoList.size();
        }
        // Example with 9 allowed: 0 files give 0 rows, 4 give 5 with the add row last, and 9 or
        // more give 9 with no add row.
        if (fileInfoList == null || fileInfoList.isEmpty()) {
            return 0;
        }
        if (fileInfoList.size() >= maxFileNum) {
            return fileInfoList.size();
        }
        return fileInfoList.size() + 1;
    }

    /**
     * Returns the live list, not a copy, so callers see changes and can make them without
     * notifying the adapter.
     */
    public List<FileInfo> getFileInfoList() {
        return fileInfoList;
    }

}
