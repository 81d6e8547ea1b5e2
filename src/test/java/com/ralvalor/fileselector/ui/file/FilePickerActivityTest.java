package com.ralvalor.fileselector.ui.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.example.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void singlePickReturnsPath() throws Exception {
        File root = Host.storage(tmp.newFolder("sdcard"));
        File doc = new File(root, "a.doc");
        Files.write(doc.toPath(), new byte[10]);

        Intent intent = new Intent(Host.app(), FilePickerActivity.class).putExtra("file_picker_type", 0);
        FilePickerActivity activity = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.fileselector_file_viewpage);
        pager.setCurrentItem(2);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(Host.waitFor(() -> {
            View page = ((FileListFragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
            list[0] = page == null ? null : page.findViewById(R.id.fileselector_file_list);
            return list[0] != null && list[0].getAdapter().getItemCount() == 1;
        }, 5000));
        list[0].measure(1000, 1000);
        list[0].layout(0, 0, 1000, 1000);
        list[0].getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(doc.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringArrayExtra("file_picker_result_data")[0]);
    }
}
