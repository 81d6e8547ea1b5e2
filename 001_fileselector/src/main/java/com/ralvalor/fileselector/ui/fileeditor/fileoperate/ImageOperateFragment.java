/*
 * Launches the photo picker route with the images already chosen and turns its result back into
 * FileInfo entries. startFileSelect calls the static startImageSelect, which keeps only the image
 * paths from the given list. It sends them, the remaining count and the size limit to
 * "/photo_selector/photo_picker" under request code 240, and returns the skipped files. When a
 * result arrives, onActivityResult passes it through getSelectResult, which builds FileInfo
 * objects from the returned paths, then hands them to addFilesRefresh with removeBeforeFile true.
 * Item clicks are turned into a path list for ImageOnClickListener.
 */
package com.ralvalor.fileselector.ui.fileeditor.fileoperate;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.Postcard;
import com.rabbit.blade.comm.util.LogUtil;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.eoa.commonutil.MediaFile;
import com.ralvalor.eoa.router.EoaRouter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * @描述:图片选择
 */

public class ImageOperateFragment extends AbFileOperateFragment {

    public static final String PHOTO_DIR = "DCIM";
    public static final String MAXNUM = "maxNum";
    private static final int REQ_CAMERA_CODE = 2;
    private static final String EXTRA_IS_FROM_TAKE_PHOTO = "EXTRA_IS_FROM_TAKE_PHOTO";
    private static final String EXTRA_SELECTED_IMAGES = "EXTRA_SELECTED_IMAGES";


    @Override
    public void startFileSelect(List<FileInfo> fileInfoList, int fileModule, int maxNum, long maxfilelength) {
        startImageSelect(this, fileInfoList, fileModule, maxNum, true, maxfilelength);
    }


    @Override
    public void startFileSelect(int fileModule, int maxNum, long maxfilelength) {
        // With no current files the picker starts with an empty selection and the full maxNum.
        startImageSelect(this, null, fileModule, maxNum, true, maxfilelength);

    }


    @Override
    public void fileOnClick(List<FileInfo> fileInfoList, int position) {
        // Without a listener, clicks are ignored and the list is not copied.
        if (imageOnClickListener == null) {
            return;
        }
        // Paths are copied in list order, so position points at the same item in images as in
        // fileInfoList.
        ArrayList<String> images = new ArrayList<>();
        for (FileInfo fileInfo : fileInfoList) {
            images.add(fileInfo.getFilePath());
        }
        imageOnClickListener.onClick(images, position);
    }

    /**
     * 图片点击、二方监听
     */
    private ImageOnClickListener imageOnClickListener;

    public void setImageOnClickListener(ImageOnClickListener imageOnClickListener) {
        this.imageOnClickListener = imageOnClickListener;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, cancelled picks or empty data give null and are
        // ignored.
        List<FileInfo> fileInfoList = getSelectResult(requestCode, resultCode, data);
        if (fileInfoList != null) {
            addFilesRefresh(fileInfoList, true);
        }
    }


    //判断是否是照相
    public static boolean getIsFromTakePhoto(Intent intent) {
        // A null intent and a missing extra both read as not taken by camera.
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra(EXTRA_IS_FROM_TAKE_PHOTO, false);
    }

    /**
     * Sent with the picker navigation and matched again in getSelectResult; both sides must use
     * this value.
     */
    private static final int PICTURE_SELECT_REQUEST_CODE = 240;

    /**
     * 图片选择
     *
     * @param fileInfoList   目标文件
     * @param fileModule     文件模块
     * @param maxNum         最大选择数量
     * @param enableVideo    是否支持视频
     * @param maxfilelength  最大文件大小
     * @param fragment       fragment
     * @return 非图片不能显示且不可以安全区的文件
     */
    public static ArrayList<FileInfo> startImageSelect(Fragment fragment, List<FileInfo> fileInfoList, int fileModule, int maxNum, boolean enableVideo, long maxfilelength) {

        enableVideo = false;
        ArrayList<String> fileList = new ArrayList<>();

        final ArrayList<FileInfo> unUseFiles = new ArrayList<>();

        if (fileInfoList != null) {
            for (FileInfo fileInfo : fileInfoList) {
                String filePath = fileInfo.getFilePath();

                // && binds tighter than ||, so a path is kept if it is an image, or if it is a
                // video while enableVideo is true; every other file goes to unUseFiles.
                if (MediaFile.isVideoFileType(filePath) && enableVideo || MediaFile.isImageFileType(filePath)) {
                    fileList.add(filePath);
                } else {
                    unUseFiles.add(fileInfo);
                }
            }
        }
        final boolean enableVideoTemp = enableVideo;
        EoaRouter.getInstance()
                .navigation(fragment, "/photo_selector/photo_picker",
                        PICTURE_SELECT_REQUEST_CODE, new EoaRouter.RouterCallback() {
                            @Override
                            public void preJump(Postcard postcard) {
                                // Files filtered out above still count toward the limit: with
                                // maxNum 9 and two such files, the picker receives 7.
                                postcard.withInt("EXTRA_MAX_CHOOSE_COUNT", maxNum - unUseFiles.size());
                                postcard.withLong("EXTRA_MAX_SELECT_SIZE", maxfilelength);
                                // This is the same key that getSelectedImages reads back from the
                                // result intent.
                                postcard.withStringArrayList("EXTRA_SELECTED_IMAGES", fileList);
                                postcard.withBoolean("EXTRA_ENABLE_VIDEO", enableVideoTemp);
                                postcard.withInt("EXTRA_TAKE_PHOTO_PREVIEW", 1);
                                postcard.withBoolean("EXTRA_ENABLE_LIMITE",true);

                            }
                        }).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                //成功时回调
            }
        }, new Action1<Throwable>() {
            // Navigation failures are only logged; the caller still receives unUseFiles.
            @Override
            public void call(Throwable throwable) {
                //失败时回调
                LogUtil.getUtils().e("not find photo picker" + throwable.getMessage());
            }
        });
        // These are the files left out of fileList, in input order; the list is empty when
        // fileInfoList is null.
        return unUseFiles;
    }


    @Nullable
    public static List<FileInfo> getSelectResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with non-null data and request code 240 produces a list; every other
        // combination falls through to null.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return null;
            }
            switch (requestCode) {
                case PICTURE_SELECT_REQUEST_CODE:
                    ArrayList<String> images = ImageOperateFragment.getSelectedImages(data);
                    // A missing EXTRA_SELECTED_IMAGES extra also yields null, while an empty extra
                    // yields an empty list.
                    if (images != null) {
                        List<FileInfo> fileInfoList = new ArrayList<>();
                        for (String imagePath : images) {
                            // A missing file gets length and last-modified of 0 from java.io.File.
                            // It is always typed as a file here.
                            File file = new File(imagePath);
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.setFileType(FileInfo.FILE_TYPE_FILE);
                            fileInfo.setFileName(file.getName());
                            fileInfo.setFileLength(file.length());
                            fileInfo.setLastModified(file.lastModified());
                            fileInfo.setFilePath(file.getAbsolutePath());
                            fileInfoList.add(fileInfo);
                        }
                        return fileInfoList;
                    }
                    break;
            }

        }

        return null;
    }


    public static ArrayList<String> getSelectedImages(Intent intent) {
        return intent.getStringArrayListExtra(EXTRA_SELECTED_IMAGES);
    }

}
