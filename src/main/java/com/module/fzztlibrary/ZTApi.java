/*
 * Retrofit service with two POST endpoints, one for experiments and one for metrics, each sending
 * a prebuilt body and emitting the parsed ZTDataResult as an Observable.
 */
package com.module.fzztlibrary;

import com.module.fzztlibrary.data.ZTDataResult;

import okhttp3.RequestBody;

import retrofit2.http.POST;

public interface ZTApi {

    @POST("/gateway/open/api/v1/ab/expt")
    io.reactivex.Observable<ZTDataResult> getExperiments(@retrofit2.http.Body RequestBody requestBody);

    @POST("/gateway/open/api/v1/ab/met")
    io.reactivex.Observable<ZTDataResult> getMetrics(@retrofit2.http.Body RequestBody requestBody);

}
