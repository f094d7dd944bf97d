/*
 * Stores push messages for a user in that user's own SQLite file and answers queries on them, with
 * the database work done on a background worker thread. Public async methods append a MsgTask to a
 * FIFO list and wake the worker. Query and batch results come back as TaskRet objects through a
 * Handler that calls WebInterface. Live messages collect in the in-memory array mMsgCache until a
 * Timer sees more than five seconds without a new one; then a HANDLE_CACHE_MSG task merges
 * repeated supports and follows and writes the batch into the interact, fan, activity and system
 * tables. initDB must run first to start the worker.
 */
package com.obrivia.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Until initDB has run, tasks added by the async methods stay in the list because no worker exists
 * to take them; they run once initDB starts the worker.
 */
public class MsgManagerAsync2 {
    private static final String TAG = MsgManagerAsync2.class.getName();
    /**
     * The four public keys name fields of an incoming message. When protocolVersion equals
     * VALUE_PROTOCOL_VERSION_2_0 ("2"), preHandleMsg and handleSingleMsg read each field from the
     * top level of the message; otherwise they read it from the nested "param" object. msgID and
     * timeStamp are written into the message by addMsgToCache, replacing anything of those names
     * in the raw text.
     */
    public static String KEY_PROTOCOL_VERSION = "protocolVersion";
    public static String VALUE_PROTOCOL_VERSION_2_0 = "2";
    public static String KEY_MSG_ID = "msgID";
    public static String KEY_TIMESTAMP = "timeStamp";

    /**
     * Table names inside each per-user database. The file name is DB_PRE + userID + DB_POST, so
     * for userID "42" openDB opens "msg_42.db" inside the directory given to initDB.
     */
    private static String TABLE_INTERACT = "interact";
    private static String TABLE_FAN = "fan";
    private static String TABLE_ACTIVITY = "activity";
    private static String TABLE_SYSTEM = "system";
    private static String TABLE_CACHE = "cache";
    private static String DB_PRE = "msg_";
    private static String DB_POST = ".db";

    /**
     * These names serve both as SQLite column names and as JSON keys, so renaming one changes the
     * schema of existing files and the JSON seen by callers at the same time. Several of them,
     * such as subType, param, targetID and tag, are only message fields and have no column.
     */
    private static String KEY_ID = "id";
    private static String KEY_USER_ID = "userID";
    private static String KEY_IS_READ = "isRead";
    private static String KEY_TYPE = "type";
    private static String KEY_SUBTYPE = "subType";
    private static String KEY_PARAM = "param";
    private static String KEY_TARGET_ID = "targetID";
    private static String KEY_WALLPAPER_ID = "wallpaperID";
    private static String KEY_WALLPAPER_NAME = "wallpaperName";
    private static String KEY_SUPPORTER_ID = "supporterID";
    private static String KEY_SUPPORTER_NAME = "supporterName";
    private static String KEY_SUPPORTER_HEAD_IMG = "supporterHeadImg";
    private static String KEY_SUPPORTER_COUNT = "supporterCount";
    private static String KEY_COMMENTER_ID = "commenterID";
    private static String KEY_COMMENTER_NAME = "commenterName";
    private static String KEY_PRIVATER_ID = "privaterID";
    private static String KEY_PRIVATER_NAME = "privaterName";
    private static String KEY_FOLLOWER_ID = "followerID";
    private static String KEY_FOLLOWER_NAME = "followerName";
    private static String KEY_FROMER_URL = "fromerUrl";
    private static String KEY_COMMENT_CONTENT_ID = "commentContentID";
    private static String KEY_COMMENT_CONTENT = "commentContent";
    private static String KEY_PRIVATE_CONTENT = "privateContent";
    private static String KEY_COMMENT_CONTENT_TYPE = "commentContentType";
    private static String KEY_TAG = "tag";
    private static String KEY_TITLE = "title";
    private static String KEY_CONTENT = "content";
    private static String KEY_URL = "url";
    private static String KEY_WALLPAPER_STATE = "wallpaperState";
    private static String KEY_STATE = "state";
    private static String KEY_REMARK = "remark";

    /**
     * This group mixes column names shared by several message kinds (fromerID, fromerName,
     * wallpaperUrl, msgUrl, custom, the lv1 and lv2 fields) with keys that appear only in query
     * parameters or results (hasData, queryParam, queryCount, notRead, total).
     */
    private static String KEY_HAS_DATA = "hasData";
    private static String KEY_FROMER_ID = "fromerID";
    private static String KEY_FROMER_NAME = "fromerName";
    private static String KEY_QUERY_PARAM = "queryParam";
    private static String KEY_QUERY_COUNT = "queryCount";
    private static String KEY_NOT_READ = "notRead";
    private static String KEY_TOTAL = "total";
    private static String KEY_WALLPAPER_URL = "wallpaperUrl";
    private static String KEY_COMMENTER_HEAD_IMG = "commenterHeadImg";
    private static String KEY_PRIVATER_HEAD_IMG = "privaterHeadImg";
    private static String KEY_IS_BOTH_FOLLOW = "isBothFollow";
    private static String KEY_FOLLOWER_HEAD_IMG = "followerHeadImg";
    private static String KEY_MSG_URL = "msgUrl";
    private static String KEY_MSG_CONTENT = "msgContent";
    private static String KEY_CUSTOM = "custom";
    private static String KEY_LV1_COMMENT_CONTENT_ID = "lv1CommentContentID";
    private static String KEY_LV1_COMMENT_CONTENT = "lv1CommentContent";
    private static String KEY_LV1_COMMENTER_ID = "lv1CommenterID";
    private static String KEY_LV1_COMMENTER_NAME = "lv1CommenterName";
    private static String KEY_LV1_COMMENTER_HEAD_IMG = "lv1CommenterHeadImg";
    private static String KEY_LV2_COMMENT_CONTENT_ID = "lv2CommentContentID";
    private static String KEY_LV2_COMMENT_CONTENT = "lv2CommentContent";
    private static String KEY_LV2_COMMENTER_ID = "lv2CommenterID";
    private static String KEY_LV2_COMMENTER_NAME = "lv2CommenterName";
    private static String KEY_LV2_COMMENTER_HEAD_IMG = "lv2CommenterHeadImg";

    /**
     * Top-level keys of the JSON returned by queryMsgContent and queryMsgNumber; each one holds
     * the result for one table.
     */
    private static String KEY_INTERACT = "interact";
    private static String KEY_FAN = "fan";
    private static String KEY_ACTIVITY = "activity";
    private static String KEY_SYSTEM = "system";

    /**
     * Values written to the type column. The same code appears in several tables ("0" means
     * support-work in interact, follow in fan, web activity in activity and work-state in system).
     * This works because each query reads a single table and compares against that table's
     * constants. In every table the stored code equals the subType of the message that produced
     * the row.
     */
    private static String VALUE_TYPE_SUPPORT_WORK = "0";
    private static String VALUE_TYPE_PRIVATE = "2";
    private static String VALUE_TYPE_COMMENT_WORK = "3";
    private static String VALUE_TYPE_COMMENT_COMMENT = "4";
    private static String VALUE_TYPE_SUPPORT_COMMENT = "5";
    private static String VALUE_TYPE_FOLLOW = "0";
    private static String VALUE_TYPE_ACTIVITY_WEB = "0";
    private static String VALUE_TYPE_WORK_STATE = "0";
    private static String VALUE_TYPE_NOTIFY = "1";

    /**
     * String flags stored under hasData by the querySupport…Count methods; handleSingleMsg
     * compares against VALUE_TRUE.
     */
    private static String VALUE_FALSE = "0";
    private static String VALUE_TRUE = "1";

    /**
     * Milliseconds used by the batching timer that onMsg starts. The first check runs 4000 ms
     * after the first message and then every 1000 ms. The batch is handled once more than 5000 ms
     * have passed since the latest message was processed.
     */
    private static long TIME_ELAPSE_HANDLE_MSG = 5*1000;
    private static long TIME_ELAPSE_DELAY_CACHE_MSG = 4*1000;
    private static long TIME_ELAPSE_CHECK_CACHE_MSG = 1*1000;
    /**
     * Message.what used for every TaskRet sent to MsgManagerHandler; the handler ignores other
     * values.
     */
    private static int MSG_TASK_RET = 1;

    /**
     * One wide table holds all five interact kinds; each add method fills only the columns for its
     * kind and leaves the rest null. Every column from wallpaperUrl down to custom also has an
     * ALTER statement below, so a table created without them gets them in openDB.
     */
    private static final String CREATE_TABLE_INTERACT = "create table if not exists " + TABLE_INTERACT + "(" +
            KEY_ID + " integer primary key autoincrement," +
            KEY_MSG_ID + " varchar(255) not null," +
            KEY_TIMESTAMP + " integer," +
            KEY_IS_READ + " boolean," +
            KEY_TYPE + " varchar(255)," +
            KEY_MSG_URL + " varchar(255)," +

            KEY_WALLPAPER_ID + " varchar(255)," +
            KEY_WALLPAPER_NAME + " varchar(255)," +

            KEY_FROMER_ID + " varchar(255)," + // supporterID privaterID commenterID
            KEY_FROMER_NAME + " varchar(255)," + // supporterName privaterName commenterName

            KEY_SUPPORTER_COUNT + " integer," + // supporterCount

            KEY_WALLPAPER_URL + " varchar(255)," +

            KEY_FROMER_URL + " varchar(255)," + // supporterHeadImg privaterHeadImg commenterHeadImg

            KEY_PRIVATE_CONTENT + " varchar(255)," +
            KEY_COMMENT_CONTENT_TYPE + " varchar(255)," + // commentContentType
            KEY_COMMENT_CONTENT_ID + " varchar(255)," + // commentContentID
            KEY_COMMENT_CONTENT + " varchar(255)," +

            KEY_LV1_COMMENT_CONTENT_ID + " varchar(255)," +
            KEY_LV1_COMMENT_CONTENT + " varchar(255)," +
            KEY_LV1_COMMENTER_ID + " varchar(255)," +
            KEY_LV1_COMMENTER_NAME + " varchar(255)," +
            KEY_LV1_COMMENTER_HEAD_IMG + " varchar(255)," +
            KEY_LV2_COMMENT_CONTENT_ID + " varchar(255)," +
            KEY_LV2_COMMENT_CONTENT + " varchar(255)," +
            KEY_LV2_COMMENTER_ID + " varchar(255)," +
            KEY_LV2_COMMENTER_NAME + " varchar(255)," +
            KEY_LV2_COMMENTER_HEAD_IMG + " varchar(255)," +

            KEY_CUSTOM + " varchar(1024));";
    /**
     * openDB runs these as one group when the interact table lacks the custom column; SQLite's
     * ALTER TABLE ADD gives existing rows null in the new column.
     */
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_WALLPAPER_URL = "alter table " + TABLE_INTERACT +
            " add " + KEY_WALLPAPER_URL + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_FROMER_URL = "alter table " + TABLE_INTERACT +
            " add " + KEY_FROMER_URL + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_PRIVATE_CONTENT = "alter table " + TABLE_INTERACT +
            " add " + KEY_PRIVATE_CONTENT + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_COMMENT_CONTENT_TYPE = "alter table " + TABLE_INTERACT +
            " add " + KEY_COMMENT_CONTENT_TYPE + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_COMMENT_CONTENT_ID = "alter table " + TABLE_INTERACT +
            " add " + KEY_COMMENT_CONTENT_ID + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_COMMENT_CONTENT = "alter table " + TABLE_INTERACT +
            " add " + KEY_COMMENT_CONTENT + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENT_CONTENT_ID = "alter table " + TABLE_INTERACT +
            " add " + KEY_LV1_COMMENT_CONTENT_ID + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENT_CONTENT = "alter table " + TABLE_INTERACT +
            " add " + KEY_LV1_COMMENT_CONTENT + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENTER_ID = "alter table " + TABLE_INTERACT +
            " add " + KEY_LV1_COMMENTER_ID + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENTER_NAME = "alter table " + TABLE_INTERACT +
            " add " + KEY_LV1_COMMENTER_NAME + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENTER_HEAD_IMG = "alter table " + TABLE_INTERACT +
            " add " + KEY_LV1_COMMENTER_HEAD_IMG + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENT_CONTENT_ID = "alter table " + TABLE_INTERACT +
            " add " + KEY_LV2_COMMENT_CONTENT_ID + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENT_CONTENT = "alter table " + TABLE_INTERACT +
            " add " + KEY_LV2_COMMENT_CONTENT + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENTER_ID = "alter table " + TABLE_INTERACT +
            " add " + KEY_LV2_COMMENTER_ID + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENTER_NAME = "alter table " + TABLE_INTERACT +
            " add " + KEY_LV2_COMMENTER_NAME + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENTER_HEAD_IMG = "alter table " + TABLE_INTERACT +
            " add " + KEY_LV2_COMMENTER_HEAD_IMG + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_CUSTOM = "alter table " + TABLE_INTERACT +
            " add " + KEY_CUSTOM + " varchar(1024)";
    
    /**
     * One row per follower: handleSingleMsg deletes any row with the same fromerID before
     * addFollowInfo inserts, and that is the only insert into this table.
     */
    private static final String CREATE_TABLE_FAN = "create table if not exists " + TABLE_FAN + "(" +
            KEY_ID + " integer primary key autoincrement," +
            KEY_MSG_ID + " varchar(255) not null," +
            KEY_TIMESTAMP + " integer," +
            KEY_IS_READ + " boolean," +
            KEY_TYPE + " varchar(255)," +
            KEY_MSG_URL + " varchar(255)," +

            KEY_IS_BOTH_FOLLOW + " boolean," +

            KEY_FROMER_ID + " varchar(255)," + // followerID
            KEY_FROMER_NAME + " varchar(255)," + // followerName

            KEY_CUSTOM + " varchar(1024));";
    /**
     * Added in openDB when the fan table has no custom column.
     */
    private static final String ALTER_TABLE_FAN_ADD_KEY_CUSTOM = "alter table " + TABLE_FAN +
            " add " + KEY_CUSTOM + " varchar(1024)";

    /**
     * Activity rows come from type "2", subType "0" messages; handleSingleMsg requires title and
     * content, while url may be empty.
     */
    private static final String CREATE_TABLE_ACTIVITY = "create table if not exists " + TABLE_ACTIVITY + "(" +
            KEY_ID + " integer primary key autoincrement," +
            KEY_MSG_ID + " varchar(255) not null," +
            KEY_TIMESTAMP + " integer," +
            KEY_IS_READ + " boolean," +
            KEY_TYPE + " varchar(255)," +

