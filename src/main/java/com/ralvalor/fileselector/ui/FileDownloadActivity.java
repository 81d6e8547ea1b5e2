/*
 * Shows one file described by a FileOpenParam. Image files are passed to the image detail route;
 * any other file is downloaded through DownloadUtil and then opened. onCreate binds the views
 * first, then initData branches on the file name and on the download status to decide the button's
 * state. download builds a fresh callback that drives the progress wheel and the button text, and
 * stores targetFilePath on success. onClick then opens that file or starts the download again. The
 * current callback is passed to removeCallback before each new download and in onDestroy.
 */
package com.ralvalor.fileselector.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.rabbit.blade.comm.util.LogUtil;
import com.rabbit.blade.presenter.main.SmartActivity;
import com.ralvalor.eoa.commonutil.FileUtil;
import com.ralvalor.eoa.commonutil.MediaFile;
import com.ralvalor.eoa.commonutil.Pair;
import com.ralvalor.eoa.commonutil.StatusBarUtil;
import com.ralvalor.eoa.commonwidget.widget.CommonToolBar;
import com.ralvalor.eoa.commonwidget.widget.MyProgressWheel;
import com.ralvalor.eoa.commonwidget.widget.utils.EoaToast;
import com.ralvalor.eoa.router.EoaRouter;
import com.ralvalor.fileselector.R;
import com.ralvalor.fileselector.bean.FileOpenParam;
import com.ralvalor.fileselector.utils.DownloadUtil;
import com.ralvalor.fileselector.utils.FileSelectorFileUtil;
import com.ralvalor.fileselector.utils.FileTypeManager;

import java.io.File;
import java.util.ArrayList;

import rx.functions.Action1;

public class FileDownloadActivity extends SmartActivity implements View.OnClickListener {

    /**
     * Intent extra key, written by start and read in onCreate.
     */
    public static final String PARAM_FILE_OPEN = "param_file_open";
    protected ImageView fileImage;
    protected ImageView pBarBgImage;
    protected MyProgressWheel myProgressWheel;
    protected TextView fileNameTv;
    protected TextView downloadBtn;
    protected CommonToolBar toolBar;
    protected BaseDownloadTask downloadTask;
    protected DownloadUtil downloadUtil;
    protected DownloadUtil.DownloadCallback downloadCallback;
    protected TextView tvSize;
    private TextView tvDownloadTxt;
    private FileOpenParam openParam;
    /**
     * Set when the status is COMPLETE or when a download succeeds; onClick uses it to choose
     * between opening and downloading.
     */
    private String targetFilePath;

    public static void start(Context context, FileOpenParam param) {
        Intent starter = new Intent(context, FileDownloadActivity.class);
        starter.putExtra(PARAM_FILE_OPEN, param);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fileselector_activity_file_download);

