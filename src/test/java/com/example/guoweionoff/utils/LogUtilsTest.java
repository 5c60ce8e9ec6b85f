/*
 * Writes entries through LogUtils and reads the file at Constant.logconfig back as text. One test
 * checks the layout: a date header ending in ->, then entries newest first with their stack
 * traces. The other grows the file past its size limit to check that it is moved aside.
 */
package com.example.guoweionoff.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Toast;

import com.example.guoweionoff.AppTest;
import com.example.guoweionoff.Constant;
import com.example.guoweionoff.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/** Job 12: the file log. */
public class LogUtilsTest extends AppTest {

    static String log() {
        return FileUtils.readString(Constant.logconfig);
    }

    @Test
    public void entriesGoUnderTheirDateNewestFirstWithTheirStacks() {
        LogUtils.appLog2File("first entry");
        LogUtils.appLog2File("with stack", new IllegalStateException("app failure"));
        LogUtils.programLog2File("program", new IllegalArgumentException("program failure"));
        // The toast text is logged as well as shown, and as the newest entry it comes right under
        // the header.
        LogUtils.toast(RuntimeEnvironment.getApplication(), R.string.none, Toast.LENGTH_SHORT);

        String none = RuntimeEnvironment.getApplication().getString(R.string.none);
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        String log = log();
        // The file starts with optional whitespace and a header line ending in " ->", followed by
        // the latest entry.
        assertTrue(log.matches("(?s)\\s*[^\\n]+ ->\\n" + none + "\\n.*"));
        assertTrue(log.indexOf(none) < log.indexOf("program failure"));
        assertTrue(log.indexOf("program failure") < log.indexOf("app failure"));
        assertTrue(log.indexOf("app failure") < log.indexOf("first entry"));
        // The exception line is followed by the first stack frame on its own line, as class and
        // method.
        assertTrue(log.contains("java.lang.IllegalStateException: app failure\n"
                + "com.example.guoweionoff.utils.LogUtilsTest.entriesGoUnderTheirDateNewestFirstWithTheirStacks"));
    }

    @Test
    public void aLogOver3MBMovesToBackAndTheNextEntryStartsAFreshLog() throws Exception {
        LogUtils.appLog2File("old entry");
        RandomAccessFile big = new RandomAccessFile(Constant.logconfig, "rw");
        // 3 MB plus one byte, that is 3145729, just over the limit.
        big.setLength(3 * 1024 * 1024 + 1);
        big.close();
        // This write moves the whole file to .back unchanged and starts a fresh log holding only
        // the new entry.
        LogUtils.appLog2File("new entry");

        File back = new File(Constant.logconfig + ".back");
        assertEquals(3 * 1024 * 1024 + 1, back.length());
        assertTrue(FileUtils.readString(back.getPath()).contains("old entry"));
        String log = log();
        assertTrue(log.contains("new entry"));
        assertTrue(log.length() < 200);
    }
}
