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

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        dir = FileSelectorFileUtil.getDiskCacheDir(Host.app(), "thumbs");
        assertTrue(dir.isDirectory());
        assertEquals(new File(Host.app().getCacheDir(), "thumbs"), dir);
    }

    @Test
    public void scansAskForStorageRootAndWeiXinFoldersLeavingTypesToTheScanner() throws Exception {
        File root = Host.storage(tmp.newFolder("sdcard"));
        FileSelectorFileUtil.scanFile(Host.app(), null);
        assertEquals(Set.of(root.getPath()), ShadowMediaScannerConnection.getSavedPaths());
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().isEmpty());
        ShadowMediaScannerConnection.reset();
        FileSelectorFileUtil.scanWeiXin(Host.app(), null);
        assertEquals(Set.of(root.getPath() + "/tencent/MicroMsg/Download", root.getPath() + "/tencent/MicroMsg/WeiXin"),
                ShadowMediaScannerConnection.getSavedPaths());
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().isEmpty());
    }
}
