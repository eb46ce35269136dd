package com.sina.push.net;

/**
 * 当前网络类型, UNKNOW 表示无网络
 */
public enum NetworkType {
    UNKNOW, WIFI, MOBILE
}
