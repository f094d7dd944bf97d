/*
 * Keeps the signed-in user's profile, plus one QQ and one WeChat-tagged block of linked-account
 * details, in static fields shared by the whole process. Init must run first: it fixes the storage
 * directory and reloads the last saved user_info.json. SyncUserInfo takes a JSON string,
 * overwrites the fields, records the login flag, rewrites the file through UpdateUserInfoToLocal,
 * and then starts or stops push delivery according to syncType. QueryUserInfo returns the same
 * data in the same JSON layout that is written to disk.
 */
package com.obrivia.mobile;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.util.SpUtil;

import java.io.File;

public class UserManager {

    private static final String TAG = "UserManager";

    /**
     * Set only by Init. UpdateUserInfoToLocal joins it with FILE_USER_INFO, so before Init the
     * path string concatenation yields "null" followed by the separator and file name.
     */
    private static String infoDirectory;

    private static final String FILE_USER_INFO = "user_info.json";

    /**
     * Type tags for entries in the info array. They are always written as strings, and each maps
     * to its own set of nickName, iconUrl, openID and sex fields below.
     */
    private static final String VALUE_QQ = "0";
    private static final String VALUE_WX = "1";

    private static final String KEY_NICK_NAME = "nickName";
    private static final String KEY_ICON_URL = "iconUrl";
    private static final String KEY_OPEN_ID = "openID";
    private static final String KEY_SEX = "sex";
    private static final String KEY_INFO = "info";
    private static final String KEY_INFO_TYPE = "type";
    private static final String KEY_PEOPLE_ID = "peopleID";
    private static final String KEY_PHONE_NUM = "phoneNum";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_SYNC_TYPE = "syncType";
    private static final String KEY_USER_CHANNEL = "userChannel";

    /**
     * An empty peopleID is what SyncUserInfo treats as logged out. Assigning these public fields
     * directly changes memory only and does not rewrite the file.
     */
    public static String peopleID = "";
    private static String phoneNum = "";
    public static String email = "";
    public static String account = "";
    private static String token = "";
    private static String description = "";
    private static String userChannel = "";

    /**
     * Filled from the info entry whose type is VALUE_QQ. They keep their previous values when a
     * parsed info array has no such entry.
     */
    private static String nickNameQQ = "";
    private static String iconUrlQQ = "";
    private static String openIDQQ = "";
    private static String sexQQ = "";

    private static String nickNameWX = "";
    private static String iconUrlWX = "";
    private static String openIDWX = "";
    private static String sexWX = "";

