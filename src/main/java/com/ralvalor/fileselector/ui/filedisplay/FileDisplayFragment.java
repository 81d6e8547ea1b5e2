/*
 * Shows a single file either as a remote download card or as a local preview. setRemoteFile asks
 * DownloadUtil for the file's status. A file not yet downloaded gets a tap-to-download card, and
 * one in progress, paused or complete is shown as local from the path DownloadUtil returns.
 * download registers a callback that swaps the icon for a circular progress, shows the file
 * locally on success and restores the tap-to-download card on failure. setLocalFile chooses an
 * image, video or generic-icon layout and shows the file's size, polling the disk when the size
 * passed in is 0.
 */
package com.ralvalor.fileselector.ui.filedisplay;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.ralvalor.eoa.commonutil.FileUtil;
import com.ralvalor.eoa.commonutil.MediaFile;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.ui.circleprogress.CircleProgress;
import com.ralvalor.fileselector.utils.DownloadUtil;
import com.ralvalor.fileselector.utils.FileSelectorFileUtil;
import com.ralvalor.fileselector.utils.FileTypeManager;

import java.io.File;

/**
 * setRemoteFile and setLocalFile use views found in bind, so onCreateView must have run before
 * they are called.
 */
public class FileDisplayFragment extends Fragment {


    CircleProgress circleProgress;
    ImageView ivDownload;
    TextView tvDownloadName;
    TextView tvDownloadSize;
    FrameLayout flDownloadRoot;
    ImageView ivShowFile;
    LinearLayout llShowFile;
    TextView tvShowName;
    ImageView ivShowImg;
    View maskShowImg;
    FrameLayout flShowImg;
    ImageView ivShowVideo;
    View maskShowVideo;
    FrameLayout flShowVideo;
    TextView tvShowSize;
    FrameLayout flShowRoot;
    ImageView ivShowDelete;

