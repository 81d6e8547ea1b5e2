/*
 * Implements the editor's attachment operations with the library's picker. startFileSelect opens
 * FilePickerActivity in multi mode with the editor's count and size limits and the files already
 * attached. onActivityResult replaces the list through addFilesRefresh with whatever the picker
 * returns. Tapping an attachment opens it by its path in another app.
 */
package com.ralvalor.fileselector.ui.fileeditor.fileoperate;

import android.app.Activity;
import android.content.Intent;

import com.ralvalor.eoa.commonutil.FileUtil;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.ui.file.FilePickerActivity;
import com.ralvalor.fileselector.ui.file.FilePickerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过文件选择器（多选）添加附件，点击附件用其他应用打开
 */
public class FileOperateFragment extends AbFileOperateFragment {

    private static final int FILE_SELECT_REQUEST_CODE = 241;

    /**
     * 已添加的文件作为已选文件传给选择器，选择器按编辑器的数量和大小限制选择
     */
    @Override
    public void startFileSelect(List<FileInfo> fileInfos, int type, int maxNum, long maxFileLength) {
        Intent intent = new Intent(getActivity(), FilePickerActivity.class);
        intent.putExtra(FilePickerManager.FILE_PICKER_TYPE, FilePickerManager.PickerType.TYPE_MULTI);
        intent.putExtra(FilePickerManager.FILE_PICKER_MAX_NUMS, maxNum);
        // 选择器的大小限制是 int，且 0 及以下会拒绝所有文件；编辑器中 0 及以下表示不限制
        intent.putExtra(FilePickerManager.FILE_PICKER_PER_MAX_SIZE,
                maxFileLength > 0 ? (int) Math.min(maxFileLength, Integer.MAX_VALUE) : Integer.MAX_VALUE);
        // Null comes from the three-argument overload, and then the picker starts with nothing
        // selected.
        if (fileInfos != null) {
            intent.putParcelableArrayListExtra(FilePickerManager.FILE_PICKER_SELECTED_DATA, new ArrayList<>(fileInfos));
        }
        startActivityForResult(intent, FILE_SELECT_REQUEST_CODE);
    }

    @Override
    public void startFileSelect(int type, int maxNum, long maxFileLength) {
        startFileSelect(null, type, maxNum, maxFileLength);
    }

    @Override
    public void fileOnClick(List<FileInfo> fileInfoList, int position) {
        FileUtil.openFileAndHint(getActivity(), fileInfoList.get(position).getFilePath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results leave the attachments as they are.
        if (requestCode != FILE_SELECT_REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return;
        }
        // 选中列表为空时选择器不放结果，即已添加的文件都被取消了
        ArrayList<FileInfo> result = data == null ? null
                : data.<FileInfo>getParcelableArrayListExtra(FilePickerManager.FILE_PICKER_RESULT_DATA);
        // A missing result list is turned into an empty one, so the refresh clears the attachments
        // rather than receiving null.
        addFilesRefresh(result == null ? new ArrayList<FileInfo>() : result, false);
    }
}
