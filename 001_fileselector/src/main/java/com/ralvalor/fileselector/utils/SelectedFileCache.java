package com.ralvalor.fileselector.utils;

import com.ralvalor.eoa.commonutil.ArraysUtils;
import com.ralvalor.fileselector.bean.FileInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

/**
 * Holds the selected files keyed by file id, in insertion order.
 */
public class SelectedFileCache {
    private int fileSelectCountLimit;
    private LinkedHashMap<Long, FileInfo> cacheList;

    public SelectedFileCache(List<FileInfo> fileInfoList) {
        // Defaults the selection limit to 9.
        this(fileInfoList, 9);
    }

    public SelectedFileCache(List<FileInfo> fileInfoList, int fileSelectCountLimit) {
        this.fileSelectCountLimit = fileSelectCountLimit;
        cacheList = new LinkedHashMap<>();
        addFile(fileInfoList);
    }

    /**
     * Random positive int widened to long, so addFile keeps it when the same file is added again.
     * It is not checked against ids already in the cache.
     */
    private long genId() {
        return new Random().nextInt(Integer.MAX_VALUE) + 1L;
    }

    public List<FileInfo> getFileInfoList() {
        return new ArrayList<FileInfo>(cacheList.values());
    }

    /**
     * Removes by file id, so each item must carry the id it had when it was added.
     */
    public void removeFile(FileInfo... fileInfoList) {
        if (ArraysUtils.isArrayEmpty(fileInfoList)) {
            return;
        }
        if (ArraysUtils.isMapEmpty(cacheList)) {
            return ;
        }
        for (FileInfo fileInfo : fileInfoList) {
            cacheList.remove(fileInfo.getFileId());
        }
    }

    /**
     * Assigns a new id to the caller's FileInfo when its id is not positive; every id made here is
     * positive. An existing id replaces that entry in place. The limit is not enforced here;
     * callers check isOutLimit.
     */
    public boolean addFile(List<FileInfo> fileInfoList) {
        if (ArraysUtils.isListEmpty(fileInfoList)) {
            return false;
        }
        for (FileInfo fileInfo : fileInfoList) {
            if (fileInfo.getFileId()<=0) {
                fileInfo.setFileId(genId());
            }
            cacheList.put(fileInfo.getFileId(), fileInfo);
        }
        return true;
    }

    public boolean isOutLimit() {
        // True once the count reaches the limit, not only after passing it.
        return cacheList.size() >= fileSelectCountLimit;
    }

    public int getSurplus() {
        // Can be negative, because addFile does not cap the count.
        return fileSelectCountLimit - cacheList.size();
    }

    /**
     * 清空缓存
     */
    public void clear() {
        if (cacheList != null) {
            cacheList.clear();
        }
    }

    public int getFileSelectCountLimit() {
        return fileSelectCountLimit;
    }

}
