/*
 * Exercises FileManagerActivity, the storage browser the picker opens. It covers browsing into
 * folders and back, picking under a count limit and returning the selection through
 * FilePickerActivity. It also covers closing on back at the storage root and switching storage
 * through StorageTypeSwitchDialogFragment. One test calls ListFileObservers directly to check that
 * a later listing wins, and another shadows ContextImpl to report extra external storage folders.
 * Helpers lay lists out so rows can be tapped, and they wait on listed names because listings
 * arrive asynchronously.
 */
package com.ralvalor.fileselector.ui.fileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.eoa.commonwidget.widget.ToolBarButtonType;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.adapter.FileManagerListAdapter;
import com.ralvalor.fileselector.adapter.StorageSwitchAdapter;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.bean.FileSelectorArgs;
import com.ralvalor.fileselector.example.Host;
import com.ralvalor.fileselector.executor.ListFileObservers;
import com.ralvalor.fileselector.executor.OnListFileListener;
import com.ralvalor.fileselector.ui.file.FilePickerActivity;
import com.ralvalor.fileselector.ui.file.FilePickerManager;
import com.ralvalor.fileselector.ui.fragment.StorageTypeSwitchDialogFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        FilePickerManager.clearSelectedFile();
    }

    /** external storage holding docs/d.txt and a.txt */
    private File storage() throws Exception {
        File root = Host.storage(tmp.newFolder("sdcard"));
        new File(root, "docs").mkdir();
        Files.write(new File(root, "docs/d.txt").toPath(), new byte[20]);
        Files.write(new File(root, "a.txt").toPath(), new byte[10]);
        return root;
    }

    /**
     * A pick at /held.doc outside the browsed tree, used to show that earlier picks stay in the
     * result and count against the limit.
     */
    private static FileInfo held() {
        FileInfo held = new FileInfo();
        held.setFilePath("/held.doc");
        held.setFileLength(1);
        return held;
    }

    /** The manager as the picker starts it, on root, with a count limit of max (null: no arguments extra). */
    private static FileManagerActivity manager(File root, Integer max) {
        FileInfo rootInfo = new FileInfo();
        rootInfo.setFilePath(root.getPath());
        // The starting folder travels as a FileInfo under tag_selected_storage.
        Intent intent = new Intent(Host.app(), FileManagerActivity.class).putExtra("tag_selected_storage", rootInfo);
        if (max != null) {
            FileSelectorArgs args = new FileSelectorArgs();
            args.setMaxCount(max);
            intent.putExtra("tag_selected_args", args);
        }
        return Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
    }

    private static View row(RecyclerView list, int row) {
        // Lays the list out at a fixed 1000 px so row holders exist for
        // findViewHolderForAdapterPosition.
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Opens the storage switch dialog of activity. */
    private static StorageTypeSwitchDialogFragment openSwitch(FragmentActivity activity) {
        activity.findViewById(R.id.fileselector_btn_storage_switch_lay).performClick();
        // Idling lets the dialog's fragment transaction commit before the dialog is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (StorageTypeSwitchDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StorageTypeSwitchDialogFragment");
    }

    private static void switchStorage(FragmentActivity activity, int row) {
        row(openSwitch(activity).getView().findViewById(R.id.fileselector_storage_switch_list), row).performClick();
        // Idles so whatever the row click posts has run before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the manager lists names, then taps the row named tap (if any). */
    private static void shows(Activity manager, String tap, String... names) throws Exception {
        RecyclerView list = manager.findViewById(R.id.fileselector_file_manager_list);
        // Names must match in exact order, so this also checks that the folder docs is listed
        // before the file a.txt.
        assertTrue(Arrays.toString(names), Host.waitFor(() -> Arrays.asList(names).equals(
                ((FileManagerListAdapter) list.getAdapter()).getListData().stream().map(FileInfo::getFileName).collect(Collectors.toList())), 10000));
        if (tap != null) {
            // indexOf gives -1 when tap is not among names, so the holder lookup fails instead of
            // tapping some other row.
            row(list, Arrays.asList(names).indexOf(tap)).performClick();
        }
    }

    @Test
    public void browsesPicksAndThePickerReturnsTheWholeSelection() throws Exception {
        File root = storage();
        // The picker starts with held already selected, so the final result must list it ahead of
        // the file picked here.
        Intent toPicker = new Intent(Host.app(), FilePickerActivity.class).putExtra("file_picker_type", 1)
                .putParcelableArrayListExtra("file_picker_selected_data", new ArrayList<>(Arrays.asList(held())));
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, toPicker).setup().get();
        // Row 1 of the switch dialog starts the manager for a result, labelled with the phone
        // storage name.
        switchStorage(picker, 1);
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, started.intent).setup().get();
        assertEquals(manager.getString(R.string.fileselector_file_type_phone), ((TextView) manager.findViewById(R.id.fileselector_btn_storage_switch)).getText().toString());

        // Taps docs to enter it, then taps d.txt to pick it; the navigator then leads back to the
        // root listing.
        shows(manager, "docs", "docs", "a.txt");
        shows(manager, "d.txt", "d.txt");
        manager.findViewById(R.id.fileselector_file_manager_navigator).performClick();
        shows(manager, null, "docs", "a.txt");
        manager.findViewById(R.id.fileselector_file_manager_btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());

        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<FileInfo> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("file_picker_result_data");
        // Earlier picks come first: held, then d.txt by its full path under root.
        assertEquals(Arrays.asList("/held.doc", new File(root, "docs/d.txt").getPath()),
                result.stream().map(FileInfo::getFilePath).collect(Collectors.toList()));
    }

    @Test
    public void backGoesUpThenClosesAtRootAndLimitsHold() throws Exception {
        File root = storage();
        FilePickerManager.addSelectedFile(held());
        FileManagerActivity manager = manager(root, 1);
        // With held already picked and a limit of 1, tapping a.txt must be refused with the tip
        // toast, leaving the count at 1.
        shows(manager, "a.txt", "docs", "a.txt");
        assertEquals(manager.getString(R.string.fileselector_file_limit_tips, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(1, FilePickerManager.getSelectedCount());
        shows(manager, "docs", "docs", "a.txt");
        shows(manager, null, "d.txt");
        // Back inside docs returns to the root listing without finishing; back at the root
        // finishes with RESULT_CANCELED.
        manager.onBackPressed();
        shows(manager, null, "docs", "a.txt");
        assertFalse(manager.isFinishing());
        manager.onBackPressed();
        assertTrue(manager.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(manager).getResultCode());

        manager = manager(root, 1);
        // Choosing row 0 of the switch list finishes the manager with RESULT_OK and returns the
        // one pick still held in the shared selection.
        switchStorage(manager, 0);
        assertTrue(manager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        assertEquals(1, shadowOf(manager).getResultIntent().getParcelableArrayListExtra("tag_selected_storage").size());

        manager = manager(root, null);
        shows(manager, null, "docs", "a.txt");
        // Without an arguments extra, the limit label uses the default max count of a new
        // FileSelectorArgs, and the count reads 1 because held is still selected.
        assertEquals(manager.getString(R.string.fileselector_file_limit, 1, new FileSelectorArgs().getMaxCount()),
                ((TextView) manager.findViewById(R.id.fileselector_tv_count_limit)).getText().toString());
    }

    @Test
    public void aListingOvertakenByANewerOneReportsNothing() throws Exception {
        File a = tmp.newFolder("a"), b = tmp.newFolder("b");
        // 200 files make listing a slower, so listing b starts while it is still running.
        for (int i = 0; i < 200; i++) {
            Files.write(new File(a, i + ".txt").toPath(), new byte[1]);
        }
        Files.write(new File(b, "b.txt").toPath(), new byte[1]);
        // Thread-safe lists, because the listeners may be called off the test thread while it
        // reads them.
        List<List<FileInfo>> first = new CopyOnWriteArrayList<>(), second = new CopyOnWriteArrayList<>();
        OnListFileListener toFirst = first::add, toSecond = second::add;
        ListFileObservers.startListPathFiles(a.getPath(), toFirst);
        ListFileObservers.startListPathFiles(b.getPath(), toSecond);
        assertTrue(Host.waitFor(() -> !second.isEmpty(), 5000));
        // After the first callback for b, a further 300 ms catches any extra delivery; b must be
        // reported exactly once, with b.txt first.
        Thread.sleep(300);
        assertEquals(1, second.size());
        assertEquals("b.txt", second.get(0).get(0).getFileName());
    }

    private static void tap(StorageTypeSwitchDialogFragment dialog, ToolBarButtonType button) {
        // Toolbar buttons are found by their ToolBarButtonType tag, and idling runs what the tap
        // posts.
        dialog.getView().findViewById(R.id.fileselector_storage_toolbar).findViewWithTag(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device with an SD card and a USB drive beside its external storage. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCard extends ShadowContextImpl {
        /**
         * Set by the test before the activity starts; it is static because Robolectric creates the
         * shadow instance itself.
         */
        static File[] dirs;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // Returns the same array whatever type is asked for.
            return dirs;
        }
    }

    @Test
    @Config(shadows = SdCard.class)
    public void storageSwitchDialogOffersPhoneThenSdAndSwitchesTheList() throws Exception {
        File root = storage();
        File sd = tmp.newFolder("sd"), usb = tmp.newFolder("usb");
        // Each entry is an app files folder below a storage root: the main storage, the sd folder
        // and the usb folder.
        SdCard.dirs = new File[]{new File(root, "Android/data/x/files"), new File(sd, "Android/data/x/files"), new File(usb, "Android/data/x/files")};
        Files.write(new File(sd, "sd.txt").toPath(), new byte[5]);
        FileManagerActivity manager = manager(root, 9);
        shows(manager, null, "docs", "a.txt");
        StorageTypeSwitchDialogFragment dialog = openSwitch(manager);
        // After the left toolbar button, the list must read all, phone and SD, in that order.
        tap(dialog, ToolBarButtonType.LEFT_FIRST_BUTTON);
        RecyclerView rows = dialog.getView().findViewById(R.id.fileselector_storage_switch_list);
        assertEquals(Arrays.asList(manager.getString(R.string.fileselector_file_type_all), manager.getString(R.string.fileselector_file_type_phone),
                manager.getString(R.string.fileselector_file_type_sd)), ((StorageSwitchAdapter) rows.getAdapter()).getListData().stream().map(FileInfo::getFileName).collect(Collectors.toList()));
        assertTrue(dialog.isAdded());
        // Picking the SD row closes the dialog, relabels the switch button and lists the root of
        // sd.
        row(rows, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertEquals(manager.getString(R.string.fileselector_file_type_sd), ((TextView) manager.findViewById(R.id.fileselector_btn_storage_switch)).getText().toString());
        shows(manager, null, "sd.txt");
        dialog = openSwitch(manager);
        // The right toolbar button closes the dialog without changing storage.
        tap(dialog, ToolBarButtonType.RIGHT_FIRST_BUTTON);
        assertFalse(dialog.isAdded());
        // At the sd root the navigator stays on sd.txt, and back there finishes the manager.
        manager.findViewById(R.id.fileselector_file_manager_navigator).performClick();
        shows(manager, null, "sd.txt");
        manager.onBackPressed();
        assertTrue(manager.isFinishing());
    }
}
