/*
 * Lists the files already picked: each row shows a name, a formatted size and an icon, plus a
 * delete button. Image files get a Glide-loaded preview and other types get a static type icon.
 * Deleting removes the item from this adapter's list and, if a SelectedFileCache was supplied,
 * from that cache too.
 */
package com.ralvalor.fileselector.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvalor.eoa.commonwidget.adapter.multiple.RvCommonAdapter;
import com.ralvalor.eoa.commonwidget.adapter.multiple.RvViewHolder;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.utils.FileSelectorFileUtil;
import com.ralvalor.fileselector.utils.SelectedFileCache;
import com.ralvalor.fileselector.utils.FileTypeManager;

/**
 * 已选文件适配器
 */
public class SelectedFileListAdapter extends RvCommonAdapter<FileInfo> {

    /**
     * May be null; deleting then only updates this list.
     */
    private final SelectedFileCache selectedFileCache;

    public SelectedFileListAdapter(Context context, SelectedFileCache selectedFileCache) {
        super(context);
        this.selectedFileCache = selectedFileCache;
    }

    @Override
    public void onBindView(RvViewHolder viewHolder, final FileInfo item, int position) {
        ImageView fileIcon = (ImageView) viewHolder.getView(R.id.file_icon);
        TextView fileName = (TextView) viewHolder.getView(R.id.file_name);
        TextView fileSize = (TextView) viewHolder.getView(R.id.file_size);
        //删除文件
        ImageView deleteLay = (ImageView) viewHolder.getView(R.id.file_delete);

        fileName.setText(item.getFileName());
        fileSize.setText(FileSelectorFileUtil.formatFromSize(item.getFileLength()));

        //加载图片
        String name = item.getFilePath();
        // Type detection falls back to the file name when the path is empty, but the image load
        // below still uses the path.
        if (TextUtils.isEmpty(name)) {
            name = item.getFileName();
        }
        if (FileSelectorFileUtil.isImageType(name)) {
            String url = item.getFilePath();
            // If the preview fails to load, the unknown-file icon is shown instead.
            Glide.with(mContext).load(url).error(R.mipmap.fileselector_file_icon_unknow).into(fileIcon);
        } else {//其他类型文件
            fileIcon.setImageResource(FileTypeManager.getIcon(name));
        }

        // The listener is replaced on every bind, so a recycled row always deletes the item it
        // currently shows.
        deleteLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷新列表
                removeData(item);
                // The row leaves the visible list before the cache is updated, so the list
                // refreshes even when no cache exists.
                if (selectedFileCache != null) {
                    //从缓存中移除
                    selectedFileCache.removeFile(item);
                }
            }
        });
    }

    /**
     * Every row uses this one layout, whatever the viewType.
     */
    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.fileselector_item_selected_file;
    }
}
