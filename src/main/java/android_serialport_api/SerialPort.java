package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial port node opened for reading and writing. The node keeps its own line settings, so the
 * baudrate and flags are not applied here. When the system property serialport.root is set, the
 * node is looked up under that folder (/dev/ttyS7 becomes root/dev/ttyS7); on a board it is unset.
 */
public class SerialPort {

    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    /**
     * Resolves the node under serialport.root when that property is set. A missing node throws
     * FileNotFoundException. A node that exists but cannot be opened for both reading and writing
     * throws SecurityException, with the IOException as its cause.
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        String root = System.getProperty("serialport.root");
        if (root != null) {
            device = new File(root, device.getPath());
        }
        if (!device.exists()) {
            throw new FileNotFoundException(device.getPath());
        }
        try {
            mFileInputStream = new FileInputStream(device);
            mFileOutputStream = new FileOutputStream(device);
        } catch (IOException e) {
            // Closes whichever stream was already opened before the failure, so its descriptor is
            // not left open.
            close();
            throw new SecurityException("cannot read and write " + device.getPath(), e);
        }
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    /**
     * The null checks let the constructor call this when only the input stream, or neither stream,
     * was opened.
     */
    public void close() {
        try {
            if (mFileInputStream != null) mFileInputStream.close();
            if (mFileOutputStream != null) mFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
