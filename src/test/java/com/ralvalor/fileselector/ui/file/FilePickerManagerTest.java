/*
 * Checks the static selection kept by FilePickerManager. Picks are listed in pick order, and a
 * repeated pick moves to the end instead of being added twice. Byte totals, counts and path
 * lookups follow every add, remove and clear. The selection is shared static state, so each test
 * clears it afterwards.
 */
package com.ralvalor.fileselector.ui.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvalor.fileselector.bean.FileInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FilePickerManagerTest {

    private static FileInfo file(String path, long length) {
        FileInfo info = new FileInfo();
        info.setFilePath(path);
        info.setFileLength(length);
        return info;
    }

    /**
     * Paths in the order getSelectedFiles returns them, so the assertions check sequence as well
     * as membership.
     */
    private static List<String> order() {
        return FilePickerManager.getSelectedFiles(true).stream().map(FileInfo::getFilePath).collect(Collectors.toList());
    }

    /**
     * Clears the shared static selection so picks from one test never leak into the next.
     */
    @After
    public void clear() {
        FilePickerManager.clearSelectedFile();
    }

    @Test
    public void picksKeepPickOrderAndRePickMovesToEnd() {
        FilePickerManager.addSelectedFiles(new ArrayList<>(Arrays.asList(file("/s/y", 1), file("/s/x", 1))));
        for (String path : new String[]{"/s/c", "/s/a", "/s/b"}) {
            FilePickerManager.addSelectedFile(file(path, 1));
        }
        assertEquals(Arrays.asList("/s/y", "/s/x", "/s/c", "/s/a", "/s/b"), order());
        // Picking /s/c again moves it behind /s/b, and the count stays at 5.
        FilePickerManager.addSelectedFile(file("/s/c", 1));
        assertEquals(Arrays.asList("/s/y", "/s/x", "/s/a", "/s/b", "/s/c"), order());
        assertEquals(5, FilePickerManager.getSelectedCount());
        FilePickerManager.removeSelectedFile("/s/y");
        FilePickerManager.addSelectedFile(file("/s/d", 1));
        assertEquals(Arrays.asList("/s/x", "/s/a", "/s/b", "/s/c", "/s/d"), order());
    }

    @Test
    public void totalsFollowPicksAndRemovals() {
        // 3L << 30 is 3,221,225,472 bytes, above Integer.MAX_VALUE, so the total of (5L << 30) + 7
        // only matches if sizes are summed as long.
        FilePickerManager.addSelectedFile(file("/s/a", 3L << 30));
        FilePickerManager.addSelectedFile(file("/s/b", 2L << 30));
        FilePickerManager.addSelectedFile(file("/s/c", 7));
        assertEquals((5L << 30) + 7, FilePickerManager.getSelectedFilesSize());
        FilePickerManager.removeSelectedFile("/s/a");
        // Empty and null paths must be ignored, so the count afterwards is still 2.
        FilePickerManager.removeSelectedFile("");
        FilePickerManager.removeSelectedFile(null);
        assertFalse(FilePickerManager.isSelectedFile("/s/a"));
        // Lookup is by exact path string, so a trailing slash does not match /s/b.
        assertFalse(FilePickerManager.isSelectedFile("/s/b/"));
        assertTrue(FilePickerManager.isSelectedFile("/s/b"));
        assertEquals((2L << 30) + 7, FilePickerManager.getSelectedFilesSize());
        assertEquals(2, FilePickerManager.getSelectedCount());
        FilePickerManager.clearSelectedFile();
        assertEquals(0, FilePickerManager.getSelectedFilesSize());
        assertTrue(FilePickerManager.getSelectedFiles(true).isEmpty());
    }
}
