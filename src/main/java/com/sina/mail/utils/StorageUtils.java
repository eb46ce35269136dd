/*
 * Reports whether mounted external storage has more than 1 MB free; unmounted storage counts as
 * not enough.
 */
package com.sina.mail.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 外部存储相关工具方法
 *
 */
public final class StorageUtils {
	/**
	 * 判断空闲空间大小
	 *
	 * @return "是否还剩1M以上空闲空间"
	 */
	public static boolean hasEnoughStorage() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Division truncates to whole megabytes, so 1.9 MB becomes 1 and fails; true needs at
			// least 2 MB, 2097152 bytes.
			long freeSize = availableBlocks * blockSize / 1024 / 1024;
			return freeSize > 1;
		}
		return false;
	}
}
