/*
 * Stand-in for the board's firmware: the GPIO access of GuoWei boards. It reads no pin; each call
 * is written with its arguments to android.util.Log under "Gpio", and the line reads 0.
 */
package android.os;

import android.util.Log;

public class Gpio {
    public static int readGpio(char port, int line) {
        Log.i("Gpio", "readGpio " + port + " " + line);
        return 0;
    }
}
