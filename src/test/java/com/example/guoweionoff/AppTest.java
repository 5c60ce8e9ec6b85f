package com.example.guoweionoff;

import android.os.Environment;
import android.serialport.Application;

import android_serialport_api.SerialPortManger;

import com.example.guoweionoff.device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * Test helper. Robolectric keeps the app's static state for the whole sandbox, so each test starts
 * with the config under its own external storage, as a first start would, and with no board.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshConfig() throws InterruptedException {
        // tests read the wall clock in minutes: keep clear of the minute's turn
        while (Calendar.getInstance().get(Calendar.SECOND) >= 50) Thread.sleep(100);
        // These fields are static and outlive a test, so each test points them at its own external
        // storage.
        Constant.defaultDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/onoffconfig";
        Constant.defaultconfig = Constant.defaultDIR + "/timeconfig";
        Constant.logconfig = Constant.defaultDIR + "/log.txt";
        new File(Constant.defaultDIR).mkdirs();
        // Clearing these makes the app reload the schedule from the fresh config.
        Constant.haveSetOnOff = false;
        Constant.timeTool = null;
    }

    @After
    public void forgetBoard() throws Exception {
        // Device caches its board in a private static field. Clearing it makes the next useBoard
        // detect the board again.
        Field detected = Device.class.getDeclaredField("mDevice");
        detected.setAccessible(true);
        detected.set(null, null);
        Application.mDevice = null;
        Device.mCurrentState = Device.STATE_IDLE;
        SerialPortManger.getInstance();
        SerialPortManger.release();
    }

    /** Detects the board of this identity, as Application.onCreate does. */
    public static Device useBoard(String manufacturer, String model, String product) {
        // The Build identity must be set before Device.getInstance reads it.
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        ShadowBuild.setProduct(product);
        Application.mDevice = Device.getInstance(RuntimeEnvironment.getApplication());
        return Application.mDevice;
    }

    public static void saveSchedule(String shutnew) {
        Tool.saveConfig("shutnew!" + shutnew, Constant.defaultconfig);
    }

    /** What the stand-in su was given since the last call, once it holds the expected lines. */
    public static String su(String expected) throws Exception {
        // Polls up to 500 times at 10 ms, about 5 s, for the log to equal expected. It returns
        // whatever is there even without a match. Deleting the log makes the next call see only
        // new lines, which is why su("") clears it.
        File log = new File(System.getenv("SU_LOG"));
        for (int i = 0; i < 500 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).equals(expected)); i++) {
            Thread.sleep(10);
        }
        String given = log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
        log.delete();
        return given;
    }

    public static String config(String key) {
        // A key missing from the file reads as "".
        return Tool.loadConfig(new String[]{key}, Constant.defaultconfig)[0];
    }
}
