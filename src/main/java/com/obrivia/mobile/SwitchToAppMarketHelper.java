package com.obrivia.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SwitchToAppMarketHelper {

    public static void SwitchToAppMarket(Context context, String channel){

        try {
            String appMarket = getChannelMarket(channel);
            // 启动到应用商店app详情界面
            Uri uri = Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // 优先使用渠道对应的市场
            if (!appMarket.isEmpty()) {
                // With a package set, only that store app may handle the intent; if it cannot, the
                // exception is caught below.
                it.setPackage(appMarket);
            }
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Checks the exact package name against every installed package.
     */
    private static boolean isInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List< PackageInfo > packageInfos= packageManager.getInstalledPackages(0);

        List<String > packageNames
                = new ArrayList<>();
        for (int i = 0; i < packageInfos.size(); i++) {
            packageNames.add(packageInfos.get(i).packageName);
        }
        //判断是否存在
        return packageNames.contains(packageName);
    }

    /**
     * Matching is exact and case-sensitive: "OPPO" maps to a store package, but "oppo" returns the
     * empty string, which leaves the intent unpinned. A null channel throws inside the switch, and
     * SwitchToAppMarket catches it.
     */
    private static String getChannelMarket(String channel) {
        String market = "";
        // 华为应用商店，腾讯应用宝，xiaomi应用市场，OPPO应用市场，vivo应用市场
        switch (channel) {
            case "yingyongbao":
                market = "com.tencent.android.qqdownloader";
                break;
            case "huawei":
                market = "com.huawei.appmarket";
                break;
            case "xiaomi":
                market = "com.xiaomi.market";
                break;
            case "OPPO":
                market = "com.oppo.market";
                break;
            case "VIVO":
                market = "com.bbk.appstore";
                break;
            default:
                break;
        }
        return market;
    }
}
