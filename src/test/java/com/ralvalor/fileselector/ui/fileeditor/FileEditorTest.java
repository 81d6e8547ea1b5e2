/*
 * Drives a FileEditor attached to a Robolectric FragmentActivity through its add, remove, refresh
 * and replace paths. After each step it checks three things: the FileInfo list the editor reports,
 * the lists its change listener received (collected in changes, newest last), and how many rows a
 * real measure and layout produce. Files are written under root with real bytes, so the editor's
 * size and existence checks see them. Files arrive either through the adapter directly or as
 * results of the pickers that startAddFile and the add row start; those results are handed back
 * through receiveResult for the intent that was started.
 */
package com.ralvalor.fileselector.ui.fileeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.example.Host;
import com.ralvalor.fileselector.ui.file.FileListFragment;
import com.ralvalor.fileselector.ui.file.FilePickerActivity;
import com.ralvalor.fileselector.ui.file.FilePickerManager;
import com.ralvalor.fileselector.ui.fileeditor.fileoperate.FileOperateFragment;
import com.ralvalor.fileselector.ui.fileeditor.fileoperate.ImageOperateFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FileEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The folder Host.storage returns for a fresh temporary sdcard folder; every file() call
     * writes under it, so the picker and the editor's disk checks see the same files.
     */
    private File root;
    private FragmentActivity activity;
    private FileEditor editor;
    /**
     * Every list the change listener receives, in order; tests read the last entry as the current
     * state and the size as the number of changes fired.
     */
    private final List<List<FileInfo>> changes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        root = Host.storage(tmp.newFolder("sdcard"));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        editor = new FileEditor(activity);
        // The editor becomes the activity's content view, so its rows are attached children that
        // the tests measure, lay out and click.
        activity.setContentView(editor);
    }

    /**
     * Writes size zero bytes to root/name and describes that file with its absolute path and
     * length; file("big.doc", 101), for example, gives a 101-byte file, one byte over a maxLength
     * of 100.
     */
    private FileInfo file(String name, int size) throws Exception {
        File file = new File(root, name);
        Files.write(file.toPath(), new byte[size]);
        FileInfo info = new FileInfo();
        info.setFileType(FileInfo.FILE_TYPE_FILE);
        info.setFileName(name);
        info.setFilePath(file.getAbsolutePath());
        info.setFileLength(size);
        return info;
    }

    private FileEditorAdapter init(int max, int maxLength, boolean addItem, FileInfo... files) {
        // The files go in as an ArrayList copy, so the list handed to init can be added to and
        // removed from.
        FileEditorAdapter adapter = editor.init(new FileOperateFragment(), new ArrayList<>(Arrays.asList(files)), max, maxLength, addItem);
        editor.setFileChangeListener(changes::add);
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    private static List<String> names(List<FileInfo> files) {
        return files.stream().map(FileInfo::getFileName).collect(Collectors.toList());
    }

    /**
     * Counts the editor's laid-out children at a fixed 1080x1920. Each pass lays out and then
     * advances the main looper one second, so posted work and item animations started by the first
     * layout settle before the second layout and the count.
     */
    private int rows() {
        for (int pass = 0; pass < 2; pass++) {
            editor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            editor.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return editor.getChildCount();
    }

    /**
     * Clears Robolectric's toast record after reading it, so the next check only sees a toast
     * shown after this call.
     */
    private String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    @Test
    public void addsThroughFilePickerShowsGridAndRemoves() throws Exception {
        FileInfo a = file("a.doc", 10);
        file("b.txt", 20);
        // The editor starts with only a.doc; b.txt is on disk so the picker can offer it.
        editor.fileSelectInit(new ArrayList<>(Arrays.asList(a)));
        editor.setFileChangeListener(changes::add);
        shadowOf(Looper.getMainLooper()).idle();

        editor.startAddFile();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The picker is asked for at most 9 files of at most 5 << 20 = 5,242,880 bytes each.
        assertEquals(9, started.intent.getIntExtra(FilePickerManager.FILE_PICKER_MAX_NUMS, 0));
        assertEquals(5 << 20, started.intent.getIntExtra(FilePickerManager.FILE_PICKER_PER_MAX_SIZE, 0));

        ActivityController<FilePickerActivity> picker = Robolectric.buildActivity(FilePickerActivity.class, started.intent).setup();
        ViewPager pager = picker.get().findViewById(R.id.fileselector_file_viewpage);
        pager.setCurrentItem(2);
        // One-element holder, because the waiting lambda cannot assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(Host.waitFor(() -> {
            View page = ((FileListFragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
            list[0] = page == null ? null : page.findViewById(R.id.fileselector_file_list);
            return list[0] != null && list[0].getAdapter().getItemCount() == 2;
        }, 5000));
        // A raw 1000 is a MeasureSpec of mode UNSPECIFIED and size 1000; layout creates the rows
        // so they can be found and clicked.
        list[0].measure(1000, 1000);
        list[0].layout(0, 0, 1000, 1000);
        for (int i = 0; i < 2; i++) {
            View row = list[0].getChildAt(i);
            if ("b.txt".equals(((TextView) row.findViewById(R.id.fileselector_tv_file_name)).getText().toString())) {
                row.performClick();
            }
        }
        picker.get().findViewById(R.id.fileselector_file_manager_btn_confirm).performClick();
        // The result is read before the picker is destroyed, then delivered as RESULT_OK for the
        // intent the editor started.
        Intent result = shadowOf(picker.get()).getResultIntent();
        picker.destroy();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);

        assertEquals(Arrays.asList("a.doc", "b.txt"), names(editor.getFileInfoList()));
        assertEquals(Arrays.asList("a.doc", "b.txt"), names(changes.get(changes.size() - 1)));
        // Two rows for the two files; no add row appears in this mode.
        assertEquals(2, rows());
        TextView shown = editor.getChildAt(1).findViewById(R.id.tv_file_display_show_name);
        assertEquals("b.txt", shown.getText().toString());

        // Deleting row 0 drops a.doc; clicking the remaining row starts an activity whose data
        // path is b.txt's absolute path.
        editor.getChildAt(0).findViewById(R.id.iv_file_display_show_delete).performClick();
        assertEquals(Arrays.asList("b.txt"), names(changes.get(changes.size() - 1)));
        assertEquals(1, rows());
        editor.getChildAt(0).performClick();
        assertEquals(new File(root, "b.txt").getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void addItemOpensPhotoPickerRouteAndTakesItsImages() throws Exception {
        FileInfo doc = file("c.doc", 10);
        FileInfo old = file("old.jpg", 10);
        ImageOperateFragment fragment = editor.imageSelectInit(new ArrayList<>(Arrays.asList(doc, old)));
        editor.setFileChangeListener(changes::add);
        shadowOf(Looper.getMainLooper()).idle();
        // Three rows: the two files plus the add row, whose first child starts the photo-picker
        // route.
        assertEquals(3, rows());

        ((ViewGroup) editor.getChildAt(2)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("/photo_selector/photo_picker", started.intent.getAction());
        // The route gets a choose limit of 8 and a size limit of -1. Only old.jpg's path goes in
        // as preselected; c.doc is left out.
        assertEquals(8, started.intent.getIntExtra("EXTRA_MAX_CHOOSE_COUNT", 0));
        assertEquals(-1, started.intent.getLongExtra("EXTRA_MAX_SELECT_SIZE", 0));
        assertEquals(Arrays.asList(old.getFilePath()), started.intent.getStringArrayListExtra("EXTRA_SELECTED_IMAGES"));

        String png = file("p.png", 30).getFilePath();
        Intent result = new Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES", new ArrayList<>(Arrays.asList(png)));
        // A cancelled result is ignored even though it carries images.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, result);
        assertEquals(Arrays.asList("c.doc", "old.jpg"), names(editor.getFileInfoList()));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The returned paths replace the earlier image: old.jpg goes, c.doc stays. The length 30
        // must come from the file on disk, because the result holds only the path.
        assertEquals(Arrays.asList("c.doc", "p.png"), names(changes.get(changes.size() - 1)));
        assertEquals(30, editor.getFileInfoList().get(1).getFileLength());
        assertEquals(3, rows());

        List<Object> clicked = new ArrayList<>();
        // Clicking row 1 gives the listener every row's path, the document's included, and the
        // position 1.
        fragment.setImageOnClickListener((images, position) -> clicked.addAll(Arrays.asList(images, position)));
        editor.getChildAt(1).performClick();
        assertEquals(Arrays.asList(Arrays.asList(doc.getFilePath(), png), 1), clicked);
    }

    @Test
    public void addFileSkipsOversizedMissingAndListedFilesAndKeepsTheLimit() throws Exception {
        // Limit of 3 files of at most 100 bytes each, with an add row; an empty editor still lays
        // out no rows.
        FileEditorAdapter adapter = init(3, 100, true);
        assertEquals(0, rows());
        FileInfo missing = file("gone.doc", 10);
        new File(missing.getFilePath()).delete();
        // Only a.doc is kept: big.doc's 101 bytes raise the toast naming 100.00 B, and gone.doc no
        // longer exists; a.doc plus the add row make 2 rows.
        adapter.addFile(Arrays.asList(file("a.doc", 10), file("big.doc", 101), missing));
        assertEquals("文件大小不能超过100.00 B", toast());
        assertEquals(Arrays.asList("a.doc"), names(editor.getFileInfoList()));
        assertEquals(2, rows());

        // The second a.doc is a new FileInfo with the same path and is not added twice; b.doc
        // makes two files plus the add row.
        adapter.addFile(Arrays.asList(file("a.doc", 10), file("b.doc", 10)));
        assertEquals(Arrays.asList("a.doc", "b.doc"), names(editor.getFileInfoList()));
        assertEquals(3, rows());
        // c.doc fills the third slot and the add row goes, so the count stays 3; each of the three
        // addFile calls fired one change.
        adapter.addFile(Arrays.asList(file("c.doc", 10)));
        assertEquals(3, rows());
        assertEquals(3, changes.size());

        // At 3 of 3 files startAddFile only shows the limit toast and starts no picker.
        editor.startAddFile();
        assertEquals("最多只能添加3个文件", toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Runs change and checks that adapter's notifications add up to its new row count. */
    private static void notifiesInStep(FileEditorAdapter adapter, Runnable change) {
        int[] rows = {adapter.getItemCount()};
        // onChanged carries no range, so it resets to the real count; range-changed and moved
        // notifications keep the count and are left at their defaults.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rows[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                rows[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                rows[0] -= count;
            }
        };
        adapter.registerAdapterDataObserver(observer);
        change.run();
        adapter.unregisterAdapterDataObserver(observer);
        assertEquals(adapter.getItemCount(), rows[0]);
    }

    @Test
    public void addAndRemoveNotifyTheRowsTheyChange() throws Exception {
        FileInfo a = file("a.doc", 10), b = file("b.doc", 10);
        // With no add row, adding and then removing a file must each notify changes that net to
        // the new count.
        FileEditorAdapter noAddItem = init(9, -1, false);
        notifiesInStep(noAddItem, () -> noAddItem.addFile(Arrays.asList(a)));
        notifiesInStep(noAddItem, () -> noAddItem.removeFile(a));
        // At max 2 the two files fill the editor with no add row. Removing one brings the add row
        // back, so the notifications must net to zero and two rows remain.
        FileEditorAdapter full = init(2, -1, true, a, b);
        notifiesInStep(full, () -> full.removeFile(a));
        assertEquals(2, rows());
    }

    @Test
    public void removeRefreshAndReplaceKeepListAndRowsInStep() throws Exception {
        FileEditorAdapter adapter = init(9, -1, true, file("i.jpg", 10), file("d.doc", 10));
        assertEquals(3, rows());
        // Removing through a separate FileInfo for d.doc sends nothing to the listener.
        adapter.removeFile(file("d.doc", 10));
        assertTrue(changes.isEmpty());

        // With false the refresh keeps i.jpg and puts e.doc where d.doc was; this call leaves two
        // entries in changes.
        adapter.addFileRefresh(Arrays.asList(file("e.doc", 10)), false);
        assertEquals(Arrays.asList("i.jpg", "e.doc"), names(editor.getFileInfoList()));
        assertEquals(2, changes.size());
        // With true and an empty list the image is cleared and e.doc stays, one file plus the add
        // row.
        adapter.addFileRefresh(new ArrayList<>(), true);
        assertEquals(Arrays.asList("e.doc"), names(editor.getFileInfoList()));
        assertEquals(2, rows());

        List<FileInfo> before = editor.getFileInfoList();
        FileInfo x = file("x.doc", 10);
        FileInfo gone = file("gone.doc", 10);
        new File(gone.getFilePath()).delete();
        // x twice plus a deleted file leaves a single x.doc, and the editor then reports a
        // different list object than before.
        adapter.replaceFile(Arrays.asList(x, x, gone));
        assertEquals(Arrays.asList("x.doc"), names(editor.getFileInfoList()));
        assertNotSame(before, editor.getFileInfoList());
        // Removing the last file sends an empty list, and no rows show, the add row included.
        adapter.removeFile(x);
        assertTrue(changes.get(changes.size() - 1).isEmpty());
        assertEquals(0, rows());
    }
}