        // Views are bound before the extra is read, so initData can update them right away.
        initView();
        if (getIntent() != null && getIntent().hasExtra(PARAM_FILE_OPEN)) {
            openParam = getIntent().getParcelableExtra(PARAM_FILE_OPEN);
            initData();
        } else {
            EoaToast.showBottomFailToast(this, "传入参数为空");
        }
    }

    protected void initView() {
        fileImage = findViewById(R.id.img_chat_file_type);
        pBarBgImage = findViewById(R.id.img_loadingbg);
        myProgressWheel = findViewById(R.id.pb_sending_file);
        fileNameTv = findViewById(R.id.tv_file_name);
        downloadBtn = findViewById(R.id.btn_download);
        tvSize = findViewById(R.id.tv_file_download_size);
        toolBar = findViewById(R.id.toolbar_file_download);
        tvDownloadTxt = findViewById(R.id.tv_download_txt);

        downloadBtn.setOnClickListener(this);
        // The button stays disabled until initData or a download callback makes it clickable.
        downloadBtn.setClickable(false);

        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, toolBar);
        StatusBarUtil.darkMode(this);
    }

    protected void initData() {
        // The image check uses only the file name, not the file content.
        if(MediaFile.isImageFileType(openParam.getFileName())){
            // getFileUrl has already been passed through getRealFileUrl; if the result is empty,
            // the screen shows a toast and closes.
            if(TextUtils.isEmpty(openParam.getFileUrl())){
                EoaToast.showBottomFailToast(this, "传入参数为空");
                this.finish();
                return;
            }else{
                final String imgUrl = openParam.getFileUrl();
                final ArrayList<Pair<String, String>> list = new ArrayList<>();
                // The same URL fills both parts of the pair; the list is passed to the route as
                // the serializable "url_map".
                list.add(new Pair<String, String>(imgUrl, imgUrl));
                EoaRouter.getInstance().navigation(this, "/image_container/image_detail", 0, new EoaRouter.RouterCallback() {
                    @Override
                    public void preJump(Postcard postcard) {
                        postcard.withSerializable("url_map", list);
                    }
                }).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // Closes this screen once navigation succeeds, so going back skips it. On
                        // an error, the failure is only logged and this screen stays open.
                        FileDownloadActivity.this.finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.getUtils().e("not find image detail" + throwable.getMessage());
                    }
                });
                return;
            }
        }
        downloadUtil = DownloadUtil.getInstance(this);
        // The status is looked up by URL and file name.
        DownloadUtil.DownloadStatus downloadStatus = downloadUtil.getDownloadStatus(openParam.getFileUrl(), openParam.getFileName());
        downloadBtn.setVisibility(View.VISIBLE);
        switch (downloadStatus) {
            // NON and PAUSE both enable the button; because targetFilePath is still empty, a click
            // starts download.
            case NON:
            case PAUSE:
                downloadBtn.setText(R.string.fileselector_open_file_by_third);
                tvDownloadTxt.setVisibility(View.VISIBLE);
                downloadBtn.setClickable(true);
                break;
            case DOING:
                // The running download only takes this screen's callback, which shows its progress.
                downloading();
                download(openParam);
                break;
            case COMPLETE:
                clearDownCallback();
                downloadBtn.setText(getString(R.string.fileselector_open_file_by_third));
                tvDownloadTxt.setVisibility(View.VISIBLE);
                // The stored path is looked up by URL; onClick opens it if the file still exists
                // and downloads again otherwise.
                targetFilePath = downloadUtil.getFilePath(openParam.getFileUrl());
                downloadBtn.setClickable(true);
                break;
        }
        fileNameTv.setText(openParam.getFileName());
        // A size of zero or below hides the size label.
        if (openParam.getFileSize() > 0) {
            tvSize.setVisibility(View.VISIBLE);
            tvSize.setText(FileSelectorFileUtil.formatFromSize(openParam.getFileSize()));
        } else {
            tvSize.setVisibility(View.GONE);
        }

        // The icon is chosen from the file name only.
        int icon = FileTypeManager.getIcon(openParam.getFileName());
        fileImage.setBackgroundResource(icon);

    }

    /**
     * 下载文件
     */
    protected void download(final FileOpenParam fileBean) {

        // The previous callback is passed to removeCallback before the field is replaced, so its
        // reference is not lost. On the first call the field is still null.
        clearDownCallback();

        downloadCallback = new DownloadUtil.DownloadCallback() {
            @Override
            public void onStart(BaseDownloadTask task) {
                // Keeps the task, shows the wheel reset to 0 and disables the button through
                // downloading().
                downloadTask = task;
                downloadBtn.setVisibility(View.VISIBLE);
                downloadBtn.setText(getString(R.string.fileselector_stop));
                myProgressWheel.setVisibility(View.VISIBLE);
                myProgressWheel.setProgress(0);
                pBarBgImage.setVisibility(View.VISIBLE);
                downloading();
            }

            @Override
            public void onSuccess(String filePath) {
                downloadBtn.setVisibility(View.VISIBLE);
                downloadBtn.setText(getString(R.string.fileselector_open_file_by_third));
                tvDownloadTxt.setVisibility(View.VISIBLE);

                pBarBgImage.setVisibility(View.GONE);
                myProgressWheel.setVisibility(View.GONE);

                // From now on a click opens this path.
                targetFilePath = filePath;
                downloadBtn.setClickable(true);

            }

            @Override
            public void progress(float progress) {
                // The fraction is scaled to 360 and truncated: 0.25 gives 90, and 0.999 gives 359.
                myProgressWheel.setProgress((int) (progress * 360));

            }

            @Override
            public void onFailure(Throwable error) {
                // The button reads retry; targetFilePath is still unset, so a click calls download
                // again.
                downloadBtn.setVisibility(View.VISIBLE);
                downloadBtn.setText(getString(R.string.fileselector_retry));
                downloadBtn.setClickable(true);
            }

            @Override
            public void onPause(float progress) {
                // The button reads resume; a click calls download again for the same URL and name.
                downloadBtn.setVisibility(View.VISIBLE);
                downloadBtn.setText(getString(R.string.fileselector_resume));
                downloadBtn.setClickable(true);
            }
        };
        // The URL passed here has already gone through getRealFileUrl, the same form initData used
        // to look up the status.
        downloadUtil.download(fileBean.getFileUrl(), fileBean.getFileName(), downloadCallback);

    }

    /**
     * Makes a new listener the button's click listener in place of this activity, so the path and
     * existence checks in onClick no longer run.
     */
    protected void preOpen(final String filePath) {

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil.openFileAndHint(FileDownloadActivity.this, filePath);
            }
        });
    }

    /**
     * Also replaces the activity as the button's listener; each click then calls download
     * directly.
     */
    protected void preDownload(final FileOpenParam fileBean) {

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(fileBean);
            }
        });

    }

    /**
     * 下载中
     */
    protected void downloading() {
        // Disables clicks so a second download cannot start while one is running; the button text
        // is left unchanged.
        downloadBtn.setVisibility(View.VISIBLE);
        downloadBtn.setClickable(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the callback so later download events are not delivered to this destroyed
        // screen's views.
        clearDownCallback();
    }

    protected void clearDownCallback() {
        // Passes null if download was never called on this screen.
        DownloadUtil.getInstance(this).removeCallback(downloadCallback);
    }

    @Override
    public void onClick(View v) {

        // Opens the file only when a path is set and the file is on disk. For example, if the file
        // was deleted after COMPLETE, a click downloads it again.
        if (TextUtils.isEmpty(targetFilePath) || !new File(targetFilePath).exists()) {
            download(openParam);
        } else
            FileUtil.openFileAndHint(FileDownloadActivity.this, targetFilePath);
    }
}
