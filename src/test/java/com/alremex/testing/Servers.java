package com.alremex.testing;

import stubs.webservice.StubWebService;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The servers the app talks to. The stand-in web service runs in this process on its one port;
 * while another run on this machine holds the port, this waits for it (up to ten minutes). The
 * Parse Server is started beforehand by run.sh (stubs/parse-server/start.sh).
 */
public final class Servers {

    private static boolean started;

    private Servers() {
    }

    public static synchronized void startWebService() throws IOException, InterruptedException {
        if (started) {
            return;
        }
        long end = System.currentTimeMillis() + 10 * 60 * 1000;
        while (true) {
            try {
                if (!portTaken()) {
                    StubWebService.start();
                    started = true;
                    return;
                }
            } catch (BindException e) {
                // taken between the look and the start
            }
            if (System.currentTimeMillis() > end) {
                throw new BindException("Port " + StubWebService.PORT + " stays taken");
            }
            Thread.sleep(2000);
        }
    }

    private static boolean portTaken() {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), StubWebService.PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
