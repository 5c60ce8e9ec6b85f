/*
 * Shares one open SerialPort per device path among all callers, keyed by the MD5 text of the path,
 * and counts opens so that the port closes only when its last user closes it. Each shared port can
 * own a reader thread, started by the first data listener, that reads chunks of up to 64 bytes and
 * hands each chunk to every registered listener on that thread. A path must be opened before
 * sendMessage or a listener call; otherwise they throw InvalidParameterException. release() closes
 * every port at once, whatever the counts.
 */
package android_serialport_api;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SerialPortManger {

    private static SerialPortManger sSerialPortManger ;
    private Map<String , SerialPortItem> mSerialPortItemMap = new HashMap<>();

    /**
     * Creates the instance on first call and returns that same object afterwards, so all callers
     * share one port map.
     */
    public static SerialPortManger getInstance() {
        if (sSerialPortManger == null) sSerialPortManger = new SerialPortManger() ;
        return sSerialPortManger ;
    }


    /**
     * Opens with flags 0.
     */
    public SerialPort openSerialPort(String path, int baudrate) throws SecurityException, IOException, InvalidParameterException {
        return openSerialPort(path, baudrate, 0) ;
    }

    /**
     * 根据串口地址打开串口
     * @param path 串口地址
     * @param baudrate 串口波特率
     * @return 串口对象
     */
    public synchronized SerialPort openSerialPort(String path, int baudrate , int flags) throws SecurityException, IOException, InvalidParameterException {
        if (TextUtils.isEmpty(path) || baudrate < 1) throw new InvalidParameterException() ;
        SerialPortItem serialPortItem = null ;

        //以 path 的 MD5 作为键
        final String hash = MessageDigestUtils.getHashKeyByMD5(path);
        serialPortItem = mSerialPortItemMap.get(hash) ;

        // Only the first open of a path creates the SerialPort; later opens reuse it, and the
        // baudrate and flags they pass are ignored, so the first caller's settings stay in effect.
        if (serialPortItem == null) {
            serialPortItem = new SerialPortItem() ;
            // If the SerialPort constructor throws, nothing is put in the map and no count is
            // raised.
            serialPortItem.mSerialPort = new SerialPort(new File(path), baudrate, flags);
            mSerialPortItemMap.put(hash , serialPortItem) ;
        }

        // Every successful open must be paired with one closeSerialPort call for the port to be
        // released.
        serialPortItem.mUseHandle ++ ;
        return serialPortItem.mSerialPort ;
    }

    /**
     * 根据串口地址关闭串口
     * @param path 串口地址
     */
    public synchronized void closeSerialPort(String path) {
        if (TextUtils.isEmpty(path)) throw new NullPointerException("\u7ecc\u54c4\u74e7\u7ed7\ufffd") ;
        final String hash = MessageDigestUtils.getHashKeyByMD5(path);
        SerialPortItem serialPortItem = mSerialPortItemMap.get(hash) ;

        if (serialPortItem != null) {
            // After two opens, the first close leaves the count at 1 and keeps the port; the
            // second reaches 0 and tears it down. The entry leaves the map first, so a later open
            // of the path creates a new port. Closing a path that is not open does nothing.
            if (--serialPortItem.mUseHandle <= 0) {
                mSerialPortItemMap.remove(hash) ;
                // The reader thread is flagged to quit and interrupted before the port is closed.
                if (serialPortItem.mReadThread != null) {
                    serialPortItem.mReadThread.isQuit = true ;
                    serialPortItem.mReadThread.interrupt();
                }
                serialPortItem.mSerialPort.close();
            }
        }
    }

    /**
     * 发送数据
     * @param path 串口地址
     * @param buffer 串口数据
     */
    public synchronized void sendMessage(String path , byte[] buffer) {
        if (TextUtils.isEmpty(path)) throw new NullPointerException("\u7ecc\u54c4\u74e7\u7ed7\ufffd") ;
        SerialPortItem serialPortItem = null ;
        final String hash = MessageDigestUtils.getHashKeyByMD5(path);
        serialPortItem = mSerialPortItemMap.get(hash) ;

        if (serialPortItem == null) throw new InvalidParameterException("\u7487\u5cf0\u539b\u9352\u6d98\u7f13\u6d93\u63d2\u5f5b\u7481\u60e7\ue62c") ;

        try {
            // Write errors are printed and swallowed, so the caller gets no failure signal.
            serialPortItem.mSerialPort.getOutputStream().write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭并释放所有串口
     */
    public static void release() {
        // Ignores use counts and stops every reader. It reads the static instance, so getInstance
        // must have run first.
        for (Map.Entry<String , SerialPortItem> entry : sSerialPortManger.mSerialPortItemMap.entrySet()) {
            SerialPortItem serialPortItem = entry.getValue() ;
            if (serialPortItem != null) {
                if (serialPortItem.mReadThread != null) {
                    serialPortItem.mReadThread.isQuit = true ;
                    serialPortItem.mReadThread.interrupt();
                }
                serialPortItem.mSerialPort.close();
            }
        }
        sSerialPortManger.mSerialPortItemMap.clear();
    }

    /**
     * The first listener on a path starts that path's reader thread.
     */
    public void addOnDataReceivedListener(String path , OnDataReceivedListener listener) {
        if (TextUtils.isEmpty(path)) throw new NullPointerException("\u7ecc\u54c4\u74e7\u7ed7\ufffd");
        SerialPortItem serialPortItem = null;
        final String hash = MessageDigestUtils.getHashKeyByMD5(path);
        serialPortItem = mSerialPortItemMap.get(hash);
        if (serialPortItem == null) throw new InvalidParameterException("\u7487\u5cf0\u539b\u7039\u70b0\u7de5\u9356\u6826\u8986\u9359\uff48\ue195\u6fb6\ufffd");
        serialPortItem.addOnDataReceivedListener(listener);
    }


    public synchronized void removeOnDataReceivedListener(String path , OnDataReceivedListener listener) {
        if (TextUtils.isEmpty(path)) throw new NullPointerException("\u7ecc\u54c4\u74e7\u7ed7\ufffd") ;
        SerialPortItem serialPortItem = null ;
        final String hash = MessageDigestUtils.getHashKeyByMD5(path);
        serialPortItem = mSerialPortItemMap.get(hash) ;
        if (serialPortItem == null) throw new InvalidParameterException("\u7487\u5cf0\u539b\u7039\u70b0\u7de5\u9356\u6826\u8986\u9359\uff48\ue195\u6fb6\ufffd") ;
        serialPortItem.removeOnDataReceivedListener(listener);
    }



    private class SerialPortItem {

        int mUseHandle ;             //对象被使用的次数
        SerialPort mSerialPort ;

        /**
         * Created by the first listener and dropped when the last listener is removed, so a
         * listener added after that starts a new thread.
         */
        ReadThread mReadThread ;
        List<OnDataReceivedListener> mOnDataReceivedListenerList = new CopyOnWriteArrayList<>() ;

        public void addOnDataReceivedListener(OnDataReceivedListener listener) {
            if (mReadThread == null) {
                mReadThread = new ReadThread();
                mReadThread.start();
            }
            mOnDataReceivedListenerList.add(listener) ;
        }

        public void removeOnDataReceivedListener(OnDataReceivedListener listener) {
            mOnDataReceivedListenerList.remove(listener);
            // The thread is only flagged, not interrupted, so it exits at its next check of the
            // flag, after any read in progress returns.
            if (mOnDataReceivedListenerList.size() <= 0 && mReadThread != null) {
                mReadThread.isQuit = true;
                mReadThread = null;
            }
        }

        private class ReadThread extends Thread {
            /**
             * Volatile so that the loop sees a flag set from another thread.
             */
            private volatile boolean isQuit = false ;
            @Override
            public void run() {
                super.run();
                int size ;
                byte[] buffer ;

                while (!isQuit) {
                    // A new array for each read, so a listener may keep the array it is given;
                    // only its first size bytes are valid.
                    buffer = new byte[64] ;
                    try {
                        if (mSerialPort != null) {
                            // A result of zero or less delivers nothing, and the loop goes on.
                            size = mSerialPort.getInputStream().read(buffer);
                            if (size > 0 ) {
                                // Listeners run on the reader thread over a snapshot of the list,
                                // so a listener may remove itself or another.
                                for (OnDataReceivedListener listener : mOnDataReceivedListenerList) {
                                    listener.onDataReceived(buffer, size);
                                }
                            }
                        } else {
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called on the reader thread; size is the number of valid bytes at the start of buffer.
     */
    public interface OnDataReceivedListener {
        void onDataReceived(final byte[] buffer, final int size);
    }

}
