/*
 * Binds FileInfo rows into a recycler list where files can be ticked into a shared selection and
 * folders only show their child count. Each bind sets the row's icon, size text and check state
 * from that shared selection. It then installs a click handler that toggles the box, refuses a
 * tick that breaks the count or size limit, writes the change back to FilePickerManager and
 * reports the new total size and count. Filtering by name replaces listData with the matching
 * subset of a snapshot taken the first time a filter runs.
 */
package com.ralvalor.fileselector.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvalor.eoa.commonutil.ArraysUtils;
import com.ralvalor.eoa.commonutil.MediaFile;
import com.ralvalor.eoa.commonwidget.adapter.multiple.RvCommonAdapter;
import com.ralvalor.eoa.commonwidget.adapter.multiple.RvViewHolder;
import com.ralvalor.eoa.commonwidget.listener.OnRecycleViewItemClickListener;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.ui.file.FilePickerManager;
import com.ralvalor.fileselector.ui.fileManager.OnSelectedCountChangeListener;
import com.ralvalor.fileselector.utils.FileSelectorFileUtil;
import com.ralvalor.fileselector.utils.FileTypeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists files and folders for picking. File rows can be selected; folder rows cannot. The
 * selection itself lives in FilePickerManager, keyed by path, so it survives view recycling and
 * filtering.
 */
public class FileManagerListAdapter extends RvCommonAdapter<FileInfo> implements Filterable {

    /**
     * Maximum number of selected files; a new tick is refused once the shared count plus one would
     * exceed it.
     */
    private int limit = Integer.MAX_VALUE;

    /**
     * Only TYPE_SINGLE hides the check box; any other value shows it and restores its state from
     * the shared selection.
     */
    private int pickerType = FilePickerManager.PickerType.TYPE_SINGLE;

    /**
     * A file whose length is equal to or above this value cannot be ticked; with 1024, a 1024-byte
     * file is refused.
     */
    private long fileSizeLimit = Long.MAX_VALUE;


    /**
     * Full list captured on the first filter run; every later query, including an empty one, is
     * matched against this snapshot rather than listData.
     */
    private ArrayList<FileInfo> mOriginalValues;
    private FileNameFilter mFilter;
    /**
     * Guards creation and copying of the snapshot, since filtering runs on a worker thread.
     */
    private final Object mLock = new Object();
    private OnSelectedCountChangeListener onSelectedCountChangeListener;
    private OnRecycleViewItemClickListener<FileInfo> itemClickListener;


