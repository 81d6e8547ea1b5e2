/*
 * Pins FileTypeManager's lookups: getFileType maps extensions regardless of case, getMimeType
 * reads the extension of a URL or a path, and getIcon and getIconStuff match suffixes
 * case-sensitively.
 */
package com.ralvalor.fileselector.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.utils.FileTypeManager.FileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTypeManagerTest {
    @Test
    public void kindsByExtension() {
        String[] names = {"a.JPG", "b.gif", "c.mkv", "d.rar", "e.txt", "f.flac", "g.pdf", "noext"};
        // a.JPG and b.gif are images, .rar counts as ZIP, and both .pdf and a name without an
        // extension give OTHER.
        FileType[] kinds = {FileType.IMAGE, FileType.IMAGE, FileType.VIDEO, FileType.ZIP, FileType.TXT,
                FileType.MUSIC, FileType.OTHER, FileType.OTHER};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], kinds[i], FileTypeManager.getFileType(names[i]));
        }
    }

    @Test
    public void mimeTypeFromUrl() {
        assertEquals("application/pdf", FileTypeManager.getMimeType("http://h/d/a.pdf"));
        assertEquals("image/png", FileTypeManager.getMimeType("/s/b.png"));
        // With no extension there is no MIME type.
        assertNull(FileTypeManager.getMimeType("/s/noext"));
    }

    @Test
    public void iconsBySuffixCaseSensitive() {
        String[] paths = {"a.doc", "a.docx", "a.xlsx", "a.txt", "a.ppt", "a.zip", "a.pdf", "a.apk", "a.mp3", "a.PDF", "a.pptx"};
        // docx shares the word icon but pptx falls to other, zip takes the rar icon, and a.PDF
        // gets other because the match is case-sensitive.
        int[] icons = {R.drawable.fileselector_ic_word, R.drawable.fileselector_ic_word, R.drawable.fileselector_ic_excel,
                R.drawable.fileselector_ic_txt, R.drawable.fileselector_ic_ppt, R.drawable.fileselector_ic_rar,
                R.drawable.fileselector_ic_pdf, R.drawable.fileselector_ic_apk, R.drawable.fileselector_ic_audio,
                R.drawable.fileselector_ic_other, R.drawable.fileselector_ic_other};
        for (int i = 0; i < paths.length; i++) {
            assertEquals(paths[i], icons[i], FileTypeManager.getIcon(paths[i]));
        }
        assertEquals("docx", FileTypeManager.getIconStuff("/s/a.docx"));
        // The upper-case suffix has no icon suffix, so null.
        assertNull(FileTypeManager.getIconStuff("/s/a.PDF"));
    }
}
