package stub;

/**
 * The billiards game of the stand-in server (see {@link GameServer}): two seats. It relays aims,
 * shots and free-ball placements, passes the shooter's results on and ends the table at a finish
 * or exit. It judges nothing: the shooter's client does.
 */
class Billiards implements GameServer.Game {
    private final GameServer server;
    private final GameServer.Table table;
    private final boolean[] started = new boolean[4];
    /** The balls' positions from the last result, "x,y,|" per ball; null before the first. */
    private String positions;

    Billiards(GameServer server, GameServer.Table table) {
        this.server = server;
        this.table = table;
    }

    private GameServer.User other(GameServer.User u) {
        return table.seats[u.dir == 0 ? 2 : 0];
    }

    @Override
    public void command(GameServer.User u, String id, String cmd) {
        if (id.equals("CBYUSEREXIT")) {
            server.byUserExit(u);
            return;
        }
        if (table.seats[u.dir] != u || u.st == 7) return;
        String sid = "<SID>" + u.sid + "</SID>";
        switch (id) {
            case "CSTARTPLAY":
                started[u.dir] = true;
                table.send("<BODY ID=SSTARTPLAY>" + sid + "</BODY>");
                if (started[0] && started[2]) {
                    table.send("<BODY ID=SSTARTBALL><SID>" + table.seats[0].sid + "</SID></BODY>");
                }
                break;
            case "CSTICKMOVE":
                table.send("<BODY ID=SSTICKMOVE>" + sid + "<ANGLE>" + GameServer.item(cmd, "ANGLE") + "</ANGLE></BODY>");
                break;
            case "CSTARTHIT":
                table.send("<BODY ID=SSTARTHIT>" + sid + "<ANGLE>" + GameServer.item(cmd, "ANGLE") + "</ANGLE><HITPOINT>"
                        + GameServer.item(cmd, "HITPOINT") + "</HITPOINT><RATE>" + GameServer.item(cmd, "RATE") + "</RATE></BODY>");
                break;
            case "CHITFINISH":
                positions = GameServer.item(cmd, "BALLPOSITION");
                table.send("<BODY ID=SHITFINISH>" + sid + "<TYPE>" + GameServer.item(cmd, "TYPE") + "</TYPE><BALLPOSITION>"
                        + positions + "</BALLPOSITION></BODY>");
                break;
            case "CFOUL":
                positions = GameServer.item(cmd, "BALLPOSITION");
                table.send("<BODY ID=SFOUL>" + sid + "<TYPE>" + GameServer.item(cmd, "TYPE") + "</TYPE><BALLPOSITION>"
                        + positions + "</BALLPOSITION></BODY>");
                table.send("<BODY ID=SFREEBALL><SID>" + other(u).sid + "</SID></BODY>");
                break;
            case "CFREEBALLPOSITION":
                table.send("<BODY ID=SFREEBALLPOSITION>" + sid + "<DECISION>" + GameServer.item(cmd, "DECISION")
                        + "</DECISION><POSITION>" + GameServer.item(cmd, "POSITION") + "</POSITION></BODY>");
                break;
            case "CFINISH":
                table.send("<BODY ID=SFINISH>" + sid + "<SCORE>1</SCORE></BODY>");
                server.endTable(table);
                break;
            case "CGAMEEXIT":
                table.send("<BODY ID=SGAMEEXIT>" + sid + "</BODY>");
                server.endTable(table);
                break;
            default:
        }
    }

    @Override
    public void watch(GameServer.User watcher, GameServer.User target) {
        int type = positions != null ? 1 : started[0] && started[2] ? 2 : 0;
        server.send(watcher, "<BODY ID=SDOWNBY><TYPE>" + type + "</TYPE><POSITION>" + (positions == null ? "" : positions)
                + "</POSITION></BODY>");
    }
}
