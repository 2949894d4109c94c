package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The card games of the stand-in server (see {@link GameServer}): lord (three seats, score calling,
 * 17 cards each and 3 bottom cards) and goquick (four seats, 13 cards each, the holder of card 0
 * leads). It deals, relays calls and plays in seat order and plays for trustee seats (a pass, or
 * the lowest single when the seat must lead). It judges no card rule: the clients do.
 */
class CardGame implements GameServer.Game {
    private final GameServer server;
    private final GameServer.Table table;
    private final boolean lord;
    @SuppressWarnings("unchecked")
    private final List<Integer>[] hands = new List[4];
    private final boolean[] started = new boolean[4];
    private final boolean[] trustee = new boolean[4];
    private List<Integer> bottom = new ArrayList<>();
    private int calls;
    private int maxScore;
    private int lordDir = -1;
    private boolean calling;
    private boolean playing;
    /** The seat whose turn it is, and the seat that played last. */
    private int turn = -1;
    private int last = -1;

    CardGame(GameServer server, GameServer.Table table) {
        this.server = server;
        this.table = table;
        this.lord = server.game.equals("lord");
    }

    private int sid(int dir) {
        return table.seats[dir].sid;
    }

    private int next(int dir) {
        int[] dirs = server.dirs;
        for (int i = 0; i < dirs.length; i++) {
            if (dirs[i] == dir) return dirs[(i + 1) % dirs.length];
        }
        throw new IllegalStateException("no seat " + dir);
    }

    private static String cards(List<Integer> cards) {
        StringBuilder s = new StringBuilder();
        for (int c : cards) s.append(c < 10 ? "0" : "").append(c);
        return s.toString();
    }

    /** Per seat, each item ended with ';' so that an empty one keeps its place. */
    private String perSeat(java.util.function.IntFunction<Object> value) {
        StringBuilder s = new StringBuilder();
        for (int d : server.dirs) s.append(value.apply(d)).append(';');
        return s.toString();
    }

    @Override
    public void command(GameServer.User u, String id, String cmd) {
        int dir = u.dir;
        boolean player = u.st != 7 && table.seats[dir] == u;
        if (id.equals("CBYUSEREXIT")) {
            server.byUserExit(u);
        } else if (!player) {
            return;
        } else if (id.equals("CSTARTPLAY") && !playing && !calling) {
            started[dir] = true;
            table.send("<BODY ID=SSTARTPLAY><SID>" + u.sid + "</SID></BODY>");
            boolean all = true;
            for (int d : server.dirs) all &= started[d];
            if (all) deal();
        } else if (id.equals("CCALLSCORE") && calling && turn == dir) {
            call(dir, GameServer.number(cmd, "SCORE"));
        } else if (id.equals("CPOPCARD") && playing) {
            pop(u, GameServer.item(cmd, "CARDLIST"));
        } else if (id.equals("CGAMEEXIT")) {
            int exit = GameServer.number(cmd, "CMD");
            table.send("<BODY ID=SGAMEEXIT><SID>" + u.sid + "</SID><CMD>" + exit + "</CMD></BODY>");
            if (exit == 1) {
                server.leaveTable(u);
                server.endTable(table);
                return;
            }
            trustee[dir] = exit == 0;
            u.st = exit == 0 ? 8 : 3;
            if (trustee[dir] && turn == dir) autoplay(dir);
        }
    }

    private void deal() {
        List<Integer> deck = new ArrayList<>();
        for (int c = 0; c < (lord ? 54 : 52); c++) deck.add(c);
        Collections.shuffle(deck);
        int size = lord ? 17 : 13;
        int leader = server.dirs[0];
        for (int i = 0; i < server.dirs.length; i++) {
            int d = server.dirs[i];
            hands[d] = new ArrayList<>(deck.subList(i * size, (i + 1) * size));
            if (hands[d].contains(0) && !lord) leader = d;
        }
        bottom = lord ? new ArrayList<>(deck.subList(51, 54)) : new ArrayList<>();
        for (int d : server.dirs) {
            server.send(table.seats[d], "<BODY ID=SUSERCARD><SID>" + sid(leader) + "</SID><CARDLIST>" + cards(hands[d]) + "</CARDLIST></BODY>");
        }
        for (GameServer.User w : table.watchers) {
            server.send(w, "<BODY ID=SBYUSERCARD><SID>" + sid(leader) + "</SID><BYSID>" + sid(w.dir) + "</BYSID><CARDLIST>"
                    + cards(hands[w.dir]) + "</CARDLIST></BODY>");
        }
        turn = leader;
        last = leader;
        if (lord) {
            calling = true;
            calls = 0;
            maxScore = 0;
            lordDir = -1;
            table.send("<BODY ID=SSTARTCALL><SID>" + sid(leader) + "</SID></BODY>");
        } else {
            playing = true;
        }
        if (trustee[turn]) autoplay(turn);
    }