            KEY_TITLE + " varchar(255)," +
            KEY_CONTENT + " varchar(255)," +
            KEY_URL + " varchar(255)," +

            KEY_CUSTOM + " varchar(1024));";
    private static final String ALTER_TABLE_ACTIVITY_ADD_KEY_CUSTOM = "alter table " + TABLE_ACTIVITY +
            " add " + KEY_CUSTOM + " varchar(1024)";

    /**
     * Holds two kinds, work-state rows (wallpaper columns, state and remark) and notify rows
     * (title, content, url); the columns of the other kind stay null.
     */
    private static final String CREATE_TABLE_SYSTEM = "create table if not exists " + TABLE_SYSTEM + "(" +
            KEY_ID + " integer primary key autoincrement," +
            KEY_MSG_ID + " varchar(255) not null," +
            KEY_TIMESTAMP + " integer," +
            KEY_IS_READ + " boolean," +
            KEY_TYPE + " varchar(255)," +

            KEY_WALLPAPER_ID + " varchar(255)," +
            KEY_WALLPAPER_NAME + " varchar(255)," +
            KEY_WALLPAPER_STATE + " varchar(255)," +
            KEY_REMARK + " varchar(255)," +

            KEY_TITLE + " varchar(255)," +
            KEY_CONTENT + " varchar(255)," +
            KEY_URL + " varchar(255)," +

            KEY_CUSTOM + " varchar(1024));";
    private static final String ALTER_TABLE_SYSTEM_ADD_KEY_CUSTOM = "alter table " + TABLE_SYSTEM +
            " add " + KEY_CUSTOM + " varchar(1024)";

    /**
     * Raw messages stored by cacheMsg and replayed by onUserLogin. Unlike the other tables,
     * timeStamp here is text holding the string exactly as it was passed in, and there is no
     * isRead or type column.
     */
    private static final String CREATE_TABLE_CACHE = "create table if not exists " + TABLE_CACHE + "(" +
            KEY_ID + " integer primary key autoincrement," +
            KEY_MSG_ID + " varchar(255) not null," +
            KEY_TIMESTAMP + " varchar(255)," +
            KEY_MSG_CONTENT + " varchar(1024));";


    /**
     * volatile so that the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile MsgManagerAsync2 mSingleton = null;
    /**
     * Used by every query, insert and delete helper without a null check, so those helpers must
     * only run after openDB has returned true in the same task.
     */
    private SQLiteDatabase mDb = null;
    /**
     * Set by initDB; the handler reads its application context to check whether an activity exists
     * before calling into JS.
     */
    private Context mContext;
    /**
     * openDB returns false on an empty directory, so initDB with an empty string turns every
     * database task into a no-op.
     */
    private String mDbDirectory = "";
    /**
     * Non-null while a batching timer is pending; onMsg creates a new Timer only when this is
     * null, and the timer task resets it to null when it fires the batch.
     */
    private TimerTask mTimerTask = null;
    private Timer mTimer = null;
    /**
     * Name of the user whose file mDb holds; an empty value forces openDB to reopen on the next
     * call, because a non-empty userID never equals it.
     */
    private String mLastUserID = "";
    /**
     * Wall-clock time from System.currentTimeMillis when onMsg last accepted a message; the timer
     * compares against it to detect a quiet period.
     */
    private long mLastMsgTimestamp = 0;
    /**
     * In-memory batch of parsed messages, each tagged with msgID, timeStamp and userID by
     * addMsgToCache. preHandleMsg rewrites it and handleMsg empties it after a successful open.
     */
    private JSONArray mMsgCache = new JSONArray();

    /**
     * Worker thread created by initDB; notifyThread does nothing while it is null.
     */
    private Thread mThread = null;
    /**
     * Monitor the worker waits on when the task list is empty and that notifyThread signals.
     */
    private final Object mThreadLock = new Object();
    /**
     * FIFO list of pending tasks; every access below holds the list's own monitor.
     */
    private final List<MsgTask> mListFunc = new ArrayList<>();
    /**
     * Appends at the end, so tasks run in the order the async methods were called.
     */
    private void addTask(MsgTask task) {
        synchronized (mListFunc) {
            mListFunc.add(task);
        }
    }
    /**
     * Takes the oldest task, or returns null when the list is empty, which sends the worker to
     * wait.
     */
    private MsgTask getTaskAndRemove() {
        synchronized (mListFunc) {
            if (mListFunc.isEmpty()) {
                return null;
            }
            MsgTask task = mListFunc.get(0);
            mListFunc.remove(0);
            return task;
        }
    }

    /**
     * Built by the no-argument Handler constructor while the singleton is constructed, so it binds
     * to the Looper of the thread that first calls getInstance and results are delivered on that
     * thread. That thread must have a Looper, or the constructor throws.
     */
    private MsgManagerHandler mHandler = new MsgManagerHandler(this);
    /**
     * Result envelope posted from the worker to MsgManagerHandler; ret holds the JSON text for the
     * two query types and stays null for HANDLE_CACHE_MSG.
     */
    private class TaskRet {
        taskType type;
        String userID;
        String ret;
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each creating one.
     */
    public static MsgManagerAsync2 getInstance() {
        if (mSingleton == null) {
            synchronized (MsgManagerAsync2.class){
                if (mSingleton == null) {
                    mSingleton = new MsgManagerAsync2();
                }
            }
        }
        return mSingleton;
    }

    /**
     * Saves the directory and context and starts the worker thread. Tasks added before this call
     * are kept, because the worker takes them on its first pass. Each call starts another worker
     * thread reading the same list.
     */
    public void initDB(String dbDirectory, Context context) {
        this.mDbDirectory = dbDirectory;
        this.mContext = context;

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop has no exit; exceptions from a task are caught inside it.
                while (true) {
                    MsgTask task = getTaskAndRemove();
                    // Empty list: the worker waits on mThreadLock until notifyThread runs, then
                    // loops back to take the next task.
                    if (task == null) {
                        synchronized (mThreadLock) {
                            try {
                                // Looked at again under mThreadLock: a task added after this look
                                // is notified only once the worker waits, so no notify is lost.
                                synchronized (mListFunc) {
                                    if (!mListFunc.isEmpty()) {
                                        // Leaves both monitors and returns to the top of the loop
                                        // to take the task instead of waiting.
                                        continue;
                                    }
                                }
                                Log.d(TAG, "msg thread await");
                                mThreadLock.wait();
                                Log.d(TAG, "msg thread awake");
                            } catch (Exception ex) {
                                // An interrupted wait is only printed, and the loop carries on.
                                ex.printStackTrace();
                            }
                        }
                        // After waking, the worker goes back to the top rather than assuming a
                        // task is there.
                        continue;
                    }
                    // Any exception from a task is caught below, so one failing task does not stop
                    // the worker or the tasks queued behind it.
                    try {
                        switch (task.type) {
                            // The result is built here on the worker; the handler later passes
                            // ret.ret to the OnQueryMsgContent JS callback. It is "" when the user
                            // file cannot be opened.
                            case QUERY_MSG_CONTENT: {
                                Log.d(TAG, "task:QUERY_MSG_CONTENT");
                                TaskRet ret = new TaskRet();
                                ret.type = task.type;
                                ret.userID = task.userID;
                                ret.ret = queryMsgContent(task.userID, task.queryParam);
                                Message msg = new Message();
                                msg.what = MSG_TASK_RET;
                                msg.obj = ret;
                                // sendMessage hands the TaskRet to the handler's thread; the
                                // worker does not wait for it to be handled.
                                mHandler.sendMessage(msg);
                                break;
                            }
                            case QUERY_MSG_NUMBER: {
                                Log.d(TAG, "task:QUERY_MSG_NUMBER");
                                TaskRet ret = new TaskRet();
                                ret.type = task.type;
                                ret.userID = task.userID;
                                ret.ret = queryMsgNumber(task.userID, task.queryParam);
                                Message msg = new Message();
                                msg.what = MSG_TASK_RET;
                                msg.obj = ret;
                                mHandler.sendMessage(msg);
                                break;
                            }
                            // The write tasks produce no TaskRet, so nothing is sent back when
                            // they finish.
                            case MARK_MSG_READ_BY_MSG_ID: {
                                Log.d(TAG, "task:MARK_MSG_READ_BY_MSG_ID");
                                markMsgReadByMsgID(task.userID, task.msgID);
                                break;
                            }
                            case MARK_ALL_MSG_READ: {
                                Log.d(TAG, "task:MARK_ALL_MSG_READ");
                                markAllMsgRead(task.userID);
                                break;
                            }
                            case DELETE_MSG_BY_MSG_ID: {
                                Log.d(TAG, "task:DELETE_MSG_BY_MSG_ID");
                                deleteMsgByMsgID(task.userID, task.msgID);
                                break;
                            }
                            case DELETE_ALL_MSG: {
                                Log.d(TAG, "task:DELETE_ALL_MSG");
                                deleteAllMsg(task.userID);
                                break;
                            }
                            case MARK_IS_BOTH_FOLLOW: {
                                Log.d(TAG, "task:MARK_IS_BOTH_FOLLOW");
                                markIsBothFollow(task.userID, task.msgID, task.isBothFollow);
                                break;
                            }
                            case MARK_ALL_FOLLOW: {
                                Log.d(TAG, "task:MARK_ALL_FOLLOW");
                                markAllFollow(task.userID);
                                break;
                            }
                            // Runs onMsg on the worker, so in the shown code mMsgCache is read and
                            // changed by the worker thread.
                            case ON_NEW_MSG: {
                                Log.d(TAG, "task:ON_NEW_MSG");
                                onMsg(task.rawMsg, task.msgID, task.timestamp, task.userID);
                                break;
                            }
                            case HANDLE_CACHE_MSG: {
                                Log.d(TAG, "task:HANDLE_CACHE_MSG");
                                // Nothing to do if an earlier batch has already drained the cache.
                                if (mMsgCache.isEmpty()) {
                                    break;
                                }
                                // The batch is stored for the userID of the newest cached message.
                                // Entries targeted at another user are dropped by preHandleMsg and
                                // handleSingleMsg rather than written to this user's file.
                                JSONObject lastMsg = mMsgCache.getJSONObject(mMsgCache.size() - 1);
                                String userID = Constants.safeGetJsonString(lastMsg, KEY_USER_ID);
                                // A TaskRet goes out only when at least one message was stored, so
                                // the handler calls onNewPushMsg only for batches that changed the
                                // database.
                                if (handleMsg(userID)) {
                                    TaskRet ret = new TaskRet();
                                    ret.type = task.type;
                                    ret.userID = userID;
                                    Message msg = new Message();
                                    msg.what = MSG_TASK_RET;
                                    msg.obj = ret;
                                    mHandler.sendMessage(msg);
                                }
                                break;
                            }
                            case ON_USER_LOGIN: {
                                Log.d(TAG, "task:ON_USER_LOGIN");
                                // Clears read support rows and replays the cached raw messages for
                                // this user into the batch.
                                onUserLogin(task.userID);
                                break;
                            }
                            case CACHE_MSG: {
                                Log.d(TAG, "task:CACHE_MSG");
                                // Writes the raw message to the cache table of the named user
                                // instead of the in-memory batch.
                                cacheMsg(task.rawMsg, task.msgID, task.timestamp, task.userID);
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        // Only printed; the loop continues with the next task.
                        ex.printStackTrace();
                    }
                }
            }
        });
        mThread.start();
    }

    /**
     * Entry point for live push messages; parsing, batching and storage happen later on the worker
     * through onMsg. timestamp may be a number string or, if it contains ':', a date string
     * converted in addMsgToCache.
     */
    public void onMsgAsync(String rawMsg, String msgID, String timestamp, String userID) {
        MsgTask task = new MsgTask();
        task.type = taskType.ON_NEW_MSG;
        task.rawMsg = rawMsg;
        task.msgID = msgID;
        task.timestamp = timestamp;
        task.userID = userID;
        addTask(task);
        notifyThread();
    }

    /**
     * Persists the raw message in the cache table of userID's file; the next onUserLoginAsync for
     * that userID replays it into a batch.
     */
    public void cacheMsgAsync(String rawMsg, String msgID, String timestamp, String userID) {
        MsgTask task = new MsgTask();
        task.type = taskType.CACHE_MSG;
        task.rawMsg = rawMsg;
        task.msgID = msgID;
        task.timestamp = timestamp;
        task.userID = userID;
        addTask(task);
        notifyThread();
    }

    /**
     * The cleanup and replay run on the worker in the order of onUserLogin.
     */
    public void onUserLoginAsync(String userID) {
        MsgTask task = new MsgTask();
        task.type = taskType.ON_USER_LOGIN;
        task.userID = userID;
        addTask(task);
        notifyThread();
    }

    /**
     * The result arrives later through the OnQueryMsgContent JS callback, and only if userID still
     * matches UserManager.getUserID() when it is delivered. See queryMsgContent for the queryParam
     * layout.
     */
    public void queryMsgContentAsync(String userID, String queryParam) {
        MsgTask task = new MsgTask();
        task.type = taskType.QUERY_MSG_CONTENT;
        task.queryParam = queryParam;
        task.userID = userID;
        addTask(task);
        notifyThread();
    }

    /**
     * Same delivery path as queryMsgContentAsync, through OnQueryMsgNumber.
     */
    public void queryMsgNumberAsync(String userID, String queryParam) {
        MsgTask task = new MsgTask();
        task.type = taskType.QUERY_MSG_NUMBER;
        task.queryParam = queryParam;
        task.userID = userID;
        addTask(task);
        notifyThread();
    }

    /**
     * The message is looked up by msgID in all four tables because the caller does not say which
     * table holds it.
     */
    public void markMsgReadByMsgIDAsync(String userID, String msgID) {
        MsgTask task = new MsgTask();
        task.type = taskType.MARK_MSG_READ_BY_MSG_ID;
        task.msgID = msgID;
        task.userID = userID;
        addTask(task);
        notifyThread();
    }

    /**
     * Marks every row of every message table read in this user's file.
     */
    public void markAllMsgReadAsync(String userID) {
        MsgTask task = new MsgTask();
        task.type = taskType.MARK_ALL_MSG_READ;
        task.userID = userID;
        addTask(task);
        notifyThread();
    }

