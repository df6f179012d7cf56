package com.alremex.testing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app in its host, a fresh install started from the launcher, with the stand-in web
 * service started here, and plays a script of what a user does (run.sh passes it as
 * -Ddriver.script). After each step it prints the screen.
 *
 * <pre>
 * tap ID|"text"|"link"   type ID "text"        pick ID "entry"|N     drawer ITEM_ID|"title"
 * menu ITEM_ID           longpress ID|"text"   back                  wait SECONDS
 * link URI (opens a link the app takes)          shot FILE.png
 * touch ID|"text" X Y [X Y]... (tap, or drag through the points, in pixels of the view)
 * hold ID|"text" X Y (long press)     location LAT LON (the device's fix)     allow (a permission)
 * heading DEGREES (the phone pointed at a compass bearing)
 * launch (the app's icon again)
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {

    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Test
    public void run() throws Exception {
        String script = System.getProperty("driver.script");
        if (script == null || script.isEmpty()) {
            return;
        }
        Servers.startWebService();
        Device device = new Device().launch();
        System.out.println("== start\n" + device.describe());
        try (BufferedReader in = new BufferedReader(new FileReader(script))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("== " + line);
                try {
                    step(device, words(line));
                } catch (RuntimeException e) {
                    System.out.println("  !! " + e);
                }
                System.out.println(device.describe());
            }
        }
    }

    private static List<String> words(String line) {
        List<String> out = new ArrayList<>();
        Matcher m = WORD.matcher(line);
        while (m.find()) {
            out.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return out;
    }

    private static float[] numbers(List<String> w) {
        float[] out = new float[w.size() - 2];
        for (int i = 2; i < w.size(); i++) {
            out[i - 2] = Float.parseFloat(w.get(i));
        }
        return out;
    }

    private static void step(Device device, List<String> w) throws Exception {
        switch (w.get(0)) {
            case "tap": device.tap(w.get(1)); break;
            case "longpress": device.longPress(w.get(1)); break;
            case "type": device.type(w.get(1), w.get(2)); break;
            case "pick": device.pick(w.get(1), w.get(2)); break;
            case "drawer": device.drawer(w.get(1)); break;
            case "menu": device.menu(w.get(1)); break;
            case "back": device.back(); break;
            case "link": device.link(w.get(1)); break;
            case "touch": device.touch(w.get(1), false, numbers(w)); break;
            case "hold": device.touch(w.get(1), true, numbers(w)); break;
            case "location": device.location(Double.parseDouble(w.get(1)), Double.parseDouble(w.get(2))); break;
            case "allow": device.allow(); break;
            case "heading": device.heading(Double.parseDouble(w.get(1))); break;
            case "launch": device.launch(); break;
            case "wait": device.settle((long) (Double.parseDouble(w.get(1)) * 1000)); break;
            case "shot": device.screenshot(new File(w.get(1))); break;
            default: throw new IllegalArgumentException("Unknown command " + w.get(0));
        }
    }
}
