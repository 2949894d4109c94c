/*
 * Brings the table tennis MIDlet into its hall as alice while two socket players sit at table 1,
 * agree, start, and report one hit whose position list puts ball index 9 at 140,90. The phone then
 * watches table 1, and the test waits until the watched game data holds that ball at x 140. It
 * then leaves and checks that the right player hears alice's exit.
 */
package com.mivaza.game.tabletennis;

import static com.mivaza.test.Phone.*;

import org.junit.Test;

import com.mivaza.game.hall.HallData;
import com.mivaza.test.Player;

/** Watching a billiards table played by two sockets, through the MIDlet. */
public class BilliardsWatchTest {

    @Test
    public void aWatcherSeesTheBallsAndLeaves() throws Exception {
        start("billiards", "com.mivaza.game.tabletennis.TableTennis");
        waitForScreen("IndexCanvas");
        command("选择");
        enterHall("alice");
        HallData hall = HallData.getInstance();
        Player left = Player.login("p0");
        Player right = Player.login("p2");
        left.say("CDown", "<TID>1</TID><DIR>0</DIR><TPWD></TPWD>");
        right.say("CDown", "<TID>1</TID><DIR>2</DIR><TPWD></TPWD>");
        left.say("CAGREEPLAY", "");
        right.say("CAGREEPLAY", "");
        // SPLAY reaching the left player shows that both agreements were taken, so the start
        // commands come after it.
        left.await("SPLAY");
        left.say("CSTARTPLAY", "");
        right.say("CSTARTPLAY", "");
        left.await("SSTARTBALL");
        left.say("CHITFINISH", "<TYPE>1</TYPE><BALLPOSITION>50,74,|114,74,|-1,-1,|-1,-1,|-1,-1,|-1,-1,|-1,-1,|-1,-1,|-1,-1,|140,90,|</BALLPOSITION>");
        left.await("SHITFINISH");
        waitFor("table 1 playing", () -> hall.getTableStatus(1) == 1);
        for (int i = 0; i < 3; i++) key(RIGHT); // to table 1's first seat
        command("旁观");
        waitForScreen("GameCanvas");
        waitFor("the balls of table 1", () -> RunningGameData.getInstance().ball != null && RunningGameData.getInstance().ball[9] != null
                && RunningGameData.getInstance().ball[9].getXPosition() == 140);
        command("退出游戏");
        waitForScreen("HallCanvas");
        // The right player gets SBYUSEREXIT carrying alice's session id once the watcher leaves
        // the game screen.
        right.await("SBYUSEREXIT", "<SID>" + hall.getSID() + "</SID>");
    }
}
