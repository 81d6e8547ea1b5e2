/*
 * Robolectric tests for FileSelectorActivity over a temporary storage tree: docs holds a.txt,
 * b.txt, c.txt and sub/d.txt, and z.txt sits at the root. Helpers find the selector view in the
 * fragment container, pick out its list and crumb views by child position, lay the list out so
 * rows exist, and open or tick entries by name. The tests cover picking, the limit from
 * MAX_SELECT_FILE_NUM, recreation, two storage volumes as tabs, back navigation and the result
 * intent.
 */
package com.ralvalor.fileselector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.example.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileSelectorActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;
    private FileSelectorActivity activity;
    private ListView list;
    private ViewGroup crumbs;
    private TextView finish;

    @Before
    public void setUp() throws Exception {
        root = Host.storage(tmp.newFolder("sdcard"));
        File docs = new File(root, "docs");
        new File(docs, "sub").mkdirs();
        for (String name : new String[]{"docs/a.txt", "docs/b.txt", "docs/c.txt", "docs/sub/d.txt", "z.txt"}) {
            // Every file gets 10 bytes because getFileList drops entries whose length is 0.
            Files.write(new File(root, name).toPath(), new byte[10]);
        }
    }

    /** A device with a second storage volume at card. */
    public static class TwoStorages extends FileSelectorActivity {
        /**
         * Set before start, because Robolectric creates the activity itself; getExternalFilesDirs
         * turns it into card/Android/data/x/files, which getStorageDirectories cuts back to card.
         */
        static File card;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate so it is in place when the activity
            // inflates its views.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public File[] getExternalFilesDirs(String type) {
            // Entry 0 keeps the primary volume's directory, which getStorageDirectories skips;
            // entry 1 adds the second volume.
            return new File[]{super.getExternalFilesDirs(type)[0], new File(card, "Android/data/x/files")};
        }
    }

    private void start(Integer max) {
        start(FileSelectorActivity.class, max);
    }

    private void start(Class<? extends FileSelectorActivity> type, Integer max) {
        // The intent always names FileSelectorActivity; buildActivity creates type, and only the
        // extras matter.
        Intent intent = new Intent(Host.app(), FileSelectorActivity.class);
        if (max != null) {
            intent.putExtra(FileSelectorActivity.MAX_SELECT_FILE_NUM, max);
        }
        activity = Robolectric.buildActivity(type, intent).setup().get();
        finish = activity.findViewById(R.id.tv_file_selector_finish);
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.fileSelector_container).getView();
        // Only a single readable storage puts a FileSelector in the container; with two volumes
        // the tests use page, and with none the view is not a ViewGroup.
        if (view instanceof FileSelector) {
            use((ViewGroup) view);
        }
    }

    private void use(ViewGroup selector) {
        list = (ListView) selector.getChildAt(2);
        // Child 2 is the list, and the crumbs are the first child of the second child of the
        // header at child 0, so layout changes break these lookups.
        crumbs = (ViewGroup) ((ViewGroup) ((ViewGroup) selector.getChildAt(0)).getChildAt(1)).getChildAt(0);
    }

    /** Turns to the pager's page for storage and uses its selector. */
    private void page(ViewPager pager, int index, File storage) {
        pager.setCurrentItem(index);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup selector = (ViewGroup) pager.getChildAt(i);
            // Each page tags the first child of its header with its storage path, and that tag
            // finds the page, because the pager's child order need not follow page order.
            if (storage.getPath().equals(((ViewGroup) selector.getChildAt(0)).getChildAt(0).getTag())) {
                use(selector);
            }
        }
    }

    private int pos(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FileInfo info = (FileInfo) list.getAdapter().getItem(i);
            // A null name matches the return entry by its type, because that entry carries no file
            // name.
            if (name == null ? info.getFileType() == FileInfo.FILE_TYPE_RETURN : name.equals(info.getFileName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The laid-out row of the entry named name (null: the return row). */
    private View row(String name) {
        // An exact 1000 by 2000 measure makes the ListView create rows; getChildAt counts only
        // visible rows, hence the first visible position is subtracted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(pos(name) - list.getFirstVisiblePosition());
    }

    private void open(String name) {
        // performItemClick goes through the list's item click listener, the same path as tapping
        // the row.
        list.performItemClick(row(name), pos(name), 0);
    }

    private CheckBox tick(String name) {
        // Ticking clicks the row's checkbox rather than the row, which would open a folder.
        CheckBox box = row(name).findViewById(R.id.item_file_manager_file_check_box);
        box.performClick();
        return box;
    }

    private List<String> result() {
        List<String> paths = new ArrayList<>();
        // The result extra holds parcelled FileInfo entries; only their paths are compared.
        for (FileInfo info : shadowOf(activity).getResultIntent().<FileInfo>getParcelableArrayListExtra(FileSelectorActivity.FILE_INFO_LIST)) {
            paths.add(info.getFilePath());
        }
        return paths;
    }

    @Test
    public void picksInFolderAndFinishReturnsList() {
        start(2);
        // The finish label shows selected count over the limit, starting at 0/2.
        assertEquals("完成(0/2)", finish.getText().toString());
        open("docs");
        assertEquals(1, crumbs.getChildCount());
        assertEquals("docs", ((TextView) crumbs.getChildAt(0)).getText().toString());
        // Opening docs adds one crumb and lists a return row whose path is docs itself.
        assertEquals(new File(root, "docs").getPath(), ((FileInfo) list.getAdapter().getItem(pos(null))).getFilePath());
        tick("b.txt");
        tick("a.txt");
        assertEquals("完成(2/2)", finish.getText().toString());
        open(null);
        assertEquals(0, crumbs.getChildCount());
        // After going back, docs is at position 0 again at the root.
        assertEquals(0, pos("docs"));
        finish.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Paths come back in the order they were ticked, b.txt before a.txt, not in list order.
        assertEquals(List.of(new File(root, "docs/b.txt").getPath(), new File(root, "docs/a.txt").getPath()), result());
    }

    @Test
    public void recreatedActivityKeepsOneSelectorWithItsLimitAndCallback() {
        Intent intent = new Intent(Host.app(), FileSelectorActivity.class).putExtra(FileSelectorActivity.MAX_SELECT_FILE_NUM, 1);
        ActivityController<FileSelectorActivity> controller = Robolectric.buildActivity(FileSelectorActivity.class, intent).setup();
        // recreate() tears the activity down and rebuilds it; the rebuilt one must hold a single
        // selector fragment that still enforces the limit of 1.
        activity = controller.recreate().get();
        long selectors = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fileSelector_container).count();
        assertEquals(1, selectors);
        use((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.fileSelector_container).getView());
        finish = activity.findViewById(R.id.tv_file_selector_finish);
        assertTrue(tick("z.txt").isChecked());
        open("docs");
        // z.txt, picked at the root, stays counted after docs opens, so a.txt is refused at 1/1.
        assertFalse(tick("a.txt").isChecked());
        assertEquals("完成(1/1)", finish.getText().toString());
    }

    @Test
    public void countLimitRefusesTheExtraTickAndUntickFreesIt() {
        start(2);
        open("docs");
        tick("a.txt");
        tick("b.txt");
        CheckBox refused = tick("c.txt");
        // At 2/2 the third tick is refused and the box unchecks itself.
        assertFalse(refused.isChecked());
        assertEquals("完成(2/2)", finish.getText().toString());
        // Unticking a.txt frees a slot, so c.txt can then be ticked, and the result keeps tick
        // order: b, then c.
        assertFalse(tick("a.txt").isChecked());
        assertEquals("完成(1/2)", finish.getText().toString());
        assertTrue(tick("c.txt").isChecked());
        finish.performClick();
        assertEquals(List.of(new File(root, "docs/b.txt").getPath(), new File(root, "docs/c.txt").getPath()), result());

        start(null);
        // Without MAX_SELECT_FILE_NUM the limit is 1.
        assertEquals("完成(0/1)", finish.getText().toString());
        assertTrue(tick("z.txt").isChecked());
        open("docs");
        assertFalse(tick("a.txt").isChecked());
        assertEquals("完成(1/1)", finish.getText().toString());
    }

    @Test
    public void twoStoragesGetTabsSharingOneCap() throws Exception {
        // card is assigned before start because TwoStorages reads it during creation, and the
        // folder must exist to pass the readable check.
        File card = TwoStorages.card = tmp.newFolder("card");
        Files.write(new File(card, "e.txt").toPath(), new byte[10]);
        Files.write(new File(card, "f.txt").toPath(), new byte[10]);
        start(TwoStorages.class, 2);
        TabLayout tabs = activity.findViewById(R.id.tabLayout_file_selector);
        assertEquals(2, tabs.getTabCount());
        // The second tab carries the SD-card label.
        assertEquals(activity.getString(R.string.fileselector_sd_card), tabs.getTabAt(1).getText().toString());
        ViewPager pager = activity.findViewById(R.id.viewPager_file_selector);
        page(pager, 0, root);
        assertTrue(tick("z.txt").isChecked());
        page(pager, 1, card);
        assertTrue(tick("e.txt").isChecked());
        assertEquals("完成(2/2)", finish.getText().toString());
        // z.txt on the first volume and e.txt on the card fill the shared limit of 2, so f.txt is
        // refused.
        assertFalse(tick("f.txt").isChecked());
        page(pager, 0, root);
        open("docs");
        assertFalse(tick("a.txt").isChecked());
        // Back inside docs goes up one folder rather than closing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        finish.performClick();
        assertEquals(2, result().size());
        // Picks from both volumes come back; containsAll is used because the order across pages is
        // not asserted.
        assertTrue(result().containsAll(List.of(new File(root, "z.txt").getPath(), new File(card, "e.txt").getPath())));
    }

    @Test
    public void backGoesUpThenClosesAndEmptyFinishCancels() {
        start(3);
        open("docs");
        open("sub");
        // Two folder levels give two crumbs, and after going back one level, sub is listed first
        // at position 0.
        assertEquals(2, crumbs.getChildCount());
        assertEquals(0, pos("d.txt"));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, crumbs.getChildCount());
        assertEquals(0, pos("sub"));
        open("sub");
        ((ViewGroup) ((ViewGroup) list.getParent()).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(0, crumbs.getChildCount());
        assertEquals(0, pos("docs"));
        activity.onBackPressed();
        // At the root, back finishes the activity.
        assertTrue(activity.isFinishing());

        start(3);
        // Finishing with nothing ticked cancels with no result intent.
        finish.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());

        // Pointing the primary storage at a missing folder leaves no readable storage, so no
        // selector is shown and back cancels.
        ShadowEnvironment.setExternalStorageDirectory(new File(root, "missing").toPath());
        start(3);
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fileSelector_container).getView() instanceof ViewGroup);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
