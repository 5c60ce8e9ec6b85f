/*
 * Holds app-wide mutable settings: the shared TimeTool, config and log paths in an "onoffconfig"
 * folder of external storage, on/off switches, and two durations in milliseconds.
 */
package com.example.guoweionoff;

import android.os.Environment;

import java.io.File;

public class Constant {
    public static CustomTime.TimeTool timeTool;
    public static String defaultDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "onoffconfig";
    public static String defaultconfig = defaultDIR + "/timeconfig";
    public static String logconfig = defaultDIR + "/log.txt";
    public static Boolean haveSetOnOff = false;


    public static boolean setonoff = true;

   public static boolean useWorkTime = true;

    public static long workCloseTime = 3 * 60 * 1000; //3分钟
    public static long workOffsetTime = 4 * 60 * 1000; //4分钟


}
