/*
 * Immutable event wrapping one GameDoll.Present; it stores the reference it is given, so later
 * changes to that object show through.
 */
package com.module.doll.event;

import com.module.gamevaluelibrary.data.GameDoll;

/**
 * @Description: 奖励节点事件
 */

public final class DollPresentEvent {
    public final GameDoll.Present present;

    public DollPresentEvent(GameDoll.Present present) {
        this.present = present;
    }

    public final GameDoll.Present getPresent() {
        return present;
    }
}
