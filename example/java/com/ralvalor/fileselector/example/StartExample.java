/*
 * Plays the host app that opens one of the library's screens, chosen by system properties. Each
 * screen method first fakes storage through Host, builds the activity from an Intent and waits for
 * its lists to fill. It then prints the texts with show(), taps up to two rows with pick(), and
 * presses confirm through confirm(), which prints the result code and the FileInfo list returned
 * under a screen-specific extra key. rows() lays a list out tall enough that every row exists as a
 * child before it is read or clicked. download() also starts the HTTP server and binds the
 * download service, and prints where the file ended up.
 */
package com.ralvalor.fileselector.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralvalor.eoa.commonutil.MediaFile;
import com.ralvalor.eoa.commonutil.Pair;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.fileselector.bean.FileOpenParam;
import com.ralvalor.fileselector.bean.FileSelectorArgs;
import com.ralvalor.fileselector.ui.FileDownloadActivity;
import com.ralvalor.fileselector.ui.FileSelectorActivity;
import com.ralvalor.fileselector.ui.file.FilePickerActivity;
import com.ralvalor.fileselector.ui.file.FileSearchActivity;
import com.ralvalor.fileselector.ui.fileManager.FileManagerActivity;
import com.ralvalor.fileselector.utils.DownloadUtil;
import com.ralvalor.fileselector.utils.FileSelectorFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: plays the host app that opens one of the library's screens. Run it with
 * -Dscreen=picker|search|manager|selector|download -Dfolder=/some/folder (see README); it prints
 * what the screen shows, picks a row or two as a user would, confirms and prints the result.
 * Not a test: JUnit is only the way Robolectric runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Without -Dscreen the picker runs, but -Dfolder has no default and its absence only
        // prints the usage line.
        String screen = System.getProperty("screen", "picker");
        if (System.getProperty("folder") == null) {
            System.out.println("usage: -Dscreen=picker|search|manager|selector|download -Dfolder=/path/to/folder");
            return;
        }
        // Made absolute because the manager screen is given this path as its root and prints it
        // back.
        File folder = new File(System.getProperty("folder")).getAbsoluteFile();
        System.out.println("== " + screen + " on " + folder);
        switch (screen) {
            case "picker": picker(folder); break;
            case "search": search(folder); break;
            case "manager": manager(folder); break;
            case "selector": selector(folder); break;
            case "download": download(folder); break;
            default: System.out.println("unknown screen; use picker, search, manager, selector or download");
        }
    }

    /** Multi pick over the folder as external storage: tab titles, rows of loaded tabs, two picks, OK. */
    private void picker(File folder) throws Exception {
        Host.storage(folder);
        Intent intent = new Intent(Host.app(), FilePickerActivity.class).putExtra("file_picker_type", 1);
        Activity activity = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.fileselector_file_viewpage);
        // The "all" tab's first page coming in stands for the pager's loads; a moment more for the rest.
        Host.waitFor(() -> list(activity, pager, 2) != null && list(activity, pager, 2).getAdapter().getItemCount() > 0, 10000);
        // done never holds, so this is a fixed half-second of looper time for the other tabs to
        // load.
        Host.waitFor(() -> false, 500);
        show(activity, new ArrayList<>()); // the tab strip's titles follow, one per tab
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            RecyclerView list = list(activity, pager, i);
            // A tab whose fragment has not been created gives a null list; it is printed with a
            // note and no rows.
            System.out.println("tab " + pager.getAdapter().getPageTitle(i) + ":" + (list == null ? " (not loaded: more than 3 tabs from the current one)" : ""));
            for (View row : list == null ? new ArrayList<View>() : rows(list)) {
                System.out.println("  " + texts(row));
            }
        }
        // The two picks always come from tab 2, the one waited for above.
        pick(rows(list(activity, pager, 2)));
        confirm(activity, R.id.fileselector_file_manager_btn_confirm, "file_picker_result_data");
    }

    /** Types a keyword (-Dkeyword, else the first file's name) and waits for the pause. */
    private void search(File folder) throws Exception {
        Host.storage(folder);
        // The fallback drops the last extension: "report.final.pdf" gives "report.final"; with no
        // files in the folder the keyword is "".
        String keyword = System.getProperty("keyword", files(folder).isEmpty() ? "" : files(folder).get(0).getName().replaceAll("\\.[^.]*$", ""));
        Intent intent = new Intent(Host.app(), FileSearchActivity.class).putExtra("tag_selected_args", args(null));
        Activity activity = Robolectric.buildActivity(FileSearchActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.fileselector_file_list);
        ((TextView) activity.findViewById(R.id.et_search)).setText(keyword);
        Host.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000);
        show(activity, rows(list));
        pick(rows(list));
        confirm(activity, R.id.fileselector_file_manager_btn_confirm, "tag_selected_storage");
    }

    /** Browses the folder as the phone storage's root (what the picker's storage switch opens). */
    private void manager(File folder) throws Exception {
        Host.storage(folder);
        FileInfo root = new FileInfo();
        // The root is named with the phone-storage string, and the same name goes into the args as
        // the current storage name, so both extras describe one storage.
        root.setFileName(Host.app().getString(R.string.fileselector_file_type_phone));
        root.setFilePath(folder.getAbsolutePath());
        Intent intent = new Intent(Host.app(), FileManagerActivity.class)
                .putExtra("tag_selected_storage", root)
                .putExtra("tag_selected_args", args(root.getFileName()));
        Activity activity = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.fileselector_file_manager_list);
        Host.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000);
        show(activity, rows(list));
        List<View> files = new ArrayList<>();
        for (View row : rows(list)) {
            if (row.findViewById(R.id.fileselector_file_chk_box).getVisibility() == View.VISIBLE) {
                files.add(row); // file rows have a checkbox, folder rows do not
            }
        }
        pick(files);
        confirm(activity, R.id.fileselector_file_manager_btn_confirm, "tag_selected_storage");
    }

    /** Folder selector with a limit of 2: breadcrumbs and entries, two files checked, finish. */
    private void selector(File folder) throws Exception {
        Host.storage(folder);
        Intent intent = new Intent(Host.app(), FileSelectorActivity.class).putExtra("maxSelectFileNum", 2);
        Activity activity = Robolectric.buildActivity(FileSelectorActivity.class, intent).setup().get();
        // FileSelector, the fragment's view, holds the breadcrumbs, a divider and the list
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fileSelector_container);
        // Child index 2 is the list, after the breadcrumbs at 0 and the divider at 1; another
        // layout order would make this cast or lookup fail.
        ViewGroup list = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(2);
        show(activity, rows(list));
        List<View> boxes = new ArrayList<>();
        for (View row : rows(list)) {
            // Rows without that checkbox are skipped, so only rows that have one are picked, and
            // pick() prints the checkbox's parent row.
            if (row.findViewById(R.id.item_file_manager_file_check_box) != null) {
                boxes.add(row.findViewById(R.id.item_file_manager_file_check_box)); // files pick by their checkbox
            }
        }
        pick(boxes);
        // This screen returns its list under "fileInfoList", not under the keys the picker and
        // manager use.
        confirm(activity, R.id.tv_file_selector_finish, "fileInfoList");
    }

    /**
     * Downloads a non-image file of the folder (-Dfile, else the first) from the local HTTP server
     * into the OA download folder of a fresh external storage, then taps again to open it.
     */
    private void download(File folder) throws Exception {
        // A new temporary directory is the storage, so the download folder starts empty and the
        // file is fetched rather than found complete.
        File storage = Host.storage(Files.createTempDirectory("storage").toFile());
        // Server and service come before the activity is built, because the screen reads the base
        // URL and needs the bound service once the button is clicked.
        Host.serve(folder);
        Host.bindDownloader();
        String wanted = System.getProperty("file");
        File file = null;
        for (File f : files(folder)) {
            // With -Dfile only the exact name matches, even an image; without it, the file == null
            // test keeps the first non-image in sorted order.
            if (wanted != null ? f.getName().equals(wanted) : file == null && !MediaFile.isImageFileType(f.getName())) {
                file = f; // an image would go to the image-detail route instead
            }
        }
        if (file == null) {
            System.out.println("no such file (or no file other than images) in the folder");
            return;
        }
        FileOpenParam param = new FileOpenParam();
        param.setFileName(file.getName());
        param.setFileSize(file.length());
        // Encodes the name as a URI path, so "my file.pdf" becomes "my%20file.pdf", relative to
        // the server's base URL.
        param.setFileUrl(new URI(null, null, file.getName(), null).getRawPath()); // relative: FileUrlUtils' setting
        Intent intent = new Intent(Host.app(), FileDownloadActivity.class).putExtra(FileDownloadActivity.PARAM_FILE_OPEN, param);
        Activity activity = Robolectric.buildActivity(FileDownloadActivity.class, intent).setup().get();
        System.out.println("storage: " + storage + ", url: " + param.getFileUrl());
        show(activity, new ArrayList<>());
        // An image makes the screen start another route and finish at once; the url_map extra of
        // the started Intent is printed as pairs.
        if (activity.isFinishing()) { // an image: the screen started the image-detail route and finished
            Intent route = shadowOf(activity).getNextStartedActivity();
            StringBuilder urls = new StringBuilder();
            for (Object pair : (List<?>) route.getSerializableExtra("url_map")) {
                urls.append(" ").append(((Pair<?, ?>) pair).first).append(" = ").append(((Pair<?, ?>) pair).second);
            }
            System.out.println("started: action " + route.getAction() + " (the route), url_map:" + urls);
            return;
        }
        View button = activity.findViewById(R.id.btn_download);
        button.performClick();
        // Stops when the loading background is gone or the button reads the retry text, giving at
        // most 20 seconds for the download.
        Host.waitFor(() -> activity.findViewById(R.id.img_loadingbg).getVisibility() == View.GONE
                || activity.getString(R.string.fileselector_retry).equals(((TextView) button).getText().toString()), 20000);
        // The singleton remembers the save path for this URL from the screen's own status or
        // download call, so no file name is needed here.
        String path = DownloadUtil.getInstance(activity).getFilePath(param.getFileUrl());
        System.out.println("after download: " + texts(activity.getWindow().getDecorView()));
        System.out.println("downloaded: " + path + " (" + new File(path).length() + " bytes, exists " + new File(path).exists() + ")");
        // The second click on the same button opens the finished file; the started Intent is read
        // from the application's shadow.
        button.performClick();
        Intent open = shadowOf(Host.app()).getNextStartedActivity();
        System.out.println("opens: " + (open == null ? "nothing" : open.getAction() + " " + open.getData() + " " + open.getType()));
    }

    /**
     * Picker type 1 with at most 9 files, as passed to the search and manager screens; a null
     * storage name is what search uses.
     */
    private static FileSelectorArgs args(String storageName) {
        FileSelectorArgs args = new FileSelectorArgs();
        args.setPickerType(1);
        args.setMaxCount(9);
        args.setCurrentStorageName(storageName);
        return args;
    }

    private static List<File> files(File folder) {
        List<File> files = new ArrayList<>();
        // listFiles gives null when folder is not a readable directory, which yields an empty
        // list.
        File[] all = folder.listFiles();
        if (all != null) {
            // Sorting makes "the first file" stable for search and download.
            Arrays.sort(all);
            for (File f : all) {
                if (f.isFile()) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    /** The list of the pager's tab i, if its fragment exists (FragmentPagerAdapter's tag). */
    private static RecyclerView list(Activity activity, ViewPager pager, int i) {
        Fragment page = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
        // "android:switcher:<pagerId>:<i>" is the tag FragmentPagerAdapter gives its pages; a
        // missing fragment or view gives null.
        return page == null || page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.fileselector_file_list);
    }

    /** Lays a list out tall enough to hold every row, as a screen would, and returns the rows. */
    private static List<View> rows(ViewGroup list) {
        // A fixed 1080 x 20000 px exact size makes a RecyclerView create rows for everything that
        // fits, not only one screenful, so clicks and prints see them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Visible texts (hints in brackets) outside lists, pagers and tab strips, joined with " | ". */
    private static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.add(text.getText().toString());
            } else if (text.getHint() != null) {
                out.add("[" + text.getHint() + "]");
            }
        }
        // Lists, pagers and tab strips are not entered, so the screen line stays short; their rows
        // are printed through rows() instead.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView || view instanceof AdapterView
                || view instanceof ViewPager || view instanceof TabLayout)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void show(Activity activity, List<View> rows) {
        System.out.println("screen: " + texts(activity.getWindow().getDecorView()));
        for (View row : rows) {
            System.out.println("  " + texts(row));
        }
    }

    /** Taps the first two of views as a user would. */
    private static void pick(List<View> views) {
        // Takes at most two views; with fewer it taps what there is, and with none it does
        // nothing.
        for (View view : views.subList(0, Math.min(2, views.size()))) {
            view.performClick();
            // A view whose parent is the list is a row itself; otherwise its direct parent is
            // taken as the row.
            View row = view.getParent() instanceof RecyclerView ? view : (View) view.getParent(); // a checkbox's row
            System.out.println("picked: " + texts(row));
        }
    }

    /** Taps the confirm button and prints the result the screen returns. */
    private static void confirm(Activity activity, int button, String key) {
        System.out.println("after picks: " + texts(activity.getWindow().getDecorView()));
        activity.findViewById(button).performClick();
        int code = shadowOf(activity).getResultCode();
        Intent data = shadowOf(activity).getResultIntent();
        // Codes other than OK and CANCELED are printed as their number.
        System.out.println("result: " + (code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : code)
                + ", finishing " + activity.isFinishing());
        // With no result Intent, or no list under key, only the code line is printed.
        List<FileInfo> files = data == null ? null : data.getParcelableArrayListExtra(key);
        for (int i = 0; files != null && i < files.size(); i++) {
            System.out.println("  " + key + "[" + i + "]: " + files.get(i).getFilePath() + " (" + FileSelectorFileUtil.formatFromSize(files.get(i).getFileLength()) + ")");
        }
    }
}
