package com.sina.mail.utils;

import android.os.AsyncTask;

/**
 * 后台任务: doInBackground在后台线程执行, onPostExecute在UI线程接收其结果
 */
public abstract class BackgroundTask extends AsyncTask<Object, Void, Object> {
}
