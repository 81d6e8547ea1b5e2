/*
 * Base screen for the file selector. onCreate inflates the layout the subclass returns and binds
 * the confirm button, the storage-switch area, the toolbar and the two info text views, then calls
 * initView last so subclasses can rely on those views. Clicks go through the single onClick, which
 * calls onOk or onSwitchStorage; the toolbar's first left button calls onCancel. setLimitText and
 * setTotalSize write to views found in onCreate, so they work only after it has run.
 */
package com.ralvalor.fileselector.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.eoa.commonwidget.widget.CommonButton;
import com.ralvalor.eoa.commonwidget.widget.CommonToolBar;
import com.ralvalor.eoa.commonwidget.widget.OnToolBarButtonClickListener;
import com.ralvalor.eoa.commonwidget.widget.ToolBarButtonType;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.utils.FileSelectorFileUtil;

/**
 * 基本 Activity，实现子类通用逻辑的处理
 */

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound in onCreate, so it is null before that.
     */
    protected CommonButton okBtn;

    public static final int REQUEST_CODE_SWITCH_STORAGE = 100;
    public static final int REQUEST_CODE_SEARCH = 101;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below; if one is missing, findViewById
        // returns null and the following call throws.
        setContentView(getLayoutResId());
        okBtn = findViewById(R.id.fileselector_file_manager_btn_confirm);
        okBtn.setOnClickListener(this);

        limitTextView = findViewById(R.id.fileselector_tv_count_limit);
        sizeTextView = findViewById(R.id.fileselector_tv_file_size);
        findViewById(R.id.fileselector_btn_storage_switch_lay).setOnClickListener(this);
        CommonToolBar commonToolBar = findViewById(R.id.file_picker_toolbar);
        commonToolBar.setBarButtonClickListener(new OnToolBarButtonClickListener() {
            @Override
            public void onClick(View v, ToolBarButtonType type) {
                // Only the first left toolbar button is handled; every other toolbar button is
                // ignored.
                switch (type) {
                    case LEFT_FIRST_BUTTON:
                        onCancel();
                        break;
                    default:
                        break;
                }
            }
        });
        // Runs after all base views are bound and wired, so subclass setup can use them.
        initView();
    }


    /**
     * Assigned in onCreate; calling setLimitText or setTotalSize before that throws on a null
     * view.
     */
    private TextView limitTextView;
    private TextView sizeTextView;

    protected void setLimitText(String text) {
        limitTextView.setText(text);
    }

    protected void setTotalSize(long totalSize) {
        sizeTextView.setText(FileSelectorFileUtil.formatFromSize(totalSize));
    }

    /**
     * 子类重写该方法进行一些初始化
     */
    protected abstract void initView();

    /**
     * 返回界面布局ID
     */
    @LayoutRes
    protected abstract int getLayoutResId();


    /**
     * Cancel File Selector
     */
    protected abstract void onCancel();

    /**
     * 点击了确认按钮
     */
    protected abstract void onOk();

    /**
     * 点击了存储切换按钮
     */
    protected abstract void onSwitchStorage();

    @Override
    public void onClick(View view) {
        // The activity is the one listener for both the confirm button and the storage-switch
        // area, so the view id decides the action; other ids do nothing.
        int id = view.getId();
        if (id == R.id.fileselector_file_manager_btn_confirm) {
            onOk();
        } else if (id == R.id.fileselector_btn_storage_switch_lay) {
            onSwitchStorage();
        }
    }
}
