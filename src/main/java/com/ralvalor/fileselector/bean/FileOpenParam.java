/*
 * Parcelable carrier for one file to open: its URL, size, name and local path.
 * FileDownloadActivity.start puts it into an intent under PARAM_FILE_OPEN. It is rebuilt on the
 * other side through CREATOR. writeToParcel and the parcel constructor must keep the same field
 * order.
 */
package com.ralvalor.fileselector.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvalor.eoa.commonutil.FileUrlUtils;

/**
 * 打开文件传递的信息实体
 */
public class FileOpenParam implements Parcelable {

    private String fileUrl;
    private long fileSize;
    private String fileName;
    private String localFilePath;

    public FileOpenParam() {
    }

    /**
     * Reads in the order writeToParcel writes: URL, size, name, path. Swapping two reads would put
     * values into the wrong fields.
     */
    protected FileOpenParam(Parcel in) {
        this.fileUrl = in.readString();
        this.fileSize = in.readLong();
        this.fileName = in.readString();
        this.localFilePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileUrl);
        dest.writeLong(this.fileSize);
        dest.writeString(this.fileName);
        dest.writeString(this.localFilePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable so that getParcelableExtra can rebuild the object.
     */
    public static final Creator<FileOpenParam> CREATOR = new Creator<FileOpenParam>() {
        @Override
        public FileOpenParam createFromParcel(Parcel in) {
            return new FileOpenParam(in);
        }

        @Override
        public FileOpenParam[] newArray(int size) {
            return new FileOpenParam[size];
        }
    };

    /**
     * Returns FileUrlUtils.getRealFileUrl of the stored value, not the raw field, so the value
     * passed to setFileUrl may come back changed.
     */
    public String getFileUrl() {
        return FileUrlUtils.getRealFileUrl(fileUrl);
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
}
