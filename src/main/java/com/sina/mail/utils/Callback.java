package com.sina.mail.utils;

/**
 * 升级检测结果的回调(UpdateManager)
 */
public interface Callback {
}
