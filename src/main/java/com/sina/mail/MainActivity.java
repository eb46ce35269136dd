/*
 * Runs the main mail screen: a left sliding menu lists folders, and the content frame shows one
 * MailFragment per folder id. initView builds the menu and its folder adapter. initData starts
 * MailService if needed, loads folders from the intent extras or from MailDao (falling back to
 * defaults), and passes them to onUploadResult, which filters, sorts and shows the first folder
 * before MailApi fetches a fresh list. Account tokens take the same onUploadResult path to update
 * AccountManager and the email label. The folders list, the fid-keyed fragment cache and
 * mailFragment are shared by showFolder, the edit toggle and the back-key logic; account switches
 * run through AccountLoader behind a progress dialog.
 */
package com.sina.mail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.mail.adapter.AccountSwitchAdapter;
import com.sina.mail.adapter.MenuFolderAdapter;
import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.app.App;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.fragment.MailFragment;
import com.sina.mail.mailops.AccountActionListener;
import com.sina.mail.mailops.AccountLoadListener;
import com.sina.mail.mailops.AccountLoader;
import com.sina.mail.mailops.AccountManager;
import com.sina.mail.mailops.FolderHelper;
import com.sina.mail.model.Folder;
import com.sina.mail.model.FolderContent;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.model.Version;
import com.sina.mail.service.MailService;
import com.sina.mail.storage.AppSettings;
import com.sina.mail.storage.MailDao;
import com.sina.mail.style.MenuTheme;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.ContextUtil;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.StringUtils;
import com.sina.mail.utils.UpdateManager;
import com.sina.mail.widget.DragListView;
import com.sina.mail.widget.slidemenu.SlidingMenu;

