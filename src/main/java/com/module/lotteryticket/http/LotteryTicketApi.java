/*
 * Declares the voucher lottery HTTP endpoints for Retrofit, each returning an RxJava Observable of
 * its parsed result type. Paths begin with a slash, so Retrofit resolves them from the host root
 * of the base URL.
 */
package com.module.lotteryticket.http;

import com.module.lotteryticket.data.LotteryTicketGoldData;
import com.module.lotteryticket.data.VouchBeforeInfoResult;
import com.module.lotteryticket.data.VoucherBetResult;
import com.module.lotteryticket.data.VoucherListResult;
import com.module.lotteryticket.data.VoucherUserResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LotteryTicketApi {


    /**
     * 获取奖券列表
     */
    @GET("/api/v1/voucher/getVoucherList")
    Observable<VoucherListResult> getVoucherList();


    /**
     * Placing a bet is a GET keyed only by the voucherRecordId query parameter.
     */
    @GET("/api/v1/voucher/bet")
    Observable<VoucherBetResult> bet(@Query("voucherRecordId") String voucherRecordId);


    /**
     * Sends the caller-built request body unchanged as the POST payload.
     */
    @POST("/api/v1/ua/tracking")
    Observable<LotteryTicketGoldData> uploadTracking(@Body RequestBody body);

    /**
     * 获取顶部提示的用户抽奖信息
     */
    @GET("/api/v1/voucher/getTopTip")
    Observable<VoucherUserResult> getTopTip();



    @GET("/api/v1/voucher/getBeforeInfo")
    Observable<VouchBeforeInfoResult> getBeforeInfo(@Query("voucherRecordId") String voucherRecordId);

}
