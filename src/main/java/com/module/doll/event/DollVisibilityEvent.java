/*
 * Immutable event saying whether the doll page is visible; getVisible returns the same final
 * field.
 */
package com.module.doll.event;

/**
 * @Description: 玩偶页面是否可见事件
 */

public final class DollVisibilityEvent {
    public final boolean visible;

    public DollVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public final boolean getVisible() {
        return visible;
    }
}