    private void call(int dir, int score) {
        calls++;
        if (score > maxScore) {
            maxScore = score;
            lordDir = dir;
        }
        boolean done = score == 3 || calls == server.dirs.length;
        turn = next(dir);
        table.send("<BODY ID=SCALLSCORE><SID>" + sid(dir) + "</SID><SCORE>" + maxScore + "</SCORE><SIDSCORE>" + score
                + "</SIDSCORE><NSID>" + (done ? 0 : sid(turn)) + "</NSID></BODY>");
        if (done && maxScore == 0) {
            calling = false;
            deal();
        } else if (done) {
            calling = false;
            playing = true;
            hands[lordDir].addAll(bottom);
            turn = lordDir;
            last = lordDir;
            table.send("<BODY ID=SENDCALL><SID>" + sid(lordDir) + "</SID><BOTTCARDLIST>" + cards(bottom) + "</BOTTCARDLIST></BODY>");
            if (trustee[turn]) autoplay(turn);
        } else if (trustee[turn]) {
            autoplay(turn);
        }
    }

    private void pop(GameServer.User u, String list) {
        List<Integer> cards = new ArrayList<>();
        for (int i = 0; list != null && i + 1 < list.length(); i += 2) {
            cards.add(Integer.parseInt(list.substring(i, i + 2)));
        }
        String error = turn != u.dir ? "还没轮到您出牌"
                : !hands[u.dir].containsAll(cards) ? "您没有这些牌"
                : cards.isEmpty() && last == u.dir ? "您必须出牌" : null;
        if (error != null) {
            server.send(u, "<BODY ID=SPOPCARD><ERR>" + error + "</ERR></BODY>");
            return;
        }
        play(u.dir, cards);
    }

    private void play(int dir, List<Integer> cards) {
        hands[dir].removeAll(cards);
        if (!cards.isEmpty()) last = dir;
        turn = next(dir);
        boolean won = hands[dir].isEmpty(); // the play that ends the round names no next player
        table.send("<BODY ID=SPOPCARD><SID>" + sid(dir) + "</SID><NSID>" + (won ? 0 : sid(turn)) + "</NSID><CARDLIST>" + cards(cards)
                + "</CARDLIST></BODY>");
        if (won) {
            gameOver(dir);
        } else if (trustee[turn]) {
            autoplay(turn);
        }
    }

    /** Plays for a trustee seat: a pass, or its lowest single when it must lead. */
    private void autoplay(int dir) {
        if (calling) {
            call(dir, 0);
            return;
        }
        List<Integer> cards = new ArrayList<>();
        if (last == dir) {
            int lowest = hands[dir].get(0);
            for (int c : hands[dir]) {
                if (rank(c) < rank(lowest) || rank(c) == rank(lowest) && c < lowest) lowest = c;
            }
            cards.add(lowest);
        }
        play(dir, cards);
    }

    private static int rank(int card) {
        return card < 52 ? card / 4 : 13;
    }

    /**
     * Lord: the lord wins or loses twice the called score, each other seat once. Goquick: each
     * loser loses the cards left times 4 when none was played, 3 when fewer than a quarter, 2 when
     * fewer than half were played, else 1; the winner gets the sum.
     */
    private void gameOver(int winner) {
        int[] score = new int[4];
        for (int d : server.dirs) {
            if (lord && d != lordDir) {
                score[d] = winner == lordDir ? -maxScore : maxScore;
                score[lordDir] -= score[d];
            } else if (!lord && d != winner) {
                int left = hands[d].size();
                int played = 13 - left;
                int times = played == 0 ? 4 : played * 4 < 13 ? 3 : played * 2 < 13 ? 2 : 1;
                score[d] = -left * times;
                score[winner] += left * times;
            }
        }
        playing = false;
        turn = -1;
        for (int d : server.dirs) {
            started[d] = false;
            trustee[d] = false;
            table.seats[d].st = 3;
        }
        table.send("<BODY ID=SGAMEOVER><SID>" + sid(winner) + "</SID><SCORE>" + perSeat(d -> score[d]) + "</SCORE><CARDLIST>"
                + perSeat(d -> cards(hands[d])) + "</CARDLIST></BODY>");
    }

    @Override
    public void watch(GameServer.User watcher, GameServer.User target) {
        boolean dealt = playing || calling;
        server.send(watcher, "<BODY ID=SDOWNBY><SID>" + (turn >= 0 ? sid(turn) : 0) + "</SID><CARDLIST>"
                + (dealt ? cards(hands[target.dir]) : "") + "</CARDLIST><CARDCOUNT>" + (dealt ? perSeat(d -> hands[d].size()) : "")
                + "</CARDCOUNT><ST>" + perSeat(d -> trustee[d] ? 8 : playing ? 6 : calling ? 5 : started[d] ? 4 : 3)
                + "</ST><THREECARD>" + (lordDir >= 0 ? cards(bottom) : "") + "</THREECARD><LANDER>"
                + (lordDir >= 0 ? sid(lordDir) : "") + "</LANDER></BODY>");
    }
}
