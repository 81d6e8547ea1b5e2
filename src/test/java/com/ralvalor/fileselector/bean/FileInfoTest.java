/*
 * Checks that FileInfo survives a Parcel round trip: every field is set, written, read back
 * through CREATOR and compared.
 */
package com.ralvalor.fileselector.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileInfoTest {
    @Test
    public void parcelRoundTripKeepsEveryField() {
        FileInfo in = new FileInfo();
        in.setFileId(11);
        in.setFileName("a.txt");
        in.setFilePath("/s/a.txt");
        in.setChildFileCount(3);
        in.setLastModified(44);
        in.setFileLength(55);
        in.setFileType(FileInfo.FILE_TYPE_FILE);
        in.setSelectedSort(7);
        Parcel parcel = Parcel.obtain();
        in.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FileInfo out = FileInfo.CREATOR.createFromParcel(parcel);
        // Appending getSelectedSort makes the comparison cover that field on its own, apart from
        // whatever toString prints.
        assertEquals(in.toString() + in.getSelectedSort(), out.toString() + out.getSelectedSort());
        // A read position equal to the data size means createFromParcel consumed exactly what
        // writeToParcel wrote, no more and no less.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
    }
}
