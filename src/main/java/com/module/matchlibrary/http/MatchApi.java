package com.module.matchlibrary.http;

import com.lanvelia.data.StepResult;
import com.module.matchlibrary.data.MatchData;
import com.module.matchlibrary.data.MatchDetailData;
import com.module.matchlibrary.data.MatchInfoResult;
import com.module.matchlibrary.data.MatchRecordResult;

import io.reactivex.e;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The same type value is sent to the summary, record list and current-match requests.
 */
public interface MatchApi {

    //获取步数详情
    @GET("/api/v1/step/getUserStepDetail")
    e<StepResult> getUserStepDetail();

    @GET("/api/v1/dbs/summary")
    e<MatchInfoResult> getSummary(@Query("type") int type);

    /**
     * pageNum and pageSize are sent as query parameters to page the record list.
     */
    @GET("/api/v1/dbs/list")
    e<MatchRecordResult> getRecordList(@Query("type") int type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * Uses the same tracking path as LotteryTicketApi, but the reply is read here as MatchData.
     */
    @POST("/api/v1/ua/tracking")
    e<MatchData> uploadTracking(@Body RequestBody body);

    @GET("/api/v1/dbs/getCurrentDbs")
    e<MatchDetailData> getCurrentDbs(@Query("type") int type);


}
