/*
 * Shows one file passed in the extras, either an attachment or a disk file, with the attachment
 * taking precedence when both are present. An image file is loaded into an ImageView with a
 * spinning progress image until the loader calls back; any other file shows a type icon, its name
 * and its size. The preview button hands the file to an external viewer through ACTION_VIEW. When
 * neither extra is present, an event broadcast is sent instead and the views are left unfilled.
 */
package com.sina.mail;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.mail.base.BaseActivity;
import com.sina.mail.mailops.AttachmentIconMapper;
import com.sina.mail.model.Attachment;
import com.sina.mail.model.DiskFile;
import com.sina.mail.storage.AppSettings;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.base.BroadcastSender;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.FileUtil;
import com.sina.mail.utils.ImageLoadCallback;
import com.sina.mail.utils.ImageLoader;

import java.io.File;

/**
 * 预览界面
 */
public class PreviewActivity extends BaseActivity implements
		View.OnClickListener, ImageLoadCallback {

	private TextView titleView;
	private RelativeLayout enableLayout;
	private ImageView enableImage;
	private WebView webView;

    private RelativeLayout disableLayout;
    private ImageView disableImage;
    private TextView filenameView;
    private TextView filesizeView;

	private Button forwardButton;
	private Button previewButton;

    private Attachment attachment;
    private DiskFile diskFile;

	/**
	 * Set in initData from the chosen source; onClick uses it to read the path and type from the
	 * disk file or from the attachment.
	 */
	private boolean isDiskFile = false;

	private ImageLoader imageLoader;
	private ImageView progressImage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);

        DeviceInfoCollector.saveActionLog(this, "p18");
	}

	/** 初始化界面 */
	@Override
	protected final void initView() {
		// 标题区域
		titleView = (TextView) findViewById(R.id.tvTitle);

		enableLayout = (RelativeLayout) findViewById(R.id.rlEnable);
		enableImage = (ImageView) findViewById(R.id.ivEnable);
		webView = (WebView) findViewById(R.id.wvEnable);

		// 预览区域
		disableLayout = (RelativeLayout) findViewById(R.id.rlDisable);
		disableImage = (ImageView) findViewById(R.id.ivDisable);
		filenameView = (TextView) findViewById(R.id.tvFilename);
		filesizeView = (TextView) findViewById(R.id.tvFilesize);

		// 转发按钮
		forwardButton = (Button) findViewById(R.id.btnForward);

		// 预览按钮
		previewButton = (Button) findViewById(R.id.btnPreview);
		
		progressImage = (ImageView) findViewById(R.id.progressImageBase);

		forwardButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);

		onDataRefresh();
	}

	@Override
    protected final void initData() {

        attachment = (Attachment) getIntent().getSerializableExtra("attachment");
        diskFile = (DiskFile) getIntent().getSerializableExtra("diskfile");

	    // Each value below is read from the attachment when one exists and from the disk file
	    // otherwise, and it stays at its default when neither exists.
	    String filename = "";
	    if (attachment != null)
            filename = attachment.getName();
        else
	    if (diskFile != null)
            filename = diskFile.getFilename();


	    String filesize = "";
	    if (attachment != null)
            filesize = FileUtil.formatSize((double) (long) Double.parseDouble(attachment.getSize()));
        else
            if (diskFile != null)
                filesize = diskFile.getSize();

        String attachmentPath = "";
        if (attachment != null)
            attachmentPath = attachment.getDownload();
        else
            if (diskFile != null)
                attachmentPath = diskFile.getDownload();

        Object object = null;
        if (attachment != null)
            object = attachment;
        else
            if (diskFile != null)
                object = diskFile;


        boolean isImage = false;
        if (attachment != null)
            isImage = attachment.isImage();
        else
            if (diskFile != null)
                isImage = diskFile.isImage();

        String fileTypeExt = "";
        if (attachment != null)
            fileTypeExt = attachment.getType();
        else
            if (diskFile != null)
                fileTypeExt = diskFile.getMime_type();

        // Without either extra, event 1283 is broadcast and the layout keeps its default state.
        if (object == null) {
			BroadcastSender.sendBroadcastEvent(this, 1283);
		}
		else
        {
            isDiskFile  = (object instanceof DiskFile);

			titleView.setText(filename);
	        if(isImage) 
	        {
				enableLayout.setVisibility(View.VISIBLE);
				disableLayout.setVisibility(View.GONE);

                enableImage.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);

	            imageLoader = new ImageLoader(this);

	            AppSettings displayHelper = new AppSettings(this);
	            // Image decoding is limited to the screen size, and the callback must be set
	            // before displayImage so onImageLoaded can stop the spinner.
	            imageLoader.setMaxSize(displayHelper.getScreenWidth(), displayHelper.getScreenHeight());
	            imageLoader.setCallback(this);
	            imageLoader.start();

	            if (progressImage != null) {
	                progressImage.setVisibility(View.VISIBLE);
	                Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
	                loadingAnimation.setInterpolator(new LinearInterpolator());
	                progressImage.startAnimation(loadingAnimation);
	            }

	            // The image is loaded from the download value, which onClick also treats as a
	            // local file path.
	            imageLoader.displayImage(enableImage, attachmentPath);
	        }
	        else 
	        {
				enableLayout.setVisibility(View.GONE);
				disableLayout.setVisibility(View.VISIBLE);

			    // The icon is chosen from the attachment type or from the disk file's MIME type.
			    disableImage.setImageResource(AttachmentIconMapper.getAttachmentIcon(fileTypeExt));

				filenameView.setText(filename);
				filesizeView.setText(filesize);
			}
		}
	}

	@Override
    protected final void onDataRefresh() {
        ThemeManager.applyTitleBackground(findViewById(R.id.rlTitle));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyMainBackground(findViewById(R.id.rlContent));
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPreview:

            // Both values come from the same source that initData chose.
            String attachmentPath = isDiskFile ? diskFile.getDownload() : attachment.getDownload();
		    String fileTypeExt = isDiskFile ? diskFile.getMime_type() : attachment.getType();
		    
		    if(attachmentPath.endsWith(".apk"))
		    {
		    	File apkfile = new File(attachmentPath);
	            if (apkfile.exists()) {
	                Intent i = new Intent(Intent.ACTION_VIEW);
	                i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
	                        "application/vnd.android.package-archive");
	                startActivity(i);
	            }
	            break;
		    }

            Intent i = new Intent(Intent.ACTION_VIEW);

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile(new File(attachmentPath)), fileTypeExt);
            // When no activity handles this URI and type, a message is shown instead of starting
            // the intent. Starting it anyway would throw ActivityNotFoundException.
            if(getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                DialogUtils.showMessageDialog(this, R.string.preview_no_open, new PreviewDismissListener(this));
            }
            else {
                startActivity(i);
            }
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loader exists only when an image was shown, so a null check comes before release.
		if (imageLoader != null) {
			imageLoader.release();
		}
	}

	@Override
	public void actionFinish(View view) {
		super.actionFinish(view);
		DeviceInfoCollector.saveActionLog(this, "p18b1");
	}

    @Override
    public final void onImageLoaded() {
        if (progressImage != null) {
            progressImage.clearAnimation();
            // INVISIBLE hides the spinner but keeps its space in the layout.
            progressImage.setVisibility(View.INVISIBLE);
        }
    }
}
