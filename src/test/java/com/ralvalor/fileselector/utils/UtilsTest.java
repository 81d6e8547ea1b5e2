/*
 * Lists a temporary folder through Utils.getFileList and pins its rows: type 2 for folders, 1 for
 * files, and 0 for a final row whose path is the listed folder itself and whose name is null.
 */
package com.ralvalor.fileselector.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvalor.fileselector.bean.FileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void getFileListSkipsEmptyFilesAndOrdersFoldersFilesThenReturnRow() throws Exception {
        File dir = tmp.newFolder("dir");
        new File(dir, "alpha").mkdir();
        new File(dir, "Beta").mkdir();
        for (String name : new String[]{"b.txt", "A.txt", "Beta/x.txt"}) {
            Files.write(new File(dir, name).toPath(), new byte[5]);
        }
        new File(dir, "empty.txt").createNewFile();
        new File(dir, "Beta/y.txt").createNewFile();

        List<FileInfo> list = Utils.getFileList(dir.getPath(), true);
        List<String> rows = new ArrayList<>();
        for (FileInfo info : list) {
            rows.add(info.getFileType() + ":" + info.getFileName());
        }
        // Empty files are skipped. Folders come before files, and each group sorts by code point,
        // so Beta ('B' is 66) precedes alpha ('a' is 97) and A.txt precedes b.txt.
        assertEquals(List.of("2:Beta", "2:alpha", "1:A.txt", "1:b.txt", "0:null"), rows);
        // Beta's child count of 2 includes its empty y.txt.
        assertEquals(2, list.get(0).getChildFileCount());
        assertEquals(new File(dir, "A.txt").getAbsolutePath(), list.get(2).getFilePath());
        assertEquals(5, list.get(2).getFileLength());
        assertEquals(new File(dir, "A.txt").lastModified(), list.get(2).getLastModified());
        assertEquals(dir.getAbsolutePath(), list.get(4).getFilePath());

        // false drops the final row; an empty folder yields only that row, and a missing or empty
        // path gives null.
        assertEquals(4, Utils.getFileList(dir.getPath(), false).size());
        assertEquals(1, Utils.getFileList(new File(dir, "alpha").getPath(), true).size());
        assertNull(Utils.getFileList(new File(dir, "missing").getPath(), true));
        assertNull(Utils.getFileList("", true));
    }
}
