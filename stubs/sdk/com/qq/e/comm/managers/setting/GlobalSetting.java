// Stand-in for Tencent GDT GlobalSetting: global ad settings, which the empty ads do not need.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    public static void setChannel(int channel) {
    }

    public static void setEnableMediationTool(boolean enable) {
    }
}
