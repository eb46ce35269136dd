package com.sina.mail.callback;

import com.sina.mail.model.Folder;

import java.util.List;

/**
 * 回调接口，用来处理文件夹列表更新操作
 */
public interface FolderListListener {

	/**
	 * 用来处理带有文件夹列表的更新
	 * @param accountFolderList 账户文件夹列表
	 * @param curretFolderList  当前选择文件夹列表
	 */
	public void onFoldersChanged(final List<Folder> accountFolderList, final List<Folder> curretFolderList);
}
