/*
 * Gives the rest of the app one MailDao entry point over the local SQLite database. Every data
 * method opens a transaction on one shared writable connection and creates a fresh DAO bound to
 * it: MailCache, LogDao, FolderDao, DisplayNoticeDao, SearchRecordDao or AccountDao. It then marks
 * the transaction successful only if the DAO call returns, and ends the transaction in a finally
 * block. Exceptions are logged through logError and never rethrown, so callers get null, 0 or
 * false on failure. The connection is opened lazily by getDatabase, and closeDatabase drops it so
 * that the next call reopens it. A login token read from AccessTokenPrefs is cached separately.
 */
package com.sina.mail.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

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
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.StringUtils;

import java.util.List;

public class MailStore implements MailDao
{
    /**
     * The token cached by getLoginToken. clearCachedToken resets it to null so that the next read
     * goes back to AccessTokenPrefs.
     */
    private Oauth2AccessToken accessToken = null;
    private Context context;
    /**
     * Null until the first getDatabase call and again after closeDatabase. Every method reaches
     * the connection through getDatabase rather than this field.
     */
    private SQLiteDatabase database;
    /**
     * Set to null by closeDatabase, and rebuilt by getDatabase on the next call.
     */
    private DatabaseHelper dbHelper;

    public MailStore(Context context)
    {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        closeDatabase();
        try
        {
            // Opens the database during construction, so any onCreate or onUpgrade work happens
            // here. If the open fails, the error is only logged, and the next method call tries to
            // open it again through getDatabase.
            getDatabase();
            return;
        }
        catch(Exception exception)
        {
            logError(exception);
        }
    }

    /**
     * Opens the database lazily and reuses one writable connection for all calls. The first open
     * may run onCreate or onUpgrade in DatabaseHelper. After closeDatabase the next call opens it
     * again.
     */
    private SQLiteDatabase getDatabase()
    {
        // After closeDatabase both fields are null. The helper is rebuilt first so that
        // getWritableDatabase has an object to open through.
        if(dbHelper == null)
            dbHelper = new DatabaseHelper(context);
        if(database == null)
            database = dbHelper.getWritableDatabase();
        return database;
    }

    @Override
    public final Oauth2AccessToken getLoginToken()
    {
        // The token is reloaded both when none is cached and when the cached one has an empty uid.
        // A token cached without a uid is therefore never returned as is while a stored one can be
        // loaded.
        if(accessToken == null || TextUtils.isEmpty(accessToken.getUid()))
            accessToken = AccessTokenPrefs.loadToken(context);
        return accessToken;
    }

    @Override
    public final void clearCachedToken()
    {
        accessToken = null;
    }