    /**
     * Creates the directory if needed, then loads the saved profile into the static fields. It
     * does not write anything back.
     */
    public static void Init(String infoDirectory) {

        File dir = new File(infoDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        UserManager.infoDirectory = infoDirectory;

        String infoFileName = UserManager.infoDirectory + File.separator + FILE_USER_INFO;
        String info = Constants.ReadFile(infoFileName);

        // An empty file leaves every field at its current value, so a first run keeps the declared
        // empty strings.
        if (!info.isEmpty()) {

            JSONObject jsonObject = Constants.safeParseJsonObject(info);

            peopleID = Constants.safeGetJsonString(jsonObject, KEY_PEOPLE_ID);
            phoneNum = Constants.safeGetJsonString(jsonObject, KEY_PHONE_NUM);
            token = Constants.safeGetJsonString(jsonObject, KEY_TOKEN);
            description = Constants.safeGetJsonString(jsonObject, KEY_DESCRIPTION);
            userChannel = Constants.safeGetJsonString(jsonObject, KEY_USER_CHANNEL);
            email = Constants.safeGetJsonString(jsonObject, KEY_EMAIL);
            account = Constants.safeGetJsonString(jsonObject, KEY_ACCOUNT);

            JSONArray userInfoArray = Constants.safeGetJsonArray(jsonObject, KEY_INFO);

            // Entries are applied in order, so a later entry with the same type overwrites an
            // earlier one. Entries whose type is neither tag are skipped.
            for (int i = 0; i < userInfoArray.size(); i++) {

                JSONObject userInfo = userInfoArray.getJSONObject(i);

                if (userInfo.getString(KEY_INFO_TYPE).equals(VALUE_QQ)) {

                    nickNameQQ = Constants.safeGetJsonString(userInfo, KEY_NICK_NAME);
                    iconUrlQQ = Constants.safeGetJsonString(userInfo, KEY_ICON_URL);
                    openIDQQ = Constants.safeGetJsonString(userInfo, KEY_OPEN_ID);
                    sexQQ = Constants.safeGetJsonString(userInfo, KEY_SEX);

                } else if (userInfo.getString(KEY_INFO_TYPE).equals(VALUE_WX)) {

                    nickNameWX = Constants.safeGetJsonString(userInfo, KEY_NICK_NAME);
                    iconUrlWX = Constants.safeGetJsonString(userInfo, KEY_ICON_URL);
                    openIDWX = Constants.safeGetJsonString(userInfo, KEY_OPEN_ID);
                    sexWX = Constants.safeGetJsonString(userInfo, KEY_SEX);
                }
            }
        }
    }

    public static String getUserID()
    {
        return peopleID;
    }

    public static String getUserPhone()
    {
        return phoneNum;
    }

    public static String getToken() {
        return token;
    }

    public static String getUserChannel() {
        return userChannel;
    }


    /**
     * Top-level fields are always replaced from the given JSON. Linked-account fields are replaced
     * only for the types present in its info array. The whole profile is then persisted before
     * syncType decides the push actions.
     */
    public static void SyncUserInfo(String userInfo, Context context) {

        JSONObject jsonObject = Constants.safeParseJsonObject(userInfo);

        peopleID = Constants.safeGetJsonString(jsonObject, KEY_PEOPLE_ID);
        // Stores the login state for other readers of SpUtil. For example, peopleID "" stores
        // false, and any non-empty ID stores true.
        if(peopleID.equals("")){
            SpUtil.getInstance().setBooleanValue("user_is_login", false);
        }else{
            SpUtil.getInstance().setBooleanValue("user_is_login", true);
        }
        phoneNum = Constants.safeGetJsonString(jsonObject, KEY_PHONE_NUM);
        email = Constants.safeGetJsonString(jsonObject, KEY_EMAIL);
        account = Constants.safeGetJsonString(jsonObject, KEY_ACCOUNT);
        token = Constants.safeGetJsonString(jsonObject, KEY_TOKEN);
        description = Constants.safeGetJsonString(jsonObject, KEY_DESCRIPTION);
        userChannel = Constants.safeGetJsonString(jsonObject, KEY_USER_CHANNEL);

        // If the new info array lacks the WeChat entry, for example, the previous WeChat fields
        // stay in memory and are saved again by UpdateUserInfoToLocal.
        JSONArray userInfoArray = Constants.safeGetJsonArray(jsonObject, KEY_INFO);

        for (int i = 0; i < userInfoArray.size(); i++) {

            JSONObject infoEntry = userInfoArray.getJSONObject(i);

            // The type may arrive either as a string or as a number
            if (Constants.safeGetJsonString(infoEntry, KEY_INFO_TYPE).equals(VALUE_QQ) || Constants.safeGetJsonInt(infoEntry, KEY_INFO_TYPE) == 0) {

                nickNameQQ = Constants.safeGetJsonString(infoEntry, KEY_NICK_NAME);
                iconUrlQQ = Constants.safeGetJsonString(infoEntry, KEY_ICON_URL);
                openIDQQ = Constants.safeGetJsonString(infoEntry, KEY_OPEN_ID);
                sexQQ = Constants.safeGetJsonString(infoEntry, KEY_SEX);

            } else if (Constants.safeGetJsonString(infoEntry, KEY_INFO_TYPE).equals(VALUE_WX) || Constants.safeGetJsonInt(infoEntry, KEY_INFO_TYPE) == 1) {

                nickNameWX = Constants.safeGetJsonString(infoEntry, KEY_NICK_NAME);
                iconUrlWX = Constants.safeGetJsonString(infoEntry, KEY_ICON_URL);
                openIDWX = Constants.safeGetJsonString(infoEntry, KEY_OPEN_ID);
                sexWX = Constants.safeGetJsonString(infoEntry, KEY_SEX);
            }
        }

        // Runs before the login notifications below, so the file already matches memory when they
        // fire. It depends on Init having set infoDirectory.
        UpdateUserInfoToLocal();

        String syncType = Constants.safeGetJsonString(jsonObject, KEY_SYNC_TYPE);

        // With syncType "0" and peopleID "abc", the message manager and media manager both receive
        // "abc" and push is resumed. With "1", push is stopped. Any other value, including an
        // absent key, changes nothing further.
        if(syncType.equals("0")){
            MsgManagerAsync2.getInstance().onUserLoginAsync(UserManager.getUserID());

            JPushInterface.resumePush(context);
            MediaManager.getInstance().onUserLogin(peopleID);
        }else if(syncType.equals("1")){
            JPushInterface.stopPush(context);
        }
    }

    /**
     * Builds a new object on each call from the current fields. The info array always has exactly
     * two entries, QQ first and WeChat second, even when their fields are empty.
     */
    public static JSONObject QueryUserInfo() {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put(KEY_PEOPLE_ID, peopleID);
        jsonObject.put(KEY_PHONE_NUM, phoneNum);
        jsonObject.put(KEY_EMAIL, email);
        jsonObject.put(KEY_ACCOUNT, account);
        jsonObject.put(KEY_TOKEN, token);
        jsonObject.put(KEY_DESCRIPTION, description);
        jsonObject.put(KEY_USER_CHANNEL, userChannel);

        JSONArray userInfoArray = new JSONArray();

        JSONObject qqJsonObject = new JSONObject();

        qqJsonObject.put(KEY_INFO_TYPE, VALUE_QQ);
        qqJsonObject.put(KEY_NICK_NAME, nickNameQQ);
        qqJsonObject.put(KEY_ICON_URL, iconUrlQQ);
        qqJsonObject.put(KEY_OPEN_ID, openIDQQ);
        qqJsonObject.put(KEY_SEX, sexQQ);

        JSONObject wxJsonObject = new JSONObject();

        wxJsonObject.put(KEY_INFO_TYPE, VALUE_WX);
        wxJsonObject.put(KEY_NICK_NAME, nickNameWX);
        wxJsonObject.put(KEY_ICON_URL, iconUrlWX);
        wxJsonObject.put(KEY_OPEN_ID, openIDWX);
        wxJsonObject.put(KEY_SEX, sexWX);

        userInfoArray.add(qqJsonObject);
        userInfoArray.add(wxJsonObject);

        jsonObject.put(KEY_INFO, userInfoArray);

        return jsonObject;
    }

    /**
     * Produces the same layout as QueryUserInfo, which is the layout Init parses back. The whole
     * file is replaced on each call rather than merged.
     */
    private static void UpdateUserInfoToLocal() {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put(KEY_PEOPLE_ID, peopleID);
        jsonObject.put(KEY_PHONE_NUM, phoneNum);
        jsonObject.put(KEY_TOKEN, token);
        jsonObject.put(KEY_EMAIL, email);
        jsonObject.put(KEY_ACCOUNT, account);
        jsonObject.put(KEY_DESCRIPTION, description);
        jsonObject.put(KEY_USER_CHANNEL, userChannel);

        JSONArray userInfoArray = new JSONArray();

        JSONObject qqJsonObject = new JSONObject();

        qqJsonObject.put(KEY_INFO_TYPE, VALUE_QQ);
        qqJsonObject.put(KEY_NICK_NAME, nickNameQQ);
        qqJsonObject.put(KEY_ICON_URL, iconUrlQQ);
        qqJsonObject.put(KEY_OPEN_ID, openIDQQ);
        qqJsonObject.put(KEY_SEX, sexQQ);

        JSONObject wxJsonObject = new JSONObject();

        wxJsonObject.put(KEY_INFO_TYPE, VALUE_WX);
        wxJsonObject.put(KEY_NICK_NAME, nickNameWX);
        wxJsonObject.put(KEY_ICON_URL, iconUrlWX);
        wxJsonObject.put(KEY_OPEN_ID, openIDWX);
        wxJsonObject.put(KEY_SEX, sexWX);

        userInfoArray.add(qqJsonObject);
        userInfoArray.add(wxJsonObject);

        jsonObject.put(KEY_INFO, userInfoArray);

        Constants.WriteFile(infoDirectory + File.separator + FILE_USER_INFO, jsonObject.toJSONString());
    }
}
