package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN GAME SERVER, not the real one (which is not part of this project). It keeps users, rooms
 * and tables in memory, speaks the clients' wire protocol (base64 in; base64 and one 0xFF byte out)
 * and serves the hall for one game, chosen when it starts; the game's own commands go to
 * {@link CardGame} or {@link Billiards}. It judges no card or ball rule: the clients do.
 *
 * Usage: java stub.GameServer lord|goquick|billiards PORT
 */
public class GameServer {
    static final int ROOMS = 3;
    static final int TABLES = 10;
    static final int MUCOUNT = 40;

    final String game;
    /** The seats (hall DIR) a table of this game has. */
    final int[] dirs;
    final List<User> users = new ArrayList<>();
    final List<Table> tables = new ArrayList<>();
    private final ServerSocket serverSocket;
    private int nextSid = 1;

    /** A connection; logged in while sid is above 0. */
    static class User {
        Socket socket;
        OutputStream out;
        int sid;
        String un;
        int rid = 1;
        int tid = -1;
        int dir = -1;
        int st = 0;
    }

    /** A table of a room; game holds the running game, null while none runs. */
    class Table {
        final int rid;
        final int tid;
        final User[] seats = new User[4];
        final List<User> watchers = new ArrayList<>();
        Game game;

        Table(int rid, int tid) {
            this.rid = rid;
            this.tid = tid;
        }

        /** Sends to the players and watchers of this table. */
        void send(String body) {
            for (User u : seats) {
                if (u != null) GameServer.this.send(u, body);
            }
            for (User u : watchers) GameServer.this.send(u, body);
        }

        boolean full() {
            for (int d : dirs) {
                if (seats[d] == null) return false;
            }
            return true;
        }
    }

    /** The game part of a running table. */
    interface Game {
        void command(User u, String id, String cmd);

        /** Sends a new watcher what it needs to show the table. */
        void watch(User watcher, User target);
    }

