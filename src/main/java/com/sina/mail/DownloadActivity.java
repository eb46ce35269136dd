/*
 * Shows one mail attachment or cloud-disk file passed in the intent and downloads it when the user
 * asks. initData reads the attachment extra first, falling back to the disk file, and fills the
 * name, size and icon; for attachments it also builds the download URL at once. A disk file has no
 * URL yet, so a click first asks MailApi for one and onUploadResult starts the FileDownloadTask
 * when it arrives. The notDownloading flag is shared by the close button, back handling and that
 * callback, so a cancel made before the URL returns stops the download from starting. On
 * completion the local path is written into the model, which is then handed to PreviewActivity.
 */
package com.sina.mail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.mailops.AttachmentIconMapper;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.model.Attachment;
import com.sina.mail.model.DiskFile;
import com.sina.mail.model.DiskFileDownload;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.base.BroadcastSender;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.FileDownloadListener;
import com.sina.mail.utils.FileDownloadTask;
import com.sina.mail.utils.FileUtil;
import com.sina.mail.utils.NetworkUtils;

public class DownloadActivity extends BaseActivity implements View.OnClickListener,
	UploadCallback, FileDownloadListener{

	private Button forwardButton, downloadButton;
	private Attachment attachment;
	private DiskFile diskFile;
	private Dialog wifiDialog;
	boolean wifiConfirmed = false;
	boolean notDownloading = true;
	private boolean isDiskFile = false;
	ImageView progressImageBase;
	
	private MailApi downloader;
	
	private String downloadUrl;
	private TextView titleView, filenameView, filesizeView, progressText;
	private ImageView closeImage, thumbnailView;
	private ProgressBar progressBar;
	private View downloadLayout;
	FileDownloadTask downloadTask;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
	}

    @Override
    protected final void initView() {
    	titleView = (TextView) findViewById(R.id.tvTitle);
    	forwardButton = (Button) findViewById(R.id.btnForward);
    	filenameView = (TextView) findViewById(R.id.tvFilename);
    	filesizeView = (TextView) findViewById(R.id.tvFilesize);
    	progressText = (TextView) findViewById(R.id.tvProgress);
    	progressBar = (ProgressBar) findViewById(R.id.progress);
    	downloadButton = (Button) findViewById(R.id.btnDownload);
    	closeImage = (ImageView) findViewById(R.id.ivClose);
    	progressImageBase = (ImageView) findViewById(R.id.progressImageBase);
    	thumbnailView = (ImageView) findViewById(R.id.ivThumbnail);
    	downloadLayout = findViewById(R.id.ll_download);
    	forwardButton.setOnClickListener(this);
    	downloadButton.setOnClickListener(this);
    	closeImage.setOnClickListener(this);
    	onDataRefresh();
    }

    @Override
    protected final void initData() {
    	attachment = (Attachment) getIntent().getSerializableExtra("attachment");
    	diskFile = (DiskFile) getIntent().getSerializableExtra("diskfile");
    	
		// Attachment wins if both extras are present; data is null only when neither extra is set.
		final Object data = attachment != null ? 
			attachment : (diskFile != null ? diskFile : null);
		final String attachmentName = attachment != null ? 
			attachment.getName() : (diskFile != null ? diskFile.getFilename() : "");
		// The size string is parsed, truncated to whole bytes, then formatted, e.g. "1536.7"
		// becomes 1536.0 before formatSize; a non-numeric string throws NumberFormatException
		// here, and a missing attachment size fails before any view is filled.
		final String attachmentSize = attachment != null ? 
			FileUtil.formatSize((double) (long) Double.parseDouble(attachment.getSize())) : 
				(diskFile != null ? diskFile.getSize() : "");
		String mimeType = attachment != null ? attachment.getType() : 
			(diskFile != null ? diskFile.getMime_type() : "");

		// Relies on initView having already assigned the views used below, since they are filled
		// directly.
		String accessToken = AccessTokenPrefs.loadToken(this)
				.getAccessToken();
		
		// With no extra, only the broadcast is sent and downloader stays null.
		if (data == null) {
			BroadcastSender.sendBroadcastEvent(this, 1283);
		} else {
			this.isDiskFile = data instanceof DiskFile;
			// Only attachments set the title and URL here; a disk file keeps downloadUrl null
			// until onUploadResult supplies it.
			if (!this.isDiskFile) {
				titleView.setText(attachmentName);
				
				if (!this.attachment.isWeb()) {
					// The token is appended as a "k" parameter with "&", so the stored URL must
					// already carry a query string, e.g. "...?id=5" becomes "...?id=5&k=<token>".
					downloadUrl = attachment.getDownload() + "&k=" + accessToken;
				} else {
					downloadUrl = attachment.getDownload();
				}
			}
			filenameView.setText(attachmentName);
			filesizeView.setText(attachmentSize);
			thumbnailView.setImageResource(AttachmentIconMapper.getAttachmentIcon(mimeType));
			
			downloader = new MailApi(this);
			downloader.setCallback(this);
		}
    }

    @Override
    protected final void onDataRefresh() {
	    ThemeManager.applyTitleBackground(findViewById(R.id.rlTitle));
	    ThemeManager.applyBackButton(findViewById(R.id.btnBack));
	    ThemeManager.applyMainBackground(findViewById(R.id.rlContent));
    }
    
    private void refreshUi() {
    	// Posting through runOnUiThread makes the task run on the main thread whichever thread
    	// delivered the download callback.
    	runOnUiThread(new DownloadHideProgressTask(this));
    }
    
    private void setLoadingState(boolean show) {
    	if (show) {
    		downloadLayout.setVisibility(View.VISIBLE);
    		downloadButton.setVisibility(View.GONE);
    		// Resetting the bar to 0 keeps progress from an earlier, cancelled download from
    		// showing when a new one starts.
    		setProgressText(this.getResources().getString(R.string.download_geturl));
    		progressBar.setProgress(0);
    	} else {
    		downloadLayout.setVisibility(View.GONE);
    		downloadButton.setVisibility(View.VISIBLE);
    	}
    }

	private void setProgressText(String text) {
		progressText.setText(this.getResources().getString(
				R.string.download_progress, text));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			// Setting the flag before cancelling also makes onUploadResult ignore a disk-file URL
			// that is still on its way.
			notDownloading = true;
			if (downloadTask != null) {
				downloadTask.cancelDownload();
			}
			setLoadingState(false);
			break;
		case R.id.btnDownload: {
			// Any network type other than 1 needs the dialog unless wifiConfirmed is already set;
			// the dialog is built once and reused on later clicks.
			if (!wifiConfirmed && NetworkUtils.getNetworkType(this) != 1) {
				if (wifiDialog == null) {
					wifiDialog = new AlertDialog.Builder(this)
					.setMessage(R.string.not_wifi_connection_remind)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.yes, new DownloadRetryDialogListener(this))
					.create();
				}
				wifiDialog.show();
			} else {
				// From here back presses ask for confirmation and a returned disk URL is allowed
				// to start the task.
				notDownloading = false;
				if (progressImageBase != null) {
					progressImageBase.setVisibility(View.VISIBLE);
					Animation refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
					refreshAnimation.setInterpolator(new LinearInterpolator());
					progressImageBase.startAnimation(refreshAnimation);
				}
				setLoadingState(true);
				
				if (isDiskFile) {
					downloader.setRequestCode(0);
					downloader.getDiskMedia(diskFile.getPath());
				} else {
					downloadTask = new FileDownloadTask(this, downloadUrl, attachment);
					downloadTask.setListener(this);
					downloadTask.execute();	
				}
			}
		}
			
			break;
		default:
			break;
		}
	}
    
	@Override
	public final void onDownloadProgress(String url, long read, long total,
			int progress) {
		// Callbacks for any URL other than the current one, such as from an earlier task, are
		// dropped; e.g. read 512000 of 1024000 shows both values through formatSize joined by "/".
		if (url.equals(downloadUrl)) {
			progressBar.setProgress(progress);
			setProgressText(FileUtil.formatSize(read) + "/"
					+ FileUtil.formatSize(total));
		}
	}

	@Override
	public final void onDownloadFailed() {
		refreshUi();
	}

	@Override
	public final void onDownloadComplete(String localPath) {
		refreshUi();
		Bundle bundle = new Bundle();
		if (isDiskFile) {
			// The local path replaces the remote download value, and the model goes under the same
			// extra key initData reads, so PreviewActivity gets the saved file; finish() keeps
			// back navigation from returning here.
			diskFile.setDownload(localPath);
			bundle.putSerializable("diskfile", diskFile);
		} else {
			attachment.setDownload(localPath);
			bundle.putSerializable("attachment", attachment);
		}
		
		openActivityWithExtras(PreviewActivity.class, bundle);
		finish();
	}
	
	@Override
	public void actionFinish(View v) {
		// While a download runs, back asks the user first instead of closing.
		if (notDownloading) {
			finish();
		} else {
			DialogUtils.showConfirmDialog(this, R.string.download_doing,
					new DownloadCancelDialogListener(this),
					new DownloadNoOpDialogListener(this));
		}
	}

	@Override
	public final void onUploadResult(String result, int status,
			int requestCode) {
	}

	@Override
	public final void onUploadResult(Object result, int status,
			int requestCode) {
		if (result instanceof DiskFileDownload) {
			// A close pressed while getDiskMedia was pending has set notDownloading, so the
			// returned URL is discarded.
			if (!notDownloading) {//If not cancelled.
				downloadUrl = ((DiskFileDownload) result).getUrl();
				downloadTask = new FileDownloadTask(this, downloadUrl, diskFile);
				downloadTask.setListener(this);
				downloadTask.execute();
			}
		}
	}
}
