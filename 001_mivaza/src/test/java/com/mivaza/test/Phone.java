/*
 * Boots one MIDlet in a headless MicroEmulator and plays its user from the test thread. start
 * launches a GameServer asked for port 0 and publishes the port it reports through system
 * properties before the emulator starts. Every key or command goes through input, which queues the
 * action on the display's serial-call thread and blocks until it has run, so inputs interleave
 * with painting. waitFor polls a condition every 50 ms for up to 20 seconds, and the login helpers
 * chain on it to step from the login form to a ready hall.
 */
package com.mivaza.test;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import stub.GameServer;

/**
 * Runs one MIDlet in MicroEmulator without a window, against a stand-in server in this JVM, and
 * acts as its user with keys and soft-key commands. One MIDlet a JVM: its statics live as long.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
    /**
     * Set by start; Player reads its port, so start must run before any Player logs in.
     */
    public static GameServer server;

    public static void start(String game, String midletClass) throws Exception {
        // The host and port are set before Headless.main launches the MIDlet.
        server = new GameServer(game, 0).start();
        System.setProperty("mivaza.server.host", "127.0.0.1");
        System.setProperty("mivaza.server.port", "" + server.getPort());
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", midletClass});
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return access().getCurrent();
    }

    public static String screen() {
        Displayable d = current();
        return d == null ? "" : d.getClass().getSimpleName();
    }

    /** Runs on the emulator's event thread, in turn with painting, as a user's input does. */
    private static boolean input(BooleanSupplier action) {
        // done[0] records that the action has run and done[1] holds its result; the array lets the
        // lambda write both, and it is also the monitor the waiting thread sleeps on.
        boolean[] done = new boolean[2];
        access().getDisplay().callSerially(() -> {
            done[1] = action.getAsBoolean();
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 20000;
            // Waits at most 20 seconds, waking every 100 ms; on a timeout done[1] is still false,
            // so the caller sees the action as failed.
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return done[1];
    }

    public static void key(int keyCode) {
        input(() -> {
            access().keyPressed(keyCode);
            return true;
        });
    }

    private static Command find(String label) {
        // Copies the current UI's command list to an array, then matches labels exactly; returns
        // null when no command carries this label.
        Object[] commands = access().getCurrentUI().getCommandsUI().toArray();
        for (Object ui : commands) {
            Command c = ((CommandUI) ui).getCommand();
            if (c.getLabel().equals(label)) return c;
        }
        return null;
    }

    public static boolean has(String label) {
        return find(label) != null;
    }

    public static int commandType(String label) {
        // Throws NullPointerException when no command has the label, so callers must know it is
        // offered.
        return find(label).getCommandType();
    }

    /** Whether a thread runs the run method of this class. */
    public static boolean running(Class<?> type) {
        // Scans every live thread's whole stack, so a thread anywhere inside a run method of this
        // class counts, not only one whose top frame is run.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(type.getName()) && e.getMethodName().equals("run")) return true;
            }
        }
        return false;
    }

    /** A text that, after this start of its chat line, wraps with two characters left for the next line. */
    public static String wrapsWithTwoLeft(String start, int width) {
        Font font = Font.getDefaultFont();
        StringBuilder text = new StringBuilder();
        // Adds one W per pass while the running width is at most the line width: for a prefix 20
        // wide, W 10 wide and width 50, the widths 20, 30, 40 and 50 give four W's, and the append
        // below makes five.
        for (int lineWidth = font.stringWidth(start); lineWidth <= width; lineWidth += font.charWidth('W')) text.append('W');
        return text.append('W').toString(); // the last W that fits wraps: two are left
    }

    /** Whether the image holds a black pixel from x0 to x1 and y0 to y1, the ends excluded. */
    public static boolean ink(Image image, int x0, int x1, int y0, int y1) {
        // The region packs rows with scan length x1-x0, so ink(img, 3, 4, ...) reads column 3
        // alone; only the RGB bits are compared, so alpha is ignored.
        int[] rgb = new int[(x1 - x0) * (y1 - y0)];
        image.getRGB(rgb, 0, x1 - x0, x0, y0, x1 - x0, y1 - y0);
        for (int p : rgb) {
            if ((p & 0xFFFFFF) == 0) return true;
        }
        return false;
    }

    /** Chooses a soft-key command of the current screen, as its user would, once it is offered. */
    public static void command(String label) {
        // Lookup and action run together inside input, so the label is found and fired on the
        // event thread in one step, and waitFor retries until the command appears; the screen name
        // in the message is taken once, at the call.
        waitFor("command " + label + " on " + screen(), () -> input(() -> {
            Command c = find(label);
            if (c != null) access().commandAction(c, current());
            return c != null;
        }));
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // On timeout, fail names the current screen, plus the text of an Alert if one is showing.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Displayable d = current();
                fail("timed out waiting for " + what + " (screen " + screen() + (d instanceof Alert ? ": " + ((Alert) d).getString() : "") + ")");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void waitForScreen(String simpleName) {
        waitFor(simpleName, () -> screen().equals(simpleName));
    }

    /** The current game screen's countdown, SecondStart or SecondNum, which its class shares. */
    public static long countdown(String field) {
        try {
            // Reads a static field declared on the current screen's own class, hence get(null),
            // and widens it to long through Number.
            java.lang.reflect.Field f = current().getClass().getDeclaredField(field);
            f.setAccessible(true);
            return ((Number) f.get(null)).longValue();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the current game screen's countdown tick as one that read this start before now, on the
     * event thread: the emulator's command list takes no change from two threads at once.
     */
    public static void tick(long start) throws Exception {
        // The method and the screen are both taken from the screen current now, so the reflective
        // call targets that screen even if another one is shown before the event thread runs it.
        java.lang.reflect.Method countDown = current().getClass().getDeclaredMethod("countDown", long.class);
        countDown.setAccessible(true);
        Displayable screen = current();
        input(() -> {
            try {
                countDown.invoke(screen, start);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return true;
        });
    }

    /** Fills the login form's two fields and chooses 登录. */
    public static void login(String user, String password) {
        waitForScreen("HallLoginForm");
        Form form = (Form) current();
        ((TextField) form.get(0)).setString(user);
        ((TextField) form.get(1)).setString(password);
        command("登录");
    }

    /** From the card games' menu to the hall, as the given user. */
    public static void logInFromMenu(String user) {
        key(SELECT);
        enterHall(user);
    }

    /** From the login form to the hall. */
    public static void enterHall(String user) {
        login(user, "pw");
        waitForScreen("HallCanvas");
        // The hall screen can appear before its commands, so callers wait for 退出 before choosing
        // any.
        waitFor("hall commands", () -> has("退出"));
    }
}