    public GameServer(String game, int port) throws IOException {
        this.game = game;
        this.dirs = game.equals("lord") ? new int[]{0, 1, 2} : game.equals("goquick") ? new int[]{0, 1, 2, 3} : new int[]{0, 2};
        for (int r = 1; r <= ROOMS; r++) {
            for (int t = 0; t < TABLES; t++) tables.add(new Table(r, t));
        }
        serverSocket = new ServerSocket(port);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args[0], Integer.parseInt(args[1]));
        System.out.println("stand-in " + args[0] + " server on port " + server.getPort());
        server.serve();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts connections on a daemon thread. */
    public GameServer start() {
        Thread t = new Thread(this::serve, "stand-in server");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void serve() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                User u = new User();
                u.socket = socket;
                u.out = socket.getOutputStream();
                Thread t = new Thread(() -> read(u), "client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads base64 in groups of four characters and hands on each command ending in &lt;/BODY&gt;. */
    private void read(User u) {
        try (InputStream in = u.socket.getInputStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] group = new byte[4];
            int n = 0;
            int c;
            while ((c = in.read()) != -1) {
                group[n++] = (byte) c;
                if (n < 4) continue;
                n = 0;
                text.write(Base64.getDecoder().decode(group));
                String latin = text.toString(StandardCharsets.ISO_8859_1);
                int end = latin.toUpperCase().indexOf("</BODY>");
                if (end == -1) continue;
                byte[] all = text.toByteArray();
                text.reset();
                text.write(all, end + 7, all.length - end - 7);
                handle(u, new String(all, 0, end + 7, StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("connection ended: " + e);
        }
        synchronized (this) {
            if (u.sid > 0) exit(u);
        }
    }

    void send(User u, String body) {
        try {
            byte[] data = Base64.getEncoder().encode(body.getBytes(StandardCharsets.UTF_8));
            synchronized (u) {
                u.out.write(data);
                u.out.write(0xFF);
                u.out.flush();
            }
        } catch (IOException e) {
            System.out.println("send failed: " + e);
        }
    }

    void sendRoom(int rid, String body, User except) {
        for (User u : users) {
            if (u.rid == rid && u != except) send(u, body);
        }
    }

    static String item(String cmd, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(cmd);
        return m.find() ? m.group(1) : null;
    }

    static int number(String cmd, String tag) {
        return Integer.parseInt(item(cmd, tag).trim());
    }

    static String entry(User u) {
        return "SID=" + u.sid + ",TID=" + u.tid + ",DIR=" + u.dir + ",ST=" + u.st + ",UN=" + u.un + ",UCN=" + u.un + ",SEX=男";
    }

    User user(int sid) {
        for (User u : users) {
            if (u.sid == sid) return u;
        }
        return null;
    }

    Table table(int rid, int tid) {
        return tid < 0 ? null : tables.get((rid - 1) * TABLES + tid);
    }

    String roomList() {
        StringBuilder list = new StringBuilder();
        for (int r = 1; r <= ROOMS; r++) {
            int count = 0;
            for (User u : users) {
                if (u.rid == r) count++;
            }
            list.append("ID=").append(r).append(",UC=").append(count).append(",UN=房间").append(r).append(",TY=0;");
        }
        return list.toString();
    }

    String userList(int rid) {
        StringBuilder list = new StringBuilder();
        for (User u : users) {
            if (u.rid == rid) list.append(entry(u)).append(';');
        }
        return list.toString();
    }

    synchronized void handle(User u, String cmd) {
        Matcher m = Pattern.compile("<body\\s+id=([^>\\s]+)", Pattern.CASE_INSENSITIVE).matcher(cmd);
        if (!m.find()) return;
        String id = m.group(1).toUpperCase();
        if (id.equals("CLOGIN")) {
            login(u, cmd);
            return;
        }
        if (u.sid == 0 || id.equals("CHEART")) return;
        Table t = table(u.rid, u.tid);
        switch (id) {
            case "CDOWN": down(u, table(u.rid, number(cmd, "TID")), number(cmd, "DIR")); break;
            case "CUP": up(u); break;
            case "CAGREEPLAY": agreePlay(u, t); break;
            case "CSTALK": talk(u, t, cmd); break;
            case "CCHANGEROOM": changeRoom(u, number(cmd, "RID")); break;
            case "CINVITE": invite(u, user(number(cmd, "USRID"))); break;
            case "CAGREEINVITE": agreeInvite(u, user(number(cmd, "USRID")), item(cmd, "RESULT")); break;
            case "CDOWNBY": downBy(u, user(number(cmd, "USRID"))); break;
            case "CEXIT": exit(u); break;
            default:
                if (t != null && t.game != null) t.game.command(u, id, cmd);
        }
    }

    private void login(User u, String cmd) {
        String code = item(cmd, "USRCODE");
        if (code == null || code.trim().isEmpty() || item(cmd, "USRPWD").trim().isEmpty()) {
            send(u, "<BODY ID=SLOGIN><RESULT>FAIL</RESULT><REASON>用户名或密码为空</REASON></BODY>");
            return;
        }
        String rid = item(cmd, "RID");
        if (u.sid != 0) exit(u); // a login again on the same connection ends the earlier one
        u.sid = nextSid++;
        u.un = code.trim();
        u.rid = rid != null && rid.matches("[1-" + ROOMS + "]") ? Integer.parseInt(rid) : 1;
        u.tid = -1;
        u.dir = -1;
        u.st = 0;
        users.add(u);
        send(u, "<BODY ID=SLOGIN><RESULT>SUCCESS</RESULT><SID>" + u.sid + "</SID><RCOUNT>" + ROOMS + "</RCOUNT><RLIST>" + roomList()
                + "</RLIST><RID>" + u.rid + "</RID><MUCOUNT>" + MUCOUNT + "</MUCOUNT><TCOUNT>" + TABLES + "</TCOUNT><ULIST>"
                + userList(u.rid) + "</ULIST></BODY>");
        sendRoom(u.rid, "<BODY ID=SLOGIN><ULIST>" + entry(u) + "</ULIST></BODY>", u);
    }

    /** Frees the user's seat or watching place, without telling anyone. */
    void leaveTable(User u) {
        Table t = table(u.rid, u.tid);
        if (t != null) {
            if (u.dir >= 0 && t.seats[u.dir] == u) t.seats[u.dir] = null;
            t.watchers.remove(u);
        }
        u.tid = -1;
        u.dir = -1;
        u.st = 0;
    }

    private void down(User u, Table t, int dir) {
        boolean seat = false;
        for (int d : dirs) seat |= d == dir;
        if (!seat || t.game != null || t.seats[dir] != null || u.st > 2) {
            send(u, "<BODY ID=SDOWN><RESULT>不能坐在这个位置</RESULT></BODY>");
            return;
        }
        leaveTable(u);
        seat(u, t, dir);
        sendRoom(u.rid, "<BODY ID=SDOWN><SID>" + u.sid + "</SID><TID>" + t.tid + "</TID><DIR>" + dir + "</DIR></BODY>", null);
    }

    private void seat(User u, Table t, int dir) {
        t.seats[dir] = u;
        u.tid = t.tid;
        u.dir = dir;
        u.st = 1;
    }

    private void up(User u) {
        Table t = table(u.rid, u.tid);
        if (t == null || t.game != null) return;
        leaveTable(u);
        sendRoom(u.rid, "<BODY ID=SUP><SID>" + u.sid + "</SID><TID>" + t.tid + "</TID></BODY>", null);
    }

    private void agreePlay(User u, Table t) {
        if (t == null || t.game != null || u.st != 1) return;
        u.st = 2;
        sendRoom(u.rid, "<BODY ID=SAGREEPLAY><SID>" + u.sid + "</SID></BODY>", null);
        if (!t.full()) return;
        for (int d : dirs) {
            if (t.seats[d].st != 2) return;
        }
        for (int d : dirs) t.seats[d].st = 3;
        sendRoom(u.rid, "<BODY ID=SPLAY><TID>" + t.tid + "</TID></BODY>", null);
        t.game = game.equals("billiards") ? new Billiards(this, t) : new CardGame(this, t);
    }

    private void talk(User u, Table t, String cmd) {
        String talk = u.un + "：" + item(cmd, "TALK");
        String body = "<BODY ID=SSTALK><TALK>" + talk + "</TALK></BODY>";
        if (t != null && t.game != null) {
            t.send(body);
            return;
        }
        String duser = item(cmd, "DUSER");
        if (duser == null || duser.isEmpty()) {
            sendRoom(u.rid, body, null);
            return;
        }
        User to = user(Integer.parseInt(duser));
        if (to != null) send(to, body);
        send(u, body);
    }

    private void changeRoom(User u, int rid) {
        if (rid == u.rid || rid < 1 || rid > ROOMS) {
            send(u, "<BODY ID=SCHANGEROOM><RESULT>已在该房间</RESULT></BODY>");
            return;
        }
        if (u.st > 2) return;
        if (u.tid >= 0) up(u);
        int old = u.rid;
        sendRoom(old, "<BODY ID=SCHANGEROOM><SID>" + u.sid + "</SID><SRID>" + old + "</SRID></BODY>", u);
        u.rid = rid;
        sendRoom(rid, "<BODY ID=SCHANGEROOM><SID>" + u.sid + "</SID><SRID>" + old + "</SRID><ULIST>" + entry(u) + "</ULIST></BODY>", u);
        send(u, "<BODY ID=SCHANGEROOM><MUCOUNT>" + MUCOUNT + "</MUCOUNT><TCOUNT>" + TABLES + "</TCOUNT><RID>" + rid
                + "</RID><ULIST>" + userList(rid) + "</ULIST></BODY>");
    }

    private void invite(User u, User to) {
        if (to == null || u.tid < 0 || to.st > 2) return;
        send(to, "<BODY ID=SINVITE><USRID>" + u.sid + "</USRID><TID>" + u.tid + "</TID></BODY>");
    }

    private void agreeInvite(User u, User inviter, String result) {
        if (inviter == null) return;
        if (!"YES".equals(result)) {
            send(inviter, "<BODY ID=SAGREEINVITE><RESULT>NO</RESULT><USRID>" + u.sid + "</USRID></BODY>");
            return;
        }
        Table t = table(inviter.rid, inviter.tid);
        int free = -1;
        for (int d : dirs) {
            if (free == -1 && t != null && t.seats[d] == null) free = d;
        }
        if (free == -1 || t.game != null || u.st > 2) {
            send(u, "<BODY ID=SAGREEINVITE><RESULT>SOMEONE</RESULT></BODY>");
            return;
        }
        leaveTable(u);
        seat(u, t, free);
        sendRoom(u.rid, "<BODY ID=SAGREEINVITE><SID>" + u.sid + "</SID><TID>" + t.tid + "</TID><DIR>" + free + "</DIR></BODY>", null);
    }

    private void downBy(User u, User target) {
        Table t = target == null ? null : table(target.rid, target.tid);
        if (t != null && t.game != null && t.watchers.contains(u)) {
            t.game.watch(u, target); // a watcher asks for the table again
            return;
        }
        if (t == null || t.game == null || target.st == 7 || u.st > 2) {
            send(u, "<BODY ID=SDOWNBY><RESULT>不能旁观</RESULT></BODY>");
            return;
        }
        leaveTable(u);
        u.tid = t.tid;
        u.dir = target.dir;
        u.st = 7;
        t.watchers.add(u);
        sendRoom(u.rid, "<BODY ID=SDOWNBY><SID>" + u.sid + "</SID><USRID>" + target.sid + "</USRID></BODY>", null);
        t.game.watch(u, target);
    }

    /** A watcher leaves the table it watches. */
    void byUserExit(User u) {
        Table t = table(u.rid, u.tid);
        if (t == null || !t.watchers.contains(u)) return;
        t.watchers.remove(u);
        u.tid = -1;
        u.dir = -1;
        u.st = 0;
        sendRoom(u.rid, "<BODY ID=SBYUSEREXIT><SID>" + u.sid + "</SID></BODY>", null);
    }

    /**
     * Ends a table's game: SRETURN sends its players and watchers back to the hall, SBYUSEREXIT
     * tells the room that each watcher left, then SENDPLAY tells the room. Users busy at another
     * running table get no SENDPLAY: the client waits for its hall screen before handling it.
     */
    void endTable(Table t) {
        t.send("<BODY ID=SRETURN><TID>" + t.tid + "</TID></BODY>");
        for (User w : new ArrayList<>(t.watchers)) byUserExit(w);
        for (User s : t.seats) {
            if (s != null) leaveTable(s);
        }
        t.game = null;
        for (User other : users) {
            Table at = table(other.rid, other.tid);
            if (other.rid == t.rid && (at == null || at.game == null)) {
                send(other, "<BODY ID=SENDPLAY><TID>" + t.tid + "</TID></BODY>");
            }
        }
    }

    private void exit(User u) {
        Table t = table(u.rid, u.tid);
        if (t != null && t.game != null && u.st != 7) {
            endTable(t);
        }
        leaveTable(u);
        users.remove(u);
        sendRoom(u.rid, "<BODY ID=SEXIT><SID>" + u.sid + "</SID></BODY>", u);
        u.sid = 0;
    }
}
