/*
 * Sets up, under Robolectric, what a host app and the OS would give the library. storage() points
 * external storage at a folder, grants the storage permissions, registers MediaIndexProvider under
 * the authority "media" and sets disk stats. bindDownloader() creates FileDownloader's service and
 * hands its binder to bindService. serve() starts an HTTP server for a folder and stores its base
 * URL in a system property. waitFor() drives the main looper until a condition holds. Call
 * storage() before an activity is built, and serve() before anything resolves a relative file URL.
 */
package com.ralvalor.fileselector.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.providers.media.MediaIndexProvider;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.ralvalor.eoa.commonutil.FileUrlUtils;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as an app and the OS would play it under Robolectric: a folder stands for the
 * device's external storage, the storage permission is granted, the media-index stand-in answers
 * the authority "media", FileDownloader's service is bound, and a folder is served over HTTP on
 * 127.0.0.1 (its base URL goes into FileUrlUtils' setting).
 */
public class Host {

    /**
     * The application Robolectric created for the current run; every other helper here works on
     * its shadow.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets folder stand for external storage, grants storage and indexes it for the media store. */
    public static File storage(File folder) {
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        // Registers 1 << 20 (1048576) total, free and available blocks for "/", so StatFs reads of
        // that path see nonzero counts.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        return folder;
    }

    /** Binds FileDownloader's download service, which Robolectric does not start by itself. */
    public static void bindDownloader() {
        FileDownloadService.SeparateProcessService service =
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // All in one JVM: the new service just took FileDownloader's message flow, which the
        // caller's side must receive (as it does after the first bind), else callbacks stop.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // Once this binder is registered, a bindService call for the SeparateProcessService
        // component connects to this same in-JVM service instead of getting nothing.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), FileDownloadService.SeparateProcessService.class), service.onBind(null));
    }

    /** Serves the files of folder on 127.0.0.1 (with byte ranges); returns the base URL. */
    public static String serve(File folder) throws Exception {
        // Port 0 lets the OS choose a free port, and the real one is read back below; a backlog of
        // 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path without its leading slash is taken relative to folder, so "/a.pdf"
            // serves folder/a.pdf.
            File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
            if (!file.isFile()) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Without a Range header the whole file is sent: a 1000-byte file gives start 0 and
            // end 999.
            long length = file.length(), start = 0, end = length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                // The -1 limit keeps a trailing empty part, so "bytes=100-" splits to ["100", ""]
                // and end stays at length - 1, while "bytes=100-5000" on 1000 bytes caps end at
                // 999.
                String[] bounds = range.substring(6).split("-", -1);
                start = Long.parseLong(bounds[0]);
                end = bounds[1].isEmpty() ? end : Math.min(end, Long.parseLong(bounds[1]));
                exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            // Any Range header gives 206; the body length is end - start + 1, for example 100
            // bytes for 100-199.
            exchange.sendResponseHeaders(range == null ? 200 : 206, end - start + 1);
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                in.seek(start);
                byte[] buffer = new byte[8192];
                for (long left = end - start + 1; left > 0; ) {
                    // The cast cannot overflow, because the value is at most the buffer's 8192
                    // bytes.
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Under FileUrlUtils.FILE_SERVER_PROPERTY, so that a bare relative URL such as the one
        // download() sets can be served from here.
        System.setProperty(FileUrlUtils.FILE_SERVER_PROPERTY, base);
        return base;
    }

    /** Runs the main looper (and the worker threads' posts to it) until done holds, or timeoutMs. */
    public static boolean waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Advances the main looper's clock by 50 ms, running what worker threads have posted;
            // the sleep below gives those threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            // done is checked at least once, even with a timeout of 0, so the result is true
            // whenever the condition held on any pass.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }
}
