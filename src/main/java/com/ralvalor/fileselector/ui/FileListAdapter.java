/*
 * Feeds a ListView with FileInfo rows, picks one of three row layouts from each entry's fileType,
 * and keeps checked files in a map keyed by path. updateListData refills the very list passed to
 * the constructor, so the caller's list changes with it. A row checkbox enforces maxSelectFileNum
 * and reports the new selection through the callback, while updateFileSelect toggles an entry
 * without either step. getSelectFiles copies the map's values in the order the files were checked.
 */
package com.ralvalor.fileselector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.ralvalor.eoa.commonutil.MediaFile;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.utils.FileSelectorFileUtil;
import com.ralvalor.fileselector.utils.FileTypeManager;
import com.ralvalor.fileselector.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<FileInfo> list;
    /**
     * Keyed by file path, so a file stays checked across recycled rows and refilled lists;
     * LinkedHashMap keeps the order in which files were checked.
     */
    private Map<String, FileInfo> map;
    private IFileManagerCallBack callBack;

    /**
     * Negative means no limit; 0 lets no checkbox stay checked, because the size test in the click
     * handler is then always true.
     */
    private int maxSelectFileNum = -1;

    public FileListAdapter(List<FileInfo> list, Context context) {
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        this.map = new LinkedHashMap<>();
    }

    public void setCallBack(IFileManagerCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return Utils.isListEmpty(list) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return Utils.isListEmpty(list) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * fileType is used directly as the view type, which is why it must lie in the range
     * getViewTypeCount allows.
     */
    @Override
    public int getItemViewType(int position) {
        if (Utils.isListEmpty(list)) {
            return FileInfo.FILE_TYPE_RETURN;
        }
        return list.get(position).getFileType();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (Utils.isListEmpty(list)) {
            return convertView;
        }
        FileHolder fileHolder = null;
        FolderHolder folderHolder = null;
        FileInfo fileInfo = list.get(position);
        // New rows inflate the layout for the entry's type and keep a holder in the tag. A
        // recycled row keeps its earlier holder, and the cast fits because ListView only passes
        // back a view made for the same view type.
        if (convertView == null) {
            switch (fileInfo.getFileType()) {
                // Return rows show fixed content, so their holder binds nothing and the binding
                // switch below has no case for them.
                case FileInfo.FILE_TYPE_RETURN:
                    convertView = layoutInflater.inflate(R.layout.fileselector_item_return, null);
                    convertView.setTag(new ReturnHolder(convertView));
                    break;
                case FileInfo.FILE_TYPE_FILE:
                    convertView = layoutInflater.inflate(R.layout.fileselector_item_file, null);
                    fileHolder = new FileHolder(convertView);
                    convertView.setTag(fileHolder);
                    break;
                case FileInfo.FILE_TYPE_FOLDER:
                    convertView = layoutInflater.inflate(R.layout.fileselector_item_folder, null);
                    folderHolder = new FolderHolder(convertView);
                    convertView.setTag(folderHolder);
                    break;
            }
        } else {
            switch (fileInfo.getFileType()) {
                case FileInfo.FILE_TYPE_FILE:
                    fileHolder = (FileHolder) convertView.getTag();
                    break;
                case FileInfo.FILE_TYPE_FOLDER:
                    folderHolder = (FolderHolder) convertView.getTag();
                    break;
            }
        }
        switch (fileInfo.getFileType()) {
            case FileInfo.FILE_TYPE_FILE:
                if (fileHolder != null) {
                    fileHolder.update(fileInfo, position);
                }
                break;
            case FileInfo.FILE_TYPE_FOLDER:
                if (folderHolder != null) {
                    folderHolder.update(fileInfo);
                }
                break;
        }
        return convertView;
    }

    /**
     * 设置可选文件个数，如果为-1则是不限制
     *
     * @param maxSelectFileNum
     */
    public void setMaxSelectFileNum(int maxSelectFileNum) {
        this.maxSelectFileNum = maxSelectFileNum;
    }

    /**
     * Exists only to mark a return row's tag; it holds no views.
     */
    private static class ReturnHolder {

        private ReturnHolder(View itemView) {

        }

        private void update() {

        }
    }

    /**
     * Static because binding a folder needs no adapter state, unlike FileHolder, which reads the
     * selection map, the limit and the callback.
     */
    private static class FolderHolder {

        private ImageView image;
        private TextView fileName;
        private TextView description;

        private FolderHolder(View itemView) {
            image = itemView.findViewById(R.id.item_file_manager_folder_icon);
            fileName = itemView.findViewById(R.id.item_file_manager_folder_name);
            description = itemView.findViewById(R.id.item_file_manager_folder_description);
        }

        private void update(FileInfo fileInfo) {
            image.setImageResource(R.mipmap.fileselector_ic_dictory);
            fileName.setText(fileInfo.getFileName());
            // Shows the formatted modified time, two spaces, then childFileCount followed by a
            // count suffix.
            description.setText(Utils.getDateTime(fileInfo.getLastModified()) + "  " + fileInfo.getChildFileCount() + "项");
        }
    }

    private class FileHolder {

        private ImageView image;
        private View mask;
        private View videoThumbnail;
        private TextView fileName;
        private TextView description;
        private CheckBox checkBox;

        private FileHolder(View itemView) {
            image = itemView.findViewById(R.id.item_file_manager_file_icon);
            fileName = itemView.findViewById(R.id.item_file_manager_file_name);
            description = itemView.findViewById(R.id.item_file_manager_file_description);
            checkBox = itemView.findViewById(R.id.item_file_manager_file_check_box);
            mask = itemView.findViewById(R.id.item_file_manager_file_mask);
            videoThumbnail = itemView.findViewById(R.id.item_file_manager_file_video_thumbnail);
        }

        private void update(final FileInfo fileInfo, int position) {
            String filePath = fileInfo.getFilePath();
            // Videos show the mask and thumbnail overlay over the Glide load; images load through
            // Glide without the overlay; other files get a static icon chosen from the path.
            if (MediaFile.isVideoFileType(filePath)) {
                mask.setVisibility(View.VISIBLE);
                videoThumbnail.setVisibility(View.VISIBLE);
                loadInto(filePath);
            } else {
                mask.setVisibility(View.GONE);
                videoThumbnail.setVisibility(View.GONE);
                if (MediaFile.isImageFileType(filePath)) {
                    loadInto(filePath);
                } else {
                    // A preview still loading for the row's earlier file must not replace the icon.
                    Glide.clear(image);
                    image.setImageResource(FileTypeManager.getIcon(fileInfo.getFilePath()));
                }
            }
            fileName.setText(fileInfo.getFileName());
            description.setText(Utils.getDateTime(fileInfo.getLastModified()) + "  " + FileSelectorFileUtil.formatFromSize(fileInfo.getFileLength()));
            // The checked state is recomputed from the map on every bind, because a recycled row
            // still shows its previous file's state.
            checkBox.setChecked(map.containsKey(fileInfo.getFilePath()));
            // The listener is replaced on each bind so that it captures this row's current
            // fileInfo.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        // The box is already checked when this runs, so a rejected tap unchecks it
                        // again. With a limit of 3 and three files held, 3 > 2 rejects the fourth;
                        // with two held, 2 > 2 is false and the file is added.
                        if (maxSelectFileNum >= 0 && map.size() > maxSelectFileNum - 1) {
                            checkBox.setChecked(false);
                        } else {
                            map.put(fileInfo.getFilePath(), fileInfo);
                            // callBack is used without a null check, so it must be set before a
                            // user can tap a checkbox.
                            callBack.fileListItemClickCallBack(getSelectFiles());
                        }
                    } else {
                        map.remove(fileInfo.getFilePath());
                        callBack.fileListItemClickCallBack(getSelectFiles());
                    }
                }
            });
        }

        private Target<GlideDrawable> loadInto(String filePath) {
            return Glide.with(image.getContext()).load(filePath).into(image);
        }
    }

    public String getItemFilePath(int position) {
        if (!Utils.isListEmpty(list)) {
            return list.get(position).getFilePath();
        }
        return "";
    }

    /**
     * Refills in place so the adapter and its caller keep sharing one list; does nothing when the
     * adapter was built with a null list.
     */
    public void updateListData(List<FileInfo> updateList) {
        if (list != null) {
            list.clear();
            list.addAll(updateList);
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles by whether the path is present, without checking maxSelectFileNum or calling
     * callBack; then redraws all rows so the checkbox updates.
     */
    public void updateFileSelect(int position) {
        if (!Utils.isListEmpty(list)) {
            FileInfo fileInfo = list.get(position);
            boolean check = map.get(fileInfo.getFilePath()) != null;
            if (check) {
                map.remove(fileInfo.getFilePath());
            } else {
                map.put(fileInfo.getFilePath(), fileInfo);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list on each call, so callers may change it without touching the selection.
     */
    public List<FileInfo> getSelectFiles() {
        List<FileInfo> result = new ArrayList<>();
        if (map != null && !map.isEmpty()) {
            Collection<FileInfo> values = map.values();
            result.addAll(values);
        }
        return result;
    }
}
