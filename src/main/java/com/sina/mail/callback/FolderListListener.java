package com.sina.mail.callback;

import com.sina.mail.model.Folder;

import java.util.List;

/**
 * 回调接口，用来处理文件夹列表更新操作
 */
public interface FolderListListener {

	/**
	 * 用来处理带有文件夹列表的更新
	 * @param checkedFolders   已勾选的文件夹
	 * @param uncheckedFolders 未勾选的文件夹
	 */
	public void onFoldersChanged(final List<Folder> checkedFolders, final List<Folder> uncheckedFolders);
}
