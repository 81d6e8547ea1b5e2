/*
 * Drives FileSearchActivity in Robolectric against a temporary storage tree. A typed keyword is
 * searched after a pause, and matches are listed case-insensitively, including subfolders. Picks
 * respect the count limit, and confirm returns them through FilePickerActivity. The other tests
 * page results by dragging past the end and check that a search overtaken by a newer keyword is
 * dropped. Results arrive asynchronously, so tests wait on the list's item count.
 */
package com.ralvalor.fileselector.ui.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.adapter.FileManagerListAdapter;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.bean.FileSelectorArgs;
import com.ralvalor.fileselector.example.Host;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FileSearchActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        FilePickerManager.clearSelectedFile();
    }

    private static RecyclerView list(Activity search) {
        return search.findViewById(R.id.fileselector_file_list);
    }

    /** Types keyword and waits until the list shows rows rows. */
    private static void type(Activity search, String keyword, int rows) throws Exception {
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        // The keyword doubles as the failure message, so a timeout names the search that never
        // reached the expected row count.
        assertTrue(keyword, Host.waitFor(() -> list(search).getAdapter().getItemCount() == rows, 15000));
    }

    /** Shows row (the end of the list when row is -1) in a 1000 px list. */
    private static View show(RecyclerView list, int row) {
        list.scrollToPosition(row < 0 ? list.getAdapter().getItemCount() - 1 : row);
        // findViewHolderForAdapterPosition only finds holders placed by a layout pass, so after
        // scrolling the list is measured and laid out at exactly 1000 by 1000 px.
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 1000, 1000);
        // For row -1 only the scroll to the last item matters, so no holder is looked up.
        return row < 0 ? null : list.findViewHolderForAdapterPosition(row).itemView;
    }

    @Test
    public void typingListsMatchesAfterPauseAndConfirmReturnsPicks() throws Exception {
        File root = Host.storage(tmp.newFolder("sdcard"));
        // Two names contain report in different case, one of them inside sub; notes.doc must never
        // match.
        for (String name : new String[]{"report1.doc", "sub/Report2.pdf", "notes.doc"}) {
            new File(root, name).getParentFile().mkdirs();
            Files.write(new File(root, name).toPath(), new byte[10]);
        }
        // The picker gets a limit of one file, so the second pick below runs into the limit.
        Intent toPicker = new Intent(Host.app(), FilePickerActivity.class).putExtra("file_picker_type", 1).putExtra("file_picker_max_nums", 1);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, toPicker).setup().get();
        picker.findViewById(R.id.et_search).performClick();
        // The search screen is built from the intent the picker started for a result, so its
        // extras are exactly what the picker sends.
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        FileSearchActivity search = Robolectric.buildActivity(FileSearchActivity.class, started.intent).setup().get();

        ((EditText) search.findViewById(R.id.et_search)).setText("rep");
        // Only 400 ms of main-looper time pass after typing rep, and the list must still be empty
        // at that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, list(search).getAdapter().getItemCount());
        // The upper-case keyword must match report1.doc and Report2.pdf alike.
        type(search, "REPORT", 2);
        show(list(search), 0).performClick();
        View bar = (View) search.findViewById(R.id.fileselector_file_manager_btn_confirm).getParent();
        // After one pick, the bar reads the limit string filled with 1 selected of 1 allowed.
        assertEquals(search.getString(R.string.fileselector_file_limit, 1, 1), ((TextView) bar.findViewById(R.id.fileselector_tv_count_limit)).getText().toString());
        show(list(search), 1).performClick();
        // A second pick past the limit of 1 only shows the tip toast.
        assertEquals(search.getString(R.string.fileselector_file_limit_tips, 1), ShadowToast.getTextOfLatestToast());

        bar.findViewById(R.id.fileselector_file_manager_btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        ArrayList<FileInfo> picked = shadowOf(search).getResultIntent().getParcelableArrayListExtra("tag_selected_storage");
        assertEquals(1, picked.size());
        // Row order is not fixed, so only the report prefix of the single pick is checked.
        assertTrue(picked.get(0).getFileName().toLowerCase().startsWith("report"));
        // Hands the search result back to the picker, which must finish with the same single file
        // under its own result key.
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, shadowOf(picker).getResultIntent().getParcelableArrayListExtra("file_picker_result_data").size());
    }

    @Test
    public void loadMoreAppendsNewKeywordReplacesEmptyClears() throws Exception {
        File root = Host.storage(tmp.newFolder("sdcard"));
        // There are 1001 files, qzx0 to qzx1000, so a first page of 1000 rows leaves exactly one
        // for load-more.
        for (int i = 0; i <= 1000; i++) {
            Files.write(new File(root, "qzx" + i + ".txt").toPath(), new byte[1]);
        }
        Intent intent = new Intent(Host.app(), FileSearchActivity.class).putExtra("tag_selected_args", new FileSelectorArgs());
        FileSearchActivity search = Robolectric.buildActivity(FileSearchActivity.class, intent).setup().get();
        type(search, "qzx", 1000);
        show(list(search), -1);
        View layout = search.findViewById(R.id.fileselector_layout_file_list);
        long t = SystemClock.uptimeMillis();
        // A drag from y 500 up to y 300 on the list, scrolled to its end, pulls up for the next
        // page, which must bring the count to 1001.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
        assertTrue(Host.waitFor(() -> list(search).getAdapter().getItemCount() == 1001, 15000));
        // qzx100 matches qzx100 and qzx1000, so the list is replaced by 2 rows rather than
        // appended to.
        type(search, "qzx100", 2);
        // An empty keyword must clear the list.
        type(search, "", 0);
    }

    @Test
    public void aSearchOvertakenByANewKeywordShowsNothing() throws Exception {
        File root = Host.storage(tmp.newFolder("sdcard"));
        for (String name : new String[]{"alpha.txt", "beta1.txt", "beta2.txt"}) {
            Files.write(new File(root, name).toPath(), new byte[1]);
        }
        Intent intent = new Intent(Host.app(), FileSearchActivity.class).putExtra("tag_selected_args", new FileSelectorArgs());
        FileSearchActivity search = Robolectric.buildActivity(FileSearchActivity.class, intent).setup().get();
        // Both typing pauses end before the first result is back; the clock stays short of a third pause.
        for (String keyword : new String[]{"alpha", "beta"}) {
            ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
            search.getKeyword(keyword);
        }
        // Polls in real time for up to 100 rounds of 20 ms, idling the main looper each round so
        // finished searches can post their rows.
        for (int i = 0; i < 100 && list(search).getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further wait gives the overtaken alpha search time to finish; the rows must still be
        // exactly the two beta files, so its late result is never shown.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        List<FileInfo> rows = ((FileManagerListAdapter) list(search).getAdapter()).getListData();
        assertEquals(Set.of("beta1.txt", "beta2.txt"), rows.stream().map(FileInfo::getFileName).collect(Collectors.toSet()));
        assertEquals(2, rows.size());
    }
}
