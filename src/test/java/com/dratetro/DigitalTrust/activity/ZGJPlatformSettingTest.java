package com.dratetro.DigitalTrust.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dratetro.DigitalTrust.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The kiosk settings: one tile per system settings page, plus the in-app update screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZGJPlatformSettingTest {

    @Test
    public void eachTileOpensItsSettingsScreen() {
        Activity settings = Robolectric.buildActivity(ZGJPlatformSetting.class).setup().get();
        RecyclerView tiles = settings.findViewById(R.id.rc_platform_setting);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1280, 400);
        assertEquals(5, tiles.getAdapter().getItemCount());

        String[] actions = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Settings.ACTION_BLUETOOTH_SETTINGS, null, Settings.ACTION_SETTINGS};
        for (int i = 0; i < actions.length; i++) {
            tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent started = shadowOf(settings).getNextStartedActivity();
            if (actions[i] == null) {
                assertEquals(ZGJPlatformUpdate.class.getName(), started.getComponent().getClassName());
            } else {
                assertEquals(actions[i], started.getAction());
            }
        }

        settings.findViewById(R.id.img_platform_setting_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
