/*
 * Keeps one static, process-wide selection of picked files in a map keyed by file path, along with
 * default limits and the key strings used for picker settings and results. Adding stamps each file
 * with a sort index, removing and clearing edit the same map, and the getters read size, count or
 * a list copy from it. getSelectedFiles(true) orders that copy by the stamped index, so pick order
 * depends on how files were added. The selection outlives any one screen until clearSelectedFile
 * is called.
 */
package com.ralvalor.fileselector.ui.file;

import android.text.TextUtils;

import com.ralvalor.eoa.commonutil.ArraysUtils;
import com.ralvalor.fileselector.bean.FileInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class FilePickerManager {

    public static final int FILE_PICKER_MAX_NUMS_DEFAULT = 9;
    /**
     * Works out to 5 * 1024 * 1024 = 5,242,880.
     */
    public static final int FILE_PICKER_PER_MAX_SIZE_DEFAULT = 5 * 1024 * 1024;


    /**
     * Plain int codes. The nested type annotation has source retention only, so nothing can read
     * it at runtime.
     */
    public static class FileType {
        public static final int TYPE_OTHER = 0;//其他类型
        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_APPS = 2;
        public static final int TYPE_DOCUMENT = 3;//文档
        public static final int TYPE_MEDIA = 4;
        public static final int TYPE_ALL_FILES = 5;
        public static final int TYPE_FILES_WEI_XIN = 6;
        public static final int TYPE_FILES_OA = 7;

        @Retention(RetentionPolicy.SOURCE)
        public @interface type {
        }
    }

    public static class PickerType {
        public static final int TYPE_SINGLE = 0;
        public static final int TYPE_MULTI = 1;

        @Retention(RetentionPolicy.SOURCE)
        public @interface type {
        }
    }

    public static final String LOG_TAG = "FilePicker";

    public static final String FILE_PICKER_TYPE = "file_picker_type";
    public static final String FILE_PICKER_RESULT_DATA = "file_picker_result_data";
    public static final String FILE_PICKER_SELECTED_DATA = "file_picker_selected_data";
    public static final String FILE_PICKER_MAX_NUMS = "file_picker_max_nums";
    public static final String FILE_PICKER_PER_MAX_SIZE = "file_picker_per_max_size";
    /**
     * 已选文件列表
     */
    private static final Map<String, FileInfo> selectedFiles = new HashMap<>();

    /**
     * 添加已选文件
     *
     * @param fileInfoBean 已选文件
     */
    public static void addSelectedFile(FileInfo fileInfoBean) {
        // A null file is ignored and leaves every sort index as it was.
        if (fileInfoBean == null) {
            return;
        }
        // The sort index follows the highest one held, so picks are numbered 0, 1, 2 in order, also
        // after a removal. Re-adding a held path takes the next index and moves it to the end.
        int count = 0;
        // Example: held indexes 0 and 2 after a removal give count = max(0+1, 2+1) = 3. An empty
        // map leaves count at 0.
        for (FileInfo held : selectedFiles.values()) {
            count = Math.max(count, held.getSelectedSort() + 1);
        }
        fileInfoBean.setSelectedSort(count);
        // Keyed by path, so a second FileInfo with the same path replaces the first and the count
        // does not grow.
        selectedFiles.put(fileInfoBean.getFilePath(), fileInfoBean);
    }

    /**
     * 批量添加已选文件
     *
     * @param files 已选文件集合
     */
    public static void addSelectedFiles(ArrayList<FileInfo> files) {
        // A list the utility reports as empty changes nothing.
        if (ArraysUtils.isListEmpty(files)) {
            return;
        }
        Map<String, FileInfo> temp = new HashMap<>();
        int fileCount = files.size();
        for (int index = 0; index < fileCount; index++) {
            FileInfo fileInfo = files.get(index);
            // Indexes come from list position, 0 to n-1, whatever indexes the files already held
            // carry.
            fileInfo.setSelectedSort(index);
            // If two list entries share a path, the later one wins inside temp.
            temp.put(fileInfo.getFilePath(), fileInfo);
        }
        // Held entries with the same path are replaced, and other held entries keep their own
        // indexes.
        selectedFiles.putAll(temp);
    }

    /**
     * 获取已选文件数量
     *
     * @return 已选文件数量
     */
    public static int getSelectedCount() {
        return selectedFiles.size();
    }

    /**
     * 根据文件路径判断是否已选中
     *
     * @param filePath 文件路径
     */
    public static boolean isSelectedFile(String filePath) {
        // Looks the path up in the map; a path not held, including null, gives false.
        return selectedFiles.get(filePath) != null;
    }

    /**
     * 根据文件路径移除已选文件
     *
     * @param filePath 文件路径
     */
    public static void removeSelectedFile(String filePath) {
        // A null or empty path returns at once and nothing is removed.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        FileInfo fileInfo = selectedFiles.get(filePath);
        if (fileInfo != null) {
            selectedFiles.remove(filePath);
        }
    }

    /**
     * 获取已选文件总大小
     *
     * @return 已选文件总大小
     */
    public static long getSelectedFilesSize() {
        Collection<FileInfo> values = selectedFiles.values();
        if (ArraysUtils.isListEmpty(values)) {
            return 0;
        }
        long size = 0;
        for (FileInfo value : values) {
            // Lengths are summed into a long, and an empty selection gives 0.
            size += value.getFileLength();
        }
        return size;
    }


    /**
     * 获取已选文件
     *
     * @return 已选文件
     */
    public static ArrayList<FileInfo> getSelectedFiles() {
        // A new list in HashMap iteration order, which is not pick order; the FileInfo objects in
        // it are the ones held in the map.
        return new ArrayList<>(selectedFiles.values());
    }

    /**
     * 获取已选文件
     *
     * @param sort 是否排序
     * @return 已选文件
     */
    public static ArrayList<FileInfo> getSelectedFiles(boolean sort) {
        Collection<FileInfo> fileInfoTempList = selectedFiles.values();
        if(fileInfoTempList == null){
            return null;
        }
        ArrayList<FileInfo> fileInfoList = new ArrayList<>(fileInfoTempList);
        if (sort) {
            // Sorts only the copy; the map keeps no order of its own.
            Collections.sort(fileInfoList, new Comparator<FileInfo>() {
                @Override
                public int compare(FileInfo fileInfo1, FileInfo fileInfo2) {
                    // Ascending selectedSort puts earlier picks first; equal indexes compare equal.
                    return Integer.compare(fileInfo1.getSelectedSort(), fileInfo2.getSelectedSort());
                }
            });
        }
        return fileInfoList;
    }

    /**
     * 清除已选文件
     */
    public static void clearSelectedFile() {
        // Empties the shared selection for every screen that reads it.
        selectedFiles.clear();
    }

}
