package com.mivaza.game.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.mivaza.game.hall.IHall;

/** The connection to the server: its end, and a second start after closing. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectionTest {
    /**
     * JUnit makes a new instance for each test, so this list only ever holds the running test's
     * errors.
     */
    final List<String> errors = new ArrayList<>();

    /**
     * Only showSystemError does anything; the rest of the hall callbacks are not needed by the
     * threads under test.
     */
    final IHall shower = new IHall() {
        public void startGame() {
        }

        public void showSystemError(String errorMessage) {
            errors.add(errorMessage);
        }

        public void hallBack() {
        }

        public void setCurrentDisplay(Displayable d) {
        }
    };

    @Test
    public void a_theReaderEndsWhenTheServerCloses() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            SocketThread reader = new SocketThread("socket://127.0.0.1:" + server.getLocalPort());
            reader.connect();
            reader.start();
            // Accepting and closing at once hands the reader an end of stream.
            server.accept().close();
            // The join is limited to five seconds, so a reader that never stops fails the
            // assertion instead of hanging the run.
            reader.join(5000);
            assertFalse("the reader no longer spins on the closed stream", reader.isAlive());
        }
    }

    @Test
    public void b_aNewThreadConnectsAgainAfterTheOldOneClosed() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // Both accepts below give up after five seconds with an exception instead of blocking
            // forever.
            server.setSoTimeout(5000);
            DataProcessThread first = new DataProcessThread("127.0.0.1", "" + server.getLocalPort(), shower);
            List<String> received = new ArrayList<>();
            first.setProcessListener((id, body) -> received.add(id));
            first.start();
            Socket one = server.accept();
            // The body goes out Base64-encoded and ends with a 0xFF byte, which is what makes the
            // listener fire for SUP.
            one.getOutputStream().write(java.util.Base64.getEncoder().encode("<BODY ID=SUP></BODY>".getBytes()));
            one.getOutputStream().write(0xFF);
            // The listener runs on the thread, so the test polls for up to five seconds.
            long end = System.currentTimeMillis() + 5000;
            while (received.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
            assertEquals("[SUP]", received.toString());
            first.close();
            DataProcessThread second = new DataProcessThread("127.0.0.1", "" + server.getLocalPort(), shower);
            second.start();
            Socket two = server.accept(); // times out while the closed connection is kept
            second.close();
            one.close();
            two.close();
            // Neither thread may have reported a system error, including while closing.
            assertEquals("[]", errors.toString());
        }
    }
}