    /**
     * Removes rows with this msgID from whichever table holds them.
     */
    public void deleteMsgByMsgIDAsync(String userID, String msgID) {
        MsgTask task = new MsgTask();
        task.type = taskType.DELETE_MSG_BY_MSG_ID;
        task.userID = userID;
        task.msgID = msgID;
        addTask(task);
        notifyThread();
    }

    /**
     * Empties the four message tables but leaves the cache table.
     */
    public void deleteAllMsgAsync(String userID) {
        MsgTask task = new MsgTask();
        task.type = taskType.DELETE_ALL_MSG;
        task.userID = userID;
        addTask(task);
        notifyThread();
    }

    /**
     * Updates isBothFollow on the fan row with this msgID.
     */
    public void markIsBothFollowAsync(String userID, String msgID, boolean isBothFollow) {
        MsgTask task = new MsgTask();
        task.type = taskType.MARK_IS_BOTH_FOLLOW;
        task.userID = userID;
        task.msgID = msgID;
        task.isBothFollow = isBothFollow;
        addTask(task);
        notifyThread();
    }

    /**
     * Sets isBothFollow to true on every fan row.
     */
    public void markAllFollowAsync(String userID) {
        MsgTask task = new MsgTask();
        task.type = taskType.MARK_ALL_FOLLOW;
        task.userID = userID;
        addTask(task);
        notifyThread();
    }

