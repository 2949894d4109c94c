/*
 * Plays lord rounds through the MIDlet as alice at table 0 seat 0, with bob and carol as socket
 * players in seats 1 and 2, all from one class-wide setup. The tests run in name order and carry
 * the round on: alice calls and becomes lord, plays and is played for, visits the side screens,
 * ends the round and is dealt again, then leaves and rejoins twice. The last tests call
 * RunningGameData's getCardType and gameCanvas's isCanPop directly, the latter by reflection on
 * the current screen, feeding a previous play through processData.
 */
package com.mivaza.game.lord;

import static com.mivaza.test.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.mivaza.game.hall.HallData;
import com.mivaza.test.Player;

/** A round of lord through the MIDlet against the stand-in server; the other two seats are sockets. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LordGameTest {
    static HallData hall;
    static Player bob;
    static Player carol;

    static RunningGameData game() {
        return RunningGameData.getInstance();
    }

    @BeforeClass
    public static void sitDownAtAFullTable() throws Exception {
        start("lord", "com.mivaza.game.lord.lord");
        waitForScreen("menuCanvas");
        logInFromMenu("alice");
        hall = HallData.getInstance();
        bob = Player.login("bob");
        carol = Player.login("carol");
        fillTable();
    }

    /** Bob, carol and I sit at table 0 and raise our hands. */
    static void fillTable() throws Exception {
        bob.say("CDown", "<TID>0</TID><DIR>1</DIR><TPWD></TPWD>");
        carol.say("CDown", "<TID>0</TID><DIR>2</DIR><TPWD></TPWD>");
        bob.say("CAGREEPLAY", "");
        carol.say("CAGREEPLAY", "");
        // Alice sits and raises her hand last, after bob and carol, so her 举手 fills the table and
        // opens gameCanvas.
        command("坐下");
        command("举手");
        waitForScreen("gameCanvas");
    }

    static void startRound() throws Exception {
        command("开始游戏");
        bob.say("CSTARTPLAY", "");
        carol.say("CSTARTPLAY", "");
        // The round is ready when alice's status is 25 and the turn is hers; bob's SSTARTCALL is
        // taken so that later awaits do not match it.
        waitFor("alice's call", () -> game().getMyST() == 25 && game().getMyTurn());
        bob.await("SSTARTCALL");
    }

    static int hand() {
        // Zero when no cards are held, so waitFor conditions can be checked before the deal.
        return game().getCard() == null ? 0 : game().getCard().length;
    }

    static void dismissAlert(String text) {
        waitForScreen("Alert");
        assertEquals(text, ((Alert) current()).getString());
        // Dismissed through the label of Alert.DISMISS_COMMAND, the command MIDP gives an alert
        // that has none of its own.
        command(Alert.DISMISS_COMMAND.getLabel());
        waitForScreen("gameCanvas");
    }

    @Test
    public void a_callingThreeMakesMeLordWithTheBottomCards() throws Exception {
        startRound();
        assertEquals(17, hand());
        key(RIGHT); // the first choice after 不叫 is 3
        key(SELECT);
        // Bob sees the score 3, then a SENDCALL naming alice; the three bottom cards take her hand
        // from 17 to 20.
        bob.await("SCALLSCORE", "<SCORE>3</SCORE>");
        bob.await("SENDCALL", "<SID>" + hall.getSID() + "</SID>");
        waitFor("the bottom cards in my hand", () -> hand() == 20 && game().getMyST() == 22 && game().getMyTurn());
    }

    @Test
    public void b_anInvalidLeadIsRefusedAndIPlayAgain() throws Exception {
        key(UP); // select the first card
        key(LEFT);
        key(UP); // and the last, of another rank
        key(SELECT);
        dismissAlert("出牌错误，请重新出牌");
        assertEquals(20, hand());
        key(DOWN); // unselect both
        key(RIGHT);
        key(DOWN);
        key(UP); // the first card alone
        key(SELECT);
        // Bob receives the play with NSID set to his own session id.
        bob.await("SPOPCARD", "<SID>" + hall.getSID() + "</SID><NSID>" + bob.sid + "</NSID>");
        waitFor("one card played", () -> hand() == 19 && !game().getMyTurn());
    }

    @Test
    public void c_passesGoRoundAndTrusteeCrossingMyTurnPlaysForMe() throws Exception {
        // Bob and carol both pass with empty card lists, so the lead returns to alice and she must
        // play.
        bob.say("CPOPCARD", "<CMD>0</CMD><CARDLIST></CARDLIST>");
        carol.await("SPOPCARD", "<SID>" + bob.sid + "</SID><NSID>" + carol.sid + "</NSID><CARDLIST></CARDLIST>");
        carol.say("CPOPCARD", "<CMD>0</CMD><CARDLIST></CARDLIST>");
        waitFor("my lead", () -> game().getMyTurn() && ((gameCanvas) current()).isMustPop);
        // The countdown's start is read now, before trustee stops it, so that a tick which read it
        // earlier can be replayed below.
        long start = countdown("SecondStart");
        game().sendCGameExitCommand(0); // 游戏托管, chosen before my turn reached me
        bob.await("SPOPCARD", "<SID>" + hall.getSID() + "</SID><NSID>" + bob.sid + "</NSID>");
        // The server plays one card for her, taking her hand from 19 to 18, and her status becomes
        // 23.
        waitFor("the server played one for me", () -> hand() == 18 && game().getMyST() == 23);
        assertFalse("no turn", game().getMyTurn());
        assertFalse("no must-play", ((gameCanvas) current()).isMustPop);
        assertEquals("no countdown", 0, countdown("SecondStart"));
        // tick with the stale start imitates a timer tick that had already read SecondStart before
        // trustee cleared it.
        tick(start);
        assertEquals("a tick that read the countdown before it stopped leaves no number", 0, countdown("SecondNum"));
        command("解除托管");
        waitFor("back in play", () -> game().getMyST() == 22);
    }

    @Test
    public void d_chatUserListAndHelp() throws Exception {
        command("聊天室");
        waitForScreen("gameChatCanvas");
        bob.say("CSTALK", "<DUSER></DUSER><TALK>加油</TALK>");
        waitFor("bob's line", () -> game().getChatHistory() != null && game().getChatHistory().contains("bob：加油"));
        // A fresh 176 by 176 image is painted directly, and its top 20 rows must hold at least one
        // non-white pixel.
        Image shown = Image.createImage(176, 176);
        ((gameChatCanvas) current()).paint(shown.getGraphics());
        int[] pixels = new int[176 * 20];
        shown.getRGB(pixels, 0, 176, 0, 0, 176, 20);
        boolean drawn = false;
        for (int p : pixels) drawn |= (p & 0xFFFFFF) != 0xFFFFFF;
        assertTrue("the chat screen shows the game's chat", drawn);
        String longLine = wrapsWithTwoLeft("bob：", current().getWidth() - 4);
        bob.say("CSTALK", "<DUSER></DUSER><TALK>" + longLine + "</TALK>");
        waitFor("bob's long line", () -> game().getChatHistory().contains("bob：" + longLine));
        ((gameChatCanvas) current()).paint(shown.getGraphics());
        int w = javax.microedition.lcdui.Font.getDefaultFont().charWidth('W');
        int h = javax.microedition.lcdui.Font.getDefaultFont().getHeight();
        // The same wrap check as in the hall, with text assumed to start at y 5: the line below
        // must show ink in its second character cell.
        assertTrue("the wrapped line's second character beside its first", ink(shown, w, 2 * w, 5 + h, 5 + 2 * h));
        command("聊天");
        waitForScreen("TextBox");
        ((javax.microedition.lcdui.TextBox) current()).setString("好的");
        command("发送");
        // Carol is checked rather than bob, so the room-wide line is shown to reach the third seat
        // too.
        carol.await("SSTALK", "alice：好的");
        waitForScreen("gameChatCanvas");
        command("返回");
        waitForScreen("gameCanvas");

        command("查看用户");
        waitForScreen("gameUserCanvas");
        command("返回");
        waitForScreen("gameCanvas");

        command("游戏帮助");
        waitForScreen("TextBox");
        command("取消");
        waitForScreen("gameCanvas");
    }

    @Test
    public void e_theRoundEndsWithScoresAndANewOneStarts() throws Exception {
        command("游戏托管"); // while it is bob's turn
        waitFor("trustee", () -> game().getMyST() == 23);
        // Both sockets send CGAMEEXIT with CMD 0 while alice is on trustee, which ends the round,
        // and bob's SGAMEOVER carries the score list.
        bob.say("CGAMEEXIT", "<CMD>0</CMD>");
        carol.say("CGAMEEXIT", "<CMD>0</CMD>");
        String over = bob.await("SGAMEOVER");
        assertEquals("the lord who called 3 wins 6", "6;-3;-3;", Player.item(over, "SCORE"));
        waitFor("round over", () -> game().getMyST() == 24);
        command("新游戏");
        bob.say("CSTARTPLAY", "");
        carol.say("CSTARTPLAY", "");
        // A new deal gives alice 17 cards and status 25 again, so the next test begins with her
        // call.
        waitFor("a new deal", () -> game().getMyST() == 25 && hand() == 17);
    }

    @Test
    public void f_leavingBringsEveryoneBackToAWorkingHall() throws Exception {
        // Waits until the call's countdown shows a number, so that the corner check below shows
        // the call cleared it.
        waitFor("my call's countdown shown", () -> countdown("SecondNum") > 0);
        key(SELECT); // 不叫: the cursor is on the first choice
        bob.await("SCALLSCORE", "<SIDSCORE>0</SIDSCORE>");
        java.lang.reflect.Field buffer = gameCanvas.class.getDeclaredField("screenBuffer");
        buffer.setAccessible(true);
        int[] corner = new int[15 * 15];
        Image shown = (Image) buffer.get(current());
        // Reads the 15 by 15 bottom-right corner of the game screen's buffer; every pixel must
        // equal the first, so the corner holds one flat colour and no digit.
        shown.getRGB(corner, 0, 15, shown.getWidth() - 15, shown.getHeight() - 15, 15, 15);
        for (int p : corner) assertEquals("no countdown number left after my call", corner[0], p);
        command("退出游戏");
        waitForScreen("HallCanvas");
        // running looks for a thread inside gameCanvas's run method, so this shows the screen's
        // timer thread has ended.
        waitFor("the game screen's timer ended with it", () -> !running(gameCanvas.class));
        bob.await("SRETURN");
        waitFor("the table free", () -> hall.getTableStatus(0) == 0 && hall.getMyTID() == -1);
        waitFor("hall commands", () -> has("退出"));
        bob.say("CSTALK", "<DUSER></DUSER><TALK>再来</TALK>");
        waitFor("hall chat", () -> hall.getChatHistory() != null && hall.getChatHistory().contains("bob：再来"));

        fillTable();
        startRound();
        Thread.sleep(1500); // my call's countdown runs
        // Bob quits with CMD 1 while alice's countdown runs, so the next table must offer 开始游戏
        // with no countdown carried over.
        bob.say("CGAMEEXIT", "<CMD>1</CMD>");
        waitForScreen("HallCanvas");
        waitFor("the table free", () -> hall.getTableStatus(0) == 0 && hall.getMyTID() == -1);
        fillTable();
        waitFor("开始游戏 at once, with no countdown left from the game before", () -> has("开始游戏"));
        startRound();
        assertEquals(17, hand());

        // The call's countdown runs out with the call commands offered, as a paint before its
        // first number offers them.
        waitFor("the countdown", () -> countdown("SecondStart") > 0);
        // setCommand is invoked by hand to offer the call commands as a paint would before the
        // countdown's first number.
        java.lang.reflect.Method setCommand = gameCanvas.class.getDeclaredMethod("setCommand");
        setCommand.setAccessible(true);
        setCommand.invoke(current());
        assertTrue(has("叫分"));
        // A start 100000 ms earlier than the real one makes this tick find the countdown expired.
        tick(countdown("SecondStart") - 100000);
        bob.await("SCALLSCORE", "<SID>" + hall.getSID() + "</SID><SCORE>0</SCORE><SIDSCORE>0</SIDSCORE>");
        // The expired call sends a score of 0 for alice, and no call command stays offered once
        // the turn has passed.
        assertFalse("no call offered out of turn", has("叫分") || has("不叫分"));
    }

    /** Asks the game screen whether the selected cards of this hand may be played on the last play. */
    static boolean canPop(int[] hand, int selected, String lastPlay) throws Exception {
        // LastPopUser is reset to -1 before each check so that an earlier play does not carry
        // over; with a lastPlay, an SPOPCARD from bob is processed as if received.
        game().LastPopUser = -1;
        if (lastPlay != null) {
            game().processData("SPOPCARD", "<BODY ID=SPOPCARD><SID>" + bob.sid + "</SID><NSID>" + carol.sid
                    + "</NSID><CARDLIST>" + lastPlay + "</CARDLIST></BODY>");
        }
        game().setCard(hand);
        // cardPOP is the shared bitmask of selected cards in the hand just set, and isCanPop runs
        // on the current gameCanvas.
        RunningGameData.cardPOP = selected;
        java.lang.reflect.Method isCanPop = gameCanvas.class.getDeclaredMethod("isCanPop");
        isCanPop.setAccessible(true);
        return (Boolean) isCanPop.invoke(current());
    }

    @Test
    public void g_cardTypes() {
        RunningGameData g = game();
        assertEquals(930, g.getCardType(new int[]{30}));
        assertEquals(841, g.getCardType(new int[]{41, 40}));
        assertEquals(1153, g.getCardType(new int[]{53, 52}));
        assertEquals(1003, g.getCardType(new int[]{3, 2, 1, 0}));
        assertEquals(602, g.getCardType(new int[]{2, 1, 0, 40}));
        assertEquals(602, g.getCardType(new int[]{2, 1, 0, 41, 40}));
        assertEquals(528, g.getCardType(new int[]{28, 24, 20, 16, 12}));
        assertEquals("a run may not hold a 2", 0, g.getCardType(new int[]{48, 44, 40, 36, 32}));
        assertEquals("no type", 0, g.getCardType(new int[]{41, 36}));
        assertEquals("two pairs", 0, g.getCardType(new int[]{41, 40, 1, 0}));
    }

    @Test
    public void h_whatMayBePlayed() throws Exception {
        int[] hand = {2, 1, 0, 41, 40, 28, 24, 20, 16, 12};
        assertFalse("an invalid lead is refused", canPop(hand, 0b1001, null));
        assertTrue("any valid lead", canPop(hand, 0b100000, null));
        assertFalse("three with a pair does not beat a run", canPop(hand, 0b11111, "3632282420"));
        assertTrue("a higher pair", canPop(hand, 0b11000, "0908"));
        assertFalse("a lower pair", canPop(hand, 0b11000, "4544"));
        assertTrue("a bomb beats a run", canPop(new int[]{7, 6, 5, 4}, 0b1111, "3632282420"));
    }
}
