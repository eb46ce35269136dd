/*
 * Shows one folder's mails as a pull-to-refresh list with a search header row. It loads pages
 * through MailApi, caches them in MailDao, and lets the user select several mails to delete, move
 * or mark. Every MailApi reply returns to onUploadResult. A MailContent starts or extends the
 * list, while a JSON string triggers count updates, ends selection mode and reloads. Unread counts
 * for this folder and for allFolder (adjusted by unreadOffset) are written to the cache only
 * through refreshUnreadCounts. initData needs initView to have run first, and a banner of Display
 * items rotates on a Timer while ThumbnailHandler shows each image.
 */
package com.sina.mail.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.mail.ComposeActivity;
import com.sina.mail.R;
import com.sina.mail.ReadMailActivity;
import com.sina.mail.WebActivity;
import com.sina.mail.adapter.MailListAdapter;
import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.app.App;
import com.sina.mail.base.BaseFragment;
import com.sina.mail.callback.FolderListListener;
import com.sina.mail.mailops.FolderChooserDialog;
import com.sina.mail.model.Display;
import com.sina.mail.model.Folder;
import com.sina.mail.model.Mail;
import com.sina.mail.model.MailContent;
import com.sina.mail.prefs.PreferenceKeys;
import com.sina.mail.storage.AppSettings;
import com.sina.mail.storage.MailDao;
import com.sina.mail.style.MailItemThemeHelper;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.ImageLoader;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.NetworkUtils;
import com.sina.mail.utils.NotificationUtils;
import com.sina.mail.utils.StringUtils;
import com.sina.mail.widget.FileSelectListener;
import com.sina.mail.widget.ListScrollHelper;
import com.sina.mail.widget.OnLoadMoreListener;
import com.sina.mail.widget.OnRefreshListener;
import com.sina.mail.widget.SearchListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mail list for one folder. The list shown is mailContent; operation results come back through
 * onUploadResult, keyed by the code passed to setRequestCode.
 */
