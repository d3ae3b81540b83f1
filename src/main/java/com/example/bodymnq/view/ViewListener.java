/*
 * Groups the callback interfaces views use to report back to their owners: PackLab updates, single
 * and double clicks on a PackLab, GoodsShowView button choices, and a bare button click.
 */
package com.example.bodymnq.view;

import com.example.bodymnq.player.PackItem;

public class ViewListener {
    public interface PackLabListener {
        void onUpdate(PackLab packLab);
    }

    public interface PackLabListenerDouble {
        void onClick(PackLab packLab);

        void onDoubleClick(PackLab packLab);
    }

    public interface GoodsShowViewListener {
        //name:按钮名
        void onButtonSelect(String name, PackItem item);
    }

    public interface PackItemViewListener {
        void onButtonClick();
    }
}
