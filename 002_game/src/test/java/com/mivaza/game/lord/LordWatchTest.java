/*
 * Logs the lord MIDlet in from its menu, seats three scripted socket players at table 1 and
 * watches its first seat, checking that the watcher gets p0's 17 cards, sees them grow to 20 once
 * p0 calls 3 and takes the 3 bottom cards, and that leaving returns the phone to the hall with the
 * exit announced to the other players.
 */
package com.mivaza.game.lord;

import static com.mivaza.test.Phone.*;

import org.junit.Test;

import com.mivaza.game.hall.HallData;
import com.mivaza.test.Player;

/** Watching a lord table played by three sockets, through the MIDlet. */
public class LordWatchTest {

    @Test
    public void aWatcherSeesTheWatchedHandAndLeaves() throws Exception {
        start("lord", "com.mivaza.game.lord.lord");
        waitForScreen("menuCanvas");
        logInFromMenu("alice");
        HallData hall = HallData.getInstance();
        Player[] seats = {Player.login("p0"), Player.login("p1"), Player.login("p2")};
        for (int dir = 0; dir < 3; dir++) {
            seats[dir].say("CDown", "<TID>1</TID><DIR>" + dir + "</DIR><TPWD></TPWD>");
            seats[dir].say("CAGREEPLAY", "");
        }
        waitFor("table 1 playing", () -> hall.getTableStatus(1) == 1);
        for (int i = 0; i < 3; i++) key(RIGHT); // to table 1's first seat
        command("旁观");
        waitForScreen("gameCanvas");
        waitFor("watching", () -> RunningGameData.getInstance().getMyST() == 7);
        // State 7 is what this test reads as watching, and the players start only after it, so the
        // deal reaches the watcher.
        for (Player p : seats) p.say("CSTARTPLAY", "");
        waitFor("p0's hand", () -> RunningGameData.getInstance().getCard() != null && RunningGameData.getInstance().getCard().length == 17);
        seats[0].say("CCALLSCORE", "<SCORE>3</SCORE>");
        waitFor("p0 takes the bottom cards", () -> RunningGameData.getInstance().getCard().length == 20);
        command("退出游戏");
        waitForScreen("HallCanvas");
        seats[1].await("SBYUSEREXIT", "<SID>" + hall.getSID() + "</SID>");
        waitFor("alice standing", () -> hall.getMyST() == 0);
    }
}
