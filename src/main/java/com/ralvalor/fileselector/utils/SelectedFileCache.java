package com.ralvalor.fileselector.utils;

import com.ralvalor.eoa.commonutil.ArraysUtils;
import com.ralvalor.fileselector.bean.FileInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

/**
 * Class:    文件缓存
 */
public class SelectedFileCache {

	private int fileSelectCountLimit;
	/** 已选文件Map */
	private LinkedHashMap<Long, FileInfo> cacheList;

	public SelectedFileCache(List<FileInfo> existFiles) {
		// Without an explicit limit, at most 9 files are counted as the selection limit.
		this(existFiles, 9);
	}

	public SelectedFileCache(List<FileInfo> existFiles, int maxNum) {

		this.fileSelectCountLimit = maxNum;

		cacheList = new LinkedHashMap<>();
		addFile(existFiles);
	}

	private long genId() {
		// Always positive, so addFile keeps it when the same file is added again.
		return new Random().nextInt(Integer.MAX_VALUE) + 1L;
	}


	public List<FileInfo> getFileInfoList() {
		// The list is a copy in insertion order; changing it does not change the cache.
		return new ArrayList<>(cacheList.values());
	}

	public void removeFile(FileInfo... fileInfoList) {
		if (ArraysUtils.isArrayEmpty(fileInfoList) || ArraysUtils.isMapEmpty(cacheList)) {
			return;
		}
		for (FileInfo fileInfo : fileInfoList) {
			cacheList.remove(fileInfo.getFileId());
		}
	}


	public boolean addFile(List<FileInfo> fileInfoList) {

		if (ArraysUtils.isListEmpty(fileInfoList)) {
			return false;
		}
		for (FileInfo fileInfo : fileInfoList) {
			// Files that already have an id (every id is positive) keep it, so adding the same
			// file again replaces its entry instead of duplicating it.
			if (fileInfo.getFileId() <= 0) {
				fileInfo.setFileId(genId());
			}
			cacheList.put(fileInfo.getFileId(), fileInfo);
		}

		return true;
	}

	public boolean isOutLimit() {
		// Reaching the limit already counts: with a limit of 9, nine selected files return true.
		return cacheList.size() >= fileSelectCountLimit;
	}

	public int getSurplus() {
		// This can be negative, because addFile does not check the limit.
		return fileSelectCountLimit - cacheList.size();
	}

	public void clear() {
		if (cacheList != null) {
			cacheList.clear();
		}
	}

	public int getFileSelectCountLimit() {
		return fileSelectCountLimit;
	}
}
