// Stand-in for the maker's widget library com.ralvalor.eoa.commonwidget: a RecyclerView holder
// that finds (and keeps) its row's child views by id.
package com.ralvalor.eoa.commonwidget.adapter.multiple;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class RvViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public RvViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