    @Override
    public final Mail getMail(String uid , int fid , String mid){

        Mail mail = null;
        try
        {
            // Android's beginTransaction starts an exclusive transaction, so the read runs without
            // writes from other connections in between. endTransaction in the finally block
            // commits only if setTransactionSuccessful was reached. Otherwise it rolls back, and
            // null is returned.
            getDatabase().beginTransaction();
             mail = new MailCache(context, getDatabase(), "t_mail").loadMail(uid , fid , mid);
              getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);

        }finally {

          getDatabase().endTransaction();

         }
        return mail;
    }

    @Override
    public final MailContent getMailContent(String uid , int folderId){

        MailContent content = null;
        try
        {
            getDatabase().beginTransaction();
            content = new MailCache(context, getDatabase(), "t_mail").loadMailContent(uid , folderId);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }finally {
            getDatabase().endTransaction();
        }
        return content;
    }

    @Override
    public final void updateMail(String uid , int folderId , Mail mail){

        try
        {
            getDatabase().beginTransaction();
            // If saveMail throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back every change made in this call. The caller only sees the logged error.
            new MailCache(context, getDatabase(), "t_mail").saveMail(uid , folderId , mail);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }finally {
            getDatabase().endTransaction();
        }
    }

    @Override
    public final void saveMailContent(String uid , int folderId ,MailContent content){

        try
        {
            getDatabase().beginTransaction();
            new MailCache(context, getDatabase(), "t_mail").saveMailContent(uid , folderId , content);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }finally {
            getDatabase().endTransaction();
        }
    }

    @Override
    public final void clearCache()
    {
        try
        {
            getDatabase().beginTransaction();
            // clearAll runs inside one transaction, so a failure partway through restores every
            // row it had removed.
            new MailCache(context, getDatabase(), "t_mail").clearAll();
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }

        finally {

            getDatabase().endTransaction();
        }
    }

    @Override
    public final void saveMobileInfo(MobileInfo mobileInfo)
    {
        try
        {
            getDatabase().beginTransaction();
            // Each call builds a new LogDao around the current connection, so no DAO state carries
            // over from one call to the next.
            new LogDao(getDatabase()).insertMobileInfo(mobileInfo);
            getDatabase().setTransactionSuccessful();

        }
        catch(Exception e)
        {
            logError(e);
        }
        finally {

            getDatabase().endTransaction();
        }
    }

    @Override
    public final void saveActionLog(ActionLog log)
    {
        try
        {
            getDatabase().beginTransaction();
            new LogDao(getDatabase()).insertActionLog(log);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally {
            getDatabase().endTransaction();
        }
    }

    @Override
    public final void saveMonitorLog(MonitorLog log)
    {
        try
        {
            getDatabase().beginTransaction();
            new LogDao(getDatabase()).insertMonitorLog(log);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally {
            getDatabase().endTransaction();
        }
    }

    @Override
    public final void saveErrorLog(ErrorLog log)
    {
        try
        {
            getDatabase().beginTransaction();
            new LogDao(getDatabase()).insertErrorLog(log);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally {
            getDatabase().endTransaction();
        }
    }

    @Override
    public final List<MobileInfo> getMobileInfos(){

        List<MobileInfo> list=null;
        try
        {
            getDatabase().beginTransaction();
           // The read is wrapped in a transaction like the writes. The result is null, not an
           // empty list, when the query throws.
           list = new LogDao(getDatabase()).queryUnuploadedMobileInfo();
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }finally {
            getDatabase().endTransaction();
        }
        return  list;
    }

    @Override
    public final List<ActionLog> getActionLogs(String userid , String start , String count){

        List<ActionLog> list=null;
        try
        {
            getDatabase().beginTransaction();
            list = new LogDao(getDatabase()).queryActionLogs(userid , start , count);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);

        }
        finally
        {
            getDatabase().endTransaction();
        }
        return  list;
    }

    @Override
    public final List<MonitorLog> getMonitorLogs(String userid , String start , String count){

        List<MonitorLog> list=null;
        try
        {
            getDatabase().beginTransaction();
            list = new LogDao(getDatabase()).queryMonitorLogs(userid , start , count);
            getDatabase().setTransactionSuccessful();

        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }


        return  list;
    }

    @Override
    public final List<ErrorLog> getErrorLogs(String start , String amount){

        List<ErrorLog> list=null;
        try
        {
            getDatabase().beginTransaction();
            list =  new LogDao(getDatabase()).queryErrorLogs(start , amount);
            getDatabase().setTransactionSuccessful();

        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

        return  list;
    }

    @Override
    public final int deleteMobileInfo(){

        // Stays 0 when the delete throws. The rollback in endTransaction then undoes any rows
        // already removed.
        int deleted=0;

        try
        {
            getDatabase().beginTransaction();
            deleted = new LogDao(getDatabase()).deleteMobileInfo();
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }




        return deleted;
    }

    /**
     * The value returned is the result of LogDao.deleteActionLogs for this user and maxId, or 0
     * on failure.
     */
    @Override
    public final int deleteActionLogs(String userid , String maxId){


        int deleted=0;

        try
        {
            getDatabase().beginTransaction();
            deleted = new LogDao(getDatabase()).deleteActionLogs(userid , maxId);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }
        return deleted;
    }

    /**
     * The value returned is the result of LogDao.deleteMonitorLogs for this user and maxId, or
     * 0 on failure.
     */
    @Override
    public final int deleteMonitorLogs(String userid , String maxId){
        int deleted=0;

        try
        {
            getDatabase().beginTransaction();
            deleted = new LogDao(getDatabase()).deleteMonitorLogs(userid , maxId);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }
        return deleted;
    }

    @Override
    public final int deleteErrorLogs(){

        int deleted=0;

        try
        {
            getDatabase().beginTransaction();
            deleted = new LogDao(getDatabase()).deleteErrorLogs();
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }
        return deleted;
    }

    /**
     * Marks the mobile info row with this id as uploaded. It always returns 0, whether or not the
     * update succeeds.
     */
    @Override
    public final int markMobileInfoUploaded(String id){


        try
        {
            getDatabase().beginTransaction();
           new LogDao(getDatabase()).markMobileInfoUploaded(id);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }



        return 0;
    }

    @Override
    public final boolean hasMobileInfo(String userid){
        // Defaults to false, so a failed lookup reads the same as "no mobile info for this user".
        boolean hasInfo=false;

        try
        {
            getDatabase().beginTransaction();
            hasInfo = new LogDao(getDatabase()).hasMobileInfoForUser(userid);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }
        return hasInfo;
    }

    @Override
    public final void closeDatabase()
    {
        // Only acts when a connection is open. Both the helper and the connection are closed and
        // set to null, and getDatabase builds new ones on the next call. When database is already
        // null the helper is left as it is.
        if(database != null)
        {
            dbHelper.close();
            dbHelper = null;
            database.close();
            database = null;
        }
    }

    @Override
    public final List<Folder> getFolders(int fid, int type , String userId){

        List<Folder> list = null;
        try
        {
            getDatabase().beginTransaction();
             // The three arguments are passed through to queryFoldersByType unchanged. The list
             // stays null if the query throws.
             list = new FolderDao(context, getDatabase()).queryFoldersByType(fid , type , userId);
              getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

        // 获取文件夹

        return list;

    }

    @Override
    public final List<Folder> getFoldersWithFlag(boolean withHidden , String uid){

        List<Folder> list = null;
        try {
            getDatabase().beginTransaction();
            list = new  FolderDao(this.context, this.getDatabase()).getFolders(withHidden , uid);
            getDatabase().setTransactionSuccessful();

        }
        catch(Exception e) {

            logError(e);

        }
        finally {
            getDatabase().endTransaction();
        }
        return list;
    }

    @Override
    public final Folder getFolder(String uid , int fid){

        Folder folder = null;
        try
        {
            getDatabase().beginTransaction();
            folder = new FolderDao(context, getDatabase()).getFolder(uid , fid);
            getDatabase().setTransactionSuccessful();

        }
        catch(Exception e)
        {
            logError(e);

        }
        finally
        {
            getDatabase().endTransaction();
        }


        return folder;

    }

    @Override
    public final void saveFolders(List<Folder> folderlist , String uid){

        try
        {
            getDatabase().beginTransaction();
            // The whole list is saved in one transaction. If saveFolders throws for any folder,
            // all folder rows written by this call are rolled back.
            new FolderDao(context, getDatabase()).saveFolders(folderlist , uid);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

    }

    @Override
    public final List<Folder> filterFolders(List<Folder> folderlist , String uid){

        List<Folder> folders = null;

            try
            {
                getDatabase().beginTransaction();
                // Returns whatever syncFolders produces for the given list and uid. It stays null
                // if the sync throws, and any writes it made are rolled back.
                folders = new FolderDao(context, getDatabase()).syncFolders(folderlist , uid);
                getDatabase().setTransactionSuccessful();
            }
            catch(Exception e)
            {
                logError(e);

            }
            finally
            {
                getDatabase().endTransaction();
            }


        return folders;


    }


    @Override
    public final List<Folder> getFoldersByIds(String uid , List<Integer> fids){

        List<Folder> list = null;
        try
        {
            getDatabase().beginTransaction();
            list = new FolderDao(context, getDatabase()).getFoldersByIds(uid , fids);
            getDatabase().setTransactionSuccessful();

        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }
        return list;
    }

    @Override
    public final List<Folder> getPopFolders(String uid){
        List<Folder> list = null;
        try
        {
            getDatabase().beginTransaction();
            list = new FolderDao(context, getDatabase()).getPopFolders(uid);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

        return  list;
    }

    @Override
    public final int getUnreadFolderCount(String uid){

        List list = null;
        int count=0;
        try
        {
            getDatabase().beginTransaction();
            // The false argument is the same flag that getFoldersWithFlag passes on as withHidden.
            // The folders summed here are therefore read with that flag off.
            list = new FolderDao(context, getDatabase()).getFolders(false , uid);
            // the total only counts once every folder has been summed
            int sum = 0;
            // The loop is skipped when StringUtils.isEmpty reports the list as empty. For example,
            // folders with 3, 0 and 5 unread messages give a count of 8. An exception from any
            // getUnreadmsgcount call leaves the result at 0.
            if (!StringUtils.isEmpty(list)) {

                for (int i = 0; i < list.size(); i++) {
                    Folder folder =(Folder)list.get(i);
                    sum = sum + folder.getUnreadmsgcount();
                }
            }
            count = sum;
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }
        return count;
    }

    /**
     * The count argument is passed to FolderDao.setUnreadCount as the new count.
     */
    @Override
    public final void updateUnreadCount(String uid , int id , int count){

        try
        {
            getDatabase().beginTransaction();
            new FolderDao(context, getDatabase()).setUnreadCount(uid, id , count);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

    }

    /**
     * The value returned is FolderDao.moveUnreadCount for this folder, the target folder and the
     * count, or 0 on failure.
     */
    @Override
    public final int moveUnreadCount(String userid , int fid , int toFid, int moved){

        int count=0;
        try
        {
            getDatabase().beginTransaction();

            // Both folder ids and the moved amount go to FolderDao in one transaction. A failure
            // rolls back any change to either folder's count.
            count = new FolderDao(context, getDatabase()).moveUnreadCount(userid ,fid, toFid ,moved);

            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

        return count;
    }

    @Override
    public final void saveDisplays(List<Display> displays){

        try
        {
            getDatabase().beginTransaction();
            // Replaces the stored displays inside one transaction. If replaceDisplays throws, the
            // rollback keeps the display rows exactly as they were before the call.
            new DisplayNoticeDao(getDatabase()).replaceDisplays(displays);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

    }

    /**
     * Records the click time of the display through DisplayNoticeDao.updateClickTime.
     */
    @Override
    public final void markDisplayClicked(int id){

        try
        {
            getDatabase().beginTransaction();
            new DisplayNoticeDao(getDatabase()).updateClickTime(id);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }
    }

    @Override
    public final List<Display> getDisplays(){
        List<Display> list = null;
        try
        {
            getDatabase().beginTransaction();
            // Returns what getActiveDisplays selects. The list is null, not empty, if the query
            // throws.
            list = new DisplayNoticeDao(getDatabase()).getActiveDisplays();
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

        return list;
    }

    /**
     * The position is passed to getDisplayByPosition. The method returns null when nothing
     * matches or on failure.
     */
    @Override
    public final Display getDisplay(int position){

        Display display=null;
        try
        {
            getDatabase().beginTransaction();
            display = new DisplayNoticeDao(getDatabase()).getDisplayByPosition(position);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }
        return display;
    }





    /**
     * The value returned is DisplayNoticeDao.isNoticeSeen for this notice. It is false on failure,
     * the same as "not seen".
     */
    @Override
    public final boolean isNoticeSeen(Notice notice){
        boolean seen = false;
        // getDatabase either returns the open connection or throws. In the throwing case the
        // exception leaves this method, because this check sits outside the try block.
        if (getDatabase() != null) {

            try
            {
                getDatabase().beginTransaction();
                seen = new DisplayNoticeDao(getDatabase()).isNoticeSeen(notice);
                getDatabase().setTransactionSuccessful();
            }
            catch(Exception e)
            {
                logError(e);
            }
            finally
            {
                getDatabase().endTransaction();
            }
        }
        return seen;
    }

    /**
     * Delegates to DisplayNoticeDao.markNoticeSeen with the given notice.
     */
    @Override
    public final void markNoticeSeen(Notice notice){

        try
        {
            getDatabase().beginTransaction();
            new DisplayNoticeDao(getDatabase()).markNoticeSeen(notice);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

    }

    @Override
    public final List<SearchRecord> getSearchRecords(String uid){
        List<SearchRecord> list = null;
        try
        {
            getDatabase().beginTransaction();
            // Only the uid is supplied; the second argument to querySearchRecords is null.
            list = new SearchRecordDao(getDatabase()).querySearchRecords(uid, null);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }
        return list;
    }

    @Override
    public final void saveSearchRecord(SearchRecord record){

        try
        {
            getDatabase().beginTransaction();
            new SearchRecordDao(getDatabase()).saveSearchRecord(record);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

    }

    @Override
    public final void saveLoginToken(Oauth2AccessToken token){

        try
        {
            getDatabase().beginTransaction();
             // Saves the token to the database through AccountDao. The accessToken field cached by
             // getLoginToken is not touched, so a cached token is still returned until
             // clearCachedToken is called.
             new AccountDao(context, getDatabase()).saveAccessToken(token);
            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

    }

    @Override
    public final String  getSignature(String uid){

        String signature= null;
        try
        {
            getDatabase().beginTransaction();

            signature =  new AccountDao(context, getDatabase()).getSignature(uid);

            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

        return signature;
    }

    /**
     * Updates the stored signature for userid through AccountDao.
     */
    @Override
    public final void updateSignature(String userid , String signature){


        try
        {
            getDatabase().beginTransaction();

            new AccountDao(context, getDatabase()).updateSignature(userid , signature);

            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

    }

    /**
     * Updates the account's phone number through AccountDao.
     */
    @Override
    public final void updatePhoneNumber(String phoneNumber , String uid){
        try
        {
            getDatabase().beginTransaction();

            new AccountDao(context, getDatabase()).updatePhoneNumber(phoneNumber , uid);

            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

    }

    @Override
    public final void updateLoginToken(Oauth2AccessToken token){

        try
        {
            getDatabase().beginTransaction();

            // Stores the token through AccountDao.upsertToken. As with saveLoginToken, the
            // in-memory cached token is left unchanged.
            new AccountDao(context, getDatabase()).upsertToken(token);

            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

    }

    @Override
    public final void deactivateAllAccounts(){
        try
        {
            getDatabase().beginTransaction();

            // deactivateAll runs in a single transaction, so either every change it makes commits
            // or none does.
            new AccountDao(context, getDatabase()).deactivateAll();

            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }
    }

    @Override
    public final Oauth2AccessToken getTokenByEmail(String email){
        // This local variable hides the cached field of the same name. The token looked up by
        // email is returned without being cached.
        Oauth2AccessToken accessToken = null;
        try
        {
            getDatabase().beginTransaction();

            accessToken = new AccountDao(context, getDatabase()).getToken(email);

            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }
        return accessToken;
    }

    @Override
    public final List<Oauth2AccessToken> getLoginTokens(String uid , int status){

        List<Oauth2AccessToken> tokens=null;
        try
        {
            getDatabase().beginTransaction();

            // The uid and status are passed through to AccountDao.getTokens. The list stays null
            // if the query throws.
            tokens = new AccountDao(context, getDatabase()).getTokens(uid , status);

            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }

        return tokens;
    }

    @Override
    public final void deleteUserData(String uid){
        try
        {
            getDatabase().beginTransaction();

            // All deletions done by deleteUserData share one transaction. If any of them throws,
            // the user's data is left in place.
            new AccountDao(context, getDatabase()).deleteUserData(uid);

            getDatabase().setTransactionSuccessful();
        }
        catch(Exception e)
        {
            logError(e);
        }
        finally
        {
            getDatabase().endTransaction();
        }
    }


    /**
     * Used by every catch block in this class. It logs the exception's toString, which includes
     * its class name and message, under MailStore; the stack trace is not logged.
     */
    public static void logError(Exception e){
        Logger.error(MailStore.class, e.toString());
    }

    /**
     * Lets callers close a cursor without checking for null first. A null cursor is ignored.
     */
    public static void closeCursor(Cursor cursor)
    {
        if(cursor != null)
            cursor.close();
    }


}
