// Stand-in for android-utils' UnitConverter.
package iknow.android.utils;

public class UnitConverter {
    public static int dpToPx(int dp) {
        return (int) (dp * BaseUtils.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
