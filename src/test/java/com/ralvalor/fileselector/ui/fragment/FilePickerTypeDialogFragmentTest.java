/*
 * Shows the source-choice dialog on a resumed FragmentActivity and records what its listener hears
 * as strings in events. Passing no types hands the dialog null, which makes it offer every source.
 * A tap reports that source's type and dismisses the dialog; cancelling reports once and also
 * dismisses it, which shown() checks through the fragment manager.
 */
package com.ralvalor.fileselector.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralvalor.eoa.commonwidget.listener.OnDataSelectedListener;
import com.ralvalor.fileselector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTypeDialogFragmentTest {
    private final List<String> events = new ArrayList<>();
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * The listener is set after show, and the main looper is idled so the dialog's view exists
     * before tests read it.
     */
    private FilePickerTypeDialogFragment show(Integer... types) {
        FilePickerTypeDialogFragment dialog = FilePickerTypeDialogFragment.show(activity,
                types.length == 0 ? null : new ArrayList<>(List.of(types)));
        dialog.setOnDataSelectedListener(new OnDataSelectedListener<Integer>() {
            public void onSelected(Integer data) {
                events.add("selected " + data);
            }

            public void onSelectedCancel() {
                events.add("cancel");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private int visibility(FilePickerTypeDialogFragment dialog, int id) {
        return dialog.getView().findViewById(id).getVisibility();
    }

    private Object shown() {
        // Looks the dialog up by the tag it is shown under; null means it was dismissed.
        return activity.getSupportFragmentManager().findFragmentByTag("FilePickerTypeDialogFragment");
    }

    @Test
    public void offeredSourcesShowAndTapReportsItAndCloses() {
        FilePickerTypeDialogFragment dialog = show(FilePickerTypeDialogFragment.FILE_PICKER_TYPE_PHOTOGRAPH,
                FilePickerTypeDialogFragment.FILE_PICKER_TYPE_FILE);
        assertEquals(View.VISIBLE, visibility(dialog, R.id.picker_type_photograph));
        assertEquals(View.GONE, visibility(dialog, R.id.picker_type_album));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.picker_type_file));
        dialog.getView().findViewById(R.id.picker_type_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The file row reports FILE_PICKER_TYPE_FILE as 2, and only that one event arrives.
        assertEquals(List.of("selected 2"), events);
        assertNull(shown());
    }

    @Test
    public void allSourcesByDefaultEachWithItsTypeAndCancelReportsOnce() {
        int[] ids = {R.id.picker_type_photograph, R.id.picker_type_album, R.id.picker_type_file};
        for (int id : ids) {
            FilePickerTypeDialogFragment dialog = show();
            assertEquals(View.VISIBLE, visibility(dialog, id));
            dialog.getView().findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Photograph reports 1, album 0 and file 2; each tap closes its dialog, so a fresh one is
        // shown for every row.
        assertEquals(List.of("selected 1", "selected 0", "selected 2"), events);

        events.clear();
        FilePickerTypeDialogFragment dialog = show();
        // Showing again while one is up returns that same fragment instead of adding a second.
        assertSame(dialog, FilePickerTypeDialogFragment.show(activity));
        dialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), events);
        assertNull(shown());
    }
}
