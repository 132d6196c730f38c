/*
 * Retrofit interface for the game and invite-activity server calls. Every endpoint is a POST
 * returning an RxJava Observable that emits the parsed response. Game start, finish, doubling and
 * stat reports share GameValueResult, while the invite calls return InviteCodeResult or
 * UserInviteInfoResult. Callers build each request body themselves.
 */
package com.module.gamevaluelibrary;

import com.module.gamevaluelibrary.data.GameValueResult;
import com.module.gamevaluelibrary.data.InviteCodeResult;
import com.module.gamevaluelibrary.data.UserInviteInfoResult;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GameApi {

    @POST("/api/v1/game/start")
    io.reactivex.Observable<GameValueResult> startGame(@Body RequestBody requestBody);

    @POST("/api/v1/game/finished")
    io.reactivex.Observable<GameValueResult> reportGameFinished(@Body RequestBody requestBody);

    @POST("/api/v1/game/doubled")
    io.reactivex.Observable<GameValueResult> reportGameDoubled(@Body RequestBody requestBody);

    @POST("/api/v1/stat")
    io.reactivex.Observable<GameValueResult> reportStat(@Body RequestBody requestBody);

    /**
     * Sent with no request body at all.
     */
    @POST("/api/v1/activity/invite/getAwards")
    io.reactivex.Observable<InviteCodeResult> getInviteAwards();

    /**
     * The code travels as a URL query parameter, separate from the request body.
     */
    @POST("/api/v1/activity/invite/enterCode")
    io.reactivex.Observable<InviteCodeResult> enterInviteCode(@Query("inviteCode") String code, @Body RequestBody requestBody);

    @POST("/api/v1/activity/invite/getInviteInfo")
    io.reactivex.Observable<UserInviteInfoResult> getInviteInfo(@Body RequestBody requestBody);

}
