/*
 * A Retrofit interface. Each method returns an RxJava Observable that makes the call when
 * subscribed and emits the parsed result. Paths are relative to the base URL of the Retrofit
 * instance that creates the service. POST methods marked @FormUrlEncoded send @Field or @FieldMap
 * values as form fields, and GET methods send @Query or @QueryMap values in the URL.
 */
package com.lanvelia.http;

import com.lanvelia.data.AmountTypeResult;
import com.lanvelia.data.BalancesResult;
import com.lanvelia.data.BasicResult;
import com.lanvelia.data.FakeUserResult;
import com.lanvelia.data.LoginResult;
import com.lanvelia.data.ReportResult;
import com.lanvelia.data.RequestWithdrawResult;
import com.lanvelia.data.SmallwithdrawalsResult;
import com.lanvelia.data.StepResult;
import com.lanvelia.data.TaskListResult;
import com.lanvelia.data.WeChatLoginResult;

import java.util.Collections;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app's own server (UMK). Every answer is {code, msg, data}; code 0 is ok.
 */
public interface ApiService {

  /** Names of request tags, for the request log. */
  final class TagHolder {
    /**
     * Always an empty, immutable map, so no request is given a tag name.
     */
    public static Map<String, String> getTags() {
      return Collections.emptyMap();
    }
  }

  /** Visitor sign-in, JSON {sid, oaid, appkey, channel, appId}. */
  @POST("api/v1/login/visitor")
  Observable<LoginResult> login(@Body RequestBody body);

  /** WeChat login with the code of the WeChat authorization. */
  @FormUrlEncoded
  @POST("api/v1/login/wechat")
  Observable<WeChatLoginResult> login(@Field("code") String code);

  /**
   * Each argument becomes its own query parameter; Retrofit leaves out a query parameter whose
   * value is null.
   */
  @GET("api/v1/cb/activated")
  Observable<BasicResult> activate(@Query("appKey") String appKey, @Query("channel") String channel,
      @Query("androidId") String androidId, @Query("sdkType") String sdkType, @Query("sdkVersion") String sdkVersion,
      @Query("eventType") String eventType, @Query("productVersionCode") String productVersionCode,
      @Query("productVersionName") String productVersionName, @Query("imei") String imei, @Query("oaid") String oaid,
      @Query("idfa") String idfa, @Query("mac") String mac);

  /**
   * Each map entry is sent as one query parameter on the GET.
   */
  @GET("api/v1/withdraw/amountTypes")
  Observable<AmountTypeResult> getAmountTypes(@QueryMap Map<String, String> params);

  /**
   * Each map entry is sent as one form field of the POST body; the Wx variant below posts the same
   * way to its own path.
   */
  @FormUrlEncoded
  @POST("api/v1/withdraw/request")
  Observable<RequestWithdrawResult> requestWithdraw(@FieldMap Map<String, String> params);

  @FormUrlEncoded
  @POST("api/v1/withdraw/requestWx")
  Observable<RequestWithdrawResult> requestWithdrawWx(@FieldMap Map<String, String> params);

  @GET("api/v1/withdraw/smallWithdrawals")
  Observable<SmallwithdrawalsResult> getSmallwithdrawals();

  @GET("api/v1/step/getUserStepDetail")
  Observable<StepResult> getStep();

  @FormUrlEncoded
  @POST("api/v1/activity/report")
  Observable<BasicResult> reportActivity(@FieldMap Map<String, String> params);

  @GET("api/v1/user/fakeUsers")
  Observable<FakeUserResult> fakeUsers();

  @GET("api/v1/user/balances")
  Observable<BalancesResult> getBalances();

  @GET("api/v1/task/list")
  Observable<TaskListResult> getTasks();

  /** Reports a finished task; double asks for the doubled award after a video. */
  @FormUrlEncoded
  @POST("api/v1/task/report")
  Observable<ReportResult> reportTask(@Field("code") String code, @Field("double") boolean isDouble);
}
