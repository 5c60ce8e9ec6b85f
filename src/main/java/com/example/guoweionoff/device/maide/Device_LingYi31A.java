/*
 * Reuses all of Device_ZC_MD_ADxxx's behaviour unchanged and adds only this board's identifier
 * strings, which hide the parent's DEVICE constant.
 */
package com.example.guoweionoff.device.maide;

import android.content.Context;

public class Device_LingYi31A extends Device_ZC_MD_ADxxx {

    private static final String TAG = Device_LingYi31A.class.getSimpleName();
    public static final String DEVICE_BOARD = "rk30sdk";
    public static final String DEVICE = "rockchip-rk3188-rk3188";

    public Device_LingYi31A(Context mContext) {
        super(mContext);
    }
}
