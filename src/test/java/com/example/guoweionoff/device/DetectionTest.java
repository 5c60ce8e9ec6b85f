/*
 * Checks which Device subclass each Build identity yields, compared by simple class name. detect
 * first clears the board kept in Device's static field, then builds a new one from manufacturer,
 * model and product.
 */
package com.example.guoweionoff.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.guoweionoff.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;

/** Job 8: the board is chosen by its Build identity. */
public class DetectionTest extends AppTest {

    String detect(String manufacturer, String model, String product) throws Exception {
        forgetBoard();
        Device device = useBoard(manufacturer, model, product);
        return device == null ? null : device.getClass().getSimpleName();
    }

    @Test
    public void eachKnownIdentityGetsItsBoard() throws Exception {
        // Device_ZC_H3 sends a frame on its port as it is created
        File h3Port = new File(System.getProperty("serialport.root"), "dev/ttyS0");
        h3Port.getParentFile().mkdirs();
        h3Port.delete();
        // An empty file at dev/ttyS0 under serialport.root gives that board a node to write its
        // frame to.
        h3Port.createNewFile();

        assertEquals("DeviceGuoWei_DS181", detect("Allwinner", "QUAD-CORE R18 ads", "tulip_ads"));
        assertEquals("Device_ZC_MD_AD320", detect("rockchip", "AD320", "rk3288"));
        assertEquals("Device_ZC_MD_ADxxx", detect("unknown", "SoftwinerEvb", "sugar_ad206"));
        assertEquals("Device_ZC_A83_DS83X", detect("Allwinner", "DS83X", "octopus_perf"));
        assertEquals("DeviceGuoWei", detect("unknown", "SoftwinerEvb", "wing_mbox203"));
        assertEquals("Device_MR_M3X_A64", detect("Allwinner", "M3X(A64)", "tulip_p1"));
        assertEquals("DeviceMeiRui", detect("Allwinner", "M7", "octopus_f1"));
        assertEquals("Device_ZC_H3", detect("Allwinner", "dolphin", "dolphin_fvd_p1"));
        h3Port.delete();
        // This identity yields no board until the Build board is set to rk30sdk.
        assertNull(detect("rockchip", "rk3188", "rk3188"));
        ShadowBuild.setBoard("rk30sdk");
        assertEquals("Device_LingYi31A", detect("rockchip", "rk3188", "rk3188"));
        assertNull(detect("robolectric", "robolectric", "robolectric"));
        // An unknown identity yields null until the ro.pinhe.version property is set to this
        // value.
        ShadowSystemProperties.override("ro.pinhe.version", "ZC-20D-1.2");
        assertEquals("Device_ZC_20xx", detect("robolectric", "robolectric", "robolectric"));
    }
}
