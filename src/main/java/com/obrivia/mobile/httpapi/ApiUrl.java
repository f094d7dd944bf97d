/*
 * Retrofit service interface used by several Retrofit instances. Each method takes its path
 * through @Url, which is resolved against the base URL of whichever instance built the proxy, and
 * returns an Observable of a BaseResponse wrapper whose request runs when it is subscribed. Header
 * and query map values are sent as their toString(), and Retrofit rejects a null key or value in
 * either map.
 */
package com.obrivia.mobile.httpapi;

import com.obrivia.mobile.bean.AdBean;
import com.obrivia.mobile.bean.AssemblyStyleBean;
import com.obrivia.mobile.bean.CommonBean;
import com.obrivia.mobile.bean.HelpBean;
import com.obrivia.mobile.bean.PayBean;
import com.obrivia.mobile.bean.PayWxBean;
import com.obrivia.mobile.bean.UserBean;
import com.obrivia.mobile.bean.VipBean;
import com.obrivia.mobile.httpapi.apiutils.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiUrl {

    /**
     * The two order methods have the same shape and differ only in the bean the response data is
     * parsed into.
     */
    @POST
    Observable<BaseResponse<PayBean>> getOrderInfo(@Url String url, @HeaderMap HashMap<String, Object> params, @Body RequestBody requestBody);

    @POST
    Observable<BaseResponse<PayWxBean>> getOrderInfo_wx(@Url String url, @HeaderMap HashMap<String, Object> params, @Body RequestBody requestBody);

    @GET
    Observable<BaseResponse<CommonBean>> getCommon(@Url String url, @HeaderMap HashMap<String, Object> head, @QueryMap HashMap<String, Object> params);

    @GET
    Observable<BaseResponse<UserBean>> getUserInfo(@Url String url, @HeaderMap HashMap<String, Object> head, @QueryMap HashMap<String, Object> params);

    /**
     * Unlike the other GET methods here, this one sends no header map.
     */
    @GET
    Observable<BaseResponse<HelpBean>> getHelp(@Url String url,@QueryMap HashMap<String,Object> params);

    @GET
    Observable<BaseResponse<List<VipBean>>> getVipList(@Url String url, @HeaderMap HashMap<String, Object> head, @QueryMap HashMap<String, Object> params);

    @GET
    Observable<BaseResponse<AssemblyStyleBean>> getAssemblyStyleList(@Url String url, @HeaderMap HashMap<String, Object> head, @QueryMap HashMap<String, Object> params);

    /**
     * The last three methods take only a URL, so any token or parameter would have to be part of
     * that string.
     */
    @GET
    Observable<BaseResponse<AdBean>> getAd(@Url String url);  //获取 广告
    @GET
    Observable<BaseResponse<Integer>> getAdType(@Url String url);  //获取 广告类型
    @GET
    Observable<BaseResponse<String>> getCommonString(@Url String url);  //获取 开机屏-


}
