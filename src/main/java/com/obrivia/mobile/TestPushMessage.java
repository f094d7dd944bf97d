/*
 * Builds fixed test payloads for the in-app message system and passes them to the MsgManagerAsync2
 * singleton, covering incoming pushes, content and count queries, marking as read, deleting, and
 * the follow mark. Each push method puts a param object inside an envelope with type and subType
 * codes, serialises it with fastjson, and passes it to onMsgAsync. With it go a message ID from
 * the shared static counter, the current time in milliseconds and the current user ID. The
 * single-message read and delete helpers pick a random ID below that counter, so they only act
 * after at least one push in this process. The user is read from UserManager.getUserID() afresh on
 * each call.
 */
package com.obrivia.mobile;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

public class TestPushMessage {
    private static final String TAG = "TestPushMessage";
    /**
     * Next message ID to hand out. Each push sends the current value as a string and then
     * increments it, so IDs run 0, 1, 2 and so on from process start, and the mark-read and delete
     * helpers pick from 0 to msgID minus 1.
     */
    public static int msgID = 0;
    /**
     * Look-back window in milliseconds (10 * 1000 = 10 seconds), subtracted from the current time
     * to build the timeStamp of every content-query entry.
     */
    public static int mQueryTimeElapse = 10*1000;

    public static void setUserID(){
        // Writes a fixed value into the static UserManager.peopleID field. The other methods here
        // do not read that field directly; they get the user through UserManager.getUserID().
        UserManager.peopleID = "123123";
    }

    /////////////////////////////////////////Receive Message/////////////////////////////
    //Support Message
    public static void PushSupportMessage(){
        JSONObject jPush = new JSONObject();
        jPush.put("type","0");//消息类型
        jPush.put("subType","0");//消息子类型
        JSONObject jParam = new JSONObject();
        jParam.put("targetID", UserManager.getUserID());//被点赞人ID
        jParam.put("wallpaperID","wallpaperID");//壁纸ID
        jParam.put("wallpaperName","wallpaperName");//壁纸名称
        jParam.put("wallpaperUrl","wallpaperUrl");//壁纸URL
        jParam.put("supporterID","supporterID");//点赞人ID
        jParam.put("supporterName","supporterName");//点赞人名称
        jParam.put("supporterHeadImg","supporterHeadImg");//点赞人头像URL
        jPush.put("param",jParam);

        // The ID is taken with a post-increment, so the first push in a process is sent as "0".
        // The timestamp is the local wall-clock time of this call.
        MsgManagerAsync2.getInstance().onMsgAsync(jPush.toJSONString(),
                String.valueOf(msgID++),String.valueOf(System.currentTimeMillis()),UserManager.getUserID());
    }

    //CommentWork Message
    public static void PushCommentWorkMessage(){
        JSONObject jPush = new JSONObject();
        jPush.put("type","0");//消息类型
        // Same type "0" as the support push but subType "3". The param adds a comment ID and
        // comment text next to the commenter fields.
        jPush.put("subType","3");//消息子类型
        JSONObject jParam = new JSONObject();
        jParam.put("targetID", UserManager.getUserID());//被评论人ID
        jParam.put("wallpaperID","wallpaperID");//壁纸ID
        jParam.put("wallpaperName","wallpaperName");//壁纸名称
        jParam.put("wallpaperUrl","wallpaperUrl");//壁纸URL
        jParam.put("commenterID","commenterID");//评论人ID
        jParam.put("commenterName","commenterName");//评论人名称
        jParam.put("commenterHeadImg","commenterHeadImg");//评论人头像URL
        jParam.put("commentContentID","commentContentID");//评论内容ID
        jParam.put("commentContent","commentContent");//评论内容
        jPush.put("param",jParam);

        MsgManagerAsync2.getInstance().onMsgAsync(jPush.toJSONString(),
                String.valueOf(msgID++),String.valueOf(System.currentTimeMillis()),UserManager.getUserID());
    }

