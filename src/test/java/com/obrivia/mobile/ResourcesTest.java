package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.obrivia.mobile.bean.AssemblyStyleBean;
import com.obrivia.mobile.bean.LocalPathBean;
import com.obrivia.mobile.bean.VipBean;
import com.obrivia.mobile.widget.Widget1Provider;
import com.obrivia.mobile.widget.Widget1_countdown_Provider;
import com.obrivia.mobile.widget.Widget2Provider;
import com.obrivia.mobile.widget.Widget2_countdown_Provider;
import com.obrivia.mobile.widget.Widget3Provider;
import com.obrivia.mobile.widget.Widget3_countdown_Provider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every activity of the manifest builds with its layout, and every widget layout applies as RemoteViews. */
public class ResourcesTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The data part of the stand-in server's answer, as user 10001 asks for it. */
    private String data(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.ServerHost + path).openConnection();
        c.setRequestProperty("token", "tk-10001-7f3a9c");
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("data");
        }
    }

    private AssemblyStyleBean styles(String assemblyId) throws Exception {
        return new Gson().fromJson(data("/tApp/assembly/stylePages?current=1&size=20&assemblyId=" + assemblyId),
                AssemblyStyleBean.class);
    }

    private Intent intentFor(String name, String video) throws Exception {
        Intent intent = new Intent().setClassName(app, name);
        String page = Constants.ServerHost + "/files/ad/landing.html";
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "MainActivity":
                return intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            case "StyleShuntActivity":
                return intent.putExtra("styleBean", styles("2"));
            case "StyleChargeActivity":
                return intent.putExtra("styleBean", styles("3"));
            case "CountDownActivity":
                return intent.putExtra("styleBean", styles("4"));
            case "StyleClockActivity":
                return intent.putExtra("styleBean", styles("5"));
            case "PreChargeActivity":
                return intent.putExtra("recordsBean", styles("3").getRecords().get(0));
            case "PreCountDownActivity":
            case "PreClockActivity":
                List<AssemblyStyleBean.RecordsBean> records = styles(name.contains("Clock") ? "5" : "4").getRecords();
                return intent.putExtra("recordsList", (Serializable) records).putExtra("recordsBean", records.get(0));
            case "PayActivity":
                VipBean plan = new Gson().fromJson(JSON.parseArray(data("/app/member/lists?userId=10001")).getString(0), VipBean.class);
                return intent.putExtra("vipdata", plan);
            case "PayResultActivity":
                return intent.putExtra("payType", 1).putExtra("payprice", "18").putExtra("payResult", true);
            case "PreAlarmClockActivity":
                LocalPathBean local = new LocalPathBean();
                local.setMime(1);
                local.setPath(video);
                return intent.putExtra("localPathBean", local);
            case "CallShowPreActivity":
                return intent.putExtra("localpath", video);
            case "VideoTrimmerActivity":
                return intent.putExtra("video-file-path", video);
            case "WebActivity":
            case "GameWebActivity":
                return intent.putExtra("h5_title", "活动").putExtra("h5_url", page);
            default:
                return intent;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityInflatesItsLayout() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        Constants.WriteFile(video.getPath(), "not a real video");
        // the WeChat entries only pass the SDK's answer on, with no screen of their own
        List<String> noLayout = Arrays.asList("WXEntryActivity", "WXPayEntryActivity");
        List<String> faults = new ArrayList<>();
        int built = 0;
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (!info.name.startsWith("com.obrivia.mobile.")) {
                continue;
            }
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
                Activity activity = Robolectric.buildActivity(type, intentFor(info.name, video.getPath())).setup().get();
                run(300);
                ViewGroup content = activity.findViewById(android.R.id.content);
                if (content.getChildCount() == 0 && !noLayout.contains(type.getSimpleName())) {
                    faults.add(info.name + ": no layout");
                }
                built++;
            } catch (Throwable e) {
                faults.add(info.name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), faults);
        assertEquals(24, built);
    }

    @Test
    public void widgetLayoutsApplyAsRemoteViews() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        Object[][] providers = {
                {Widget1Provider.class, R.layout.widget_date1_layout, R.id.rl_style1},
                {Widget2Provider.class, R.layout.widget_date2_layout, R.id.rl_style2},
                {Widget3Provider.class, R.layout.widget_date3_layout, R.id.rl_style3},
                {Widget1_countdown_Provider.class, R.layout.widget_countdown1_layout, R.id.rl_style1},
                {Widget2_countdown_Provider.class, R.layout.widget_countdown2_layout, R.id.rl_style2},
                {Widget3_countdown_Provider.class, R.layout.widget_countdown3_layout, R.id.rl_style3},
        };
        for (Object[] p : providers) {
            @SuppressWarnings("unchecked")
            int id = widgets.createWidget((Class<? extends AppWidgetProvider>) p[0], (Integer) p[1]);
            View target = widgets.getViewFor(id).findViewById((Integer) p[2]);
            assertTrue(p[0] + " click target", target != null && target.hasOnClickListeners());
        }
    }
}
