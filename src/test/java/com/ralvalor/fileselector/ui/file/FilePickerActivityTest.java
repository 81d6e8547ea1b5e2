package com.ralvalor.fileselector.ui.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.android.providers.media.MediaIndexProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void singlePickReturnsPath() throws Exception {
        File root = tmp.newFolder("sdcard");
        File doc = new File(root, "a.doc");
        try (FileOutputStream out = new FileOutputStream(doc)) { out.write(new byte[10]); }
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");

        Intent intent = new Intent(app, FilePickerActivity.class).putExtra("file_picker_type", 0);
        ActivityController<FilePickerActivity> c = Robolectric.buildActivity(FilePickerActivity.class, intent).setup();
        for (int i = 0; i < 50; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        ViewPager pager = c.get().findViewById(com.ralvalor.fileselector.R.id.fileselector_file_viewpage);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        RecyclerView list = pager.getChildAt(2).findViewById(com.ralvalor.fileselector.R.id.fileselector_file_list);
        System.out.println("rows " + list.getAdapter().getItemCount() + " children " + pager.getChildCount());
        list.measure(1000, 1000); list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertEquals(doc.getAbsolutePath(), shadowOf(c.get()).getResultIntent().getStringArrayExtra("file_picker_result_data")[0]);
    }
}
