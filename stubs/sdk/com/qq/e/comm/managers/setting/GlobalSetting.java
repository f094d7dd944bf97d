// Stand-in for Tencent GDT GlobalSetting: global ad settings, kept but unused by the empty ads.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int sChannel;
    private static boolean sEnableMediationTool;

    public static void setChannel(int channel) {
        sChannel = channel;
    }

    public static void setEnableMediationTool(boolean enable) {
        sEnableMediationTool = enable;
    }
}
