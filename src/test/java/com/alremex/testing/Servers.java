package com.alremex.testing;

import stubs.webservice.StubWebService;

import java.io.IOException;
import java.net.BindException;

/**
 * The servers the app talks to. The stand-in web service runs in this process on its one port;
 * while another run on this machine holds the port, this waits for it (up to ten minutes). The
 * Parse Server is started beforehand by run.sh (stubs/parse-server/start.sh).
 */
public final class Servers {

    private Servers() {
    }

    public static void startWebService() throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + 10 * 60 * 1000;
        while (true) {
            try {
                StubWebService.start();
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(2000);
            }
        }
    }
}
