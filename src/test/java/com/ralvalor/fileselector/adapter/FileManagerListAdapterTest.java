/*
 * Robolectric tests for FileManagerListAdapter's click handling. Rows are laid out in a real
 * RecyclerView and clicked, then the checkbox state, FilePickerManager's shared selection and the
 * listener calls are checked. Every callback appends a token to calls, so one list records the
 * order of item clicks, totals and limit refusals. FilePickerManager keeps its selection across
 * tests, so clear() empties it after each one.
 */
package com.ralvalor.fileselector.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.example.Host;
import com.ralvalor.fileselector.ui.file.FilePickerManager;
import com.ralvalor.fileselector.ui.fileManager.OnSelectedCountChangeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerListAdapterTest {
    private final List<String> calls = new ArrayList<>();
    private final FileManagerListAdapter adapter = new FileManagerListAdapter(Host.app());
    private final RecyclerView list = new RecyclerView(Host.app());

    @Before
    public void setUp() {
        // Type 1 is the multi-pick mode that the checkbox assertions rely on.
        adapter.setPickerType(1);
        adapter.setOnSelectedCountChangeListener(new OnSelectedCountChangeListener() {
            @Override
            public void onChange(long totalSize, int count) {
                // Recorded as totalSize/count; for example, picking a 99-byte file gives 99/1.
                calls.add(totalSize + "/" + count);
            }

            @Override
            public void overCountLimit() {
                calls.add("count");
            }

            @Override
            public void overSizeLimit() {
                calls.add("size");
            }
        });
        // Records name@position, which shows that the item listener fires before the count
        // callback, as in small.txt@0 followed by 99/1.
        adapter.setItemClickListener((view, data, pos) -> calls.add(data.getFileName() + "@" + pos));
        list.setLayoutManager(new LinearLayoutManager(Host.app()));
        list.setAdapter(adapter);
    }

    @After
    public void clear() {
        FilePickerManager.clearSelectedFile();
    }

    private static FileInfo file(String name, long length, int type) {
        FileInfo info = new FileInfo();
        info.setFileName(name);
        info.setFilePath("/s/" + name);
        info.setFileLength(length);
        info.setFileType(type);
        return info;
    }

    private CheckBox click(int row) {
        // A raw 0 height spec is UNSPECIFIED mode, so every row is laid out and
        // findViewHolderForAdapterPosition can find its holder.
        list.measure(1000, 0);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        item.performClick();
        return item.findViewById(R.id.fileselector_file_chk_box);
    }

    @Test
    public void sizeLimitRefusesFilesOfTheLimitOrMoreAndWinsOverCount() {
        adapter.setFileSizeLimit(100);
        adapter.setSelectedLimit(1);
        adapter.setDataList(Arrays.asList(file("small.txt", 99, 1), file("limit.txt", 100, 1)));
        // A file of exactly the limit, 100 bytes, is refused: only size is reported, and neither
        // the item listener nor the totals are called.
        assertFalse(click(1).isChecked());
        assertFalse(FilePickerManager.isSelectedFile("/s/limit.txt"));
        assertTrue(click(0).isChecked());
        // Row 1 now breaks both the size limit and the count limit of 1, yet only size is
        // reported, so the size check comes first.
        assertFalse(click(1).isChecked());
        assertEquals(Arrays.asList("size", "small.txt@0", "99/1", "size"), calls);
        assertEquals(1, FilePickerManager.getSelectedCount());
    }

    @Test
    public void countLimitRefusesThePickPastItAndUnpicksStillWork() {
        // held.txt is selected before the list exists, so its row shows checked and it counts
        // toward the limit of 2.
        FilePickerManager.addSelectedFile(file("held.txt", 5, 1));
        adapter.setSelectedLimit(2);
        adapter.setDataList(Arrays.asList(file("dir", 4096, 2), file("a.txt", 10, 1), file("b.txt", 20, 1), file("held.txt", 5, 1)));
        click(1);
        // a.txt and held.txt fill the limit of 2 with 15 bytes, so b.txt gets only the count
        // callback and no item click.
        assertFalse(click(2).isChecked());
        assertFalse(FilePickerManager.isSelectedFile("/s/b.txt"));
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.fileselector_file_chk_box)).isChecked());
        // Unpicking still works at the limit and drops the totals back to 5/1.
        assertFalse(click(1).isChecked());
        // Row 0 is a folder (type 2): the click reaches the item listener and reports an unchanged
        // 5/1, and its checkbox is hidden.
        CheckBox folderBox = click(0);
        assertEquals(View.GONE, folderBox.getVisibility());
        assertEquals(Arrays.asList("a.txt@1", "15/2", "count", "a.txt@1", "5/1", "dir@0", "5/1"), calls);
        assertEquals(Arrays.asList("/s/held.txt"), Arrays.asList(FilePickerManager.getSelectedFiles().get(0).getFilePath()));
        assertEquals(1, FilePickerManager.getSelectedCount());
    }

    @Test
    public void aFolderInARecycledFileRowIsNotPicked() {
        adapter.setSelectedLimit(9);
        adapter.setFileSizeLimit(10000);
        adapter.setDataList(Arrays.asList(file("a.txt", 10, 1)));
        assertTrue(click(0).isChecked());
        // The row that showed a checked file is rebound to a folder, and clicking it must not pick
        // the folder.
        adapter.setDataList(Arrays.asList(file("dir", 4096, 2)));
        click(0);
        assertFalse(FilePickerManager.isSelectedFile("/s/dir"));
        assertEquals(1, FilePickerManager.getSelectedCount());
    }
}
