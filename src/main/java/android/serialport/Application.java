/*
 * Custom Application that, at process start, stores itself in the static app field, starts a
 * background HandlerThread whose Handler is shared through sThreadHandler, and gets the Device
 * instance, logging its concrete class name when one is returned.
 */
package android.serialport;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.example.guoweionoff.device.Device;

public class Application extends android.app.Application {
    public static Application app;
    public static Device mDevice;
    public static Handler sThreadHandler;
    @Override
    public void onCreate() {
        super.onCreate();

        app = this;

        HandlerThread mHandlerThread = new HandlerThread("handler-thread"); //工作线程
        mHandlerThread.start();
        sThreadHandler = new Handler(mHandlerThread.getLooper());


        //加载需要的驱动设备
        mDevice = Device.getInstance(this);
        if (mDevice != null) {
            Log.i("device", " ---- " + mDevice.getClass().getSimpleName()) ;
        }
    }

}