    /**
     * Adds one message to the batch and starts or extends the quiet-period timer. For example,
     * with messages processed at 0 s, 2 s and 3 s, the timer created at 0 s checks at 4 s (1 s
     * quiet), then 5, 6, 7 and 8 s (5 s quiet, which is not more than 5 s). At 9 s (6 s quiet) it
     * cancels itself and queues HANDLE_CACHE_MSG.
     */
    private void onMsg(String rawMsg, String msgID, String timestamp, String userID) {
        // A message that does not parse to a non-empty JSON object is ignored and does not touch
        // the timer.
        if (!addMsgToCache(rawMsg, msgID, timestamp, userID)) {
            return;
        }
        // Every accepted message pushes the deadline back, so a steady stream delays storage until
        // it pauses.
        mLastMsgTimestamp = System.currentTimeMillis();
        // Only the first message of a batch creates a timer; later ones only move
        // mLastMsgTimestamp.
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "onPushMsgCheck");
                    // Runs on the Timer's own thread, not the worker, so it leaves mMsgCache alone
                    // and hands the work back by queueing a task.
                    if (System.currentTimeMillis() - mLastMsgTimestamp > TIME_ELAPSE_HANDLE_MSG) {
                        // Cancelling both the task and the Timer ends the timer thread; clearing
                        // mTimerTask lets the next onMsg start a fresh timer.
                        if (mTimerTask != null) {
                            mTimerTask.cancel();
                            mTimer.cancel();
                            mTimerTask = null;
                        }
                        MsgTask task = new MsgTask();
                        task.type = taskType.HANDLE_CACHE_MSG;
                        addTask(task);
                        notifyThread();
                    }
                }
            };
            mTimer = new Timer();
            // With a period, Timer.schedule runs with fixed delay: first after
            // TIME_ELAPSE_DELAY_CACHE_MSG, then each TIME_ELAPSE_CHECK_CACHE_MSG after the
            // previous run.
            mTimer.schedule(mTimerTask, TIME_ELAPSE_DELAY_CACHE_MSG, TIME_ELAPSE_CHECK_CACHE_MSG);
        }
    }

    /**
     * Expects queryParam like {"queryParam":[{"type":"0","timeStamp":"5000","queryCount":"20"}]},
     * where type "0" to "3" selects interact, fan, activity or system and each entry's rows go
     * under that table's key. That input yields {"interact":[...]} with up to 20 interact rows
     * older than 5000. Unknown types are skipped, and a repeated type keeps the later entry's
     * rows.
     */
    private String queryMsgContent(String userID, String queryParam) {
        // An empty string, not "{}", comes back when the user file cannot be opened.
        if (!openDB(userID)) {
            return "";
        }
        JSONObject paramJson = Constants.safeParseJsonObject(queryParam);
        JSONArray array = Constants.safeGetJsonArray(paramJson, KEY_QUERY_PARAM);
        JSONObject retJson = new JSONObject();
        for (JSONObject param : (Iterable<JSONObject>) (Iterable) array) {
            String type = Constants.safeGetJsonString(param, KEY_TYPE);
            long timestamp = Constants.safeStringToLong(Constants.safeGetJsonString(param, KEY_TIMESTAMP));
            int count = Constants.safeStringToInt(Constants.safeGetJsonString(param, KEY_QUERY_COUNT));
            if (type.equals("0")) {
                JSONArray item = queryInteractMsgToJArray(timestamp, count);
                retJson.put(KEY_INTERACT, item);
            } else if (type.equals("1")) {
                JSONArray item = queryFanMsgToJArray(timestamp, count);
                retJson.put(KEY_FAN, item);
            } else if (type.equals("2")) {
                JSONArray item = queryActivityMsgToJArray(timestamp, count);
                retJson.put(KEY_ACTIVITY, item);
            } else if (type.equals("3")) {
                JSONArray item = querySystemMsgToJArray(timestamp, count);
                retJson.put(KEY_SYSTEM, item);
            }
        }
        return retJson.toString();
    }

    /**
     * Uses the same queryParam layout as queryMsgContent, but reads only type; each selected table
     * contributes {"total":"n","notRead":"m"} under its key.
     */
    private String queryMsgNumber(String userID, String queryParam) {
        if (!openDB(userID)) {
            return "";
        }
        JSONObject paramJson = Constants.safeParseJsonObject(queryParam);
        JSONArray array = Constants.safeGetJsonArray(paramJson, KEY_QUERY_PARAM);
        JSONObject retJson = new JSONObject();
        for (JSONObject param : (Iterable<JSONObject>) (Iterable) array) {
            String type = Constants.safeGetJsonString(param, KEY_TYPE);
            if (type.equals("0")) {
                JSONObject item = queryInteractMsgNumber();
                retJson.put(KEY_INTERACT, item);
            } else if (type.equals("1")) {
                JSONObject item = queryFanMsgNumber();
                retJson.put(KEY_FAN, item);
            } else if (type.equals("2")) {
                JSONObject item = queryActivityMsgNumber();
                retJson.put(KEY_ACTIVITY, item);
            } else if (type.equals("3")) {
                JSONObject item = querySystemMsgNumber();
                retJson.put(KEY_SYSTEM, item);
            }
        }
        return retJson.toString();
    }

    private void markMsgReadByMsgID(String userID, String msgID) {
        if (!openDB(userID)) {
            return;
        }
        // The same msgID is applied to all four tables; a table without it is left unchanged.
        markMsgReadInteract(msgID);
        markMsgReadFan(msgID);
        markMsgReadActivity(msgID);
        markMsgReadSystem(msgID);
    }

    private void markAllMsgRead(String userID) {
        if (!openDB(userID)) {
            return;
        }
        // All four tables are updated with no filter.
        markAllMsgReadInteract();
        markAllMsgReadFan();
        markAllMsgReadActivity();
        markAllMsgReadSystem();
    }

    private void deleteMsgByMsgID(String userID, String msgID) {
        if (!openDB(userID)) {
            return;
        }
        deleteInteractMsgByMsgID(msgID);
        deleteFanMsgByMsgID(msgID);
        deleteActivityMsgByMsgID(msgID);
        deleteSystemMsgByMsgID(msgID);
    }

    private void deleteAllMsg(String userID) {
        if (!openDB(userID)) {
            return;
        }
        // The cache table is not touched, so messages cached for this user survive.
        deleteAllInteractMsg();
        deleteAllFanMsg();
        deleteAllActivityMsg();
        deleteAllSystemMsg();
    }

    /**
     * The order matters. Read support rows are deleted first, then cached raw messages go through
     * onMsg into the memory batch, and the cache table is cleared last. An exception in the replay
     * therefore skips the delete and leaves the cache for a later login.
     */
    private void onUserLogin(String userID) {
        if (!openDB(userID)) {
            return;
        }
        // With the read support rows gone, a later support for the same wallpaper or comment finds
        // no stored total, so its count starts again from the new batch.
        deleteAllReadSupportWorkMsg();
        deleteAllReadSupportCommentMsg();

        JSONArray cacheMsg = queryCacheMsg();
        for (JSONObject jo: (Iterable<JSONObject>) (Iterable) cacheMsg) {
            // The timestamp passed here is the text stored by cacheMsg, so date-style strings get
            // converted in addMsgToCache just as live ones do.
            onMsg(Constants.safeGetJsonString(jo, KEY_MSG_CONTENT),
                    Constants.safeGetJsonString(jo, KEY_MSG_ID),
                    Constants.safeGetJsonString(jo, KEY_TIMESTAMP),
                    userID);
        }
        deleteCacheMsg();
    }

    private void markIsBothFollow(String userID, String msgID, boolean isBothFollow) {
        if (!openDB(userID)) {
            return;
        }
        ContentValues cv = new ContentValues();
        // ContentValues stores the boolean as 1 or 0, which queryFanMsgToJArray turns back into
        // "1" or "0".
        cv.put(KEY_IS_BOTH_FOLLOW, isBothFollow);
        mDb.update(TABLE_FAN, cv, KEY_MSG_ID + " = ?", new String[] {msgID});
    }

    private void markAllFollow(String userID) {
        if (!openDB(userID)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_BOTH_FOLLOW, true);
        // A null where clause updates every row of the fan table.
        mDb.update(TABLE_FAN, cv, null, null);
    }

    /**
     * The message is stored without parsing; validation and filtering happen only when onUserLogin
     * replays it.
     */
    private void cacheMsg(String msgContent, String msgID, String timestamp, String userID) {
        if (!openDB(userID)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(KEY_MSG_ID, msgID);
        cv.put(KEY_TIMESTAMP, timestamp);
        cv.put(KEY_MSG_CONTENT, msgContent);
        mDb.insert(TABLE_CACHE, null, cv);
    }

    /**
     * Reads every cached row's text columns; unlike the other query helpers there is no ordering,
     * limit or filter.
     */
    private JSONArray queryCacheMsg() {
        JSONArray jarr = new JSONArray();
        Cursor c = mDb.query(TABLE_CACHE, null, null, null, null, null, null);
        while (c.moveToNext()) {
            JSONObject jo = new JSONObject();
            jo.put(KEY_MSG_ID, c.getString(c.getColumnIndex(KEY_MSG_ID)));
            jo.put(KEY_TIMESTAMP, c.getString(c.getColumnIndex(KEY_TIMESTAMP)));
            jo.put(KEY_MSG_CONTENT, c.getString(c.getColumnIndex(KEY_MSG_CONTENT)));
            jarr.add(jo);
        }
        c.close();
        return jarr;
    }

    /**
     * Clears the whole cache table of the open file.
     */
    private void deleteCacheMsg() {
        mDb.delete(TABLE_CACHE, null, null);
    }

    /**
     * Opens the per-user database file "msg_" + userID + ".db" in the database directory and makes
     * sure every table and column exists. An open connection is reused while the user stays the
     * same; a different user closes it first, so only one user's database is open at a time.
     * Returns false when userID or the directory is empty, or when opening or a schema step fails.
     */
    private boolean openDB(String userID) {
        // An empty userID has no file name to build, so tasks for it do nothing.
        if (userID.isEmpty()) {
            return false;
        }
        if (mDbDirectory.isEmpty()) {
            return false;
        }
        // With directory dir and userID "42" the path is dir + separator + "msg_42.db"; the next
        // line creates any missing parent directories before the open.
        String dbName = mDbDirectory + File.separator + DB_PRE + userID + DB_POST;
        (new File(dbName)).getParentFile().mkdirs();
        // A connection still open for the same user is returned at once, so the schema steps below
        // run only when a file is newly opened.
        if (mDb != null && mDb.isOpen()) {
            if (mLastUserID.equals(userID)) {
                return true;
            }
            mDb.close();
        }
        try {
            // openOrCreateDatabase creates the file when it does not exist; any exception makes
            // the calling task a no-op.
            mDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        if (!mDb.isOpen()) {
            return false;
        }
        try {
            // Schema creation and migration run in one transaction. If a statement throws, nothing
            // from this block is committed and the method returns false.
            mDb.beginTransaction();
            mDb.execSQL(CREATE_TABLE_INTERACT);
            // The custom column stands for the whole interact migration: if it is missing, every
            // interact ALTER in the list runs, and if it is present none does.
            if (!checkColumnExist(TABLE_INTERACT, KEY_CUSTOM)) {
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_WALLPAPER_URL);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_PRIVATE_CONTENT);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_FROMER_URL);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_COMMENT_CONTENT_TYPE);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_COMMENT_CONTENT_ID);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_COMMENT_CONTENT);

                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENT_CONTENT_ID);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENT_CONTENT);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENTER_ID);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENTER_NAME);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENTER_HEAD_IMG);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENT_CONTENT_ID);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENT_CONTENT);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENTER_ID);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENTER_NAME);
                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENTER_HEAD_IMG);

                mDb.execSQL(ALTER_TABLE_INTERACT_ADD_KEY_CUSTOM);
            }

            // Fan, activity and system each get only the custom column, checked the same way.
            mDb.execSQL(CREATE_TABLE_FAN);
            if (!checkColumnExist(TABLE_FAN, KEY_CUSTOM)) {
                mDb.execSQL(ALTER_TABLE_FAN_ADD_KEY_CUSTOM);
            }

            mDb.execSQL(CREATE_TABLE_ACTIVITY);
            if (!checkColumnExist(TABLE_ACTIVITY, KEY_CUSTOM)) {
                mDb.execSQL(ALTER_TABLE_ACTIVITY_ADD_KEY_CUSTOM);
            }

            mDb.execSQL(CREATE_TABLE_SYSTEM);
            if (!checkColumnExist(TABLE_SYSTEM, KEY_CUSTOM)) {
                mDb.execSQL(ALTER_TABLE_SYSTEM_ADD_KEY_CUSTOM);
            }

            // The cache table has no migration step.
            mDb.execSQL(CREATE_TABLE_CACHE);
            // Marks the transaction for commit; endTransaction in finally commits only if this
            // line was reached and rolls back otherwise.
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Cleared so that the next call does not reuse this connection and retries the open.
            mLastUserID = "";
            return false;
        } finally {
            mDb.endTransaction();
        }
        // Recorded only after the schema transaction succeeds, so the reuse check at the top
        // matches this user only after a successful open.
        mLastUserID = userID;
        return true;
    }

    /**
     * For this kind the wallpaper URL is stored in msgUrl, and queryInteractMsgToJArray reads it
     * back from msgUrl, while the comment kinds use the wallpaperUrl column. supporterCount is the
     * running total worked out by handleSingleMsg.
     */
    private void addSupportWorkMsg(String msgID, long timeStamp, boolean isRead,
                            String wallpaperUrl, String wallpaperID, String wallpaperName,
                            String supporterID, String supporterName, String supporterHeadImg, int supporterCount) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_MSG_ID, msgID);
        cv.put(KEY_TIMESTAMP, timeStamp);
        cv.put(KEY_IS_READ, isRead);
        cv.put(KEY_MSG_URL, wallpaperUrl);
        cv.put(KEY_WALLPAPER_ID, wallpaperID);
        cv.put(KEY_WALLPAPER_NAME, wallpaperName);
        cv.put(KEY_FROMER_ID, supporterID);
        cv.put(KEY_FROMER_NAME, supporterName);
        cv.put(KEY_FROMER_URL, supporterHeadImg);
        cv.put(KEY_SUPPORTER_COUNT, supporterCount);
        cv.put(KEY_TYPE, VALUE_TYPE_SUPPORT_WORK);
        mDb.insert(TABLE_INTERACT, null, cv);
    }

    /**
     * Removes a wallpaper's merged support-work row so handleSingleMsg can insert the new total in
     * its place. The type code is concatenated into the SQL as a number, while wallpaperID goes
     * through a bound argument.
     */
    private void deleteSupportWorkMsgByWallpaperID(String wallpaperID) {
        mDb.delete(TABLE_INTERACT, KEY_WALLPAPER_ID + " = ? and " +
                KEY_TYPE + " = " + VALUE_TYPE_SUPPORT_WORK, new String[] {wallpaperID});
    }

    /**
     * Plays the same delete-then-insert role for support-comment rows, matched by wallpaper,
     * comment type and comment ID.
     */
    private void deleteSupportContentMsgByWallpaperID(String wallpaperID, String commentContentType,
                                                      String commentContentID) {
        mDb.delete(TABLE_INTERACT, KEY_WALLPAPER_ID + " = ? and " +
                KEY_COMMENT_CONTENT_TYPE + " = ? and " +
                KEY_COMMENT_CONTENT_ID + " = ? and " +
                KEY_TYPE + " = " + VALUE_TYPE_SUPPORT_COMMENT,
                new String[] {wallpaperID, commentContentType, commentContentID});
    }
    
    /**
     * Removes interact rows with this msgID; an unknown ID deletes nothing.
     */
    private void deleteInteractMsgByMsgID(String msgID) {
        mDb.delete(TABLE_INTERACT, KEY_MSG_ID + " = ?", new String[]{msgID});
    }
    
    /**
     * Matches rows whose isRead equals the bound "1" (inserts store true as 1) and whose type is
     * 0, the support-work code. Called only from onUserLogin.
     */
    private void deleteAllReadSupportWorkMsg() {
        mDb.delete(TABLE_INTERACT, KEY_IS_READ + " = ? and " +
                KEY_TYPE + " = 0", new String[] {"1"});
    }

    /**
     * Same as above for type 5, the support-comment code.
     */
    private void deleteAllReadSupportCommentMsg() {
        mDb.delete(TABLE_INTERACT, KEY_IS_READ + " = ? and " +
                KEY_TYPE + " = 5", new String[] {"1"});
    }

    /**
     * Removes all interact rows.
     */
    private void deleteAllInteractMsg() {
        mDb.delete(TABLE_INTERACT, null, null);
    }

    /**
     * Sets isRead to 1 on the interact row with this msgID.
     */
    private void markMsgReadInteract(String msgID) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_READ, true);
        mDb.update(TABLE_INTERACT, cv,
                KEY_MSG_ID + " = ?", new String[]{msgID});
    }

    /**
     * Sets isRead to 1 on every interact row.
     */
    private void markAllMsgReadInteract() {
        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_READ, true);
        mDb.update(TABLE_INTERACT, cv,
                null, null);
    }

    // 查询作品赞消息
    private Map<String, Object> querySupportWorkCountByWallpaperID(String wallpaperID) {
        // Reads the stored total and timestamp of a wallpaper's support-work row; hasData is "0"
        // when none exists. Only the first row is read, and the delete-then-insert in
        // handleSingleMsg keeps at most one such row per wallpaper.
        Cursor c = mDb.query(TABLE_INTERACT, new String[] {KEY_SUPPORTER_COUNT, KEY_TIMESTAMP},
                KEY_WALLPAPER_ID + " = ? and " + KEY_TYPE + " = " + VALUE_TYPE_SUPPORT_WORK,
                new String[] {wallpaperID}, null, null, null);
        Map<String, Object> ret = new HashMap<>();
        if (c.getCount() <= 0) {
            ret.put(KEY_HAS_DATA, VALUE_FALSE);
            c.close();
            return ret;
        }
        ret.put(KEY_HAS_DATA, VALUE_TRUE);
        // The cursor starts before the first row, so this moveToNext lands on it.
        c.moveToNext();
        ret.put(KEY_SUPPORTER_COUNT, c.getInt(c.getColumnIndex(KEY_SUPPORTER_COUNT)));
        ret.put(KEY_TIMESTAMP, c.getLong(c.getColumnIndex(KEY_TIMESTAMP)));
        c.close();
        return ret;
    }

    // 查询评论赞消息
    private Map<String, Object> querySupportCommentCountByWallpaperID(String wallpaperID, String commentContentType,
                                                                      String commentContentID) {
        // Same lookup for a support-comment row, keyed by wallpaper, comment type and comment ID,
        // with the same hasData result.
        Cursor c = mDb.query(TABLE_INTERACT, new String[] {KEY_SUPPORTER_COUNT, KEY_TIMESTAMP},
                KEY_WALLPAPER_ID + " = ? and " + KEY_COMMENT_CONTENT_TYPE + " = ? and " + KEY_COMMENT_CONTENT_ID + " = ? and " +
                        KEY_TYPE + " = " + VALUE_TYPE_SUPPORT_COMMENT,
                new String[] {wallpaperID, commentContentType, commentContentID}, null, null, null);
        Map<String, Object> ret = new HashMap<>();
        if (c.getCount() <= 0) {
            ret.put(KEY_HAS_DATA, VALUE_FALSE);
            c.close();
            return ret;
        }
        ret.put(KEY_HAS_DATA, VALUE_TRUE);
        c.moveToNext();
        ret.put(KEY_SUPPORTER_COUNT, c.getInt(c.getColumnIndex(KEY_SUPPORTER_COUNT)));
        ret.put(KEY_TIMESTAMP, c.getLong(c.getColumnIndex(KEY_TIMESTAMP)));
        c.close();
        return ret;
    }

    /**
     * Returns rows newest first. A timestamp above 0 is an exclusive upper bound for paging, a
     * count above 0 becomes a LIMIT, and zero or less means no bound. For example, timestamp 5000
     * and count 20 give selection "timeStamp < ?" with "5000" and order "timeStamp DESC LIMIT 20".
     */
    private JSONArray queryInteractMsgToJArray(long timestamp, int count) {
        JSONArray array = new JSONArray();
        String selection = null;
        String[] selectionArgs = null;
        if (timestamp > 0) {
            selection = KEY_TIMESTAMP + " < ?";
            selectionArgs = new String[]{String.valueOf(timestamp)};
        }
        String orderBy = KEY_TIMESTAMP + " DESC";
        if (count > 0) {
            // The LIMIT is appended to the orderBy text, which the query builder places last in
            // the statement, so the clause ends up where SQLite expects it.
            orderBy = orderBy.concat(" LIMIT " + count);
        }
        Cursor c = mDb.query(TABLE_INTERACT, null, selection, selectionArgs, null, null, orderBy);
        // The early return only closes the cursor; the loop below would give the same empty array.
        if (c.getCount() <= 0) {
            c.close();
            return array;
        }
        while (c.moveToNext()) {
            JSONObject jo = new JSONObject();
            jo.put(KEY_MSG_ID, c.getString(c.getColumnIndex(KEY_MSG_ID)));
            // The timestamp is returned as a string here but as a number by the fan, activity and
            // system queries.
            jo.put(KEY_TIMESTAMP, String.valueOf(c.getLong(c.getColumnIndex(KEY_TIMESTAMP))));
            // The stored boolean is read as an int, and any non-zero value becomes "1".
            jo.put(KEY_IS_READ, c.getInt(c.getColumnIndex(KEY_IS_READ)) != 0 ? "1" : "0");
            String type = c.getString(c.getColumnIndex(KEY_TYPE));
            jo.put(KEY_TYPE, type);
            // This mapping reverses the add methods: fromerID, fromerName and fromerUrl come back
            // under supporter, commenter or privater keys depending on the type. Rows whose type
            // is none of the five codes are left out of the array.
            if (type.equals(VALUE_TYPE_SUPPORT_WORK)) {
                jo.put(KEY_WALLPAPER_ID, c.getString(c.getColumnIndex(KEY_WALLPAPER_ID)));
                jo.put(KEY_WALLPAPER_NAME, c.getString(c.getColumnIndex(KEY_WALLPAPER_NAME)));
                jo.put(KEY_SUPPORTER_ID, c.getString(c.getColumnIndex(KEY_FROMER_ID)));
                jo.put(KEY_SUPPORTER_NAME, c.getString(c.getColumnIndex(KEY_FROMER_NAME)));
                jo.put(KEY_SUPPORTER_COUNT, String.valueOf(c.getInt(c.getColumnIndex(KEY_SUPPORTER_COUNT))));
                jo.put(KEY_WALLPAPER_URL, c.getString(c.getColumnIndex(KEY_MSG_URL)));
                jo.put(KEY_SUPPORTER_HEAD_IMG, c.getString(c.getColumnIndex(KEY_FROMER_URL)));
                array.add(jo);
            } else if (type.equals(VALUE_TYPE_PRIVATE)) {
                jo.put(KEY_PRIVATER_ID, c.getString(c.getColumnIndex(KEY_FROMER_ID)));
                jo.put(KEY_PRIVATER_NAME, c.getString(c.getColumnIndex(KEY_FROMER_NAME)));
                // The private head image lives in msgUrl, as addPrivateInfo writes it.
                jo.put(KEY_PRIVATER_HEAD_IMG, c.getString(c.getColumnIndex(KEY_MSG_URL)));
                jo.put(KEY_PRIVATE_CONTENT, c.getString(c.getColumnIndex(KEY_PRIVATE_CONTENT)));
                array.add(jo);
            } else if (type.equals(VALUE_TYPE_COMMENT_WORK)) {
                // Comment rows read wallpaperUrl from its own column, not from msgUrl as
                // support-work rows do.
                jo.put(KEY_WALLPAPER_ID, c.getString(c.getColumnIndex(KEY_WALLPAPER_ID)));
                jo.put(KEY_WALLPAPER_NAME, c.getString(c.getColumnIndex(KEY_WALLPAPER_NAME)));
                jo.put(KEY_WALLPAPER_URL, c.getString(c.getColumnIndex(KEY_WALLPAPER_URL)));
                jo.put(KEY_COMMENTER_ID, c.getString(c.getColumnIndex(KEY_FROMER_ID)));
                jo.put(KEY_COMMENTER_NAME, c.getString(c.getColumnIndex(KEY_FROMER_NAME)));
                jo.put(KEY_COMMENTER_HEAD_IMG, c.getString(c.getColumnIndex(KEY_FROMER_URL)));
                jo.put(KEY_COMMENT_CONTENT_ID, c.getString(c.getColumnIndex(KEY_COMMENT_CONTENT_ID)));
                jo.put(KEY_COMMENT_CONTENT, c.getString(c.getColumnIndex(KEY_COMMENT_CONTENT)));
                array.add(jo);
            } else if (type.equals(VALUE_TYPE_COMMENT_COMMENT)) {
                // Comment-on-comment rows carry the same fields as comment-on-work plus the lv1
                // and lv2 comment and commenter fields.
                jo.put(KEY_WALLPAPER_ID, c.getString(c.getColumnIndex(KEY_WALLPAPER_ID)));
                jo.put(KEY_WALLPAPER_NAME, c.getString(c.getColumnIndex(KEY_WALLPAPER_NAME)));
                jo.put(KEY_WALLPAPER_URL, c.getString(c.getColumnIndex(KEY_WALLPAPER_URL)));
                jo.put(KEY_COMMENTER_ID, c.getString(c.getColumnIndex(KEY_FROMER_ID)));
                jo.put(KEY_COMMENTER_NAME, c.getString(c.getColumnIndex(KEY_FROMER_NAME)));
                jo.put(KEY_COMMENTER_HEAD_IMG, c.getString(c.getColumnIndex(KEY_FROMER_URL)));
                jo.put(KEY_COMMENT_CONTENT_ID, c.getString(c.getColumnIndex(KEY_COMMENT_CONTENT_ID)));
                jo.put(KEY_COMMENT_CONTENT, c.getString(c.getColumnIndex(KEY_COMMENT_CONTENT)));

                jo.put(KEY_LV1_COMMENT_CONTENT_ID, c.getString(c.getColumnIndex(KEY_LV1_COMMENT_CONTENT_ID)));
                jo.put(KEY_LV1_COMMENT_CONTENT, c.getString(c.getColumnIndex(KEY_LV1_COMMENT_CONTENT)));
                jo.put(KEY_LV1_COMMENTER_ID, c.getString(c.getColumnIndex(KEY_LV1_COMMENTER_ID)));
                jo.put(KEY_LV1_COMMENTER_NAME, c.getString(c.getColumnIndex(KEY_LV1_COMMENTER_NAME)));
                jo.put(KEY_LV1_COMMENTER_HEAD_IMG, c.getString(c.getColumnIndex(KEY_LV1_COMMENTER_HEAD_IMG)));
                jo.put(KEY_LV2_COMMENT_CONTENT_ID, c.getString(c.getColumnIndex(KEY_LV2_COMMENT_CONTENT_ID)));
                jo.put(KEY_LV2_COMMENT_CONTENT, c.getString(c.getColumnIndex(KEY_LV2_COMMENT_CONTENT)));
                jo.put(KEY_LV2_COMMENTER_ID, c.getString(c.getColumnIndex(KEY_LV2_COMMENTER_ID)));
                jo.put(KEY_LV2_COMMENTER_NAME, c.getString(c.getColumnIndex(KEY_LV2_COMMENTER_NAME)));
                jo.put(KEY_LV2_COMMENTER_HEAD_IMG, c.getString(c.getColumnIndex(KEY_LV2_COMMENTER_HEAD_IMG)));
                array.add(jo);
            } else if (type.equals(VALUE_TYPE_SUPPORT_COMMENT)) {
                jo.put(KEY_WALLPAPER_ID, c.getString(c.getColumnIndex(KEY_WALLPAPER_ID)));
                jo.put(KEY_WALLPAPER_NAME, c.getString(c.getColumnIndex(KEY_WALLPAPER_NAME)));
                jo.put(KEY_WALLPAPER_URL, c.getString(c.getColumnIndex(KEY_WALLPAPER_URL)));
                jo.put(KEY_SUPPORTER_ID, c.getString(c.getColumnIndex(KEY_FROMER_ID)));
                jo.put(KEY_SUPPORTER_NAME, c.getString(c.getColumnIndex(KEY_FROMER_NAME)));
                jo.put(KEY_SUPPORTER_HEAD_IMG, c.getString(c.getColumnIndex(KEY_FROMER_URL)));
                jo.put(KEY_COMMENT_CONTENT_TYPE, c.getString(c.getColumnIndex(KEY_COMMENT_CONTENT_TYPE)));
                jo.put(KEY_COMMENT_CONTENT_ID, c.getString(c.getColumnIndex(KEY_COMMENT_CONTENT_ID)));
                jo.put(KEY_COMMENT_CONTENT, c.getString(c.getColumnIndex(KEY_COMMENT_CONTENT)));
                // Read with getString, so the value is SQLite's text form of the stored integer,
                // for example "5".
                jo.put(KEY_SUPPORTER_COUNT, c.getString(c.getColumnIndex(KEY_SUPPORTER_COUNT)));
                array.add(jo);
            }
        }
        c.close();
        return array;
    }

    /**
     * Runs two count queries, total rows and then rows whose isRead is not 1. For example, 10 rows
     * with 3 marked read give {"total":"10","notRead":"7"}.
     */
    private JSONObject queryInteractMsgNumber() {
        JSONObject ret = new JSONObject();
        Cursor c = mDb.rawQuery("select count(" + KEY_ID + ") from " + TABLE_INTERACT, null);
        c.moveToFirst();
        int total = c.getInt(0);
        c.close();
        ret.put(KEY_TOTAL, String.valueOf(total));
        c = mDb.rawQuery("select count(" + KEY_ID + ") from " +
                TABLE_INTERACT + " where " + KEY_IS_READ + " != 1", null);
        c.moveToFirst();
        int notRead = c.getInt(0);
        c.close();
        ret.put(KEY_NOT_READ, String.valueOf(notRead));
        return ret;
    }

    /**
     * Unlike support rows, each comment message becomes its own row; no earlier row is merged or
     * deleted.
     */
    private void addCommentWorkMsg(String msgID, long timestamp, boolean isRead,
                                   String wallpaperID, String wallpaperName, String wallpaperUrl,
                                   String commenterID, String commenterName, String commenterHeadImg,
                                   String commentContentID, String commentContent) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_MSG_ID, msgID);
        cv.put(KEY_TIMESTAMP, timestamp);
        cv.put(KEY_IS_READ, isRead);
        cv.put(KEY_WALLPAPER_ID, wallpaperID);
        cv.put(KEY_WALLPAPER_NAME, wallpaperName);
        cv.put(KEY_WALLPAPER_URL, wallpaperUrl);
        cv.put(KEY_FROMER_ID, commenterID);
        cv.put(KEY_FROMER_NAME, commenterName);
        cv.put(KEY_FROMER_URL, commenterHeadImg);
        cv.put(KEY_COMMENT_CONTENT_ID, commentContentID);
        cv.put(KEY_COMMENT_CONTENT, commentContent);
        cv.put(KEY_TYPE, VALUE_TYPE_COMMENT_WORK);
        mDb.insert(TABLE_INTERACT, null, cv);
    }

    /**
     * Stores the reply plus the lv1 and lv2 fields as given; handleSingleMsg checks none of the lv
     * fields, so empty values are stored as they come.
     */
    private void addCommentCommentMsg(String msgID, long timestamp, boolean isRead,
                                      String wallpaperID, String wallpaperName, String wallpaperUrl,
                                      String commenterID, String commenterName, String commenterHeadImg,
                                      String commentContentID, String commentContent,
                                      String lv1CommentContentID, String lv1CommentContent,
                                      String lv1CommenterID, String lv1CommenterName, String lv1CommenterHeadImg,
                                      String lv2CommentContentID, String lv2CommentContent,
                                      String lv2CommenterID, String lv2CommenterName, String lv2CommenterHeadImg) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_MSG_ID, msgID);
        cv.put(KEY_TIMESTAMP, timestamp);
        cv.put(KEY_IS_READ, isRead);
        cv.put(KEY_WALLPAPER_ID, wallpaperID);
        cv.put(KEY_WALLPAPER_NAME, wallpaperName);
        cv.put(KEY_WALLPAPER_URL, wallpaperUrl);
        cv.put(KEY_FROMER_ID, commenterID);
        cv.put(KEY_FROMER_NAME, commenterName);
        cv.put(KEY_FROMER_URL, commenterHeadImg);
        cv.put(KEY_COMMENT_CONTENT_ID, commentContentID);
        cv.put(KEY_COMMENT_CONTENT, commentContent);
        cv.put(KEY_LV1_COMMENT_CONTENT_ID, lv1CommentContentID);
        cv.put(KEY_LV1_COMMENT_CONTENT, lv1CommentContent);
        cv.put(KEY_LV1_COMMENTER_ID, lv1CommenterID);
        cv.put(KEY_LV1_COMMENTER_NAME, lv1CommenterName);
        cv.put(KEY_LV1_COMMENTER_HEAD_IMG, lv1CommenterHeadImg);
        cv.put(KEY_LV2_COMMENT_CONTENT_ID, lv2CommentContentID);
        cv.put(KEY_LV2_COMMENT_CONTENT, lv2CommentContent);
        cv.put(KEY_LV2_COMMENTER_ID, lv2CommenterID);
        cv.put(KEY_LV2_COMMENTER_NAME, lv2CommenterName);
        cv.put(KEY_LV2_COMMENTER_HEAD_IMG, lv2CommenterHeadImg);
        cv.put(KEY_TYPE, VALUE_TYPE_COMMENT_COMMENT);
        mDb.insert(TABLE_INTERACT, null, cv);
    }

    /**
     * supporterCount is the merged total from handleSingleMsg; the row is identified by wallpaper,
     * comment type and comment ID.
     */
    private void addCommentSupportMsg(String msgID, long timestamp, boolean isRead,
                                      String wallpaperID, String wallpaperName, String wallpaperUrl,
                                      String commentContentType, String commentContentID, String commentContent,
                                      String supporterID, String supporterName, String supporterHeadImg,
                                      int supporterCount) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_MSG_ID, msgID);
        cv.put(KEY_TIMESTAMP, timestamp);
        cv.put(KEY_IS_READ, isRead);
        cv.put(KEY_WALLPAPER_ID, wallpaperID);
        cv.put(KEY_WALLPAPER_NAME, wallpaperName);
        cv.put(KEY_WALLPAPER_URL, wallpaperUrl);
        cv.put(KEY_COMMENT_CONTENT_TYPE, commentContentType);
        cv.put(KEY_COMMENT_CONTENT_ID, commentContentID);
        cv.put(KEY_COMMENT_CONTENT, commentContent);
        cv.put(KEY_FROMER_ID, supporterID);
        cv.put(KEY_FROMER_NAME, supporterName);
        cv.put(KEY_FROMER_URL, supporterHeadImg);
        cv.put(KEY_SUPPORTER_COUNT, supporterCount);
        cv.put(KEY_TYPE, VALUE_TYPE_SUPPORT_COMMENT);
        mDb.insert(TABLE_INTERACT, null, cv);
    }

    /**
     * Each private message becomes its own row, with the sender's head image in msgUrl.
     */
    private void addPrivateInfo(String msgID, long timestamp, boolean isRead,
                   String privaterID, String privaterName, String privaterHeadImg,
                                String privateContent) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_MSG_ID, msgID);
        cv.put(KEY_TIMESTAMP, timestamp);
        cv.put(KEY_IS_READ, isRead);
        cv.put(KEY_MSG_URL, privaterHeadImg);
        cv.put(KEY_FROMER_ID, privaterID);
        cv.put(KEY_FROMER_NAME, privaterName);
        cv.put(KEY_PRIVATE_CONTENT, privateContent);
        cv.put(KEY_TYPE, VALUE_TYPE_PRIVATE);
        mDb.insert(TABLE_INTERACT, null, cv);
    }

    /**
     * The follower's head image goes into msgUrl and is read back as followerHeadImg.
     */
    private void addFollowInfo(String msgID, long timestamp, boolean isRead,
                               String followerID, String followerName, String followerHeadImg,
                               boolean isBothFollow) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_MSG_ID, msgID);
        cv.put(KEY_TIMESTAMP, timestamp);
        cv.put(KEY_IS_READ, isRead);
        cv.put(KEY_MSG_URL, followerHeadImg);
        cv.put(KEY_IS_BOTH_FOLLOW, isBothFollow);
        cv.put(KEY_FROMER_ID, followerID);
        cv.put(KEY_FROMER_NAME, followerName);
        cv.put(KEY_TYPE, VALUE_TYPE_FOLLOW);
        mDb.insert(TABLE_FAN, null, cv);
    }

    /**
     * Removes the follower's earlier row so that a single row remains after addFollowInfo.
     */
    private void deleteFollowInfoByFollowerID(String followerID) {
        mDb.delete(TABLE_FAN, KEY_FROMER_ID + " = ?", new String[] {followerID});
    }

    /**
     * Removes fan rows with this msgID.
     */
    private void deleteFanMsgByMsgID(String msgID) {
        mDb.delete(TABLE_FAN, KEY_MSG_ID + " = ?", new String[] {msgID});
    }

    private void deleteAllFanMsg() {
        mDb.delete(TABLE_FAN, null, null);
    }

    /**
     * Sets isRead to 1 on the fan row with this msgID.
     */
    private void markMsgReadFan(String msgID) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_READ, true);
        mDb.update(TABLE_FAN, cv,
                KEY_MSG_ID + " = ?", new String[]{msgID});
    }

    /**
     * Sets isRead to 1 on every fan row.
     */
    private void markAllMsgReadFan() {
        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_READ, true);
        mDb.update(TABLE_FAN, cv,
                null, null);
    }

    /**
     * Uses the same paging rules as queryInteractMsgToJArray; only follow rows (type "0") are
     * returned.
     */
    private JSONArray queryFanMsgToJArray(long timestamp, int count) {
        JSONArray array = new JSONArray();
        String selection = null;
        String[] selectionArgs = null;
        if (timestamp > 0) {
            selection = KEY_TIMESTAMP + " < ?";
            selectionArgs = new String[]{String.valueOf(timestamp)};
        }
        String orderBy = KEY_TIMESTAMP + " DESC";
        if (count > 0) {
            orderBy = orderBy.concat(" LIMIT " + count);
        }
        Cursor c = mDb.query(TABLE_FAN, null, selection, selectionArgs, null, null, orderBy);
        if (c.getCount() <= 0) {
            c.close();
            return array;
        }
        while (c.moveToNext()) {
            JSONObject jo = new JSONObject();
            jo.put(KEY_MSG_ID, c.getString(c.getColumnIndex(KEY_MSG_ID)));
            // The timestamp stays numeric here, unlike in the interact result.
            jo.put(KEY_TIMESTAMP, c.getLong(c.getColumnIndex(KEY_TIMESTAMP)));
            jo.put(KEY_IS_READ, c.getInt(c.getColumnIndex(KEY_IS_READ)) != 0 ? "1" : "0");
            String type = c.getString(c.getColumnIndex(KEY_TYPE));
            jo.put(KEY_TYPE, type);
            if (type.equals(VALUE_TYPE_FOLLOW)) {
                jo.put(KEY_FOLLOWER_ID, c.getString(c.getColumnIndex(KEY_FROMER_ID)));
                jo.put(KEY_FOLLOWER_NAME, c.getString(c.getColumnIndex(KEY_FROMER_NAME)));
                jo.put(KEY_FOLLOWER_HEAD_IMG, c.getString(c.getColumnIndex(KEY_MSG_URL)));
                // isBothFollow is turned into "0" or "1" from the stored 0 or 1.
                jo.put(KEY_IS_BOTH_FOLLOW, c.getInt(c.getColumnIndex(KEY_IS_BOTH_FOLLOW)) == 0 ? "0" : "1");
                array.add(jo);
            }
        }
        c.close();
        return array;
    }

    /**
     * Returns total and unread counts for the fan table, built the same way as
     * queryInteractMsgNumber.
     */
    private JSONObject queryFanMsgNumber() {
        JSONObject ret = new JSONObject();
        Cursor c = mDb.rawQuery("select count(" + KEY_ID + ") from " + TABLE_FAN, null);
        c.moveToFirst();
        int total = c.getInt(0);
        c.close();
        ret.put(KEY_TOTAL, String.valueOf(total));
        c = mDb.rawQuery("select count(" + KEY_ID + ") from " +
                TABLE_FAN + " where " + KEY_IS_READ + " != 1", null);
        c.moveToFirst();
        int notRead = c.getInt(0);
        c.close();
        ret.put(KEY_NOT_READ, String.valueOf(notRead));
        return ret;
    }

    /**
     * Each activity message becomes its own row with type "0".
     */
    private void addActivityWebInfo(String msgID, long timestamp, boolean isRead,
                                    String title, String content, String url) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_MSG_ID, msgID);
        cv.put(KEY_TIMESTAMP, timestamp);
        cv.put(KEY_IS_READ, isRead);
        cv.put(KEY_TITLE, title);
        cv.put(KEY_CONTENT, content);
        cv.put(KEY_URL, url);
        cv.put(KEY_TYPE, VALUE_TYPE_ACTIVITY_WEB);
        mDb.insert(TABLE_ACTIVITY, null, cv);
    }

    /**
     * Removes activity rows with this msgID.
     */
    private void deleteActivityMsgByMsgID(String msgID) {
        mDb.delete(TABLE_ACTIVITY, KEY_MSG_ID + " = ?", new String[] {msgID});
    }

    private void deleteAllActivityMsg() {
        mDb.delete(TABLE_ACTIVITY, null, null);
    }

    /**
     * Sets isRead to 1 on the activity row with this msgID.
     */
    private void markMsgReadActivity(String msgID) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_READ, true);
        mDb.update(TABLE_ACTIVITY, cv,
                KEY_MSG_ID + " = ?", new String[]{msgID});
    }

    /**
     * Sets isRead to 1 on every activity row.
     */
    private void markAllMsgReadActivity() {
        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_READ, true);
        mDb.update(TABLE_ACTIVITY, cv,
                null, null);
    }

    /**
     * Uses the same paging rules as queryInteractMsgToJArray; only web-activity rows are returned.
     */
    private JSONArray queryActivityMsgToJArray(long timestamp, int count) {
        JSONArray array = new JSONArray();
        String selection = null;
        String[] selectionArgs = null;
        if (timestamp > 0) {
            selection = KEY_TIMESTAMP + " < ?";
            selectionArgs = new String[]{String.valueOf(timestamp)};
        }
        String orderBy = KEY_TIMESTAMP + " DESC";
        if (count > 0) {
            orderBy = orderBy.concat(" LIMIT " + count);
        }
        Cursor c = mDb.query(TABLE_ACTIVITY, null, selection, selectionArgs, null, null, orderBy);
        if (c.getCount() <= 0) {
            c.close();
            return array;
        }
        while (c.moveToNext()) {
            JSONObject jo = new JSONObject();
            jo.put(KEY_MSG_ID, c.getString(c.getColumnIndex(KEY_MSG_ID)));
            jo.put(KEY_TIMESTAMP, c.getLong(c.getColumnIndex(KEY_TIMESTAMP)));
            jo.put(KEY_IS_READ, c.getInt(c.getColumnIndex(KEY_IS_READ)) != 0 ? "1" : "0");
            String type = c.getString(c.getColumnIndex(KEY_TYPE));
            jo.put(KEY_TYPE, type);
            if (type.equals(VALUE_TYPE_ACTIVITY_WEB)) {
                jo.put(KEY_TITLE, c.getString(c.getColumnIndex(KEY_TITLE)));
                jo.put(KEY_CONTENT, c.getString(c.getColumnIndex(KEY_CONTENT)));
                jo.put(KEY_URL, c.getString(c.getColumnIndex(KEY_URL)));
                array.add(jo);
            }
        }
        c.close();
        return array;
    }

    /**
     * Returns total and unread counts for the activity table.
     */
    private JSONObject queryActivityMsgNumber() {
        JSONObject ret = new JSONObject();
        Cursor c = mDb.rawQuery("select count(" + KEY_ID + ") from " + TABLE_ACTIVITY, null);
        c.moveToFirst();
        int total = c.getInt(0);
        c.close();
        ret.put(KEY_TOTAL, String.valueOf(total));
        c = mDb.rawQuery("select count(" + KEY_ID + ") from " +
                TABLE_ACTIVITY + " where " + KEY_IS_READ + " != 1", null);
        c.moveToFirst();
        int notRead = c.getInt(0);
        c.close();
        ret.put(KEY_NOT_READ, String.valueOf(notRead));
        return ret;
    }

    /**
     * wallpaperState holds the string handleSingleMsg took from the message's "state" field.
     */
    private void addWorkStateInfo(String msgID, long timestamp, boolean isRead,
                               String wallpaperID, String wallpaperName,
                               String wallpaperState, String remark) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_MSG_ID, msgID);
        cv.put(KEY_TIMESTAMP, timestamp);
        cv.put(KEY_IS_READ, isRead);
        cv.put(KEY_WALLPAPER_ID, wallpaperID);
        cv.put(KEY_WALLPAPER_NAME, wallpaperName);
        cv.put(KEY_WALLPAPER_STATE, wallpaperState);
        cv.put(KEY_REMARK, remark);
        cv.put(KEY_TYPE, VALUE_TYPE_WORK_STATE);
        mDb.insert(TABLE_SYSTEM, null, cv);
    }

    /**
     * Removes system rows with this msgID.
     */
    private void deleteSystemMsgByMsgID(String msgID) {
        mDb.delete(TABLE_SYSTEM, KEY_MSG_ID + " = ?", new String[] {msgID});
    }

    private void deleteAllSystemMsg() {
        mDb.delete(TABLE_SYSTEM, null, null);
    }

    /**
     * Sets isRead to 1 on the system row with this msgID.
     */
    private void markMsgReadSystem(String msgID) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_READ, true);
        mDb.update(TABLE_SYSTEM, cv,
                KEY_MSG_ID + " = ?", new String[]{msgID});
    }

    /**
     * Sets isRead to 1 on every system row.
     */
    private void markAllMsgReadSystem() {
        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_READ, true);
        mDb.update(TABLE_SYSTEM, cv,
                null, null);
    }

    /**
     * Uses the same paging as the other queries and returns both system kinds, work-state and
     * notify, each with its own fields.
     */
    private JSONArray querySystemMsgToJArray(long timestamp, int count) {
        JSONArray array = new JSONArray();
        String selection = null;
        String[] selectionArgs = null;
        if (timestamp > 0) {
            selection = KEY_TIMESTAMP + " < ?";
            selectionArgs = new String[]{String.valueOf(timestamp)};
        }
        String orderBy = KEY_TIMESTAMP + " DESC";
        if (count > 0) {
            orderBy = orderBy.concat(" LIMIT " + count);
        }
        Cursor c = mDb.query(TABLE_SYSTEM, null, selection, selectionArgs, null, null, orderBy);
        if (c.getCount() <= 0) {
            c.close();
            return array;
        }
        while (c.moveToNext()) {
            JSONObject jo = new JSONObject();
            jo.put(KEY_MSG_ID, c.getString(c.getColumnIndex(KEY_MSG_ID)));
            jo.put(KEY_TIMESTAMP, c.getLong(c.getColumnIndex(KEY_TIMESTAMP)));
            jo.put(KEY_IS_READ, c.getInt(c.getColumnIndex(KEY_IS_READ)) != 0 ? "1" : "0");
            String type = c.getString(c.getColumnIndex(KEY_TYPE));
            jo.put(KEY_TYPE, type);
            if (type.equals(VALUE_TYPE_WORK_STATE)) {
                jo.put(KEY_WALLPAPER_ID, c.getString(c.getColumnIndex(KEY_WALLPAPER_ID)));
                jo.put(KEY_WALLPAPER_NAME, c.getString(c.getColumnIndex(KEY_WALLPAPER_NAME)));
                jo.put(KEY_WALLPAPER_STATE, c.getString(c.getColumnIndex(KEY_WALLPAPER_STATE)));
                jo.put(KEY_REMARK, c.getString(c.getColumnIndex(KEY_REMARK)));
                array.add(jo);
            } else if (type.equals(VALUE_TYPE_NOTIFY)){
                jo.put(KEY_TITLE, c.getString(c.getColumnIndex(KEY_TITLE)));
                // A backslash is put before each double quote of the stored content, so a"b comes
                // back as a\"b in the value; JSON serialization of the result then escapes both
                // characters again.
                String content = c.getString(c.getColumnIndex(KEY_CONTENT)).replace("\"", "\\\"");
                jo.put(KEY_CONTENT, content);
                jo.put(KEY_URL, c.getString(c.getColumnIndex(KEY_URL)));
                array.add(jo);
            }
        }
        c.close();
        return array;
    }

    /**
     * Returns total and unread counts for the system table.
     */
    private JSONObject querySystemMsgNumber() {
        JSONObject ret = new JSONObject();
        Cursor c = mDb.rawQuery("select count(" + KEY_ID + ") from " + TABLE_SYSTEM, null);
        c.moveToFirst();
        int total = c.getInt(0);
        c.close();
        ret.put(KEY_TOTAL, String.valueOf(total));
        c = mDb.rawQuery("select count(" + KEY_ID + ") from " +
                TABLE_SYSTEM + " where " + KEY_IS_READ + " != 1", null);
        c.moveToFirst();
        int notRead = c.getInt(0);
        c.close();
        ret.put(KEY_NOT_READ, String.valueOf(notRead));
        return ret;
    }

    /**
     * Notify rows share the system table with work-state rows and are told apart by type "1".
     */
    private void addNotifyInfo(String msgID, long timestamp, boolean isRead,
                              String title, String content, String url) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_MSG_ID, msgID);
        cv.put(KEY_TIMESTAMP, timestamp);
        cv.put(KEY_IS_READ, isRead);
        cv.put(KEY_TITLE, title);
        cv.put(KEY_CONTENT, content);
        cv.put(KEY_URL, url);
        cv.put(KEY_TYPE, VALUE_TYPE_NOTIFY);
        mDb.insert(TABLE_SYSTEM, null, cv);
    }

    /**
     * Parses the raw message, writes msgID, timeStamp and userID into it, and appends it to
     * mMsgCache. An empty parse result returns false, so onMsg leaves the timer alone.
     */
    private boolean addMsgToCache(String rawMsg, String msgID, String timestamp, String userID) {
        JSONObject msgJson = Constants.safeParseJsonObject(rawMsg);
        if (msgJson.isEmpty()) {
            return false;
        }
        msgJson.put(KEY_MSG_ID, msgID);
        // Strings containing ':' are taken as dates and passed through
        // Constants.DateStringToTimeLongString; anything else is kept as given.
        String timeStamp = timestamp.contains(":") ? Constants.DateStringToTimeLongString(timestamp) : timestamp;
        msgJson.put(KEY_TIMESTAMP, timeStamp);
        msgJson.put(KEY_USER_ID, userID);
        mMsgCache.add(msgJson);

        return true;
    }

    /**
     * Collapses the batch before storage. Support-work messages are grouped by wallpaperID and
     * support-comment messages by wallpaper, comment type and comment ID. A supporter seen twice
     * in a group counts once, and the group's last kept message is re-added with supporterCount
     * set to the group's size. Follows keep only the last message per followerID. For example,
     * supports on wallpaper W from A, B and A give one message, B's, with supporterCount 2.
     */
    private void preHandleMsg(String userID) {
        Map<String, String> wallpaperJsons = new HashMap<>();
        Map<String, ArrayList<String>> wallpaperSupporters = new HashMap<>();
        Map<String, Integer> wallpaperCounts = new HashMap<>();
        Map<KeyCommentComment, String> commentJsons = new HashMap<>();
        Map<KeyCommentComment, ArrayList<String>> commentSupporters = new HashMap<>();
        Map<KeyCommentComment, Integer> commentCounts = new HashMap<>();
        Map<String, String> followerJsons = new HashMap<>();
        // Iterator.remove lets entries be dropped during the walk; merged messages are appended
        // only after the walk, so this loop never visits them.
        for (Iterator<Object> it = mMsgCache.iterator(); it.hasNext(); ) {
            JSONObject ob = (JSONObject)it.next();
            String type = Constants.safeGetJsonString(ob, KEY_TYPE);
            String subtype = Constants.safeGetJsonString(ob, KEY_SUBTYPE);
            String msgID = Constants.safeGetJsonString(ob, KEY_MSG_ID);
            // True only when protocolVersion is exactly "2"; it picks top-level fields over the
            // param object for every lookup below.
            boolean V2 = Constants.safeGetJsonString(ob, KEY_PROTOCOL_VERSION)
                    .equals(VALUE_PROTOCOL_VERSION_2_0);
            // Entries missing type, subType or msgID are discarded; handleSingleMsg would reject
            // them anyway.
            if (type.isEmpty() || subtype.isEmpty() || msgID.isEmpty()) {
                it.remove();
                continue;
            }
            JSONObject param = Constants.safeGetJsonObject(ob, KEY_PARAM);
            String targetID = V2 ? Constants.safeGetJsonString(ob, KEY_TARGET_ID) :
                    Constants.safeGetJsonString(param, KEY_TARGET_ID);
            // An empty targetID passes here; handleSingleMsg decides later whether the message
            // kind needs one.
            if (!targetID.isEmpty() && !targetID.equals(userID)) {
                it.remove();
                continue;
            }
            String tag = V2 ? Constants.safeGetJsonString(ob, KEY_TAG) :
                    Constants.safeGetJsonString(param, KEY_TAG);
            // A non-empty tag must equal Constants.Channel; an empty tag passes.
            if (!tag.isEmpty() && !tag.equals(Constants.Channel)) {
                it.remove();
                continue;
            }
            // Support-work messages are only gathered here, and the merged copy is re-added after
            // the loop.
            if (type.equals("0") && subtype.equals("0")) {
                // 支持作品
                String wallpaperID = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_ID) :
                        Constants.safeGetJsonString(param, KEY_WALLPAPER_ID);
                // Without a wallpaperID there is no group to put the message in, so it is dropped.
                if (wallpaperID.isEmpty()) {
                    it.remove();
                    continue;
                }
                String supporterID = V2 ? Constants.safeGetJsonString(ob, KEY_SUPPORTER_ID) :
                        Constants.safeGetJsonString(param, KEY_SUPPORTER_ID);
                ArrayList<String> supporters = wallpaperSupporters.containsKey(wallpaperID) ?
                        wallpaperSupporters.get(wallpaperID) : new ArrayList<>();
                // The duplicate check covers this batch only; a supporter counted in an earlier
                // batch is counted again.
                if (supporters.contains(supporterID)) {
                    it.remove();
                    continue;
                }
                supporters.add(supporterID);
                wallpaperSupporters.put(wallpaperID, supporters);
                // Each overwrite keeps the latest non-duplicate message, so the stored names and
                // images come from it.
                wallpaperJsons.put(wallpaperID, ob.toJSONString());
                // The count equals the number of distinct supporters so far; the third distinct
                // supporter of a wallpaper makes it 3.
                int count = wallpaperCounts.containsKey(wallpaperID) ? wallpaperCounts.get(wallpaperID) : 0;
                count++;
                wallpaperCounts.put(wallpaperID, count);
                // The original is removed whether or not it was new; only the merged copy goes on
                // to storage.
                it.remove();

            } else if (type.equals("0") && subtype.equals("5")) {
                // 支持评论
                String wallpaperID = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_ID) :
                        Constants.safeGetJsonString(param, KEY_WALLPAPER_ID);
                String commentContentType = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENT_CONTENT_TYPE) :
                        Constants.safeGetJsonString(param, KEY_COMMENT_CONTENT_TYPE);
                String commentContentID = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENT_CONTENT_ID) :
                        Constants.safeGetJsonString(param, KEY_COMMENT_CONTENT_ID);
                // All three parts of the comment key must be non-empty, because KeyCommentComment
                // compares them directly.
                if (wallpaperID.isEmpty() || commentContentType.isEmpty() || commentContentID.isEmpty()) {
                    it.remove();
                    continue;
                }
                // KeyCommentComment gives value equality, so separate messages about the same
                // comment share one map entry.
                KeyCommentComment kcc = new KeyCommentComment();
                kcc.wallpaperID = wallpaperID;
                kcc.commentContentID = commentContentID;
                kcc.commentContentType = commentContentType;
                String supporterID = V2 ? Constants.safeGetJsonString(ob, KEY_SUPPORTER_ID) :
                        Constants.safeGetJsonString(param, KEY_SUPPORTER_ID);
                ArrayList<String> supporters = commentSupporters.containsKey(kcc) ?
                        commentSupporters.get(kcc) : new ArrayList<>();
                // Same batch-only duplicate check as for support-work.
                if (supporters.contains(supporterID)) {
                    it.remove();
                    continue;
                }
                supporters.add(supporterID);
                commentSupporters.put(kcc, supporters);
                commentJsons.put(kcc, ob.toJSONString());
                int count = commentCounts.containsKey(kcc) ? commentCounts.get(kcc) : 0;
                count++;
                commentCounts.put(kcc, count);
                it.remove();

            } else if (type.equals("1") && subtype.equals("0")) {
                // Follow
                String followerID = V2 ? Constants.safeGetJsonString(ob, KEY_FOLLOWER_ID) :
                        Constants.safeGetJsonString(param, KEY_FOLLOWER_ID);
                // Follows without a followerID are dropped; otherwise the last message per
                // follower wins.
                if (followerID.isEmpty()) {
                    it.remove();
                    continue;
                }
                followerJsons.put(followerID, ob.toJSONString());
                it.remove();
            }
        }
        // Merged messages go to the end of mMsgCache, after the kinds that were not merged.
        // HashMap iteration gives no defined order among them.
        for (String wallpaperID: wallpaperJsons.keySet()) {
            String rawJson = wallpaperJsons.get(wallpaperID);
            JSONObject msgJson = JSON.parseObject(rawJson);
            // This count covers only this batch; handleSingleMsg adds it to the total already
            // stored.
            msgJson.put(KEY_SUPPORTER_COUNT, wallpaperCounts.get(wallpaperID));
            mMsgCache.add(msgJson);
        }
        for (KeyCommentComment kcc: commentJsons.keySet()) {
            String rawJson = commentJsons.get(kcc);
            JSONObject msgJson = JSON.parseObject(rawJson);
            msgJson.put(KEY_SUPPORTER_COUNT, commentCounts.get(kcc));
            mMsgCache.add(msgJson);
        }
        for (String s: followerJsons.values()) {
            JSONObject msgJson = JSON.parseObject(s);
            mMsgCache.add(msgJson);
        }
    }

    /**
     * Returns true when at least one message was written. After a successful open every entry is
     * removed, whether stored or rejected. If the file cannot be opened, the batch stays in
     * mMsgCache for the next HANDLE_CACHE_MSG.
     */
    private boolean handleMsg(String userID) {
        if (userID.isEmpty()) {
            return false;
        }
        boolean ret = false;
        if (!openDB(userID)) {
            return false;
        }
        // preHandleMsg must run before the loop so that counts are merged before handleSingleMsg
        // adds them to the stored totals.
        preHandleMsg(userID);
        for (Iterator<Object> it = mMsgCache.iterator(); it.hasNext(); ) {
            if (handleSingleMsg(userID, (JSONObject) it.next())) {
                ret = true;
            }
            // Removal does not depend on the result, so a rejected message is not retried.
            it.remove();
        }
        return ret;
    }

    /**
     * Map key for support-comment grouping. equals compares all three strings and hashCode sums
     * their hashes, so equal keys hash alike as HashMap requires. Both methods call the fields
     * directly, so they must be non-null; preHandleMsg fills them from checked non-empty strings.
     */
    private class KeyCommentComment {
        public String wallpaperID;
        public String commentContentID;
        public String commentContentType;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof KeyCommentComment)) {
                return false;
            }

            KeyCommentComment kcc = (KeyCommentComment) o;
            return wallpaperID.equals(kcc.wallpaperID) &&
                   commentContentID.equals(kcc.commentContentID) &&
                   commentContentType.equals(kcc.commentContentType);
        }

        @Override
        public int hashCode() {
            return wallpaperID.hashCode() + commentContentType.hashCode() + commentContentID.hashCode();
        }
    }

    /**
     * Dispatches on type and subType and writes one row. Type "0" with subType 0, 2, 3, 4 or 5
     * goes to interact, type "1"/0 to fan, "2"/0 to activity, and "3"/0 and "3"/1 to system; any
     * other pair returns false. Returns true only after an insert.
     */
    private boolean handleSingleMsg(String userID, JSONObject ob) {
        String type = Constants.safeGetJsonString(ob, KEY_TYPE);
        String subtype = Constants.safeGetJsonString(ob, KEY_SUBTYPE);
        String msgID = Constants.safeGetJsonString(ob, KEY_MSG_ID);
        // addMsgToCache put the timestamp in as a string; here it is read back as a long for the
        // timeStamp column.
        long timeStamp = Constants.safeGetJsonLong(ob, KEY_TIMESTAMP);

        boolean V2 = Constants.safeGetJsonString(ob, KEY_PROTOCOL_VERSION)
                .equals(VALUE_PROTOCOL_VERSION_2_0);

        if (type.isEmpty() || subtype.isEmpty() || msgID.isEmpty()) {
            return false;
        }

        JSONObject param = Constants.safeGetJsonObject(ob, KEY_PARAM);
        if (type.equals("0")) {
            if (subtype.equals("0")) {
                String targetID = V2 ? Constants.safeGetJsonString(ob, KEY_TARGET_ID) :
                        Constants.safeGetJsonString(param,KEY_TARGET_ID);
                // For these kinds targetID must equal userID; handleMsg rejects an empty userID,
                // so an empty targetID fails here too.
                if (!targetID.equals(userID)) {
                    return false;
                }
                String wallpaperID = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_ID) :
                        Constants.safeGetJsonString(param,KEY_WALLPAPER_ID);
                String wallpaperName = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_NAME) :
                        Constants.safeGetJsonString(param, KEY_WALLPAPER_NAME);
                String supporterID = V2 ? Constants.safeGetJsonString(ob, KEY_SUPPORTER_ID) :
                        Constants.safeGetJsonString(param, KEY_SUPPORTER_ID);
                String supporterName = V2 ? Constants.safeGetJsonString(ob, KEY_SUPPORTER_NAME) :
                        Constants.safeGetJsonString(param, KEY_SUPPORTER_NAME);

                String wallpaperUrl = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_URL) :
                        Constants.safeGetJsonString(param, KEY_WALLPAPER_URL);
                String supporterHeadImg = V2 ? Constants.safeGetJsonString(ob, KEY_SUPPORTER_HEAD_IMG) :
                        Constants.safeGetJsonString(param, KEY_SUPPORTER_HEAD_IMG);
                // preHandleMsg set supporterCount on merged supports; for a message that never
                // went through the merge it is read from the message as received.
                int supportCount = Constants.safeGetJsonInt(ob, KEY_SUPPORTER_COUNT);

                // These are the required fields; wallpaperUrl and the head image may be empty.
                if (targetID.isEmpty() || wallpaperID.isEmpty() || wallpaperName.isEmpty() ||
                        supporterID.isEmpty() || supporterName.isEmpty()) {
                    return false;
                }
                // 查询
                Map<String, Object> ret = querySupportWorkCountByWallpaperID(wallpaperID);
                int count = 0;
                // Example: a stored row with supporterCount 3 and a merged message with
                // supporterCount 2. The old row is deleted and a new unread row is inserted with
                // 5, taking its timestamp, names and images from the new message.
                if (ret.get(KEY_HAS_DATA) != null && ((String)ret.get(KEY_HAS_DATA)).equals(VALUE_TRUE)) {
                    count = (int)ret.get(KEY_SUPPORTER_COUNT);
                    // 删除
                    deleteSupportWorkMsgByWallpaperID(wallpaperID);
                }
                // 添加
                addSupportWorkMsg(msgID, timeStamp, false, wallpaperUrl, wallpaperID,
                        wallpaperName, supporterID, supporterName, supporterHeadImg, count + supportCount);
                return true;

            } else if (subtype.equals("2")) {
                // Private messages are not merged; each one becomes a row.
                String targetID = V2 ? Constants.safeGetJsonString(ob, KEY_TARGET_ID) :
                        Constants.safeGetJsonString(param,KEY_TARGET_ID);
                if (!targetID.equals(userID)) {
                    return false;
                }
                String privaterID = V2 ? Constants.safeGetJsonString(ob, KEY_PRIVATER_ID) :
                        Constants.safeGetJsonString(param, KEY_PRIVATER_ID);
                String privaterName = V2 ? Constants.safeGetJsonString(ob, KEY_PRIVATER_NAME) :
                        Constants.safeGetJsonString(param, KEY_PRIVATER_NAME);
                String privaterHeadImg = V2 ? Constants.safeGetJsonString(ob, KEY_PRIVATER_HEAD_IMG) :
                        Constants.safeGetJsonString(param, KEY_PRIVATER_HEAD_IMG);
                String privateContent = V2 ? Constants.safeGetJsonString(ob, KEY_PRIVATE_CONTENT) :
                        Constants.safeGetJsonString(param, KEY_PRIVATE_CONTENT);
                // privateContent and the head image are not required.
                if (targetID.isEmpty() || privaterID.isEmpty() || privaterName.isEmpty()) {
                    return false;
                }
                addPrivateInfo(msgID, timeStamp, false, privaterID, privaterName, privaterHeadImg, privateContent);
                return true;

            } else if (subtype.equals("3")) {
                String targetID = V2 ? Constants.safeGetJsonString(ob, KEY_TARGET_ID) :
                        Constants.safeGetJsonString(param,KEY_TARGET_ID);
                if (!targetID.equals(userID)) {
                    return false;
                }
                String wallpaperID = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_ID) :
                        Constants.safeGetJsonString(param,KEY_WALLPAPER_ID);
                String wallpaperName = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_NAME) :
                        Constants.safeGetJsonString(param, KEY_WALLPAPER_NAME);
                String wallpaperUrl = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_URL) :
                        Constants.safeGetJsonString(param, KEY_WALLPAPER_URL);
                String commenterID = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENTER_ID) :
                        Constants.safeGetJsonString(param, KEY_COMMENTER_ID);
                String commenterName = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENTER_NAME) :
                        Constants.safeGetJsonString(param, KEY_COMMENTER_NAME);
                String commenterHeadImg = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENTER_HEAD_IMG) :
                        Constants.safeGetJsonString(param, KEY_COMMENTER_HEAD_IMG);
                String commentContentID = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENT_CONTENT_ID) :
                        Constants.safeGetJsonString(param, KEY_COMMENT_CONTENT_ID);
                String commentContent = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENT_CONTENT) :
                        Constants.safeGetJsonString(param, KEY_COMMENT_CONTENT);
                // The comment text and comment ID are not required.
                if (targetID.isEmpty() || wallpaperID.isEmpty() || wallpaperName.isEmpty() ||
                        commenterID.isEmpty() || commenterName.isEmpty()) {
                    return false;
                }
                addCommentWorkMsg(msgID, timeStamp, false, wallpaperID, wallpaperName,
                        wallpaperUrl, commenterID, commenterName, commenterHeadImg,
                        commentContentID, commentContent);
                return true;

            } else if (subtype.equals("4")) {
                String targetID = V2 ? Constants.safeGetJsonString(ob, KEY_TARGET_ID) :
                        Constants.safeGetJsonString(param,KEY_TARGET_ID);
                if (!targetID.equals(userID)) {
                    return false;
                }
                String wallpaperID = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_ID) :
                        Constants.safeGetJsonString(param,KEY_WALLPAPER_ID);
                String wallpaperName = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_NAME) :
                        Constants.safeGetJsonString(param, KEY_WALLPAPER_NAME);
                String wallpaperUrl = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_URL) :
                        Constants.safeGetJsonString(param, KEY_WALLPAPER_URL);
                String commenterID = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENTER_ID) :
                        Constants.safeGetJsonString(param, KEY_COMMENTER_ID);
                String commenterName = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENTER_NAME) :
                        Constants.safeGetJsonString(param, KEY_COMMENTER_NAME);
                String commenterHeadImg = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENTER_HEAD_IMG) :
                        Constants.safeGetJsonString(param, KEY_COMMENTER_HEAD_IMG);
                String commentContentID = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENT_CONTENT_ID) :
                        Constants.safeGetJsonString(param, KEY_COMMENT_CONTENT_ID);
                String commentContent = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENT_CONTENT) :
                        Constants.safeGetJsonString(param, KEY_COMMENT_CONTENT);

                String lv1CommentContentID = V2 ? Constants.safeGetJsonString(ob, KEY_LV1_COMMENT_CONTENT_ID) :
                        Constants.safeGetJsonString(param, KEY_LV1_COMMENT_CONTENT_ID);
                String lv1CommentContent = V2 ? Constants.safeGetJsonString(ob, KEY_LV1_COMMENT_CONTENT) :
                        Constants.safeGetJsonString(param, KEY_LV1_COMMENT_CONTENT);
                String lv1CommenterID = V2 ? Constants.safeGetJsonString(ob, KEY_LV1_COMMENTER_ID) :
                        Constants.safeGetJsonString(param, KEY_LV1_COMMENTER_ID);
                String lv1CommenterName = V2 ? Constants.safeGetJsonString(ob, KEY_LV1_COMMENTER_NAME) :
                        Constants.safeGetJsonString(param, KEY_LV1_COMMENTER_NAME);
                String lv1CommenterHeadImg = V2 ? Constants.safeGetJsonString(ob, KEY_LV1_COMMENTER_HEAD_IMG) :
                        Constants.safeGetJsonString(param, KEY_LV1_COMMENTER_HEAD_IMG);

                String lv2CommentContentID = V2 ? Constants.safeGetJsonString(ob, KEY_LV2_COMMENT_CONTENT_ID) :
                        Constants.safeGetJsonString(param, KEY_LV2_COMMENT_CONTENT_ID);
                String lv2CommentContent = V2 ? Constants.safeGetJsonString(ob, KEY_LV2_COMMENT_CONTENT) :
                        Constants.safeGetJsonString(param, KEY_LV2_COMMENT_CONTENT);
                String lv2CommenterID = V2 ? Constants.safeGetJsonString(ob, KEY_LV2_COMMENTER_ID) :
                        Constants.safeGetJsonString(param, KEY_LV2_COMMENTER_ID);
                String lv2CommenterName = V2 ? Constants.safeGetJsonString(ob, KEY_LV2_COMMENTER_NAME) :
                        Constants.safeGetJsonString(param, KEY_LV2_COMMENTER_NAME);
                String lv2CommenterHeadImg = V2 ? Constants.safeGetJsonString(ob, KEY_LV2_COMMENTER_HEAD_IMG) :
                        Constants.safeGetJsonString(param, KEY_LV2_COMMENTER_HEAD_IMG);
                // None of the lv1 or lv2 fields is required.
                if (targetID.isEmpty() || wallpaperID.isEmpty() || wallpaperName.isEmpty() ||
                        commenterID.isEmpty() || commenterName.isEmpty()) {
                    return false;
                }
                addCommentCommentMsg(msgID, timeStamp, false, wallpaperID, wallpaperName,
                        wallpaperUrl, commenterID, commenterName, commenterHeadImg,
                        commentContentID, commentContent, lv1CommentContentID, lv1CommentContent,
                        lv1CommenterID, lv1CommenterName, lv1CommenterHeadImg, lv2CommentContentID,
                        lv2CommentContent, lv2CommenterID, lv2CommenterName, lv2CommenterHeadImg);
                return true;

            } else if (subtype.equals("5")) {
                // 点赞评论
                String targetID = V2 ? Constants.safeGetJsonString(ob, KEY_TARGET_ID) :
                        Constants.safeGetJsonString(param,KEY_TARGET_ID);
                if (!targetID.equals(userID)) {
                    return false;
                }
                String wallpaperID = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_ID) :
                        Constants.safeGetJsonString(param,KEY_WALLPAPER_ID);
                String wallpaperName = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_NAME) :
                        Constants.safeGetJsonString(param, KEY_WALLPAPER_NAME);
                String wallpaperUrl = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_URL) :
                        Constants.safeGetJsonString(param, KEY_WALLPAPER_URL);
                String commentContentType = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENT_CONTENT_TYPE) :
                        Constants.safeGetJsonString(param, KEY_COMMENT_CONTENT_TYPE);
                String commentContentID = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENT_CONTENT_ID) :
                        Constants.safeGetJsonString(param, KEY_COMMENT_CONTENT_ID);
                String commentContent = V2 ? Constants.safeGetJsonString(ob, KEY_COMMENT_CONTENT) :
                        Constants.safeGetJsonString(param, KEY_COMMENT_CONTENT);
                String supporterID = V2 ? Constants.safeGetJsonString(ob, KEY_SUPPORTER_ID) :
                        Constants.safeGetJsonString(param, KEY_SUPPORTER_ID);
                String supporterName = V2 ? Constants.safeGetJsonString(ob, KEY_SUPPORTER_NAME) :
                        Constants.safeGetJsonString(param, KEY_SUPPORTER_NAME);
                String supporterHeadImg = V2 ? Constants.safeGetJsonString(ob, KEY_SUPPORTER_HEAD_IMG) :
                        Constants.safeGetJsonString(param, KEY_SUPPORTER_HEAD_IMG);
                // Same merge as support-work, keyed by wallpaper, comment type and comment ID.
                int supportCount = Constants.safeGetJsonInt(ob, KEY_SUPPORTER_COUNT);
                if (targetID.isEmpty() || wallpaperID.isEmpty() || wallpaperName.isEmpty() ||
                        supporterID.isEmpty() || supporterName.isEmpty()) {
                    return false;
                }
                // 查询
                Map<String, Object> ret = querySupportCommentCountByWallpaperID(wallpaperID, commentContentType, commentContentID);
                int count = 0;
                // The stored total is added to this batch's count, and the old row is replaced
                // just as for support-work.
                if (ret.get(KEY_HAS_DATA) != null && ((String)ret.get(KEY_HAS_DATA)).equals(VALUE_TRUE)) {
                    count = (int)ret.get(KEY_SUPPORTER_COUNT);
                    // 删除
                    deleteSupportContentMsgByWallpaperID(wallpaperID, commentContentType, commentContentID);
                }
                // 添加
                addCommentSupportMsg(msgID, timeStamp, false, wallpaperID, wallpaperName,
                        wallpaperUrl, commentContentType, commentContentID, commentContent,
                        supporterID, supporterName, supporterHeadImg, count + supportCount);
                return true;

            }
        } else if (type.equals("1")) {
            if (subtype.equals("0")) {
                // Follow
                String targetID = V2 ? Constants.safeGetJsonString(ob, KEY_TARGET_ID) :
                        Constants.safeGetJsonString(param,KEY_TARGET_ID);
                // Follow messages must target this user exactly.
                if (!targetID.equals(userID)) {
                    return false;
                }
                String followerID = V2 ? Constants.safeGetJsonString(ob, KEY_FOLLOWER_ID) :
                        Constants.safeGetJsonString(param,KEY_FOLLOWER_ID);
                String followerName = V2 ? Constants.safeGetJsonString(ob, KEY_FOLLOWER_NAME) :
                        Constants.safeGetJsonString(param, KEY_FOLLOWER_NAME);
                String followerHeadImg = V2 ? Constants.safeGetJsonString(ob, KEY_FOLLOWER_HEAD_IMG) :
                        Constants.safeGetJsonString(param, KEY_FOLLOWER_HEAD_IMG);
                // True only for the string "1"; any other value, including an empty one, stores
                // false.
                boolean isBothFollow = (V2 ? Constants.safeGetJsonString(ob, KEY_IS_BOTH_FOLLOW) :
                        Constants.safeGetJsonString(param, KEY_IS_BOTH_FOLLOW)).equals("1");
                if (targetID.isEmpty() || followerID.isEmpty() || followerName.isEmpty()) {
                    return false;
                }
                // Delete before insert keeps one row per follower; the newest follow message and
                // its isBothFollow flag replace the older row.
                deleteFollowInfoByFollowerID(followerID);
                addFollowInfo(msgID, timeStamp, false, followerID, followerName,
                        followerHeadImg, isBothFollow);
                return true;

            }
        } else if (type.equals("2")) {
            if (subtype.equals("0")) {
                String targetID = V2 ? Constants.safeGetJsonString(ob, KEY_TARGET_ID) :
                        Constants.safeGetJsonString(param,KEY_TARGET_ID);
                // Activity and notify messages accept an empty targetID, so such messages are
                // stored for whichever user handles the batch; they repeat the tag check from
                // preHandleMsg.
                if (!targetID.isEmpty() && !targetID.equals(userID)) {
                    return false;
                }
                String tag = V2 ? Constants.safeGetJsonString(ob, KEY_TAG) :
                        Constants.safeGetJsonString(param, KEY_TAG);
                if (!tag.isEmpty() && !tag.equals(Constants.Channel)) {
                    return false;
                }
                String title = V2 ? Constants.safeGetJsonString(ob, KEY_TITLE) :
                        Constants.safeGetJsonString(param, KEY_TITLE);
                String content = V2 ? Constants.safeGetJsonString(ob, KEY_CONTENT) :
                        Constants.safeGetJsonString(param, KEY_CONTENT);
                String url = V2 ? Constants.safeGetJsonString(ob, KEY_URL) :
                        Constants.safeGetJsonString(param, KEY_URL);
                // title and content are required; url is optional.
                if (title.isEmpty() || content.isEmpty()) {
                    return false;
                }
                addActivityWebInfo(msgID, timeStamp, false, title, content, url);
                return true;

            }
        } else if (type.equals("3")) {
            if (subtype.equals("0")) {
                String targetID = V2 ? Constants.safeGetJsonString(ob, KEY_TARGET_ID) :
                        Constants.safeGetJsonString(param,KEY_TARGET_ID);
                // Work-state messages need a targetID equal to userID.
                if (!targetID.equals(userID)) {
                    return false;
                }
                String wallpaperID = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_ID) :
                        Constants.safeGetJsonString(param, KEY_WALLPAPER_ID);
                String wallpaperName = V2 ? Constants.safeGetJsonString(ob, KEY_WALLPAPER_NAME) :
                        Constants.safeGetJsonString(param, KEY_WALLPAPER_NAME);
                String wallpaperState = V2 ? Constants.safeGetJsonString(ob, KEY_STATE) :
                        Constants.safeGetJsonString(param, KEY_STATE);
                String remark = V2 ? Constants.safeGetJsonString(ob, KEY_REMARK) :
                        Constants.safeGetJsonString(param, KEY_REMARK);
                // targetID is not re-checked for emptiness here, because the equality check above
                // already excludes an empty one.
                if (wallpaperID.isEmpty() || wallpaperName.isEmpty() || wallpaperState.isEmpty()) {
                    return false;
                }
                addWorkStateInfo(msgID, timeStamp, false, wallpaperID, wallpaperName,
                        wallpaperState, remark);
                return true;

            } else if (subtype.equals("1")) {
                String targetID = V2 ? Constants.safeGetJsonString(ob, KEY_TARGET_ID) :
                        Constants.safeGetJsonString(param,KEY_TARGET_ID);
                // Notify messages use the same empty-or-matching rules for targetID and tag as
                // activity messages.
                if (!targetID.isEmpty() && !targetID.equals(userID)) {
                    return false;
                }
                String tag = V2 ? Constants.safeGetJsonString(ob, KEY_TAG) :
                        Constants.safeGetJsonString(param, KEY_TAG);
                if (!tag.isEmpty() && !tag.equals(Constants.Channel)) {
                    return false;
                }
                String title = V2 ? Constants.safeGetJsonString(ob, KEY_TITLE) :
                        Constants.safeGetJsonString(param, KEY_TITLE);
                String content = V2 ? Constants.safeGetJsonString(ob, KEY_CONTENT) :
                        Constants.safeGetJsonString(param, KEY_CONTENT);
                String url = V2 ? Constants.safeGetJsonString(ob, KEY_URL) :
                        Constants.safeGetJsonString(param, KEY_URL);
                if (title.isEmpty() || content.isEmpty()) {
                    return false;
                }
                addNotifyInfo(msgID, timeStamp, false, title, content, url);
                return true;
            }
        }

        // Unknown type and subType pairs store nothing.
        return false;
    }

    /**
     * Reads column names from the empty result of "SELECT * ... LIMIT 0" and looks for columnName.
     * Returns true when no database is open, so openDB attempts no ALTER then; a failed query
     * returns false.
     */
    private boolean checkColumnExist(String tableName, String columnName) {
        boolean isExist = false;
        if (mDb == null || !mDb.isOpen()) {
            return true;
        }
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = mDb.rawQuery(sql, null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                isExist = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "checkColumnExist..." + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isExist;
    }

    private void notifyThread() {
        // Before initDB there is no thread to wake; the task stays queued and the worker takes it
        // once it starts.
        if (mThread == null) {
            return;
        }
        synchronized (mThreadLock) {
            try {
                // notify wakes one thread waiting on mThreadLock; holding the lock orders this
                // call with the worker's check and wait.
                mThreadLock.notify();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Delivers worker results on the Looper thread the handler was created on.
     */
    private static class MsgManagerHandler extends Handler {
        /**
         * The WeakReference keeps the handler from holding the manager alive; results arriving
         * after it is collected are ignored.
         */
        private final WeakReference<MsgManagerAsync2> mTarget;

        private MsgManagerHandler(MsgManagerAsync2 target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MsgManagerAsync2 manager = mTarget.get();
            if (manager == null) {
                return;
            }
            if (MSG_TASK_RET == msg.what) {
                TaskRet ret = (TaskRet)msg.obj;
                // Results for a user other than the current one are dropped, which covers a logout
                // or switch between request and delivery.
                if (!ret.userID.equals(UserManager.getUserID())) {
                    return;
                }
                Context context = manager.mContext.getApplicationContext();
                // The application context is cast to MyApplication; when mActivityExists is false
                // the result is discarded, not retried.
                if (!((MyApplication) context).mActivityExists) {
                    return;
                }
                // Only the two query types and HANDLE_CACHE_MSG post a TaskRet; the other task
                // types never reach this switch.
                switch (ret.type) {
                    case QUERY_MSG_CONTENT: {
                        WebInterface.getInstance().CallJS("OnQueryMsgContent", ret.ret, null);
                        break;
                    }
                    case QUERY_MSG_NUMBER: {
                        WebInterface.getInstance().CallJS("OnQueryMsgNumber", ret.ret, null);
                        break;
                    }
                    case HANDLE_CACHE_MSG: {
                        WebInterface.getInstance().onNewPushMsg();
                        break;
                    }
                }
            }
        }
    }

    /**
     * One carrier for all task kinds; each async method fills only the fields that its kind reads.
     */
    private class MsgTask {
        taskType type;
        String rawMsg;
        String msgID;
        String timestamp;
        String userID;
        String queryParam;
        boolean isBothFollow;
    }

    /**
     * The worker's switch and the handler's switch both dispatch on these values, and the handler
     * acts only on QUERY_MSG_CONTENT, QUERY_MSG_NUMBER and HANDLE_CACHE_MSG.
     */
    private enum taskType {
        QUERY_MSG_CONTENT,
        QUERY_MSG_NUMBER,
        MARK_MSG_READ_BY_MSG_ID,
        MARK_ALL_MSG_READ,
        DELETE_MSG_BY_MSG_ID,
        DELETE_ALL_MSG,
        MARK_IS_BOTH_FOLLOW,
        MARK_ALL_FOLLOW,
        ON_NEW_MSG,
        HANDLE_CACHE_MSG,
        ON_USER_LOGIN,
        CACHE_MSG,
    }
}