    //Comment Comment Message
    public static void PushCommentCommentMessage(){
        JSONObject jPush = new JSONObject();
        jPush.put("type","0");//消息类型
        // subType "4": besides the current comment, the param carries two levels of parent
        // comments (lv1 and lv2), each with its own content ID, text and author fields, which
        // makes this the largest payload here.
        jPush.put("subType","4");//消息子类型
        JSONObject jParam = new JSONObject();
        jParam.put("targetID", UserManager.getUserID());//被评论人ID
        jParam.put("wallpaperID","wallpaperID");//壁纸ID
        jParam.put("wallpaperName","wallpaperName");//壁纸名称
        jParam.put("wallpaperUrl","wallpaperUrl");//壁纸URL

        jParam.put("commenterID","commenterID");//评论人ID
        jParam.put("commenterName","commenterName");//评论人名称
        jParam.put("commenterHeadImg","commenterHeadImg");//评论人头像URL
        jParam.put("commentContentID","commentContentID");//评论内容ID
        jParam.put("commentContent","commentContent");//评论内容
        jParam.put("lv1CommentContentID","lv1CommentContentID");//第1级评论内容ID
        jParam.put("lv1CommentContent","lv1CommentContent");//第1级评论内容

        jParam.put("lv1CommenterID","lv1CommenterID");//第1级评论人ID
        jParam.put("lv1CommenterName","lv1CommenterName");//第1级评论人名称
        jParam.put("lv1CommenterHeadImg","lv1CommenterHeadImg");//第1级评论人头像URL
        jParam.put("lv2CommentContentID","lv2CommentContentID");//第2级评论内容ID
        jParam.put("lv2CommentContent","lv2CommentContent");//第2级评论内容

        jParam.put("lv2CommenterID","lv2CommenterID");//第2级评论人ID
        jParam.put("lv2CommenterName","lv2CommenterName");//第2级评论人名称
        jParam.put("lv2CommenterHeadImg","lv2CommenterHeadImg");//第2级评论人头像URL
        jPush.put("param",jParam);

        MsgManagerAsync2.getInstance().onMsgAsync(jPush.toJSONString(),
                String.valueOf(msgID++),String.valueOf(System.currentTimeMillis()),UserManager.getUserID());
    }

    //Comment Support Message
    public static void PushCommentSupportMessage(){
        JSONObject jPush = new JSONObject();
        jPush.put("type","0");//消息类型
        // subType "5": shaped like the support push (subType "0"), with the liked comment's type,
        // ID and content added.
        jPush.put("subType","5");//消息子类型
        JSONObject jParam = new JSONObject();
        jParam.put("targetID", UserManager.getUserID());//被点赞人ID
        jParam.put("wallpaperID","wallpaperID");//壁纸ID
        jParam.put("wallpaperName","wallpaperName");//壁纸名称
        jParam.put("wallpaperUrl","wallpaperUrl");//壁纸URL

        jParam.put("supporterID","supporterID");//点赞人ID
        jParam.put("supporterName","supporterName");//点赞人名称
        jParam.put("supporterHeadImg","supporterHeadImg");//点赞人头像URL
        jParam.put("commentContentType","commentContentType");//点赞评论类型
        jParam.put("commentContentID","commentContentID");//点赞评论ID
        jParam.put("commentContent","commentContent");//点赞评论内容

        jPush.put("param",jParam);

        MsgManagerAsync2.getInstance().onMsgAsync(jPush.toJSONString(),
                String.valueOf(msgID++),String.valueOf(System.currentTimeMillis()),UserManager.getUserID());
    }

    //Private Message
    public static void PushPrivateMessage(){
        JSONObject jPush = new JSONObject();
        jPush.put("type","0");//消息类型
        // subType "2" under type "0". Besides targetID, the param holds only the sender fields and
        // the message text.
        jPush.put("subType","2");//消息子类型
        JSONObject jParam = new JSONObject();
        jParam.put("targetID", UserManager.getUserID());//接收私信人ID
        jParam.put("privaterID","privaterID");//私信人ID
        jParam.put("privaterName","privaterName");//私信人名称
        jParam.put("privaterHeadImg","privaterHeadImg");//私信人头像URL
        jParam.put("privateContent","privateContent");//私信内容

        jPush.put("param",jParam);
        MsgManagerAsync2.getInstance().onMsgAsync(jPush.toJSONString(),
                String.valueOf(msgID++),String.valueOf(System.currentTimeMillis()),UserManager.getUserID());
    }

    //Follow Message
    public static void PushFollowMessage(){
        JSONObject jPush = new JSONObject();
        // First push with type "1". isBothFollow is sent as the string "0", not a boolean, in line
        // with the string encoding used for every value in these payloads.
        jPush.put("type","1");//消息主类型
        jPush.put("subType","0");//消息子类型
        JSONObject jParam = new JSONObject();
        jParam.put("targetID", UserManager.getUserID());//被关注人ID
        jParam.put("followerID","followerID");//关注者ID
        jParam.put("followerName","followerName");//关注者名称
        jParam.put("followerHeadImg","followerHeadImg");//关注者头像URL
        jParam.put("isBothFollow","0");//是否互相关注
        jPush.put("param",jParam);

        MsgManagerAsync2.getInstance().onMsgAsync(jPush.toJSONString(),
                String.valueOf(msgID++),String.valueOf(System.currentTimeMillis()),UserManager.getUserID());
    }