public class MailFragment extends BaseFragment implements OnClickListener, OnItemClickListener,
		OnItemLongClickListener, UploadCallback, FolderListListener, OnLoadMoreListener, OnRefreshListener,
		FileSelectListener {

	/**
	 * Offset passed to listMessages: 0 for a full reload, or the number of mails already loaded
	 * when fetching the next page.
	 */
	private int loadedCount;
	/**
	 * Fallback content: whenever a reply arrives while mailContent is null, this is promoted to
	 * mailContent; refreshMails and every MailContent reply clear it.
	 */
	private MailContent pendingContent;

	Folder folder;
	MailApi mailSyncManager;
	private ListScrollHelper listScrollHelper;
	/**
	 * Shared store from App, used for cached mail lists, unread counts, the login uid and the
	 * banner displays.
	 */
	private MailDao mailCache = App.getInstance().getDataStore();

	MailContent mailContent;
	ImageLoader imageLoader;

	private SearchListView listView;
	private MailListAdapter mailAdapter;
	/**
	 * Folder chooser created for the latest move or mark; its getMode selects the branch in
	 * onFoldersChanged, and it is dismissed after each JSON reply.
	 */
	private FolderChooserDialog mailActionHelper;

	private LinearLayout bottomBar;
	private TextView subjectView;

	private ImageButton menuButton;
	private ImageButton composeButton;

	RelativeLayout titleLayout;
	private TextView emptyView;

	private Button deleteButton;
	private Button selectAllButton;
	private Button cancelButton;
	private Button cancelSelectAllButton;

	RelativeLayout bannerLayout;
	ImageView thumbnailView;
	private ImageView closeView;
	/**
	 * Banner queue: ThumbnailHandler shows and removes the head on each message, so the list
	 * empties as images rotate.
	 */
	List<Display> displays;
	/**
	 * cancelTimers nulls both fields so the next scheduleThumbnailSwitch builds new ones, because
	 * a cancelled Timer or TimerTask cannot be scheduled again.
	 */
	private Timer refreshTimer;
	private TimerTask refreshTask;

	@SuppressLint("HandlerLeak")
	private Handler handler = new ThumbnailHandler(this);
	
	/**
	 * Set in initData from the login token; it keys every cached list and unread count.
	 */
	private String uid = null;

	/**
	 * Controls the success toast for mark replies; onItemClick clears it so opening an unread mail
	 * marks it read silently, and onFoldersChanged sets it again.
	 */
	boolean notifyOnSuccess = true;
	/**
	 * Destination of the last move or delete; after its counts are moved it is reset to -1, and -1
	 * skips the count transfer.
	 */
	private int targetFolderId;
	/**
	 * Number of unread mails in the last selection, counted before a move or delete is sent and
	 * applied when the reply succeeds; it is zeroed after use or on failure.
	 */
	int selectedUnreadCount;

	/**
	 * Aggregate folder passed as "allfolder"; its cached count is written as its own count plus
	 * unreadOffset.
	 */
	private Folder allFolder;
	/**
	 * Running change to allFolder's unread count: opening an unread mail outside fid 4 lowers it,
	 * and event 769 in fid 2 raises it. Example: allFolder at 10 with one mail opened gives -1,
	 * and 9 is cached.
	 */
	private int unreadOffset = 0;
	AppSettings settingsStore;

	/**
	 * True for fid 4 and 5; delete then asks for confirmation, and a successful reply lowers this
	 * folder's count instead of moving it to targetFolderId.
	 */
	private boolean isTrashFolder = false;

	private OnClickListener headerClickListener = new SearchClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here; the fragment framework adds the returned view to container itself.
		return inflater.inflate(R.layout.mail, container, false);
	}

	@Override
	protected final void initView() {
		subjectView = (TextView) findViewById(R.id.tvSubject);
		deleteButton = (Button) findViewById(R.id.read_rb_delete);

		emptyView = (TextView) findViewById(R.id.tvNoContent);

		listView = (SearchListView) findViewById(R.id.listView);
		listView.enablePullRefresh();
		mailAdapter = new MailListAdapter(getActivity());
		listView.setAdapter(mailAdapter);

		bottomBar = (LinearLayout) findViewById(R.id.linearLayout);
		// 头部添加搜索栏
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.mail_search, null);
		view.setOnClickListener(headerClickListener);
		listView.addHeaderView(view);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.initFooter();
		listView.setOnItemLongClickListener(this);
		// The touch listener is removed in edit mode and restored by resetSelectionMode, so this
		// helper reacts only outside selection.
		listScrollHelper = new ListScrollHelper(listView);
		listView.setOnTouchListener(listScrollHelper);
		listView.setOnScrollListener(listScrollHelper.getScrollListener());
		listScrollHelper.setFileSelectListener(this);

		findViewById(R.id.mail_rb_readerAll).setOnClickListener(this);
		findViewById(R.id.read_rb_delete).setOnClickListener(this);
		findViewById(R.id.read_rb_move).setOnClickListener(this);
		findViewById(R.id.mail_rb_mark).setOnClickListener(this);

		composeButton = (ImageButton) findViewById(R.id.btnCompose);
		composeButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		selectAllButton = (Button) findViewById(R.id.btnSelectedAll);
		selectAllButton.setOnClickListener(this);
		cancelSelectAllButton = (Button) findViewById(R.id.btnCancelSelectedAll);
		cancelSelectAllButton.setOnClickListener(this);
		menuButton = (ImageButton) findViewById(R.id.btnMenu);
		menuButton.setOnClickListener(this);

		bannerLayout = (RelativeLayout) findViewById(R.id.banner);

		thumbnailView = (ImageView) findViewById(R.id.ivThumbnail);
		thumbnailView.setOnClickListener(this);
		closeView = (ImageView) findViewById(R.id.ivClose);
		closeView.setOnClickListener(this);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// Applies the theme once every view field it touches has been found.
		onDataRefresh();
	}

	@Override
	protected final void onDataRefresh() {
		super.onDataRefresh();
		MailItemThemeHelper.applyMainBackground(findViewById(R.id.rlContent));
		MailItemThemeHelper.applyMenuButtonIcon(menuButton);
		MailItemThemeHelper.applyComposeButtonIcon(composeButton);
		MailItemThemeHelper.applyTitleBackground(titleLayout);
		MailItemThemeHelper.applyTransparentBackground(listView);
		MailItemThemeHelper.applyTitleBackground(bottomBar);
		MailItemThemeHelper.applyListSelector(listView);
		mailAdapter.notifyDataSetChanged();
	}

	@Override
	protected final void initData() {
		// Replies to every request from this MailApi come back to this fragment's onUploadResult.
		mailSyncManager = new MailApi(getActivity());
		mailSyncManager.setCallback(this);

		imageLoader = new ImageLoader(getActivity());
		imageLoader.start();
		uid = mailCache.getLoginToken().getUid();

		// 获取传递的参数
		Bundle bundle = getArguments();
		// Arguments must hold Folder objects under "folder" and "allfolder"; both are dereferenced
		// later without null checks.
		folder = (Folder) bundle.get("folder");
		allFolder = (Folder) bundle.get("allfolder");

		showFolderTitle(folder);
		mailAdapter.setFolderType(folder.getFid());

		// Content already set by setMailContent is shown as it is. Otherwise the cached list is
		// shown first, then replaced by a server load when getNetworkType is not -1.
		if (mailContent == null) {
			mailContent = mailCache.getMailContent(uid, folder.getFid());
			if (mailContent != null && !StringUtils.isEmpty(mailContent.getMails())) {
				// The -1 codes are ignored, because the MailContent branch never reads statusCode
				// or requestCode.
				onUploadResult(mailContent, -1, -1);
			}

			if (NetworkUtils.getNetworkType(getActivity()) != -1) {
				refreshMails();
			}

		} else {
			onUploadResult(mailContent, -1, -1);
		}

		// 隐藏标记按钮
		if (5 == folder.getFid() || 4 == folder.getFid()) {
			findViewById(R.id.mail_rb_mark).setVisibility(View.GONE);
		}

		// 隐藏移动按钮
		if (2 == folder.getFid() || folder.getFid() == 0) {
			findViewById(R.id.read_rb_move).setVisibility(View.GONE);
		}

		// 这些文件夹下删除为彻底删除
		if (4 == folder.getFid() || 5 == folder.getFid()) {
			isTrashFolder = true;
			deleteButton.setText(R.string.completely_remove);
		}

		if (settingsStore == null) {
			settingsStore = new AppSettings(getActivity());
		}
		// The banner appears only when settings report new displays; the queue is filled before
		// showBanner checks that it is non-empty.
		if (settingsStore.hasNewDisplay()) {
			loadBannerDisplays();
			showBanner();
			DeviceInfoCollector.saveActionLog(getActivity(), "p12");
		}
	}

	/**
	 * The title is the folder name alone at zero unread, otherwise the name plus the count in
	 * parentheses, capped as 999+. Example: 1500 unread gives name(999+), 12 gives name(12). The
	 * method does nothing while detached or before subjectView is found.
	 */
	private void showFolderTitle(Folder f) {
		if (!isAdded()) {
			return;
		}
		if (subjectView == null) {
			return;
		}
		String fName = f.getFname();
		int unreadCount = f.getUnreadmsgcount();
		String unreadCountStr = "";
		if (unreadCount > 999) {
			unreadCountStr = "999+";
		} else {
			unreadCountStr = String.valueOf(unreadCount);
		}
		subjectView.setText(unreadCount == 0 ? fName : String.format("%s(%s)", fName, unreadCountStr));
	}

	/**
	 * Because mailContent is set first, onUploadResult sees the same object and does not append it
	 * to itself; a non-empty list re-enables load-more, and an empty one shows the no-more toast.
	 */
	public final void setMailContent(MailContent mc) {
		this.mailContent = mc;
		onUploadResult(mc, -1, -1);
	}

	/**
	 * 恢复多选的状态 刷新列表显示状态 不选中
	 */
	public final void resetSelectionMode() {
		selectAllButton.setVisibility(View.GONE);
		composeButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		menuButton.setVisibility(View.VISIBLE);
		cancelSelectAllButton.setVisibility(View.GONE);
		mailAdapter.setEditMode(false);
		// Unchecking, hiding the bottom bar and restoring the touch helper happen only when a mail
		// list exists; with none, only the title buttons and adapter edit mode are reset.
		if (mailContent != null && mailContent.getMails() != null) {
			for (Mail mail : mailContent.getMails()) {
				mail.setCheck(false);
			}

			bottomBar.setVisibility(View.GONE);
			listView.setOnTouchListener(listScrollHelper);
			// Clears both the per-mail check flags and the adapter's checked map, which delete,
			// move and mark later read through getCheckedMails.
			mailAdapter.setResetChecks(false);
			mailAdapter.clearChecked();
			mailAdapter.setMails(mailContent.getMails());
			App.getInstance().mainActivity.setEditing(false);
		}
	}

	@Override
	protected final void onCustomEvent(int eventType) {
		// Each of events 769 to 772 reloads only when this fragment shows the one fid it is paired
		// with. Event 1285 refills the banner queue and starts rotation only while the banner is
		// hidden.
		switch (eventType) {
		case 769:
			if (folder.getFid() == 2) {
				unreadOffset++;
				refreshMails();
			}
			break;
		case 770:
			if (folder.getFid() == 3) {
				refreshMails();
			}
			break;
		case 771:
			if (folder.getFid() == 5) {
				refreshMails();
			}
			break;
		case 772:
			if (folder.getFid() == 4) {
				refreshMails();
			}
			break;
		case 1285:
			Logger.info(getClass(), "Receive a new push display broadcast.");
			if (settingsStore.hasNewDisplay()) {
				loadBannerDisplays();
				boolean noBanner = bannerLayout.getVisibility() == View.GONE;
				if (noBanner) {
					showBanner();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void refreshMails() {
		NotificationUtils.showNotification(getActivity(), R.string.notification_check_mail);
		resetSelectionMode();
		loadedCount = 0;
		int fid = folder.getFid();
		mailContent = pendingContent = null;
		mailSyncManager.listMessages(fid, loadedCount, PreferenceKeys.maxCount);
		DeviceInfoCollector.saveActionLog(getActivity(), "p11a4");
	}

	/**
	 * Reloads as many mails as are currently shown. Example: 45 mails shown requests offset 0 and
	 * count 45. With nothing shown it falls back to refreshMails; when detached or before initData
	 * it only ends the refresh spinner.
	 */
	private void onRefreshAll() {
		Logger.info(getClass(), "onRefresh all mail");
		if (!isAdded() || mailSyncManager == null || folder == null) {
			if (listView != null) {
				listView.onRefreshComplete();
			}
			return;
		}
		if (mailContent == null || mailContent.getMails() == null || mailContent.getMails().size() == 0) {
			refreshMails();
		} else {
			NotificationUtils.showNotification(getActivity(), R.string.notification_check_mail);
			loadedCount = 0;
			int count = mailContent.getMails().size();
			int id = folder.getFid();
			// Nulling the list makes the reply replace it instead of being appended.
			mailContent = null;
			mailSyncManager.listMessages(id, loadedCount, count);
		}
	}

	@Override
	public final void onLastItemVisible() {
		Logger.info(getClass(), "onLastItemVisible");
		if (mailContent == null || mailContent.getMails().size() == 0) {
			refreshMails();
		} else {
			loadedCount = mailContent.getMails().size();
			mailSyncManager.listMessages(folder.getFid(), loadedCount, PreferenceKeys.maxCount);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Mail mail = null;
		Object itemAtPosition = parent.getItemAtPosition(position);

		if (itemAtPosition == null || mailContent == null) {
			return;
		}
		mail = (Mail) itemAtPosition;
		// The list's header rows come before the mails.
		int index = position - listView.getHeaderViewsCount();
		// In edit mode a tap only toggles that mail's check and shows cancel-select-all once every
		// row is checked; no mail opens.
		if (mailAdapter.isEditMode()) {
			mailContent.getMails().get(index).setCheck(!mail.isCheck());
			mailAdapter.setResetChecks(false);
			mailAdapter.setMails(this.mailContent.getMails());
			List<Mail> selects = mailAdapter.getMails();
			boolean isAllSelect = true;
			for (Mail m : selects) {
				if (!m.isCheck()) {
					isAllSelect = false;
					break;
				}
			}
			if (isAllSelect) {
				selectAllButton.setVisibility(View.GONE);
				cancelSelectAllButton.setVisibility(View.VISIBLE);
			} else {
				selectAllButton.setVisibility(View.VISIBLE);
				cancelSelectAllButton.setVisibility(View.GONE);
			}
			return;
		}

		// Opening an unread mail sends mark-read with code 13 and lowers the folder count right
		// away, without waiting for the reply. The all-folder offset drops too, except in fid 4.
		if (!mail.getFlags().isRead()) {
			List<String> mids = new ArrayList<String>();
			mids.add(mail.getMid());
			// fid 0 uses the list form of markMessagesRead; other folders pass the single mid.
			if (folder.getFid() == 0) {
				mailSyncManager.setRequestCode(13);
				mailSyncManager.markMessagesRead(folder.getFid(), mids);
			} else {
				mailSyncManager.setRequestCode(13);
				mailSyncManager.markMessagesRead(folder.getFid(), mail.getMid());
			}
			folder.setUnreadmsgcount(folder.getUnreadmsgcount() - 1);
			if(folder.getFid() != 4) {
				unreadOffset--;
			}
			refreshUnreadCounts();
		}

		// Silences the success toast for this automatic mark.
		notifyOnSuccess = false;
		// The mail is flagged read locally, and the whole content goes to ReadMailActivity with
		// its index; request code 1 returns in onActivityResult.
		mailContent.getMails().get(index).getFlags().setRead(true);
		Bundle bu = new Bundle();
		//传递数据
		bu.putSerializable("folder", folder);
		bu.putInt("position", index);
		bu.putSerializable("mailContent", mailContent);
		Intent intent = new Intent(getActivity(), ReadMailActivity.class);
		intent.putExtras(bu);
		startActivityForResult(intent, 1);
		mailAdapter.setMails(mailContent.getMails());
	}

	@Override
	public final void deleteFile(int position) {
		if (mailContent == null || StringUtils.isEmpty(mailContent.getMails())) {
			Toast.makeText(getActivity(), getString(R.string.hint_no_network), Toast.LENGTH_SHORT).show();
			return;
		}
		Mail mail = mailContent.getMails().get(position - 1);
		mailSyncManager.setRequestCode(12);
		mailSyncManager.deleteMessage(mail.getFid(), mail.getMid());
		DeviceInfoCollector.saveActionLog(getActivity(), "p11b12");
	}

	@Override
	public void onResume() {
		titleLayout.setVisibility(View.VISIBLE);
		super.onResume();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Mail mail = (Mail) parent.getItemAtPosition(position);
		if (mail == null) {
			return true;
		}
		if (mailAdapter.isEditMode()) {
			bottomBar.setVisibility(View.GONE);
			mailAdapter.setEditMode(false);
			listView.setOnTouchListener(listScrollHelper);
			for (Mail m : this.mailContent.getMails()) {
				m.setCheck(false);
			}

			mailAdapter.setResetChecks(false);
			mailAdapter.clearChecked();
			mailAdapter.setMails(this.mailContent.getMails());
			resetSelectionMode();
			App.getInstance().mainActivity.setEditing(false);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			mailAdapter.setEditMode(true);
			mailAdapter.clearChecked();
			mailAdapter.setResetChecks(true);
			mailAdapter.notifyDataSetChanged();
			listView.setOnTouchListener(null);
			// getMail takes an adapter index, so the header rows are subtracted from the list
			// position.
			mailAdapter.getMail(position - listView.getHeaderViewsCount()).setCheck(true);

			mailAdapter.setResetChecks(false);
			mailAdapter.notifyDataSetChanged();
			selectAllButton.setVisibility(View.VISIBLE);
			composeButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			menuButton.setVisibility(View.GONE);
			App.getInstance().mainActivity.setEditing(true);
		}
		DeviceInfoCollector.saveActionLog(getActivity(), "p11a3");
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			if (data != null) {
				mailContent = (MailContent) data.getSerializableExtra("mailContent");
				mailAdapter.setMails(mailContent.getMails());
			}
			onRefreshAll();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onFoldersChanged(List<Folder> checkedFolders, List<Folder> uncheckedFolders) {
		List<String> mids = new ArrayList<String>();
		Map<Mail, String> selectedMails = mailAdapter.getCheckedMails();
		if (mailActionHelper != null) {
			this.notifyOnSuccess = true;
			switch (mailActionHelper.getMode()) {
			case 1: // 移动
				if (StringUtils.isEmptyMap(selectedMails)) {
					StringUtils.showToast(getActivity(), R.string.batch_move_faild_prompt);
					return;
				}
				if (StringUtils.isEmpty(checkedFolders)) {
					StringUtils.showToast(getActivity(), R.string.move_folder_faild_prompt);
					return;
				}

				// Reset before counting, so a count left over from an earlier action is not added.
				selectedUnreadCount = 0;
				for (Map.Entry<Mail, String> mail : selectedMails.entrySet()) {
					mids.add(mail.getValue());
					if (!mail.getKey().getFlags().isRead()) {
						selectedUnreadCount++;
					}
				}

				targetFolderId = checkedFolders.get(0).getFid();
				mailSyncManager.setRequestCode(11);
				mailSyncManager.moveMessages(folder.getFid(), mids, targetFolderId);
				break;
			case 2: // 标记
				if (StringUtils.isEmptyMap(selectedMails)) {
					StringUtils.showToast(getActivity(), R.string.mark_email_faild_prompt);
					return;
				}
				for (Map.Entry<Mail, String> mail : selectedMails.entrySet()) {
					mids.add(mail.getValue());
				}
				mailSyncManager.setRequestCode(13);
				if (folder.getFid() == 0) {
					mailSyncManager.markMessages(folder.getFid(), checkedFolders, mids, uncheckedFolders);
				} else {
					mailSyncManager.markMessages(folder.getFid(), checkedFolders, mids, uncheckedFolders);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 更新邮件的未读数量,包括文件夹和所有邮件
	 */
	private void refreshUnreadCounts() {
		mailCache.updateUnreadCount(uid, folder.getFid(), folder.getUnreadmsgcount());
		// allFolder's own count is not changed anywhere in this class; the offset carries every
		// change. Example: allFolder at 10 with offset -2 caches 8.
		mailCache.updateUnreadCount(uid, allFolder.getFid(), allFolder.getUnreadmsgcount() + unreadOffset);
		showFolderTitle(folder);
		App.getInstance().mainActivity.onDataChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMenu:
			App.getInstance().mainActivity.toggleMenu();
			DeviceInfoCollector.saveActionLog(getActivity(), "p11b2");
			break;
		case R.id.btnCompose: {
			Bundle bu = new Bundle();
			bu.putSerializable("folder", folder);
			openActivity(ComposeActivity.class, bu);
			DeviceInfoCollector.saveActionLog(getActivity(), "p11b1");
		}

			break;
		case R.id.mail_rb_readerAll:
			// Mark-all runs through MarkReadListener only after the user confirms.
			DialogUtils.showConfirmDialog(getActivity(), R.string.mark_all_choose_prompt, new MarkReadListener(this),
					null);
			DeviceInfoCollector.saveActionLog(getActivity(), "p11b6");
			break;
		case R.id.read_rb_delete:
			Map<Mail, String> selectedMails = mailAdapter.getCheckedMails();
			if (StringUtils.isEmptyMap(selectedMails)) {
				StringUtils.showToast(getActivity(), R.string.batch_delete_faild_prompt);
			} else {
				// Deleting in fid 4 or 5 asks for confirmation first; in other folders
				// deleteSelected runs at once.
				if (isTrashFolder) {
					DialogUtils.showConfirmDialog(getActivity(), R.string.fragment_delete_prompt2,
							new DeleteConfirmListener(this, selectedMails), null);
				} else {
					deleteSelected(selectedMails);
				}
			}
			DeviceInfoCollector.saveActionLog(getActivity(), "p11b7");
			break;
		case R.id.read_rb_move:
			// Each move or mark builds a new chooser that replaces mailActionHelper; the user's
			// choice returns through onFoldersChanged.
			mailActionHelper = new FolderChooserDialog(getActivity(), folder);
			mailActionHelper.setSelectionListener(this);
			DeviceInfoCollector.saveActionLog(getActivity(), "p11b8");
			break;
		case R.id.mail_rb_mark:
			selectedMails = mailAdapter.getCheckedMails();
			// One checked mail uses the single-mail constructor; any other count, including none,
			// passes all checked mails as a list.
			if (selectedMails.size() == 1) {
				Mail selectMail = null;
				for (Map.Entry<Mail, String> mail : selectedMails.entrySet()) {
					selectMail = mail.getKey();
				}
				mailActionHelper = new FolderChooserDialog(getActivity(), folder, selectMail);
			} else {
				List<Mail> mails = new ArrayList<Mail>();
				for (Map.Entry<Mail, String> mail : selectedMails.entrySet()) {
					mails.add(mail.getKey());
				}
				mailActionHelper = new FolderChooserDialog(getActivity(), folder, mails);
			}
			mailActionHelper.setSelectionListener(this);
			DeviceInfoCollector.saveActionLog(getActivity(), "p11b9");
			break;

		case R.id.btnCancel:
			resetSelectionMode();
			break;

		case R.id.btnSelectedAll:
			// Select-all writes every mail into the adapter's checked map, with the mid as value,
			// the same map that delete, move and mark read.
			for (Mail mail : mailContent.getMails()) {
				mail.setCheck(true);
				mailAdapter.getCheckedMails().put(mail, mail.getMid());
			}
			mailAdapter.setResetChecks(false);
			mailAdapter.notifyDataSetChanged();
			selectAllButton.setVisibility(View.GONE);
			cancelSelectAllButton.setVisibility(View.VISIBLE);
			DeviceInfoCollector.saveActionLog(getActivity(), "p11b5");
			break;
		case R.id.btnCancelSelectedAll:
			for (Mail mail : mailContent.getMails()) {
				mail.setCheck(false);
			}
			mailAdapter.setResetChecks(false);
			mailAdapter.clearChecked();
			mailAdapter.notifyDataSetChanged();
			selectAllButton.setVisibility(View.VISIBLE);
			cancelSelectAllButton.setVisibility(View.GONE);
			DeviceInfoCollector.saveActionLog(getActivity(), "p11b4");
			break;
		case R.id.ivClose:
			// Close shows the next display at once and restarts rotation with a 10-second delay.
			// With the queue empty, the posted message runs after this method returns, hides the
			// banner and cancels the timer scheduled below.
			if (displays.size() == 0) {
				settingsStore.clearNewDisplay();
			}
			postThumbnailUpdate();
			cancelTimers();
			scheduleThumbnailSwitch(true);
			DeviceInfoCollector.saveActionLog(getActivity(), "p12b1");
			break;
		case R.id.ivThumbnail:
			// The tag is the Display last set by ThumbnailHandler, and it is null before any image
			// has shown. The click is recorded in the cache before the link opens.
			Display display = (Display) v.getTag();
			if (display != null) {
				mailCache.markDisplayClicked(display.getId());

				Bundle bundle = new Bundle();
				bundle.putString("url", display.getLink());
				openActivity(WebActivity.class, bundle);

				DeviceInfoCollector.saveActionLog(getActivity(), "p12b2");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On success for a non-trash folder, code 12 moves selectedUnreadCount to folder 4.
	 */
	void deleteSelected(Map<Mail, String> selectedMails) {
		List<String> mids = new ArrayList<String>();
		selectedUnreadCount = 0;
		for (Map.Entry<Mail, String> mail : selectedMails.entrySet()) {
			mids.add(mail.getValue());
			if (!mail.getKey().getFlags().isRead()) {
				selectedUnreadCount++;
			}

		}
		// Also set for fid 4 and 5, where the reply ignores it and only lowers this folder's
		// count.
		targetFolderId = 4;

		if (folder.getFid() == 0) {
			mailSyncManager.setRequestCode(12);
			mailSyncManager.deleteMessages(folder.getFid(), mids);
		} else {
			mailSyncManager.setRequestCode(12);
			mailSyncManager.deleteMessages(folder.getFid(), mids);
		}
	}

	/**
	 * A MailContent is a list load. If mailContent is null it becomes the list, and load-more
	 * stays on only if a full page came back. Otherwise a non-empty page is appended, and an empty
	 * one turns load-more off and shows the no-more toast. Example: with maxCount 20, 13 mails
	 * returned disables load-more.
	 */
	@Override
	public final void onUploadResult(Object result, int statusCode, int requestCode) {
		// Replies that arrive after detach or before initView are dropped.
		if (!isAdded() || listView == null) {
			return;
		}
		listView.onRefreshComplete();

		if (mailContent == null && pendingContent != null) {
			mailContent = pendingContent;
			pendingContent = null;
		}
		if (result instanceof MailContent) {
			pendingContent = null;
			MailContent mc = (MailContent) result;
			if (mailContent == null) {
				mailContent = mc;
				if (mc.getMails().size() < PreferenceKeys.maxCount) {
					listView.setOnLoadMoreListener(null);
				} else {
					listView.setOnLoadMoreListener(this);
				}
			} else if (mc.getMails().size() > 0) {
				// The same object arrives when the current list is shown again; appending it to
				// itself would double every mail, so only load-more is re-enabled.
				if (mailContent != mc){
					mailContent.getMails().addAll(mc.getMails());
				}else{
					listView.setOnLoadMoreListener(this);
				}
			} else {
				listView.setOnLoadMoreListener(null);
				Toast.makeText(getActivity(), getString(R.string.no_more), Toast.LENGTH_SHORT).show();
			}
			// An empty list is not saved, so the cache keeps its earlier content.
			if (StringUtils.isEmpty(mailContent.getMails())) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				mailCache.saveMailContent(uid, folder.getFid(), mailContent);
				emptyView.setVisibility(View.GONE);
			}
			mailAdapter.setMails(mailContent.getMails());

			// refreshUnreadCounts then also writes allFolder with the current offset.
			if (folder.getUnreadmsgcount() != mailContent.getUnreadcount()) {//未读数不一致时更新
				folder.setUnreadmsgcount(mailContent.getUnreadcount());
				refreshUnreadCounts();
			}

		} else if (result instanceof String) {
			int newcount = 0;
			try {
				JSONObject json = new JSONObject((String) result);
				int resultCode = json.getInt("r");
				String resultMessage = json.getString("d");
				if (resultCode == 0) {
					switch (requestCode) {
					case 11: // 移动
						StringUtils.showToast(getActivity(), R.string.move_success);
						// The cache moves the unread count from this folder to the target and
						// returns the count set on this folder.
						if (selectedUnreadCount != 0 && targetFolderId != -1) {
							newcount = mailCache.moveUnreadCount(uid, folder.getFid(), targetFolderId, selectedUnreadCount);
							folder.setUnreadmsgcount(newcount);
							refreshUnreadCounts();
							selectedUnreadCount = 0;
							targetFolderId = -1;
						}
						break;
					case 12: // 删除
						StringUtils.showToast(getActivity(), R.string.delete_success);
						if (isTrashFolder) {
							if (selectedUnreadCount != 0) {
								// The lowered count is clamped at zero. Example: 3 unread with 5
								// selected gives 0; 7 unread gives 2.
								if (folder.getUnreadmsgcount() - selectedUnreadCount < 0) {
									newcount = 0;
								} else {
									newcount = folder.getUnreadmsgcount() - selectedUnreadCount;
								}
								folder.setUnreadmsgcount(newcount);
								refreshUnreadCounts();
								selectedUnreadCount = 0;
							}
						} else {
							if (selectedUnreadCount != 0 && targetFolderId != -1) {
								newcount = mailCache.moveUnreadCount(uid, folder.getFid(), targetFolderId, selectedUnreadCount);
								folder.setUnreadmsgcount(newcount);
								System.out.println("tester___del");
								// Deleted unread mails also leave the all-folder total, so the
								// offset drops by the same number.
								unreadOffset = unreadOffset - selectedUnreadCount;
								refreshUnreadCounts();
								selectedUnreadCount = 0;
								targetFolderId = -1;
							}
						}

						break;
					case 13: // 标记

						if (notifyOnSuccess) {
							StringUtils.showToast(getActivity(), R.string.mark_success);
						}

						if (mailContent != null && !StringUtils.isEmpty(mailContent.getMails())) {
							if (selectedUnreadCount != 0) {
								if (folder.getUnreadmsgcount() - selectedUnreadCount < 0) {
									newcount = 0;
								} else {
									newcount = folder.getUnreadmsgcount() - selectedUnreadCount;
								}
								folder.setUnreadmsgcount(newcount);
								refreshUnreadCounts();
								selectedUnreadCount = 0;
							}
						} else {
							return;
						}
						break;
					case 14:
						if (notifyOnSuccess) {
							StringUtils.showToast(getActivity(), R.string.mark_success);
						}

						if (mailContent != null && !StringUtils.isEmpty(mailContent.getMails())) {
							if (folder.getUnreadmsgcount() - selectedUnreadCount < 0) {
								newcount = 0;
							} else {
								newcount = folder.getUnreadmsgcount() - selectedUnreadCount;
							}
							folder.setUnreadmsgcount(newcount);
							System.out.println(selectedUnreadCount);
							// The offset drops by the number marked read. Example: offset 0 and 2
							// marked gives -2.
							unreadOffset = unreadOffset - selectedUnreadCount;
							refreshUnreadCounts();
							selectedUnreadCount = 0;
						} else {
							return;
						}
						break;
					default:
						break;
					}
				} else {
					// On failure the pending count is dropped so it cannot be applied to a later
					// reply.
					selectedUnreadCount = 0;
					StringUtils.showMessage(getActivity(), resultMessage);
				}
				resetSelectionMode();
				if (mailActionHelper != null) {
					mailActionHelper.dismiss();
				}
				onRefreshAll();
			} catch (JSONException e) {
				Logger.error(getClass(), e.getMessage());
				selectedUnreadCount = 0;
			}
		}
	}

	@Override
	public final void onUploadResult(String resultStr, int statusCode, int requestCode) {
		if (!isAdded() || listView == null) {
			return;
		}
		listView.onRefreshComplete();
		if (mailContent == null && pendingContent != null) {
			mailContent = pendingContent;
			pendingContent = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the loader started in initData.
		if (imageLoader != null) {
			imageLoader.release();
		}
	}

	/**
	 * Starts rotation at once when the queue has items; otherwise the banner is hidden.
	 */
	private void showBanner() {
		if (displays != null && displays.size() > 0) {
			bannerLayout.setVisibility(View.VISIBLE);
			scheduleThumbnailSwitch(false);
		} else {
			bannerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs RefreshTimerTask every 10000 ms, first after 0 or 10000 ms. A TimerTask can be
	 * scheduled only once, so a second call needs cancelTimers in between or schedule throws
	 * IllegalStateException.
	 */
	private void scheduleThumbnailSwitch(boolean delayed) {
		if (refreshTimer == null) {
			refreshTimer = new Timer();
		}

		if (refreshTask == null) {
			refreshTask = new RefreshTimerTask(this);
		}

		refreshTimer.schedule(refreshTask, delayed ? 10000 : 0, 10000);
	}

	/**
	 * Also called by ThumbnailHandler once the queue is empty.
	 */
	final void cancelTimers() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
	}

	/**
	 * What 0 is handled by ThumbnailHandler on its looper, so the Timer thread can call this to
	 * advance the banner.
	 */
	final void postThumbnailUpdate() {
		handler.sendEmptyMessage(0);
	}

	/**
	 * Appends the cached displays to the queue without clearing it first.
	 */
	private void loadBannerDisplays() {
		if (displays == null) {
			displays = new ArrayList<Display>();
		}
		displays.addAll(mailCache.getDisplays());
	}

}
