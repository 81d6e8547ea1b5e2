/*
 * Lists storage roots by name and hands a tap on a row to the registered listener, together with
 * the item and its index in the current list. With no listener set, taps do nothing.
 */
package com.ralvalor.fileselector.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.eoa.commonwidget.adapter.multiple.RvCommonAdapter;
import com.ralvalor.eoa.commonwidget.adapter.multiple.RvViewHolder;
import com.ralvalor.eoa.commonwidget.listener.OnRecycleViewItemClickListener;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.bean.FileInfo;

/**
 * 存储空间列表适配器
 */
public class StorageSwitchAdapter extends RvCommonAdapter<FileInfo> {


    private OnRecycleViewItemClickListener<FileInfo> onRecycleViewItemClickListener;


    public StorageSwitchAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindView(RvViewHolder viewHolder, final FileInfo item, int position) {
        TextView tvName = (TextView) viewHolder.itemView
                .findViewById(R.id.fileselector_tv_storage_name);
        tvName.setText(item.getFileName());
        // A new listener is created on each bind and captures this row's item, so a recycled view
        // reports the item it now shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRecycleViewItemClickListener != null) {
                    // The position comes from indexOf, which returns the first equal item in the
                    // list.
                    onRecycleViewItemClickListener.onItemClick(view, item, getListData().indexOf(item));
                }
            }
        });

    }

    public void setOnRecycleViewItemClickListener(OnRecycleViewItemClickListener<FileInfo> onRecycleViewItemClickListener) {
        this.onRecycleViewItemClickListener = onRecycleViewItemClickListener;
    }

    @Override
    public int getLayoutResId(int viewType) {
        // Every row uses this one layout, whatever the view type.
        return R.layout.fileselector_activity_file_manager_storage_item;
    }
}
