/*
 * Delivers JPush custom messages as the broadcast the app receives, then checks the message inbox
 * and the page. An activity push shows up first and unread in QueryMsgContent and raises the
 * QueryMsgNumber total by one. A follow push for a signed-out user is held until that user logs
 * in. A message database whose upgrade fails answers with nothing. push sends and idles; ask
 * clears answers, queries one type and parses the answer.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

public class PushMessageTest extends AppTest {

    /** JPush delivers a custom message as its broadcast to the app. */
    private static void push(String message, String msgID) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_MSG_ID, msgID));
        // Idling the main looper lets the receiver handle the broadcast before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The query asks for one type from timeStamp 0, at most 10 entries; an empty answer parses to
     * null, which the failing-database test relies on.
     */
    private static JSONObject ask(String function, String type, String answer) {
        clearAnswers();
        invoke(function, JSON.parseObject("{\"queryParam\":[{\"type\":\"" + type + "\",\"timeStamp\":\"0\",\"queryCount\":\"10\"}]}"));
        return JSON.parseObject(awaitAnswer(answer));
    }

    @Test
    public void pushReachesTheInboxAndThePage() {
        startApp();
        login("10001", "tk-10001-7f3a9c");
        run(300);
        // The total is read first so the check is relative to messages already stored.
        int before = ask("QueryMsgNumber", "2", "OnQueryMsgNumber").getJSONObject("activity").getIntValue("total");
        // nanoTime makes the title, and so the message ID, unique per run, so the newest entry can
        // be recognised.
        String title = "活动" + System.nanoTime();
        clearAnswers();
        push("{\"protocolVersion\":\"2\",\"type\":\"2\",\"subType\":\"0\",\"title\":\"" + title
                + "\",\"content\":\"新壁纸上线\",\"url\":\"https://activity.example/1\"}", "m-" + title);
        // The page is told with an empty OnMsg payload.
        assertEquals("", awaitAnswer("OnMsg"));

        JSONObject newest = ask("QueryMsgContent", "2", "OnQueryMsgContent").getJSONArray("activity").getJSONObject(0);
        assertEquals(title, newest.getString("title"));
        assertEquals("0", newest.getString("isRead"));
        JSONObject number = ask("QueryMsgNumber", "2", "OnQueryMsgNumber").getJSONObject("activity");
        assertEquals(before + 1, number.getIntValue("total"));
    }

    @Test
    public void aDatabaseWhoseUpdateFailsAnswersEmpty() {
        // an interact table that already has a column the update adds, but not its last one
        File db = RuntimeEnvironment.getApplication().getDatabasePath("msg_10003.db");
        // The database file is made before startApp, so the app opens this pre-made msg_10003.db
        // for user 10003 instead of creating it.
        db.getParentFile().mkdirs();
        SQLiteDatabase.openOrCreateDatabase(db, null).execSQL("create table interact(_id integer primary key, wallpaperUrl varchar(255))");
        startApp();
        login("10003", "tk-10003");
        assertNull(ask("QueryMsgNumber", "2", "OnQueryMsgNumber"));
    }

    @Test
    public void pushWhileSignedOutIsKeptUntilItsUserSignsIn() {
        startApp();
        // An empty peopleID with syncType "1" signs the page's user out before the push arrives.
        invoke("SyncLoginInfo", JSON.parseObject("{\"peopleID\":\"\",\"syncType\":\"1\"}"));
        String follower = "f" + System.nanoTime();
        push("{\"protocolVersion\":\"2\",\"type\":\"1\",\"subType\":\"0\",\"targetID\":\"10002\",\"followerID\":\"" + follower
                + "\",\"followerName\":\"小明\"}", "m-" + follower);
        run(1000);
        // While signed out, the page gets no OnMsg.
        assertNull(answer("OnMsg"));

        login("10002", "tk-10002-c41e08");
        run(300);
        // The held message reaches the page only after user 10002 logs in, and is then stored
        // under that user's fan messages.
        assertEquals("", awaitAnswer("OnMsg"));
        JSONObject newest = ask("QueryMsgContent", "1", "OnQueryMsgContent").getJSONArray("fan").getJSONObject(0);
        assertEquals(follower, newest.getString("followerID"));
        assertEquals("小明", newest.getString("followerName"));
    }
}
