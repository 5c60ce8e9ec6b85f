package com.example.guoweionoff;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper: plays a board's MCU. socat makes a pty pair whose one end stands at the board's port
 * node under serialport.root, before the board opens it; the MCU reads and writes the other end.
 */
public class Mcu implements Closeable {
    private final Process socat;
    private final FileInputStream in;
    private final FileOutputStream out;

    public Mcu(String port) throws Exception {
        // port is absolute, such as "/dev/ttyS5", and is joined under the root. The MCU's own end
        // is the same path plus ".mcu".
        File node = new File(System.getProperty("serialport.root"), port);
        File end = new File(node.getPath() + ".mcu");
        node.getParentFile().mkdirs();
        // Old links are removed so the wait below only sees the links made by this socat.
        node.delete();
        end.delete();
        // raw and echo=0 pass bytes through unchanged and do not echo them back to the sender.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + node, "pty,raw,echo=0,link=" + end)
                .inheritIO().start();
        // Waits up to 5 s for both links. If they never appear, opening end below throws.
        long deadline = System.currentTimeMillis() + 5000;
        while (!(node.exists() && end.exists()) && System.currentTimeMillis() < deadline) Thread.sleep(20);
        in = new FileInputStream(end);
        out = new FileOutputStream(end);
    }

    /** The next n bytes the board sent, as hex; fails after 5 s without them. */
    public String read(int n) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        // Waits for all n bytes before reading any, so read never blocks.
        while (in.available() < n) {
            if (System.currentTimeMillis() > deadline) throw new IOException("MCU got " + in.available() + " of " + n + " bytes");
            Thread.sleep(10);
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < n; i++) hex.append(String.format("%02X", in.read()));
        return hex.toString();
    }

    /** Whether the board sent anything more. */
    public boolean quiet() throws Exception {
        return in.available() == 0;
    }

    public void reply(int... bytes) throws IOException {
        // OutputStream.write keeps only the low 8 bits of each int, so reply('h', 'i') sends two
        // bytes.
        for (int b : bytes) out.write(b);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socat.destroy();
        in.close();
        out.close();
    }
}
