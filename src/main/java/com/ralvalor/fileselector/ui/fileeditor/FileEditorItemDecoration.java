/*
 * Adds equal 4 dp spacing around each item of the file editor's grid.
 */
package com.ralvalor.fileselector.ui.fileeditor;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvalor.fileselector.utils.Utils;

/**
 * 文件编辑器网格项之间的间隔
 */
public class FileEditorItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public FileEditorItemDecoration(Context context) {
        space = Utils.dip2px(4, context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every side gets the full space, so two neighbours end up 8 dp apart and the outer edges
        // get 4 dp.
        outRect.set(space, space, space, space);
    }
}