import java.util.Collections;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener,
			AdapterView.OnItemClickListener, AccountActionListener, UploadCallback {

    /**
     * Left drawer holding the folder list, avatar, email label and the settings and edit buttons;
     * every menu view below is looked up through it.
     */
    private SlidingMenu slidingMenu;

    private DragListView folderListView;
    /**
     * Folders shown in the menu, in the order showFolder indexes by position. onUploadResult and
     * onDataChanged replace the reference, while the edit toggle empties and refills the same list
     * in place.
     */
    List<Folder> folders;

    private ImageView avatarView;
    TextView emailView;

    /**
     * Last folder with fid 0 found by showFolder's scan; it is passed to each newly created
     * fragment under "allfolder".
     */
    private Folder allFolder;
    /**
     * Fragment currently shown, set by showFolder; initData and the back key act on it.
     */
    MailFragment mailFragment;

    private View accountPopupView;
    ProgressDialog progressDialog;
    private ListView accountListView;

    AccountManager accountManager;

    
	MenuFolderAdapter folderAdapter;
	
	
	private ImageButton editButton;
	private Button addAccountButton;
    private MailApi syncManager;
    MailDao folderRepository = App.getInstance().getDataStore();
    private FragmentTransaction transaction;

    /**
     * One MailFragment per folder fid, created on the first visit and reused afterwards, so a
     * folder keeps its fragment state while others are shown.
     */
    private SparseArray<MailFragment> fragments = new SparseArray<MailFragment>();

    private PopupWindow accountPopup;

    /**
     * Set through setEditing; while true, a back press resets the fragment's selection mode
     * instead of starting the exit sequence.
     */
    private boolean editing = false;

    private AppSettings displayHelper;
    /**
     * Bottom popup with the settings and exit entries, built once in initData and toggled by
     * onMenuOpened.
     */
    PopupWindow exitPopup = null;

    int versionCode = 0;
    AccountSwitchAdapter accountAdapter;
    private AdapterView.OnItemClickListener accountItemClickListener = new MainAccountItemClickListener(this);
    public AccountLoadListener accountCallback = new MainAccountSwitchCallback(this);

    /**
     * Extras of a notice intent, kept after confirmLoginAccount has been called with the token
     * they carry.
     */
    Bundle pendingExtras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN// 始终隐藏软键盘
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 软键盘弹出时平移窗口
        super.onCreate(savedInstanceState);
		// App keeps a reference to this activity until onDestroy clears it.
		App.getInstance().mainActivity = this;
		setContentView(R.layout.main);

        DeviceInfoCollector.saveActionLog(this, "p11");
        DeviceInfoCollector.saveActionLog(this, "p14");
	}

	/** 初始化界面 */
	@Override
	protected final void initView() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setDefaultShadowWidth();

        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setDefaultBehindOffset();
        slidingMenu.setFadeDegree(0.35f);// 设置剩余屏幕的暗度
 
        // SLIDING_CONTENT attaches the menu to the content area. setMenu must run before any
        // findViewById on slidingMenu, or those lookups would not find the menu views.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.menu);
        

        folderListView = (DragListView) slidingMenu.findViewById(R.id.listMent);
        folderAdapter = new MenuFolderAdapter(this, folders);
        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(this);
        
        avatarView = (ImageView) slidingMenu.findViewById(R.id.ivAvatar);
        avatarView.setOnClickListener(this);
        
        emailView = (TextView) slidingMenu.findViewById(R.id.tvEmail);
        emailView.setOnClickListener(this);
        
        slidingMenu.findViewById(R.id.btnSet).setOnClickListener(this);
        
        editButton =  (ImageButton) slidingMenu.findViewById(R.id.btnEdit);
        editButton.setOnClickListener(this);
        
        // Applies the menu theme once on creation; later theme refreshes call the same method.
        onDataRefresh();
	}

    @Override
    protected final void onDataRefresh() {
        super.onDataRefresh();
        MenuTheme.setMenuTitleBackground(findViewById(R.id.rlMenuTitle));
        MenuTheme.setAccountDropDownIcon(this, emailView);
        MenuTheme.setMenuBackground(folderListView);
        MenuTheme.setMenuListSelector(folderListView);
        MenuTheme.setMenuSettingButton((ImageButton) findViewById(R.id.btnSet));
        MenuTheme.setMenuDefaultAvatar((ImageView) findViewById(R.id.ivAvatar));
        FolderHelper.setFolderIcons(this, folders);
        folderAdapter.notifyDataSetChanged();

        // Clearing the popup makes the next avatar or email click rebuild it, so it picks up the
        // current theme.
        accountPopup = null;
    }

    @Override
    protected final void initData() {

        // MailService is started only when it is not already running.
        if(MailService.isRunning() == false)
        {
            startService(new Intent(this, MailService.class));
        }

        displayHelper = new AppSettings(this);
        versionCode = AppSettings.getAppVersionCode(this);

        syncManager = new MailApi(this);
        syncManager.setListener(this);
        // Registers the stored access token and device id with MailApi before any request is made.
        syncManager.setClientNoticeSettingBasic(
                AccessTokenPrefs.loadToken(this).getAccessToken(),
                ContextUtil.getPhoneDeviceId(),
                true
        );
        accountManager = new AccountManager(this);
        accountManager.setListener(this);

        Bundle extras = this.getIntent().getExtras();
        FolderContent folderContent = null;
        MailContent mailContent = null;
        Oauth2AccessToken tokenResult = null;

        if(extras != null)
        {
            folderContent = (FolderContent)extras.getSerializable("folderContent");
            mailContent = (MailContent) extras.getSerializable("mailContent");
            tokenResult = (Oauth2AccessToken)extras.getSerializable("userInfo");

            if (extras.containsKey("version"))
            {
                Version version = (Version)extras.getSerializable("version");
                if (version != null)
                {
                    new UpdateManager(this).checkUpdate(version);
                }
            }
        }
        // Folders handed over in the extras are shown directly, and no listFolders request is
        // sent. The -1 arguments only fill the callback's status and request-code slots.
        if(folderContent != null)
        {
            onUploadResult(folderContent, -1, -1);
        }
        else
        {
            FolderContent result = new FolderContent();

            List<Folder> folders = null;
            if(!StringUtils.isEmpty(AccessTokenPrefs.loadToken(this).getUid())) {
                // Hidden folders included: onUploadResult stores the list again and shows only the
                // folders not hidden.
                folders = folderRepository.getFoldersWithFlag(true, AccessTokenPrefs.loadToken(this).getUid());
            }

            // Falls back to the built-in folder set when no stored folders are found for the uid.
            if (StringUtils.isEmpty(folders))
            {
                folders = FolderHelper.getDefaultFolders(this);
            }

            result.setFolders(folders);
            onUploadResult(result, -1, -1);

            // This activity is MailApi's listener, so the refreshed folder list comes back through
            // onUploadResult and replaces the one shown above.
            syncManager.listFolders();
        }

        // Must come after the folder step, because showFolder(0) inside onUploadResult is what
        // sets mailFragment.
        if (mailFragment != null && mailContent != null)
        {
            mailFragment.setMailContent(mailContent);
        }

        // A token from the extras is used as is. Otherwise the stored token is applied and the
        // settings are requested from the server.
        if (tokenResult != null)
        {
            onUploadResult(tokenResult, -1, -1);
        }
        else
        {
            onUploadResult(AccessTokenPrefs.loadToken(this), -1, -1);
            syncManager.getSettings();
        }

        /* 初始化 exit popup */
        View popExitView = LayoutInflater.from(this).inflate(R.layout.exit_app_pop, null);
        popExitView.setFocusableInTouchMode(true);
        // MainKeyListener receives the popup's key events, because the view is focusable in touch
        // mode.
        popExitView.setOnKeyListener(new MainKeyListener(this));
        popExitView.findViewById(R.id.tvSetting).setOnClickListener(this);
        popExitView.findViewById(R.id.tvExit).setOnClickListener(this);
        exitPopup = DialogUtils.createPopupWindow(this, popExitView, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // 提交用户设备信息
        DeviceInfoCollector.getInstance(this).uploadDeviceInfo(String.valueOf(versionCode));
    }	
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvEmail:
		case R.id.ivAvatar:
			// The account popup is built once and then reused; either way the unread counts are
			// refreshed before it is shown.
			if (accountPopup == null) {
				accountPopupView = LayoutInflater.from(this).inflate(R.layout.menu_account_change_pop, null);
                accountListView = (ListView) accountPopupView.findViewById(R.id.listView);

                accountAdapter = new AccountSwitchAdapter(this);
                addAccountButton = (Button) accountPopupView.findViewById(R.id.btnAddAccount);
                addAccountButton.setOnClickListener(this);
                accountListView.setOnItemClickListener(accountItemClickListener);
                accountListView.setAdapter(accountAdapter);

                // Runs after the adapter exists, so refreshUnreadCounts can push the accounts into
                // it.
                refreshUnreadCounts();

                // The popup is the screen width minus the dp_60 dimension. For example, on a 1080
                // px screen where the dimension resolves to 180 px, the popup is 900 px wide.
                int accountPopupWidth = displayHelper.getScreenWidth() - (int)getResources().getDimension(R.dimen.dp_60);
                accountPopup = DialogUtils.createPopupWindow(this, accountPopupView, accountPopupWidth);
			} else{
				refreshUnreadCounts();
			}

			// Theme styling is applied on every show, so a cached popup follows theme changes.
			MenuTheme.setMenuItemCheckedBackground(accountPopupView);
			MenuTheme.setAccountListSelector(accountListView);
			MenuTheme.setAddAccountButton(this, addAccountButton);

        	accountPopup.showAsDropDown(findViewById(R.id.rlMenuTitle));
        	DeviceInfoCollector.saveActionLog(this, "p15");
			break;
		case R.id.tvSetting:
            if (exitPopup != null && exitPopup.isShowing()) {
                exitPopup.dismiss(); // popwindow滑出后自动隐藏popwindow
            }
            openActivity(SetingActivity.class);
			break;
		case R.id.tvExit:
            if (exitPopup != null && exitPopup.isShowing()) {
                exitPopup.dismiss(); // popwindow滑出后自动隐藏popwindow
            }
            DialogUtils.showConfirmDialog(this, R.string.exit_app_prompt, new MainDialogListener(this), null);
			break;
		case R.id.btnSet:
			openActivity(SetingActivity.class);
			DeviceInfoCollector.saveActionLog(this, "p14b2");
			break;
        // Leaving edit mode saves the adapter's folders for the uid, reloads only folders whose
        // flag is false, drops every cached fragment and shows the first folder. Entering edit
        // mode loads all folders, hidden ones included. In both branches the list is then sorted
        // and the adapter's edit mode and the list's drag mode are flipped together.
        case R.id.btnEdit:
        	if (folderAdapter.isEditMode()) {
        		// removeAll with the list itself empties it in place, so the same list object is
        		// refilled instead of replaced.
        		folders.removeAll(folders);
        		folderRepository.saveFolders(folderAdapter.getFolders(), AccessTokenPrefs.loadToken(this).getUid());
        		folders.addAll(folderRepository.getFoldersWithFlag(false, AccessTokenPrefs.loadToken(this).getUid()));
        		
        		// Fragments are dropped after the reload, because the folder set may have changed.
        		removeFolderFragments();
        		showFolder(0);
                editButton.setImageResource(R.drawable.menu_edit_btn);
            } else{
        		folders.removeAll(folders);
            	folders.addAll(folderRepository.getFoldersWithFlag(true, AccessTokenPrefs.loadToken(this).getUid()));
                editButton.setImageResource(R.drawable.menu_edit_btn2);
            }
        	// Uses Folder's natural ordering.
        	Collections.sort(folders);
            folderAdapter.setEditMode(!folderAdapter.isEditMode());
			folderListView.setDragEnabled(!folderListView.isDragEnabled());
			folderAdapter.setFolders(folders);
            break;
         case R.id.btnAddAccount:
            addAccount();
            break;
            default:
            	break;
		}
	}

    final void addAccount()
    {
        // At most four accounts: when four or more exist, a message is shown and no add screen
        // opens.
        if (accountManager.getAccountCount() >= 4){
            DialogUtils.showMessageDialog(this, R.string.count_faild_message_prompt, null);
        } else{
            dismissAccountPopup();
            // Request code 0x1 is matched in onActivityResult, which switches to the new account.
            startActivityForResult(new Intent(this, SetingAccountAddActivity.class), 0x1);
        }
    }

	/**
	 * For each account, reads its unread count from MailDao by uid and stores it on the token. The
	 * list goes to the adapter only once the account popup has created it.
	 */
	final void refreshUnreadCounts()
    {
        List<Oauth2AccessToken> accounts = accountManager.getAllAccounts();
        for (Oauth2AccessToken account : accounts)
        {
            String account_uid = account.getUid();
            int unreadMsgCount = folderRepository.getUnreadFolderCount(account_uid);
            account.setUnreadmsgcount(unreadMsgCount);
        }

        if(accountAdapter!=null)
            accountAdapter.setAccounts(accounts);

    }

	@Override
	protected final void onCustomEvent(int type) {
		switch (type) {
		case 1287: // 重新加载文件夹列表
			syncManager.listFolders();
			break;
        default:
            break;
		}
	}

    /**
     * Replaces the folder list with MailDao's folders for the current uid, without sorting and
     * without changing the shown fragment.
     */
    public final void onDataChanged()
    {
        String uid = AccessTokenPrefs.loadToken(this).getUid();
        folders = folderRepository.filterFolders(null, uid);
        folderAdapter.setFolders(folders);
    }

	/** 接收返回的数据 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only the add-account request is handled; on RESULT_OK the token from the "data" extra is
		// handed to AccountManager's switchAccount. The super call runs for every request.
		switch (requestCode) {
            case 0x1:
                if (resultCode == RESULT_OK)
                {
                    Oauth2AccessToken token = (Oauth2AccessToken)data.getSerializableExtra("data");
                    accountManager.switchAccount(token);
                }
                break;
            default:
                break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // The position indexes folders directly, so the adapter must hold the same order as
        // folders.
        showFolder(position);
        slidingMenu.toggle();
        Folder folder = folders.get(position);
        if (folder != null)
        {
            DeviceInfoCollector.saveActionLog(this, "p14b3_" + folder.getFid());
        }
	}

	/** 显示一个fragment */
	final synchronized MailFragment showFolder(final int position) {
        // Returns null for a null entry and for the fid that opens DiskActivity. Otherwise it
        // hides every cached fragment of the listed folders, then creates a fragment for this fid
        // on its first visit or reuses the cached one, shows it and marks the fid as selected. For
        // example, opening fid 5, then fid 1, then fid 5 creates two fragments and shows the first
        // one again.
        Folder folder = folders.get(position);
        if(folder == null)
        {
            return null;
        }

        // -9221 为网盘文件夹，打开网盘页面
        if(folder.getFid() != -9221)
        {
            transaction = getSupportFragmentManager().beginTransaction();
            for (Folder aFolder : folders) {
                // The folder with fid 0 holds all mail. If none matches, allFolder keeps its
                // earlier value, which may be null, and that value goes into the new fragment's
                // arguments.
                if (aFolder.getFid() == 0) {
                    allFolder = aFolder;
                }
                MailFragment curfragment = fragments.get(aFolder.getFid());
                if (curfragment != null) {
                    transaction.hide(curfragment);
                }
            }

            if (fragments.get(folder.getFid()) == null) {
                mailFragment = new MailFragment();

                Bundle bundle = new Bundle();
                bundle.putSerializable("allfolder", allFolder);
                bundle.putSerializable("folder", folders.get(position));
                mailFragment.setArguments(bundle);

                transaction.add(R.id.frameLayout, mailFragment);
                fragments.put(folder.getFid(), mailFragment);
            } else {
                mailFragment = fragments.get(folder.getFid());
            }

            transaction.show(mailFragment);
            // Unlike commit, this does not throw when the activity state has already been saved,
            // but the change can be lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
            folderAdapter.setSelectedFid(folder.getFid());

            return mailFragment;
        }
        else
        {
            openActivity(DiskActivity.class);
            return null;
        }

	}

	/**
	 * Uses one transaction per listed folder and commits it even when that fid has no fragment.
	 * Only fids in the current folders list are removed from the cache.
	 */
	final void removeFolderFragments()
	{
		for(Folder folder : folders) {
            transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = fragments.get(folder.getFid());
            if (fragments.get(folder.getFid()) != null) {
                transaction.hide(fragment);
                transaction.remove(fragment);
                fragments.remove(folder.getFid());
            }
            transaction.commitAllowingStateLoss();
        }
	}
    @Override
    public final void onUploadResult(Object result, int status, int requestCode) {
        // Folder results replace the list. A non-empty list gets its icons; when a uid is stored,
        // it is also matched against MailDao, and a non-empty match is sorted and copied in place
        // of the list. The adapter is updated and the first folder is shown in every case.
        if (result instanceof FolderContent) {
            folders = ((FolderContent)result).getFolders();

            if (StringUtils.isEmpty(folders) == false) {
                FolderHelper.setFolderIcons(this, folders);

                String uid = AccessTokenPrefs.loadToken(this).getUid();
                if (!StringUtils.isEmpty(uid))
                {
                    List<Folder> deviceDBFolders = folderRepository.filterFolders(folders, uid);
                    if (!StringUtils.isEmpty(deviceDBFolders)) {
                        Collections.sort(deviceDBFolders);
                        folders.removeAll(folders);
                        folders.addAll(deviceDBFolders);
                    }
                }
        	}
            folderAdapter.setFolders(folders);

            showFolder(0);
    	} else if (result instanceof Oauth2AccessToken) {
            // The incoming token is merged with the stored one through copyToken before being
            // added to AccountManager.
            Oauth2AccessToken token = (Oauth2AccessToken) result;
            Oauth2AccessToken localToken = AccessTokenPrefs.loadToken(this);
            token = AccountManager.copyToken(token, localToken);

            // 获取到用户登录信息
            accountManager.addAccount(token);
        	
            // Only when the stored token has no email and the new one has one are the email and
            // upload link copied into the stored token, saved and made App's current token.
            if (StringUtils.isEmpty(localToken.getEmail()) && !StringUtils.isEmpty(token.getEmail())) {
                localToken.setEmail(token.getEmail());
                localToken.setUploadLink(token.getUploadLink());
                AccessTokenPrefs.saveToken(this, localToken);
                App.getInstance().setAccessToken(localToken);
            }
            
            emailView.setVisibility(View.VISIBLE);
            emailView.setText(token.getEmail());
    	}
    }
    
	@Override
	public final void onUploadResult(String error, int status, int requestCode) {
        // Failed requests only show the error text as a toast.
        StringUtils.showToast(this, error);
	}

    /**
     * Set by the first back press; MainAutoDismissTimer is started in the same step.
     */
    boolean exitPending = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK://先关侧边栏，再重置选择模式，再退出
            if (!closeMenuIfOpen()) {
                // instanceof is false for a null fragment, so with no fragment shown the back
                // press goes on to the exit sequence.
                if (editing && mailFragment instanceof MailFragment) {
                    mailFragment.resetSelectionMode();
                } else if (!exitPending) {
                    StringUtils.showToast(MainActivity.this,
                            getString(R.string.sys_exit));
                    exitPending = true;
                    new MainAutoDismissTimer(this).start();
                } else {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Launching the home category moves the task to the background and keeps
                        // this activity alive. The "background" flag records that in validPrefs.
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addCategory(Intent.CATEGORY_HOME);
                        startActivity(i);
                        SharedPreferences.Editor editor = validPrefs.edit();
                        editor.putBoolean("background", true);
                        editor.commit();
                        return false;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                }
            }

            return true;
		}

		// Keys other than back are reported as not handled and never reach the superclass.
		return false;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");// 必须创建一个items，不然不会调用onMenuOpened
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The menu key toggles the exit popup at the bottom of the content frame.
        if (exitPopup != null) {
            if (exitPopup.isShowing()) {
                exitPopup.dismiss();
            } else {
                exitPopup.showAtLocation((View) findViewById(R.id.frameLayout),
                        Gravity.BOTTOM, 0, 0);
            }
        }
        return false;// 返回为true 则显示系统menu
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		// An intent carrying "intent_notice" confirms the login for its token and keeps its
		// extras. Any other intent with extras replaces getIntent's result. An intent without
		// extras is ignored.
		if(extras != null)
		{
			if (extras.containsKey("intent_notice")) {
                Oauth2AccessToken token = (Oauth2AccessToken) extras.getSerializable("userInfo");
                accountManager.confirmLoginAccount(token);
                pendingExtras = extras;
			} else {
				setIntent(intent);
			}
		}
	}

    final void dismissAccountPopup()
    {
         if (accountPopup != null)
         {
             accountPopup.dismiss();
         }
    }

    /**
     * Returns true only when it closed an open menu, which lets the back key treat that close as
     * the whole action.
     */
    public final boolean closeMenuIfOpen()
    {
        if (slidingMenu.isMenuShowing())
        {
            slidingMenu.toggle();
            return true;
        }

        return false;
    }

    @Override
    public final void onAccountAction(int type, Oauth2AccessToken account) {
        // Case 2 updates the account and refreshes the counts. Case 3 makes the account the stored
        // and current token. Case 1 switches to it. Other types are ignored.
        switch (type)
        {
            case 2:
                closeMenuIfOpen();
                dismissAccountPopup();
                accountManager.updateAccount(account);
                StringUtils.showToast(this, R.string.save_to_success);
                refreshUnreadCounts();
                break;
            case 3:
            	AccessTokenPrefs.saveToken(this, account);
            	accountManager.addAccount(account);
            	App.getInstance().setAccessToken(account);
                closeMenuIfOpen();
                DialogUtils.showMessageDialog(this, R.string.update_account_success, null);
                break;
            case 1:
                dismissAccountPopup();
                switchAccount(account);
  	            break;
            default:
            break;
        }
    }

    /** The account being switched to, switched to again by retryAccountSwitch. */
    private Oauth2AccessToken switchingAccount;

    public final void switchAccount(Oauth2AccessToken account)
    {
        // Kept so retryAccountSwitch can load the same account again.
        switchingAccount = account;
        // A dialog is created only if none is open, so a retry reuses the one already showing.
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(this, R.string.change_account_loading);
            progressDialog.show();
        }

        new AccountLoader(this).load(account, accountCallback);
    }

    final void retryAccountSwitch()
    {
        switchAccount(switchingAccount);
    }

    /**
     * Clearing the field lets the next switch create a new dialog.
     */
    final void dismissProgressDialog()
    {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

	public final void setEditing(boolean editing) {
		this.editing = editing;
	}
	public final void toggleMenu(){
		slidingMenu.toggle();
	}

    @Override
    protected void onDestroy() {
        // Drops App's reference so the destroyed activity is no longer reachable through it.
        super.onDestroy();
        App.getInstance().mainActivity = null;
    }
}
