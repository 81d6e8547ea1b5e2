/*
 * Tests the two cards of FileDisplayFragment. A remote file shows as tap-to-download, fetches over
 * HTTP with a progress ring and then switches to the local card. Local files show as image, video
 * or generic file, with an optional delete icon. Each test serves one temporary folder at base and
 * points storage at another. Downloads are asynchronous, so tests wait on view visibility, and
 * tapping the local card must start ACTION_VIEW with a MIME type taken from the extension.
 */
package com.ralvalor.fileselector.ui.filedisplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralvalor.eoa.commonutil.EoaCacheFileConstant;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.example.Host;
import com.ralvalor.fileselector.ui.circleprogress.CircleProgress;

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
import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileDisplayFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    private File served;
    private String base;
    private FragmentActivity activity;
    private FileDisplayFragment fragment;

    @Before
    public void setUp() throws Exception {
        root = Host.storage(tmp.newFolder("sdcard"));
        Host.bindDownloader();
        served = tmp.newFolder("server");
        base = Host.serve(served);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new FileDisplayFragment();
        // commitNow attaches the fragment synchronously, so its views exist before any test reads
        // its fields.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private byte[] write(File folder, String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with size makes the content repeatable, and the returned bytes are
        // compared with the downloaded copy.
        new Random(size).nextBytes(bytes);
        Files.write(new File(folder, name).toPath(), bytes);
        return bytes;
    }

    private int percent() throws Exception {
        // The progress value is read straight from the private percent field by reflection.
        Field percent = CircleProgress.class.getDeclaredField("percent");
        percent.setAccessible(true);
        return percent.getInt(fragment.circleProgress);
    }

    private boolean showsLocal() throws InterruptedException {
        return Host.waitFor(() -> fragment.flShowRoot.getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void remoteCardDownloadsWithProgressThenShowsLocalFile() throws Exception {
        byte[] bytes = write(served, "notes.txt", 3000);
        fragment.setRemoteFile(base + "notes.txt", "notes.txt", 3000);
        assertEquals(View.VISIBLE, fragment.flDownloadRoot.getVisibility());
        assertEquals(View.GONE, fragment.flShowRoot.getVisibility());
        assertEquals("notes.txt", fragment.tvDownloadName.getText().toString());
        // 3000 bytes is 3000 / 1024 ≈ 2.93 KB.
        assertEquals("2.93 KB", fragment.tvDownloadSize.getText().toString());

        // The tap starts the download: the icon hides and the ring shows until the local card
        // appears at 100 percent.
        fragment.flDownloadRoot.performClick();
        assertEquals(View.GONE, fragment.ivDownload.getVisibility());
        assertEquals(View.VISIBLE, fragment.circleProgress.getVisibility());
        assertTrue(showsLocal());
        assertEquals(100, percent());
        assertEquals(View.GONE, fragment.flDownloadRoot.getVisibility());
        assertEquals(View.VISIBLE, fragment.llShowFile.getVisibility());
        assertEquals("notes.txt", fragment.tvShowName.getText().toString());
        assertEquals("2.93 KB", fragment.tvShowSize.getText().toString());
        assertEquals(R.drawable.fileselector_ic_txt, shadowOf(fragment.ivShowFile.getDrawable()).getCreatedFromResId());
        // The remote file was set without a delete listener, so the delete icon stays hidden.
        assertEquals(View.GONE, fragment.ivShowDelete.getVisibility());
        // The download is saved under the cache download folder by its display name, byte for
        // byte.
        File local = new File(EoaCacheFileConstant.getOACacheFileDownLoadPath(), "notes.txt");
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));

        fragment.flShowRoot.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(local.getAbsolutePath(), view.getData().getPath());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void failedDownloadReturnsToTapToDownloadAndKnownDownloadShowsLocal() throws Exception {
        // late.doc is not served yet, so the download fails. The icon returns, a failure toast
        // shows and the ring hides, and the declared size of 0 prints as 0 B.
        fragment.setRemoteFile(base + "late.doc", "late.doc", 0);
        fragment.flDownloadRoot.performClick();
        assertTrue(Host.waitFor(() -> fragment.ivDownload.getVisibility() == View.VISIBLE, 10000));
        assertEquals(activity.getString(R.string.fileselector_down_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, fragment.circleProgress.getVisibility());
        assertEquals("0 B", fragment.tvDownloadSize.getText().toString());

        // Once the file is served, a retry succeeds. With no declared size, the size label starts
        // empty and reads 2048 / 1024 = 2.00 KB only after a second of main-looper time.
        write(served, "late.doc", 2048);
        fragment.flDownloadRoot.performClick();
        assertTrue(showsLocal());
        assertEquals("", fragment.tvShowSize.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2.00 KB", fragment.tvShowSize.getText().toString());

        // Setting a name that is already downloaded goes straight to the local card, and the
        // download card gets no click listener.
        fragment.setRemoteFile(base + "late.doc", "late.doc", 2048);
        assertEquals(View.VISIBLE, fragment.flShowRoot.getVisibility());
        assertEquals(View.GONE, fragment.flDownloadRoot.getVisibility());
        assertTrue(!fragment.flDownloadRoot.hasOnClickListeners());
    }

    @Test
    public void localImageVideoAndDeleteIcon() throws Exception {
        write(root, "p.jpg", 100);
        write(root, "v.mp4", 100);
        boolean[] deleted = {false};
        // The delete listener passed here is run by the delete icon; 100 bytes print as 100.00 B,
        // unlike the 0 B shown for zero.
        fragment.setLocalFile(new File(root, "p.jpg").getPath(), "p.jpg", 100, v -> deleted[0] = true);
        assertEquals(View.VISIBLE, fragment.flShowImg.getVisibility());
        assertEquals(View.GONE, fragment.flShowVideo.getVisibility());
        assertEquals(View.GONE, fragment.llShowFile.getVisibility());
        assertEquals("100.00 B", fragment.tvShowSize.getText().toString());
        fragment.ivShowDelete.performClick();
        assertTrue(deleted[0]);

        // Without a listener the delete icon is hidden; an mp4 shows the video frame and opens as
        // video/mp4.
        fragment.setLocalFile(new File(root, "v.mp4").getPath(), "v.mp4", 100);
        assertEquals(View.VISIBLE, fragment.flShowVideo.getVisibility());
        assertEquals(View.GONE, fragment.flShowImg.getVisibility());
        assertEquals(View.GONE, fragment.ivShowDelete.getVisibility());
        fragment.flShowRoot.performClick();
        assertEquals("video/mp4", shadowOf(activity).getNextStartedActivity().getType());
    }
}
