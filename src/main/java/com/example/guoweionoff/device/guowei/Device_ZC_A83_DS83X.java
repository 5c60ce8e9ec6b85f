/*
 * Inherits GuoWei's MCU power scheduling and reboot, but reaches SmdtManager only through
 * reflection. The class is loaded through the thread context class loader and created with its
 * static create(Context). Each operation looks up its method by name and signature on every call
 * and invokes it on the stored instance. Any exception is printed and becomes false, 0 or no
 * action. Sleep and wake switch the backlight and track the shared mCurrentState.
 */
package com.example.guoweionoff.device.guowei;

import android.content.Context;
import android.util.Log;

import com.example.guoweionoff.device.Device;

import java.lang.reflect.Method;

public class Device_ZC_A83_DS83X extends DeviceGuoWei {
  
  public static final String DEVICE = "Allwinner-DS83X-octopus_perf";
  /**
   * Both stay null if loading fails; later calls then throw inside their try blocks and return
   * their failure values.
   */
  private Object smdt;
  private Class<?> smdtClass;

  public Device_ZC_A83_DS83X(Context mContext) {
    super(mContext);
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    Method method ;
    Method[] declaredMethods ;
    
    try {
      smdtClass =  classLoader.loadClass("android.app.smdt.SmdtManager");
      
      method = smdtClass.getDeclaredMethod("create", Context.class);
      declaredMethods = smdtClass.getDeclaredMethods();
      // Logs every declared method under tag "dd", which shows the signatures the reflective
      // lookups below must match.
      for (Method m : declaredMethods) {
        Log.i("dd","--" + m.toString());
      }
      // create is static, so the receiver passed to invoke is ignored.
      smdt = method.invoke(smdtClass, mContext.getApplicationContext());
      // Set only when creation succeeds.
      feedDogTimeout = 20000;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  @Override
  public boolean sleep() {
    // The unbraced if guards the whole try: when already sleeping, the method returns false and
    // sets no backlight.
    if(mCurrentState!=Device.STATE_SLEEPING)
    try {
    	Method method = smdtClass.getDeclaredMethod("setBackLight",int.class);
			// Backlight 0 here and 1 in wakeup.
			method.invoke(smdt, 0);
			
      mCurrentState = STATE_SLEEPING;
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
  

  @Override
  public boolean wakeup() {
    // Acts only from STATE_SLEEPING; any other state returns false.
    if(mCurrentState==Device.STATE_SLEEPING)
    try {
    	Method method = smdtClass.getDeclaredMethod("setBackLight",int.class);
			method.invoke(smdt, 1);
      mCurrentState = STATE_RUNNING;
      return true;
      } catch (Exception e) {
      e.printStackTrace();
    } 
    
    return false;
  }
  
  

  @Override
  public boolean takeScreenshot(String path,String filename) {
    // Stays true unless lookup or invocation throws; the invoked method's own return value is not
    // checked.
    boolean ret  =  true;
    Method method;
    try {
      method = smdtClass.getDeclaredMethod("smdtTakeScreenshot",String.class,String.class,Context.class);
      method.invoke(smdt, path,filename,mContext.getApplicationContext());
    } catch (Exception e) {
      e.printStackTrace();
      ret = false;
    }
    return ret;
  }
 
  @Override
  public void enableWatchDog(){
    Method method ;
    try {
      method = smdtClass.getDeclaredMethod("smdtWatchDogEnable", char.class);
      method.invoke(smdt, (char)1);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  @Override
  public void feedWatchDog(){
    Method method ;
    try {
      method = smdtClass.getDeclaredMethod("smdtWatchDogFeed");
      method.invoke(smdt);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  @Override
  public void disableWatchDog(){
    Method method ;
    try {
      method = smdtClass.getDeclaredMethod("smdtWatchDogEnable", char.class);
      method.invoke(smdt,(char)0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public int readGpioValue(int pin) {
    int value  = 0;
    try {
      Method method = smdtClass.getDeclaredMethod("smdtReadExtrnalGpioValue", int.class);
      // Tries the generic per-pin read first. If it throws, including a null result failing to
      // unbox, the code falls back to the pin-specific methods. Only pins 1 and 2 have one, so
      // other pins give 0.
      value = (Integer) method.invoke(smdt,pin);
    } catch (Exception e2) {
      // fall back to the per-pin read methods
      Method method;
      try {
        switch (pin) {
        case 1:
            method = smdtClass.getDeclaredMethod("smdtReadExternalGpio1");
            value = (Integer) method.invoke(smdt);
          break;
        case 2:
            method = smdtClass.getDeclaredMethod("smdtReadExternalGpio2");
            value = (Integer) method.invoke(smdt);
          break;
        default:
          break;
        }
        
        
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
  
    return value;
  }
  
  
  @Override
  public int setGpioValue(int pin, boolean highLevel) {
    int value = 0;
    Method method;
    try {
      method = smdtClass.getDeclaredMethod("smdtSetExtrnalGpioValue",int.class,boolean.class);
      // Returns the vendor method's result, or 0 if it throws.
      value = (Integer) method.invoke(smdt,pin,highLevel);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  
  
}
