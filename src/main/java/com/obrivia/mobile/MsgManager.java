/*
 * Stores push messages per user in an SQLite file and serves them to a web page as JSON. Incoming
 * pushes enter an in-memory batch through onMsg. A timer then posts check messages to the
 * activity's handler, and once no push has arrived for more than 5000 ms, onPushMsgCheck opens the
 * current user's database. preHandleMsg then filters and merges the batch, and handleSingleMsg
 * writes each message into the interact, fan, activity or system table. The web-facing methods
 * open the named user's database through openDB and then query, count, mark read or delete rows.
 * All helpers share the single mDb handle, so they rely on initDB having set the directory and on
 * openDB having succeeded.
 */
package com.obrivia.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息管理
 */

public class MsgManager {

    private static final String TAG = "MsgManager";

    /**
     * Each KEY_ string serves twice: as a field name in push JSON and in the JSON returned to the
     * web page, and as a column name in the tables below. Renaming one therefore changes both the
     * stored schema and the wire format.
     */
    public static String KEY_TIMESTAMP = "timeStamp";
    public static String KEY_MSG_ID = "msgID";
    private static String KEY_ID = "id";
    private static String KEY_IS_READ = "isRead";
    private static String KEY_TYPE = "type";
    private static String KEY_SUBTYPE = "subType";
    private static String KEY_WALLPAPER_ID = "wallpaperID";
    private static String KEY_WALLPAPER_NAME = "wallpaperName";
    private static String KEY_WALLPAPER_URL = "wallpaperUrl";
    private static String KEY_SUPPORTER_COUNT = "supporterCount";
    private static String KEY_SUPPORTER_ID = "supporterID";
    private static String KEY_SUPPORTER_NAME = "supporterName";
    private static String KEY_SUPPORTER_HEAD_IMG = "supporterHeadImg";
    private static String KEY_PRIVATE_CONTENT = "privateContent";
    private static String KEY_PRIVATER_ID = "privaterID";
    private static String KEY_PRIVATER_NAME = "privaterName";
    private static String KEY_PRIVATER_HEAD_IMG = "privaterHeadImg";
    private static String KEY_COMMENT_CONTENT_TYPE = "commentContentType";
    private static String KEY_COMMENT_CONTENT_ID = "commentContentID";
    private static String KEY_COMMENT_CONTENT = "commentContent";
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
    private static String KEY_COMMENTER_ID = "commenterID";
    private static String KEY_COMMENTER_NAME = "commenterName";
    private static String KEY_COMMENTER_HEAD_IMG = "commenterHeadImg";
    private static String KEY_MSG_URL = "msgUrl";
    private static String KEY_FOLLOWER_ID = "followerID";
    private static String KEY_FOLLOWER_NAME = "followerName";
    private static String KEY_FOLLOWER_HEAD_IMG = "followerHeadImg";
    private static String KEY_IS_BOTH_FOLLOW = "isBothFollow";
    private static String KEY_FROMER_ID = "fromerID";
    private static String KEY_FROMER_NAME = "fromerName";
    private static String KEY_FROMER_URL = "fromerUrl";
    private static String KEY_TITLE = "title";
    private static String KEY_URL = "url";
    private static String KEY_CONTENT = "content";
    private static String KEY_WALLPAPER_STATE = "wallpaperState";
    private static String KEY_REMARK = "remark";
    private static String KEY_CUSTOM = "custom";
    private static String KEY_TOTAL = "total";
    private static String KEY_NOT_READ = "notRead";
    private static String KEY_STATE = "state";
    private static String KEY_HAS_DATA = "hasData";
    private static String KEY_QUERY_PARAM = "queryParam";
    private static String KEY_QUERY_COUNT = "queryCount";
    private static String KEY_INTERACT = "interact";
    private static String KEY_FAN = "fan";
    private static String KEY_ACTIVITY = "activity";
    private static String KEY_SYSTEM = "system";
    private static String KEY_MSG_CONTENT = "msgContent";
    private static String KEY_PARAM = "param";
    private static String KEY_TAG = "tag";
    private static String KEY_TARGET_ID = "targetID";

    /**
     * The interact, fan, activity and system tables hold processed messages. The cache table holds
     * raw pushes saved by cacheMsg until onUserLogin replays them.
     */
    private static String TABLE_INTERACT = "interact";
    private static String TABLE_FAN = "fan";
    private static String TABLE_ACTIVITY = "activity";
    private static String TABLE_SYSTEM = "system";
    private static String TABLE_CACHE = "cache";

    /**
     * String flags used for the hasData entry of the count maps. The tables themselves get
     * booleans through ContentValues, which SQLite stores as the integers 1 and 0.
     */
    private static String VALUE_TRUE = "1";
    private static String VALUE_FALSE = "0";

    /**
     * Type codes are scoped per table: support-work and follow, and likewise activity-web and
     * work-state, all use "0" but live in different tables. The interact codes equal the push
     * subType that produces them (0, 2, 3, 4, 5), and system notify equals subType 1.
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

    private static long TIME_ELAPSE_CHECK_CACHE_MSG = 1000; // 检查缓存消息的间隔时间
    private static long TIME_ELAPSE_DELAY_CACHE_MSG = 4000; // 延后缓存消息的时间
    private static long TIME_ELAPSE_HANDLE_MSG = 5000; // 缓存消息多长时间没收到新消息后处理
    private static String DB_PRE = "msg_"; // 数据库预定名
    private static String DB_POST = ".db"; // 数据库后缀

    /**
     * One table holds five kinds of interaction. The shared columns fromerID, fromerName and
     * fromerUrl hold whoever acted (supporter, commenter or sender). msgUrl carries the wallpaper
     * URL for support-work rows and the sender's head image for private rows, and the lv1/lv2
     * columns are filled only for comment-on-comment rows.
     */
    private static final String CREATE_TABLE_INTERACT = "create table if not exists " + TABLE_INTERACT + "("
            + KEY_ID + " integer primary key autoincrement,"
            + KEY_MSG_ID + " varchar(255) not null,"
            + KEY_TIMESTAMP + " integer,"
            + KEY_IS_READ + " boolean,"
            + KEY_TYPE + " varchar(255),"
            + KEY_MSG_URL + " varchar(255),"
            + KEY_WALLPAPER_ID + " varchar(255),"
            + KEY_WALLPAPER_NAME + " varchar(255),"
            + KEY_FROMER_ID + " varchar(255),"
            + KEY_FROMER_NAME + " varchar(255),"
            + KEY_SUPPORTER_COUNT + " integer,"
            + KEY_WALLPAPER_URL + " varchar(255),"
            + KEY_FROMER_URL + " varchar(255),"
            + KEY_PRIVATE_CONTENT + " varchar(255),"
            + KEY_COMMENT_CONTENT_TYPE + " varchar(255),"
            + KEY_COMMENT_CONTENT_ID + " varchar(255),"
            + KEY_COMMENT_CONTENT + " varchar(255),"
            + KEY_LV1_COMMENT_CONTENT_ID + " varchar(255),"
            + KEY_LV1_COMMENT_CONTENT + " varchar(255),"
            + KEY_LV1_COMMENTER_ID + " varchar(255),"
            + KEY_LV1_COMMENTER_NAME + " varchar(255),"
            + KEY_LV1_COMMENTER_HEAD_IMG + " varchar(255),"
            + KEY_LV2_COMMENT_CONTENT_ID + " varchar(255),"
            + KEY_LV2_COMMENT_CONTENT + " varchar(255),"
            + KEY_LV2_COMMENTER_ID + " varchar(255),"
            + KEY_LV2_COMMENTER_NAME + " varchar(255),"
            + KEY_LV2_COMMENTER_HEAD_IMG + " varchar(255),"
            + KEY_CUSTOM + " varchar(1024)"
            + ");";
    // 旧版数据库结构转换
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_WALLPAPER_URL =
            "alter table " + TABLE_INTERACT + " add " + KEY_WALLPAPER_URL + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_FROMER_URL =
            "alter table " + TABLE_INTERACT + " add " + KEY_FROMER_URL + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_PRIVATE_CONTENT =
            "alter table " + TABLE_INTERACT + " add " + KEY_PRIVATE_CONTENT + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_COMMENT_CONTENT_TYPE =
            "alter table " + TABLE_INTERACT + " add " + KEY_COMMENT_CONTENT_TYPE + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_COMMENT_CONTENT_ID =
            "alter table " + TABLE_INTERACT + " add " + KEY_COMMENT_CONTENT_ID + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_COMMENT_CONTENT =
            "alter table " + TABLE_INTERACT + " add " + KEY_COMMENT_CONTENT + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENT_CONTENT_ID =
            "alter table " + TABLE_INTERACT + " add " + KEY_LV1_COMMENT_CONTENT_ID + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENT_CONTENT =
            "alter table " + TABLE_INTERACT + " add " + KEY_LV1_COMMENT_CONTENT + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENTER_ID =
            "alter table " + TABLE_INTERACT + " add " + KEY_LV1_COMMENTER_ID + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENTER_NAME =
            "alter table " + TABLE_INTERACT + " add " + KEY_LV1_COMMENTER_NAME + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV1_COMMENTER_HEAD_IMG =
            "alter table " + TABLE_INTERACT + " add " + KEY_LV1_COMMENTER_HEAD_IMG + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENT_CONTENT_ID =
            "alter table " + TABLE_INTERACT + " add " + KEY_LV2_COMMENT_CONTENT_ID + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENT_CONTENT =
            "alter table " + TABLE_INTERACT + " add " + KEY_LV2_COMMENT_CONTENT + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENTER_ID =
            "alter table " + TABLE_INTERACT + " add " + KEY_LV2_COMMENTER_ID + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENTER_NAME =
            "alter table " + TABLE_INTERACT + " add " + KEY_LV2_COMMENTER_NAME + " varchar(255)";
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_LV2_COMMENTER_HEAD_IMG =
            "alter table " + TABLE_INTERACT + " add " + KEY_LV2_COMMENTER_HEAD_IMG + " varchar(255)";
    /**
     * custom comes last in openDB's migration list and is the column openDB tests, so its presence
     * marks a table as already brought up to the current layout.
     */
    private static final String ALTER_TABLE_INTERACT_ADD_KEY_CUSTOM =
            "alter table " + TABLE_INTERACT + " add " + KEY_CUSTOM + " varchar(1024)";

    /**
     * handleSingleMsg deletes a follower's earlier rows before inserting, so this table holds one
     * row per follower reached through that path. isBothFollow can later be changed by
     * markIsBothFollow or markAllFollow.
     */
    private static final String CREATE_TABLE_FAN = "create table if not exists " + TABLE_FAN + "("
            + KEY_ID + " integer primary key autoincrement,"
            + KEY_MSG_ID + " varchar(255) not null,"
            + KEY_TIMESTAMP + " integer,"
            + KEY_IS_READ + " boolean,"
            + KEY_TYPE + " varchar(255),"
            + KEY_MSG_URL + " varchar(255),"
            + KEY_IS_BOTH_FOLLOW + " boolean,"
            + KEY_FROMER_ID + " varchar(255),"
            + KEY_FROMER_NAME + " varchar(255),"
            + KEY_CUSTOM + " varchar(1024)"
            + ");";
    // 旧版数据库结构转换
    private static final String ALTER_TABLE_FAN_ADD_KEY_CUSTOM =
            "alter table " + TABLE_FAN + " add " + KEY_CUSTOM + " varchar(1024)";

    /**
     * Only web-activity rows (type "0") are written here, by addActivityWebInfo.
     */
    private static final String CREATE_TABLE_ACTIVITY = "create table if not exists " + TABLE_ACTIVITY + "("
            + KEY_ID + " integer primary key autoincrement,"
            + KEY_MSG_ID + " varchar(255) not null,"
            + KEY_TIMESTAMP + " integer,"
            + KEY_IS_READ + " boolean,"
            + KEY_TYPE + " varchar(255),"
            + KEY_TITLE + " varchar(255),"
            + KEY_CONTENT + " varchar(255),"
            + KEY_URL + " varchar(255),"
            + KEY_CUSTOM + " varchar(1024)"
            + ");";
    // 旧版数据库结构转换
    private static final String ALTER_TABLE_ACTIVITY_ADD_KEY_CUSTOM =
            "alter table " + TABLE_ACTIVITY + " add " + KEY_CUSTOM + " varchar(1024)";

