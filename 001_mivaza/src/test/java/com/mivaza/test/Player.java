/*
 * Connects a plain socket to the test server and speaks its protocol. Outgoing bodies are sent as
 * Base64 of their UTF-8 bytes, and a daemon reader thread splits incoming bytes at 0xFF, decodes
 * each message and appends it to received. await and awaitAny poll that list for up to 20 seconds
 * and remove the first match, so each message is consumed once. login must run after Phone.start,
 * since it reads Phone.server's port.
 */
package com.mivaza.test;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A plain socket client that plays another seat against the stand-in server. */
public class Player {
    private final Socket socket;
    /**
     * Filled by the reader thread and searched by take; both guard it with its own monitor.
     */
    private final List<String> received = new ArrayList<>();
    /**
     * Session id parsed from SLOGIN; say puts it into every command.
     */
    public int sid;

    public Player(int port) throws IOException {
        socket = new Socket("127.0.0.1", port);
        Thread reader = new Thread(this::read);
        reader.setDaemon(true);
        reader.start();
    }

    public static Player login(String name) throws IOException {
        Player p = new Player(Phone.server.getPort());
        p.send("<BODY ID=CLOGIN><USRCODE>" + name + "</USRCODE><USRPWD>pw</USRPWD><GTYPE>0</GTYPE><RID></RID></BODY>");
        // Waits for an SLOGIN containing SUCCESS and parses its SID tag; a missing tag makes
        // parseInt throw.
        p.sid = Integer.parseInt(item(p.await("SLOGIN", "<RESULT>SUCCESS"), "SID"));
        return p;
    }

    private void read() {
        try (InputStream in = socket.getInputStream()) {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                // Bytes accumulate until a 0xFF separator; bytes left without one when the stream
                // ends are dropped.
                if (c != 0xFF) {
                    message.write(c);
                    continue;
                }
                String text = new String(Base64.getDecoder().decode(message.toByteArray()), StandardCharsets.UTF_8);
                message.reset();
                synchronized (received) {
                    received.add(text);
                }
            }
        } catch (IOException e) {
            // the socket was closed
        }
    }

    public void send(String body) throws IOException {
        socket.getOutputStream().write(Base64.getEncoder().encode(body.getBytes(StandardCharsets.UTF_8)));
        socket.getOutputStream().flush();
    }

    /** Sends a command whose body tags follow its ID, filling SID with this player's. */
    public void say(String id, String tags) throws IOException {
        send("<BODY ID=" + id + "><SID>" + sid + "</SID>" + tags + "</BODY>");
    }

    /** Takes the first message received with this ID that holds every given piece of text. */
    public String await(String id, String... contains) {
        return take(m -> {
            // The ID is matched together with the closing bracket of the opening tag, so
            // await("SPLAY") never takes a message whose ID only starts with SPLAY.
            boolean match = m.startsWith("<BODY ID=" + id + ">");
            for (String c : contains) match &= m.contains(c);
            return match;
        }, id + " with " + String.join(", ", contains));
    }

    /** Takes the first message received with any of these IDs. */
    public String awaitAny(String... ids) {
        return take(m -> {
            for (String id : ids) {
                if (m.startsWith("<BODY ID=" + id + ">")) return true;
            }
            return false;
        }, String.join(" or ", ids));
    }

    private String take(java.util.function.Predicate<String> wanted, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            synchronized (received) {
                for (String m : received) {
                    if (wanted.test(m)) {
                        // Removing inside the loop is fine here because the method returns before
                        // the iterator advances.
                        received.remove(m);
                        return m;
                    }
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("player " + sid + " got no " + what + "; got " + received);
        return null;
    }

    public static String item(String message, String tag) {
        // The non-greedy group returns the first occurrence's text when a tag repeats; null when
        // the tag is absent.
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(message);
        return m.find() ? m.group(1) : null;
    }

    public void close() throws IOException {
        socket.close();
    }
}
