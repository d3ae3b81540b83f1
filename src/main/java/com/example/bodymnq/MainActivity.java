package com.example.bodymnq;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.example.bodymnq.net.CheckListener;
import com.example.bodymnq.net.CheckVersion;
import com.example.bodymnq.player.PlayerData;
import com.example.bodymnq.player.PlayerUnit;

public class MainActivity extends Activity {
    private FrameLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApp.topMenu = findViewById(R.id.main_top);
        pages = findViewById(R.id.main_pages);
        MainMenu bottomMenu = findViewById(R.id.main_bottom);
        bottomMenu.setListener((name, old) -> showPage(name));
        //同步游戏表后开始游戏
        CheckVersion.getVersion(new CheckListener.Check() {
            @Override
            public void onSuccess() {
                MyApp.handler.post(() -> start());
            }

            @Override
            public void onFailed() {
                Unit.Print("游戏表同步失败");
            }
        });
    }

    private void start() {
        PlayerData data = new PlayerData();
        MyApp.body = data.getPlayerBody();
        //顶部菜单只等待 playerData,所以先设置 playerAttack
        MyApp.playerAttack = PlayerUnit.GetPlayerAttack(data);
        MyApp.playerData = data;
    }

    //显示该名字的页面(页面的 tag 为底部菜单的名字)
    private void showPage(String name) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            page.setVisibility(name.equals(page.getTag()) ? View.VISIBLE : View.GONE);
        }
    }
}