    /**
     * Holds two kinds of row: work-state rows (type "0") use the wallpaper, state and remark
     * columns, and notify rows (type "1") use title, content and url.
     */
    private static final String CREATE_TABLE_SYSTEM = "create table if not exists " + TABLE_SYSTEM + "("
            + KEY_ID + " integer primary key autoincrement,"
            + KEY_MSG_ID + " varchar(255) not null,"
            + KEY_TIMESTAMP + " integer,"
            + KEY_IS_READ + " boolean,"
            + KEY_TYPE + " varchar(255),"
            + KEY_WALLPAPER_ID + " varchar(255),"
            + KEY_WALLPAPER_NAME + " varchar(255),"
            + KEY_WALLPAPER_STATE + " varchar(255),"
            + KEY_REMARK + " varchar(255),"
            + KEY_TITLE + " varchar(255),"
            + KEY_CONTENT + " varchar(255),"
            + KEY_URL + " varchar(255),"
            + KEY_CUSTOM + " varchar(1024)"
            + ");";
    // 旧版数据库结构转换
    private static final String ALTER_TABLE_SYSTEM_ADD_KEY_CUSTOM =
            "alter table " + TABLE_SYSTEM + " add " + KEY_CUSTOM + " varchar(1024)";

    /**
     * timeStamp is text here, unlike the integer column in the other tables, because cacheMsg
     * stores the push timestamp string as received. The conversion happens only when onUserLogin
     * replays the row through onMsg.
     */
    private static final String CREATE_TABLE_CACHE = "create table if not exists " + TABLE_CACHE + "("
            + KEY_ID + " integer primary key autoincrement,"
            + KEY_MSG_ID + " varchar(255) not null,"
            + KEY_TIMESTAMP + " varchar(255),"
            + KEY_MSG_CONTENT + " varchar(1024)"
            + ");";

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see a fully built
     * instance, and the second null test inside the lock stops two threads from each creating one.
     */
    private static volatile MsgManager mSingleton = null;
    public static MsgManager getInstance() {
        if (mSingleton == null) {
            synchronized (MsgManager.class) {
                if (mSingleton == null) {
                    mSingleton = new MsgManager();
                }
            }
        }
        return mSingleton;
    }

    /**
     * Empty until initDB runs; openDB refuses to open anything while it is empty, so every public
     * operation returns early (or returns "") before initialization.
     */
    private String mDbDirectory = ""; // 数据库目录

    /**
     * The timer task in onMsg casts this to MainActivity to reach its handler, so initDB must be
     * given that activity.
     */
    private Context mContext = null;

    /**
     * A single handle shared by every helper method, pointing at the file of whichever user openDB
     * opened last; switching users closes the previous handle.
     */
    private SQLiteDatabase mDb = null; // 数据库对象

    /**
     * The user whose file mDb currently holds. openDB compares against it to skip reopening, and
     * it is set only after the schema step succeeds.
     */
    private String mLastUserID = ""; // 上次用户id

    /**
     * Non-null while a batch timer is pending; onMsg only creates a new timer when this is null,
     * and onPushMsgCheck clears it once the batch is taken.
     */
    private TimerTask mTimerTask = null; // 缓存消息检查定时器
    private Timer mTimer = null; // runs mTimerTask; cancelled with it
    /**
     * Wall-clock milliseconds of the last push accepted into the batch; onPushMsgCheck measures
     * the quiet period from here.
     */
    private long mLastMsgTimestamp = 0; // 缓存消息最后收到时间
    /**
     * The pending batch: addMsgToCache appends to it, preHandleMsg filters and merges it in place,
     * and handleMsg empties it.
     */
    private JSONArray mMsgCache = new JSONArray(); // 消息缓存

    Map<String, Boolean> mMapClearedUsers = new HashMap<String, Boolean>();


    /**
     * 数据库初始化
     * @param directory 数据库所在目录
     * @param context activity上下文
     */
    public void initDB(String directory, Context context) {
        // Only records the directory and context; no file is touched until the first openDB call,
        // which creates the directory if needed.
        mDbDirectory = directory;
        mContext = context;
    }


    /* Push消息处理流程 */

    // 当收到新的push消息时
    public void onMsg(String msgContent, String msgId, String timestamp) {

        // Content that does not parse to a non-empty JSON object is dropped here, so it neither
        // restarts the quiet period nor starts a timer.
        if (!addMsgToCache(msgContent, msgId, timestamp)) return;

        // Every accepted push pushes back the moment the batch is considered quiet.
        mLastMsgTimestamp = System.currentTimeMillis();

        // One timer serves the whole batch; further pushes while it runs only add to mMsgCache and
        // refresh the timestamp.
        if (mTimerTask == null) {

            mTimerTask = new TimerTask() {
                @Override
                public void run() {

                    // The timer thread does no database work itself; it posts code 264 to the
                    // activity's Handler, which dispatches it on that handler's own thread.
                    Message message = new Message();
                    message.what = 264; // 检查缓存消息
                    ((MainActivity)mContext).mHandler.sendMessage(message);
                }
            };

            mTimer = new Timer();
            // The first tick comes 4000 ms after the first accepted push, then a tick every 1000
            // ms until onPushMsgCheck cancels the timer.
            mTimer.schedule(mTimerTask, TIME_ELAPSE_DELAY_CACHE_MSG, TIME_ELAPSE_CHECK_CACHE_MSG);
        }
    }

    // 检查缓存消息
    public void onPushMsgCheck() {

        Log.d(TAG, "onPushMsgCheck");

        // Example: the first push at 0 ms starts the timer and a second arrives at 2000 ms. Ticks
        // at 4000 to 7000 ms see gaps of 2000 to 5000 ms, none above 5000, and the tick at 8000 ms
        // sees 6000 ms and processes the batch.
        if (System.currentTimeMillis() - mLastMsgTimestamp > TIME_ELAPSE_HANDLE_MSG) { // 超过等待时间

            // With no user or no database the batch stays cached and the timer checks again.
            if (!openDB(UserManager.getUserID())) return;

            // Stopping the timer before handling means the next push after this batch finds
            // mTimerTask null and starts a fresh timer and quiet period. mTimer is cancelled too,
            // because cancelling only the task would leave its thread alive.
            if (mTimerTask != null) {

                mTimerTask.cancel();
                mTimer.cancel();
                mTimerTask = null;
            }

            // handleMsg reopens the same user's database, which openDB answers from the existing
            // handle. The page is notified only when at least one message was written to a table.
            if (handleMsg()) {

                WebInterface.getInstance().onNewPushMsg(); // 通知页面收到新消息
            }
        }
    }

    // web主动查询消息
    public String queryMsgContent(String userID, String param) {

        // Returns "" when the user's database cannot be opened, which the caller can tell apart
        // from the "{}" produced by a parameter list that asks for nothing.
        boolean dbReady = openDB(userID);
        if (!dbReady) return "";

        // Expected input, for example
        // {"queryParam":[{"type":"0","timeStamp":"500","queryCount":"20"}]}, gives
        // {"interact":[...]} with at most 20 interact rows whose timestamp is below 500, newest
        // first.
        JSONObject jParam = Constants.safeParseJsonObject(param);
        JSONArray jParamArray = Constants.safeGetJsonArray(jParam, KEY_QUERY_PARAM);

        JSONObject jRet = new JSONObject();

        // Each entry must be a JSON object, because the cast is unchecked. Entries with a type
        // other than "0" to "3" add nothing, and a repeated type overwrites the earlier result
        // under the same key.
        for (Object oJItem : jParamArray) {

            JSONObject jItem = (JSONObject)oJItem;
            String type = Constants.safeGetJsonString(jItem, KEY_TYPE);
            // A timestamp of 0 means "from the newest row"; a queryCount of 0 means no limit. Both
            // are handled in the per-table query methods.
            long ts = Constants.safeStringToLong(Constants.safeGetJsonString(jItem, KEY_TIMESTAMP));
            int queryCount = Constants.safeStringToInt(Constants.safeGetJsonString(jItem, KEY_QUERY_COUNT));

            if (type.equals("0")) { // 互动消息

                JSONArray jSubRet = queryInteractMsgToJArray(ts, queryCount);
                jRet.put(KEY_INTERACT, jSubRet);

            } else if (type.equals("1")) { // 粉丝消息

                JSONArray jSubRet = queryFanMsgToJArray(ts, queryCount);
                jRet.put(KEY_FAN, jSubRet);

            } else if (type.equals("2")) { // 活动消息

                JSONArray jSubRet = queryActivityMsgToJArray(ts, queryCount);
                jRet.put(KEY_ACTIVITY, jSubRet);

            } else if (type.equals("3")) { // 系统消息

                JSONArray jSubRet = querySystemMsgToJArray(ts, queryCount);
                jRet.put(KEY_SYSTEM, jSubRet);
            }
        }

        return jRet.toString();
    }

    // web主动查询消息数量
    public String queryMsgNumber(String userID, String param) {

        // Example reply: {"interact":{"total":"7","notRead":"2"}}, with counts as strings. The
        // same type codes as queryMsgContent choose the tables.
        boolean dbReady = openDB(userID);
        if (!dbReady) return "";

        JSONObject jParam = Constants.safeParseJsonObject(param);
        JSONArray jParamArray = Constants.safeGetJsonArray(jParam, KEY_QUERY_PARAM);

        JSONObject jRet = new JSONObject();

        for (Object oJItem : jParamArray) {

            JSONObject jItem = (JSONObject)oJItem;
            String type = Constants.safeGetJsonString(jItem, KEY_TYPE);

            if (type.equals("0")) { // 互动消息

                JSONObject jSubRet = queryInteractMsgNumber();
                jRet.put(KEY_INTERACT, jSubRet);

            } else if (type.equals("1")) { // 粉丝消息

                JSONObject jSubRet = queryFanMsgNumber();
                jRet.put(KEY_FAN, jSubRet);

            } else if (type.equals("2")) { // 活动消息

                JSONObject jSubRet = queryActivityMsgNumber();
                jRet.put(KEY_ACTIVITY, jSubRet);

            } else if (type.equals("3")) { // 系统消息

                JSONObject jSubRet = querySystemMsgNumber();
                jRet.put(KEY_SYSTEM, jSubRet);
            }
        }

        return jRet.toString();
    }

    // 通过消息id标记消息已读
    public void markMsgReadByMsgID(String userID, String msgID){

        boolean dbReady = openDB(userID);
        if (!dbReady) return;

        // The caller does not say which table holds the message, so the same msgID is applied to
        // all four; tables without that ID are left unchanged.
        markMsgReadInteract(msgID);
        markMsgReadFan(msgID);
        markMsgReadActivity(msgID);
        markMsgReadSystem(msgID);
    }

    // 标记所有消息已读
    public void markAllMsgRead(String userID) {

        boolean dbReady = openDB(userID);
        if (!dbReady) return;

        // Marks every row read in all four tables; it does not touch the cache table.
        markAllMsgReadInteract();
        markAllMsgReadFan();
        markAllMsgReadActivity();
        markAllMsgReadSystem();
    }

    // 通过消息id删除消息
    public void deleteMsgByMsgID(String userID, String msgID){

        boolean dbReady = openDB(userID);
        if (!dbReady) return;

        // Like marking read, deletion is tried against all four tables because message IDs are not
        // tied to a table here.
        deleteInteractMsgByMsgID(msgID);
        deleteFanMsgByMsgID(msgID);
        deleteActivityMsgByMsgID(msgID);
        deleteSystemMsgByMsgID(msgID);
    }

