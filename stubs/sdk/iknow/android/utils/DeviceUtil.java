// Stand-in for android-utils' DeviceUtil.
package iknow.android.utils;

public class DeviceUtil {
    public static int getDeviceWidth() {
        return BaseUtils.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
