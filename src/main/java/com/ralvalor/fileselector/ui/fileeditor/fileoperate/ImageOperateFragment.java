/*
 * Implements the file-operate contract for images by routing to a separate photo-picker page.
 * `startImageSelect` splits the current files into images, which go to the picker as the
 * preselection, and everything else, which is returned to the caller. The picker's answer comes
 * back through `onActivityResult`. There `getSelectResult` turns the returned paths into
 * `FileInfo` objects, and they are passed on through `addFilesRefresh` with the photo flag set.
 */
package com.ralvalor.fileselector.ui.fileeditor.fileoperate;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.Postcard;
import com.rabbit.blade.comm.util.LogUtil;
import com.ralvalor.eoa.commonutil.MediaFile;
import com.ralvalor.eoa.router.EoaRouter;
import com.ralvalor.fileselector.bean.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ImageOperateFragment extends AbFileOperateFragment {

    @Override
    public void startFileSelect(List<FileInfo> fileInfos, int type, int maxNum, long maxFileLength) {
        // The `true` passed for `enableVideo` has no effect, because `startImageSelect` fixes
        // video off.
        startImageSelect(this, fileInfos, type, maxNum, true, maxFileLength);
    }

    @Override
    public void startFileSelect(int type, int maxNum, long maxFileLength) {
        startImageSelect(this, null, type, maxNum, true, maxFileLength);
    }

    @Override
    public void fileOnClick(List<FileInfo> fileInfoList, int position) {
        // With no listener registered, a tap is dropped before any path list is built.
        if (imageOnClickListener == null) {
            return;
        }

        // One path is added per entry in the same order, so `position` still points at the tapped
        // file in `images`.
        ArrayList<String> images = new ArrayList<>();
        for (FileInfo fileInfo : fileInfoList) {
            images.add(fileInfo.getFilePath());
        }

        imageOnClickListener.onClick(images, position);
    }

    private ImageOnClickListener imageOnClickListener;

    public void setImageOnClickListener(ImageOnClickListener imageOnClickListener) {
        this.imageOnClickListener = imageOnClickListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is null on cancel, on a different request code, or when the intent or its path list
        // is missing; only a real result reaches the host.
        List<FileInfo> result = getSelectResult(requestCode, resultCode, data);
        if (result != null) {
            addFilesRefresh(result, true);
        }
    }

    private static final String EXTRA_IS_FROM_TAKE_PHOTO = "EXTRA_IS_FROM_TAKE_PHOTO";
    /**
     * This is false both for a null intent and for an intent that lacks the flag.
     */
    public static boolean getIsFromTakePhoto(Intent intent) {
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra(EXTRA_IS_FROM_TAKE_PHOTO, false);
    }

    /**
     * The picker can only hold images, so each non-image file is returned for the caller to keep,
     * and it still counts against the limit. For example, with `maxNum` 9 and files [a.jpg, b.pdf,
     * c.doc], the picker gets [a.jpg] preselected and a max of 9 − 2 = 7, and the method returns
     * [b.pdf, c.doc]. The return happens at once, before the user has picked anything.
     */
    public static ArrayList<FileInfo> startImageSelect(final Fragment fragment, List<FileInfo> fileInfos, int type, final int maxNum, boolean enableVideo, final long maxFileLength) {
        // video selection is always disabled, whatever enableVideo asks
        final boolean videoEnabled = false;
        final ArrayList<String> fileList = new ArrayList<>();
        final ArrayList<FileInfo> unUseFiles = new ArrayList<>();

        if (fileInfos != null) {
            for (FileInfo fileInfo : fileInfos) {
                String filePath = fileInfo.getFilePath();
                if ((MediaFile.isVideoFileType(filePath) && videoEnabled) || MediaFile.isImageFileType(filePath)) {
                    fileList.add(filePath);
                } else {
                    unUseFiles.add(fileInfo);
                }
            }
        }

        // The selection arrives in onActivityResult under PICTURE_SELECT_REQUEST_CODE. The
        // subscription ignores the navigation result and logs an error.
        EoaRouter.getInstance().navigation(fragment, "/photo_selector/photo_picker", PICTURE_SELECT_REQUEST_CODE, new EoaRouter.RouterCallback() {
            @Override
            public void preJump(Postcard postcard) {
                // The non-image files returned by this method take up slots, so the picker's count
                // is reduced by that many.
                postcard.withInt("EXTRA_MAX_CHOOSE_COUNT", maxNum - unUseFiles.size());
                postcard.withLong("EXTRA_MAX_SELECT_SIZE", maxFileLength);               // 设置最大选择文件大小
                postcard.withStringArrayList(EXTRA_SELECTED_IMAGES, fileList);
                postcard.withBoolean("EXTRA_ENABLE_VIDEO", videoEnabled);
                postcard.withInt("EXTRA_TAKE_PHOTO_PREVIEW", 1);
                postcard.withBoolean("EXTRA_ENABLE_LIMITE", true);
            }
        }).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogUtil.getUtils().e("not find photo picker" + throwable.getMessage());
            }
        });
        return unUseFiles;
    }

    @Nullable
    public static List<FileInfo> getSelectResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than `RESULT_OK` yields null, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return null;
            }
            if (requestCode == PICTURE_SELECT_REQUEST_CODE) {
                ArrayList<String> images = getSelectedImages(data);
                if (images != null) {
                    List<FileInfo> fileInfoList = new ArrayList<>();
                    for (String imagePath : images) {
                        // Length and last-modified time are read from disk at this moment; for a
                        // path that no longer exists, `java.io.File` reports 0 for both.
                        File file = new File(imagePath);
                        FileInfo fileInfo = new FileInfo();
                        // Every returned entry is marked as a plain file, including video paths.
                        fileInfo.setFileType(FileInfo.FILE_TYPE_FILE);
                        fileInfo.setFileName(file.getName());
                        fileInfo.setFileLength(file.length());
                        fileInfo.setLastModified(file.lastModified());
                        fileInfo.setFilePath(file.getAbsolutePath());
                        fileInfoList.add(fileInfo);
                    }
                    return fileInfoList;
                }
            }
        }
        return null;
    }

    public static ArrayList<String> getSelectedImages(Intent intent) {
        // This returns null when the extra is absent, which makes `getSelectResult` return null.
        return intent.getStringArrayListExtra(EXTRA_SELECTED_IMAGES);
    }

    /**
     * `startImageSelect` sends this code with the navigation, and `getSelectResult` accepts only
     * this code.
     */
    private static final int PICTURE_SELECT_REQUEST_CODE  = 240;
    private static final String EXTRA_SELECTED_IMAGES = "EXTRA_SELECTED_IMAGES";
    private static final int REQ_CAMERA_CODE = 2;

    public static final String MAXNUM = "maxNum";

    public static final String PHOTO_DIR = "DCIM";
}