    //Activity Web Message
    public static void PushActivityWebMessage(){
        JSONObject jPush = new JSONObject();
        // Unlike the pushes aimed at a user, type "2" carries no targetID, only tag, title,
        // content and url.
        jPush.put("type","2");//消息主类型
        jPush.put("subType","0");//消息子类型
        JSONObject jParam = new JSONObject();
        jParam.put("tag","");//消息标签
        jParam.put("title","title");//标题
        jParam.put("content","content");//内容
        jParam.put("url","url");//URL
        jPush.put("param",jParam);

        MsgManagerAsync2.getInstance().onMsgAsync(jPush.toJSONString(),
                String.valueOf(msgID++),String.valueOf(System.currentTimeMillis()),UserManager.getUserID());
    }

    //Work State Message
    public static void PushWorkStateMessage(){
        JSONObject jPush = new JSONObject();
        // type "3" with subType "0". The state is sent as the string "0" together with a remark.
        jPush.put("type","3");//消息主类型
        jPush.put("subType","0");//消息子类型
        JSONObject jParam = new JSONObject();
        jParam.put("targetID", UserManager.getUserID());//投稿人ID
        jParam.put("wallpaperID","wallpaperID");//投稿ID
        jParam.put("wallpaperName","wallpaperName");//投稿标题
        jParam.put("state","0");//状态
        jParam.put("remark","remark");//备注
        jPush.put("param",jParam);

        MsgManagerAsync2.getInstance().onMsgAsync(jPush.toJSONString(),
                String.valueOf(msgID++),String.valueOf(System.currentTimeMillis()),UserManager.getUserID());
    }

    //Notify Message
    public static void PushNotifyMessage(){
        JSONObject jPush = new JSONObject();
        // Shares type "3" with the work-state push but uses subType "1", and its param has the
        // same four fields as the type "2" push.
        jPush.put("type","3");//消息主类型
        jPush.put("subType","1");//消息子类型

        JSONObject jParam = new JSONObject();
        jParam.put("tag","");//消息标签
        jParam.put("title","title");//标题
        jParam.put("content","content");//内容
        jParam.put("url","url");//URL
        jPush.put("param",jParam);

        MsgManagerAsync2.getInstance().onMsgAsync(jPush.toJSONString(),
                String.valueOf(msgID++),String.valueOf(System.currentTimeMillis()),UserManager.getUserID());
    }

    /////////////////////////////////////////Query Message Content/////////////////////////////
    public static void QueryMessageContent(){
        /*
            获取指定类型的最近N条消息
            {
                "queryParam":[
                    {"type":"0", "timeStamp":"消息的时间戳", "queryCount":"10"},
                    {"type":"1", "timeStamp":"消息的时间戳", "queryCount":"10"},
                    {"type":"2", "timeStamp":"消息的时间戳", "queryCount":"10"},
                    {"type":"3", "timeStamp":"消息的时间戳", "queryCount":"10"}
                ]
            }
        */

        JSONArray jArrayQueryParam = new JSONArray();
        // Builds one entry for each message type 0 to 3, each asking for 10 messages against a
        // time 10 seconds back. jParam is replaced by a new object before each entry because
        // JSONArray.add stores the reference; reusing one object would make all four entries the
        // same.
        JSONObject jParam = new JSONObject();

        jParam.put("type","0");//消息类型
        // Example: if currentTimeMillis() returns 1000000, the entry gets timeStamp "990000". Each
        // entry calls currentTimeMillis() again, so the four timestamps can differ by a few
        // milliseconds.
        jParam.put("timeStamp",String.valueOf(System.currentTimeMillis()-mQueryTimeElapse));//消息时间戳
        jParam.put("queryCount","10");//查询的消息数目
        jArrayQueryParam.add(jParam);

        jParam = new JSONObject();
        jParam.put("type","1");//消息类型
        jParam.put("timeStamp",String.valueOf(System.currentTimeMillis()-mQueryTimeElapse));//消息时间戳
        jParam.put("queryCount","10");//查询的消息数目
        jArrayQueryParam.add(jParam);

        jParam = new JSONObject();
        jParam.put("type","2");//消息类型
        jParam.put("timeStamp",String.valueOf(System.currentTimeMillis()-mQueryTimeElapse));//消息时间戳
        jParam.put("queryCount","10");//查询的消息数目
        jArrayQueryParam.add(jParam);

        jParam = new JSONObject();
        jParam.put("type","3");//消息类型
        jParam.put("timeStamp",String.valueOf(System.currentTimeMillis()-mQueryTimeElapse));//消息时间戳
        jParam.put("queryCount","10");//查询的消息数目
        jArrayQueryParam.add(jParam);

        JSONObject jQuery = new JSONObject();
        jQuery.put("queryParam",jArrayQueryParam);

        // Sends the serialised {"queryParam":[...]} object as one string, together with the
        // current user ID.
        MsgManagerAsync2.getInstance().queryMsgContentAsync(UserManager.getUserID(),jQuery.toJSONString());
    }