    /**
     * Callback of the most recent download, kept so that clearDownCallback can unregister it. It
     * stays null until download runs.
     */
    private DownloadUtil.DownloadCallback downloadCallback;
    /**
     * Read when setLocalFile runs, so a later change does not remove a tap handler that is already
     * installed.
     */
    private boolean clickOpen = true;
    /**
     * Bound to the looper of the thread that creates the fragment. It runs the delayed size
     * re-checks.
     */
    private Handler handler = new Handler();
    private ImageView ivDownloadPreview;
    /**
     * Optional thumbnail for the download card. When onlyPreviewByImage is true, it is loaded only
     * if the remote file name is of an image type.
     */
    private String downloadPreviewImagePath;
    private boolean onlyPreviewByImage = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fileselector_fragment_file_display, container, false);
        bind(view);
        return view;
    }

    public void bind(View view) {
        circleProgress = view.findViewById(R.id.circleProgress_file_display);
        ivDownload = view.findViewById(R.id.iv_file_display_download);
        tvDownloadName = view.findViewById(R.id.tv_file_display_download_name);
        tvDownloadSize = view.findViewById(R.id.tv_file_display_download_size);
        flDownloadRoot = view.findViewById(R.id.fl_file_display_download_root);
        ivDownloadPreview = view.findViewById(R.id.iv_file_display_download_preview);
        ivShowFile = view.findViewById(R.id.iv_file_display_show_file);
        llShowFile = view.findViewById(R.id.ll_file_display_show_file);
        tvShowName = view.findViewById(R.id.tv_file_display_show_name);
        ivShowImg = view.findViewById(R.id.iv_file_display_show_img);
        maskShowImg = view.findViewById(R.id.mask_file_display_show_img);
        flShowImg = view.findViewById(R.id.fl_file_display_show_img);
        ivShowVideo = view.findViewById(R.id.iv_file_display_show_video);
        maskShowVideo = view.findViewById(R.id.mask_file_display_show_video);
        flShowVideo = view.findViewById(R.id.fl_file_display_show_video);
        tvShowSize = view.findViewById(R.id.tv_file_display_show_size);
        flShowRoot = view.findViewById(R.id.fl_file_display_show_root);
        ivShowDelete = view.findViewById(R.id.iv_file_display_show_delete);
    }


    public void setClickOpen(boolean clickOpen) {
        this.clickOpen = clickOpen;
    }

    /**
     * Returns this for chaining. It takes effect only when called before setRemoteFile, which
     * reads both values.
     */
    public FileDisplayFragment setDownloadPreviewImage(String path, boolean onlyPreviewByImage) {
        downloadPreviewImagePath = path;
        this.onlyPreviewByImage = onlyPreviewByImage;
        return this;
    }


    /**
     * Unregisters the earlier download callback first, so an old download no longer updates these
     * views. The card starts in the tap-to-download state, and the name and size labels are filled
     * whatever the status is.
     */
    public void setRemoteFile(final String remotePath, final String fileName, final long fileLength) {
        clearDownCallback();

        if (downloadPreviewImagePath != null &&
                (!onlyPreviewByImage || MediaFile.isImageFileType(fileName))) {
            Glide.with(this).load(downloadPreviewImagePath).into(ivDownloadPreview);
        }

        flDownloadRoot.setVisibility(View.VISIBLE);
        flShowRoot.setVisibility(View.GONE);
        ivDownload.setVisibility(View.VISIBLE);
        circleProgress.setVisibility(View.GONE);

        DownloadUtil.DownloadStatus downloadStatus = DownloadUtil.getInstance(getContext()).getDownloadStatus(remotePath, fileName);
        switch (downloadStatus) {
            case NON:
                preDownload(remotePath, fileName, fileLength);
                break;
            case DOING:
            case PAUSE:
            // setLocalFile then hides the download card, so a running or paused download is shown
            // from the path DownloadUtil reports.
            case COMPLETE:
                flDownloadRoot.setOnClickListener(null);
                ivDownload.setVisibility(View.GONE);
                circleProgress.setVisibility(View.VISIBLE);

                String filePath = DownloadUtil.getInstance(getContext()).getFilePath(remotePath);
                setLocalFile(filePath, fileName, fileLength);
                break;
        }

        tvDownloadName.setText(fileName);
        tvDownloadSize.setText(FileSelectorFileUtil.formatFromSize(fileLength));
    }

    /**
     * The tap handler removes itself on the first tap, so a second tap cannot start a duplicate
     * download. onFailure calls this method again to re-arm it.
     */
    private void preDownload(final String remotePath, final String fileName, final long fileLength) {
        ivDownload.setVisibility(View.VISIBLE);
        circleProgress.setVisibility(View.GONE);

        flDownloadRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flDownloadRoot.setOnClickListener(null);
                download(remotePath, fileName, fileLength);
            }
        });
    }

    private void download(final String remotePath, final String fileName, final long fileLength) {
        // Stored in the field so that clearDownCallback can remove it later.
        downloadCallback = new DownloadUtil.DownloadCallback() {

            @Override
            public void onStart(BaseDownloadTask task) {
                ivDownload.setVisibility(View.GONE);
                circleProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String filePath) {
                setLocalFile(filePath, fileName, fileLength);
            }

            @Override
            public void progress(float fraction) {
                // The fraction is turned into a truncated percentage. For example, 0.425 becomes 42.
                circleProgress.setPercent((int) (fraction * 100));

            }

            @Override
            public void onFailure(Throwable error) {
                // Puts back the download icon and tap handler so the user can retry.
                preDownload(remotePath, fileName, fileLength);
                Toast.makeText(getContext(), R.string.fileselector_down_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPause(float fraction) {

            }
        };
        DownloadUtil.getInstance(getContext()).download(remotePath, fileName, downloadCallback);
    }


    public void setLocalFile(final String filePath, final String fileName, long fileLength) {
        // This overload shows no delete button.
        setLocalFile(filePath, fileName, fileLength, null);
    }

    public void setLocalFile(final String filePath, final String fileName, long fileLength, View.OnClickListener onClickListener) {
        // A non-null listener shows the delete icon and receives its taps.
        if (onClickListener == null) {
            ivShowDelete.setVisibility(View.GONE);
        } else {
            ivShowDelete.setVisibility(View.VISIBLE);
            ivShowDelete.setOnClickListener(onClickListener);
        }

        flDownloadRoot.setVisibility(View.GONE);
        flShowRoot.setVisibility(View.VISIBLE);

        // When clickOpen is false, no new tap handler is installed here.
        if (clickOpen) {
            flShowRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtil.openFileAndHint(getContext(), filePath);
                }
            });
        }

        // Image and video are detected from filePath, while the generic icon and label use
        // fileName.
        if (MediaFile.isImageFileType(filePath)) {
            showType(flShowImg);
            Glide.with(this)
                    .load(filePath)
                    .placeholder(R.drawable.fileselector_img_default)
                    .into(ivShowImg);
        } else if (MediaFile.isVideoFileType(filePath)) {
            showType(flShowVideo);
            Glide.with(getContext())
                    .load(filePath)
                    .placeholder(R.drawable.fileselector_img_default)
                    .into(ivShowVideo);
        } else {
            showType(llShowFile);
            ivShowFile.setImageResource(FileTypeManager.getIcon(fileName));
            tvShowName.setText(fileName);
        }

        // A size re-check still pending for an earlier file is dropped first.
        handler.removeCallbacksAndMessages(null);
        updateFileLength(filePath,fileLength);
    }

    /**
     * A length of 0 counts as unknown. The size is left blank and the file on disk is re-read
     * every second until it is non-zero. A truly empty file keeps polling until the next
     * setLocalFile or clearDownCallback removes the pending runnables.
     */
    private void updateFileLength(final String filePath, long fileLength) {
        if (fileLength == 0) {
            tvShowSize.setText("");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateFileLength(filePath, new File(filePath).length());
                }
            }, 1000);
        } else {
            tvShowSize.setText(FileSelectorFileUtil.formatFromSize(fileLength));
        }
    }


    /**
     * Shows only the chosen preview container and hides the other two. Any other view hides all
     * three.
     */
    private void showType(View view) {
        setIsVisible(flShowImg, view == flShowImg);
        setIsVisible(flShowVideo, view == flShowVideo);
        setIsVisible(llShowFile, view == llShowFile);
    }

    private void setIsVisible(View view, boolean isVisible) {
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Stops download updates and pending size checks from reaching views that are being released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearDownCallback();
    }

    /**
     * Called both before a new remote file is shown and when the view is destroyed.
     */
    private void clearDownCallback() {
        DownloadUtil.getInstance(getContext()).removeCallback(downloadCallback);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
