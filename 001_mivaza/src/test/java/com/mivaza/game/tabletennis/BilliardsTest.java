/*
 * Drives a two-player billiards match through the TableTennis MIDlet: Alice on the keys, Bob as a
 * Player socket at direction 2. Tests run in name order and build on each other. Bob's CHITFINISH
 * or CFOUL reports place the ten balls and give Alice the turn, then each test aims, shoots and
 * checks what the client sends back. Some tests reach into RunningGameData and Ball, by reflection
 * or by their fields, to check collision and rounding rules on their own.
 */
package com.mivaza.game.tabletennis;

import static com.mivaza.test.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.mivaza.game.hall.HallData;
import com.mivaza.test.Player;

/**
 * A billiards match through the TableTennis MIDlet against the stand-in server. Bob is a socket:
 * his results (CHITFINISH, CFOUL) set the balls where each of Alice's shots is tried.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BilliardsTest {
    static HallData hall;
    static Player bob;

    static RunningGameData game() {
        return RunningGameData.getInstance();
    }

    @BeforeClass
    public static void menuLoginAndATable() throws Exception {
        start("billiards", "com.mivaza.game.tabletennis.TableTennis");
        waitForScreen("IndexCanvas");
        command("选择");
        enterHall("alice");
        hall = HallData.getInstance();
        bob = Player.login("bob");
        bob.say("CDown", "<TID>0</TID><DIR>2</DIR><TPWD></TPWD>");
        bob.say("CAGREEPLAY", "");
        command("坐下");
        command("举手");
        waitForScreen("GameCanvas");
    }

    /** Bob's result hands Alice the turn with the balls where they are given; "-" is off the table. */
    static void setBalls(String... xy) throws Exception {
        StringBuilder positions = new StringBuilder();
        // There are always ten entries, index 0 being the cue ball, each ending in ",|". For
        // example, setBalls("40,60", "-") gives "40,60,|-1,-1,|" and then eight more "-1,-1,|".
        for (int i = 0; i < 10; i++) {
            positions.append(i < xy.length && !xy[i].equals("-") ? xy[i] : "-1,-1").append(",|");
        }
        bob.say("CHITFINISH", "<TYPE>1</TYPE><BALLPOSITION>" + positions + "</BALLPOSITION>");
        // The cue ball's position is always read from xy[0], so it must be a coordinate and not
        // "-".
        String[] cue = xy[0].split(",");
        // Waits for the cue ball at exactly the given spot, so the automatic aim works from the
        // new layout.
        waitFor("my turn with the balls set", () -> game().isMyTurn() && game().getStatusInOneTurn() == 5
                && game().ball[0] != null && game().ball[0].getXPosition() == Integer.parseInt(cue[0])
                && game().ball[0].getYPosition() == Integer.parseInt(cue[1]));
    }

    /** The aim is in whole degrees: within one. */
    static void waitForAim(int angle) {
        waitFor("the aim at " + angle, () -> Math.abs(game().ball[0].getAngle() - angle) <= 1);
    }

    static void shoot(int power) {
        // Each UP adds one to the power; test a sees RATE 3 after shoot(3).
        for (int i = 0; i < power; i++) key(UP);
        key(SELECT);
    }

    @Test
    public void a_theRackAppearsAndIBreak() throws Exception {
        command("开始游戏");
        bob.say("CSTARTPLAY", "");
        // The server picks Alice to break.
        bob.await("SSTARTBALL", "<SID>" + hall.getSID() + "</SID>");
        waitFor("the rack", () -> game().getUserST(hall.getSID()) == 12 && game().getStatusInOneTurn() == 0);
        for (int i = 0; i < 10; i++) assertTrue(game().ball[i] != null);
        // LEFT turns the cue up one degree and reports it, and RIGHT turns it back, so the break
        // is still shot at 0.
        key(LEFT);
        bob.await("SSTICKMOVE", "<ANGLE>1</ANGLE>");
        key(RIGHT);
        bob.await("SSTICKMOVE", "<ANGLE>0</ANGLE>");
        shoot(3);
        bob.await("SSTARTHIT", "<ANGLE>0</ANGLE><HITPOINT>0</HITPOINT><RATE>3</RATE>");
        // Whichever result comes back, it must be Alice's.
        String result = bob.awaitAny("SHITFINISH", "SFOUL", "SFINISH");
        assertTrue(result, result.contains("<SID>" + hall.getSID() + "</SID>"));
    }

    @Test
    public void b_aPocketKeepsTheTurn() throws Exception {
        setBalls("40,60", "22,42", "-", "-", "-", "-", "-", "-", "-", "150,100");
        // Ball 1 is 18 to the left of and 18 above the cue ball, so the aim is 135°, with y
        // growing downward on the table.
        waitForAim(135); // at ball 1
        shoot(4);
        bob.await("SHITFINISH", "<SID>" + hall.getSID() + "</SID><TYPE>0</TYPE>");
        waitFor("my turn again", () -> game().isMyTurn() && game().getStatusInOneTurn() == 5);
        assertNull("ball 1 pocketed", game().ball[1]);
    }

    @Test
    public void b_aPocketedBallIsLeftOutWhenBallsOverlap() throws Exception {
        // Within a shot ball 1, just pocketed, keeps its last place and its bit in the area's mask.
        RunningGameData g = game();
        // Area slot 4 is a bit mask of balls, checked here for ball 9's area.
        int area = g.ball[9].getAreaNumber();
        int mask = g.areaInfo[area][4];
        int[] last = g.ballPosition[1].clone();
        // Ball 1 is made to look present and on top of ball 9, as it would be just after being
        // pocketed.
        g.areaInfo[area][4] |= 1 << 1;
        g.ballPosition[1] = g.ballPosition[9].clone();
        java.lang.reflect.Method overlap = RunningGameData.class.getDeclaredMethod("doBallOverlap", int.class, int.class);
        overlap.setAccessible(true);
        try {
            overlap.invoke(g, 9, area);
        } finally {
            g.areaInfo[area][4] = mask;
            g.ballPosition[1] = last;
        }
        assertEquals("nothing set in motion", 0, g.ball[9].getSpeed());
    }

    @Test
    public void b_componentsOfABackwardAngleRoundAsForwardOnes() {
        com.mivaza.game.tabletennis.item.Ball b = new com.mivaza.game.tabletennis.item.Ball();
        b.setSpeed(3);
        // With speed 3, 3·cos 55° ≈ 1.72 rounds to 2 and 3·cos 125° ≈ -1.72 rounds to -2, the same
        // size.
        assertEquals(2, b.getPlumbSpeed(55));
        assertEquals(-2, b.getPlumbSpeed(125));
        // 3·sin(-35°) ≈ -1.72 also rounds to -2.
        assertEquals(-2, b.getTangentSpeed(-35));
    }

    @Test
    public void c_aMissPassesTheTurn() throws Exception {
        setBalls("120,74", "-", "150,74", "-", "-", "-", "-", "-", "-", "150,100");
        // Ball 1 is gone, so ball 2 is the lowest, straight along +x from the cue ball.
        waitForAim(0); // at ball 2
        shoot(4);
        bob.await("SHITFINISH", "<SID>" + hall.getSID() + "</SID><TYPE>1</TYPE>");
        waitFor("bob's turn", () -> !game().isMyTurn() && game().getStatusInOneTurn() == 5);
    }

    @Test
    public void d_aFoulGivesTheOtherAFreeBall() throws Exception {
        setBalls("80,74", "-", "150,74", "-", "-", "-", "-", "-", "-", "150,100");
        waitForAim(0);
        // Ninety LEFT steps turn the aim from 0 to 90°, toward smaller y, where no ball lies.
        for (int i = 0; i < 90; i++) key(LEFT); // straight up, away from every ball
        bob.await("SSTICKMOVE", "<ANGLE>90</ANGLE>");
        shoot(3);
        bob.await("SFOUL", "<SID>" + hall.getSID() + "</SID><TYPE>2</TYPE>");
        // Alice's foul gives Bob the free ball.
        bob.await("SFREEBALL", "<SID>" + bob.sid + "</SID>");
    }

    @Test
    public void e_iPlaceMyFreeBallAndHitTheLowestBallLeft() throws Exception {
        // bob's foul pockets ball 2, the target: ball 3 is the lowest left
        bob.say("CFOUL", "<TYPE>0</TYPE><BALLPOSITION>-1,-1,|-1,-1,|-1,-1,|150,74,|-1,-1,|-1,-1,|-1,-1,|-1,-1,|-1,-1,|150,100,|</BALLPOSITION>");
        waitFor("the foul shown", () -> game().isMyTurn() && game().getStatusInOneTurn() == 6 && game().ball[0] != null);
        // Keys pressed while the foul shows must neither aim nor shoot; the angle check below
        // proves it.
        key(LEFT);
        shoot(3);
        waitFor("placing the cue ball", () -> game().isMyTurn() && game().getStatusInOneTurn() == 7);
        int x = game().ball[0].getXPosition();
        assertEquals("no aim or shot while the foul shows", 0, game().ball[0].getAngle());
        assertEquals("the cue ball at the table's centre", (game().getTableAreaStartX() + game().getTableAreaEndX()) / 2, x);
        // RIGHT moves the placed cue ball 2 along x, and the move is sent as a preview with
        // DECISION 0.
        key(RIGHT);
        bob.await("SFREEBALLPOSITION", "<DECISION>0</DECISION><POSITION>" + (x + 2) + ",");
        // SELECT confirms the same spot with DECISION 1.
        key(SELECT);
        bob.await("SFREEBALLPOSITION", "<DECISION>1</DECISION><POSITION>" + (x + 2) + ",");
        waitFor("aiming", () -> game().getStatusInOneTurn() == 1);
        waitForAim(0); // at ball 3
        shoot(4);
        bob.await("SHITFINISH", "<SID>" + hall.getSID() + "</SID>");
    }

    @Test
    public void f_pocketingTheNineWinsAndLeads() throws Exception {
        // The same layout as test b, with ball 9 where ball 1 was, so the aim of 135° and power 4
        // pocket it.
        setBalls("40,60", "-", "-", "-", "-", "-", "-", "-", "-", "22,42");
        shoot(4);
        bob.await("SFINISH", "<SID>" + hall.getSID() + "</SID>");
        waitFor("the finish", () -> game().getStatusInOneTurn() == 8);
        // After the finish the turn is not Alice's, so no second result goes out.
        assertFalse("the result is sent once", game().isMyTurn());
        command("返回大厅");
        waitForScreen("HallCanvas");
        // Back in the hall, table 0 is free and Alice is at no table.
        waitFor("the table free", () -> hall.getTableStatus(0) == 0 && hall.getMyTID() == -1);
    }
}
