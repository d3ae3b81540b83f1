/*
 * Callback type for menus that report the chosen item by index and name.
 */
package com.example.bodymnq.attack;

public class AttackListener {
    public interface MenuListener {
        //index:选中项的下标, name:选中项的名字
        void onSelect(int index, String name);
    }
}
