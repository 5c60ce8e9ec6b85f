/*
 * Uses the vendor SmdtManager for timed power switching, watchdog, reboot and shutdown.
 * setPowerOnOff first cancels the schedule saved in config, then programs the stored off and on
 * times. It does this only when the off time falls on today's date.
 */
package com.example.guoweionoff.device.guowei;

import android.app.smdt.SmdtManager;
import android.content.Context;
import android.text.TextUtils;

import com.example.guoweionoff.Constant;
import com.example.guoweionoff.Tool;
import com.example.guoweionoff.device.Device;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceGuoWei_DS181 extends Device {
  public static final String DEVICE = "Allwinner-QUAD-CORE R18 ads-tulip_ads";
  private SmdtManager smdt;

  public DeviceGuoWei_DS181(Context mContext) {
    super(mContext);
    smdt = SmdtManager.create(mContext);
    feedDogTimeout = 20000;
  }

  @Override
  public void setPowerOnOff() {
    cancelPowerOnOff();
    SimpleDateFormat fm = new SimpleDateFormat("HH:mm"); 
    SimpleDateFormat fmymd = new SimpleDateFormat("yyyyMMdd"); 
    String yyyyMMdd = fmymd.format(new Date());
    
    String offTime_yyyyMMdd = fmymd.format(mTimeOff);
    // If the off time is tomorrow, the dates differ and nothing is programmed, but the old
    // schedule has already been cancelled.
    if (yyyyMMdd.equals(offTime_yyyyMMdd)) {
      String offTime = fm.format(mTimeOff);
      String onTime = fm.format(mTimeOn);
      // Passes "1" here and "0" in cancelPowerOnOff for the same pair of HH:mm times.
      smdt.smdtSetTimingSwitchMachine(offTime,onTime,"1");
    }
  }
  
  @Override
  public void enableWatchDog() {
    int a = smdt.smdtWatchDogEnable((char) 1);
    int c = (a -1);
  }
  @Override
  public void disableWatchDog() {
    smdt.smdtWatchDogEnable((char) 0);
  }
  @Override
  public void feedWatchDog() {
    smdt.smdtWatchDogFeed();
  }

 


  @Override
  public void reboot() {
    smdt.smdtReboot("reboot");
  }

  @Override
  public void powerOff() {
    smdt.shutDown();
  }

  @Override
  public void cancelPowerOnOff() {
    // The saved entry holds "off*on" epoch millis. Nothing is sent when it is "-1*-1" or empty;
    // otherwise both values are formatted as HH:mm and passed with "0".
    String[] offOnTimeConfig = { "off_on_time", };
    String[] mTime = Tool.loadConfig(offOnTimeConfig,Constant.defaultconfig);

    String[] split = mTime[0].split("\\*");
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    if (!"-1*-1".equals(mTime[0]) && !TextUtils.isEmpty(mTime[0])) {
      String off = sdf.format(Long.parseLong(split[0]));
      String on = sdf.format(Long.parseLong(split[1]));
      smdt.smdtSetTimingSwitchMachine(off,on,"0");
    }
  }

}