    // 删除所有消息
    public void deleteAllMsg(String userID) {

        boolean dbReady = openDB(userID);
        if (!dbReady) return;

        // Empties the four message tables but leaves the cache table and its raw pushes alone.
        deleteAllInteractMsg();
        deleteAllFanMsg();
        deleteAllActivityMsg();
        deleteAllSystemMsg();
    }

    // 用户登录处理
    public void onUserLogin(String userID) {

        // Login clean-up: read like-notifications are deleted, and raw pushes cached for this user
        // are replayed into the in-memory batch.
        boolean dbReady = openDB(userID);
        if (!dbReady) return;

        // 删除已读的点赞作品消息和点赞评论消息
        deleteAllReadSupportWorkMsg();
        deleteAllReadSupportCommentMsg();

        // 处理缓存表中的消息
        JSONArray msgFromCache = queryCacheMsg();
        // Each cached row goes through onMsg, so it is parsed, gets its timestamp converted, joins
        // the batch and starts or extends the batch timer like a live push.
        for (Object oItem : msgFromCache) {

            JSONObject jItem = (JSONObject)oItem;
            onMsg(Constants.safeGetJsonString(jItem, KEY_MSG_CONTENT),
                  Constants.safeGetJsonString(jItem, KEY_MSG_ID),
                  Constants.safeGetJsonString(jItem, KEY_TIMESTAMP));
        }
        // The table is cleared only after the loop has copied every row into memory; rows that
        // onMsg rejected are deleted as well.
        deleteCacheMsg();
    }

    /* 粉丝 */

    // 更新是否互相关注关系
    public void markIsBothFollow(String userID, String msgID, boolean isBothFollow) {

        boolean dbReady = openDB(userID);
        if (!dbReady) return;

        ContentValues values = new ContentValues();
        // Looks the fan row up by message ID and stores the boolean as 1 or 0; an unknown ID
        // updates nothing.
        values.put(KEY_IS_BOTH_FOLLOW, isBothFollow);
        mDb.update(TABLE_FAN, values, KEY_MSG_ID + " = ?", new String[]{msgID});
    }

    // 把所有关系设成相互关注
    public void markAllFollow(String userID) {

        boolean dbReady = openDB(userID);
        if (!dbReady) return;

        ContentValues values = new ContentValues();
        values.put(KEY_IS_BOTH_FOLLOW, true);
        // A null where-clause updates every row in the fan table.
        mDb.update(TABLE_FAN, values, null, null);
    }

    /* 消息缓存表 */

