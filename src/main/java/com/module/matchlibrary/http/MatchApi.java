/*
 * Declares the match HTTP endpoints for Retrofit as RxJava Observables, covering step details,
 * per-type summaries and current match, paged records, and tracking upload.
 */
package com.module.matchlibrary.http;

import com.lanvelia.data.StepResult;
import com.module.matchlibrary.data.MatchData;
import com.module.matchlibrary.data.MatchDetailData;
import com.module.matchlibrary.data.MatchInfoResult;
import com.module.matchlibrary.data.MatchRecordResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MatchApi {

    //获取步数详情
    @GET("/api/v1/step/getUserStepDetail")
    Observable<StepResult> getUserStepDetail();

    @GET("/api/v1/dbs/summary")
    Observable<MatchInfoResult> getSummary(@Query("type") int type);

    /**
     * Paging is driven by the caller; type, page number and page size are all sent as query
     * parameters.
     */
    @GET("/api/v1/dbs/list")
    Observable<MatchRecordResult> getRecordList(@Query("type") int type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * Same tracking path as the lottery API, but the response is parsed into MatchData here.
     */
    @POST("/api/v1/ua/tracking")
    Observable<MatchData> uploadTracking(@Body RequestBody body);

    @GET("/api/v1/dbs/getCurrentDbs")
    Observable<MatchDetailData> getCurrentDbs(@Query("type") int type);


}
