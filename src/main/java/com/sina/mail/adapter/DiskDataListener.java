/*
 * Callback that the owner of a disk list implements to hear that files or their check states
 * changed.
 */
package com.sina.mail.adapter;

public interface DiskDataListener {
    public void onDataChanged();
}
