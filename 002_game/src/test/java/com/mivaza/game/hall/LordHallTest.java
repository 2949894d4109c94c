/*
 * Runs the lord MIDlet once for the whole class, logged in as alice, and walks the hall's features
 * while bob and other socket players act on the same server. The tests share the phone's screen
 * and the server's state, so NAME_ASCENDING order matters: each leaves alice in the hall for the
 * next, the sitting test leaves her seated with her hand raised for the invite test, and the
 * full-table test ends inside a game that the last test leaves. Checks read HallData, the MIDlet's
 * hall state, and the messages the sockets receive.
 */
package com.mivaza.game.hall;

import static com.mivaza.test.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import com.mivaza.test.Player;

/** The hall's jobs, through the lord MIDlet against the stand-in server; other users are sockets. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LordHallTest {
    /**
     * Set once in startLord and read by every test.
     */
    static HallData hall;
    static Player bob;

    @BeforeClass
    public static void startLord() throws Exception {
        start("lord", "com.mivaza.game.lord.lord");
        waitForScreen("menuCanvas");
        key(SELECT);
        // An empty password first: the form stays and gains a third item with the prompt message,
        // which is checked before the real login.
        login("alice", "");
        Form form = (Form) current();
        waitFor("the form's message", () -> form.size() == 3);
        assertEquals("请输入用户密码", ((StringItem) form.get(2)).getText());
        login("alice", "pw");
        waitForScreen("HallCanvas");
        waitFor("hall commands", () -> has("退出"));
        hall = HallData.getInstance();
        bob = Player.login("bob");
        waitFor("bob in alice's hall", () -> hasUser("bob"));
    }

    static boolean hasUser(String ucn) {
        // Reads that meet rows being rewritten may throw; any RuntimeException counts as the user
        // not being there yet, so a waitFor caller polls again.
        try {
            for (int sid : hall.getAllUserSID()) {
                if (hall.getUCN(sid).equals(ucn)) return true;
            }
        } catch (RuntimeException e) {
            // the data thread is rebuilding the rows
        }
        return false;
    }

    @Test
    public void a_userListShowsEveryoneInTheRoom() {
        command("用户列表");
        waitForScreen("RoomUserList");
        RoomUserList list = (RoomUserList) current();
        assertTrue(Arrays.asList(list.allUserUCN).containsAll(Arrays.asList("alice（站立）", "bob（站立）")));
        command("返回大厅");
        waitForScreen("HallCanvas");
    }

    @Test
    public void a_userListScrollsAndFramesTheSelectedUser() throws Exception {
        // Twelve more users plus alice and bob make fourteen, more than the list shows at once,
        // which the assertion below checks.
        Player[] others = new Player[12];
        for (int i = 0; i < others.length; i++) others[i] = Player.login("u" + i);
        waitFor("everyone in the hall", () -> hasUser("u11"));
        command("用户列表");
        waitForScreen("RoomUserList");
        RoomUserList list = (RoomUserList) current();
        int rows = list.totalUserNeedToShow;
        assertTrue("more users than rows", rows < 14);
        // The list's private off-screen image is fetched once, so the polls below see only what is
        // drawn into this same image.
        java.lang.reflect.Field buffer = RoomUserList.class.getDeclaredField("screenBuffer");
        buffer.setAccessible(true);
        Image shown = (Image) buffer.get(list);
        int h = Font.getDefaultFont().getHeight();
        for (int i = 0; i < rows; i++) key(DOWN); // one past the last row shown
        waitFor("scrolled by one with the frame on the bottom row", () -> list.currentScreenStartIndex == 1
                && ink(shown, 3, 4, (rows - 1) * h, shown.getHeight()) && !ink(shown, 3, 4, 0, h));
        // From index rows, rows presses of UP reach index 0, one above the window that starts at
        // 1, which brings the window back to 0 through rows-1.
        for (int i = 0; i < rows; i++) key(UP); // one above the first row shown
        waitFor("the whole first page drawn again", () -> list.currentScreenStartIndex == 0 && list.currentScreenEndIndex == rows - 1);
        command("返回大厅");
        waitForScreen("HallCanvas");
        // The twelve leave again so that later tests see only alice and bob.
        for (Player p : others) p.say("CEXIT", "");
        waitFor("they left", () -> {
            for (int i = 0; i < others.length; i++) {
                if (hasUser("u" + i)) return false;
            }
            return true;
        });
    }

    @Test
    public void b_chatGoesToTheRoomAndPrivatelyToOne() throws Exception {
        command("查看聊天信息");
        command("发信息");
        waitForScreen("TextBox");
        ((TextBox) current()).setString("大家好");
        command("发送");
        bob.await("SSTALK", "alice：大家好");
        command("返回");
        bob.say("CSTALK", "<DUSER></DUSER><TALK>你好</TALK>");
        waitFor("bob's line in the hall chat", () -> hall.getChatHistory() != null && hall.getChatHistory().contains("bob：你好"));
        // The long line is sized to the screen width less 4, so its last two W's wrap onto a
        // second line.
        int width = current().getWidth() - 4;
        String longLine = wrapsWithTwoLeft("bob：", width);
        bob.say("CSTALK", "<DUSER></DUSER><TALK>" + longLine + "</TALK>");
        java.lang.reflect.Field buffer = HallCanvas.class.getDeclaredField("screenBuffer");
        buffer.setAccessible(true);
        Image chat = (Image) buffer.get(current());
        int w = Font.getDefaultFont().charWidth('W');
        int h = Font.getDefaultFont().getHeight();
        // Both checks assume the text starts 5 pixels down: ink near the right end of the first
        // line, and ink in the second character cell of the line below.
        waitFor("the long line drawn, its second line's second character beside its first",
                () -> ink(chat, width - 3 * w, width, 5, 5 + h) && ink(chat, w, 2 * w, 5 + h, 5 + 2 * h));
        command("退出聊天");

        command("用户列表");
        waitForScreen("RoomUserList");
        // If 发送消息 is not offered for the selected row, one DOWN moves to the next row, where the
        // test expects it.
        if (!has("发送消息")) key(DOWN);
        command("发送消息");
        waitForScreen("TextBox");
        ((TextBox) current()).setString("悄悄话");
        command("发送");
        bob.await("SSTALK", "alice：悄悄话");
        command("返回");
        command("退出聊天");
    }

    @Test
    public void c_sitStandAndRaiseHand() throws Exception {
        command("坐下");
        // Sitting from the hall puts alice at table 0, seat 0, and bob hears SDOWN with her
        // session id.
        waitFor("alice seated", () -> hall.getMyTID() == 0 && hall.getMyDIR() == 0);
        bob.await("SDOWN", "<SID>" + hall.getSID() + "</SID>");
        command("站起");
        waitFor("alice standing", () -> hall.getMyTID() == -1);
        command("坐下");
        command("举手");
        waitFor("alice's hand up", () -> hall.getMyST() == 2);
        bob.await("SAGREEPLAY", "<SID>" + hall.getSID() + "</SID>");
    }

    @Test
    public void d_inviteIsRefusedOrAccepted() throws Exception {
        command("用户列表");
        waitForScreen("RoomUserList");
        if (!has("邀请")) key(DOWN);
        command("邀请");
        bob.await("SINVITE", "<USRID>" + hall.getSID() + "</USRID><TID>0</TID>");
        // A refusal, then an acceptance of the same invitation; only the YES seats bob, at seat 1
        // of alice's table.
        bob.say("CAGREEINVITE", "<RESULT>NO</RESULT><USRID>" + hall.getSID() + "</USRID><SDIR>-1</SDIR>");
        bob.say("CAGREEINVITE", "<RESULT>YES</RESULT><USRID>" + hall.getSID() + "</USRID><SDIR>-1</SDIR>");
        waitFor("bob at alice's table", () -> hall.getTID(bob.sid) == 0 && hall.getDIR(bob.sid) == 1);

        // Bob stands, sits alone at table 2 seat 0 and invites alice twice: the first invitation
        // is refused from the phone, the second accepted.
        bob.say("CUP", "");
        bob.say("CDown", "<TID>2</TID><DIR>0</DIR><TPWD></TPWD>");
        bob.say("CINVITE", "<USRID>" + hall.getSID() + "</USRID>");
        command("拒绝");
        bob.await("SAGREEINVITE", "<RESULT>NO</RESULT><USRID>" + hall.getSID() + "</USRID>");
        bob.say("CINVITE", "<USRID>" + hall.getSID() + "</USRID>");
        command("接受");
        waitFor("alice at bob's table", () -> hall.getMyTID() == 2 && hall.getMyDIR() == 1);
        for (int i = 0; i < 7; i++) key(RIGHT); // the selection walks the seats to table 2's second one
        command("站起");
        bob.say("CUP", "");
        waitFor("both standing", () -> hall.getMyTID() == -1 && hall.getTID(bob.sid) == -1);
    }

    @Test
    public void e_changeRoomAndBack() throws Exception {
        command("房间列表");
        waitForScreen("List");
        // The back command must be of type BACK so that the device's back key triggers it.
        assertEquals("the back key goes back", Command.BACK, commandType("返回"));
        ((List) current()).setSelectedIndex(1, true);
        command("选择");
        waitFor("alice in room 2", () -> hall.getRID() == 2 && !hasUser("bob"));
        bob.await("SCHANGEROOM", "<SID>" + hall.getSID() + "</SID><SRID>1</SRID></BODY>");
        waitFor("hall commands", () -> has("房间列表"));
        command("房间列表");
        waitForScreen("List");
        ((List) current()).setSelectedIndex(0, true);
        command("选择");
        waitFor("alice back in room 1", () -> hall.getRID() == 1 && hasUser("bob"));
        // The two SCHANGEROOM checks differ: the one sent when alice leaves room 1 ends right
        // after SRID, while the one sent on her return carries a ULIST.
        bob.await("SCHANGEROOM", "<SID>" + hall.getSID() + "</SID><SRID>2</SRID><ULIST>");
        waitFor("hall commands", () -> has("退出"));
    }

    @Test
    public void f_menuAndExitGoBackToTheMenu() throws Exception {
        // Kept so that the SEXIT for the first session can be matched after the second login.
        int first = hall.getSID();
        command("返回菜单");
        waitForScreen("menuCanvas");
        logInFromMenu("alice"); // again on the same connection
        bob.await("SEXIT", "<SID>" + first + "</SID>");
        // A count of 2 shows that the new login replaced alice's old row rather than adding a
        // second one.
        assertEquals("bob and alice, once each", 2, hall.getAllUserSID().length);

        // 退出 also returns to the menu, and bob must hear the exit of the session current before
        // the next login.
        command("退出");
        waitForScreen("menuCanvas");
        bob.await("SEXIT", "<SID>" + hall.getSID() + "</SID>");
        logInFromMenu("alice");
        assertEquals("bob and alice, once each", 2, hall.getAllUserSID().length);
    }

    @Test
    public void g_usersComingAndGoingKeepTheirRows() throws Exception {
        // Carol leaves between dave's and erin's arrival; the assertions check that each session
        // id still maps to its own name and seat afterwards.
        Player carol = Player.login("carol");
        Player dave = Player.login("dave");
        waitFor("dave in the hall", () -> hasUser("dave"));
        carol.say("CEXIT", "");
        waitFor("carol gone", () -> !hasUser("carol"));
        Player erin = Player.login("erin");
        waitFor("erin in the hall", () -> hasUser("erin"));
        assertEquals("dave", hall.getUCN(dave.sid));
        assertEquals("erin", hall.getUCN(erin.sid));
        dave.say("CDown", "<TID>3</TID><DIR>1</DIR><TPWD></TPWD>");
        waitFor("dave seated", () -> hall.getTID(dave.sid) == 3);
        assertEquals(-1, hall.getTID(erin.sid));
        dave.say("CEXIT", "");
        erin.say("CEXIT", "");
        waitFor("both gone", () -> !hasUser("dave") && !hasUser("erin"));
    }

    @Test
    public void h_watchingMovesTheWatcherNotMe() throws Exception {
        // Three sockets fill table 1's seats 0 to 2 and agree, which the hall shows as status 1.
        Player[] seats = {Player.login("p0"), Player.login("p1"), Player.login("p2")};
        for (int dir = 0; dir < 3; dir++) {
            seats[dir].say("CDown", "<TID>1</TID><DIR>" + dir + "</DIR><TPWD></TPWD>");
            seats[dir].say("CAGREEPLAY", "");
        }
        waitFor("table 1 playing", () -> hall.getTableStatus(1) == 1);
        Player watcher = Player.login("w");
        // The watcher asks to watch seat 0's player by USRID; alice, standing, keeps TID -1 while
        // the watcher's row gets table 1 and status 7.
        watcher.say("CDOWNBY", "<USRID>" + seats[0].sid + "</USRID>");
        waitFor("the watcher at table 1", () -> hasUser("w") && hall.getST(watcher.sid) == 7);
        assertEquals(1, hall.getTID(watcher.sid));
        assertEquals(-1, hall.getMyTID());
        // One seat's CGAMEEXIT with CMD 1 frees the table, and the watcher is stood up with it.
        seats[0].say("CGAMEEXIT", "<CMD>1</CMD>");
        waitFor("table 1 free", () -> hall.getTableStatus(1) == 0);
        waitFor("the watcher standing", () -> hall.getST(watcher.sid) == 0 && hall.getTID(watcher.sid) == -1);
        for (Player p : seats) p.say("CEXIT", "");
        watcher.say("CEXIT", "");
    }

    @Test
    public void i_fullTableWithHandsRaisedStartsTheGame() throws Exception {
        Player cara = Player.login("cara");
        command("坐下");
        waitFor("alice seated", () -> hall.getMyTID() == 0);
        bob.say("CDown", "<TID>0</TID><DIR>1</DIR><TPWD></TPWD>");
        cara.say("CDown", "<TID>0</TID><DIR>2</DIR><TPWD></TPWD>");
        bob.say("CAGREEPLAY", "");
        cara.say("CAGREEPLAY", "");
        // Alice's raised hand completes the table, so the phone switches to gameCanvas and both
        // sockets get SPLAY for table 0.
        command("举手");
        waitForScreen("gameCanvas");
        bob.await("SPLAY", "<TID>0</TID>");
        cara.await("SPLAY", "<TID>0</TID>");
    }

    @Test
    public void j_theMenuQuitEndsTheProgram() throws Exception {
        // Bob's CGAMEEXIT with CMD 1 ends the game the test before started, which returns alice to
        // the hall.
        bob.say("CGAMEEXIT", "<CMD>1</CMD>");
        waitForScreen("HallCanvas");
        command("返回菜单");
        waitForScreen("menuCanvas");
        command("退出");
        // Quitting from the menu ends the MIDlet, and the emulator's current MIDlet becomes its
        // Launcher.
        waitFor("the program ended", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
