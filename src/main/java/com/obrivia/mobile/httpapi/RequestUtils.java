/*
 * Static request helpers. Each one fills a token header and a query map or JSON body, calls one
 * ApiUrl method through one of three Retrofit holders (author, wallet or wallpaper), composes the
 * stream with RxHelper.observableIO2Main(context) and subscribes the caller's observer. Nothing is
 * returned, so success or failure reaches only that MyObserver. The token and user id are read
 * from UserManager on every call rather than kept here. Paths are relative, so the holder chosen
 * decides which server answers.
 */
package com.obrivia.mobile.httpapi;

import androidx.appcompat.app.AppCompatActivity;

import com.obrivia.mobile.Constants;
import com.obrivia.mobile.UserManager;
import com.obrivia.mobile.bean.AdBean;
import com.obrivia.mobile.bean.AssemblyStyleBean;
import com.obrivia.mobile.bean.CommonBean;
import com.obrivia.mobile.bean.HelpBean;
import com.obrivia.mobile.bean.PayBean;
import com.obrivia.mobile.bean.PayWxBean;
import com.obrivia.mobile.bean.PostPayInfoBean;
import com.obrivia.mobile.bean.UserBean;
import com.obrivia.mobile.bean.VipBean;
import com.obrivia.mobile.httpapi.apiutils.MyObserver;
import com.obrivia.mobile.httpapi.apiutils.RetrofitUtils_author;
import com.obrivia.mobile.httpapi.apiutils.RetrofitUtils_wallet;
import com.obrivia.mobile.httpapi.apiutils.RetrofitUtils_wallpaper;
import com.obrivia.mobile.httpapi.apiutils.RxHelper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestUtils {


    /**
     * Sends the user id as currentUserId, while the other helpers send the same value as userId.
     */
    public static void getUserInfo(AppCompatActivity context, MyObserver<UserBean> observer) {
        HashMap<String, Object> head = new HashMap<>();
        // A null token or user id here would make Retrofit reject the maps when the request is
        // built.
        head.put("token", UserManager.getToken());
        HashMap<String, Object> map = new HashMap<>();
        map.put("currentUserId", UserManager.getUserID());
        // The observer is subscribed at once, so the request starts as soon as this helper is
        // called.
        RetrofitUtils_author.getApiUrl().getUserInfo("/author/app-user/userInfo", head, map)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);

    }

    public static void getVipList(AppCompatActivity context, MyObserver<List<VipBean>> observer) {
        HashMap<String, Object> head = new HashMap<>();
        head.put("token", UserManager.getToken());
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", UserManager.getUserID());
        // Same token and userId shape as getCommon, but the response data is a list.
        RetrofitUtils_wallet.getApiUrl().getVipList("/app/member/lists", head, map)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);

    }

    public static void getAssemblyStyleList(AppCompatActivity context, String assemblyId, MyObserver<AssemblyStyleBean> observer) {
        HashMap<String, Object> head = new HashMap<>();
        head.put("token", UserManager.getToken());
        HashMap<String, Object> map = new HashMap<>();
        // Always asks for page 1 with 20 entries, so an assembly with 25 styles returns only its
        // first 20.
        map.put("current", 1);
        map.put("size", 20);
        map.put("assemblyId", assemblyId);
        RetrofitUtils_wallpaper.getApiUrl().getAssemblyStyleList("/tApp/assembly/stylePages", head, map)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);

    }


    /**
     * POSTs a JSON order built from the arguments plus the stored user id, trade type "APP" and
     * Constants.Channel; Gson writes the bean's fields as the body.
     */
    public static void getPayInfo(AppCompatActivity context, String totalAmount, int payType, String memberPriceId, MyObserver<PayBean> observer) {
        HashMap<String, Object> head = new HashMap<>();
        head.put("token", UserManager.getToken());
        head.put("Content-Type", "application/json");
        PostPayInfoBean postPayInfoBean = new PostPayInfoBean();
        postPayInfoBean.setBuyerUserId(UserManager.getUserID());
        postPayInfoBean.setTotalAmount(totalAmount);
        postPayInfoBean.setPayType(payType);
        postPayInfoBean.setTradeType("APP");
        postPayInfoBean.setChannel(Constants.Channel);
        postPayInfoBean.setMemberPriceId(memberPriceId);
        // The body's own media type carries the UTF-8 charset that RequestBody.create uses to
        // encode the JSON string.
        RetrofitUtils_wallet.getApiUrl().getOrderInfo("/app/payment/payOrder", head, RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(postPayInfoBean)))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);

    }

    /**
     * Builds the same headers, path and body as getPayInfo; only the response is parsed into
     * PayWxBean instead of PayBean, so the arguments alone tell the two requests apart on the
     * wire.
     */
    public static void getPayInfo_wx(AppCompatActivity context, String totalAmount, int payType, String memberPriceId, MyObserver<PayWxBean> observer) {
        HashMap<String, Object> head = new HashMap<>();
        head.put("token", UserManager.getToken());
        head.put("Content-Type", "application/json");
        PostPayInfoBean postPayInfoBean = new PostPayInfoBean();
        postPayInfoBean.setBuyerUserId(UserManager.getUserID());
        postPayInfoBean.setTotalAmount(totalAmount);
        postPayInfoBean.setPayType(payType);
        postPayInfoBean.setTradeType("APP");
        postPayInfoBean.setChannel(Constants.Channel);
        postPayInfoBean.setMemberPriceId(memberPriceId);
        RetrofitUtils_wallet.getApiUrl().getOrderInfo_wx("/app/payment/payOrder", head, RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(postPayInfoBean)))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);

    }

    /**
     * Sends the token and userId to /app/payment/isVipAndOverTime on the wallet holder and parses
     * the data as CommonBean.
     */
    public static void getCommon(AppCompatActivity context, MyObserver<CommonBean> observer) {
        HashMap<String, Object> head = new HashMap<>();
        head.put("token", UserManager.getToken());
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", UserManager.getUserID());
        RetrofitUtils_wallet.getApiUrl().getCommon("/app/payment/isVipAndOverTime", head, map)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);

    }
    /**
     * Sends no token header and fixes the page to 1 with 30 entries, so entries past the 30th are
     * never requested.
     */
    public static void getHelp(AppCompatActivity context, MyObserver<HelpBean> observer) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("current", 1);
        map.put("size", 30);
        RetrofitUtils_wallpaper.getApiUrl().getHelp("/tApp/assembly/helpPages", map)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }


    /**
     * Calls the wallpaper holder with a bare path and no headers or parameters.
     */
    public static void getAd(AppCompatActivity context, MyObserver<AdBean> observer) {
        RetrofitUtils_wallpaper.getApiUrl().getAd("/appWallpaper/ad/getAd")
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }


    /**
     * The three getAdType_* helpers differ only in their path; each delivers a single Integer
     * through the observer.
     */
    public static void getAdType_splash(AppCompatActivity context, MyObserver<Integer> observer) {

        RetrofitUtils_wallpaper.getApiUrl().getAdType("/appWallpaper/ad/getOtherAd")
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }
    public static void getAdType_download(AppCompatActivity context, MyObserver<Integer> observer) {

        RetrofitUtils_wallpaper.getApiUrl().getAdType("/appWallpaper/ad/getOtherAdDown")
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }
    public static void getAdType_zujian(AppCompatActivity context, MyObserver<Integer> observer) {

        RetrofitUtils_wallpaper.getApiUrl().getAdType("/appWallpaper/ad/getOtherAdAssembly")
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }
    /**
     * Same bare-path pattern as getAd, with the data parsed as a plain String.
     */
    public static void getLoading(AppCompatActivity context, MyObserver<String> observer) {
        RetrofitUtils_wallpaper.getApiUrl().getCommonString("/appWallpaper/ad/getPowerOnPic")
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

}
