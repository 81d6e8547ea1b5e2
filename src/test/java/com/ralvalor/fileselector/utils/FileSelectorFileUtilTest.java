/*
 * Checks FileSelectorFileUtil's size text, its extension tests, where it creates a disk cache
 * folder, and which paths its media scans hand to Robolectric's MediaScannerConnection shadow.
 * External storage comes from Host.storage over a temporary folder, so the scans only meet files
 * the test creates. The scans finish off the test thread, so assertScanned polls before it
 * asserts.
 */
package com.ralvalor.fileselector.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralvalor.fileselector.example.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FileSelectorFileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void formatFromSizeAtUnitBoundaries() {
        // 0 prints without decimals. Each unit starts at 1024 of the one below, and 1048575 is
        // 1023.999 KB, which rounds to 1024.00 KB, one byte short of 1.00 MB. 3L << 30 is
        // 3,221,225,472 bytes, shown as 3.00 GB.
        long[] sizes = {0, 1, 1023, 1024, 1536, 1048575, 1048576, 1073741823, 1073741824, 3L << 30};
        String[] texts = {"0 B", "1.00 B", "1023.00 B", "1.00 KB", "1.50 KB", "1024.00 KB", "1.00 MB",
                "1024.00 MB", "1.00 GB", "3.00 GB"};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(texts[i], FileSelectorFileUtil.formatFromSize(sizes[i]));
        }
    }

    @Test
    public void typeChecksMatchNameEndsIgnoringCase() {
        assertTrue(FileSelectorFileUtil.isImageType("A.JPG"));
        assertTrue(FileSelectorFileUtil.isImageType("b.jpeg"));
        assertFalse(FileSelectorFileUtil.isImageType("c.mp4"));
        // gif is not an image here, though FileTypeManager.getFileType counts it as one.
        assertFalse(FileSelectorFileUtil.isImageType("d.gif"));
        assertTrue(FileSelectorFileUtil.isSupportType("c.MP4"));
        assertTrue(FileSelectorFileUtil.isSupportType("e.bmp"));
        assertFalse(FileSelectorFileUtil.isSupportType("f.pdf"));
    }

    @Test
    public void diskCacheDirIsCreatedOnExternalCacheElseInternal() throws Exception {
        Host.storage(tmp.newFolder("sdcard"));
        File dir = FileSelectorFileUtil.getDiskCacheDir(Host.app(), "thumbs");
        assertTrue(dir.isDirectory());
        assertEquals(new File(Host.app().getExternalCacheDir(), "thumbs"), dir);

        // With external storage both unmounted and removable, the cache folder moves under the
        // app's internal cache dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        dir = FileSelectorFileUtil.getDiskCacheDir(Host.app(), "thumbs");
        assertTrue(dir.isDirectory());
        assertEquals(new File(Host.app().getCacheDir(), "thumbs"), dir);
    }

    @Test
    public void scansReachTheFilesUnderTheirFoldersLeavingTypesToTheScanner() throws Exception {
        File root = Host.storage(tmp.newFolder("sdcard"));
        File top = new File(root, "a.txt"), download = new File(root, "tencent/MicroMsg/Download/d.doc"),
                weiXin = new File(root, "tencent/MicroMsg/WeiXin/sub/w.jpg");
        for (File file : new File[]{top, download, weiXin}) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        FileSelectorFileUtil.scanFile(Host.app(), null);
        // A full scan hands over root itself and each file, but none of the folders in between.
        assertScanned(root.getPath(), top.getPath(), download.getPath(), weiXin.getPath());
        ShadowMediaScannerConnection.reset();
        FileSelectorFileUtil.scanWeiXin(Host.app(), null);
        // The second scan hands over its two folders under tencent/MicroMsg and the files below
        // them, not a.txt; neither scan passes MIME types.
        assertScanned(root + "/tencent/MicroMsg/Download", root + "/tencent/MicroMsg/WeiXin", download.getPath(), weiXin.getPath());
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().isEmpty());
    }

    /** The scans run on a worker thread: waits until it has handed exactly paths to the scanner. */
    private static void assertScanned(String... paths) throws Exception {
        Set<String> expected = Set.of(paths);
        Host.waitFor(() -> {
            try {
                return expected.equals(ShadowMediaScannerConnection.getSavedPaths());
            } catch (RuntimeException stillAdding) {
                return false;
            }
        }, 5000);
        // The wait's result is ignored; this assert reports the actual paths if they never matched
        // within 5000 ms.
        assertEquals(expected, ShadowMediaScannerConnection.getSavedPaths());
    }
}
