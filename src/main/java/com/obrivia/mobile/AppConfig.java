/*
 * Persists launch dates and prompt flags in a JSON file and exposes them through static getters
 * and setters. init must run first: it records the file path, loads saved values, fills missing
 * launch dates with the current time, flags whether today is a different calendar day from the
 * last launch, then stores now as the last launch and writes the file back. Each setter changes
 * one static flag and rewrites the whole file through saveConfig, so the file always mirrors the
 * full set of static fields.
 */
package com.obrivia.mobile;

import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.util.SpUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppConfig {
    private static final String TAG = AppConfig.class.getName();
    public static final String CONFIG_FILE_NAME = "config.json";
    private static final String KEY_FIRST_LAUNCH_DATE = "firstLaunchDate";
    private static final String KEY_LAST_LAUNCH_DATE = "lastLaunchDate";
    private static final String KEY_USER_PROTOCOL_POPPED = "userProtocolPopped";
    private static final String KEY_SCORE_POPPED = "scorePopped";
    private static final String KEY_YOUTH_MODEL = "youthmodel_pop";
    private static final String KEY_FIRST_TOASTYOUTH_DATE = "firstToastYouthDate";
    public static final String COPY_PREFIX = "copy://";

    private static String mConfigPath = "";

    //第一次启动日期
    private static Date mFirstLaunchDate = null;
    //上次启动日期
    private static Date mLastLaunchDate = null;
    //用户协议是否弹出过
    private static boolean mUserProtocolPopped = false;
    //是否弹出过 “评分”
    private static boolean mScorePopped = false;
    //距离上次启动是否隔了一天
    private static boolean mAnotherDayFromLastLaunch = false;
    //是否弹出 “是否开启青少年模式”
    private static boolean mYouthModelPop = false;
    //是否第一次提示青少年模式
    private static boolean mIsFirstToastYouthModel = false;
    //上次提示青少年模式的日期
    private static Date mLastYouthModel = null;

    public static void init(String configPath) {
        mConfigPath = configPath;
        loadConfig();

        Date now = new Date(System.currentTimeMillis());
        if (null == mFirstLaunchDate) {
            mFirstLaunchDate = now;
        }
        // A first run, or a file whose dates were cleared by loadConfig, makes both dates now, so
        // the day comparison below finds no new day.
        if (null == mLastLaunchDate) {
            mLastLaunchDate = now;
        }

        // Only year, month and day are compared, so 23:50 one day and 00:10 the next count as
        // another day, and so does a clock moved back to an earlier date.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(mLastLaunchDate);
        int lastLaunchYear = calendar.get(Calendar.YEAR);
        int lastLaunchMonth = calendar.get(Calendar.MONTH);
        int lastLaunchDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(now);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (lastLaunchYear != year || lastLaunchMonth != month || lastLaunchDay != day) {
            mAnotherDayFromLastLaunch = true;
        }
        // Overwritten after the comparison so the next init compares against this launch.
        mLastLaunchDate = now;
        saveConfig();
    }

    public static boolean getNeedPopUserProtocol() {
        return !mUserProtocolPopped;
    }

    public static boolean getNeedPopScore() {
        // The rating prompt needs all four at once: not yet shown, a new day, the user protocol
        // already shown, and the youth prompt flag set.
        return !mScorePopped && mAnotherDayFromLastLaunch && mUserProtocolPopped && mYouthModelPop;
    }

    public static boolean getNeedYouthModel() {
        return mYouthModelPop;
    }

    public static boolean getNeedYouthModel_home(){
        // True on a new day only while the stored "is_youthmodel" preference is false.
        return mAnotherDayFromLastLaunch && !SpUtil.getInstance().getBooleanValue("is_youthmodel");
    }

    public static void setNeedYouthModel(boolean pop) {
        mYouthModelPop = pop;
        saveConfig();
    }

    public static void setUserProtocolPopped(boolean popped) {
        mUserProtocolPopped = popped;
        saveConfig();
    }

    public static void setScoredPopped(boolean popped) {
        mScorePopped = popped;
        saveConfig();
    }


    private static void saveConfig() {
        JSONObject configJson = new JSONObject();
        configJson.put(KEY_FIRST_LAUNCH_DATE, Constants.DateToDateString(mFirstLaunchDate));
        configJson.put(KEY_LAST_LAUNCH_DATE, Constants.DateToDateString(mLastLaunchDate));
        configJson.put(KEY_USER_PROTOCOL_POPPED, mUserProtocolPopped);
        configJson.put(KEY_SCORE_POPPED, mScorePopped);
        configJson.put(KEY_YOUTH_MODEL,mYouthModelPop);
        // Writes back the value loaded from this same key, so it survives each save.
        configJson.put(KEY_FIRST_TOASTYOUTH_DATE,Constants.DateToDateString(mLastYouthModel));
        Constants.WriteFile(mConfigPath, configJson.toJSONString());
    }

    private static void loadConfig() {
        String content = Constants.ReadFile(mConfigPath);
        JSONObject configJson = Constants.safeParseJsonObject(content);
        String youthStr = Constants.safeGetJsonString(configJson, KEY_FIRST_TOASTYOUTH_DATE);
        // Each date is parsed only when its stored string is non-empty; otherwise the field keeps
        // its current value.
        if (!youthStr.isEmpty()) {
            mLastYouthModel = Constants.DateStringToDate(youthStr);
        }
        String firstLaunchDate = Constants.safeGetJsonString(configJson, KEY_FIRST_LAUNCH_DATE);
        if (!firstLaunchDate.isEmpty()) {
            mFirstLaunchDate = Constants.DateStringToDate(firstLaunchDate);
        }
        String lastLaunchDate = Constants.safeGetJsonString(configJson, KEY_LAST_LAUNCH_DATE);
        if (!lastLaunchDate.isEmpty()) {
            mLastLaunchDate = Constants.DateStringToDate(lastLaunchDate);
        }
        // If either date is missing or unparsed, both are cleared so init resets them together to
        // now.
        if (null == mLastLaunchDate || null == mFirstLaunchDate) {
            mFirstLaunchDate = null;
            mLastLaunchDate = null;
        }
        // Flags are read directly, replacing whatever the static fields held before.
        mUserProtocolPopped = Constants.safeGetJsonBoolean(configJson, KEY_USER_PROTOCOL_POPPED);
        mScorePopped = Constants.safeGetJsonBoolean(configJson, KEY_SCORE_POPPED);
        mYouthModelPop = Constants.safeGetJsonBoolean(configJson,KEY_YOUTH_MODEL);
    }
}