    public FileManagerListAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindView(final RvViewHolder viewHolder, final FileInfo item, int position) {
        final CheckBox fileCheckBox = (CheckBox) viewHolder.getView(R.id.fileselector_file_chk_box);
        ImageView fileIcon = (ImageView) viewHolder.getView(R.id.fileselector_iv_file_icon);
        TextView fileName = (TextView) viewHolder.getView(R.id.fileselector_tv_file_name);
        TextView fileSize = (TextView) viewHolder.getView(R.id.fileselector_tv_file_size);

        switch (item.getFileType()) {
            case FileInfo.FILE_TYPE_FILE:
                //=0表示单选
                boolean isSinglePicker = pickerType == FilePickerManager.PickerType.TYPE_SINGLE;
                fileCheckBox.setVisibility(isSinglePicker ? View.GONE : View.VISIBLE);
                if (!isSinglePicker) {
                    // Restores the tick from the shared selection, because a recycled view keeps
                    // the check state of the row it showed before.
                    fileCheckBox.setChecked(FilePickerManager.isSelectedFile(item.getFilePath()));
                }

                //加载文件图片
                if (MediaFile.isImageFileType(item.getFilePath())) {
                    // The placeholder icon shows until Glide has decoded the image.
                    Glide.with(mContext).load(item.getFilePath()).placeholder(R.mipmap.fileselector_file_icon_image).into(fileIcon);
                } else {//其他类型文件
                    // A preview still loading for the row's earlier file must not replace the icon.
                    Glide.clear(fileIcon);
                    fileIcon.setImageResource(FileTypeManager.getIcon(item.getFilePath()));
                }

                fileSize.setText(FileSelectorFileUtil.formatFromSize(item.getFileLength()));
                break;
            case FileInfo.FILE_TYPE_FOLDER:
                fileCheckBox.setVisibility(View.GONE);
                // A recycled view may hold a file row's check state; a folder is never picked.
                fileCheckBox.setChecked(false);
                Glide.clear(fileIcon);
                fileIcon.setImageResource(R.mipmap.fileselector_file_icon_folder);
                fileSize.setText(getContext().getResources().getString(R.string.fileselector_file_folder_size, item.getChildFileCount()));
                break;
            default:
                break;
        }


        // Recolours the whole row whenever the box flips, including the flips made by the click
        // handler below.
        fileCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    viewHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.fileselector_item_select_color));
                } else {
                    viewHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.fileselector_item_unselect_color));
                }
            }
        });

        // Only file rows toggle their box; a folder's box stays unchecked, so a folder click skips
        // the limit checks and runs the removal branch with the folder's path before the listeners
        // are told.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getFileType() == FileInfo.FILE_TYPE_FILE) {
                    fileCheckBox.setChecked(!fileCheckBox.isChecked());
                }

                // Example: with limit 3 and three files already selected, 3 + 1 > 3, so the new
                // tick is undone.
                boolean countOverLimit = FilePickerManager.getSelectedCount() + 1 > limit;
                boolean sizeOverLimit = item.getFileLength() >= fileSizeLimit;

                //判断文件大小或数量是否超出，超出则不选中
                if (fileCheckBox.isChecked() && (countOverLimit || sizeOverLimit)) {
                    // Only a fresh tick is tested against the limits; unticking never is.
                    fileCheckBox.setChecked(false);
                    if (onSelectedCountChangeListener != null) {
                        // When both limits are broken, the size limit is the one reported.
                        if (sizeOverLimit) {
                            onSelectedCountChangeListener.overSizeLimit();
                        } else if (countOverLimit) {
                            onSelectedCountChangeListener.overCountLimit();
                        }
                        // With a listener present, the handler stops here, so the selection, the
                        // click callback and the count callback are not touched.
                        return;
                    }
                }

                //更新已选列表
                if (fileCheckBox.isChecked()) {
                    // Keeps FilePickerManager in step with the box, so later binds of any row read
                    // the same selection.
                    FilePickerManager.addSelectedFile(item);
                } else {
                    FilePickerManager.removeSelectedFile(item.getFilePath());
                }

                if (itemClickListener != null) {
                    // indexOf searches the current listData, so after filtering the position is
                    // within the filtered list.
                    itemClickListener.onItemClick(viewHolder.itemView, item, getListData().indexOf(item));
                }
                //更新工具栏个数
                if (onSelectedCountChangeListener != null) {
                    // Reports the summed byte length of all selected files together with their
                    // count.
                    onSelectedCountChangeListener.onChange(getSelectedFileSize(), FilePickerManager.getSelectedCount());
                }
            }
        });


        fileName.setText(item.getFileName());
    }


    /**
     * 获取已选文件大小
     *
     * @return
     */
    private long getSelectedFileSize() {
        // Sums getFileLength over the shared selection; an empty selection gives 0.
        if (ArraysUtils.isListEmpty(FilePickerManager.getSelectedFiles())) {
            return 0;
        }
        long size = 0;
        for (FileInfo fileInfoBean : FilePickerManager.getSelectedFiles()) {
            size += fileInfoBean.getFileLength();
        }
        return size;
    }

    public void setPickerType(int pickerType) {
        this.pickerType = pickerType;
    }


    /**
     * 已选文件大小限制
     *
     * @param fileSizeLimit
     */
    public void setFileSizeLimit(long fileSizeLimit) {
        this.fileSizeLimit = fileSizeLimit;
    }


    /**
     * An empty selection yields a new empty list; otherwise FilePickerManager's own list is
     * returned.
     */
    public ArrayList<FileInfo> getSelectedFiles() {
        if (ArraysUtils.isListEmpty(FilePickerManager.getSelectedFiles())) {
            return new ArrayList<>();
        }
        return FilePickerManager.getSelectedFiles();
    }


    //setter
    public void setSelectedLimit(int limit) {
        this.limit = limit;
    }

    public void setOnSelectedCountChangeListener(OnSelectedCountChangeListener onSelectedCountChangeListener) {
        this.onSelectedCountChangeListener = onSelectedCountChangeListener;
    }

    public void setItemClickListener(OnRecycleViewItemClickListener<FileInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.fileselector_activity_file_manager_item;
    }


    @Override
    public Filter getFilter() {
        // Created lazily, so each adapter reuses one filter instance.
        if (mFilter == null) {
            mFilter = new FileNameFilter();
        }
        return mFilter;
    }

    class FileNameFilter extends Filter {

        /**
         * Runs on a worker thread as Filter requires; matching is a case-insensitive substring
         * test on the file name, so "DOC" matches "readme.docx".
         */
        @Override
        protected FilterResults performFiltering(CharSequence keyword) {

            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(listData);
                }
            }

            // A null or empty keyword returns a copy of the whole snapshot, bringing every row
            // back.
            if (keyword == null || keyword.length() == 0) {
                // 如果关键字为空，恢复原始数据
                synchronized (mLock) {
                    ArrayList<FileInfo> list = new ArrayList<>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                //不区分大小写查询
                String searchKey = keyword.toString().toLowerCase();

                ArrayList<FileInfo> values = mOriginalValues;
                int count = values.size();

                List<FileInfo> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    FileInfo value = values.get(i);
                    String name = value.getFileName().toLowerCase();

                    if (name.contains(searchKey)) {
                        newValues.add(value);
                    }

                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the result list replaces listData outright, so only the
            // matches are shown.
            listData = (List<FileInfo>) results.values;
            notifyDataSetChanged();
        }
    }

}
