/*
 * Schedules power-on through a microcontroller on /dev/ttyS3, and power-off through a delayed
 * handler message that broadcasts a shutdown action. writeOnTimeToMC sends a nine-byte frame and
 * keeps one ReadThread reading. A byte other than 0x55 starts a timer that resends the wake time
 * every second. A 0x55 stops the reader and the timer and posts a message that interrupts the
 * thread. The port and its streams are static, so every instance shares them.
 */
package com.example.guoweionoff.device.meirui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.example.guoweionoff.device.Device;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Device_MR_M3X_A64 extends Device {
	public static final String DEVICE = "Allwinner-M3X(A64)-tulip_p1";

	public static final String TAG = Device_MR_M3X_A64.class.getSimpleName();
	public static SerialPort mr_m3x_a64SerialPort;
	public static ReadThread mReadThread;
	public static InputStream mInputStream;
	public static OutputStream mOutputStream;

	private int onTimes, offTimes;
	/**
	 * Set on the writing thread and cleared on the reader, hence volatile.
	 */
	private volatile boolean mFlag;
	private Timer timer;

	/**
	 * On a failed open the static streams stay as they were; a null output stream makes writes log
	 * only, and a null input stream ends the reader.
	 */
	public Device_MR_M3X_A64(Context context) {
		super(context);
		try {
			mr_m3x_a64SerialPort = this.getSerialPort();
			mOutputStream = mr_m3x_a64SerialPort
					.getOutputStream();
			mInputStream = mr_m3x_a64SerialPort.getInputStream();

			Log.i(TAG, "-----------------mReadThread.start");
		} catch (SecurityException e) {
			Log.e(TAG, "-----------------SecurityException");
		} catch (IOException e) {
			Log.e(TAG, "-----------------IOException");
		} catch (InvalidParameterException e) {
			Log.e(TAG, "-----------------InvalidParameterException");
		}
	}

	@Override
	public void setPowerOnOff() {
		setPowerOn();
		setPowerOff();
	}

	public void writeOnTimeToMC(int on_off, long seconds) {
		try {
			byte[] mBuffer = longToByteArray(on_off, seconds);
			Log.e(TAG, "writeOnTimeToMC--------time=" + seconds);
			for (int i = 0; i < mBuffer.length; i++) {
				Log.i(TAG, "BUFFER-----HASHCODE=" + mBuffer[i]);
			}

			// One reader at a time: a resend keeps the running one, and a write after an
			// acknowledged set, which ended it, starts a new one.
			mFlag = true;
			if (mReadThread == null || !mReadThread.isAlive()) {
				mReadThread = new ReadThread();
				mReadThread.start();
			}
			if (null != mOutputStream) {
				mOutputStream.write(mBuffer);
				Log.e(TAG, "send data 9 byte to serialport.ok");
			} else {
				Log.e(TAG, "mOutputStream:--------null");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ReadThread extends Thread {

		@Override
		public void run() {
			super.run();
			while (mFlag) {
				try {
					// One byte per read, so each reply byte is judged on its own.
					byte[] buffer = new byte[1];
					if (null == mInputStream) {
						return;
					}
					int size = mInputStream.read(buffer);
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							if (buffer[i] != 0x55) {
								// Only the first wrong byte creates the Timer: it resends after 2
								// s, then every second until 0x55 arrives.
								if(timer == null){
									timer = new Timer();
									timer.schedule(new WriteTask(),2000,1000);
								}
								Log.i(TAG,
										"Data error app will resent data==============="
												+ buffer[i]);
							} else if (buffer[i] == 0x55) {
								Log.i(TAG, " Set boot time ok!" + buffer[i]);
								// Clearing mFlag ends the reader; the next write sets it again.
								mFlag = false;
								if (null != timer) {
									timer.cancel();
									timer= null;
									Log.i(TAG,"timer cancel!");
								}
								Message msg = new Message();
								msg.arg1 = 1;
								myHandler.sendMessage(msg);
							}
						}
						Arrays.fill(buffer, (byte) 0);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * Same layout as the other serial boards: a fixed header, the command, the seconds in three
	 * big-endian bytes and a 0x55 trailer. Only the low 24 bits are sent.
	 */
	public static byte[] longToByteArray(int on_off, long seconds) {
		byte[] bytes = new byte[9];
		bytes[0] = 0x00;
		bytes[1] = (byte) 0xAA;

		bytes[2] = (byte) 0xFF;
		bytes[3] = (byte) 0x55;
		bytes[4] = (byte) on_off;
		bytes[5] = (byte) ((seconds >> 16) & 0xFF);
		bytes[6] = (byte) ((seconds >> 8) & 0xFF);
		bytes[7] = (byte) (seconds & 0xFF);
		bytes[8] = (byte) 0x55;
		return bytes;
	}

	public SerialPort getSerialPort() throws SecurityException, IOException,
			InvalidParameterException {
		mr_m3x_a64SerialPort = new SerialPort(new File("/dev/ttyS3"),
				9600, 0);
		return mr_m3x_a64SerialPort;
	}

	public static void closeSerialPort() {
		Log.i(TAG, "closeSerialPort");
		if (mr_m3x_a64SerialPort != null) {
			mr_m3x_a64SerialPort.close();
			mr_m3x_a64SerialPort = null;
		}
	}

	/*
	 * // Set power on at the time of timeon
	 */
	@Override
	public void setPowerOn() {
		// Seconds until mTimeOn plus the seconds past the current minute: one hour ahead at
		// hh:mm:25 gives 3600 + 25 = 3625.
		int sec = new Date().getSeconds();
		onTimes = (int) ((mTimeOn - new Date().getTime())
				/ 1000  + sec);
		writeOnTimeToMC(0x01, onTimes);
		Log.i("dd", "\u6d93\u5b2b\ue0bc\u5bee\ufffd\u93c8\u54c4\u6e6a" + onTimes + "\u7ec9\u6391\u6097");
		
	}

	/*
	 * // Set power off at the time of timeoff
	 */
	@Override
	public void setPowerOff() {
		int sec = new Date().getSeconds();
		// A delay in milliseconds, with the current second count added as milliseconds: two hours
		// ahead at :10 gives 7,200,010 ms. The int cast wraps past Integer.MAX_VALUE ms, about
		// 24.8 days.
		offTimes=(int) (mTimeOff- new Date().getTime()+sec);
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 2;
		// what 2 lets cancelPowerOff remove this message; arg1 2 selects the broadcast in
		// myHandler.
		myHandler.sendMessageDelayed(msg, offTimes);
		Log.i("dd", "\u6d93\u5b2b\ue0bc\u934f\u866b\u6e80\u9366\ufffd" + (offTimes/1000) + "\u7ec9\u6391\u6097");
	}

	@Override
	public void cancelPowerOn() {
		// Sends command 0x00 with the last onTimes, through the same write-and-read path as a set.
		writeOnTimeToMC(0x00, onTimes);
	}

	@Override
	public void cancelPowerOff() {
		myHandler.removeMessages(2);
	}

	/**
	 * The no-argument constructor binds it to the looper of the thread that builds this device.
	 * arg1 1 interrupts the reader and arg1 2 sends the shutdown broadcast.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// 线程退出
				if (mReadThread != null) {
					mReadThread.interrupt();
				}
				Log.i(TAG, "mReadThread exit!");
				break;
			case 2:
				Intent intentSetOff = new Intent();
				intentSetOff.setAction("wits.com.simahuan.shutdown");
				Log.i("dd", "\u9359\u6226\ufffd\u4f77\u7c21\u934f\u866b\u6e80\u9a9e\u630e\u6331");
				mContext.sendBroadcast(intentSetOff);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	class WriteTask extends TimerTask {
		@Override
		public void run() {
			// Recomputes the seconds at each resend, without the extra seconds that setPowerOn
			// adds.
			onTimes = (int) ((mTimeOn - new Date().getTime()) / 1000);
			writeOnTimeToMC(0x01, onTimes);
		}
	}
}
