/*
 * Holds the string identifiers that name each game or feature type. They are exposed both as
 * static fields and through instance getters on the singleton INSTANCE, which read the same static
 * fields. Every field except signinType is mutable, so an assignment anywhere changes what the
 * matching getter returns afterwards.
 */
package com.module.gamevaluelibrary;

public final class GameTypes {

    /**
     * Gives callers an object to call the getters on; the getters keep no per-instance state.
     */
    public static final GameTypes INSTANCE = new GameTypes();

    public static String openboxType = "GameOpenbox";
    public static String luckyScratchType = "GameLuckyScratch";
    public static String turnTableType = "GameTurnTable__new";
    public static String inviteType = "GameInvite";
    public static String wordChainType = "GameWordChain";
    public static String randomAwardType = "GameRandomAward";
    public static String eventsType = "GameEvents";
    /**
     * Some values extend another type's value, e.g. eventsLhType's value begins with eventsType's
     * and redEnvelopeRainEventType's begins with eventsLhType's. They are still distinct strings,
     * so an equality check against the base value does not match them.
     */
    public static String eventsLhType = "GameEvents_LH";
    public static String doubleType = "GameDouble";
    public static String passAwardType = "GamePassAward";
    public static String passAwardGuakaType = "GamePassAward__guaka";
    public static String redEnvelopeRainType = "GameRedEnvelopeRain";
    public static String redEnvelopeRainEventType = "GameEvents_LH__redEnvelopeRain";
    public static String highSigninType = "GameHighSignin";
    public static String highSigninNormalType = "GameHighSignin__Normal";
    /**
     * This is the only final field and a compile-time constant, so it is inlined into callers, and
     * it has no getter.
     */
    public static final String signinType = "GameSignin";

    public static String taskWallType = "GameTaskWall";
    public static String otherConfigType = "GameOtherConfig";
    public static String newPlayerAwardType = "GameNewPlayerAward";

    public static String chargeType = "GameCharge";

    public static String dollType = "GameDoll";


    /**
     * Each getter returns whatever the static field holds at call time, not a value captured when
     * INSTANCE was built.
     */
    public final String getOpenboxType() {
        return openboxType;
    }

    public final String getLuckyScratchType() {
        return luckyScratchType;
    }

    public final String getTurnTableType() {
        return turnTableType;
    }

    public final String getInviteType() {
        return inviteType;
    }

    public final String getWordChainType() {
        return wordChainType;
    }

    public final String getRandomAwardType() {
        return randomAwardType;
    }

    public final String getEventsType() {
        return eventsType;
    }

    public final String getDoubleType() {
        return doubleType;
    }

    public final String getPassAwardType() {
        return passAwardType;
    }

    public final String getRedEnvelopeRainType() {
        return redEnvelopeRainType;
    }

    public final String getHighSigninType() {
        return highSigninType;
    }

    public final String getHighSigninNormalType() {
        return highSigninNormalType;
    }

    public final String getEventsLhType() {
        return eventsLhType;
    }

    public final String getRedEnvelopeRainEventType() {
        return redEnvelopeRainEventType;
    }

    public final String getPassAwardGuakaType() {
        return passAwardGuakaType;
    }

    public final String getTaskWallType() {
        return taskWallType;
    }

    public final String getOtherConfigType() {
        return otherConfigType;
    }

    public final String getNewPlayerAwardType() {
        return newPlayerAwardType;
    }

    public final String getChargeType() {
        return chargeType;
    }

    public final String getDollType() {
        return dollType;
    }

}
