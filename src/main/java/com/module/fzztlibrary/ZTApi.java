package com.module.fzztlibrary;

import com.module.fzztlibrary.data.ZTDataResult;

import okhttp3.RequestBody;

import retrofit2.http.l;

public interface ZTApi {

    @l("/gateway/open/api/v1/ab/expt")
    io.reactivex.e<ZTDataResult> getExperiments(@retrofit2.http.a_2 RequestBody requestBody);

    @l("/gateway/open/api/v1/ab/met")
    io.reactivex.e<ZTDataResult> getMetrics(@retrofit2.http.a_2 RequestBody requestBody);

}
