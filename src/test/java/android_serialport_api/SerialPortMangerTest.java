/*
 * Checks the shared port registry against an Mcu that holds the other end of a pty pair. A port
 * opened twice returns one object and stays usable until it is closed twice. Listeners receive
 * what the Mcu replies and stop once removed, even when one removes itself inside its callback.
 * release drops every port, and unknown, empty or unopenable paths are refused with the exception
 * types asserted here. Each test builds its Mcu before opening, so the node already exists under
 * serialport.root.
 */
package android_serialport_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.example.guoweionoff.AppTest;
import com.example.guoweionoff.Mcu;

import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.InvalidParameterException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Job 10: shared ports, listeners on a reader thread, close and release. */
public class SerialPortMangerTest extends AppTest {
    /**
     * Resolved under serialport.root by both Mcu and SerialPort, so the node the Mcu links and the
     * one the registry opens are the same file.
     */
    static final String PORT = "/dev/ttyS5";
    final SerialPortManger ports = SerialPortManger.getInstance();

    /**
     * Checks the exact class, not a subclass, and lets the test go on after the call. fail throws
     * AssertionError, which is an Error rather than an Exception, so the catch does not swallow
     * it.
     */
    static void assertThrows(Class<? extends Exception> expected, Runnable call) {
        try {
            call.run();
            fail("no " + expected.getSimpleName());
        } catch (Exception e) {
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void aPortIsSharedAndClosedByItsLastHolder() throws Exception {
        try (Mcu mcu = new Mcu(PORT)) {
            // The second open, at another baudrate, returns the same object; with two opens, one
            // close must leave the port writable.
            assertSame(ports.openSerialPort(PORT, 9600), ports.openSerialPort(PORT, 115200));
            ports.closeSerialPort(PORT);
            ports.sendMessage(PORT, new byte[]{1, 2});
            // Mcu.read returns hex, so the bytes 1 and 2 read back as 0102.
            assertEquals("0102", mcu.read(2));
            ports.closeSerialPort(PORT);
            // After the second close the port is gone, and sending to it throws instead of
            // reopening it.
            assertThrows(InvalidParameterException.class, () -> ports.sendMessage(PORT, new byte[]{3}));
        }
    }

    @Test
    public void listenersGetWhatTheMcuSendsUntilRemoved() throws Exception {
        try (Mcu mcu = new Mcu(PORT)) {
            ports.openSerialPort(PORT, 9600);
            final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
            SerialPortManger.OnDataReceivedListener listener = (buffer, size) -> heard.add(new String(buffer, 0, size));
            ports.addOnDataReceivedListener(PORT, listener);
            mcu.reply('h', 'i');
            // the reader may get the two bytes in one read or in two
            String got = heard.poll(5, TimeUnit.SECONDS);
            // If the first read carried only h, the second poll adds i; an empty second poll
            // appends null and the check fails.
            if ("h".equals(got)) got += heard.poll(5, TimeUnit.SECONDS);
            assertEquals("hi", got);
            // one removing itself, as a board does once the MCU acknowledges its schedule, leaves the others hearing
            ports.addOnDataReceivedListener(PORT, new SerialPortManger.OnDataReceivedListener() {
                @Override
                public void onDataReceived(byte[] buffer, int size) {
                    // The listener set changes while the reader thread is delivering to it; the
                    // two replies below show the remaining listener still hears.
                    ports.removeOnDataReceivedListener(PORT, this);
                }
            });
            mcu.reply('U');
            assertEquals("U", heard.poll(5, TimeUnit.SECONDS));
            mcu.reply('?');
            assertEquals("?", heard.poll(5, TimeUnit.SECONDS));
            ports.removeOnDataReceivedListener(PORT, listener);
            mcu.reply('!');
            // poll returns null on timeout, so a short wait shows the removed listener added
            // nothing.
            assertEquals(null, heard.poll(500, TimeUnit.MILLISECONDS));

            // release ends the port without a matching closeSerialPort, so the later send is
            // refused.
            SerialPortManger.release();
            assertThrows(InvalidParameterException.class, () -> ports.sendMessage(PORT, new byte[]{3}));
        }
    }

    @Test
    public void portsThatCannotBeUsedAreRefused() throws Exception {
        assertThrows(InvalidParameterException.class, () -> ports.sendMessage("/dev/never", new byte[]{1}));
        assertThrows(InvalidParameterException.class, () -> ports.addOnDataReceivedListener("/dev/never", (b, s) -> { }));
        // An empty path fails with NullPointerException, while an unknown path gets
        // InvalidParameterException; both types are pinned here.
        assertThrows(NullPointerException.class, () -> ports.sendMessage("", new byte[]{1}));
        assertThrows(NullPointerException.class, () -> ports.closeSerialPort(""));
        try {
            // No node exists for ttyS8 under serialport.root, so opening is expected to fail the
            // existence check.
            ports.openSerialPort("/dev/ttyS8", 9600);
            fail();
        } catch (FileNotFoundException expected) {
        }
        // A folder at the node path passes the existence check, but opening streams on it fails
        // with an IOException, which SerialPort rethrows as SecurityException.
        File folder = new File(System.getProperty("serialport.root"), "dev/ttyS9");
        folder.mkdirs();
        try {
            ports.openSerialPort("/dev/ttyS9", 9600);
            fail();
        } catch (SecurityException expected) {
        }
    }
}
