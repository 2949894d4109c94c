/*
 * Seats four sockets at table 1, lets Alice watch it from the hall, and then has her leave. The
 * test checks that the watcher's screen gets the watched seat's 13 cards, and that leaving reaches
 * the players as SBYUSEREXIT and returns Alice to standing.
 */
package com.mivaza.game.goquick;

import static com.mivaza.test.Phone.*;

import org.junit.Test;

import com.mivaza.game.hall.HallData;
import com.mivaza.test.Player;

/** Watching a goquick table played by four sockets, through the MIDlet. */
public class GoQuickWatchTest {

    @Test
    public void aWatcherSeesTheWatchedHandAndLeaves() throws Exception {
        start("goquick", "com.mivaza.game.goquick.goQuick");
        waitForScreen("menuCanvas");
        logInFromMenu("alice");
        HallData hall = HallData.getInstance();
        Player[] seats = {Player.login("p0"), Player.login("p1"), Player.login("p2"), Player.login("p3")};
        // All four directions go to the sockets, so Alice can only watch.
        for (int dir = 0; dir < 4; dir++) {
            seats[dir].say("CDown", "<TID>1</TID><DIR>" + dir + "</DIR><TPWD></TPWD>");
            seats[dir].say("CAGREEPLAY", "");
        }
        // The cursor is only moved once the hall shows table 1 playing.
        waitFor("table 1 playing", () -> hall.getTableStatus(1) == 1);
        for (int i = 0; i < 4; i++) key(RIGHT); // to table 1's first seat
        command("旁观");
        waitForScreen("gameCanvas");
        // The client's state has to reach the value the waitFor calls watching before the deal is
        // started.
        waitFor("watching", () -> RunningGameData.getInstance().getMyST() == 7);
        // The deal is started only after watching begins, so the dealt hand reaches the watcher.
        for (Player p : seats) p.say("CSTARTPLAY", "");
        waitFor("p0's hand", () -> RunningGameData.getInstance().getCard() != null && RunningGameData.getInstance().getCard().length == 13);
        command("退出游戏");
        waitForScreen("HallCanvas");
        // Any seated player can see the watcher leave; here p1's socket is checked.
        seats[1].await("SBYUSEREXIT", "<SID>" + hall.getSID() + "</SID>");
        waitFor("alice standing", () -> hall.getMyST() == 0);
    }
}
