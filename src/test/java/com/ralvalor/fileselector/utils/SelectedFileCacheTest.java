/*
 * Exercises SelectedFileCache on its own and behind SelectedFileListAdapter. The adapter is built
 * on the cache, so a delete tap on a row removes the file from both the adapter's data and the
 * cache. The cache has a count limit, 9 by default, and reports a surplus of limit minus count. It
 * ignores a file it already holds and a removal of one it lacks.
 */
package com.ralvalor.fileselector.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.adapter.SelectedFileListAdapter;
import com.ralvalor.fileselector.bean.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectedFileCacheTest {

    /**
     * Each file is 2048 bytes under /s/, which a row shows as 2.00 KB; no file id is set.
     */
    private static List<FileInfo> files(String... names) {
        List<FileInfo> list = new ArrayList<>();
        for (String name : names) {
            FileInfo info = new FileInfo();
            info.setFileName(name);
            info.setFilePath("/s/" + name);
            info.setFileLength(2048);
            list.add(info);
        }
        return list;
    }

    @Test
    public void selectedListShowsFilesAndDeleteRemovesFromListAndCache() {
        List<FileInfo> picked = files("a.doc", "b.pdf");
        SelectedFileCache cache = new SelectedFileCache(picked);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectedFileListAdapter adapter = new SelectedFileListAdapter(activity, cache);
        // The adapter is handed the cache's own list as its data.
        adapter.setDataList(cache.getFileInfoList());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);

        View row = list.getChildAt(1);
        assertEquals("b.pdf", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        assertEquals("2.00 KB", ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        assertEquals(R.drawable.fileselector_ic_pdf,
                shadowOf(((ImageView) row.findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId());
        // Deleting row 1 leaves only a.doc, in both the adapter and the cache.
        row.findViewById(R.id.file_delete).performClick();
        assertEquals(List.of(picked.get(0)), adapter.getListData());
        assertEquals(List.of(picked.get(0)), cache.getFileInfoList());
    }

    @Test
    public void limitCountsReachedAndKeptIdsReplaceWhileRemovalIsById() {
        List<FileInfo> eight = files("1", "2", "3", "4", "5", "6", "7", "8");
        SelectedFileCache cache = new SelectedFileCache(eight);
        // Eight files under the default limit of 9 leave a surplus of 1.
        assertEquals(9, cache.getFileSelectCountLimit());
        assertFalse(cache.isOutLimit());
        assertEquals(1, cache.getSurplus());
        FileInfo ninth = files("9").get(0);
        ninth.setFileId(99);
        assertTrue(cache.addFile(List.of(ninth)));
        // Holding 9 of 9 already counts as out of limit.
        assertTrue(cache.isOutLimit());
        // Adding the same file again still returns true, but the size stays 9; an empty list
        // returns false.
        assertTrue(cache.addFile(List.of(ninth)));
        assertEquals(9, cache.getFileInfoList().size());
        assertFalse(cache.addFile(new ArrayList<>()));

        SelectedFileCache small = new SelectedFileCache(files("a", "b", "c"), 2);
        assertTrue(small.isOutLimit());
        // Three files against a limit of 2 give a surplus of 2 - 3 = -1.
        assertEquals(-1, small.getSurplus());
        // ninth is not in this cache, so the removal changes nothing; after clear, removing it
        // again does not throw.
        small.removeFile(ninth);
        assertEquals(3, small.getFileInfoList().size());
        small.removeFile(small.getFileInfoList().get(1));
        assertEquals(List.of("a", "c"), List.of(small.getFileInfoList().get(0).getFileName(), small.getFileInfoList().get(1).getFileName()));
        small.clear();
        assertEquals(0, small.getFileInfoList().size());
        small.removeFile(ninth);

        List<FileInfo> many = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            many.addAll(files("f" + i));
        }
        // The constructor keeps all 64 files despite the default limit of 9. Adding the same 64
        // again adds none, and the varargs removal clears them all.
        SelectedFileCache ids = new SelectedFileCache(many);
        ids.addFile(many);
        assertEquals(64, ids.getFileInfoList().size());
        ids.removeFile(many.toArray(new FileInfo[0]));
        assertEquals(0, ids.getFileInfoList().size());
    }
}
