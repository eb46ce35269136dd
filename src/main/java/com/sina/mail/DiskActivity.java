/*
 * Network-disk file list with two modes chosen by the "isFromCompose" extra. When picking for a
 * new mail, rows are checkable and OK returns the checked files as a Disk in the "disk" extra.
 * Otherwise, an upload popup starts media pickers, whose results are size-checked and queued in
 * UploadManager, and a scroll helper is attached to the list. MailApi lists files under tag 1 and
 * deletes them under tag 2, and both replies go to onUploadResult. Uploads still in the queue are
 * shown at the top of the list. List positions are one ahead of indexes into files.
 */
package com.sina.mail;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.mail.adapter.DiskDataListener;
import com.sina.mail.adapter.DiskFileAdapter;
import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.api.UploadManager;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.callback.DiskFileListListener;
import com.sina.mail.model.Disk;
import com.sina.mail.model.DiskFile;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.FileDownloadTask;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.MediaHelper;
import com.sina.mail.utils.StringUtils;
import com.sina.mail.widget.FileSelectListener;
import com.sina.mail.widget.ListScrollHelper;
import com.sina.mail.widget.OnRefreshListener;
import com.sina.mail.widget.SearchListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiskActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DiskDataListener, UploadCallback, DiskFileListListener, OnRefreshListener, FileSelectListener {
    /**
     * Read from the intent in both onCreate and initData; it picks the mode for buttons, the
     * adapter, the helpers and action logs.
     */
    private boolean fromCompose = false;
    private SearchListView listView;
    private DiskFileAdapter diskAdapter;
    /**
     * Shared by the adapter, the click handlers and the replies. Replaced by the list reply and by
     * onDiskFilesChanged, and indexed as list position minus 1.
     */
    private List<DiskFile> files;
    private TextView emptyView;
    private Button okButton;
    private ImageButton uploadButton;
    private ListScrollHelper listTouchHelper;
    /**
     * Built on the first upload tap and reused afterwards.
     */
    private PopupWindow popupMenu;
    private MailApi presenter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disk);
        // Each mode logs its own action code.
        fromCompose = getIntent().getBooleanExtra("isFromCompose", false);
        if (fromCompose) {
			DeviceInfoCollector.saveActionLog(this, "p21");
		} else {
			DeviceInfoCollector.saveActionLog(this, "p17");
		}
    }

    @Override
	protected final void initView() {	
        uploadButton = (ImageButton) findViewById(R.id.btnUpload);
        okButton = (Button) findViewById(R.id.btnOK);
        emptyView = (TextView) findViewById(R.id.tvNoContent);
        listView = (SearchListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.enablePullRefresh();
        uploadButton.setOnClickListener(this);
        okButton.setOnClickListener(this);    	
        onDataRefresh();
    }
    
    @Override
	protected final void onDataRefresh() {
        ThemeManager.applyTitleBackground(findViewById(R.id.rlTitle));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyMainBackground(findViewById(R.id.rlContent));
    }

    @Override
	protected final void initData() {
        // Starts as an empty list so the adapter and empty-view check have something before the
        // first reply.
        files = new ArrayList<DiskFile>();
        
		presenter = new MailApi(this);
		presenter.setCallback(this);
		
        refreshMails();
        fromCompose = getIntent().getBooleanExtra("isFromCompose", false);
        okButton.setVisibility(fromCompose ? View.VISIBLE : View.GONE);
        uploadButton.setVisibility(fromCompose ? View.GONE : View.VISIBLE);
        diskAdapter = new DiskFileAdapter(this, files, this);
        if (fromCompose) {
            // In selection mode, check changes come back through onDataChanged, which keeps the OK
            // button up to date.
            diskAdapter.enterSelectionMode();
        }
        
        listView.setAdapter(diskAdapter);
        
        // The scroll helper is attached only when browsing, not when picking files for a mail.
        if (!fromCompose) {
            listTouchHelper = new ListScrollHelper(listView);
            listView.setOnTouchListener(listTouchHelper);
            listView.setOnScrollListener(listTouchHelper.getScrollListener());
            listTouchHelper.setFileSelectListener(this);
        }
        // 设置上传管理监听器
        UploadManager.getInstance(this).setListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each popup option closes the popup and starts a picker with its own request code.
		// onActivityResult hands that code back to MediaHelper.resolveResult to get the file path.
		case R.id.btnPhotograph:
			if (popupMenu != null && popupMenu.isShowing())
				popupMenu.dismiss();
			MediaHelper.launchMediaIntent(this, 991);
			break;
		case R.id.btnAlbm:
			if (popupMenu != null && popupMenu.isShowing())
				popupMenu.dismiss();
			MediaHelper.launchMediaIntent(this, 992);
			break;
		case R.id.btnVideo:
			if (popupMenu != null && popupMenu.isShowing())
				popupMenu.dismiss();
			MediaHelper.launchMediaIntent(this, 993);
			break;
		case R.id.btnLocalFile:
			if (popupMenu != null && popupMenu.isShowing())
				popupMenu.dismiss();
			MediaHelper.launchMediaIntent(this, 994);
			break;
		case R.id.btnUpload:
			View view = LayoutInflater.from(this).inflate(R.layout.compose_mail_pop, null);
			view.findViewById(R.id.btnPhotograph).setOnClickListener(this);
			view.findViewById(R.id.btnAlbm).setOnClickListener(this);
			view.findViewById(R.id.btnVideo).setOnClickListener(this);
			view.findViewById(R.id.btnLocalFile).setOnClickListener(this);
			// Hides the network-disk option in the popup, since this screen is already the disk.
			view.findViewById(R.id.llNetworkDisk).setVisibility(View.GONE);
			if (popupMenu == null) {
				// A background drawable together with outside touch and focus lets a tap outside
				// close the popup.
				popupMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, false);
				popupMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
				popupMenu.setOutsideTouchable(true);
				popupMenu.setFocusable(true);
			}

			popupMenu.showAsDropDown(uploadButton);
			DeviceInfoCollector.saveActionLog(this, "p17b1");
			break;
		case R.id.btnOK:
			// The tag is the checked list stored by onDataChanged; without a tag, or with an empty
			// list, OK does nothing.
			Object tag = v.getTag();
			if (tag != null && tag instanceof List<?>) {
				List<DiskFile> files = (List<DiskFile>) tag;
				if (files.size() > 0) {
				    Intent intent = getIntent();
				    // Returns the chosen files on the intent that started this screen.
				    intent.putExtra("disk", new Disk(files));
				    setResult(RESULT_OK, intent);
					DeviceInfoCollector.saveActionLog(this, "p21b1");
					finish();
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (popupMenu != null && popupMenu.isShowing())
			popupMenu.dismiss();
		if (resultCode == RESULT_OK) {
			String path = MediaHelper.resolveResult(this, requestCode, data);

			// 文件是否存在
			File file = new File(path);
			// Files must exist and be at most 524288000 bytes (500 * 1024 * 1024, the 500M limit)
			// before they are queued.
			if (!file.exists()) {
				Toast.makeText(this, "文件不存在!", Toast.LENGTH_SHORT).show();
			} else if (file.length() > 524288000L) {
				// 最大文件 500M
				Toast.makeText(this, R.string.networkdisk_max, Toast.LENGTH_SHORT).show();
			} else {
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + files.size());
				// Hands the current list to UploadManager before the new file joins the upload
				// queue.
				UploadManager.getInstance(this).setCompletedFiles(files);
				UploadManager.getInstance(this).addToQueue(file);
			}

		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 设置网盘文件列表空视图
	 */
	private void updateEmptyView() {
		emptyView.setVisibility(files != null && files.size() > 0 ? View.GONE : View.VISIBLE);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position counts the list header, as in deleteFile.
        DiskFile diskFile = files.get(position - 1);
        // A file still uploading does not open. A file already downloaded opens a local preview
        // with its saved path, and any other file opens the download screen.
        if (diskFile != null && !diskFile.isUploading()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("diskfile", diskFile);
            if (FileDownloadTask.isDownloaded(this, diskFile)) {
                // 打开本地文件预览
                diskFile.setDownload(FileDownloadTask.getDownloadedFilePath(this, diskFile));
                openActivityWithExtras(PreviewActivity.class, bundle);
            } else {
                // 打开网络文件预览
                openActivityWithExtras(DownloadActivity.class, bundle);
            }
			if (!fromCompose) {
				DeviceInfoCollector.saveActionLog(this, "p17b3");
			}
        }
    }

	@Override
	public final void deleteFile(int position) {
		// Valid positions run from 1 to files.size(): with 3 files, positions 1..3 map to indexes
		// 0..2. A position out of range only logs.
		if (position > 0 && position <= files.size()) {
			DiskFile diskFile = files.get(position - 1);
			// A queued upload is taken off the queue. Any other file is removed from the list at
			// once and deleted on the server under tag 2.
			if (diskFile.isUploading()) {
				// 从上传队列中删除
				UploadManager.getInstance(this).removeFile(diskFile);
			} else {
				// 从文件列表中删除
				files.remove(position - 1);
				diskAdapter.setFiles(files);
				// delete the remote disk file
				presenter.setRequestCode(2);
				// The server path is "/" plus the disk folder name, with the file name passed
				// separately.
				presenter.deleteFiles("/" + getText(R.string.email_network_disk), diskFile.getFilename());
			}
			// 设置空视图
			updateEmptyView();
		}
		// Logged on every call, including calls with an out-of-range position.
		DeviceInfoCollector.saveActionLog(this, "p17b4");
	}

    @Override
    public final void onDataChanged() {
        // set checked items
        int checkedFiles = 0;
        // The checked files become the OK button's tag for onClick to return. The label shows the
        // count: 2 checked formats networkdisk_yes with "2", and 0 shows networkdisk_tocheck.
        List<DiskFile> checkedList = new ArrayList<DiskFile>();
        for (DiskFile file : files) {
            if (file.isChecked()) {
            	checkedList.add(file);
            	checkedFiles++;
            }
        }

        okButton.setTag(checkedList);
        okButton.setText(getResources().getString(checkedFiles > 0 ? R.string.networkdisk_yes : R.string.networkdisk_tocheck, String.valueOf(checkedFiles)));
    }

    @Override
    public final void onDiskFilesChanged(List<DiskFile> files) {
        // Takes the list given by the listener and redraws the list and empty view from it.
        this.files = files;
        diskAdapter.setFiles(this.files);
        updateEmptyView();
    }

    @Override
    public final void refreshMails() {
		// Tag 1 routes the reply to the list-refresh branch of onUploadResult.
		presenter.setRequestCode(1);
		presenter.listDiskFiles("/" + getText(R.string.email_network_disk));
    }
    
    @Override
	public void actionFinish(View v) {
		super.actionFinish(v);
		if (fromCompose) {
			DeviceInfoCollector.saveActionLog(this, "p21b2");
		} else {
			DeviceInfoCollector.saveActionLog(this, "p17b2");
		}
	}

	@Override
	public final void onUploadResult(Object result, int resultCode, int requestCode) {
		// The request code set before each MailApi call picks the branch: 1 for the file list, 2
		// for a delete.
		switch (requestCode) {
		// 接口返回结果
		case 1:
			// Ends the pull-refresh animation and removes the load-more listener whatever the
			// reply holds.
			if (listView != null) {
			   listView.onRefreshComplete();
			   listView.setOnLoadMoreListener(null);
			}
			// A reply that is not a Disk leaves the old list and empty view as they were.
			if (result instanceof Disk) {
			    // 获取网盘文件列表成功
			   files = ((Disk) result).getFiles(); 
			   // A null file list skips the adapter update, and updateEmptyView then shows the
			   // empty view.
			   if (files != null) {
			       // check if not in select mode
			       if (UploadManager.getInstance(this).hasTasks() && !fromCompose) {
			           // 上传队列中的文件放在列表的前面
			           List<DiskFile> queue = UploadManager.getInstance(this).getQueue();
			           // Queued uploads go first, only when browsing, so they occupy the top
			           // positions.
			           files.addAll(0, queue);
			       }
			       diskAdapter.setFiles(files);
			   }
			   updateEmptyView();
			}
			break;

		case 2:
		    try {
		    	// 删除网盘文件成功
    			 JSONObject jsonObject = new JSONObject(result.toString()); 
    			 // "d" lists the deleted paths; each name after the last "/" is comma-joined. For
    			 // example, ["/disk/a.txt", "/disk/b.png"] gives "a.txt,b.png", and an empty array
    			 // shows no toast.
    			 JSONArray array = jsonObject.getJSONArray("d");
    			 String filePath = "";
    			 if (array.length() > 0) {
        			 for (int i = 0; i < array.length(); i++) {   
        				 String name = array.getString(i).substring(array.getString(i).lastIndexOf("/") + 1);
        				 if (!StringUtils.isEmpty(filePath)) {
        					 name = filePath + "," + name;
        				 }
        				 filePath = name;
        			 }
    				 Toast.makeText(this, getResources().getString(R.string.networkdisk_deletefile, filePath), Toast.LENGTH_SHORT).show();
    			 }
		    } catch (JSONException ex) {
		    	Logger.error(getClass(), ex.getMessage());
		    }
		}
    }

	/**
	 * Plain-text replies are ignored on this screen.
	 */
	@Override
	public final void onUploadResult(String msg, int result, int requestCode) {

	}
}
