/*
 * Immutable event carrying how many dolls are selected.
 */
package com.module.doll.event;

/**
 * @Description: 选中玩偶个数事件
 */

public final class DollCountEvent {
    public final int count;

    public DollCountEvent(int count) {
        this.count = count;
    }

    public final int getCount() {
        return count;
    }
}
