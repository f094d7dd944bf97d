/*
 * Fetches help records through RequestUtils.getHelp and, on success, builds a
 * HorizontalScrollMenu. Its tabs are the records and its pages are WebViews showing each record's
 * HTML. records is assigned in the success callback before initView runs, and MenuAdapter reads
 * it, so the menu only exists once data has arrived. A failed request leaves the screen without a
 * menu.
 */
package com.obrivia.mobile.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;
import com.obrivia.mobile.bean.HelpBean;
import com.obrivia.mobile.horizontalscrollmenu.BaseAdapter;
import com.obrivia.mobile.horizontalscrollmenu.HorizontalScrollMenu;
import com.obrivia.mobile.httpapi.RequestUtils;
import com.obrivia.mobile.httpapi.apiutils.MyObserver;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
    private HorizontalScrollMenu hsm_container;

    private List<HelpBean.RecordsBean> records;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void loadData() {
        setTitle("帮助中心");
        getHelp();
    }

    private void getHelp() {
        RequestUtils.getHelp(this, new MyObserver<HelpBean>(this) {
            @Override
            public void onSuccess(HelpBean helpBean) {
                // records must be set before initView, because the adapter's two getters read it
                // directly.
                records = helpBean.getRecords();
                initView();
            }

            @Override
            public void onFalied(Throwable e, String errorMsg) {
            }
        });
    }

    public void initView() {
        hsm_container = findViewById(R.id.hsm_container);
        hsm_container.setSwiped(true);
        hsm_container.setAdapter(new MenuAdapter());
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public List<HelpBean.RecordsBean> getMenuItems() {
            return records;
        }

        @Override
        public List<View> getContentViews() {
            // One page is built per record, in the same order that getMenuItems returns, so tab i
            // matches page i.
            List<View> views = new ArrayList<>();
            for (HelpBean.RecordsBean item : records) {
                View inflate = LayoutInflater.from(HelpActivity.this).inflate(R.layout.content_view, null);
                WebView web_view = inflate.findViewById(R.id.web_view);
                WebSettings webSettings = web_view.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // The appended script sets every img to 100% width and auto height, so images
                // scale to the page width and keep their aspect ratio.
                String html = item.getInfo() + "<script type=\"text/javascript\">" +
                        "var imgs = document.getElementsByTagName('img');for(var i = 0; i<imgs.length; i++){" +
                        "imgs[i].style.width = '100%';imgs[i].style.height = 'auto';" +
                        "}" +
                        "</script>";

                // The HTML comes from a string with no base URL, so relative links or images in
                // the record cannot resolve against any site.
                web_view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                views.add(inflate);
            }
            return views;

        }

        @Override
        public void onPageChanged(int currentSelectPage, boolean select) {
        }
    }

}
