/*
 * Schedules power on and off for one board by passing hour and minute offsets to native posix
 * calls on the /dev/McuCom device. Reboot uses the shell helper, and one GPIO pin is read
 * directly.
 */
package com.example.guoweionoff.device.guowei;

import android.content.Context;
import android.os.Gpio;
import android.util.Log;

import com.example.guoweionoff.device.Device;
import com.xboot.stdcall.posix;

import java.io.Console;
import java.util.Calendar;

public class DeviceGuoWei extends Device  {
	public static final String DEVICE = "guowei:unknown-SoftwinerEvb-wing_mbox203,";

	private static final String TAG = DeviceGuoWei.class.getSimpleName();
	private Console console;
	private String AH_PATH = "/sys/devices/platform/disp/hdmi_ctrl";
	public DeviceGuoWei(Context mContext) {
		super(mContext);
	}

	
	

	@Override
	public void cancelPowerOnOff() {
		super.cancelPowerOnOff();

			try {
				// Passes fixed arguments, ending in 0 where scheduling passes 3, after the base
				// method has cleared the stored times.
				setPowerOnOff((byte)0, (byte)5, (byte)0, (byte)5, (byte)0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}




	@Override
	public void setPowerOnOff() {
		if (mTimeOn != -1 && mTimeOff != -1) {
			Calendar srcCalendar = Calendar.getInstance();
			long nowTime = srcCalendar.getTimeInMillis();
			long disSeconds;
			// The off offset is counted from now, and the on offset from the off time. For
			// example, 5400 s until off gives off_h 1 and off_m 30, and 28800 s between off and on
			// gives 8 and 0. Leftover seconds are dropped, and the byte cast wraps hours above
			// 127.
			disSeconds = (mTimeOff - nowTime)/1000;
			byte off_h =  (byte) (disSeconds / 3600);
			byte off_m = (byte) ((disSeconds/ 60)%60);

			disSeconds = (mTimeOn - mTimeOff)/1000;
			byte startTime_h = (byte) (disSeconds / 3600);
			byte startTime_m = (byte) ((disSeconds/ 60)%60);
			Log.e("\u934f\u866b\u6e80",off_h+"-"+off_m);
			Log.e("\u5bee\ufffd\u93c8\ufffd",startTime_h+"-"+startTime_m);



			try {

				setPowerOnOff(startTime_h, startTime_m, off_h, off_m, (byte) 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	private int setPowerOnOff(byte statime_hour, byte startime_minute, byte shutime_hour, byte shutime_minute, byte ishavestarttime) {
		int fd;
		
		fd = posix.open("/dev/McuCom", 3, 0666);
		posix.poweronoff( statime_hour,  startime_minute,  shutime_hour, shutime_minute,  ishavestarttime, fd);
		posix.close(fd);
		// Returns 0 whatever the native calls did.
		return 0;
	}


	@Override
	public void reboot() {
		reboot_native();

	}

	@Override
	public int readGpioValue(int pin){
		if(pin == 2){
			return Gpio.readGpio('H', 11);
		}
		return 0;
	}



}
