/*
 * Defines the base device: a static factory picks one vendor subclass for the running board, and
 * the base methods do nothing, returning false or 0 where a value is needed. getInstance reads a
 * system property and the build identity, tries the subclasses in a fixed order, and caches the
 * first match for all later calls. Power scheduling stores the off and on times through
 * setPowerOffAtTime and setPowerOnAtTime, then setPowerOnOff acts on them. Static helpers send
 * shell commands through su and read system properties through reflection.
 */
package com.example.guoweionoff.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.example.guoweionoff.device.guowei.DeviceGuoWei;
import com.example.guoweionoff.device.guowei.DeviceGuoWei_DS181;
import com.example.guoweionoff.device.guowei.Device_ZC_A83_DS83X;
import com.example.guoweionoff.device.maide.Device_LingYi31A;
import com.example.guoweionoff.device.maide.Device_ZC_20xx;
import com.example.guoweionoff.device.maide.Device_ZC_MD_AD320;
import com.example.guoweionoff.device.maide.Device_ZC_MD_ADxxx;
import com.example.guoweionoff.device.meirui.DeviceMeiRui;
import com.example.guoweionoff.device.meirui.Device_MR_M3X_A64;
import com.example.guoweionoff.device.meirui.Device_ZC_H3;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class Device { 
  /**
   * Cached result of getInstance; once set, later calls return it and ignore their context
   * argument.
   */
  private static Device mDevice;
  private static final String TAG = Device.class.getSimpleName();
  public static String sDeviceInfo ;
  
  public static final  String UNIWIN ="uniwin";
  public static boolean isUniWin ;
  public static boolean usbFenpan = false;
  
  public static final String DEVICES_USE_SYSTEM_UID ="Meirui:ZC-10X,ZC-20X,ZC-30X,ZC-10X;Guowei:unknown-SoftwinerEvb-wing_mbox203,;Maide:unknown-SoftwinerEvb-sugar_ad206,Allwinner-UltraOcta A83-octopus_uarmmid,unknown-SoftwinerEvb-sugar_ad102,unknown-SoftwinerEvb-sugar_ad203,";
  
  public static final String DEVICES_NATIVE ="devices:QUAD-CORE R18 ads, TEPAI909A,";
  public static Context mContext;
  public long feedDogTimeout;

  /**
   * Static, so the sleep and wake state is shared by every instance and subclass, unlike sState,
   * which only the *_native helpers use.
   */
  public static int mCurrentState=0;
  public static final int STATE_IDLE=0;
  public static final int	STATE_SLEEPING=1;
  public static final int STATE_RUNNING=3;

  protected int mTargetState=0;
  /**
   * -1 means unset; setPowerOnOff acts only when both times are set.
   */
  protected long mTimeOff=-1, mTimeOn=-1;

  /**
   * Stores the context in a static field, so the most recently built instance's context is the one
   * seen by all code.
   */
  public Device(Context mContext) {
    super();
    Device.mContext = mContext;
  }

  /**
   * The first matching branch wins, so order matters. DEVICE.contains(sDeviceInfo) checks that the
   * subclass's list contains the whole identity: "guowei:unknown-SoftwinerEvb-wing_mbox203,"
   * contains "unknown-SoftwinerEvb-wing_mbox203". If nothing matches, null is returned and not
   * cached, so the next call detects again.
   */
  public static Device getInstance(Context context) {
    if (mDevice != null)  return mDevice;
    
    sDeviceInfo = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.PRODUCT;

    if(sDeviceInfo.toLowerCase().contains(UNIWIN)){
      isUniWin  =  true;
    }
    
    
    // A matching version property beats any build-identity match below.
    String version = Device.getPropStr("ro.pinhe.version");
 
    if (!TextUtils.isEmpty(version) && (version.contains("ZC-20A") || version.contains("ZC-20D") || version.contains("ZC-20E"))) {
      mDevice = new Device_ZC_20xx(context);
    } else if (DeviceGuoWei_DS181.DEVICE.contains(sDeviceInfo)) {
      mDevice = new DeviceGuoWei_DS181(context);
    } else if (Device_LingYi31A.DEVICE.contains(sDeviceInfo) && Device_LingYi31A.DEVICE_BOARD.equals(Build.BOARD)) {
      mDevice = new Device_LingYi31A(context);
    } else if (Device_ZC_MD_AD320.DEVICE.contains(sDeviceInfo)) {
      mDevice = new Device_ZC_MD_AD320(context);
    } else if (Device_ZC_MD_ADxxx.DEVICE.contains(sDeviceInfo)) {
      mDevice = new Device_ZC_MD_ADxxx(context);
    } else if (Device_ZC_A83_DS83X.DEVICE.contains(sDeviceInfo)) {
      mDevice = new Device_ZC_A83_DS83X(context);
    } else if (DeviceGuoWei.DEVICE.contains(sDeviceInfo)) {
      mDevice = new DeviceGuoWei(context);
    } else if (Device_MR_M3X_A64.DEVICE.contains(sDeviceInfo)) {
      mDevice = new Device_MR_M3X_A64(context);
    } else if (DeviceMeiRui.DEVICE.contains(sDeviceInfo)) {
      mDevice = new DeviceMeiRui(context);
    } else if (Device_ZC_H3.DEVICE.contains(sDeviceInfo)) {
      mDevice = new Device_ZC_H3(context);
    }
    Log.i(TAG, "--------" + sDeviceInfo + ", " + mDevice);
    return mDevice;
  }
  public void enableWatchDog(){
    
  }
  public void feedWatchDog(){
    
  }
  public void disableWatchDog(){
    
  }
 
   
  public boolean sleep() {
  	return false;
  }
  public boolean wakeup() {
  	return false;
  }

  public void powerOff() {
	  
  }

  public void reboot() {
	  
  }

  public void setPowerOnOff() {
    if (mTimeOn != -1 && mTimeOff != -1) {
      setPowerOn();
      setPowerOff();
    }
  }

  /**
   * Clears the stored times before calling the cancel hooks, so a later setPowerOnOff does nothing
   * until both times are set again.
   */
  public void cancelPowerOnOff() {
    mTimeOn = -1;
    mTimeOff = -1;
    cancelPowerOn();
    cancelPowerOff();
  }

  public void setPowerOff() {

  }

  public void cancelPowerOff() {

  }

  public void setPowerOn() {

  }

  public void cancelPowerOn() {

  }

	public void setPowerOffAtTime(long timeMillis){
		mTimeOff = timeMillis;
	}
	public void setPowerOnAtTime(long timeMillis){
		mTimeOn = timeMillis;
	}


    public int getmCurrentState() {
        return mCurrentState;
    }

    protected static int sState = STATE_IDLE;

  /**
   * Key event 26 is the Android power key, which toggles the screen. The sState guard keeps a
   * repeated call from toggling it back. Because sState starts as IDLE, wakeup_native does nothing
   * until sleep_native has run.
   */
  public static void sleep_native() {
    if (sState == STATE_SLEEPING) return;
    Device.execShell("input keyevent 26");
    sState = STATE_SLEEPING;
  }

  public static void wakeup_native() {
    if (sState != STATE_SLEEPING) {
      return;
    }
    Device.execShell("input keyevent 26");
    sState = STATE_RUNNING;
  }
  

	public static void reboot_native() {
		Device.execShell("reboot");

	}
	public boolean takeScreenshot(String path,String filename) {
		return false;
	}
	public int readGpioValue(int pin) {
		return 0;
	}
	public int setGpioValue(int pin, boolean highLevel) {
		return 0;
	}



	/**
	 * Starts su, writes the command and then exit to its stdin, and returns without waiting for or
	 * reading the process. Any exception is printed and swallowed.
	 */
	public static void execShell(final String cmd) {
    try {
      Process p = Runtime.getRuntime().exec("su");
      OutputStream outputStream = p.getOutputStream();
      DataOutputStream dos = new DataOutputStream(outputStream);
      dos.writeBytes(cmd + "\n");
      dos.flush();
      dos.writeBytes("exit\n");
      dos.flush();
    } catch (Exception e) {
      e.printStackTrace();
    }
	}

  /**
   * Calls the hidden SystemProperties.get(String) through reflection and returns "" if any
   * reflective step throws.
   */
  public static String getPropStr(final String key) {
    String value = "";
    
    if(value == null || "".equals(value)) {
           try {
               final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
               final Method getMethod = systemProperties.getDeclaredMethod("get", String.class);
               value = (String)getMethod.invoke(systemProperties, key);
           }
           catch (Exception e) {
        	   e.printStackTrace();
               value = "";
           }
       }
       return value;
  }
  
  
}
