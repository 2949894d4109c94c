/*
 * Plays goquick from end to end through the goQuick MIDlet. The Phone helpers press keys and
 * commands for Alice, and Player sockets take the other three seats. Tests run in name order and
 * share static state: class setup seats all four at table 0, deal records the leader, Bob's sorted
 * hand and Dave's cards, and each test starts from the table the one before left. untilMyTurn both
 * waits and plays for Bob, so a test that plays Bob's cards itself must also take them from
 * bobsHand. Later tests reach into RunningGameData and gameCanvas by reflection to check the card
 * rules directly.
 */
package com.mivaza.game.goquick;

import static com.mivaza.test.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.mivaza.game.hall.HallData;
import com.mivaza.test.Player;

/**
 * A round of goquick through the goQuick MIDlet against the stand-in server. Bob is a socket that
 * always plays his lowest card; carol and dave let the server play for them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoQuickGameTest {
    static HallData hall;
    static Player bob;
    static Player carol;
    static Player dave;
    /**
     * Bob's cards as two-character codes in ascending order; taking from the front always plays
     * his lowest.
     */
    static List<String> bobsHand = new ArrayList<>();
    /**
     * Dave's whole dealt CARDLIST, kept unsplit so test d can play it in one go.
     */
    static String davesCards;
    /**
     * The SID from Bob's SUSERCARD; test d branches on whether it is Alice or Bob.
     */
    static int leader;

    static RunningGameData game() {
        return RunningGameData.getInstance();
    }

    @BeforeClass
    public static void menuHelpThenAFullTable() throws Exception {
        start("goquick", "com.mivaza.game.goquick.goQuick");
        waitForScreen("menuCanvas");
        key(UP); // to 游戏帮助
        key(SELECT);
        waitForScreen("Alert");
        assertEquals("跑得快介绍：", ((Alert) current()).getTitle());
        command(Alert.DISMISS_COMMAND.getLabel());
        waitForScreen("menuCanvas");
        // Moves back down from the help entry to the item the login starts from.
        key(DOWN);
        logInFromMenu("alice");
        hall = HallData.getInstance();
        bob = Player.login("bob");
        carol = Player.login("carol");
        dave = Player.login("dave");
        fillTable();
    }

    static void fillTable() throws Exception {
        // The others take directions 1 to 3, which leaves Alice's seat to the 坐下 command below.
        Player[] others = {bob, carol, dave};
        for (int dir = 1; dir < 4; dir++) {
            others[dir - 1].say("CDown", "<TID>0</TID><DIR>" + dir + "</DIR><TPWD></TPWD>");
            others[dir - 1].say("CAGREEPLAY", "");
        }
        command("坐下");
        command("举手");
        // The game screen only appears after all four have raised their hands.
        waitForScreen("gameCanvas");
    }

    /** Deals a round; the given players then let the server play for them. */
    static void deal(Player... trustees) throws Exception {
        // The other three ask to start; Alice's own start comes from the 开始游戏 command before deal
        // is called.
        for (Player p : new Player[]{bob, carol, dave}) p.say("CSTARTPLAY", "");
        String dealt = bob.await("SUSERCARD");
        leader = Integer.parseInt(Player.item(dealt, "SID"));
        String cards = Player.item(dealt, "CARDLIST");
        bobsHand.clear();
        // CARDLIST holds two characters per card, split here into separate codes.
        for (int i = 0; i < cards.length(); i += 2) bobsHand.add(cards.substring(i, i + 2));
        // The codes are compared as strings; with two digits each, that order is their numeric
        // order.
        bobsHand.sort(null);
        davesCards = Player.item(dave.await("SUSERCARD"), "CARDLIST");
        // Waits until Alice holds 13 cards before anyone hands play to the server, so everyone is
        // dealt first.
        waitFor("my hand", () -> hand() == 13);
        for (Player p : trustees) p.say("CGAMEEXIT", "<CMD>0</CMD>");
    }

    static int hand() {
        // Before any deal the hand is null and counts as zero.
        return game().getCard() == null ? 0 : game().getCard().length;
    }

    /** Bob plays his lowest card whenever it is his turn, until it is mine. */
    static void untilMyTurn() throws Exception {
        waitFor("my turn", () -> {
            // Bob plays only when the next player is Bob, he still has cards, and his state is the
            // same 22 that Alice needs for her turn.
            if (game().NextPopUser == bob.sid && !bobsHand.isEmpty() && game().getUserST(bob.sid) == 22) {
                try {
                    bob.say("CPOPCARD", "<CMD>1</CMD><CARDLIST>" + bobsHand.remove(0) + "</CARDLIST>");
                    // Waits for the server's echo of Bob's play, then for Alice's screen to move
                    // on, so the next poll cannot send the same play twice.
                    bob.await("SPOPCARD", "<SID>" + bob.sid + "</SID>");
                    waitFor("my screen to see bob's play", () -> game().NextPopUser != bob.sid);
                } catch (Exception e) {
                    // The waitFor condition cannot throw checked exceptions, so they are wrapped.
                    throw new RuntimeException(e);
                }
            }
            // It is Alice's turn only when all three agree: she is next to play, her state is 22,
            // and getMyTurn is set.
            return game().NextPopUser == hall.getSID() && game().getMyST() == 22 && game().getMyTurn();
        });
    }

    /** Whether the game screen holds me to play a card (its soft keys may lag behind). */
    static boolean mustPlay() {
        return ((gameCanvas) current()).isMustPop;
    }

    /** Select with nothing selected passes. */
    static void pass() {
        key(SELECT);
        // The server reports a pass as SPOPCARD from Alice with Bob next and an empty CARDLIST.
        bob.await("SPOPCARD", "<SID>" + hall.getSID() + "</SID><NSID>" + bob.sid + "</NSID><CARDLIST></CARDLIST>");
    }

    static void playFirstCard() {
        int before = hand();
        // UP marks the first card in the hand.
        key(UP);
        key(SELECT);
        bob.await("SPOPCARD", "<SID>" + hall.getSID() + "</SID><NSID>" + bob.sid + "</NSID><CARDLIST>");
        // The hand has to shrink by one before the next step, or the next turn check could see the
        // old hand.
        waitFor("a card played", () -> hand() == before - 1);
    }

    @Test
    public void a_anInvalidSelectionIsRefusedAndIPassAndPlay() throws Exception {
        command("开始游戏");
        deal(carol, dave);
        untilMyTurn();
        // The first and last cards of the sorted hand are of different ranks, so the game must
        // refuse the pair.
        key(UP); // the first card
        key(LEFT);
        key(UP); // and the last, of another rank
        key(SELECT);
        waitForScreen("Alert");
        assertEquals("出牌错误，请重新出牌", ((Alert) current()).getString());
        command(Alert.DISMISS_COMMAND.getLabel());
        waitForScreen("gameCanvas");
        // Undoes the selection with the opposite keys, in reverse order.
        key(DOWN);
        key(RIGHT);
        key(DOWN); // nothing selected again
        boolean passed = false;
        boolean played = false;
        // Keeps taking turns until Alice has passed once and played once.
        while (!passed || !played) {
            untilMyTurn();
            boolean mustPlay = mustPlay();
            int[] last = game().getCard(game().getLastCard(), false);
            // A card beats the last play only if that play was a single card of a higher rank,
            // rank being the card value divided by four.
            boolean beats = !mustPlay && last.length == 1 && game().getCard()[0] / 4 > last[0] / 4;
            // A lead is always played. Otherwise the first free turn is a pass, and a later turn
            // plays only if the lowest card beats the last single. For example, with no lead and
            // nothing passed yet, Alice passes; on her next free turn, if her first card outranks
            // the last single, she plays.
            if (mustPlay || passed && beats) {
                playFirstCard();
                played = true;
            } else {
                pass();
                passed = true;
            }
        }
    }

    @Test
    public void b_trusteeCrossingMyTurnThenBackOffMyTurn() throws Exception {
        untilMyTurn();
        // The countdown start is read while the turn is still Alice's, so tick can later replay a
        // tick that saw it running.
        long start = countdown("SecondStart");
        game().sendCGameExitCommand(0); // 游戏托管, chosen before my turn reached me
        bob.await("SPOPCARD", "<SID>" + hall.getSID() + "</SID><NSID>" + bob.sid + "</NSID>"); // the server's play for me
        waitFor("trustee", () -> game().getMyST() == 23 && game().NextPopUser == bob.sid);
        assertFalse("no turn", game().getMyTurn());
        assertFalse("no must-play", mustPlay());
        assertEquals("no countdown", 0, countdown("SecondStart"));
        // A tick using the old start must not bring the countdown number back.
        tick(start);
        assertEquals("a tick that read the countdown before it stopped leaves no number", 0, countdown("SecondNum"));

        // Bob plays his lowest card directly and takes it from bobsHand, so untilMyTurn stays in
        // step.
        bob.say("CPOPCARD", "<CMD>1</CMD><CARDLIST>" + bobsHand.remove(0) + "</CARDLIST>");
        bob.await("SPOPCARD", "<SID>" + hall.getSID() + "</SID><NSID>" + bob.sid + "</NSID>"); // the server's play for me
        waitFor("bob's turn", () -> game().NextPopUser == bob.sid);
        // Ends trustee while it is Bob's turn, so Alice returns to play without the turn.
        command("解除托管");
        waitFor("back in play", () -> game().getMyST() == 22);
        assertFalse("not my turn", game().getMyTurn());
    }

    @Test
    public void c_chatUserListWithAWatcherAndHelp() throws Exception {
        Player erin = Player.login("erin");
        // Erin asks to watch the seat whose user id is Alice's SID.
        erin.say("CDOWNBY", "<USRID>" + hall.getSID() + "</USRID>");
        erin.await("SDOWNBY", "<ST>");
        command("聊天室");
        waitForScreen("gameChatCanvas");
        bob.say("CSTALK", "<DUSER></DUSER><TALK>快点</TALK>");
        // Chat lines read as name, full-width colon, text.
        waitFor("bob's line", () -> game().getChatHistory() != null && game().getChatHistory().contains("bob：快点"));
        command("聊天");
        waitForScreen("TextBox");
        ((javax.microedition.lcdui.TextBox) current()).setString("来了");
        command("发送");
        // Alice's line has to reach Erin, the watcher, as well.
        erin.await("SSTALK", "alice：来了");
        waitForScreen("gameChatCanvas");
        command("返回");

        command("查看用户");
        waitForScreen("gameUserCanvas");
        // iUser is private, so the listed user ids are read by reflection.
        java.lang.reflect.Field users = gameUserCanvas.class.getDeclaredField("iUser");
        users.setAccessible(true);
        int[] listed = (int[]) users.get(current());
        assertEquals("four seats and the watcher", 5, listed.length);
        // The watcher comes after the four seated players.
        assertEquals(erin.sid, listed[4]);
        command("返回");

        command("游戏帮助");
        waitForScreen("TextBox");
        command("取消");
        waitForScreen("gameCanvas");
    }

    @Test
    public void d_theRoundEndsWithScoresAndANewOneStarts() throws Exception {
        // Carol and Dave are still trustees from test a's deal, so once Alice and Bob hand over
        // too, the server plays the whole round.
        command("游戏托管");
        waitFor("trustee", () -> game().getMyST() == 23);
        bob.say("CGAMEEXIT", "<CMD>0</CMD>");
        // SCORE holds one number per seat, separated by ';'.
        String[] scores = Player.item(bob.await("SGAMEOVER"), "SCORE").split(";");
        int sum = 0;
        for (String score : scores) sum += Integer.parseInt(score);
        assertEquals("the winner gets what the others lose", 0, sum);
        waitFor("round over", () -> game().getMyST() == 24);
        command("新游戏");

        // Dave, the seat before mine, wins at his first turn with his whole hand; the others play
        // only what they must lead.
        deal(carol);
        // A leader has to play, so Alice plays her first card.
        if (leader == hall.getSID()) {
            untilMyTurn();
            assertTrue("the leader must play", mustPlay());
            playFirstCard();
        }
        if (leader == hall.getSID() || leader == bob.sid) {
            // After Alice's lead Bob passes with an empty list; as leader he plays his lowest
            // card. Carol's turn is then played by the server, which brings the turn to Dave.
            bob.say("CPOPCARD", "<CMD>1</CMD><CARDLIST>" + (leader == bob.sid ? bobsHand.remove(0) : "") + "</CARDLIST>");
        }
        waitFor("dave's turn", () -> game().NextPopUser == dave.sid);
        // By Dave's turn a card is already on the table, so he is not forced to play.
        assertFalse("only the leader must play", mustPlay());
        dave.say("CPOPCARD", "<CMD>1</CMD><CARDLIST>" + davesCards + "</CARDLIST>");
        // Scores come in seat order, so index 3 is Dave at direction 3.
        int won = Integer.parseInt(Player.item(bob.await("SGAMEOVER"), "SCORE").split(";")[3]);
        assertTrue(won > 127);
        waitFor("round over", () -> game().getMyST() == 24);
        assertEquals("no countdown runs over the scores", 0, countdown("SecondStart"));
        java.lang.reflect.Field playScore = RunningGameData.class.getDeclaredField("playScore");
        playScore.setAccessible(true);
        // playScore is private; its entry for Dave must match the score the server sent.
        assertEquals("dave's score as shown", won, java.lang.reflect.Array.getInt(playScore.get(game()), 3));
        command("新游戏");
        // The new round, with Carol and Dave handed over, leaves the table moving for the later
        // tests.
        deal(carol, dave);
    }

    /** Asks the game screen whether the selected cards of this hand may be played on the last play. */
    static boolean canPop(int[] hand, int selected, String lastPlay) throws Exception {
        // Clears the last player, so that with no lastPlay the selection is judged as a lead.
        game().LastPopUser = -1;
        if (lastPlay != null) {
            // Feeds a made-up SPOPCARD from Bob straight into processData, with no socket
            // involved.
            game().processData("SPOPCARD", "<BODY ID=SPOPCARD><SID>" + bob.sid + "</SID><NSID>" + carol.sid
                    + "</NSID><CARDLIST>" + lastPlay + "</CARDLIST></BODY>");
        }
        game().setCard(hand);
        // cardPOP is a bit mask over the hand: bit i selects hand[i], so 0b101 picks the first and
        // third cards.
        RunningGameData.cardPOP = selected;
        // isCanPop is private and is called on the gameCanvas currently shown.
        java.lang.reflect.Method isCanPop = gameCanvas.class.getDeclaredMethod("isCanPop");
        isCanPop.setAccessible(true);
        return (Boolean) isCanPop.invoke(current());
    }

    @Test
    public void e_cardTypes() throws Exception {
        // the table is left quiet, with bob to play, while the rules are asked
        untilMyTurn();
        // Makes one move so the turn passes to Bob, who is not driven here, and the table stays
        // still while the rules are checked.
        if (mustPlay()) {
            playFirstCard();
        } else {
            pass();
        }
        RunningGameData g = game();
        assertEquals(907, g.getCardType(new int[]{30}));
        assertEquals(810, g.getCardType(new int[]{41, 40}));
        assertEquals(700, g.getCardType(new int[]{2, 1, 0}));
        assertEquals(1000, g.getCardType(new int[]{3, 2, 1, 0}));
        assertEquals(402, g.getCardType(new int[]{9, 8, 5, 4}));
        // The values 29, 24, 20, 16 and 12 are five ranks in a row, one card off the suit of the
        // rest; test f calls this a run.
        assertEquals(507, g.getCardType(new int[]{29, 24, 20, 16, 12}));
        // The same five ranks all with a remainder of 0 when divided by four; test f calls this a
        // straight flush.
        assertEquals(607, g.getCardType(new int[]{28, 24, 20, 16, 12}));
        int[] lowRun = {45, 48, 0, 4, 8}; // A 2 3 4 5
        // The hand has to be reordered before its type is read.
        g.CardOrder(lowRun, true);
        assertEquals("A and 2 run low with 3", 502, g.getCardType(lowRun));
        // Values 41 and 36 are ranks 10 and 9, which make no type together.
        assertEquals("no type", 0, g.getCardType(new int[]{41, 36}));
    }

    @Test
    public void f_whatMayBePlayed() throws Exception {
        int[] hand = {41, 40, 36, 28, 24, 20, 16, 12};
        // 0b101 picks 41 and 36, of different ranks.
        assertFalse("an invalid selection is refused", canPop(hand, 0b101, null));
        assertTrue("any valid lead", canPop(hand, 0b100, null));
        // 41 and 40 are a pair of rank 10; "0908" is a pair of rank 2.
        assertTrue("a higher pair", canPop(hand, 0b11, "0908"));
        // "4544" is a pair of rank 11, above Alice's rank 10.
        assertFalse("a lower pair", canPop(hand, 0b11, "4544"));
        // 0b11111000 picks the last five cards, 28 down to 12, all of one suit, against the mixed
        // run 29, 24, 20, 16, 12.
        assertTrue("a straight flush beats a run", canPop(hand, 0b11111000, "2924201612"));
        // The last play is six cards long, and five cards cannot beat it.
        assertFalse("a run only beats a run as long", canPop(hand, 0b11111000, "252117130905"));
        // Four cards of rank 1 beat a pair of rank 11.
        assertTrue("a bomb beats a pair", canPop(new int[]{7, 6, 5, 4}, 0b1111, "4544"));
    }

    @Test
    public void g_leavingBringsEveryoneBackToAWorkingHall() throws Exception {
        command("退出游戏");
        waitForScreen("HallCanvas");
        // Leaving returns Bob as well, who receives SRETURN.
        bob.await("SRETURN");
        waitFor("hall commands", () -> has("退出"));
        waitFor("the table free", () -> hall.getTableStatus(0) == 0);
        // A chat line checks that the hall still handles packets after the game.
        bob.say("CSTALK", "<DUSER></DUSER><TALK>再见</TALK>");
        waitFor("hall chat", () -> hall.getChatHistory() != null && hall.getChatHistory().contains("bob：再见"));

        fillTable();
        command("开始游戏");
        deal(carol, dave);
        untilMyTurn();
        // Lets Alice's countdown run before the game is ended.
        Thread.sleep(1500); // my countdown runs
        // With CMD 1 Bob's exit ends the game and sends Alice back to the hall.
        bob.say("CGAMEEXIT", "<CMD>1</CMD>");
        waitForScreen("HallCanvas");
        waitFor("the table free", () -> hall.getTableStatus(0) == 0 && hall.getMyTID() == -1);
        fillTable();
        // After sitting again, 开始游戏 has to be offered at once.
        waitFor("开始游戏 at once, with no countdown left from the game before", () -> has("开始游戏"));
    }
}
