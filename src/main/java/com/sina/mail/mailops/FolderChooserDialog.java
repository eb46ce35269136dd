/*
 * Shows a dialog as soon as it is constructed, listing the folders that messages from a source
 * folder can be moved to or tagged with. populate loads the current account's folders and seeds
 * the selection maps from the mail's tags and star flag. FolderAdapter reads those same maps to
 * draw each row's icon. Row clicks edit the maps, and the save button turns them into lists of
 * folders to add and to remove, which go to the FolderListListener before the dialog closes. Move
 * mode allows one selection; mark mode toggles several and can show a folder as applied to only
 * some of the mails.
 */
package com.sina.mail.mailops;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.app.App;
import com.sina.mail.callback.FolderListListener;
import com.sina.mail.model.Folder;
import com.sina.mail.model.Mail;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.storage.MailDao;
import com.sina.mail.style.ButtonThemeHelper;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chooses a folder to move messages into or tag them with.
 */
public final class FolderChooserDialog implements
        DialogInterface.OnDismissListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Shared with FolderAdapter, which inflates rows with it.
     */
    LayoutInflater inflater;

    /**
     * Folders selected to be applied, keyed by fid; in move mode it holds at most one entry after
     * any click.
     */
    Map<Integer, Folder> checkedFolders = new HashMap<>();

    /**
     * Filled only in mark mode with several mails: folders found on some but not all of them,
     * keyed by fid. They are drawn with middleIconRes and appear in neither list on save.
     */
    Map<Integer, Folder> partialFolders = new HashMap<>();

    List<Folder> folders;

    int normalIconRes;

    int selectedIconRes;

    int middleIconRes;

    private MailDao store = App.getInstance().getDataStore();

    private Context context;

    // 1: 移动模式, 2: 标记模式
    private int mode = 1;

    private View dialogView;

    private Dialog dialog;

    @SuppressLint("UseSparseArrays")
    private Map<Integer, Folder> fullyCheckedFolders = new HashMap<>();
    // 文件夹列表ID作为关键字
    private Map<Integer, List<Folder>> foldersById = new HashMap<>();

    private ListView folderList;

    private FolderAdapter adapter;

    private Folder folder;

    private Mail mail;

    private List<Mail> mails = null;

    private TextView titleView;

    private FolderListListener selectionListener;

    /**
     * 以移动模式显示文件列表对话框
     *
     * @param folder  从哪个文件夹选择
     */
    public FolderChooserDialog(Context context, Folder folder) {

        // The dialog is shown before populate runs, so a null folder makes it appear and then
        // close again at once.
        this.context = context;

        inflater = LayoutInflater.from(this.context);
        dialogView = inflater.inflate(R.layout.choose_folder, null);
        // 设置背景
        ButtonThemeHelper.applyChooseFolderBackground(dialogView);
        // 最小宽度
        DialogUtils.setDialogMinWidth(context, dialogView);
        // 显示对话框
        dialog = DialogUtils.showViewDialog(context, dialogView);

        this.folder = folder;

        mode = 1;

        populate();
    }

    /**
     * 以标记模式显示文件夹选择对话框
     *
     * @param folder  文件夹
     * @param mail    邮件
     */
    public FolderChooserDialog(Context context, Folder folder, Mail mail) {

        this.context = context;
        this.mail = mail;

        inflater = LayoutInflater.from(this.context);
        dialogView = inflater.inflate(R.layout.choose_folder, null);

        // 设置背景
        ButtonThemeHelper.applyChooseFolderBackground(dialogView);
        // 最小宽度
        DialogUtils.setDialogMinWidth(context, dialogView);
        // 显示对话框
        dialog = DialogUtils.showViewDialog(context, dialogView);

        this.folder = folder;

        mode = 2;

        populate();
    }

    /**
     * 以标记模式显示文件夹对话框
     *
     * @param folder  文件夹
     * @param mails   邮件
     */
    public FolderChooserDialog(Context context, Folder folder, List<Mail> mails) {

        this.context = context;
        this.mails = mails;

        inflater = LayoutInflater.from(this.context);
        dialogView = inflater.inflate(R.layout.choose_folder, null);
        // 设置对话框背景
        ButtonThemeHelper.applyChooseFolderBackground(dialogView);
        // 最小宽度
        DialogUtils.setDialogMinWidth(context, dialogView);
        // 显示对话框
        dialog = DialogUtils.showViewDialog(context, dialogView);

        this.folder = folder;
        mode = 2;

        populate();
    }

    /**
     * Called once from each constructor, after mode and the mail or mails are set, because both
     * decide which folders load and which start checked.
     */
    private void populate() {

        if (folder == null) {
            dismiss();
        } else {

            // 返回/确定按钮
            dialogView.findViewById(R.id.btnBack).setOnClickListener(this);
            dialogView.findViewById(R.id.btnSave).setOnClickListener(this);

            folderList = (ListView) dialogView.findViewById(R.id.listView);
            folderList.setOnItemClickListener(this);
            adapter = new FolderAdapter(this);
            folderList.setAdapter(adapter);

            // 标题
            titleView = (TextView) dialogView.findViewById(R.id.title);

            Oauth2AccessToken token = AccessTokenPrefs.loadToken(context);
            // 加载文件夹
            if (mode == 2) {

                // Mark mode always queries with type 2, whatever the source folder.
                folders = store.getFolders(folder.getFid(),
                        2, token.getUid());
            } else {

                // In move mode, a source of fid 70, fid 6 or a user folder loads with query type
                // 3; any other source loads with type 1, the mode value.
                if ((mode != 2 && 70 == folder
                        .getFid())
                        || 6 == folder.getFid()
                        || folder.getFlags().isUser()) {

                    folders = store.getFolders(folder.getFid(),
                            3, token.getUid());
                } else {
                    folders = store.getFolders(folder.getFid(), mode, token.getUid());
                }
            }

            // UI相关
            switch (mode) {

                case 1:

                    titleView.setText(R.string.title_choose_folder_move);

                    // Move mode sets no middle icon, since partialFolders is only filled in mark
                    // mode.
                    normalIconRes = ButtonThemeHelper.getMoveDefaultIcon();
                    selectedIconRes = ButtonThemeHelper.getMoveSelectedIcon();
                    break;

                case 2:

                    titleView.setText(R.string.title_choose_folder_mark);

                    // 选中的图标
                    normalIconRes = ButtonThemeHelper.getMenuUncheckedIcon();
                    selectedIconRes = ButtonThemeHelper.getMenuCheckedIcon();
                    middleIconRes = R.drawable.menu_icon_selected_middle;

                    // With a single mail the state is exact: a folder is checked if its fid is
                    // among the mail's tags, or if it is fid 70 and the mail is starred, and no
                    // folder is partial.
                    if (mail != null) {

                        // 单个邮件
                        for (Folder localFolder : folders) {

                            // 更新邮件所属标签
                            if (!StringUtils.isEmpty(mail.getTags())) {

                                for (int tag : mail.getTags()) {

                                    if (localFolder.getFid() == tag) {
                                        checkedFolders.put(localFolder.getFid(), localFolder);
                                    }
                                }
                            }

                            // 星标独立更新
                            if (70 == localFolder.getFid()
                                    && mail.getFlags().isStar()) {
                                checkedFolders.put(localFolder.getFid(), localFolder);
                            }
                        }

                    } else if (!StringUtils.isEmpty(mails) && !StringUtils.isEmpty(folders)) {

                        // 多个邮件
                        for (Mail tempMail : mails) {

                            // With several mails, each match found on any mail first goes into
                            // partialFolders and adds one entry to that fid's list in foldersById.
                            for (Folder localFolder : folders) {

                                // 更新邮件所属标签
                                if (!StringUtils.isEmpty(tempMail.getTags())) {

                                    for (int tag : tempMail.getTags()) {

                                        if (localFolder.getFid() == tag) {
                                            partialFolders.put(localFolder.getFid(), localFolder);

                                            if (foldersById.containsKey(localFolder
                                                    .getFid())) {
                                                foldersById.get(localFolder.getFid())
                                                        .add(localFolder);
                                            } else {
                                                List<Folder> folderList = new ArrayList<>();
                                                folderList.add(localFolder);
                                                foldersById.put(localFolder.getFid(),
                                                        folderList);
                                            }
                                        }
                                    }
                                }

                                // 星标独立更新
                                if (70 == localFolder
                                        .getFid() && tempMail.getFlags().isStar()) {

                                    partialFolders.put(localFolder.getFid(), localFolder);

                                    if (foldersById.containsKey(localFolder.getFid())) {
                                        foldersById.get(localFolder.getFid()).add(localFolder);
                                    } else {
                                        List<Folder> folderList = new ArrayList<>();
                                        folderList.add(localFolder);
                                        foldersById.put(localFolder.getFid(), folderList);
                                    }
                                }
                            }
                        }

                        // A folder whose list has as many entries as there are mails is treated as
                        // on every mail. For example, with three mails, fid 5 tagged on all three
                        // gives a list of 3 and becomes fully checked, while fid 7 tagged on one
                        // gives a list of 1 and stays partial.
                        for (Folder folderIter : folders) {

                            List<Folder> foldersFid = foldersById.get(folderIter.getFid());

                            if (!StringUtils.isEmpty(foldersFid) && foldersFid.size() == mails.size()) {
                                partialFolders.remove(folderIter.getFid());
                                fullyCheckedFolders.put(folderIter.getFid(), folderIter);
                            }
                        }

                        // Folders already applied to every mail start out checked, so saving
                        // without changes keeps them.
                        checkedFolders.putAll(fullyCheckedFolders);
                    }

                    break;
            }

            // Redraws the list now that folders and the maps are filled.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 对话框按钮事件
     */
    @Override
    public final void onClick(View v) {

        switch (v.getId()) {

            // 返回
            case R.id.btnBack:
                dismiss();
                DeviceInfoCollector.saveActionLog(context, "p11b11");
                break;

            // 确定
            case R.id.btnSave:
                // 已勾选的文件夹
                List<Folder> newFolders = new ArrayList<>();

                for (Map.Entry<Integer, Folder> folderEntry : checkedFolders.entrySet()) {
                    newFolders.add(folderEntry.getValue());
                }

                // 未勾选的文件夹
                List<Folder> removeFolders = new ArrayList<>();

                for (Folder folderIter : folders) {

                    Folder currentFolder = checkedFolders.get(folderIter.getFid());

                    // A folder goes into removeFolders only if it is neither checked nor partial,
                    // so a save leaves a partial folder's state on each mail as it was. In move
                    // mode with no row clicked, checkedFolders is empty and every listed folder is
                    // passed for removal.
                    if (currentFolder == null && partialFolders.get(folderIter.getFid()) == null) {
                        removeFolders.add(folderIter);
                    }
                }

                if (selectionListener != null) {
                    // The listener runs before dismiss and is skipped when none was set.
                    selectionListener.onFoldersChanged(newFolders, removeFolders);
                }

                dismiss();

                DeviceInfoCollector.saveActionLog(context, "p11b10");

                break;
        }
    }

    /**
     * 关闭对话框.
     */
    public final void dismiss() {
        // Does nothing when no dialog exists.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 单击文件夹项
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int index, long id) {

        // Takes the folder from the adapter; a null item, which getItem returns for an empty
        // folder list, is ignored.
        Folder folder = (Folder) parent.getItemAtPosition(index);

        if (folder == null) {
            return;
        }

        switch (mode) {

            // Move mode is single choice, so the earlier pick is dropped.
            case 1:
                // 更新Map中的文件夹
                checkedFolders.clear();
                checkedFolders.put(folder.getFid(), folder);
                break;

            // Mark mode toggles the folder and clears any partial state. A partial folder's first
            // click therefore checks it for all mails, and a second click unchecks it, which sends
            // it to removeFolders on save.
            case 2:
                // 更新Map中的文件夹
                if (checkedFolders.containsKey(folder.getFid())) {
                    checkedFolders.remove(folder.getFid());
                } else {
                    checkedFolders.put(folder.getFid(), folder);
                }

                if (partialFolders.containsKey(folder.getFid())) {
                    partialFolders.remove(folder.getFid());
                }

                break;
        }

        // The adapter reads the maps directly, so it must be told to redraw.
        adapter.notifyDataSetChanged();
    }

    public final int getMode() {
        return mode;
    }

    public final void setSelectionListener(FolderListListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (StringUtils.isEmptyMap(checkedFolders)) {
            checkedFolders.clear();
        }
    }
}
