/*
 * Robolectric tests for FilePickerActivity, started with type, count and per-file size extras over
 * a temporary storage folder. Each pager page lists files from one source. Helpers wait for a
 * page's list to reach a row count, lay it out, click rows by name and pull the refresh layout.
 * The tests cover single and multi pick, limits and bottom-bar totals, paging by pull, cancel, and
 * starts that close at once.
 */
package com.ralvalor.fileselector.ui.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.eoa.commonwidget.widget.ToolBarButtonType;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.adapter.FileManagerListAdapter;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.example.Host;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        // FilePickerManager's selection outlives an activity, so it is emptied after each test.
        FilePickerManager.clearSelectedFile();
    }

    private File storage() throws Exception {
        return Host.storage(tmp.newFolder("sdcard"));
    }

    private static File file(File dir, String name, int length, long modified) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[length]);
        file.setLastModified(modified);
        return file;
    }

    private static FilePickerActivity start(int type, int max, int perSize) {
        Intent intent = new Intent(Host.app(), FilePickerActivity.class).putExtra("file_picker_type", type)
                .putExtra("file_picker_max_nums", max).putExtra("file_picker_per_max_size", perSize);
        return Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
    }

    /** The list of tab index (0-3 load at start, the pager keeping 3 pages aside) once it shows rows rows. */
    private static RecyclerView page(FilePickerActivity activity, int index, int rows) throws Exception {
        ViewPager pager = activity.findViewById(R.id.fileselector_file_viewpage);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue("page " + index, Host.waitFor(() -> {
            // instantiateItem hands back the fragment for index; until its view exists and its
            // list holds exactly rows rows, the wait keeps polling.
            View page = ((FileListFragment) pager.getAdapter().instantiateItem(pager, index)).getView();
            list[0] = page == null ? null : page.findViewById(R.id.fileselector_file_list);
            return list[0] != null && list[0].getAdapter().getItemCount() == rows;
        }, 10000));
        layOut(list[0], false);
        return list[0];
    }

    /** Lays list out 1000 px high from row 0, or at its end for a pull up (so a pull reaches the refresh layout). */
    private static void layOut(RecyclerView list, boolean end) {
        // Scrolling to the last row first leaves the list at its end, so an upward pull reaches
        // the refresh layout instead of scrolling the list.
        list.scrollToPosition(end ? list.getAdapter().getItemCount() - 1 : 0);
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 1000, 1000);
    }

    private static void click(RecyclerView list, String name) {
        FileManagerListAdapter adapter = (FileManagerListAdapter) list.getAdapter();
        int row = adapter.getListData().stream().map(FileInfo::getFileName).collect(Collectors.toList()).indexOf(name);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** A pull on the refresh layout around list: down (dy > 0) refreshes, up loads more. */
    private static void pull(RecyclerView list, float dy) {
        View layout = (View) list.getParent();
        layOut(list, dy < 0);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share one time stamp; the touch moves from y 300 to 300 + dy, for
            // example to 100 for dy -200, which is an upward pull.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 300 : 300 + dy, 0));
        }
    }

    /** Text of the bottom bar's view id (rows hold a view with the size id too). */
    private static String bar(Activity activity, int id) {
        // Searching under the confirm button's parent makes the size id match the bar's view and
        // not a row's.
        View bar = (View) activity.findViewById(R.id.fileselector_file_manager_btn_confirm).getParent();
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    @Test
    public void singlePickReturnsPath() throws Exception {
        File doc = file(storage(), "a.doc", 10, 1000_000);
        FilePickerActivity activity = start(0, 9, 1000);
        // Page 2 lists a.doc; in single-pick mode (type 0) one row click finishes with its path as
        // the first entry of a string array.
        page(activity, 2, 1).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(doc.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringArrayExtra("file_picker_result_data")[0]);
    }

    @Test
    public void multiPickKeepsLimitsShowsTotalsAndReturnsPickOrder() throws Exception {
        File root = storage();
        File a = file(root, "a.doc", 10, 4000_000), b = file(root, "b.doc", 20, 3000_000);
        file(root, "c.doc", 30, 2000_000);
        file(root, "big.doc", 100, 1000_000);
        FilePickerActivity activity = start(1, 2, 100);
        // Page 3 shows all four .doc files.
        RecyclerView docs = page(activity, 3, 4);
        click(docs, "big.doc");
        // big.doc is 100 bytes against a per-file limit of 100, so it is refused with a toast
        // showing 100.00 B.
        assertEquals(activity.getString(R.string.fileselector_invalid_file_size, "100.00 B"), ShadowToast.getTextOfLatestToast());
        click(docs, "b.doc");
        click(docs, "a.doc");
        assertEquals(activity.getString(R.string.fileselector_file_limit, 2, 2), bar(activity, R.id.fileselector_tv_count_limit));
        // The total of b and a is 20 + 10 = 30 bytes.
        assertEquals("30.00 B", bar(activity, R.id.fileselector_tv_file_size));
        click(docs, "c.doc");
        // A third pick past the limit of 2 toasts the max hint and leaves the count at 2.
        assertEquals(activity.getString(R.string.fileselector_max_file_hint, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(2, FilePickerManager.getSelectedCount());

        activity.findViewById(R.id.fileselector_file_manager_btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<FileInfo> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("file_picker_result_data");
        // The result holds FileInfo entries in pick order, b before a.
        assertEquals(Arrays.asList(b.getPath(), a.getPath()), result.stream().map(FileInfo::getFilePath).collect(Collectors.toList()));
    }

    @Test
    public void pagesLoadFromTheirSourcesRefreshAndLoadMore() throws Exception {
        File root = storage();
        file(root, "eoa/download/oa.zip", 5, 1000_000);
        file(root, "tencent/MicroMsg/Download/wx.rar", 5, 1000_000);
        for (int i = 0; i <= 100; i++) {
            file(root, "docs/d" + i + ".txt", 1, 1000_000 + i * 1000L);
        }
        FilePickerActivity activity = start(1, 9, 1000);
        RecyclerView oa = page(activity, 0, 1);
        assertEquals("oa.zip", ((FileManagerListAdapter) oa.getAdapter()).getListData().get(0).getFileName());
        pull(oa, -200);
        // A condition that is never true makes waitFor simply wait the full 300 ms, giving a
        // load-more on the one-row page time to add anything; none is added.
        Host.waitFor(() -> false, 300);
        assertEquals(1, oa.getAdapter().getItemCount());
        assertEquals("wx.rar", ((FileManagerListAdapter) page(activity, 1, 1).getAdapter()).getListData().get(0).getFileName());

        // 101 documents load as a first batch of 100; an upward pull loads the last one, and a
        // downward pull refreshes back to 100.
        RecyclerView docs = page(activity, 3, 100);
        pull(docs, -200);
        assertTrue(Host.waitFor(() -> docs.getAdapter().getItemCount() == 101, 10000));
        pull(docs, 200);
        assertTrue(Host.waitFor(() -> docs.getAdapter().getItemCount() == 100, 10000));
    }

    @Test
    public void cancelClearsAndBadStartsClose() throws Exception {
        storage();
        FileInfo held = new FileInfo();
        held.setFilePath("/held.doc");
        // 1536 bytes shows as 1.50 KB, and the held entry counts as 1 of the default limit of 9.
        held.setFileLength(1536);
        Intent intent = new Intent(Host.app(), FilePickerActivity.class).putExtra("file_picker_type", 1)
                .putParcelableArrayListExtra("file_picker_selected_data", new ArrayList<>(Arrays.asList(held)));
        FilePickerActivity activity = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.fileselector_file_limit, 1, 9), bar(activity, R.id.fileselector_tv_count_limit));
        assertEquals("1.50 KB", bar(activity, R.id.fileselector_tv_file_size));
        View toolbar = activity.findViewById(R.id.file_picker_toolbar);
        // The toolbar's first left button cancels: the result is CANCELED and the shared selection
        // is cleared, including the held entry.
        toolbar.findViewWithTag(ToolBarButtonType.LEFT_FIRST_BUTTON).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(0, FilePickerManager.getSelectedCount());

        Intent noType = new Intent(Host.app(), FilePickerActivity.class);
        // A missing type, a limit of 0 or denied read permission each close the activity at start;
        // a limit of 1 does not.
        assertTrue(Robolectric.buildActivity(FilePickerActivity.class, noType).setup().get().isFinishing());
        assertTrue(start(1, 0, 1000).isFinishing());
        assertFalse(start(1, 1, 1000).isFinishing());
        shadowOf(Host.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(start(1, 9, 1000).isFinishing());
    }
}
