/*
 * Callback type for menus that report a selection change.
 */
package com.example.bodymnq;

public class MenuListener {
    public interface MainMenu {
        //name:新选中的项, old:之前的项
        void onItemClick(String name, String old);
    }
}
