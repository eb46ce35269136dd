package com.sina.mail.storage;

import com.sina.mail.model.ActionLog;
import com.sina.mail.model.Display;
import com.sina.mail.model.ErrorLog;
import com.sina.mail.model.Folder;
import com.sina.mail.model.Mail;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.MobileInfo;
import com.sina.mail.model.MonitorLog;
import com.sina.mail.model.Notice;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.model.SearchRecord;

import java.util.List;

/**
 * Storage operations for the mail client: save, update, delete and query of accounts, folders,
 * mails, menu items, logs, notices and search records.
 */
public interface MailDao {

    /**
     * Check whether mobile info is stored for a user
     */
    boolean hasMobileInfo(String userId);

    /**
     * Save or update Oauth2AccessToken
     *
     * @param token
     *            Oauth2AccessToken
     */
    void saveLoginToken(Oauth2AccessToken token);

    /**
     * Save or update Oauth2AccessToken
     *
     * @param token
     *            Oauth2AccessToken
     */
    void updateLoginToken(Oauth2AccessToken token);

    /**
     * Save Mobile Info
     *
     * @param info
     *            MobileInfo
     */
    void saveMobileInfo(MobileInfo info);

    /**
     * Save Error Log
     *
     * @param errorLog
     *            ErrorLog
     */
    void saveErrorLog(ErrorLog errorLog);

    /**
     * Save Action Log
     *
     * @param actionLog
     *            ActionLog
     */
    void saveActionLog(ActionLog actionLog);

    /**
     * Save/update Folders
     *
     * @param folders
     *            Folders list
     */
    void saveFolders(List<Folder> folders, String uid);

    /**
     * Save menu display info
     */
    void saveDisplays(List<Display> displays);

    /**
     * Filter folders
     */
    List<Folder> filterFolders(List<Folder> list, String uid);

    /**
     * Save MonitorLog
     */
    void saveMonitorLog(MonitorLog monitorLog);

    /**
     * Whether a notice was shown before, so that it is not shown twice
     */
    boolean isNoticeSeen(Notice notice);

    /**
     * Save search record
     */
    void saveSearchRecord(SearchRecord searchRecord);

    /**
     * Record a click on a display
     */
    void markDisplayClicked(int displayId);

    /**
     * Record a notice as shown
     */
    void markNoticeSeen(Notice notice);

    /**
     * Update mail info
     */
    void updateMail(String uid, int folderId, Mail mail);

    /**
     * Save mail content
     */
    void saveMailContent(String uid, int folderId, MailContent mailContent);

    /**
     * Update user signature
     */
    void updateSignature(String uid, String signature);

    /**
     * Update the unread count of a folder
     */
    void updateUnreadCount(String uid, int folderId, int count);

    /**
     * Update user phone number
     *
     * @param phoneNumber
     * @param uid
     */
    void updatePhoneNumber(String phoneNumber, String uid);

    /**
     * Delete a user's account, folders, search records and signature
     *
     * @param uid
     */
    void deleteUserData(String uid);

    /**
     * Drop the cached login token
     */
    void clearCachedToken();

    /**
     * Delete cache
     */
    void clearCache();

    /**
     * Mark every account inactive
     */
    void deactivateAllAccounts();

    /**
     * Close DB connection
     */
    void closeDatabase();

    /**
     * Delete a user's monitor logs up to an id, returns the number deleted
     */
    int deleteMonitorLogs(String userId, String maxId);

    /**
     * Query folders
     */
    List<Folder> getFolders(int fid, int type, String uid);

    /**
     * Query folders by flag
     */
    List<Folder> getFoldersWithFlag(boolean withHidden, String uid);

    /**
     * Query the folders of the other mailboxes the account collects
     *
     * @param uid
     */
    List<Folder> getPopFolders(String uid);

    /**
     * Query folders by ids
     */
    List<Folder> getFoldersByIds(String uid, List<Integer> ids);

    /**
     * Mark a mobile info row as uploaded
     */
    int markMobileInfoUploaded(String id);

    /**
     * Move an unread count from one folder to another, returns the new count of the first
     */
    int moveUnreadCount(String uid, int fId, int toFId, int count);

    /**
     * Query mail
     */
    Mail getMail(String uid, int fId, String targetId);

    /**
     * Query mail content
     */
    MailContent getMailContent(String uid, int folderId);

    /**
     * Query login token by email
     */
    Oauth2AccessToken getTokenByEmail(String username);

    /**
     * Delete all mobile info, returns the number deleted
     */
    int deleteMobileInfo();

    /**
     * Query signature by uid
     *
     * @param uid
     */
    String getSignature(String uid);

    /**
     * Query login tokens
     */
    List<Oauth2AccessToken> getLoginTokens(String uid, int status);

    /**
     * Query login token
     */
    Oauth2AccessToken getLoginToken();

    /**
     * Delete a user's action logs up to an id, returns the number deleted
     */
    int deleteActionLogs(String userId, String maxId);

    /**
     * Query unread folder count
     */
    int getUnreadFolderCount(String uid);

    /**
     * Query menu items
     *
     * @return List<Display>
     */
    List<Display> getDisplays();

    /**
     * Query the display shown at a position
     *
     * @param position
     * @return Display
     */
    Display getDisplay(int position);

    /**
     * Query folder
     *
     * @param uid
     * @param folderId
     * @return Folder
     */
    Folder getFolder(String uid, int folderId);

    /**
     * Query ActionLogs
     *
     * @param userId
     * @param start
     * @param count
     * @return List<ActionLog>
     */
    List<ActionLog> getActionLogs(String userId, String start, String count);

    /**
     * Query ErrorLogs
     *
     * @param start
     * @param amount
     * @return List<ErrorLog>
     */
    List<ErrorLog> getErrorLogs(String start, String amount);

    /**
     * Query MonitorLogs
     *
     * @return List<MonitorLog>
     */
    List<MonitorLog> getMonitorLogs(String userId, String start, String count);

    /**
     * Query SearchRecords
     *
     * @return List<SearchRecord>
     */
    List<SearchRecord> getSearchRecords(String uid);

    /**
     * Query mobileInfo list
     *
     * @return List<MobileInfo>
     */
    List<MobileInfo> getMobileInfos();

    /**
     * Delete all error logs, returns the number deleted
     *
     * @return int
     */
    int deleteErrorLogs();

}
