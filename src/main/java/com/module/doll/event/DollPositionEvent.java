/*
 * Immutable event carrying a selected doll's position, readable through the field or the getter.
 */
package com.module.doll.event;

/**
 * @Description: 玩偶选中位置事件
 */

public final class DollPositionEvent {
    public final int position;

    public DollPositionEvent(int position) {
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }
}
