/*
 * Notified with the id of the doll picked from a selection list.
 */
package com.module.doll.dialog;

/**
 * @Description: 玩偶选择列表监听器
 */

public interface DollSelectListener {
    
    void onItemSelected(int id);
    
}
