/*
 * Shows a grid of platform shortcuts and opens the matching system settings screen, or the in-app
 * update screen, when an item is tapped. onCreate binds the views first and then builds the list,
 * adapter and click handling, because initData uses the RecyclerView that initView looks up. Each
 * item's title string is the key the click listener compares against, so a title changed in the
 * list must be changed in the listener too.
 */
package com.dratetro.DigitalTrust.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.adapter.PlatformSettingRcAdapter;
import com.dratetro.DigitalTrust.adapter.RecyclerViewSpacesItemDecoration;
import com.dratetro.DigitalTrust.bean.PlatformSettingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台设置
 */

public class ZGJPlatformSetting  extends AppCompatActivity implements View.OnClickListener{

    private ImageView backImg;
    private RecyclerView settingRc;

    /**
     * Built once in initData; the order of the add calls is the order of the items in the grid.
     */
    private List<PlatformSettingBean> settingBeans;

    private PlatformSettingRcAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_setting);
        initView();
        initData();
    }

    private void initData() {
        settingBeans=new ArrayList<>();
        // The first argument is the title, which the item click listener below also uses to decide
        // which screen to open.
        settingBeans.add(new PlatformSettingBean("wifi",R.drawable.platform_setting_wifi));
        settingBeans.add(new PlatformSettingBean("location",R.drawable.platform_setting_location));
        settingBeans.add(new PlatformSettingBean("blue",R.drawable.platform_setting_blue));
        settingBeans.add(new PlatformSettingBean("update",R.drawable.platform_setting_update));
        settingBeans.add(new PlatformSettingBean("AppSetting",R.drawable.platform_setting_logo));

        adapter=new PlatformSettingRcAdapter(ZGJPlatformSetting.this,settingBeans);
        // Six spans per row with no span lookup set, so all five items fit on one row and one span
        // stays empty.
        GridLayoutManager manager=new GridLayoutManager(ZGJPlatformSetting.this,6);

        settingRc.addItemDecoration(new RecyclerViewSpacesItemDecoration("right_decoration",40));

        settingRc.setLayoutManager(manager);
        settingRc.setAdapter(adapter);

        // Titles are compared with equals, so a title that matches none of the branches is
        // ignored.
        adapter.setOnItemClickListener(new PlatformSettingRcAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, PlatformSettingBean bean) {
                if (bean.getTitle().equals("wifi")) {
                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifiIntent);
                }else if(bean.getTitle().equals("location"))
                {
                    Intent dataIntent =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(dataIntent);

                }else if(bean.getTitle().equals("blue"))
                {
                    Intent blueIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(blueIntent);


                }
                else if(bean.getTitle().equals("update"))
                {
                    // This is the only item that stays inside the app; it opens the update screen
                    // instead of a system settings page.
                    Intent systemIntent = new Intent(ZGJPlatformSetting.this,ZGJPlatformUpdate.class);
                    startActivity(systemIntent);
                }
                else if(bean.getTitle().equals("AppSetting")){
                    Intent dataIntent =new Intent(Settings.ACTION_SETTINGS);
                    startActivity(dataIntent);

                }

            }
        });

    }

    private void initView() {
        settingRc = findViewById(R.id.rc_platform_setting);
        backImg = findViewById(R.id.img_platform_setting_back);
        backImg.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only the back image is registered with this listener, so it is the only case handled.
        switch (view.getId()){
            case R.id.img_platform_setting_back:
                finish();

                break;
        }

    }
}
