/*
 * Reports selection totals and limit breaches back to the file manager screen.
 */
package com.ralvalor.fileselector.ui.fileManager;

public interface OnSelectedCountChangeListener{
    void onChange(long totalSize, int count);

    void overCountLimit();

    void overSizeLimit();
}
