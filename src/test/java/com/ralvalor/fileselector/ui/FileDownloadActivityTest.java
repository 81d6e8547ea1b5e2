/*
 * Robolectric tests for FileDownloadActivity, using files served from a temporary folder, with
 * storage and the downloader bound through Host before each test. They drive the download button
 * through its states (download, stop, retry, resume, open with another app) by waiting for its
 * label and clickability. They also check the route taken for image files and for missing
 * parameters.
 */
package com.ralvalor.fileselector.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.eoa.commonutil.Pair;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.bean.FileOpenParam;
import com.ralvalor.fileselector.example.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File served;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Storage is a fresh temporary folder for each test, so a download from one test never
        // appears as already present in the next.
        Host.storage(tmp.newFolder("sdcard"));
        Host.bindDownloader();
        served = tmp.newFolder("server");
        // base is the served URL prefix; params pass plain names such as report.pdf, and the image
        // route shows them joined to base.
        base = Host.serve(served);
    }

    private byte[] serve(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the content repeatable for a given size and clearly
        // different from a zero-filled file.
        new Random(size).nextBytes(bytes);
        Files.write(new File(served, name).toPath(), bytes);
        return bytes;
    }

    private FileDownloadActivity open(String url, String name, long size) {
        FileOpenParam param = new FileOpenParam();
        param.setFileUrl(url);
        param.setFileName(name);
        param.setFileSize(size);
        Intent intent = new Intent(Host.app(), FileDownloadActivity.class).putExtra(FileDownloadActivity.PARAM_FILE_OPEN, param);
        return Robolectric.buildActivity(FileDownloadActivity.class, intent).setup().get();
    }

    private static String text(FileDownloadActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the wheel's private progress field by reflection; a finished download leaves it at
     * 360.
     */
    private static int wheel(FileDownloadActivity activity) throws Exception {
        Field progress = activity.myProgressWheel.getClass().getDeclaredField("progress");
        progress.setAccessible(true);
        return progress.getInt(activity.myProgressWheel);
    }

    private static boolean waitText(FileDownloadActivity activity, int res) throws InterruptedException {
        // Waits up to 10 s for the button to show the given label and become clickable again,
        // because the download finishes asynchronously.
        return Host.waitFor(() -> activity.getString(res).equals(text(activity, R.id.btn_download)) && activity.downloadBtn.isClickable(), 10000);
    }

    @Test
    public void downloadsWithProgressThenOpensWithAnotherApp() throws Exception {
        byte[] bytes = serve("report.pdf", 3000);
        FileDownloadActivity activity = open("report.pdf", "report.pdf", 3000);
        assertEquals("report.pdf", text(activity, R.id.tv_file_name));
        // 3000 bytes shows as 2.93 KB: 3000 / 1024 = 2.9297, rounded to two decimals.
        assertEquals("2.93 KB", text(activity, R.id.tv_file_download_size));
        assertEquals(R.drawable.fileselector_ic_pdf, shadowOf(activity.fileImage.getBackground()).getCreatedFromResId());

        activity.downloadBtn.performClick();
        assertEquals(activity.getString(R.string.fileselector_stop), text(activity, R.id.btn_download));
        assertEquals(View.VISIBLE, activity.myProgressWheel.getVisibility());
        assertTrue(waitText(activity, R.string.fileselector_open_file_by_third));
        assertEquals(360, wheel(activity));
        assertEquals(View.GONE, activity.myProgressWheel.getVisibility());
        // In the finished state the button starts ACTION_VIEW with a MIME type taken from the .pdf
        // name, and the data path holds the downloaded bytes.
        activity.downloadBtn.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertArrayEquals(bytes, Files.readAllBytes(new File(view.getData().getPath()).toPath()));

        // A second activity for the same file opens directly in the open state and points at the
        // same file, so the earlier download is reused.
        FileDownloadActivity again = open("report.pdf", "report.pdf", 3000);
        assertEquals(activity.getString(R.string.fileselector_open_file_by_third), text(again, R.id.btn_download));
        again.downloadBtn.performClick();
        assertEquals(view.getData(), shadowOf(again).getNextStartedActivity().getData());
    }

    @Test
    public void imageGoesToImageDetailRoute() {
        // An image name skips the download screen: the activity routes to image detail with base
        // plus the name as both pair values, then finishes.
        FileDownloadActivity activity = open("photo.jpg", "photo.jpg", 10);
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("/image_container/image_detail", route.getAction());
        @SuppressWarnings("unchecked")
        ArrayList<Pair<String, String>> urls = (ArrayList<Pair<String, String>>) route.getSerializableExtra("url_map");
        assertEquals(base + "photo.jpg", urls.get(0).first);
        assertEquals(base + "photo.jpg", urls.get(0).second);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noExtraOrImageWithoutUrlShowsToast() {
        // With no extra at all, the activity toasts and stays open with an unclickable button; an
        // image with a null URL toasts the same text but finishes instead.
        FileDownloadActivity activity = Robolectric.buildActivity(FileDownloadActivity.class).setup().get();
        assertEquals("传入参数为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing() && !activity.downloadBtn.isClickable());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowToast.reset();
        activity = open(null, "photo.png", 10);
        assertEquals("传入参数为空", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedDownloadOffersRetryAndPausedOneResumes() throws Exception {
        // A size of 0 hides the size text, and since nothing is served yet, the first download
        // fails and the button offers retry.
        FileDownloadActivity activity = open("later.txt", "later.txt", 0);
        assertEquals(View.GONE, activity.tvSize.getVisibility());
        activity.downloadBtn.performClick();
        assertTrue(waitText(activity, R.string.fileselector_retry));
        // 4 << 20 is 4 MiB, which is large enough for pause() to land while the retried download
        // is still running.
        byte[] bytes = serve("later.txt", 4 << 20);
        activity.downloadBtn.performClick();
        // pause() is called on the task directly; the button then offers resume, and resuming
        // completes with the full bytes.
        activity.downloadTask.pause();
        assertTrue(waitText(activity, R.string.fileselector_resume));
        activity.downloadBtn.performClick();
        assertTrue(waitText(activity, R.string.fileselector_open_file_by_third));
        activity.downloadBtn.performClick();
        assertArrayEquals(bytes, Files.readAllBytes(new File(shadowOf(activity).getNextStartedActivity().getData().getPath()).toPath()));
    }
}
