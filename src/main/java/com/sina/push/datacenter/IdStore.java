/*
 * Keeps one UTF-8 string per Uri in a file inside the app's private "push_ids" directory. read and
 * write are synchronized on the instance, so calls through one IdStore do not overlap. write fills
 * a temp file and renames it over the target, so a reader gets either the old contents or the
 * complete new ones. I/O errors are logged, and read then returns an empty string.
 */
package com.sina.push.datacenter;

import android.content.Context;
import android.net.Uri;

import com.sina.push.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按地址(ProviderUris)保存设备数据, 每个地址一个文件, 应用的各个进程(含:remote)读到同一份数据
 */
public final class IdStore {

    private final File dir;

    public IdStore(Context context) {
        dir = context.getDir("push_ids", Context.MODE_PRIVATE);
    }

    private File fileOf(Uri uri) {
        return new File(dir, uri.getAuthority() + "_" + uri.getLastPathSegment());
    }

    /**
     * @return 保存的值, 没有时为空串
     */
    public final synchronized String read(Uri uri) {
        File file = fileOf(uri);
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file length. The loop repeats because a single read
                // may return fewer bytes, and if the file is shorter than expected, only the bytes
                // actually read are decoded.
                byte[] data = new byte[(int) file.length()];
                int offset = 0;
                int n;
                while (offset < data.length && (n = in.read(data, offset, data.length - offset)) != -1) {
                    offset += n;
                }
                return new String(data, 0, offset, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.error("IdStore.read " + uri + " err", e);
            return "";
        }
    }

    public final synchronized void write(Uri uri, String value) {
        File file = fileOf(uri);
        File tmp = new File(dir, file.getName() + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                // Null is written as an empty string, so read cannot tell null from empty.
                out.write((value == null ? "" : value).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // A failed rename is logged like any other I/O error, leaving the target unchanged.
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed: " + file);
            }
        } catch (IOException e) {
            Logger.error("IdStore.write " + uri + " err", e);
        }
    }
}