    /////////////////////////////////////////Query Message Number/////////////////////////////
    public static void QueryMessageNumber(){
        /*
            获取指定类型的消息数目
            {
                "queryParam":[
                    {"type":"0"},
                    {"type":"1"},
                    {"type":"2"},
                    {"type":"3"}
                 ]
            }
        */
        JSONArray jArrayQueryParam = new JSONArray();
        // Same four-type array as the content query but with only the type key, so no time window
        // or count is sent.
        JSONObject jParam = new JSONObject();

        jParam.put("type","0");//消息类型
        jArrayQueryParam.add(jParam);

        jParam = new JSONObject();
        jParam.put("type","1");//消息类型
        jArrayQueryParam.add(jParam);

        jParam = new JSONObject();
        jParam.put("type","2");//消息类型
        jArrayQueryParam.add(jParam);

        jParam = new JSONObject();
        jParam.put("type","3");//消息类型
        jArrayQueryParam.add(jParam);

        JSONObject jQuery = new JSONObject();
        jQuery.put("queryParam",jArrayQueryParam);

        MsgManagerAsync2.getInstance().queryMsgNumberAsync(UserManager.getUserID(),jQuery.toJSONString());
    }

    /////////////////////////////////////////Handle Message Mark Read/////////////////////////////
    public static void MarkMessageRead(){
        // Returns early while msgID is 0 or less, as before any push, because Random.nextInt(0)
        // throws IllegalArgumentException.
        if (msgID <= 0) {
            return;
        }
        Random rand = new Random();
        // nextInt(msgID) yields 0 to msgID minus 1, which matches the IDs already issued. With
        // msgID at 3 it picks 0, 1 or 2, and repeated calls can pick the same ID again.
        int randomMsgID = rand.nextInt(msgID);
        Log.d(TAG, "MarkMessageRead:"+randomMsgID);

        MsgManagerAsync2.getInstance().markMsgReadByMsgIDAsync(UserManager.getUserID(),String.valueOf(randomMsgID));
    }

    /////////////////////////////////////////Handle Message Mark Read All/////////////////////////////
    public static void MarkMessageReadAll(){
        // Marks every message of the current user as read in one call. Unlike MarkMessageRead, it
        // does not depend on msgID.
        MsgManagerAsync2.getInstance().markAllMsgReadAsync(UserManager.getUserID());
    }

    /////////////////////////////////////////Handle Message Mark Delete/////////////////////////////
    public static void DeleteMessage(){
        Random rand = new Random();
        if (msgID <= 0) {
            return;
        }
        // Picks a random ID that has already been issued. msgID is never decremented, so a later
        // call may pick an ID that was deleted before.
        int randomMsgID = rand.nextInt(msgID);
        Log.d(TAG, "DeleteMessage:"+randomMsgID);

        MsgManagerAsync2.getInstance().deleteMsgByMsgIDAsync(UserManager.getUserID(),String.valueOf(randomMsgID));
    }

    /////////////////////////////////////////Handle All Message Mark Delete/////////////////////////////
    public static void DeleteMessageAll(){
        // Deletes all messages of the current user at once, with no dependence on msgID.
        MsgManagerAsync2.getInstance().deleteAllMsgAsync(UserManager.getUserID());
    }

    ////////////////////////////////////Mark Follow BothFollow////////////////////////////


    public static void MarkBothFollow(){
        // Sends only the current user ID to markAllFollowAsync; no payload is built.
        MsgManagerAsync2.getInstance().markAllFollowAsync(UserManager.getUserID());
    }

}