    // 缓存消息
    public void cacheMsg(String msgContent, String msgID, String timestamp) {

        // Stores the raw push in the database of whoever UserManager reports as current; with no
        // current user nothing is stored.
        boolean dbReady = openDB(UserManager.getUserID()); // 用当前用户打开数据库
        if (!dbReady) return;

        ContentValues values = new ContentValues();
        values.put(KEY_MSG_ID, msgID);
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_MSG_CONTENT,  msgContent);
        // The timestamp string is kept as received, matching the text column of the cache table.
        mDb.insert(TABLE_CACHE, null, values);
    }

    // 查询缓存消息
    private JSONArray queryCacheMsg() {

        JSONArray jRet = new JSONArray();

        // Reads every cached row with no order clause; the values are returned as strings for
        // onUserLogin to replay.
        Cursor cursor = mDb.query(TABLE_CACHE, null, null, null, null, null, null);

        while (cursor.moveToNext()) {

            JSONObject jItem = new JSONObject();
            jItem.put(KEY_MSG_ID, cursor.getString(cursor.getColumnIndex(KEY_MSG_ID)));
            jItem.put(KEY_TIMESTAMP, cursor.getString(cursor.getColumnIndex(KEY_TIMESTAMP)));
            jItem.put(KEY_MSG_CONTENT, cursor.getString(cursor.getColumnIndex(KEY_MSG_CONTENT)));

            jRet.add(jItem);
        }

        cursor.close();

        return jRet;
    }
    // 删除缓存消息
    private void deleteCacheMsg() {

        // A null where-clause deletes every row.
        mDb.delete(TABLE_CACHE, null, null); // 全删了
    }

    // 打开数据库(如果当前打开的数据库即为指定数据库，则不再新开)
    private boolean openDB(String dbName) {

        // An empty user ID or an unset directory yields false before any file work.
        if (dbName.isEmpty()) return false;

        if (mDbDirectory.isEmpty()) return false;

        // Example: directory "dir" and user "42" give the file dir/msg_42.db, one file per user.
        String dbFileName = mDbDirectory + File.separator + DB_PRE + dbName + DB_POST;

        File dbFile = new File(dbFileName);
        File dir = dbFile.getParentFile();
        // The parent directory is created if missing so that openOrCreateDatabase can create the
        // file.
        dir.mkdirs();

        // The same user with a still-open handle returns at once and skips the schema step; a
        // different user's handle is closed before the new file is opened.
        if (mDb != null && mDb.isOpen()) {
            if (mLastUserID.equals(dbName)) { // 之前已经打开了该数据库
                return true;

            } else {

                mDb.close();
            }
        }

        try {
            // Creates the file if it does not exist; any exception is printed and reported as
            // false.
            mDb = SQLiteDatabase.openOrCreateDatabase(dbFileName, null);

        } catch (Exception e){

            e.printStackTrace();
            return false;
        }

        if (!mDb.isOpen()) return false;

        // 创建表
        try {
            // Table creation and migration run in one transaction, so a failed ALTER rolls back
            // the whole schema step. openDB then returns false.
            mDb.beginTransaction();
            // 互动消息
            mDb.execSQL(CREATE_TABLE_INTERACT);
            // A table created just above already has custom, so this finds it and skips the
            // ALTERs. A table carried over from an older layout lacks it, so the whole ALTER list
            // below runs.
            if (!checkColumnExist(TABLE_INTERACT, KEY_CUSTOM)) { // 旧版数据库转换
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
            // 粉丝消息
            mDb.execSQL(CREATE_TABLE_FAN);
            // The fan, activity and system tables differ from their older layout only by the
            // custom column, so one ALTER each is enough.
            if (!checkColumnExist(TABLE_FAN, KEY_CUSTOM)) { // 旧版数据库转换
                mDb.execSQL(ALTER_TABLE_FAN_ADD_KEY_CUSTOM);
            }
            // 活动消息
            mDb.execSQL(CREATE_TABLE_ACTIVITY);
            if (!checkColumnExist(TABLE_ACTIVITY, KEY_CUSTOM)) { // 旧版数据库转换
                mDb.execSQL(ALTER_TABLE_ACTIVITY_ADD_KEY_CUSTOM);
            }
            // 系统消息
            mDb.execSQL(CREATE_TABLE_SYSTEM);
            if (!checkColumnExist(TABLE_SYSTEM, KEY_CUSTOM)) { // 旧版数据库转换
                mDb.execSQL(ALTER_TABLE_SYSTEM_ADD_KEY_CUSTOM);
            }
            // 消息缓存
            mDb.execSQL(CREATE_TABLE_CACHE);

            // Without this mark, endTransaction in the finally block would roll back the table
            // creation and every ALTER.
            mDb.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();
            // Cleared so that the next call does not reuse this handle and retries the open.
            mLastUserID = "";
            return false;

        } finally {

            mDb.endTransaction();
        }

        // Recorded only after the schema step committed, so the shortcut at the top of openDB
        // never reuses a handle whose tables were not set up.
        mLastUserID = dbName;

        return true;
    }

    /* 互动消息表 */

    // 插入点赞作品消息
    private void addSupportWorkMsg(String msgID, long timestamp, boolean isRead, String wallpaperUrl,
                                   String wallpaperID, String wallpaperName, String supporterID,
                                   String supporterName, String supporterHeadImg, int supporterCount) {

        // The wallpaper URL goes to msgUrl and the supporter image to fromerUrl, so the
        // wallpaperUrl column stays null for type 0 rows, unlike the comment rows. Callers pass
        // the merged supporter count, not a single like.
        ContentValues values = new ContentValues();
        values.put(KEY_MSG_ID, msgID);
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_IS_READ, isRead);
        values.put(KEY_MSG_URL, wallpaperUrl);
        values.put(KEY_WALLPAPER_ID, wallpaperID);
        values.put(KEY_WALLPAPER_NAME, wallpaperName);
        values.put(KEY_FROMER_ID, supporterID);
        values.put(KEY_FROMER_NAME, supporterName);
        values.put(KEY_FROMER_URL, supporterHeadImg);
        values.put(KEY_SUPPORTER_COUNT, supporterCount);
        values.put(KEY_TYPE, VALUE_TYPE_SUPPORT_WORK); // 点赞作品

        mDb.insert(TABLE_INTERACT, null, values);
    }
    // 删除点赞作品消息
    private void deleteSupportWorkMsgByWallpaperID(String wallpaperID) {

        // The type code is concatenated into the SQL while the wallpaper ID is bound. Every
        // support-work row for that wallpaper is removed, which lets handleSingleMsg replace them
        // with one merged row.
        mDb.delete(TABLE_INTERACT, KEY_WALLPAPER_ID + " = ? and " + KEY_TYPE + " = " + VALUE_TYPE_SUPPORT_WORK, new String[]{wallpaperID});
    }

    // 删除点赞内容消息
    private void deleteSupportContentMsgByWallpaperID(String wallpaperID, String commentType, String commentID) {

        // A liked comment is identified by the triple of wallpaper, content type and content ID;
        // only support-comment rows (type 5) matching all three are removed.
        mDb.delete(TABLE_INTERACT, KEY_WALLPAPER_ID + " = ? and " + KEY_COMMENT_CONTENT_TYPE + " = ? and " + KEY_COMMENT_CONTENT_ID + " = ? and "
                + KEY_TYPE + " = " + VALUE_TYPE_SUPPORT_COMMENT, new String[]{wallpaperID, commentType, commentID});
    }

    // 通过消息id删除互动消息
    private void deleteInteractMsgByMsgID(String msgID){

        // A row with the ID is removed whatever its interaction type.
        mDb.delete(TABLE_INTERACT, KEY_MSG_ID + " = ?", new String[]{msgID});
    }

    // 删除已读的点赞作品消息
    private void deleteAllReadSupportWorkMsg() {

        // Removes read support-work rows (type 0). The bound "1" matches the stored integer
        // because the boolean column has numeric affinity in SQLite.
        mDb.delete(TABLE_INTERACT, KEY_IS_READ + " = ? and " + KEY_TYPE + " = 0", new String[]{"1"});
    }

    // 删除已读的点赞评论消息
    private void deleteAllReadSupportCommentMsg() {

        // Same as the support-work clean-up but for type 5, the support-comment rows.
        mDb.delete(TABLE_INTERACT, KEY_IS_READ + " = ? and " + KEY_TYPE + " = 5", new String[]{"1"});
    }

    // 删除所有互动消息
    private void deleteAllInteractMsg() {

        mDb.delete(TABLE_INTERACT, null, null);
    }

    // 标记已读互动消息
    private void markMsgReadInteract(String msgID) {

        // Covers only interact rows; markMsgReadByMsgID repeats the update for the other tables.
        ContentValues values = new ContentValues();
        values.put(KEY_IS_READ, true);
        mDb.update(TABLE_INTERACT, values, KEY_MSG_ID + " = ?", new String[]{msgID});
    }
    // 标记所有消息已读
    private void markAllMsgReadInteract() {

        ContentValues values = new ContentValues();
        values.put(KEY_IS_READ, true);
        // A null where-clause marks every interact row read.
        mDb.update(TABLE_INTERACT, values, null, null);
    }

    // 查找作品点赞数
    private Map<String, Object> querySupportWorkCountByWallpaperID(String wallpaperID) {

        // Returns hasData "0" when nothing matches. Otherwise it returns hasData "1" plus the
        // count and timestamp of the first matching row, which handleSingleMsg adds to before
        // replacing the row.
        Cursor cursor = mDb.query(TABLE_INTERACT, new String[]{KEY_SUPPORTER_COUNT, KEY_TIMESTAMP},
                                 KEY_WALLPAPER_ID + " = ? and " + KEY_TYPE + " = " + VALUE_TYPE_SUPPORT_WORK, new String[]{wallpaperID},
                                 null, null, null);

        Map<String, Object> mapRet = new HashMap<>();

        if (cursor.getCount()<=0){

            mapRet.put(KEY_HAS_DATA, VALUE_FALSE);

        } else {

            mapRet.put(KEY_HAS_DATA, VALUE_TRUE);

            // Moves from before the first row onto the first row; only that row is read, since
            // merging keeps a single row per wallpaper.
            cursor.moveToNext();
            mapRet.put(KEY_SUPPORTER_COUNT, cursor.getInt(cursor.getColumnIndex(KEY_SUPPORTER_COUNT)));
            mapRet.put(KEY_TIMESTAMP, cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP)));
        }

        cursor.close();

        return mapRet;
    }

    // 查找内容点赞数
    private Map<String, Object> querySupportCommentCountByWallpaperID(String wallpaperID, String commentType, String commentID) {

        // Same lookup as for support-work rows but keyed by the comment triple and type 5; the
        // resulting map has the same shape.
        Cursor cursor = mDb.query(TABLE_INTERACT, new String[]{KEY_SUPPORTER_COUNT, KEY_TIMESTAMP},
                KEY_WALLPAPER_ID + " = ? and " + KEY_COMMENT_CONTENT_TYPE + " = ? and " + KEY_COMMENT_CONTENT_ID + " = ? and "
                        + KEY_TYPE + " = " + VALUE_TYPE_SUPPORT_COMMENT, new String[]{wallpaperID, commentType, commentID}, null, null, null);

        Map<String, Object> mapRet = new HashMap<>();

        if (cursor.getCount()<=0){

            mapRet.put(KEY_HAS_DATA, VALUE_FALSE);

        } else {

            mapRet.put(KEY_HAS_DATA, VALUE_TRUE);

            cursor.moveToNext();
            mapRet.put(KEY_SUPPORTER_COUNT, cursor.getInt(cursor.getColumnIndex(KEY_SUPPORTER_COUNT)));
            mapRet.put(KEY_TIMESTAMP, cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP)));
        }

        cursor.close();

        return mapRet;
    }

    // 把互动消息的数据库结构转换成json数组结构
    private JSONArray queryInteractMsgToJArray(long timestamp, int queryCount) {
        // Two query shapes share the result loop below. A positive timestamp pages backwards to
        // rows strictly older than it, and otherwise the newest rows come first.
        JSONArray jRet = new JSONArray();

        Cursor cursor;
        if (timestamp > 0) { // 分页查询消息
            String condition = KEY_TIMESTAMP + " < ?";
            String[] paras = new String[]{String.valueOf(timestamp)};

            String orderBy = KEY_TIMESTAMP + " DESC";
            if (queryCount > 0) {
                // The limit rides on the order clause, so queryCount 20 gives "timeStamp DESC
                // LIMIT 20"; a queryCount of 0 or less means no limit.
                orderBy = orderBy.concat(" LIMIT " + queryCount);
            }

            cursor = mDb.query(TABLE_INTERACT, null, condition, paras, null, null, orderBy);
        } else {

            String orderBy = KEY_TIMESTAMP + " DESC";
            if (queryCount > 0) {
                orderBy = orderBy.concat(" LIMIT " + queryCount);
            }

            cursor = mDb.query(TABLE_INTERACT, null, null, null, null, null, orderBy);
        }

        // No rows gives an empty array, which the caller still puts under its key.
        if (cursor.getCount() <= 0) {

            cursor.close();
            return jRet;
        }

        // Rows whose type matches none of the branches below are left out of the array, yet still
        // count toward the LIMIT.
        while (cursor.moveToNext()) {

            JSONObject jItem = new JSONObject();
            jItem.put(KEY_MSG_ID, cursor.getString(cursor.getColumnIndex(KEY_MSG_ID)));
            jItem.put(KEY_TIMESTAMP, String.valueOf(cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP))));
            // The stored boolean is normalised to the strings "0" and "1" for the page.
            jItem.put(KEY_IS_READ, (cursor.getInt(cursor.getColumnIndex(KEY_IS_READ))==0) ? "0" : "1");
            String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
            jItem.put(KEY_TYPE, type);

            // Each branch renames the shared columns back to the keys of its kind: fromerID
            // becomes supporterID, privaterID or commenterID. The wallpaper URL is read from
            // msgUrl here but from wallpaperUrl for comment rows.
            if (type.equals(VALUE_TYPE_SUPPORT_WORK)) { // 点赞作品

                jItem.put(KEY_WALLPAPER_ID, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_ID)));
                jItem.put(KEY_WALLPAPER_NAME, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_NAME)));
                jItem.put(KEY_SUPPORTER_ID, cursor.getString(cursor.getColumnIndex(KEY_FROMER_ID)));
                jItem.put(KEY_SUPPORTER_NAME, cursor.getString(cursor.getColumnIndex(KEY_FROMER_NAME)));
                jItem.put(KEY_SUPPORTER_COUNT, String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_SUPPORTER_COUNT))));
                jItem.put(KEY_WALLPAPER_URL, cursor.getString(cursor.getColumnIndex(KEY_MSG_URL)));
                jItem.put(KEY_SUPPORTER_HEAD_IMG, cursor.getString(cursor.getColumnIndex(KEY_FROMER_URL)));

                jRet.add(jItem);

            } else if (type.equals(VALUE_TYPE_PRIVATE)) { // 私信

                jItem.put(KEY_PRIVATER_ID, cursor.getString(cursor.getColumnIndex(KEY_FROMER_ID)));
                jItem.put(KEY_PRIVATER_NAME, cursor.getString(cursor.getColumnIndex(KEY_FROMER_NAME)));
                // The sender's head image is read from msgUrl, where addPrivateInfo writes it.
                jItem.put(KEY_PRIVATER_HEAD_IMG, cursor.getString(cursor.getColumnIndex(KEY_MSG_URL)));
                jItem.put(KEY_PRIVATE_CONTENT, cursor.getString(cursor.getColumnIndex(KEY_PRIVATE_CONTENT)));

                jRet.add(jItem);

            } else if (type.equals(VALUE_TYPE_COMMENT_WORK)) { // 评论作品

                jItem.put(KEY_WALLPAPER_ID, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_ID)));
                jItem.put(KEY_WALLPAPER_NAME, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_NAME)));
                jItem.put(KEY_WALLPAPER_URL, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_URL)));
                jItem.put(KEY_COMMENTER_ID, cursor.getString(cursor.getColumnIndex(KEY_FROMER_ID)));
                jItem.put(KEY_COMMENTER_NAME, cursor.getString(cursor.getColumnIndex(KEY_FROMER_NAME)));
                jItem.put(KEY_COMMENTER_HEAD_IMG, cursor.getString(cursor.getColumnIndex(KEY_FROMER_URL)));
                jItem.put(KEY_COMMENT_CONTENT_ID, cursor.getString(cursor.getColumnIndex(KEY_COMMENT_CONTENT_ID)));
                jItem.put(KEY_COMMENT_CONTENT, cursor.getString(cursor.getColumnIndex(KEY_COMMENT_CONTENT)));

                jRet.add(jItem);

            } else if (type.equals(VALUE_TYPE_COMMENT_COMMENT)) { // 评论评论

                jItem.put(KEY_WALLPAPER_ID, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_ID)));
                jItem.put(KEY_WALLPAPER_NAME, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_NAME)));
                jItem.put(KEY_WALLPAPER_URL, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_URL)));
                jItem.put(KEY_COMMENTER_ID, cursor.getString(cursor.getColumnIndex(KEY_FROMER_ID)));
                jItem.put(KEY_COMMENTER_NAME, cursor.getString(cursor.getColumnIndex(KEY_FROMER_NAME)));
                jItem.put(KEY_COMMENTER_HEAD_IMG, cursor.getString(cursor.getColumnIndex(KEY_FROMER_URL)));
                jItem.put(KEY_COMMENT_CONTENT_ID, cursor.getString(cursor.getColumnIndex(KEY_COMMENT_CONTENT_ID)));
                jItem.put(KEY_COMMENT_CONTENT, cursor.getString(cursor.getColumnIndex(KEY_COMMENT_CONTENT)));
                jItem.put(KEY_LV1_COMMENT_CONTENT_ID, cursor.getString(cursor.getColumnIndex(KEY_LV1_COMMENT_CONTENT_ID)));
                jItem.put(KEY_LV1_COMMENT_CONTENT, cursor.getString(cursor.getColumnIndex(KEY_LV1_COMMENT_CONTENT)));
                jItem.put(KEY_LV1_COMMENTER_ID, cursor.getString(cursor.getColumnIndex(KEY_LV1_COMMENTER_ID)));
                jItem.put(KEY_LV1_COMMENTER_NAME, cursor.getString(cursor.getColumnIndex(KEY_LV1_COMMENTER_NAME)));
                jItem.put(KEY_LV1_COMMENTER_HEAD_IMG, cursor.getString(cursor.getColumnIndex(KEY_LV1_COMMENTER_HEAD_IMG)));
                jItem.put(KEY_LV2_COMMENT_CONTENT_ID, cursor.getString(cursor.getColumnIndex(KEY_LV2_COMMENT_CONTENT_ID)));
                jItem.put(KEY_LV2_COMMENT_CONTENT, cursor.getString(cursor.getColumnIndex(KEY_LV2_COMMENT_CONTENT)));
                jItem.put(KEY_LV2_COMMENTER_ID, cursor.getString(cursor.getColumnIndex(KEY_LV2_COMMENTER_ID)));
                jItem.put(KEY_LV2_COMMENTER_NAME, cursor.getString(cursor.getColumnIndex(KEY_LV2_COMMENTER_NAME)));
                jItem.put(KEY_LV2_COMMENTER_HEAD_IMG, cursor.getString(cursor.getColumnIndex(KEY_LV2_COMMENTER_HEAD_IMG)));

                jRet.add(jItem);

            } else if (type.equals(VALUE_TYPE_SUPPORT_COMMENT)) { // 点赞评论

                jItem.put(KEY_WALLPAPER_ID, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_ID)));
                jItem.put(KEY_WALLPAPER_NAME, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_NAME)));
                jItem.put(KEY_WALLPAPER_URL, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_URL)));
                jItem.put(KEY_SUPPORTER_ID, cursor.getString(cursor.getColumnIndex(KEY_FROMER_ID)));
                jItem.put(KEY_SUPPORTER_NAME, cursor.getString(cursor.getColumnIndex(KEY_FROMER_NAME)));
                jItem.put(KEY_SUPPORTER_HEAD_IMG, cursor.getString(cursor.getColumnIndex(KEY_FROMER_URL)));
                jItem.put(KEY_COMMENT_CONTENT_TYPE, cursor.getString(cursor.getColumnIndex(KEY_COMMENT_CONTENT_TYPE)));
                jItem.put(KEY_COMMENT_CONTENT_ID, cursor.getString(cursor.getColumnIndex(KEY_COMMENT_CONTENT_ID)));
                jItem.put(KEY_COMMENT_CONTENT, cursor.getString(cursor.getColumnIndex(KEY_COMMENT_CONTENT)));
                // getString on the integer count column returns its text form, so this branch also
                // sends the count as a string, like the support-work branch.
                jItem.put(KEY_SUPPORTER_COUNT, cursor.getString(cursor.getColumnIndex(KEY_SUPPORTER_COUNT)));

                jRet.add(jItem);
            }
        }

        cursor.close();

        return jRet;
    }
    // 查询互动消息数量
    private JSONObject queryInteractMsgNumber() {
        JSONObject jRet = new JSONObject();

        // count(id) counts every row in the table, read from the single result row.
        Cursor cursor = mDb.rawQuery("select count(id) from " + TABLE_INTERACT, null);
        cursor.moveToFirst();
        int total = cursor.getInt(0);
        cursor.close();

        jRet.put(KEY_TOTAL, String.valueOf(total));

        // A row whose isRead is NULL passes neither side of != 1, so it would count in total but
        // not in notRead; the add methods here all write isRead explicitly.
        cursor = mDb.rawQuery("select count(id) from " + TABLE_INTERACT + " where " + KEY_IS_READ + " != 1", null);
        cursor.moveToFirst();
        int notRead = cursor.getInt(0);
        cursor.close();

        jRet.put(KEY_NOT_READ, String.valueOf(notRead));

        return jRet;
    }

    // 插入评论作品消息
    private void addCommentWorkMsg(String msgID, long timestamp, boolean isRead, String wallpaperID,
                                   String wallpaperName, String wallpaperUrl, String commenterID,
                                   String commenterName, String commenterHeadImg, String contentID, String comment) {

        // Unlike support-work rows, the wallpaper URL goes into the wallpaperUrl column, and the
        // commenter's image into fromerUrl.
        ContentValues values = new ContentValues();
        values.put(KEY_MSG_ID, msgID);
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_IS_READ, isRead);
        values.put(KEY_WALLPAPER_ID, wallpaperID);
        values.put(KEY_WALLPAPER_NAME, wallpaperName);
        values.put(KEY_WALLPAPER_URL, wallpaperUrl);
        values.put(KEY_FROMER_ID, commenterID);
        values.put(KEY_FROMER_NAME, commenterName);
        values.put(KEY_FROMER_URL, commenterHeadImg);
        values.put(KEY_COMMENT_CONTENT_ID, contentID);
        values.put(KEY_COMMENT_CONTENT, comment);
        values.put(KEY_TYPE, VALUE_TYPE_COMMENT_WORK); // 评论作品

        mDb.insert(TABLE_INTERACT, null, values);
    }

    // 插入评论评论消息
    private void addCommentCommentMsg(String msgID, long timestamp, boolean isRead, String wallpaperID,
                                      String wallpaperName, String wallpaperUrl, String commenterID,
                                      String commenterName, String commenterHeadImg, String contentID,
                                      String comment, String l1ContentID, String l1Comment, String l1CommenterID,
                                      String l1CommenterName, String l1CommenterHeadImg,
                                      String l2ContentID, String l2Comment, String l2CommenterID,
                                      String l2CommenterName, String l2CommenterHeadImg) {

        // Stores the new comment and two levels of context (lv1 and lv2), each with its own
        // content ID, text and author; queryInteractMsgToJArray returns all of them for type 4
        // rows.
        ContentValues values = new ContentValues();
        values.put(KEY_MSG_ID, msgID);
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_IS_READ, isRead);
        values.put(KEY_WALLPAPER_ID, wallpaperID);
        values.put(KEY_WALLPAPER_NAME, wallpaperName);
        values.put(KEY_WALLPAPER_URL, wallpaperUrl);
        values.put(KEY_FROMER_ID, commenterID);
        values.put(KEY_FROMER_NAME, commenterName);
        values.put(KEY_FROMER_URL, commenterHeadImg);
        values.put(KEY_COMMENT_CONTENT_ID, contentID);
        values.put(KEY_COMMENT_CONTENT, comment);
        values.put(KEY_LV1_COMMENT_CONTENT_ID, l1ContentID);
        values.put(KEY_LV1_COMMENT_CONTENT, l1Comment);
        values.put(KEY_LV1_COMMENTER_ID, l1CommenterID);
        values.put(KEY_LV1_COMMENTER_NAME, l1CommenterName);
        values.put(KEY_LV1_COMMENTER_HEAD_IMG, l1CommenterHeadImg);
        values.put(KEY_LV2_COMMENT_CONTENT_ID, l2ContentID);
        values.put(KEY_LV2_COMMENT_CONTENT, l2Comment);
        values.put(KEY_LV2_COMMENTER_ID, l2CommenterID);
        values.put(KEY_LV2_COMMENTER_NAME, l2CommenterName);
        values.put(KEY_LV2_COMMENTER_HEAD_IMG, l2CommenterHeadImg);
        values.put(KEY_TYPE, VALUE_TYPE_COMMENT_COMMENT); // 评论评论

        mDb.insert(TABLE_INTERACT, null, values);
    }

    // 插入点赞评论消息
    private void addCommentSupportMsg(String msgID, long timestamp, boolean isRead, String wallpaperID,
                                      String wallpaperName, String wallpaperUrl, String contentType,
                                      String contentID, String comment, String supporterID,
                                      String supporterName, String supporterHeadImg, int supporterCount) {

        // supporterCount is the merged total computed in handleSingleMsg, and the content type and
        // ID keep the key that querySupportCommentCountByWallpaperID looks up.
        ContentValues values = new ContentValues();
        values.put(KEY_MSG_ID, msgID);
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_IS_READ, isRead);
        values.put(KEY_WALLPAPER_ID, wallpaperID);
        values.put(KEY_WALLPAPER_NAME, wallpaperName);
        values.put(KEY_WALLPAPER_URL, wallpaperUrl);
        values.put(KEY_COMMENT_CONTENT_TYPE, contentType);
        values.put(KEY_COMMENT_CONTENT_ID, contentID);
        values.put(KEY_COMMENT_CONTENT, comment);
        values.put(KEY_FROMER_ID, supporterID);
        values.put(KEY_FROMER_NAME, supporterName);
        values.put(KEY_FROMER_URL, supporterHeadImg);
        values.put(KEY_SUPPORTER_COUNT, supporterCount);
        values.put(KEY_TYPE, VALUE_TYPE_SUPPORT_COMMENT); // 点赞评论

        mDb.insert(TABLE_INTERACT, null, values);
    }

    // 插入私信消息
    private void addPrivateInfo(String msgID, long timestamp, boolean isRead, String privaterID,
                                String privaterName, String privaterHeadImg, String privateContent) {

        // The sender's head image is stored in msgUrl, not fromerUrl; the reader for type 2 rows
        // depends on this.
        ContentValues values = new ContentValues();
        values.put(KEY_MSG_ID, msgID);
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_IS_READ, isRead);
        values.put(KEY_MSG_URL, privaterHeadImg);
        values.put(KEY_FROMER_ID, privaterID);
        values.put(KEY_FROMER_NAME, privaterName);
        values.put(KEY_PRIVATE_CONTENT, privateContent);
        values.put(KEY_TYPE, VALUE_TYPE_PRIVATE); // 私信

        mDb.insert(TABLE_INTERACT, null, values);
    }


    /* 粉丝消息表 */

    // 插入关注消息
    private void addFollowInfo(String msgID, long timestamp, boolean isRead, String followerID,
                               String followerName, String followerHeadImg, boolean isBothFollow) {

        // The follower's head image is stored in msgUrl, which queryFanMsgToJArray reads back as
        // followerHeadImg.
        ContentValues values = new ContentValues();
        values.put(KEY_MSG_ID, msgID);
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_IS_READ, isRead);
        values.put(KEY_MSG_URL, followerHeadImg);
        values.put(KEY_IS_BOTH_FOLLOW, isBothFollow);
        values.put(KEY_FROMER_ID, followerID);
        values.put(KEY_FROMER_NAME, followerName);
        values.put(KEY_TYPE, VALUE_TYPE_FOLLOW); // 关注

        mDb.insert(TABLE_FAN, null, values);
    }

    // 通过关注者id删除关注消息
    private void deleteFollowInfoByFollowerID(String followerID) {

        // Removes every fan row from that follower; handleSingleMsg calls it just before
        // inserting, so a repeat follow replaces the old row.
        mDb.delete(TABLE_FAN, KEY_FROMER_ID + " = ?", new String[]{followerID});
    }

    // 通过消息id删除粉丝消息
    private void deleteFanMsgByMsgID(String msgID){

        mDb.delete(TABLE_FAN, KEY_MSG_ID + " = ?", new String[]{msgID});
    }

    // 删除所有粉丝消息
    private void deleteAllFanMsg() {

        mDb.delete(TABLE_FAN, null, null);
    }

    // 标记已读粉丝消息
    private void markMsgReadFan(String msgID) {

        ContentValues values = new ContentValues();
        values.put(KEY_IS_READ, true);
        mDb.update(TABLE_FAN, values, KEY_MSG_ID + " = ?", new String[]{msgID});
    }
    // 标记所有粉丝消息已读
    private void markAllMsgReadFan() {

        ContentValues values = new ContentValues();
        values.put(KEY_IS_READ, true);
        mDb.update(TABLE_FAN, values, null, null);
    }

    // 把粉丝的数据库结构转换成json数组结构
    private JSONArray queryFanMsgToJArray(long timestamp, int queryCount) {
        JSONArray jRet = new JSONArray();

        Cursor cursor;
        if (timestamp > 0) { // 分页查询消息
            String condition = KEY_TIMESTAMP + " < ?";
            String[] paras = new String[]{String.valueOf(timestamp)};

            String orderBy = KEY_TIMESTAMP + " DESC";
            if (queryCount > 0) {
                orderBy = orderBy.concat(" LIMIT " + queryCount);
            }

            cursor = mDb.query(TABLE_FAN, null, condition, paras, null, null, orderBy);
        } else {

            String orderBy = KEY_TIMESTAMP + " DESC";
            if (queryCount > 0) {
                orderBy = orderBy.concat(" LIMIT " + queryCount);
            }

            cursor = mDb.query(TABLE_FAN, null, null, null, null, null, orderBy);
        }

        if (cursor.getCount() <= 0) {

            cursor.close();
            return jRet;
        }

        while (cursor.moveToNext()) {

            JSONObject jItem = new JSONObject();
            jItem.put(KEY_MSG_ID, cursor.getString(cursor.getColumnIndex(KEY_MSG_ID)));
            // The timestamp goes in as a number here, whereas the interact array carries it as a
            // string.
            jItem.put(KEY_TIMESTAMP, cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP)));
            jItem.put(KEY_IS_READ, (cursor.getInt(cursor.getColumnIndex(KEY_IS_READ))==0)?"0":"1");
            String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
            jItem.put(KEY_TYPE, type);

            // Only follow rows (type "0") are emitted; the row set and LIMIT are the same as for
            // the interact query.
            if (type.equals(VALUE_TYPE_FOLLOW)) { // 关注

                jItem.put(KEY_FOLLOWER_ID, cursor.getString(cursor.getColumnIndex(KEY_FROMER_ID)));
                jItem.put(KEY_FOLLOWER_NAME, cursor.getString(cursor.getColumnIndex(KEY_FROMER_NAME)));
                jItem.put(KEY_FOLLOWER_HEAD_IMG, cursor.getString(cursor.getColumnIndex(KEY_MSG_URL)));
                // Normalised to "0" or "1" like isRead.
                jItem.put(KEY_IS_BOTH_FOLLOW, (cursor.getInt(cursor.getColumnIndex(KEY_IS_BOTH_FOLLOW))==0) ? "0" : "1");

                jRet.add(jItem);
            }
        }

        cursor.close();

        return jRet;
    }
    // 查询粉丝数量
    private JSONObject queryFanMsgNumber() {
        JSONObject jRet = new JSONObject();

        // Same two counts as for interact rows, total and not-read, returned as strings.
        Cursor cursor = mDb.rawQuery("select count(id) from " + TABLE_FAN, null);
        cursor.moveToFirst();
        int total = cursor.getInt(0);
        cursor.close();

        jRet.put(KEY_TOTAL, String.valueOf(total));

        cursor = mDb.rawQuery("select count(id) from " + TABLE_FAN + " where " + KEY_IS_READ + " != 1", null);
        cursor.moveToFirst();
        int notRead = cursor.getInt(0);
        cursor.close();

        jRet.put(KEY_NOT_READ, String.valueOf(notRead));

        return jRet;
    }


    /* 活动消息表 */

    // 插入网页活动消息
    private void addActivityWebInfo(String msgID, long timestamp, boolean isRead, String title, String content, String url) {

        // Rows are written with type "0", the only type queryActivityMsgToJArray emits.
        ContentValues values = new ContentValues();
        values.put(KEY_MSG_ID, msgID);
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_IS_READ, isRead);
        values.put(KEY_TITLE, title);
        values.put(KEY_CONTENT, content);
        values.put(KEY_URL, url);
        values.put(KEY_TYPE, VALUE_TYPE_ACTIVITY_WEB); // 网页活动

        mDb.insert(TABLE_ACTIVITY, null, values);
    }

    // 通过消息id删除活动消息
    private void deleteActivityMsgByMsgID(String msgID){

        mDb.delete(TABLE_ACTIVITY, KEY_MSG_ID + " = ?", new String[]{msgID});
    }

    // 删除所有活动消息
    private void deleteAllActivityMsg() {

        mDb.delete(TABLE_ACTIVITY, null, null);
    }

    // 标记已读活动消息
    private void markMsgReadActivity(String msgID) {

        ContentValues values = new ContentValues();
        values.put(KEY_IS_READ, true);
        mDb.update(TABLE_ACTIVITY, values, KEY_MSG_ID + " = ?", new String[]{msgID});
    }
    // 标记所有活动消息已读
    private void markAllMsgReadActivity() {

        ContentValues values = new ContentValues();
        values.put(KEY_IS_READ, true);
        mDb.update(TABLE_ACTIVITY, values, null, null);
    }

    // 把活动消息的数据库结构转换成json数组结构
    private JSONArray queryActivityMsgToJArray(long timestamp, int queryCount) {
        JSONArray jRet = new JSONArray();

        Cursor cursor;
        if (timestamp > 0) { // 分页查询消息
            String condition = KEY_TIMESTAMP + " < ?";
            String[] paras = new String[]{String.valueOf(timestamp)};

            String orderBy = KEY_TIMESTAMP + " DESC";
            if (queryCount > 0) {
                orderBy = orderBy.concat(" LIMIT " + queryCount);
            }

            cursor = mDb.query(TABLE_ACTIVITY, null, condition, paras, null, null, orderBy);
        } else {

            String orderBy = KEY_TIMESTAMP + " DESC";
            if (queryCount > 0) {
                orderBy = orderBy.concat(" LIMIT " + queryCount);
            }

            cursor = mDb.query(TABLE_ACTIVITY, null, null, null, null, null, orderBy);
        }

        if (cursor.getCount() <= 0) {

            cursor.close();
            return jRet;
        }

        while (cursor.moveToNext()) {

            JSONObject jItem = new JSONObject();
            jItem.put(KEY_MSG_ID, cursor.getString(cursor.getColumnIndex(KEY_MSG_ID)));
            jItem.put(KEY_TIMESTAMP, cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP)));
            jItem.put(KEY_IS_READ, (cursor.getInt(cursor.getColumnIndex(KEY_IS_READ))==0)?"0":"1");
            String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
            jItem.put(KEY_TYPE, type);

            // Rows of any other type are skipped but still count toward the LIMIT.
            if (type.equals(VALUE_TYPE_ACTIVITY_WEB)) { // 网页活动

                jItem.put(KEY_TITLE, cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                jItem.put(KEY_CONTENT, cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
                jItem.put(KEY_URL, cursor.getString(cursor.getColumnIndex(KEY_URL)));

                jRet.add(jItem);
            }
        }

        cursor.close();

        return jRet;
    }
    // 查询活动消息数量
    private JSONObject queryActivityMsgNumber() {
        JSONObject jRet = new JSONObject();

        Cursor cursor = mDb.rawQuery("select count(id) from " + TABLE_ACTIVITY, null);
        cursor.moveToFirst();
        int total = cursor.getInt(0);
        cursor.close();

        jRet.put(KEY_TOTAL, String.valueOf(total));

        cursor = mDb.rawQuery("select count(id) from " + TABLE_ACTIVITY + " where " + KEY_IS_READ + " != 1", null);
        cursor.moveToFirst();
        int notRead = cursor.getInt(0);
        cursor.close();

        jRet.put(KEY_NOT_READ, String.valueOf(notRead));

        return jRet;
    }


    /* 系统消息表 */

    // 插入更新作品状态消息
    private void addWorkStateInfo(String msgID, long timestamp, boolean isRead, String wallpaperID,
                                  String wallpaperName, String state, String remark) {

        // Records a change of a wallpaper's state with its remark, as type "0" in the system
        // table.
        ContentValues values = new ContentValues();
        values.put(KEY_MSG_ID, msgID);
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_IS_READ, isRead);
        values.put(KEY_WALLPAPER_ID, wallpaperID);
        values.put(KEY_WALLPAPER_NAME, wallpaperName);
        values.put(KEY_WALLPAPER_STATE, state);
        values.put(KEY_REMARK, remark);
        values.put(KEY_TYPE, VALUE_TYPE_WORK_STATE); // 更新作品状态

        mDb.insert(TABLE_SYSTEM, null, values);
    }

    // 通过消息id删除系统消息
    private void deleteSystemMsgByMsgID(String msgID) {

        mDb.delete(TABLE_SYSTEM, KEY_MSG_ID + " = ?", new String[]{msgID});
    }

    // 删除所有系统消息
    private void deleteAllSystemMsg() {

        mDb.delete(TABLE_SYSTEM, null, null);
    }

    // 标记已读系统消息
    private void markMsgReadSystem(String msgID) {

        ContentValues values = new ContentValues();
        values.put(KEY_IS_READ, true);
        mDb.update(TABLE_SYSTEM, values, KEY_MSG_ID + " = ?", new String[]{msgID});
    }
    // 标记所有系统消息已读
    private void markAllMsgReadSystem() {

        ContentValues values = new ContentValues();
        values.put(KEY_IS_READ, true);
        mDb.update(TABLE_SYSTEM, values, null, null);
    }

    // 把系统消息的数据库结构转换成json数组结构
    private JSONArray querySystemMsgToJArray(long timestamp, int queryCount) {
        JSONArray jRet = new JSONArray();

        Cursor cursor;
        if (timestamp > 0) { // 分页查询消息
            String condition = KEY_TIMESTAMP + " < ?";
            String[] paras = new String[]{String.valueOf(timestamp)};

            String orderBy = KEY_TIMESTAMP + " DESC";
            if (queryCount > 0) {
                orderBy = orderBy.concat(" LIMIT " + queryCount);
            }

            cursor = mDb.query(TABLE_SYSTEM, null, condition, paras, null, null, orderBy);
        } else {

            String orderBy = KEY_TIMESTAMP + " DESC";
            if (queryCount > 0) {
                orderBy = orderBy.concat(" LIMIT " + queryCount);
            }

            cursor = mDb.query(TABLE_SYSTEM, null, null, null, null, null, orderBy);
        }

        if (cursor.getCount() <= 0) {

            cursor.close();
            return jRet;
        }

        while (cursor.moveToNext()) {

            JSONObject jItem = new JSONObject();
            jItem.put(KEY_MSG_ID, cursor.getString(cursor.getColumnIndex(KEY_MSG_ID)));
            jItem.put(KEY_TIMESTAMP, cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP)));
            jItem.put(KEY_IS_READ, (cursor.getInt(cursor.getColumnIndex(KEY_IS_READ))==0)?"0":"1");
            String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
            jItem.put(KEY_TYPE, type);

            // Work-state rows return wallpaper, state and remark; notify rows return title,
            // content and url; other types are skipped.
            if (type.equals(VALUE_TYPE_WORK_STATE)) { // 更新作品状态

                jItem.put(KEY_WALLPAPER_ID, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_ID)));
                jItem.put(KEY_WALLPAPER_NAME, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_NAME)));
                jItem.put(KEY_WALLPAPER_STATE, cursor.getString(cursor.getColumnIndex(KEY_WALLPAPER_STATE)));
                jItem.put(KEY_REMARK, cursor.getString(cursor.getColumnIndex(KEY_REMARK)));

                jRet.add(jItem);

            } else if (type.equals(VALUE_TYPE_NOTIFY)) { // 系统通知

                jItem.put(KEY_TITLE, cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                // Each double quote in the stored content gets a backslash before the value is put
                // into the object, and the object's own serialization escapes the result once
                // more.
                jItem.put(KEY_CONTENT, cursor.getString(cursor.getColumnIndex(KEY_CONTENT)).replace("\"","\\\""));
                jItem.put(KEY_URL, cursor.getString(cursor.getColumnIndex(KEY_URL)));

                jRet.add(jItem);
            }
        }

        cursor.close();

        return jRet;
    }
    // 查询系统消息数量
    private JSONObject querySystemMsgNumber() {
        JSONObject jRet = new JSONObject();

        Cursor cursor = mDb.rawQuery("select count(id) from " + TABLE_SYSTEM, null);
        cursor.moveToFirst();
        int total = cursor.getInt(0);
        cursor.close();

        jRet.put(KEY_TOTAL, String.valueOf(total));

        cursor = mDb.rawQuery("select count(id) from " + TABLE_SYSTEM + " where " + KEY_IS_READ + " != 1", null);
        cursor.moveToFirst();
        int notRead = cursor.getInt(0);
        cursor.close();

        jRet.put(KEY_NOT_READ, String.valueOf(notRead));

        return jRet;
    }

    // 插入系统通知消息
    private void addNotifyInfo(String msgID, long timestamp, boolean isRead, String title, String content, String url) {

        // Same columns as an activity row but in the system table with type "1"; handleSingleMsg
        // writes these for subType "1" pushes.
        ContentValues values = new ContentValues();
        values.put(KEY_MSG_ID, msgID);
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_IS_READ, isRead);
        values.put(KEY_TITLE, title);
        values.put(KEY_CONTENT, content);
        values.put(KEY_URL, url);
        values.put(KEY_TYPE, VALUE_TYPE_NOTIFY); // 系统通知

        mDb.insert(TABLE_SYSTEM, null, values);
    }


    /* 消息处理 */

    // 往消息缓存中添加push消息
    private boolean addMsgToCache(String msgContent, String msgID, String timestamp) {

        // Content that yields an empty object, such as "{}", is refused and the caller schedules
        // nothing.
        JSONObject jMsg = Constants.safeParseJsonObject(msgContent);
        if (jMsg.isEmpty()) return false;

        // The push's own ID travels inside the object from here on, so later stages read it like
        // any other field.
        jMsg.put(KEY_MSG_ID, msgID);

        String unixTS = timestamp;
        // A value containing ':' is taken as a formatted date and converted by
        // Constants.DateStringToTimeLongString; any other value is assumed to be numeric already.
        if (timestamp.contains(":")) {

            unixTS = Constants.DateStringToTimeLongString(timestamp);
        }

        jMsg.put(KEY_TIMESTAMP, unixTS);
        // Appended only; validation and merging wait for preHandleMsg when the batch is handled.
        mMsgCache.add(jMsg);

        return true;
    }

    // 缓存消息预处理
    private void preHandleMsg(String userID) {

        // The maps group like and follow messages while the batch is scanned. The like maps are
        // keyed by wallpaper, or by the comment triple, and hold the representative message, the
        // distinct supporters and the count; mapFollow keeps one message per follower.
        Map<String, String> mapLikeWork = new HashMap<>();
        Map<String, ArrayList<String>> mapLikeWorkSupporters = new HashMap<>();
        Map<String, Integer> mapLikeWorkLikeCount = new HashMap<>();
        Map<KeyCommentComment, String> mapLikeComment = new HashMap<>();
        Map<KeyCommentComment, ArrayList<String>> mapLikeCommentSupporters = new HashMap<>();
        Map<KeyCommentComment, Integer> mapLikeCommentLikeCount = new HashMap<>();
        Map<String, String> mapFollow = new HashMap<>();

        // An explicit iterator is used so messages can be removed from mMsgCache during the scan
        // without a concurrent-modification failure.
        Iterator<Object> it = mMsgCache.iterator();

        while (it.hasNext()) { // 对消息进行分类

            JSONObject jObj = (JSONObject) it.next();

            String type = Constants.safeGetJsonString(jObj, KEY_TYPE);
            String subType = Constants.safeGetJsonString(jObj, KEY_SUBTYPE);
            String msgID = Constants.safeGetJsonString(jObj, KEY_MSG_ID);
            // Messages missing type, subType or msgID are dropped here, as handleSingleMsg would
            // refuse them anyway.
            if (type.isEmpty() || subType.isEmpty() || msgID.isEmpty()) { // 去掉必要字段为空的消息

                it.remove();
                continue;
            }
            JSONObject jParam = Constants.safeGetJsonObject(jObj, KEY_PARAM);

            String targetID = Constants.safeGetJsonString(jParam, KEY_TARGET_ID);
            // An empty targetID is kept as a broadcast at this stage. The per-type checks in
            // handleSingleMsg require an exact match for interaction, follow and work-state
            // messages.
            if (!targetID.isEmpty() && !targetID.equals(userID)) { // 去掉不是自己的消息

                it.remove();
                continue;
            }
            String tag = Constants.safeGetJsonString(jParam, KEY_TAG);
            // Same rule for the channel tag: empty passes, and any other value must equal
            // Constants.Channel.
            if (!tag.isEmpty() && !tag.equals(Constants.Channel)) { // 去掉不属于本渠道的消息

                it.remove();
                continue;
            }

            // Example: likes on wallpaper W from A, B and A again. The second A is dropped, the
            // count reaches 2, and B's message is kept as the representative that carries
            // supporterCount 2.
            if (type.equals("0") && subType.equals("0")) { // 去掉重复的点赞作品消息

                String wallpaperID = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_ID);
                if (wallpaperID.isEmpty()) {

                    it.remove();
                    continue;
                }

                // A missing supporter ID reads as "" and is de-duplicated like any other value;
                // handleSingleMsg later refuses the message for the empty supporter.
                String supporterID = Constants.safeGetJsonString(jParam, KEY_SUPPORTER_ID);

                ArrayList<String> supporterList;
                if (mapLikeWorkSupporters.containsKey(wallpaperID)) {
                    supporterList = mapLikeWorkSupporters.get(wallpaperID);
                } else {
                    supporterList = new ArrayList<>();
                }

                // The same supporter liking the same wallpaper twice in one batch counts once.
                if (supporterList.contains(supporterID)) { // 去掉重复的点赞作品消息

                    it.remove();
                    continue;
                }

                supporterList.add(supporterID);
                mapLikeWorkSupporters.put(wallpaperID, supporterList);
                // Overwritten for each new supporter, so the message of the last distinct
                // supporter in the batch represents the wallpaper.
                mapLikeWork.put(wallpaperID, jObj.toJSONString());

                // Counts distinct supporters per wallpaper within this batch only; handleSingleMsg
                // adds the count already stored in the table.
                int supportCount = 0;
                if (mapLikeWorkLikeCount.containsKey(wallpaperID)) {
                    supportCount = mapLikeWorkLikeCount.get(wallpaperID);
                }
                supportCount += 1;
                mapLikeWorkLikeCount.put(wallpaperID, supportCount);

                // Every support-work message leaves the cache here; one merged message per
                // wallpaper is appended after the scan.
                it.remove();
                continue;

            } else if (type.equals("0") && subType.equals("5")) { // 去掉重复的点赞评论消息

                String wallpaperID = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_ID);
                String contentType = Constants.safeGetJsonString(jParam, KEY_COMMENT_CONTENT_TYPE);
                String contentID = Constants.safeGetJsonString(jParam, KEY_COMMENT_CONTENT_ID);

                // All three parts of the key are required, which also guarantees KeyCommentComment
                // never holds a null field.
                if (wallpaperID.isEmpty() || contentType.isEmpty() || contentID.isEmpty()) {

                    it.remove();
                    continue;
                }

                // A fresh key per message; lookups work because equals and hashCode compare the
                // three fields, not identity.
                KeyCommentComment keyItem = new KeyCommentComment();
                keyItem.wallpaperID = wallpaperID;
                keyItem.commentContentID = contentID;
                keyItem.commentContentType = contentType;

                String supporterID = Constants.safeGetJsonString(jParam, KEY_SUPPORTER_ID);

                ArrayList<String> supporterList;
                if (mapLikeCommentSupporters.containsKey(keyItem)) {
                    supporterList = mapLikeCommentSupporters.get(keyItem);
                } else {
                    supporterList = new ArrayList<>();
                }

                if (supporterList.contains(supporterID)) { // 去掉重复的点赞评论消息

                    it.remove();
                    continue;
                }

                supporterList.add(supporterID);
                mapLikeCommentSupporters.put(keyItem, supporterList);
                // As with wallpaper likes, the last distinct supporter's message represents the
                // comment.
                mapLikeComment.put(keyItem, jObj.toJSONString());

                int supportCount = 0;
                if (mapLikeCommentLikeCount.containsKey(keyItem)) {
                    supportCount = mapLikeCommentLikeCount.get(keyItem);
                }
                supportCount += 1;
                mapLikeCommentLikeCount.put(keyItem, supportCount);

                it.remove();
                continue;

            } else if (type.equals("1") && subType.equals("0")) { // 去掉同一用户的重复关注消息

                // A follow message without a follower ID is dropped.
                String followerID = Constants.safeGetJsonString(jParam, KEY_FOLLOWER_ID);
                if (followerID.isEmpty()) {

                    it.remove();
                    continue;
                }

                // A later follow from the same follower replaces the earlier one; no count is kept
                // for follows.
                mapFollow.put(followerID, jObj.toJSONString());
                it.remove();
            }
        }

        // Merged messages are appended after the untouched ones, in HashMap iteration order rather
        // than arrival order.
        for (String wallpaperID : mapLikeWork.keySet()) { // 重新把去重的点赞作品消息插入消息缓存

            // The stored string is parsed into a new object, and the batch count is then added as
            // supporterCount, which handleSingleMsg reads with safeGetJsonInt.
            JSONObject jObj = JSON.parseObject(mapLikeWork.get(wallpaperID));
            int count = mapLikeWorkLikeCount.get(wallpaperID);
            jObj.put(KEY_SUPPORTER_COUNT, count);

            mMsgCache.add(jObj);
        }

        for (KeyCommentComment keyItem : mapLikeComment.keySet()) { // 重新把去重的点赞评论消息插入消息缓存

            JSONObject jObj = JSON.parseObject(mapLikeComment.get(keyItem));
            int count = mapLikeCommentLikeCount.get(keyItem);
            jObj.put(KEY_SUPPORTER_COUNT, count);

            mMsgCache.add(jObj);
        }

        // Follow messages go back unchanged apart from the de-duplication.
        for (String jStr : mapFollow.values()) { // 重新把去重的关注消息插入消息缓存

            JSONObject jObj = JSON.parseObject(jStr);

            mMsgCache.add(jObj);
        }
    }

    /**
     * Composite HashMap key for a liked comment; it needs value-based equals and hashCode so that
     * separate messages about the same comment land in one entry.
     */
    private class KeyCommentComment {

        public String wallpaperID; // 作品id
        public String commentContentType; // 评论类型
        public String commentContentID; // 评论id

        @Override
        public boolean equals(Object obj) {

            // Identity shortcut; the field comparison below would give the same answer.
            if (this == obj) return true;

            if (!(obj instanceof KeyCommentComment)) return false;

            KeyCommentComment keyItem = (KeyCommentComment)obj;

            // Assumes all three fields are non-null, which preHandleMsg ensures by rejecting empty
            // parts before building a key.
            if (!wallpaperID.equals(keyItem.wallpaperID)
                    || !commentContentID.equals(keyItem.commentContentID)
                    || !commentContentType.equals(keyItem.commentContentType))
                return false;

            return true;
        }

        @Override
        public int hashCode() {

            // Summing the three hashes keeps equal keys with equal hashes, as HashMap requires;
            // keys whose parts differ may still collide, which equals resolves.
            return wallpaperID.hashCode() + commentContentType.hashCode() + commentContentID.hashCode();
        }
    }

    // 处理消息缓存
    private boolean handleMsg() {

        // Without a logged-in user the batch is left untouched in memory.
        String userID = UserManager.getUserID();
        if (userID.isEmpty()) return false;

        boolean dbReady = openDB(userID);
        if (!dbReady) return false;

        // Filtering and merging rewrite mMsgCache in place before anything is written, so the loop
        // below sees at most one like message per wallpaper or comment and one follow per
        // follower.
        preHandleMsg(userID);

        boolean hasNew = false;
        Iterator<Object> it = mMsgCache.iterator();

        while (it.hasNext()) {

            JSONObject jObj = (JSONObject) it.next();
            // Messages are written one by one through the shared handle; a true result means a row
            // was inserted.
            boolean singleMsgResult = handleSingleMsg(userID, jObj);

            if (singleMsgResult) hasNew = true;

            // Each message leaves the batch whatever its result, so a refused message is dropped,
            // not retried.
            it.remove();
        }

        return hasNew;
    }

    // 处理单条消息，写入对应的数据库表
    private boolean handleSingleMsg(String userID, JSONObject jObj) {

        String type = Constants.safeGetJsonString(jObj, KEY_TYPE);
        String subType = Constants.safeGetJsonString(jObj, KEY_SUBTYPE);
        String msgID = Constants.safeGetJsonString(jObj, KEY_MSG_ID);
        // The timestamp string written by addMsgToCache is read back here as a number for the
        // integer column.
        long timestamp = Constants.safeGetJsonLong(jObj, KEY_TIMESTAMP);
        if (type.isEmpty() || subType.isEmpty() || msgID.isEmpty()) return false;

        JSONObject jParam = Constants.safeGetJsonObject(jObj, KEY_PARAM);

        // Dispatch is on type, then subType; any combination without a branch falls through to the
        // final return false.
        if (type.equals("0")) { // 互动消息

            if (subType.equals("0")) { // 点赞作品

                String targetID = Constants.safeGetJsonString(jParam, KEY_TARGET_ID);
                // Interaction messages need an exact match with the current user; an empty
                // targetID cannot match because handleMsg only runs with a non-empty user ID.
                if (!targetID.equals(userID)) return false;

                String wallpaperID = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_ID);
                String wallpaperName = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_NAME);
                String supporterID = Constants.safeGetJsonString(jParam, KEY_SUPPORTER_ID);
                String supporterName = Constants.safeGetJsonString(jParam, KEY_SUPPORTER_NAME);
                String wallpaperUrl = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_URL);
                String supporterHeadImg = Constants.safeGetJsonString(jParam, KEY_SUPPORTER_HEAD_IMG);
                int supportCount = Constants.safeGetJsonInt(jObj, KEY_SUPPORTER_COUNT);
                // Name and ID fields are required, while the wallpaper URL and head image may be
                // empty.
                if (targetID.isEmpty() || wallpaperID.isEmpty()
                        || wallpaperName.isEmpty()
                        || supporterID.isEmpty() || supporterName.isEmpty()) return false;

                // Merging with stored data: if 3 likes are already stored for the wallpaper and
                // this batch brings 2 distinct supporters, the old row is deleted and a new row
                // with count 5 is inserted.
                Map<String, Object> mapCount = querySupportWorkCountByWallpaperID(wallpaperID);
                String hasData = (String)mapCount.get(KEY_HAS_DATA);
                if (hasData != null && hasData.equals(VALUE_TRUE)) { // 查到旧数据

                    supportCount += (int) mapCount.get(KEY_SUPPORTER_COUNT); // 加上旧数据的点赞数
                    // Deleting first keeps a single support-work row per wallpaper, which the
                    // count lookup reads.
                    deleteSupportWorkMsgByWallpaperID(wallpaperID); // 删除旧数据
                }

                // msgUrl receives the wallpaper URL and fromerUrl the supporter head image.
                // queryInteractMsgToJArray reads the same columns back in this order.
                addSupportWorkMsg(msgID, timestamp, false, wallpaperUrl,
                        wallpaperID, wallpaperName, supporterID, supporterName,
                        supporterHeadImg, supportCount);

                return true;

            } else if (subType.equals("2")) { // 私信

                String targetID = Constants.safeGetJsonString(jParam, KEY_TARGET_ID);
                if (!targetID.equals(userID)) return false;

                String privaterID = Constants.safeGetJsonString(jParam, KEY_PRIVATER_ID);
                String privaterName = Constants.safeGetJsonString(jParam, KEY_PRIVATER_NAME);
                String privaterHeadImg = Constants.safeGetJsonString(jParam, KEY_PRIVATER_HEAD_IMG);
                String privateContent = Constants.safeGetJsonString(jParam, KEY_PRIVATE_CONTENT);
                if (targetID.isEmpty()
                        || privaterID.isEmpty() || privaterName.isEmpty()) return false;

                // New rows always start unread; only the mark-read methods change that.
                addPrivateInfo(msgID, timestamp, false, privaterID, privaterName, privaterHeadImg, privateContent);

                return true;

            } else if (subType.equals("3")) { // 评论作品

                String targetID = Constants.safeGetJsonString(jParam, KEY_TARGET_ID);
                if (!targetID.equals(userID)) return false;

                String wallpaperID = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_ID);
                String wallpaperName = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_NAME);
                String wallpaperUrl = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_URL);
                String commenterID = Constants.safeGetJsonString(jParam, KEY_COMMENTER_ID);
                String commenterName = Constants.safeGetJsonString(jParam, KEY_COMMENTER_NAME);
                String commenterHeadImg = Constants.safeGetJsonString(jParam, KEY_COMMENTER_HEAD_IMG);
                String contentID = Constants.safeGetJsonString(jParam, KEY_COMMENT_CONTENT_ID);
                String comment = Constants.safeGetJsonString(jParam, KEY_COMMENT_CONTENT);
                // The comment text and content ID are optional; the wallpaper and commenter
                // identity are required.
                if (targetID.isEmpty() || wallpaperID.isEmpty() || wallpaperName.isEmpty()
                        || commenterID.isEmpty() || commenterName.isEmpty()) return false;

                addCommentWorkMsg(msgID, timestamp, false, wallpaperID, wallpaperName, wallpaperUrl,
                        commenterID, commenterName, commenterHeadImg, contentID, comment);

                return true;

            } else if (subType.equals("4")) { // 评论评论

                String targetID = Constants.safeGetJsonString(jParam, KEY_TARGET_ID);
                if (!targetID.equals(userID)) return false;

                String wallpaperID = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_ID);
                String wallpaperName = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_NAME);
                String wallpaperUrl = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_URL);
                String commenterID = Constants.safeGetJsonString(jParam, KEY_COMMENTER_ID);
                String commenterName = Constants.safeGetJsonString(jParam, KEY_COMMENTER_NAME);
                String commenterHeadImg = Constants.safeGetJsonString(jParam, KEY_COMMENTER_HEAD_IMG);
                String contentID = Constants.safeGetJsonString(jParam, KEY_COMMENT_CONTENT_ID);
                String comment = Constants.safeGetJsonString(jParam, KEY_COMMENT_CONTENT);
                String l1ContentID = Constants.safeGetJsonString(jParam, KEY_LV1_COMMENT_CONTENT_ID);
                String l1Comment = Constants.safeGetJsonString(jParam, KEY_LV1_COMMENT_CONTENT);
                String l1CommenterID = Constants.safeGetJsonString(jParam, KEY_LV1_COMMENTER_ID);
                String l1CommenterName = Constants.safeGetJsonString(jParam, KEY_LV1_COMMENTER_NAME);
                String l1CommenterHeadImg = Constants.safeGetJsonString(jParam, KEY_LV1_COMMENTER_HEAD_IMG);
                String l2ContentID = Constants.safeGetJsonString(jParam, KEY_LV2_COMMENT_CONTENT_ID);
                String l2Comment = Constants.safeGetJsonString(jParam, KEY_LV2_COMMENT_CONTENT);
                String l2CommenterID = Constants.safeGetJsonString(jParam, KEY_LV2_COMMENTER_ID);
                String l2CommenterName = Constants.safeGetJsonString(jParam, KEY_LV2_COMMENTER_NAME);
                String l2CommenterHeadImg = Constants.safeGetJsonString(jParam, KEY_LV2_COMMENTER_HEAD_IMG);
                if (targetID.isEmpty() || wallpaperID.isEmpty() || wallpaperName.isEmpty()
                        || commenterID.isEmpty() || commenterName.isEmpty()) return false;

                // Argument order must follow addCommentCommentMsg's parameter list exactly,
                // because every value is a String and a swap would not fail to compile.
                addCommentCommentMsg(msgID, timestamp, false, wallpaperID, wallpaperName,
                        wallpaperUrl, commenterID, commenterName, commenterHeadImg, contentID,
                        comment, l1ContentID, l1Comment, l1CommenterID, l1CommenterName, l1CommenterHeadImg,
                        l2ContentID, l2Comment, l2CommenterID, l2CommenterName, l2CommenterHeadImg);

                return true;

            } else if (subType.equals("5")) { // 点赞评论

                String targetID = Constants.safeGetJsonString(jParam, KEY_TARGET_ID);
                if (!targetID.equals(userID)) return false;

                String wallpaperID = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_ID);
                String wallpaperName = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_NAME);
                String wallpaperUrl = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_URL);
                String contentType = Constants.safeGetJsonString(jParam, KEY_COMMENT_CONTENT_TYPE);
                String contentID = Constants.safeGetJsonString(jParam, KEY_COMMENT_CONTENT_ID);
                String comment = Constants.safeGetJsonString(jParam, KEY_COMMENT_CONTENT);
                String supporterID = Constants.safeGetJsonString(jParam, KEY_SUPPORTER_ID);
                String supporterName = Constants.safeGetJsonString(jParam, KEY_SUPPORTER_NAME);
                String supporterHeadImg = Constants.safeGetJsonString(jParam, KEY_SUPPORTER_HEAD_IMG);
                int supportCount = Constants.safeGetJsonInt(jObj, KEY_SUPPORTER_COUNT);
                if (targetID.isEmpty() || wallpaperID.isEmpty() || wallpaperName.isEmpty()
                        || supporterID.isEmpty() || supporterName.isEmpty()) return false;

                // Same merge as for wallpaper likes but keyed by wallpaper, content type and
                // content ID, so likes on different comments of one wallpaper stay separate.
                Map<String, Object> mapCount = querySupportCommentCountByWallpaperID(wallpaperID, contentType, contentID);
                String hasData = (String)mapCount.get(KEY_HAS_DATA);
                if (hasData != null && hasData.equals(VALUE_TRUE)) { // 查到旧数据

                    supportCount += (int) mapCount.get(KEY_SUPPORTER_COUNT); // 加上旧数据的点赞数
                    deleteSupportContentMsgByWallpaperID(wallpaperID, contentType, contentID); // 删除旧数据
                }

                addCommentSupportMsg(msgID, timestamp, false, wallpaperID, wallpaperName, wallpaperUrl,
                        contentType, contentID, comment, supporterID, supporterName, supporterHeadImg, supportCount);

                return true;
            }
        } else if (type.equals("1")) { // 粉丝消息

            if (subType.equals("0")) { // 关注

                String targetID = Constants.safeGetJsonString(jParam, KEY_TARGET_ID);
                if (!targetID.equals(userID)) return false;

                String followerID = Constants.safeGetJsonString(jParam, KEY_FOLLOWER_ID);
                String followerName = Constants.safeGetJsonString(jParam, KEY_FOLLOWER_NAME);
                String followerHeadImg = Constants.safeGetJsonString(jParam, KEY_FOLLOWER_HEAD_IMG);
                // Only the exact string "1" counts as mutual follow; any other value, including a
                // missing one, stores false.
                boolean isBothFollow = Constants.safeGetJsonString(jParam, KEY_IS_BOTH_FOLLOW).equals("1");
                if (targetID.isEmpty()
                        || followerID.isEmpty() || followerName.isEmpty()) return false;

                // Removing the follower's earlier rows first leaves one fan row per follower,
                // carrying the newest message ID and timestamp.
                deleteFollowInfoByFollowerID(followerID);
                addFollowInfo(msgID, timestamp, false, followerID, followerName, followerHeadImg, isBothFollow);

                return true;
            }
        } else if (type.equals("2")) { // 活动消息

            if (subType.equals("0")) { // 网页活动

                String targetID = Constants.safeGetJsonString(jParam, KEY_TARGET_ID);
                // Activity messages may be broadcast: an empty targetID is accepted, and only a
                // different non-empty one is refused.
                if(!targetID.isEmpty() && !targetID.equals(userID)) return false;

                String tag = Constants.safeGetJsonString(jParam, KEY_TAG);
                // Same channel rule as in preHandleMsg; it is repeated because this method checks
                // each message on its own.
                if (!tag.isEmpty() && !tag.equals(Constants.Channel)) return false;

                String title = Constants.safeGetJsonString(jParam, KEY_TITLE);
                String content = Constants.safeGetJsonString(jParam, KEY_CONTENT);
                String url = Constants.safeGetJsonString(jParam, KEY_URL);
                // Title and content are required; the url may be empty.
                if (title.isEmpty() || content.isEmpty()) return false;

                addActivityWebInfo(msgID, timestamp, false, title, content, url);

                return true;
            }

        } else if (type.equals("3")) { // 系统消息

            if (subType.equals("0")) { // 作品状态

                String targetID = Constants.safeGetJsonString(jParam, KEY_TARGET_ID);
                // A work-state change must name this user exactly; broadcasts are not accepted for
                // this kind.
                if (!targetID.equals(userID)) return false;

                String wallpaperID = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_ID);
                String wallpaperName = Constants.safeGetJsonString(jParam, KEY_WALLPAPER_NAME);
                String state = Constants.safeGetJsonString(jParam, KEY_STATE);
                String remark = Constants.safeGetJsonString(jParam, KEY_REMARK);
                // Wallpaper ID, name and state are required; the remark is optional.
                if (wallpaperID.isEmpty() || wallpaperName.isEmpty() || state.isEmpty()) return false;

                addWorkStateInfo(msgID, timestamp, false, wallpaperID, wallpaperName, state, remark);

                return true;

            } else if (subType.equals("1")) { // 站内信

                String targetID = Constants.safeGetJsonString(jParam, KEY_TARGET_ID);
                // Notices follow the same broadcast rules as web activities: an empty target is
                // accepted and the channel tag is checked.
                if(!targetID.isEmpty() && !targetID.equals(userID)) return false;
                String tag = Constants.safeGetJsonString(jParam, KEY_TAG);
                if (!tag.isEmpty() && !tag.equals(Constants.Channel)) return false;

                String title = Constants.safeGetJsonString(jParam, KEY_TITLE);
                String content = Constants.safeGetJsonString(jParam, KEY_CONTENT);
                String url = Constants.safeGetJsonString(jParam, KEY_URL);
                if (title.isEmpty() || content.isEmpty()) return false;

                // Stored in the system table with type "1", next to the work-state rows.
                addNotifyInfo(msgID, timestamp, false, title, content, url);

                return true;
            }
        }

        // Unknown kinds produce no row and count as not new.
        return false;
    }

    // 检查指定表中是否已存在指定字段(针对SQLite)
    private boolean checkColumnExist(String tableName, String columnName) {

        // With no open database this reports the column as present, so openDB attempts no ALTER.
        if (mDb == null || !mDb.isOpen()) return true;

        boolean result = false;
        Cursor cursor = null;

        try {

            // LIMIT 0 returns no rows but still yields the table's column names, which is all the
            // check needs.
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = mDb.rawQuery(sql,null);
            // getColumnIndex gives -1 for a name the result set does not have.
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {

                result = true;
            }

        } catch (Exception e) {

            // A failed query, such as one on a missing table, is logged and reported as the column
            // not existing.
            Log.e(TAG, "checkColumnExist..." + e.getMessage());

        } finally {

            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return result;
    }

}
