/*
 * Describes one row of the file list, which is a file, a folder or a return entry as set by
 * fileType, together with the path, name, size, time and child count that rows display. compareTo
 * puts folders first, then files, then return entries, each group ordered by name. Instances cross
 * a Parcel field by field, and the Parcel constructor must read in exactly the order writeToParcel
 * writes.
 */
package com.ralvalor.fileselector.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class FileInfo implements Comparable<FileInfo>, Parcelable {

    /**
     * These values double as the adapter's view types, so they must stay within 0 to 2 to match
     * its view type count of three.
     */
    public static final int FILE_TYPE_RETURN = 0;
    public static final int FILE_TYPE_FILE = 1;
    public static final int FILE_TYPE_FOLDER = 2;

    private long fileId;
    private String fileName;
    private String filePath;
    private int childFileCount;
    private long lastModified;
    private long fileLength;
    private int fileType;
    /**
     * Written to and read from the Parcel but left out of toString.
     */
    private int selectedSort;

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getChildFileCount() {
        return childFileCount;
    }

    public void setChildFileCount(int childFileCount) {
        this.childFileCount = childFileCount;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getSelectedSort() {
        return selectedSort;
    }

    public void setSelectedSort(int selectedSort) {
        this.selectedSort = selectedSort;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "fileId=" + fileId +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", childFileCount=" + childFileCount +
                ", lastModified=" + lastModified +
                ", fileLength=" + fileLength +
                ", fileType=" + fileType +
                '}';
    }

    @Override
    public int compareTo(@NonNull FileInfo another) {
        if (getFileType() == another.getFileType()) {
            // Same type: String.compareTo on the names, which is case-sensitive, so "B" sorts
            // before "a"; fileName must be non-null here.
            return fileName.compareTo(another.fileName);
        }
        // Different types: the higher type comes first. A folder (2) against a file (1) gives 1 -
        // 2 = -1, so the folder sorts earlier, and return entries (0) come last.
        return another.getFileType() - getFileType();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout; change it only together with the constructor that reads
        // it back.
        dest.writeLong(this.fileId);
        dest.writeString(this.fileName);
        dest.writeString(this.filePath);
        dest.writeInt(this.childFileCount);
        dest.writeLong(this.lastModified);
        dest.writeLong(this.fileLength);
        dest.writeInt(this.fileType);
        dest.writeInt(this.selectedSort);
    }

    public FileInfo() {
    }

    protected FileInfo(Parcel in) {
        this.fileId = in.readLong();
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.childFileCount = in.readInt();
        this.lastModified = in.readLong();
        this.fileLength = in.readLong();
        this.fileType = in.readInt();
        this.selectedSort = in.readInt();
    }

    /**
     * The framework looks up this static CREATOR field to rebuild instances and arrays of them
     * from a Parcel.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel source) {
            return new FileInfo(source);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
