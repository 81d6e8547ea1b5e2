// Stand-in for the maker's widget library com.ralvalor.eoa.commonwidget: a RecyclerView adapter
// over a list, inflating getLayoutResId(viewType) and binding rows through onBindView.
package com.ralvalor.eoa.commonwidget.adapter.multiple;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RvCommonAdapter<T> extends RecyclerView.Adapter<RvViewHolder> {
    protected Context mContext;
    protected List<T> listData = new ArrayList<>();

    public RvCommonAdapter(Context context) {
        mContext = context;
    }

    public abstract void onBindView(RvViewHolder viewHolder, T item, int position);

    public abstract int getLayoutResId(int viewType);

    public Context getContext() {
        return mContext;
    }

    public List<T> getListData() {
        return listData;
    }

    /** Replaces the rows with a copy of list (null: none). */
    public void setDataList(List<T> list) {
        listData = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void addDataList(List<T> list) {
        if (list != null && !list.isEmpty()) {
            int start = listData.size();
            listData.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    public void clearDataList() {
        listData.clear();
        notifyDataSetChanged();
    }

    public void removeData(T item) {
        int index = listData.indexOf(item);
        if (index >= 0) {
            listData.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RvViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(RvViewHolder holder, int position) {
        onBindView(holder, listData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }
}
