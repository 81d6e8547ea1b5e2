/*
 * Parcelable settings for one file selection: the picker type, the largest allowed single-file
 * length, the maximum count and the current storage name. Unless a setter changes them, pickerType
 * is 1, maxSingleFileLength is Long.MAX_VALUE and maxCount is 0. The object travels between
 * components as a parcel. writeToParcel and the parcel constructor must list the four fields in
 * the same order.
 */
package com.ralvalor.fileselector.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * File Selector Params
 */

public class FileSelectorArgs implements Parcelable {

    /**
     * 默认选择文件个数
     */
    private static final int FILE_SELECT_DEFAULT_LIMIT = 9;
    /**
     * 文件类型
     */
    private int pickerType = 1;
    /**
     * 单个文件大小的最大值
     */
    private long maxSingleFileLength = Long.MAX_VALUE;

    /**
     * No initializer, so it stays 0 until setMaxCount is called.
     */
    private int maxCount;
    /**
     * 当前存储
     */
    private String currentStorageName;

    public String getCurrentStorageName() {
        return currentStorageName;
    }

    public void setCurrentStorageName(String currentStorageName) {
        this.currentStorageName = currentStorageName;
    }

    /**
     * Get Picker Type
     *
     * @return 文件类型
     */
    public int getPickerType() {
        return pickerType;
    }

    /**
     * 设置文件类型
     *
     * @param pickerType 文件类型
     */
    public void setPickerType(int pickerType) {
        this.pickerType = pickerType;
    }

    public long getMaxSingleFileLength() {
        return maxSingleFileLength;
    }

    public void setMaxSingleFileLength(long maxSingleFileLength) {
        this.maxSingleFileLength = maxSingleFileLength;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Keeps the field initializer defaults: type 1, length Long.MAX_VALUE, count 0.
     */
    public FileSelectorArgs() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is pickerType, maxSingleFileLength, maxCount, currentStorageName. Any
        // new field must be added here and in the parcel constructor at the same position.
        dest.writeInt(this.pickerType);
        dest.writeLong(this.maxSingleFileLength);
        dest.writeInt(this.maxCount);
        dest.writeString(currentStorageName);
    }

    /**
     * Overwrites the initializer defaults with the parcelled values, so an unpacked object matches
     * the sender's object and not the defaults.
     */
    protected FileSelectorArgs(Parcel in) {
        this.pickerType = in.readInt();
        this.maxSingleFileLength = in.readLong();
        this.maxCount = in.readInt();
        this.currentStorageName = in.readString();
    }

    public static final Creator<FileSelectorArgs> CREATOR = new Creator<FileSelectorArgs>() {
        @Override
        public FileSelectorArgs createFromParcel(Parcel source) {
            return new FileSelectorArgs(source);
        }

        @Override
        public FileSelectorArgs[] newArray(int size) {
            return new FileSelectorArgs[size];
        }
    };
}
