package com.torvifen;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.host.SppDeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The screens within three touches of the start, on a phone of 360 by 740 dp: each tap is a
 * touch where the control lies, and no control or text that a screen shows is 0 px or off the
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppRunner.PHONE, shadows = {SppDeviceStandIn.ShadowAdapter.class, SppDeviceStandIn.ShadowDevice.class})
public class LayoutWalkTest
{
    @Test
    public void screensNearTheStartShowEachControlAndTakeItsTouch() throws Exception
    {
        AppRunner phone = new AppRunner();
        phone.start();
        try {
            for (String tap : "eula_cb,Accept,Quit,Don't show again,OK,OK,OK".split(",")) phone.step(tap);
            // the role that a granted licence leaves, which shows every screen
            SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication())
                    .putInt(Global.USER_ROLE, Global.userrole.LORENTZTECH.ordinal());
            for (String tap : ("new_entry_view_pumps_ll,PS2 Demo,Live values,back,Stored data,back,Installation settings,back,"
                    + "Pump control,back,Features,back,Firmware update,back,dashboard_new_dash_layout,back,back,back,OK,"
                    + "new_entry_view_comm_ll,Demo Comm,back,back,OK,"
                    + "new_entry_view_settings_ll,About,back,Savings,back,Pump list,back,back,OK,new_entry_view_sites_ll").split(",")) {
                phone.step(tap);
            }
        } finally {
            phone.stop();
        }
        assertEquals(new ArrayList<String>(), phone.faults);
    }
}
