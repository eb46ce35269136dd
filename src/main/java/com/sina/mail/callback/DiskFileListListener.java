package com.sina.mail.callback;

import com.sina.mail.model.DiskFile;

import java.util.List;

/**
 * 回调接口，用来处理网盘文件列表更新操作
 */
public interface DiskFileListListener {

	/**
	 * 用来处理网盘文件列表的更新
	 * @param diskFiles 网盘文件列表
	 */
	public void onDiskFilesChanged(List<DiskFile> diskFiles);
}
