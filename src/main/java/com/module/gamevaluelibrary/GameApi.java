package com.module.gamevaluelibrary;

import com.module.gamevaluelibrary.data.GameValueResult;
import com.module.gamevaluelibrary.data.InviteCodeResult;
import com.module.gamevaluelibrary.data.UserInviteInfoResult;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.l;
import retrofit2.http.q;

/**
 * Paths start at the host root. The start, finished, doubled and stat calls each take a request
 * body and return GameValueResult.
 */
public interface GameApi {

    @l("/api/v1/game/start")
    io.reactivex.e<GameValueResult> startGame(@Body RequestBody requestBody);

    @l("/api/v1/game/finished")
    io.reactivex.e<GameValueResult> reportGameFinished(@Body RequestBody requestBody);

    @l("/api/v1/game/doubled")
    io.reactivex.e<GameValueResult> reportGameDoubled(@Body RequestBody requestBody);

    @l("/api/v1/stat")
    io.reactivex.e<GameValueResult> reportStat(@Body RequestBody requestBody);

    /**
     * This is the only call here that takes no request body.
     */
    @l("/api/v1/activity/invite/getAwards")
    io.reactivex.e<InviteCodeResult> getInviteAwards();

    @l("/api/v1/activity/invite/enterCode")
    io.reactivex.e<InviteCodeResult> enterInviteCode(@q("inviteCode") String code, @Body RequestBody requestBody);

    @l("/api/v1/activity/invite/getInviteInfo")
    io.reactivex.e<UserInviteInfoResult> getInviteInfo(@Body RequestBody requestBody);

}
