/*
 * Runs the client side of a two-player pocket game with a cue ball 0 and object balls 1 to 9,
 * where the lowest remaining object ball is the target and pocketing ball 9 after a legal first
 * contact ends the game. The table is split into a 4 by 4 grid in areaInfo, each area holding a
 * bit mask of its balls, so ballHit only tests contacts, rails and pockets near each moving ball.
 * It hands every ball contact to dealHitBall, which resolves speeds into parts along and across
 * the line of centres. When the shooter's balls stop, checkRule turns the foul bits and pocket
 * flags into one CFINISH, CFOUL or CHITFINISH message, while server commands arrive at
 * processData, overwrite positions, turn and status, and ask the GameCanvas given to setGameCanvas
 * to repaint. The one instance comes from getInstance, whose constructor reads the layout from a
 * bundled config resource and registers with HallData; destory drops that registration and the
 * instance.
 */
package com.mivaza.game.tabletennis;

import com.mivaza.common.util.ArrayUtil;
import com.mivaza.common.util.MathUtil;
import com.mivaza.common.util.StringUtil;
import com.mivaza.game.common.net.IDataPackageListener;
import com.mivaza.game.hall.HallData;
import com.mivaza.game.tabletennis.item.Ball;

import java.io.IOException;
import java.io.InputStream;

/**
 * HallData delivers server commands to processData through the IDataPackageListener registration
 * made in init; the static fields are shared tuning and speed values, and everything else belongs
 * to the single instance.
 */
public class RunningGameData implements IDataPackageListener {
	/**
	 * Reset to 60000 by initBallForOneTurn at the start of every turn; it is public for other
	 * classes to read or change.
	 */
	public int leftTimeInOneTurn = 60000;
	public static byte speedAttenuation = 1;
	public static int maxSpeed = 20;
	public static byte ballHitAttenuation = 20;
	/**
	 * Speed taken off a ball each time it meets a rail; the rail handlers never let the result
	 * fall below 1, so a ball is still moving after a bounce.
	 */
	public static byte tableHitAttenuation = 1;
	public static byte horizontalToshAttenuation = 0;
	public static byte horizontalToshTransform = 40;
	public static byte verticalToshAttenuation = 10;
	public static byte verticalToshTransform = 19;
	/**
	 * Highest speed among moving balls, rewritten by every ballHit call. It is volatile so that
	 * the waiting loop in doSHitFinish, which sleeps until this reads 0, sees writes made on
	 * another thread.
	 */
	public static volatile int currentBallMaxSpeed = 0;
	/**
	 * Pocket diameter read from the config in init; checkBallInHole uses half of it for corner
	 * pockets and half minus 2 for the two middle pockets.
	 */
	private int holeSize = 0;
	/**
	 * Screen rectangle of the user info panel, read from the config and only handed out through
	 * getters.
	 */
	private int userInfoAreaStartX = 0;
	private int userInfoAreaStartY = 0;
	private int userInfoAreaEndX = 0;
	private int userInfoAreaEndY = 0;
	/**
	 * Playing surface rectangle from the config. Rails lie on its edges, the six pockets are
	 * centred on its corners and edge midpoints, and init cuts it into the 16 areas of areaInfo.
	 */
	private int tableAreaStartX = 0;
	private int tableAreaStartY = 0;
	private int tableAreaEndX = 0;
	private int tableAreaEndY = 0;
	/**
	 * The choice ball and power bar values here and below come from the config and are only
	 * exposed through getters.
	 */
	private int choiceBallCentralX = 0;
	private int choiceBallCentralY = 0;
	private int choiceBallSize = 0;
	/**
	 * Ball diameter in pixels, parsed with Byte.parseByte, so the config value must fit in a byte.
	 * Half of it is the radius in every contact, rail and pocket test, and generateBallData spaces
	 * the rack by whole diameters.
	 */
	private byte ballSize = 0;
	private int powerBarStartX = 0;
	private int powerBarStartY = 0;
	private int powerBarEndX = 0;
	private int powerBarEndY = 0;
	/**
	 * Object ball the shooter must touch first: findNextTargetBall gives the lowest-numbered ball
	 * still on the table, or 1 once none remain.
	 */
	private byte nextTargetBall = 1;
	// bit flags of the fouls of the current shot
	private byte foul = 12;
	// per area: [0] left X, [1] top Y, [2] right X, [3] bottom Y,
	// [4] bit mask of the balls lying in the area
	public int[][] areaInfo = new int[16][5];

	/**
	 * Set by the first contact handled in dealHitBall after a turn reset, so only that contact can
	 * clear the missed-target foul bit.
	 */
	private boolean hasCheckHitTargetBall = false;
	/**
	 * True once an object ball other than 9 drops in this shot; checkRule uses it to forgive the
	 * no-rail bit and to keep the turn with the shooter.
	 */
	private boolean hasBallInHole = false;
	/**
	 * Set when ball 9 drops; checkRule then sends CFINISH unless the cue ball missed the target
	 * first.
	 */
	private boolean gameFinish = false;
	/**
	 * True when the local SID is neither of the two players; such a client never gets the turn and
	 * follows the game from server positions.
	 */
	private boolean downByUser = false;
	/**
	 * Text for the canvas about the last shot or game event, set by the server command handlers.
	 */
	private String stickFinishMessage = "";
	/**
	 * Phase of the current turn for the canvas. The handlers here set 0, 1, 4, 5, 6, 7 and 8
	 * through the synchronized setter and 9 directly.
	 */
	private byte statusInOneTurn = 0;
	/**
	 * Two rows, one per player: [0] is the SID and [1] the ST value, filled in init and kept in
	 * step with HallData by setUserST.
	 */
	public int[][] playerInfo = null;
	/**
	 * Indexed by ball number, 0 being the cue ball; a null entry is a ball off the table, and
	 * pocketing sets the entry to null at once.
	 */
	public Ball[] ball = null;
	/**
	 * Centre of each ball as [x, y], copied from the Ball after moves. Contact, rail, pocket and
	 * area tests all read this copy, and the server handlers store -1, -1 for a ball off the
	 * table.
	 */
	int[][] ballPosition = null;
	/**
	 * True while the local user may shoot; ballHit runs checkRule only while it is set.
	 */
	private boolean myTurn = false;
	/**
	 * SID of the player currently shooting, behind getCurrentTurnSID and the name and sex lookups.
	 */
	private int currentTurnUser = 0;
	/**
	 * Time of the last once-a-second speed decay in ballHit; initBallForOneTurn sets it to now, so
	 * the first decay comes a full second after the stroke.
	 */
	private long lastReduceSpeedTime = 0;

	/**
	 * Shared hall state that supplies SIDs, user names and ST values and sends the socket
	 * commands.
	 */
	private HallData hallData = null;
	/**
	 * Canvas repainted after server commands; set by setGameCanvas and cleared by destory, and
	 * every handler but doSGameExit uses it without a null check.
	 */
	private GameCanvas gameCanvas = null;

	/**
	 * The single instance returned by getInstance; destory sets it back to null, so the next
	 * getInstance builds a fresh one and runs init again.
	 */
	private static RunningGameData runningGameData = null;

	/**
	 * Private so instances only come from getInstance; init reads the config and registers with
	 * HallData before the instance is handed out.
	 */
	private RunningGameData() {
		init();
	}

	/**
	 * Advances the table by one simulation pass and returns how long it took in milliseconds. It
	 * decays speeds, builds the set of moving balls, moves them over several sub-steps and after
	 * each sub-step checks pockets, rails and ball contacts; the first sub-step with a ball
	 * contact calls dealHitBall and ends the pass. When the local player is shooting and nothing
	 * moves, it calls checkRule instead and returns 0.
	 */
	public int ballHit() {
		// doSHitFinish polls this static value and waits until it is 0. It is rebuilt here from
		// the balls still moving and written once, so the poll never sees a 0 from the middle of
		// the scan; an all-stopped table shows 0 after one call.
		int maxSpeedFound = 0;
		// Once a contact is found in a sub-step, dealHitBall resolves it and the remaining
		// sub-steps of this pass are skipped.
		boolean hasHitBallInThisStep = false;
		int step = 0;
		long ballHitStartTime = System.currentTimeMillis();
		// One-element array used as a bit set of moving balls: ball i uses bit 9 - i, the reverse
		// of the area masks, which use bit i. Ball 0 is bit 9 and ball 9 is bit 0.
		int mayHitBall[] = new int[1];
		mayHitBall[0] = 0;
		byte allMayMoveBall = 0;
		boolean speedReduceSignal = false;
		// Speeds drop by 1 at most once per second however often ballHit runs; a ball at speed 3
		// with nothing else acting on it stops about three seconds later.
		if (System.currentTimeMillis() - lastReduceSpeedTime > 1000) {
			speedReduceSignal = true;
			lastReduceSpeedTime = System.currentTimeMillis();
		}
		for (byte i = 0; i < ball.length; i++) {
			if (ball[i] != null) {
				if (ball[i].getSpeed() > 0) {
					if (speedReduceSignal) {
						ball[i].setSpeed(ball[i].getSpeed() - 1);
						// A ball that reaches 0 on this decay counts as stopped and is left out of
						// the moving set and the maximum.
						if (ball[i].getSpeed() == 0) {
							continue;
						}
					}
					if (ball[i].getSpeed() > maxSpeedFound) {
						maxSpeedFound = ball[i].getSpeed();
					}
					mayHitBall[0] |= 1 << (9 - i);
					allMayMoveBall++;
				} else {
					// Speeds of 0 or below become exactly 0, so a stopped ball never carries a
					// negative value into later checks.
					ball[i].setSpeed(0);
				}
			}
		}
		currentBallMaxSpeed = maxSpeedFound;
		// fastestSpeed copies the maximum before any contact, so contacts during the pass cannot
		// change how many sub-steps run.
		int fastestSpeed = currentBallMaxSpeed;
		// Only the shooting client judges the shot. Other clients carry on and take the result
		// from the server's SHITFINISH or SFOUL, and with nothing moving their sub-step loop finds
		// no ball to move.
		if (isMyTurn() && currentBallMaxSpeed == 0) {
			checkRule();
			return 0;
		}

		// Sub-steps run for step = 0, 2, 4 and so on up to fastestSpeed, so a maximum speed of 10
		// gives six sub-steps; the label lets a contact leave both loops at once.
		end: for (step = 0; step <= fastestSpeed; step += 2) {
			for (int i = 0; i < ball.length; i++) {
				if (ball[i] == null
						|| ((mayHitBall[0] >>> (9 - i) & 1) != 1)) {
					continue;
				}
				// Guards the division below: every ball in the moving set must have a nonzero
				// speed there.
				if (ball[i].getSpeed() == 0) {
					ball[i].setSpeed(1);
				}
				// Slower balls move on fewer sub-steps: the ratio of the fastest speed to this
				// ball's speed sets how often it moves. With fastestSpeed 10 and a ratio of 4 the
				// ball moves at steps 0, 4 and 8; since step is always even, a ratio of 1 or 2
				// moves it on every sub-step.
				int speedRate = MathUtil.div(currentBallMaxSpeed, ball[i]
						.getSpeed());
				if ((step % speedRate) != 0) {
					continue;
				}
				// Every moving ball advances with the same move(2) call when its sub-step comes,
				// and the area mask and ballPosition are refreshed for the checks below.
				ball[i].move(2);
				putBallInArea((byte) i);
				ballPosition[i][0] = ball[i].getXPosition();
				ballPosition[i][1] = ball[i].getYPosition();
			}

			// Contacts are checked only after every ball has moved in this sub-step, so each test
			// compares positions from the same moment.
			for (int i = 0; i < ball.length; i++) {
				if (ball[i] == null
						|| ((mayHitBall[0] >>> (9 - i) & 1) != 1)) {
					continue;
				}
				byte belongArea = ball[i].getAreaNumber();
				// Areas are numbered row by row, 0 to 3 along the top and 12 to 15 along the
				// bottom. Each case first tests the pocket and rails bordering its area, then
				// contacts in its own area, then in each neighbour whose shared edge lies within
				// one radius (ballSize / 2) of the ball centre; a diagonal neighbour needs both
				// edges that close. The first event found ends the checks for this ball.
				switch (belongArea) {
				// Top-left corner: corner pocket 0 and the left and top rails. A pocket or rail
				// event ends the checks for this ball without marking a contact.
				case 0:
					if (checkBallInHole((byte) i, 0)
							|| checkBallHitLeftTable((byte) i)
							|| checkBallHitTopTable((byte) i)) {
						break;
					} else if (checkBallHit((byte) i, (byte) 0)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[1][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 1)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] >= areaInfo[4][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 4)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] >= areaInfo[4][1] - ballSize / 2
							&& ballPosition[i][0] >= areaInfo[1][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 5)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				// Top row, second column: the top-middle pocket 1, centred where areas 1 and 2
				// meet, and the top rail.
				case 1:
					if (checkBallInHole((byte) i, 1)
							|| checkBallHitTopTable((byte) i)) {
						break;
					} else if (checkBallHit((byte) i, (byte) 1)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[0][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 0)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[2][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 2)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] >= areaInfo[5][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 5)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[0][2] + ballSize / 2
							&& ballPosition[i][1] >= areaInfo[5][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 4)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[2][0] - ballSize / 2
							&& ballPosition[i][1] >= areaInfo[5][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 6)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				// Areas 1 and 2 both test pocket 1 because it straddles their shared edge.
				case 2:
					if (checkBallInHole((byte) i, 1)
							|| checkBallHitTopTable((byte) i)) {
						break;
					} else if (checkBallHit((byte) i, (byte) 2)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[1][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 1)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[3][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 3)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] >= areaInfo[6][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 6)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[1][2] + ballSize / 2
							&& ballPosition[i][1] >= areaInfo[6][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 5)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[3][0] - ballSize / 2
							&& ballPosition[i][1] >= areaInfo[6][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 7)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				// Top-right corner: pocket 2 and the top and right rails.
				case 3:
					if (checkBallInHole((byte) i, 2)
							|| checkBallHitTopTable((byte) i)
							|| checkBallHitRightTable((byte) i)) {
						break;
					} else if (checkBallHit((byte) i, (byte) 3)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[2][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 2)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] >= areaInfo[7][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 7)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[2][2] + ballSize / 2
							&& ballPosition[i][1] >= areaInfo[7][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 6)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				// Left column, second row: only the left rail borders this area, so there is no
				// pocket test; area 8 below works the same way.
				case 4:
					if (checkBallHitLeftTable((byte) i)) {
						break;
					} else if (checkBallHit((byte) i, (byte) 4)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[0][3] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 0)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[5][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 5)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] >= areaInfo[8][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 8)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[0][3] + ballSize / 2
							&& ballPosition[i][0] >= areaInfo[5][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 1)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[5][0] - ballSize / 2
							&& ballPosition[i][1] >= areaInfo[8][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 9)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				// Interior areas 5, 6, 9 and 10 touch no rail or pocket, so only contacts are
				// checked, across all eight neighbours.
				case 5:
					if (checkBallHit((byte) i, (byte) 5)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[1][3] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 1)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[4][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 4)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[6][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 6)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] >= areaInfo[9][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 9)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[1][3] + ballSize / 2
							&& ballPosition[i][0] <= areaInfo[4][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 0)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[1][3] + ballSize / 2
							&& ballPosition[i][0] >= areaInfo[6][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 2)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[4][2] + ballSize / 2
							&& ballPosition[i][1] >= areaInfo[9][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 8)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[6][0] - ballSize / 2
							&& ballPosition[i][1] >= areaInfo[9][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 10)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				case 6:
					if (checkBallHit((byte) i, (byte) 6)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[2][3] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 2)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[5][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 5)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[7][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 7)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] >= areaInfo[10][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 10)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[2][3] + ballSize / 2
							&& ballPosition[i][0] <= areaInfo[5][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 1)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[2][3] + ballSize / 2
							&& ballPosition[i][0] >= areaInfo[7][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 3)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[5][2] + ballSize / 2
							&& ballPosition[i][1] >= areaInfo[10][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 9)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[7][0] - ballSize / 2
							&& ballPosition[i][1] >= areaInfo[10][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 11)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				// Right column: only the right rail applies here and in area 11.
				case 7:
					if (checkBallHitRightTable((byte) i)) {
						break;
					} else if (checkBallHit((byte) i, (byte) 7)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[3][3] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 3)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[6][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 6)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] >= areaInfo[11][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 11)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[3][3] + ballSize / 2
							&& ballPosition[i][0] <= areaInfo[6][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 2)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[6][2] + ballSize / 2
							&& ballPosition[i][1] >= areaInfo[11][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 10)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				case 8:
					if (checkBallHitLeftTable((byte) i)) {
						break;
					} else if (checkBallHit((byte) i, (byte) 8)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[4][3] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 4)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[9][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 9)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] >= areaInfo[12][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 12)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[4][3] + ballSize / 2
							&& ballPosition[i][0] >= areaInfo[9][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 5)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[9][0] - ballSize / 2
							&& ballPosition[i][1] >= areaInfo[12][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 13)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				case 9:
					if (checkBallHit((byte) i, (byte) 9)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[5][3] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 5)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[8][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 8)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[10][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 10)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] >= areaInfo[13][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 13)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[5][3] + ballSize / 2
							&& ballPosition[i][0] <= areaInfo[8][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 4)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[5][3] + ballSize / 2
							&& ballPosition[i][0] >= areaInfo[10][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 6)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[8][2] + ballSize / 2
							&& ballPosition[i][1] >= areaInfo[13][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 12)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[10][0] - ballSize / 2
							&& ballPosition[i][1] >= areaInfo[13][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 14)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				case 10:
					if (checkBallHit((byte) i, (byte) 10)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[6][3] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 6)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[9][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 9)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[11][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 11)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] >= areaInfo[14][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 14)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[6][3] + ballSize / 2
							&& ballPosition[i][0] <= areaInfo[9][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 5)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[6][3] + ballSize / 2
							&& ballPosition[i][0] >= areaInfo[11][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 7)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[9][2] + ballSize / 2
							&& ballPosition[i][1] >= areaInfo[14][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 13)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[11][0] - ballSize / 2
							&& ballPosition[i][1] >= areaInfo[14][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 15)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				case 11:
					if (checkBallHitRightTable((byte) i)) {
						break;
					} else if (checkBallHit((byte) i, (byte) 11)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[7][3] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 7)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[10][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 10)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] >= areaInfo[15][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 15)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[7][3] + ballSize / 2
							&& ballPosition[i][0] <= areaInfo[10][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 6)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[10][2] + ballSize / 2
							&& ballPosition[i][1] >= areaInfo[15][1] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 14)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				// Bottom-left corner: pocket 3 and the left and bottom rails.
				case 12:
					if (checkBallInHole((byte) i, 3)
							|| checkBallHitLeftTable((byte) i)
							|| checkBallHitBottomTable((byte) i)) {
						break;
					} else if (checkBallHit((byte) i, (byte) 12)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[8][3] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 8)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[13][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 13)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[8][3] + ballSize / 2
							&& ballPosition[i][0] >= areaInfo[13][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 9)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				// Bottom row middle: areas 13 and 14 share the bottom-middle pocket 4 and the
				// bottom rail.
				case 13:
					if (checkBallInHole((byte) i, 4)
							|| checkBallHitBottomTable((byte) i)) {
						break;
					} else if (checkBallHit((byte) i, (byte) 13)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[9][3] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 9)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[12][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 12)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[14][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 14)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[9][3] + ballSize / 2
							&& ballPosition[i][0] <= areaInfo[12][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 8)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[9][3] + ballSize / 2
							&& ballPosition[i][0] >= areaInfo[14][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 10)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				case 14:
					if (checkBallInHole((byte) i, 4)
							|| checkBallHitBottomTable((byte) i)) {
						break;
					} else if (checkBallHit((byte) i, (byte) 14)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[10][3] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 10)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[13][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 13)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] >= areaInfo[15][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 15)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[10][3] + ballSize / 2
							&& ballPosition[i][0] <= areaInfo[13][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 9)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[10][3] + ballSize / 2
							&& ballPosition[i][0] >= areaInfo[15][0] - ballSize / 2
							&& checkBallHit((byte) i, (byte) 11)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				// Bottom-right corner: pocket 5 and the right and bottom rails.
				case 15:
					if (checkBallInHole((byte) i, 5)
							|| checkBallHitRightTable((byte) i)
							|| checkBallHitBottomTable((byte) i)) {
						break;
					} else if (checkBallHit((byte) i, (byte) 15)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[11][3] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 11)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][0] <= areaInfo[14][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 14)) {
						hasHitBallInThisStep = true;
						break;
					} else if (ballPosition[i][1] <= areaInfo[11][3] + ballSize / 2
							&& ballPosition[i][0] <= areaInfo[14][2] + ballSize / 2
							&& checkBallHit((byte) i, (byte) 10)) {
						hasHitBallInThisStep = true;
						break;
					}
					break;
				// A ball whose area number is none of 0 to 15, such as -1 for one never placed by
				// putBallInArea, gets no checks.
				default:
					break;
				}
			}
			// Only one sub-step's contacts are resolved per pass; the rest of the movement waits
			// for the next ballHit call, with speeds already changed by dealHitBall.
			if (hasHitBallInThisStep) {
				dealHitBall();
				break end;
			}
		}
		// Wall time spent in this pass.
		return (int) (System.currentTimeMillis() - ballHitStartTime);
	}

	/**
	 * Looks in one area for a ball touching ballNumber and records the first one found. On success
	 * the mover stores the other as its last and current contact and the other stores the mover as
	 * its last, so dealHitBall can find the pair and the same pair is not matched again straight
	 * away.
	 */
	private boolean checkBallHit(byte ballNumber, byte belongArea) {
		int ballColumInArea = areaInfo[belongArea][4];
		// Nothing to test when the area is empty or holds only this ball: for ball 2 alone the
		// mask is 4, and ~(1 << 2) & 4 is 0.
		if (ballColumInArea == 0 || (~(1 << ballNumber) & ballColumInArea) == 0) {
			return false;
		}
		for (int i = 0; i < ball.length; i++) {
			// A candidate must be in the area mask, on the table, not this ball, not already
			// paired with it through its last-contact number, and not holding this ball's bit 9 -
			// n among its current contacts, and the two circles of radius ballSize / 2 must pass
			// MathUtil.isCircleCut.
			if (((ballColumInArea >>> i) & 1) == 1
					&& ball[i] != null
					&& ball[i].getLastHitBallNumber() != ballNumber
					&& i != ballNumber
					&& ((ball[i].getCurrentHitBall() >>> (9 - ballNumber)) & 1) == 0
					&& MathUtil.isCircleCut(ballPosition[i],
							ballPosition[ballNumber], getBallSize() / 2,
							getBallSize() / 2)) {
				// Last-contact numbers are set on both balls, while only the mover gets the
				// partner added to its current contacts, which is the set dealHitBall reads.
				ball[ballNumber].setLastHitBallNumber((byte) i);
				ball[ballNumber].setCurrentHitBall((byte) i);
				ball[i].setLastHitBallNumber(ballNumber);
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles a ball reaching the bottom rail. It clears the no-rail foul bit, puts the ball back
	 * inside by one radius plus 2, takes tableHitAttenuation off its speed, mirrors its angle,
	 * frees balls whose last contact was this one and moves it once more off the rail. Returns
	 * whether the rail was hit.
	 */
	private boolean checkBallHitBottomTable(byte ballNumber) {
		boolean isBallHitTable = false;
		if (ballPosition[ballNumber][1] >= getTableAreaEndY() - ballSize / 2) {
			// 0x17 keeps bits 0, 1, 2 and 4 and clears bit 3, the no-rail foul that
			// initBallForOneTurn sets.
			foul &= 0x17;// 00010111
			ball[ballNumber].setYPosition(getTableAreaEndY() - ballSize / 2 - 2);// 2为微调单位
			putBallInArea(ballNumber);
			// With attenuation 1, speed 7 becomes 6, while speed 1 stays 1 because a rail never
			// stops a ball.
			if (ball[ballNumber].getSpeed() > tableHitAttenuation) {
				ball[ballNumber].setSpeed(ball[ballNumber].getSpeed()
						- tableHitAttenuation);
			} else {
				ball[ballNumber].setSpeed(1);
			}
			// A horizontal rail negates the angle, so -30 becomes 30, with straight down (-90)
			// mapped to 90.
			if (ball[ballNumber].getAngle() == -90) {
				ball[ballNumber].setAngle(90);
			} else {
				ball[ballNumber].setAngle(-ball[ballNumber].getAngle());
			}
			isBallHitTable = true;
		}
		if (isBallHitTable) {
			// Clearing last-contact numbers that point to this ball lets it collide again with a
			// ball it touched before the bounce.
			for (int i = 0; i < ball.length; i++) {
				if (ball[i] != null
						&& ball[i].getLastHitBallNumber() == ballNumber) {
					ball[i].setLastHitBallNumber((byte) -1);
				}
			}
			// One more move(2) on the new angle, with area and ballPosition refreshed, carries the
			// ball clear of the rail before the next test.
			if (ball[ballNumber] != null) {
				ball[ballNumber].move(2);
				putBallInArea(ballNumber);
				ballPosition[ballNumber][0] = ball[ballNumber].getXPosition();
				ballPosition[ballNumber][1] = ball[ballNumber].getYPosition();
			}
			return isBallHitTable;
		}
		return isBallHitTable;
	}

	/**
	 * Same steps as the bottom rail for the left edge; the ball is put one radius plus 2 to the
	 * right of tableAreaStartX.
	 */
	private boolean checkBallHitLeftTable(byte ballNumber) {
		boolean isBallHitTable = false;
		if (ballPosition[ballNumber][0] <= getTableAreaStartX() + ballSize / 2) {
			foul &= 0x17;// 00010111
			ball[ballNumber].setXPosition(getTableAreaStartX() + ballSize / 2
					+ 2);// 2为微调单位
			putBallInArea(ballNumber);
			if (ball[ballNumber].getSpeed() > tableHitAttenuation) {
				ball[ballNumber].setSpeed(ball[ballNumber].getSpeed()
						- tableHitAttenuation);
			} else {
				ball[ballNumber].setSpeed(1);
			}
			// A vertical rail mirrors the angle around 90: 150 becomes 30, -150 becomes -30, and a
			// straight-left 180 or -180 becomes 0.
			if (ball[ballNumber].getAngle() == 180
					|| ball[ballNumber].getAngle() == -180) {
				ball[ballNumber].setAngle(0);
			} else if (ball[ballNumber].getAngle() < 0) {
				ball[ballNumber]
						.setAngle(-(180 + ball[ballNumber].getAngle()));
			} else if (ball[ballNumber].getAngle() > 0) {
				ball[ballNumber].setAngle(180 - ball[ballNumber].getAngle());

			}
			isBallHitTable = true;
		}
		if (isBallHitTable) {
			for (int i = 0; i < ball.length; i++) {
				if (ball[i] != null
						&& ball[i].getLastHitBallNumber() == ballNumber) {
					ball[i].setLastHitBallNumber((byte) -1);
				}
			}
			if (ball[ballNumber] != null) {
				ball[ballNumber].move(2);
				putBallInArea(ballNumber);
				ballPosition[ballNumber][0] = ball[ballNumber].getXPosition();
				ballPosition[ballNumber][1] = ball[ballNumber].getYPosition();
			}
			return isBallHitTable;
		}
		return isBallHitTable;
	}

	private boolean checkBallHitRightTable(byte ballNumber) {
		boolean isBallHitTable = false;
		if (ballPosition[ballNumber][0] >= getTableAreaEndX() - ballSize / 2) {
			foul &= 0x17;// 00010111
			ball[ballNumber].setXPosition(getTableAreaEndX() - ballSize / 2 - 2);// 2为微调单位
			putBallInArea(ballNumber);
			if (ball[ballNumber].getSpeed() > tableHitAttenuation) {
				ball[ballNumber].setSpeed(ball[ballNumber].getSpeed()
						- tableHitAttenuation);
			} else {
				ball[ballNumber].setSpeed(1);
			}
			// At the right rail 0 becomes 180, 30 becomes 150 and -30 becomes -150.
			if (ball[ballNumber].getAngle() == 0) {
				ball[ballNumber].setAngle(180);
			} else if (ball[ballNumber].getAngle() > 0) {
				ball[ballNumber].setAngle(180 - ball[ballNumber].getAngle());
			} else if (ball[ballNumber].getAngle() < 0) {
				ball[ballNumber]
						.setAngle(-(180 + ball[ballNumber].getAngle()));
			}
			isBallHitTable = true;
		}
		if (isBallHitTable) {
			for (int i = 0; i < ball.length; i++) {
				if (ball[i] != null
						&& ball[i].getLastHitBallNumber() == ballNumber) {
					ball[i].setLastHitBallNumber((byte) -1);
				}
			}
			if (ball[ballNumber] != null) {
				ball[ballNumber].move(2);
				putBallInArea(ballNumber);
				ballPosition[ballNumber][0] = ball[ballNumber].getXPosition();
				ballPosition[ballNumber][1] = ball[ballNumber].getYPosition();
			}
			return isBallHitTable;
		}
		return isBallHitTable;
	}

	/**
	 * Top rail counterpart of the bottom rail. Taken together, the four rail handlers fix the
	 * angle convention: 0 heads for the right rail, 90 for the top, 180 for the left and -90 for
	 * the bottom.
	 */
	private boolean checkBallHitTopTable(byte ballNumber) {
		boolean isBallHitTable = false;
		if (ballPosition[ballNumber][1] <= getTableAreaStartY() + ballSize / 2) {
			foul &= 0x17;// 00010111
			ball[ballNumber].setYPosition(getTableAreaStartY() + ballSize / 2
					+ 2);// 2为微调单位
			putBallInArea(ballNumber);
			if (ball[ballNumber].getSpeed() > tableHitAttenuation) {
				ball[ballNumber].setSpeed(ball[ballNumber].getSpeed()
						- tableHitAttenuation);
			} else {
				ball[ballNumber].setSpeed(1);
			}
			if (ball[ballNumber].getAngle() == 90) {
				ball[ballNumber].setAngle(-90);
			} else {
				ball[ballNumber].setAngle(-ball[ballNumber].getAngle());
			}
			isBallHitTable = true;
		}
		if (isBallHitTable) {
			for (int i = 0; i < ball.length; i++) {
				if (ball[i] != null
						&& ball[i].getLastHitBallNumber() == ballNumber) {
					ball[i].setLastHitBallNumber((byte) -1);
				}
			}
			if (ball[ballNumber] != null) {
				ball[ballNumber].move(2);
				putBallInArea(ballNumber);
				ballPosition[ballNumber][0] = ball[ballNumber].getXPosition();
				ballPosition[ballNumber][1] = ball[ballNumber].getYPosition();
			}
			return isBallHitTable;
		}
		return isBallHitTable;
	}

	/**
	 * Tests one pocket and takes the ball off the table when MathUtil.isCircle1InCircle2 accepts
	 * the ball circle against the pocket circle. Pockets are 0 top-left, 1 top-middle, 2
	 * top-right, 3 bottom-left, 4 bottom-middle and 5 bottom-right, all centred on the table
	 * rectangle's edges. Returns whether the ball dropped.
	 */
	private boolean checkBallInHole(byte ballNumber, int holeNumber) {
		boolean isBallInHole = false;
		if (holeNumber == 0
				&& MathUtil.isCircle1InCircle2(ballPosition[ballNumber],
						ballSize / 2,
						new int[] { tableAreaStartX, tableAreaStartY },
						holeSize / 2)) {
			ball[ballNumber] = null;
			// Ball 9 ends the game, the cue ball sets foul bit 0, and any other ball marks that an
			// object ball dropped. The target moves on only for the shooter and only when the
			// pocketed ball was the target; ball 9 never moves it.
			if (ballNumber == 9) {
				gameFinish = true;
			} else if (ballNumber == 0) {
				foul |= 0x01;
			} else {
				if (isMyTurn() && ballNumber == nextTargetBall) {
					nextTargetBall = findNextTargetBall();
				}
				hasBallInHole = true;
			}
			isBallInHole = true;
		} else if (holeNumber == 1
				&& MathUtil
						.isCircle1InCircle2(ballPosition[ballNumber], ballSize
								/ 2, new int[] {
								tableAreaStartX + (tableAreaEndX - tableAreaStartX)
										/ 2, tableAreaStartY }, holeSize / 2 - 2)) {
			// The middle pockets are centred halfway along the rail and use a radius of holeSize /
			// 2 - 2, 2 less than the corners.
			ball[ballNumber] = null;
			if (ballNumber == 9) {
				gameFinish = true;
			} else if (ballNumber == 0) {
				foul |= 0x01;
			} else {
				if (isMyTurn() && ballNumber == nextTargetBall) {
					nextTargetBall = findNextTargetBall();
				}
				hasBallInHole = true;
			}
			isBallInHole = true;
		} else if (holeNumber == 2
				&& MathUtil.isCircle1InCircle2(ballPosition[ballNumber],
						ballSize / 2, new int[] { tableAreaEndX,
								tableAreaStartY }, holeSize / 2)) {
			ball[ballNumber] = null;
			if (ballNumber == 9) {
				gameFinish = true;
			} else if (ballNumber == 0) {
				foul |= 0x01;
			} else {
				if (isMyTurn() && ballNumber == nextTargetBall) {
					nextTargetBall = findNextTargetBall();
				}
				hasBallInHole = true;
			}
			isBallInHole = true;
		} else if (holeNumber == 3
				&& MathUtil.isCircle1InCircle2(ballPosition[ballNumber],
						ballSize / 2,
						new int[] { tableAreaStartX, tableAreaEndY },
						holeSize / 2)) {
			ball[ballNumber] = null;
			if (ballNumber == 9) {
				gameFinish = true;
			} else if (ballNumber == 0) {
				foul |= 0x01;
			} else {
				if (isMyTurn() && ballNumber == nextTargetBall) {
					nextTargetBall = findNextTargetBall();
				}
				hasBallInHole = true;
			}
			isBallInHole = true;
		} else if (holeNumber == 4
				&& MathUtil
						.isCircle1InCircle2(ballPosition[ballNumber], ballSize
								/ 2, new int[] {
								tableAreaStartX + (tableAreaEndX - tableAreaStartX)
										/ 2, tableAreaEndY }, holeSize / 2 - 2)) {
			ball[ballNumber] = null;
			if (ballNumber == 9) {
				gameFinish = true;
			} else if (ballNumber == 0) {
				foul |= 0x01;
			} else {
				if (isMyTurn() && ballNumber == nextTargetBall) {
					nextTargetBall = findNextTargetBall();
				}
				hasBallInHole = true;
			}
			isBallInHole = true;
		} else if (holeNumber == 5
				&& MathUtil.isCircle1InCircle2(ballPosition[ballNumber],
						ballSize / 2, new int[] { tableAreaEndX, tableAreaEndY },
						holeSize / 2)) {
			ball[ballNumber] = null;
			if (ballNumber == 9) {
				gameFinish = true;
			} else if (ballNumber == 0) {
				foul |= 0x01;
			} else {
				if (isMyTurn() && ballNumber == nextTargetBall) {
					nextTargetBall = findNextTargetBall();
				}
				hasBallInHole = true;
			}
			isBallInHole = true;
		}
		if (isBallInHole && ball[ballNumber] != null) {
			ball[ballNumber].move(2);
			putBallInArea(ballNumber);
			ballPosition[ballNumber][0] = ball[ballNumber].getXPosition();
			ballPosition[ballNumber][1] = ball[ballNumber].getYPosition();
		}
		return isBallInHole;
	}

	/**
	 * After a contact, looks for balls overlapping ball1Number in its own area and in each
	 * neighbour whose edge is within one radius, with the same neighbour rules as the contact
	 * checks in ballHit.
	 */
	private void checkBallOverlap(int ball1Number) {
		switch (ball[ball1Number].getAreaNumber()) {
		case 0:
			doBallOverlap(ball1Number, 0);
			if (ballPosition[ball1Number][0] >= areaInfo[1][0] - ballSize / 2) {
				doBallOverlap(ball1Number, 1);
			}
			if (ballPosition[ball1Number][1] >= areaInfo[4][1] - ballSize / 2) {
				doBallOverlap(ball1Number, 4);
			}
			if (ballPosition[ball1Number][1] >= areaInfo[4][1] - ballSize / 2
					&& ballPosition[ball1Number][0] >= areaInfo[1][0]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 5);
			}
			break;
		case 1:
			doBallOverlap(ball1Number, 1);
			if (ballPosition[ball1Number][0] <= areaInfo[0][2] + ballSize / 2) {
				doBallOverlap(ball1Number, 0);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[2][0] - ballSize / 2) {
				doBallOverlap(ball1Number, 2);
			}
			if (ballPosition[ball1Number][1] >= areaInfo[5][1] - ballSize / 2) {
				doBallOverlap(ball1Number, 5);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[0][2] + ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[5][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 4);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[2][0] - ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[5][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 6);
			}
			break;
		case 2:
			doBallOverlap(ball1Number, 2);
			if (ballPosition[ball1Number][0] <= areaInfo[1][2] + ballSize / 2) {
				doBallOverlap(ball1Number, 1);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[3][0] - ballSize / 2) {
				doBallOverlap(ball1Number, 3);
			}
			if (ballPosition[ball1Number][1] >= areaInfo[6][1] - ballSize / 2) {
				doBallOverlap(ball1Number, 6);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[1][2] + ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[6][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 5);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[3][0] - ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[6][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 7);
			}
			break;
		case 3:
			doBallOverlap(ball1Number, 3);
			if (ballPosition[ball1Number][0] <= areaInfo[2][2] + ballSize / 2) {
				doBallOverlap(ball1Number, 2);
			}
			if (ballPosition[ball1Number][1] >= areaInfo[7][1] - ballSize / 2) {
				doBallOverlap(ball1Number, 7);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[2][2] + ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[7][1] - ballSize
							/ 2) {
				doBallOverlap(ball1Number, 6);
			}
			break;
		case 4:
			doBallOverlap(ball1Number, 4);
			if (ballPosition[ball1Number][1] <= areaInfo[0][3] + ballSize / 2) {
				doBallOverlap(ball1Number, 0);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[5][0] - ballSize / 2) {
				doBallOverlap(ball1Number, 5);
			}
			if (ballPosition[ball1Number][1] >= areaInfo[8][1] - ballSize / 2) {
				doBallOverlap(ball1Number, 8);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[0][3] + ballSize / 2
					&& ballPosition[ball1Number][0] >= areaInfo[5][0]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 1);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[5][0] - ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[8][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 9);
			}
			break;
		case 5:
			doBallOverlap(ball1Number, 5);
			if (ballPosition[ball1Number][1] <= areaInfo[1][3] + ballSize / 2) {
				doBallOverlap(ball1Number, 1);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[4][2] + ballSize / 2) {
				doBallOverlap(ball1Number, 4);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[6][0] - ballSize / 2) {
				doBallOverlap(ball1Number, 6);
			}
			if (ballPosition[ball1Number][1] >= areaInfo[9][1] - ballSize / 2) {
				doBallOverlap(ball1Number, 9);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[1][3] + ballSize / 2
					&& ballPosition[ball1Number][0] <= areaInfo[4][2]
							+ ballSize / 2) {
				doBallOverlap(ball1Number, 0);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[1][3] + ballSize / 2
					&& ballPosition[ball1Number][0] >= areaInfo[6][0]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 2);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[4][2] + ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[9][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 8);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[6][0] - ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[9][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 10);
			}
			break;
		case 6:
			doBallOverlap(ball1Number, 6);
			if (ballPosition[ball1Number][1] <= areaInfo[2][3] + ballSize / 2) {
				doBallOverlap(ball1Number, 2);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[5][2] + ballSize / 2) {
				doBallOverlap(ball1Number, 5);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[7][0] - ballSize / 2) {
				doBallOverlap(ball1Number, 7);
			}
			if (ballPosition[ball1Number][1] >= areaInfo[10][1] - ballSize / 2) {
				doBallOverlap(ball1Number, 10);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[2][3] + ballSize / 2
					&& ballPosition[ball1Number][0] <= areaInfo[5][2]
							+ ballSize / 2) {
				doBallOverlap(ball1Number, 1);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[2][3] + ballSize / 2
					&& ballPosition[ball1Number][0] >= areaInfo[7][0]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 3);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[5][2] + ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[10][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 9);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[7][0] - ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[10][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 11);
			}
			break;
		case 7:
			doBallOverlap(ball1Number, 7);
			if (ballPosition[ball1Number][1] <= areaInfo[3][3] + ballSize / 2) {
				doBallOverlap(ball1Number, 3);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[6][2] + ballSize / 2) {
				doBallOverlap(ball1Number, 6);
			}
			if (ballPosition[ball1Number][1] >= areaInfo[11][1] - ballSize / 2) {
				doBallOverlap(ball1Number, 11);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[3][3] + ballSize / 2
					&& ballPosition[ball1Number][0] <= areaInfo[6][2]
							+ ballSize / 2) {
				doBallOverlap(ball1Number, 2);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[6][2] + ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[11][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 10);
			}
			break;
		case 8:
			doBallOverlap(ball1Number, 8);
			if (ballPosition[ball1Number][1] <= areaInfo[4][3] + ballSize / 2) {
				doBallOverlap(ball1Number, 4);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[9][0] - ballSize / 2) {
				doBallOverlap(ball1Number, 9);
			}
			if (ballPosition[ball1Number][1] >= areaInfo[12][1] - ballSize / 2) {
				doBallOverlap(ball1Number, 12);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[4][3] + ballSize / 2
					&& ballPosition[ball1Number][0] >= areaInfo[9][0]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 5);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[9][0] - ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[12][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 13);
			}
			break;
		case 9:
			doBallOverlap(ball1Number, 9);
			if (ballPosition[ball1Number][1] <= areaInfo[5][3] + ballSize / 2) {
				doBallOverlap(ball1Number, 5);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[8][2] + ballSize / 2) {
				doBallOverlap(ball1Number, 8);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[10][0] - ballSize / 2) {
				doBallOverlap(ball1Number, 10);
			}
			if (ballPosition[ball1Number][1] >= areaInfo[13][1] - ballSize / 2) {
				doBallOverlap(ball1Number, 13);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[5][3] + ballSize / 2
					&& ballPosition[ball1Number][0] <= areaInfo[8][2]
							+ ballSize / 2) {
				doBallOverlap(ball1Number, 4);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[5][3] + ballSize / 2
					&& ballPosition[ball1Number][0] >= areaInfo[10][0]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 6);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[8][2] + ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[13][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 12);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[10][0] - ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[13][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 14);
			}
			break;
		case 10:
			doBallOverlap(ball1Number, 10);
			if (ballPosition[ball1Number][1] <= areaInfo[6][3] + ballSize / 2) {
				doBallOverlap(ball1Number, 6);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[9][2] + ballSize / 2) {
				doBallOverlap(ball1Number, 9);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[11][0] - ballSize / 2) {
				doBallOverlap(ball1Number, 11);
			}
			if (ballPosition[ball1Number][1] >= areaInfo[14][1] - ballSize / 2) {
				doBallOverlap(ball1Number, 14);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[6][3] + ballSize / 2
					&& ballPosition[ball1Number][0] <= areaInfo[9][2]
							+ ballSize / 2) {
				doBallOverlap(ball1Number, 5);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[6][3] + ballSize / 2
					&& ballPosition[ball1Number][0] >= areaInfo[11][0]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 7);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[9][2] + ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[14][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 13);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[11][0] - ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[14][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 15);
			}
			break;
		case 11:
			doBallOverlap(ball1Number, 11);
			if (ballPosition[ball1Number][1] <= areaInfo[7][3] + ballSize / 2) {
				doBallOverlap(ball1Number, 7);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[10][2] + ballSize / 2) {
				doBallOverlap(ball1Number, 10);
			}
			if (ballPosition[ball1Number][1] >= areaInfo[15][1] - ballSize / 2) {
				doBallOverlap(ball1Number, 15);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[7][3] + ballSize / 2
					&& ballPosition[ball1Number][0] <= areaInfo[10][2]
							+ ballSize / 2) {
				doBallOverlap(ball1Number, 6);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[10][2] + ballSize / 2
					&& ballPosition[ball1Number][1] >= areaInfo[15][1]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 14);
			}
			break;
		case 12:
			doBallOverlap(ball1Number, 12);
			if (ballPosition[ball1Number][1] <= areaInfo[8][3] + ballSize / 2) {
				doBallOverlap(ball1Number, 8);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[13][0] - ballSize / 2) {
				doBallOverlap(ball1Number, 13);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[8][3] + ballSize / 2
					&& ballPosition[ball1Number][0] >= areaInfo[13][0]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 9);
			}
			break;
		case 13:
			doBallOverlap(ball1Number, 13);
			if (ballPosition[ball1Number][1] <= areaInfo[9][3] + ballSize / 2) {
				doBallOverlap(ball1Number, 9);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[12][2] + ballSize / 2) {
				doBallOverlap(ball1Number, 12);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[14][0] - ballSize / 2) {
				doBallOverlap(ball1Number, 14);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[9][3] + ballSize / 2
					&& ballPosition[ball1Number][0] <= areaInfo[12][2]
							+ ballSize / 2) {
				doBallOverlap(ball1Number, 8);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[9][3] + ballSize / 2
					&& ballPosition[ball1Number][0] >= areaInfo[14][0]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 10);
			}
			break;
		case 14:
			doBallOverlap(ball1Number, 14);
			if (ballPosition[ball1Number][1] <= areaInfo[10][3] + ballSize / 2) {
				doBallOverlap(ball1Number, 10);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[13][2] + ballSize / 2) {
				doBallOverlap(ball1Number, 13);
			}
			if (ballPosition[ball1Number][0] >= areaInfo[15][0] - ballSize / 2) {
				doBallOverlap(ball1Number, 15);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[10][3] + ballSize / 2
					&& ballPosition[ball1Number][0] <= areaInfo[13][2]
							+ ballSize / 2) {
				doBallOverlap(ball1Number, 9);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[10][3] + ballSize / 2
					&& ballPosition[ball1Number][0] >= areaInfo[15][0]
							- ballSize / 2) {
				doBallOverlap(ball1Number, 11);
			}
			break;
		case 15:
			doBallOverlap(ball1Number, 15);
			if (ballPosition[ball1Number][1] <= areaInfo[11][3] + ballSize / 2) {
				doBallOverlap(ball1Number, 11);
			}
			if (ballPosition[ball1Number][0] <= areaInfo[14][2] + ballSize / 2) {
				doBallOverlap(ball1Number, 14);
			}
			if (ballPosition[ball1Number][1] <= areaInfo[11][3] + ballSize / 2
					&& ballPosition[ball1Number][0] <= areaInfo[14][2]
							+ ballSize / 2) {
				doBallOverlap(ball1Number, 10);
			}
			break;
		}
	}

	/**
	 * Turns the result of a finished shot into one message for the server: a win message for ball
	 * 9, a foul, or a plain hit result.
	 */
	public void checkRule() {
		// The shot is judged once: the turn flag is cleared before any result is sent, so later
		// ballHit calls do not send it again.
		setMyTurn(false);
		// Bit 2 is the missed-target foul, cleared in dealHitBall only when the cue ball's first
		// contact was the target, so this branch needs a legal first contact.
		if (gameFinish && ((foul >>> 2) & 1) != 1) {
			try {
				// TYPE depends on nextTargetBall, which pocketing 9 leaves unchanged: 0 when it
				// reads 9, 2 when it reads 1, and 1 otherwise. For example, target 8 dropping with
				// only 9 left moves the target to 9, and 9 dropping later in the shot gives 0.
				if (nextTargetBall == 9) {
					sendCFinishCommand(0);
				} else if (nextTargetBall == 1) {
					sendCFinishCommand(2);
				} else {
					sendCFinishCommand(1);
				}
			} catch (Exception e) {
			}
			return;
		} else if (foul == 8 && hasBallInHole) {
			// foul == 8 means only the no-rail bit is set; an object ball in a pocket clears it,
			// so the shot goes on to CHITFINISH type 0.
			foul = 0;
			if (gameFinish) {
				try {
					if (nextTargetBall == 9) {
						sendCFinishCommand(0);
					} else if (nextTargetBall == 1) {
						sendCFinishCommand(2);
					} else {
						sendCFinishCommand(1);
					}
					return;
				} catch (Exception e) {
				}
			}
		}
		// Any remaining fault goes out as CFOUL. Otherwise CHITFINISH type 0 keeps the turn
		// because a ball was pocketed, and type 1 passes it. An incoming SHITFINISH or SFREEBALL
		// sets the turn flag again.
		if (foul != 0) {
			try {
				setMyTurn(false);
				sendCFoul();
			} catch (Exception e) {
			}
		} else {
			try {
				if (hasBallInHole) {
					sendCHitFinishCommand(0);
					setMyTurn(false);
				} else {
					sendCHitFinishCommand(1);
					setMyTurn(false);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * New speed from the along part and the angle from getAngelForCompose: the magnitude of
	 * speedHeftArray[0] * 10000 / MathUtil.cos(angel). The across part enters only through that
	 * angle, and the sign is dropped so a part pointing away still yields a positive speed.
	 */
	private int composeNewSpeedValue(int[] speedHeftArray, int angel) {
		int newSpeed = 0;
		newSpeed = MathUtil.div(speedHeftArray[0] * 10000,
				MathUtil.cos(angel));
		return newSpeed > 0 ? newSpeed : -newSpeed;
	}

	/**
	 * Resolves each recorded contact. For every ball with a non-empty current-contact set it finds
	 * the partner, splits both velocities into a part along the line of centres and a part across
	 * it, exchanges the along parts with hitSpeedTransfer and rebuilds angle and speed with the
	 * compose method for that geometry. Four geometries are told apart by the centres: same x,
	 * same y, one ball up-right of the other, or one ball down-right of the other.
	 */
	private void dealHitBall() {
		for (int i = 0; i < ball.length; i++) {
			if (ball[i] == null || ball[i].getCurrentHitBall() == 0) {
				continue;
			}
			int hitBallNumber = 0;
			// The partner is the lowest ball number whose bit 9 - j is set; only that one partner
			// is resolved for this ball.
			for (int j = 0; j < ball.length; j++) {
				if (ball[i] == null
						|| ((ball[i].getCurrentHitBall() >>> (9 - j)) & 1) != 1) {
					continue;
				} else {
					hitBallNumber = j;
					break;
				}
			}
			// Only the first contact handled since the turn reset counts for the target rule, and
			// foul bit 2 is cleared only if it is the cue ball meeting nextTargetBall. A first
			// contact between two object balls leaves the bit set.
			if (!hasCheckHitTargetBall) {
				hasCheckHitTargetBall = true;
				if (i == 0 && hitBallNumber == nextTargetBall) {
					foul &= 0x1b;// 00011011
				}
			}
			// [0] is the part along the line of centres and [1] the part across it; the first
			// array belongs to the partner, the second to ball i.
			int[] ball1SpeedHeft = new int[2];
			int[] ball2SpeedHeft = new int[2];
			// Centres in one column: the line of centres is vertical, so parts are taken against
			// the vertical axis.
			if (ballPosition[i][0] == ballPosition[hitBallNumber][0]) {
				getVerticalHitSpeedHeft(hitBallNumber, ball1SpeedHeft);
				getVerticalHitSpeedHeft(i, ball2SpeedHeft);
				// The partner is above, with smaller y. A ball's along part is negated when its
				// angle points away from the other ball, positive angles heading up, so the sign
				// tells whether it closes on the other.
				if (ballPosition[hitBallNumber][1] < ballPosition[i][1]) {
					if (ball[hitBallNumber].getAngle() > 0) {
						ball1SpeedHeft[0] = -ball1SpeedHeft[0];
					}

					if (ball[i].getAngle() < 0) {
						ball2SpeedHeft[0] = -ball2SpeedHeft[0];
					}
					// After the exchange the partner is rebuilt as the upper ball and ball i as
					// the lower one.
					hitSpeedTransfer(ball1SpeedHeft, ball2SpeedHeft);
					verticalHitSpeedCompose((byte) hitBallNumber,
							ball1SpeedHeft, true);
					verticalHitSpeedCompose((byte) i, ball2SpeedHeft, false);
				} else {
					if (ball[hitBallNumber].getAngle() < 0) {
						ball1SpeedHeft[0] = -ball1SpeedHeft[0];
					}
					if (ball[i].getAngle() > 0) {
						ball2SpeedHeft[0] = -ball2SpeedHeft[0];
					}
					hitSpeedTransfer(ball1SpeedHeft, ball2SpeedHeft);
					verticalHitSpeedCompose((byte) hitBallNumber,
							ball1SpeedHeft, false);
					verticalHitSpeedCompose((byte) i, ball2SpeedHeft, true);
				}
			} else if (ballPosition[i][1] == ballPosition[hitBallNumber][1]) {
				// Centres in one row: parts are taken against the horizontal axis, and a part is
				// negated for a ball heading away from its partner.
				getHorizontalHitSpeedHeft(hitBallNumber, ball1SpeedHeft);
				getHorizontalHitSpeedHeft(i, ball2SpeedHeft);
				// Partner on the right: it is rebuilt as the right ball and ball i as the left
				// one.
				if (ballPosition[hitBallNumber][0] > ballPosition[i][0]) {
					if ((ball[hitBallNumber].getAngle() >= 0 && ball[hitBallNumber]
							.getAngle() < 90)
							|| ((ball[hitBallNumber].getAngle() > -90) && ball[hitBallNumber]
									.getAngle() <= 0)) {
						ball1SpeedHeft[0] = -ball1SpeedHeft[0];
					}
					if ((ball[i].getAngle() > 90 && ball[i].getAngle() <= 180)
							|| ((ball[i].getAngle() >= -180) && ball[i]
									.getAngle() < -90)) {
						ball2SpeedHeft[0] = -ball2SpeedHeft[0];
					}
					hitSpeedTransfer(ball1SpeedHeft, ball2SpeedHeft);
					horizontalHitSpeedCompose((byte) hitBallNumber,
							ball1SpeedHeft, false);
					horizontalHitSpeedCompose((byte) i, ball2SpeedHeft, true);
				} else {
					if ((ball[hitBallNumber].getAngle() > 90 && ball[hitBallNumber]
							.getAngle() <= 180)
							|| ((ball[hitBallNumber].getAngle() >= -180) && ball[hitBallNumber]
									.getAngle() < -90)) {
						ball1SpeedHeft[0] = -ball1SpeedHeft[0];
					}
					if ((ball[i].getAngle() >= 0 && ball[i].getAngle() < 90)
							|| ((ball[i].getAngle() > -90) && ball[i].getAngle() <= 0)) {
						ball2SpeedHeft[0] = -ball2SpeedHeft[0];
					}
					hitSpeedTransfer(ball1SpeedHeft, ball2SpeedHeft);
					horizontalHitSpeedCompose((byte) hitBallNumber,
							ball1SpeedHeft, true);
					horizontalHitSpeedCompose((byte) i, ball2SpeedHeft, false);
				}
			} else if (((ballPosition[i][1] < ballPosition[hitBallNumber][1] && ballPosition[i][0] > ballPosition[hitBallNumber][0]))
					|| (ballPosition[hitBallNumber][1] < ballPosition[i][1] && ballPosition[hitBallNumber][0] > ballPosition[i][0])) {// 左下角撞右上角
				// One ball is up and to the right of the other, so the line of centres rises to
				// the right at angelTemp from the horizontal.
				int xDistance = ballPosition[hitBallNumber][0]
						- ballPosition[i][0];
				int yDistance = ballPosition[hitBallNumber][1]
						- ballPosition[i][1];
				// Cosine of the line's angle from the horizontal, scaled by 10000: for xDistance 3
				// and yDistance -4 it is sqrt(9e8 / 25) = 6000.
				int cosValue = MathUtil
						.sqrt(MathUtil
								.div(
										MathUtil
												.square(xDistance * 10000),
										MathUtil
												.square(xDistance)
												+ MathUtil
														.square(yDistance)));
				int angelTemp = MathUtil.getAngleByCosValue(cosValue);
				getLeftBottomAndRightTopHitSpeedHeft(hitBallNumber,
						ball1SpeedHeft, angelTemp);
				getLeftBottomAndRightTopHitSpeedHeft(i, ball2SpeedHeft,
						angelTemp);
				if ((ballPosition[i][1] > ballPosition[hitBallNumber][1] && ballPosition[i][0] < ballPosition[hitBallNumber][0])) {
					// ball2在左下，ball1在右上
					if ((ball[hitBallNumber].getAngle() >= 0 && ball[hitBallNumber]
							.getAngle() <= angelTemp + 90)
							|| ((ball[hitBallNumber].getAngle() <= 0) && (ball[hitBallNumber]
									.getAngle() > angelTemp - 90))) {
						ball1SpeedHeft[0] = -ball1SpeedHeft[0];
					}
					if ((ball[i].getAngle() <= 180 && ball[i].getAngle() > angelTemp + 90)
							|| ((ball[i].getAngle() >= -180) && (ball[i]
									.getAngle() < angelTemp - 90))) {
						ball2SpeedHeft[0] = -ball2SpeedHeft[0];
					}
					hitSpeedTransfer(ball1SpeedHeft, ball2SpeedHeft);
					leftBottomAndRightTopHitSpeedCompose((byte) hitBallNumber,
							ball1SpeedHeft, false, angelTemp);
					leftBottomAndRightTopHitSpeedCompose((byte) i,
							ball2SpeedHeft, true, angelTemp);
				} else {
					if ((ball[hitBallNumber].getAngle() <= 180 && ball[hitBallNumber]
							.getAngle() > angelTemp + 90)
							|| ((ball[hitBallNumber].getAngle() >= -180) && (ball[hitBallNumber]
									.getAngle() < angelTemp - 90))) {
						ball1SpeedHeft[0] = -ball1SpeedHeft[0];
					}
					if ((ball[i].getAngle() >= 0 && ball[i].getAngle() < angelTemp + 90)
							|| ((ball[i].getAngle() <= 0) && (ball[i].getAngle() > angelTemp - 90))) {
						ball2SpeedHeft[0] = -ball2SpeedHeft[0];
					}
					hitSpeedTransfer(ball1SpeedHeft, ball2SpeedHeft);
					leftBottomAndRightTopHitSpeedCompose((byte) hitBallNumber,
							ball1SpeedHeft, true, angelTemp);
					leftBottomAndRightTopHitSpeedCompose((byte) i,
							ball2SpeedHeft, false, angelTemp);
				}

			} else if ((ballPosition[hitBallNumber][0] > ballPosition[i][0] && ballPosition[hitBallNumber][1] > ballPosition[i][1])
					|| (ballPosition[hitBallNumber][0] < ballPosition[i][0] && ballPosition[hitBallNumber][1] < ballPosition[i][1])) {// 左上撞右下
				// One ball is down and to the right of the other, so the line of centres falls to
				// the right; angelTemp is again its angle from the horizontal, and the line's
				// direction is -angelTemp.
				int xDistance = ballPosition[hitBallNumber][0]
						- ballPosition[i][0];
				int yDistance = ballPosition[hitBallNumber][1]
						- ballPosition[i][1];
				int cosValue = MathUtil
						.sqrt(MathUtil
								.div(
										MathUtil
												.square(xDistance * 10000),
										MathUtil
												.square(xDistance)
												+ MathUtil
														.square(yDistance)));
				int angelTemp = MathUtil.getAngleByCosValue(cosValue);
				getLeftTopAndRightBottomHitSpeedHeft(hitBallNumber,
						ball1SpeedHeft, angelTemp);
				getLeftTopAndRightBottomHitSpeedHeft(i, ball2SpeedHeft,
						angelTemp);
				// Ball i lies down-right of the partner here, so the partner is rebuilt as the
				// upper-left ball.
				if ((ballPosition[i][1] > ballPosition[hitBallNumber][1] && ballPosition[i][0] > ballPosition[hitBallNumber][0])) {
					if ((ball[hitBallNumber].getAngle() > 90 - angelTemp && ball[hitBallNumber]
							.getAngle() <= 180)
							|| ((ball[hitBallNumber].getAngle() >= -180) && (ball[hitBallNumber]
									.getAngle() < -angelTemp - 90))) {
						ball1SpeedHeft[0] = -ball1SpeedHeft[0];
					}
					if ((ball[i].getAngle() >= 0 && ball[i].getAngle() < 90
							- angelTemp)
							|| ((ball[i].getAngle() <= 0) && (ball[i]
									.getAngle() > -angelTemp - 90))) {
						ball2SpeedHeft[0] = -ball2SpeedHeft[0];
					}
					hitSpeedTransfer(ball1SpeedHeft, ball2SpeedHeft);
					leftTopAndRightBottomHitSpeedCompose((byte) hitBallNumber,
							ball1SpeedHeft, true, angelTemp);
					leftTopAndRightBottomHitSpeedCompose((byte) i,
							ball2SpeedHeft, false, angelTemp);
				} else {
					if ((ball[hitBallNumber].getAngle() >= 0 && ball[hitBallNumber]
							.getAngle() < 90 - angelTemp)
							|| ((ball[hitBallNumber].getAngle() <= 0) && (ball[hitBallNumber]
									.getAngle() > -angelTemp - 90))) {
						ball1SpeedHeft[0] = -ball1SpeedHeft[0];
					}
					if ((ball[i].getAngle() < 180 && ball[i].getAngle() > 90
							- angelTemp)
							|| ((ball[i].getAngle() > -180) && (ball[i]
									.getAngle() < -angelTemp - 90))) {
						ball2SpeedHeft[0] = -ball2SpeedHeft[0];
					}
					hitSpeedTransfer(ball1SpeedHeft, ball2SpeedHeft);
					leftTopAndRightBottomHitSpeedCompose((byte) hitBallNumber,
							ball1SpeedHeft, false, angelTemp);
					leftTopAndRightBottomHitSpeedCompose((byte) i,
							ball2SpeedHeft, true, angelTemp);
				}
			}
			for (int j = 0; j < ball.length; j++) {
				if (ball[j] != null && ball[j].getLastHitBallNumber() == j) {
					ball[j].setLastHitBallNumber((byte) -1);
				}
			}
			// Emptying the current-contact set keeps this contact from being resolved again on the
			// next pass.
			ball[i].clearHitBall();
			// Any ball overlapping the partner at its new speed is set moving by doBallOverlap.
			checkBallOverlap(hitBallNumber);
			ball1SpeedHeft = null;
			ball2SpeedHeft = null;
		}
	}

	/**
	 * Tears the game down: drops table, ball and canvas references, unregisters from HallData and
	 * clears the singleton. Methods that read ball or areaInfo on this old instance would then
	 * meet nulls, so callers go back through getInstance.
	 */
	public void destory() {
		areaInfo = null;
		stickFinishMessage = null;
		playerInfo = null;
		ballPosition = null;
		gameCanvas = null;
		ball = null;
		hallData.registerGameDataProcessor(null);
		runningGameData = null;
		System.gc();
	}

	/**
	 * Every ball of the area's mask that overlaps this one, other than this one and its last
	 * contact, gets speed 5. A resting ball also takes this ball's direction.
	 */
	private void doBallOverlap(int ball1Number, int area) {
		int mayOverlapBall = areaInfo[area][4];
		if (mayOverlapBall == 0) {
			return;
		}
		for (byte i = 0; i < ball.length; i++) {
			if (i == ball1Number || i == ball[ball1Number].getLastHitBallNumber()) {
				continue;
			}
			// A pocketed ball keeps its bit in the mask of its last area.
			if (((mayOverlapBall >>> i) & 1) == 1
					&& ball[i] != null
					&& MathUtil.isCircleCut(ballPosition[ball1Number],
							ballPosition[i], ballSize / 2, ballSize / 2)) {
				if (ball[i].getSpeed() == 0) {
					ball[i].setAngle(ball[ball1Number].getAngle());
				}
				ball[i].setSpeed(5);
			}
		}
	}

	private void doSBreak(String dataPackage) {
	}

	private void doSByUserExit(String dataPackage) {
	}

	/**
	 * SCLOSE is handled exactly like SGAMEEXIT.
	 */
	private void doSClose(String dataPackage) {
		doSGameExit(dataPackage);
	}

	/**
	 * Sync for a watcher: it acts only when the command has no USRID item. TYPE 0 and 2 only set a
	 * message; TYPE 1 carries every ball position, rebuilds balls and areas from it, sets the
	 * local ST to 12 and status 4, and repaints.
	 */
	private void doSDownBy(String dataPackage) {
		String usrID = StringUtil.getCommandItem(dataPackage, "USRID");
		if (usrID == null) {
			int type = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
					"TYPE"));
			switch (type) {
			case 0:
				stickFinishMessage = "等待游戏双方开始。";
				break;
			case 1:
				String position = StringUtil.getCommandItem(dataPackage,
						"POSITION");
				// POSITION holds one x,y, entry per ball in ball-number order, separated by '|',
				// the format sendCHitFinishCommand writes; the entry -1,-1, marks a ball off the
				// table.
				String[] ballPositionArray = StringUtil.split('|', position);
				for (int i = 0; i < ballPositionArray.length; i++) {
					if (ballPositionArray[i].equals("-1,-1,")) {
						ball[i] = null;
						ballPosition[i][0] = -1;
						ballPosition[i][1] = -1;
					} else {
						String[] positionTemp = StringUtil.split(',',
								ballPositionArray[i]);
						// A ball missing locally is created with its number and image before its
						// position is set.
						if (ball[i] == null) {
							ball[i] = new Ball();
							ball[i].setNumber((byte) i);
							ball[i].generateBallImage();
						}
						int xPosition = Integer.parseInt(positionTemp[0]);
						int yPosition = Integer.parseInt(positionTemp[1]);
						ball[i].setXPosition(xPosition);
						ball[i].setYPosition(yPosition);
						ballPosition[i][0] = xPosition;
						ballPosition[i][1] = yPosition;
						putBallInArea((byte) i);
					}
				}
				// Setting ST 12 and status 4 matches what doSHitFinish does for a watcher after
				// each shot.
				setUserST(hallData.getSID(), 12);
				setStatusInOneTurn((byte) 4);
				gameCanvas.repaint();
				break;
			case 2:
				stickFinishMessage = "同步中...";
				break;
			}
		}
	}

	/**
	 * The SID is compared with the local SID to choose between a winning and a losing message
	 * carrying SCORE, then status 8 is set.
	 */
	private void doSFinish(String dataPackage) {
		int SIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
				"SID"));
		int score = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
				"SCORE"));
		if (SIDTemp == hallData.getSID()) {
			stickFinishMessage = "您赢得了" + score + "分！";
		} else {
			stickFinishMessage = "您输了" + score + "分！";
		}
		setStatusInOneTurn((byte) 8);
		gameCanvas.repaint();
	}

	/**
	 * Shows the foul type from the shooter's CFOUL, restores every ball from BALLPOSITION,
	 * recomputes the target and sets status 6. Types 0, 2 and 3 match foul bits 0, 2 and 3 raised
	 * in this class, since sendCFoul sends the lowest set bit.
	 */
	private void doSFoul(String dataPackage) {
		byte type = Byte.parseByte(StringUtil.getCommandItem(dataPackage,
				"TYPE"));
		switch (type) {
		case 0:
			stickFinishMessage = "母球落袋，换对手开自由球！";
			break;
		case 1:
			stickFinishMessage = "开球犯规！";
			break;
		case 2:
			stickFinishMessage = "没有碰到目标球，换对手开自由球！";
			break;
		case 3:
			stickFinishMessage = "无球碰岸，换对手开自由球！";
			break;
		}
		String ballPosition = StringUtil.getCommandItem(dataPackage,
				"BALLPOSITION");
		String[] ballPositionArray = StringUtil.split('|', ballPosition);
		for (int i = 0; i < ballPositionArray.length; i++) {
			if (ballPositionArray[i].equals("-1,-1,")) {
				ball[i] = null;
				this.ballPosition[i][0] = -1;
				this.ballPosition[i][1] = -1;
			} else {
				String[] positionTemp = StringUtil.split(',',
						ballPositionArray[i]);
				if (ball[i] == null) {
					ball[i] = new Ball();
					ball[i].setNumber((byte) i);
					ball[i].generateBallImage();
				}
				int xPosition = Integer.parseInt(positionTemp[0]);
				int yPosition = Integer.parseInt(positionTemp[1]);
				ball[i].setXPosition(xPosition);
				ball[i].setYPosition(yPosition);
				this.ballPosition[i][0] = xPosition;
				this.ballPosition[i][1] = yPosition;
				putBallInArea((byte) i);
			}
		}
		// The target is recomputed from the restored table, because during the shot only the
		// shooter's client moved it.
		nextTargetBall = findNextTargetBall();
		setStatusInOneTurn((byte) 6);
	}

	/**
	 * Grants a free ball: the named player gets the turn if it is the local user, and the cue
	 * ball, recreated if it was pocketed, goes to the table centre with angle 0. A table from x 10
	 * to 410 and y 20 to 220 puts it at (210, 120). The two-second sleep blocks the thread that
	 * called processData before status 7 is set.
	 */
	private void doSFreeBall(String dataPackage) {
		int SIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
				"SID"));
		if (SIDTemp == hallData.getSID()) {
			setMyTurn(true);
		}
		currentTurnUser = SIDTemp;
		if (ball[0] == null) {
			ball[0] = new Ball();
			ball[0].setNumber((byte) 0);
			ball[0].generateBallImage();
		}
		ball[0].setAngle(0);
		int ball0XPosition = runningGameData.getTableAreaStartX()
				+ ((runningGameData.getTableAreaEndX() - runningGameData
						.getTableAreaStartX()) / 2);
		int ball0YPosition = runningGameData.getTableAreaStartY()
				+ ((runningGameData.getTableAreaEndY() - runningGameData
						.getTableAreaStartY()) / 2);
		ball[0].setXPosition(ball0XPosition);
		ball[0].setYPosition(ball0YPosition);
		ballPosition[0][0] = ball0XPosition;
		ballPosition[0][1] = ball0YPosition;
		putBallInArea((byte) 0);
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
		}
		setStatusInOneTurn((byte) 7);
		gameCanvas.clearScanLineEndPosition();
		gameCanvas.repaint();
	}

	/**
	 * Mirrors the other player's cue ball placement; the local user's own SID is ignored. DECISION
	 * 1 sets status 1 and asks the canvas to countNextScanLineAngle.
	 */
	private void doSFreeBallPosition(String dataPackage) {
		int SIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
				"SID"));
		if (SIDTemp != hallData.getSID()) {
			String[] position = StringUtil.split(',', StringUtil
					.getCommandItem(dataPackage, "POSITION"));
			ball[0].setXPosition(Integer.parseInt(position[0]));
			ball[0].setYPosition(Integer.parseInt(position[1]));
			putBallInArea((byte) 0);
			int decision = Integer.parseInt(StringUtil.getCommandItem(
					dataPackage, "DECISION"));
			if (decision == 1) {
				setStatusInOneTurn((byte) 1);
				gameCanvas.countNextScanLineAngle();
			}
			gameCanvas.repaint();
		}
	}

	/**
	 * Ends the game for a leaving player: without SCORE only the exit is reported, with SCORE the
	 * points won are shown. A watcher sees the leaver's name from hallData.getUCN instead. Status
	 * 9 is written directly, not through the synchronized setter.
	 */
	private void doSGameExit(String dataPackage) {
		int SIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
				"SID"));
		String score = StringUtil.getCommandItem(dataPackage, "SCORE");
		if (score == null) {
			if (isDownByUser()) {
				String UCNTemp = hallData.getUCN(SIDTemp);
				stickFinishMessage = UCNTemp + "已退出游戏！";
			} else {
				stickFinishMessage = "对方已退出游戏！";
			}
			statusInOneTurn = 9;
		} else {
			if (isDownByUser()) {
				String UCNTemp = hallData.getUCN(SIDTemp);
				stickFinishMessage = UCNTemp + "已退出游戏！";
			} else {
				stickFinishMessage = "对方退出，您赢了" + score + "分！";
			}
			statusInOneTurn = 9;
		}
		if (gameCanvas != null) {
			gameCanvas.repaint();
		}
	}

	/**
	 * Applies the server's verdict on a shot. It first polls every 50 ms until the local
	 * simulation has stopped, so still-moving balls cannot overwrite the server positions that
	 * follow. TYPE 0 keeps the turn with the shooter and TYPE 1 gives it to the other player; then
	 * every ball is set from BALLPOSITION, the target is recomputed and the canvas redraws.
	 */
	private void doSHitFinish(String dataPackage) {
		while (currentBallMaxSpeed != 0) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
		int SIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
				"SID"));
		int type = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
				"TYPE"));
		setStatusInOneTurn((byte) 5);
		switch (type) {
		case 0:
			if (SIDTemp == hallData.getSID() && !isDownByUser()) {
				setMyTurn(true);
			}
			stickFinishMessage = "继续击球！";
			currentTurnUser = SIDTemp;
			break;
		case 1:
			// With two players the loop leaves currentTurnUser on the one whose SID differs from
			// the shooter's.
			for (int i = 0; i < playerInfo.length; i++) {
				if (playerInfo[i][0] != SIDTemp) {
					currentTurnUser = playerInfo[i][0];
				}
			}
			if (!isDownByUser()) {
				// The turn becomes the local user's when the shooter was the other player; a
				// watcher never gets it.
				if (SIDTemp != hallData.getSID()) {
					setMyTurn(true);
					for (int i = 0; i < playerInfo.length; i++) {
						if (playerInfo[i][0] != SIDTemp) {
							currentTurnUser = playerInfo[i][0];
						}
					}
				} else {
					setMyTurn(false);
				}
			} else {
				setMyTurn(false);
			}
			stickFinishMessage = "换对手击球！";
			break;
		}
		// Readies the first-contact rule for the next shot, as initBallForOneTurn is not called
		// here.
		hasCheckHitTargetBall = false;
		String ballPosition = StringUtil.getCommandItem(dataPackage,
				"BALLPOSITION");
		String[] ballPositionArray = StringUtil.split('|', ballPosition);
		for (int i = 0; i < ballPositionArray.length; i++) {
			if (ballPositionArray[i].equals("-1,-1,")) {
				ball[i] = null;
				this.ballPosition[i][0] = -1;
				this.ballPosition[i][1] = -1;
			} else {
				String[] positionTemp = StringUtil.split(',',
						ballPositionArray[i]);
				if (ball[i] == null) {
					ball[i] = new Ball();
					ball[i].setNumber((byte) i);
					ball[i].generateBallImage();
				}
				int xPosition = Integer.parseInt(positionTemp[0]);
				int yPosition = Integer.parseInt(positionTemp[1]);
				ball[i].setXPosition(xPosition);
				ball[i].setYPosition(yPosition);
				this.ballPosition[i][0] = xPosition;
				this.ballPosition[i][1] = yPosition;
				putBallInArea((byte) i);
			}
		}
		nextTargetBall = findNextTargetBall();
		// The cue ball's angle is reset to 0, pointing right, when it is on the table.
		if (ball[0] != null) {
			ball[0].setAngle(0);
		}
		gameCanvas.clearScanLineEndPosition();
		gameCanvas.countNextScanLineAngle();
		// A watcher gets ST 12 and status 4 after every shot, and the canvas rebuilds its user
		// info buffer.
		if (isDownByUser()) {
			setUserST(hallData.getSID(), 12);
			setStatusInOneTurn((byte) 4);
			gameCanvas.generateUserInfoBuffer();
		}
		gameCanvas.repaint();
	}

	/**
	 * Starts a game with the named player shooting first. Both players' ST becomes 11 and the
	 * table repaints; after a two-second sleep the rack is built by generateBallData, both STs
	 * become 12 and status 0 is set.
	 */
	private void doSStartBall(String dataPackage) {
		int SIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
				"SID"));
		if (hallData.getSID() == SIDTemp) {
			myTurn = true;
		} else {
			myTurn = false;
		}
		currentTurnUser = SIDTemp;
		setUserST(playerInfo[0][0], 11);
		setUserST(playerInfo[1][0], 11);
		gameCanvas.repaint();
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
		}
		generateBallData();
		if (isDownByUser()) {
			setUserST(hallData.getSID(), 12);
		}
		setUserST(playerInfo[0][0], 12);
		setUserST(playerInfo[1][0], 12);
		setStatusInOneTurn((byte) 0);
		gameCanvas.repaint();
	}

	/**
	 * Replays the shooter's stroke on the other clients; the local shooter skips it.
	 */
	private void doSStartHit(String dataPackage) {
		if (!isMyTurn()) {
			// initBallForOneTurn runs before the stroke is applied, so object balls start still
			// and the foul bits start fresh on this client too.
			initBallForOneTurn();
			int angle = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
					"ANGLE"));
			int speed = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
					"RATE"));
			byte hitPoint = Byte.parseByte(StringUtil.getCommandItem(
					dataPackage, "HITPOINT"));
			if (ball == null || ball[0] == null) {
				return;
			}
			ball[0].setAngle(angle);
			ball[0].setSpeed(speed);
			ball[0].setHitPoint(hitPoint);
			// Clearing the cue ball's last contact lets it touch any ball from the first sub-step.
			ball[0].setLastHitBallNumber((byte) -1);
			System.gc();
			setStatusInOneTurn((byte) 4);
		}
	}

	/**
	 * Sets the named player's ST to 10 and repaints.
	 */
	private void doSStartPlay(String dataPackage) {
		int SIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
				"SID"));
		setUserST(SIDTemp, 10);
		gameCanvas.repaint();
	}

	/**
	 * Mirrors the other player's aim angle on the cue ball and clears the canvas's
	 * scanLineEndPosition before repainting; the local user's own moves are ignored.
	 */
	private void doSStickMove(String dataPackage) {
		if (ball == null || ball[0] == null) {
			return;
		}
		int SIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
				"SID"));
		if (SIDTemp != hallData.getSID()) {
			int angle = Integer.parseInt(StringUtil.getCommandItem(dataPackage,
					"ANGLE"));
			ball[0].setAngle(angle);
			gameCanvas.scanLineEndPosition = null;

			gameCanvas.repaint();
		}
	}

	/**
	 * With balls 1 and 2 pocketed and 3 still on, this returns 3; with no object ball left it
	 * returns 1.
	 */
	private byte findNextTargetBall() {
		for (byte i = 1; i < ball.length; i++) {
			if (ball[i] != null) {
				return i;
			}
		}
		return 1;
	}

	/**
	 * Builds a fresh rack. The cue ball and ball 1 come from the config, and balls 2 to 9 are
	 * placed from ball 1 in columns one diameter apart: 2 and 3 half a diameter above and below,
	 * then 4, 9 and 5, then 6 and 7, then 8 in line with 1. With ballSize 10 and ball 1 at (200,
	 * 100), ball 9 sits at (220, 100) and ball 8 at (240, 100).
	 */
	private void generateBallData() {
		InputStream is = getClass().getResourceAsStream(
				"/resources/config/data.px");
		byte[] buffer = new byte[20];
		StringBuffer configData = new StringBuffer();
		try {
			int readLength = 0;
			// The resource is read 20 bytes at a time, and only readLength chars of each converted
			// chunk are appended, so the stale tail of a short final read is dropped.
			while ((readLength = is.read(buffer, 0, 20)) != -1) {
				configData.append(ArrayUtil.byteArrayToCharArray(buffer), 0,
						readLength);
			}
			is.close();
		} catch (IOException ex) {
		}
		String strConfig = configData.toString();
		configData = null;
		int ball0XPosition = Integer.parseInt(getConfigData(
				"Ball.Number_0.XPosition=", strConfig));
		int ball0YPosition = Integer.parseInt(getConfigData(
				"Ball.Number_0.YPosition=", strConfig));
		ball = new Ball[10];
		ball[0] = new Ball();
		ball[0].setXPosition(ball0XPosition);
		ball[0].setYPosition(ball0YPosition);
		ball[0].setNumber((byte) 0);
		ball[0].generateBallImage();

		int ball1XPosition = Integer.parseInt(getConfigData(
				"Ball.Number_1.XPosition=", strConfig));
		int ball1YPosition = Integer.parseInt(getConfigData(
				"Ball.Number_1.YPosition=", strConfig));
		ball[1] = new Ball();
		ball[1].setXPosition(ball1XPosition);
		ball[1].setYPosition(ball1YPosition);
		ball[1].setNumber((byte) 1);
		ball[1].generateBallImage();

		ball[2] = new Ball();
		ball[2].setXPosition(ball1XPosition + ballSize);
		ball[2].setYPosition(ball1YPosition - ballSize / 2);
		ball[2].setNumber((byte) 2);
		ball[2].generateBallImage();

		ball[3] = new Ball();
		ball[3].setXPosition(ball1XPosition + ballSize);
		ball[3].setYPosition(ball1YPosition + ballSize / 2);
		ball[3].setNumber((byte) 3);
		ball[3].generateBallImage();

		ball[4] = new Ball();
		ball[4].setXPosition(ball1XPosition + ballSize * 2);
		ball[4].setYPosition(ball1YPosition - ballSize);
		ball[4].setNumber((byte) 4);
		ball[4].generateBallImage();

		ball[5] = new Ball();
		ball[5].setXPosition(ball1XPosition + ballSize * 2);
		ball[5].setYPosition(ball1YPosition + ballSize);
		ball[5].setNumber((byte) 5);
		ball[5].generateBallImage();

		ball[6] = new Ball();
		ball[6].setXPosition(ball1XPosition + ballSize * 3);
		ball[6].setYPosition(ball1YPosition - ballSize / 2);
		ball[6].setNumber((byte) 6);
		ball[6].generateBallImage();

		ball[7] = new Ball();
		ball[7].setXPosition(ball1XPosition + ballSize * 3);
		ball[7].setYPosition(ball1YPosition + ballSize / 2);
		ball[7].setNumber((byte) 7);
		ball[7].generateBallImage();

		ball[8] = new Ball();
		ball[8].setXPosition(ball1XPosition + ballSize * 4);
		ball[8].setYPosition(ball1YPosition);
		ball[8].setNumber((byte) 8);
		ball[8].generateBallImage();

		ball[9] = new Ball();
		ball[9].setXPosition(ball1XPosition + ballSize * 2);
		ball[9].setYPosition(ball1YPosition);
		ball[9].setNumber((byte) 9);
		ball[9].generateBallImage();
		// ballPosition is replaced along with the balls, each ball is placed in its area, and
		// initBallForOneTurn then stops the object balls and sets foul to its start value.
		ballPosition = new int[10][2];
		for (byte i = 0; i < ball.length; i++) {
			if (ball[i] != null) {
				ballPosition[i][0] = ball[i].getXPosition();
				ballPosition[i][1] = ball[i].getYPosition();
				putBallInArea(i);
			}
		}
		initBallForOneTurn();
		buffer = null;
		strConfig = null;
		is = null;
		System.gc();
	}

	/**
	 * Returns the angle between a velocity with parts [0] along and [1] across the line of centres
	 * and that line, from a cosine scaled by 10000. For [3, 4] the cosine is sqrt(9e8 / 25) =
	 * 6000, which getAngleByCosValue maps to roughly 53; the sign of [0] does not matter because
	 * it is squared.
	 */
	private int getAngelForCompose(int[] speedHeftArray) {
		int cosValue = MathUtil
				.sqrt(MathUtil
						.div(
								MathUtil
										.square(speedHeftArray[0] * 10000),
								MathUtil
										.square(speedHeftArray[0])
										+ MathUtil
												.square(speedHeftArray[1])));
		return MathUtil.getAngleByCosValue(cosValue);
	}

	public byte getBallSize() {
		return ballSize;
	}

	public int getChoiceBallCentralX() {
		return choiceBallCentralX;
	}

	public int getChoiceBallCentralY() {
		return choiceBallCentralY;
	}

	public int getChoiceBallSize() {
		return choiceBallSize;
	}

	/**
	 * Returns the trimmed text between configItem and the next ';'. Matching is by plain substring
	 * and takes the first hit, so file order matters when one key ends another, as Ball.Size= does
	 * inside ChoiceBall.Size=. A key with no ';' after it gives an end of -1, and substring
	 * throws.
	 */
	private String getConfigData(String configItem, String configData) {
		int startPosition = configData.indexOf(configItem);
		int endPosition = configData.indexOf(";", startPosition);
		return configData.substring(startPosition + configItem.length(),
				endPosition).trim();
	}

	/**
	 * Sex of the current shooter, looked up in hallData by currentTurnUser.
	 */
	public String getCurrenTurnSEX() {
		int currentTurnSID = getCurrentTurnSID();
		return hallData.getSex(currentTurnSID);
	}

	public int getCurrentTurnSID() {
		return currentTurnUser;
	}

	public String getCurrentTurnUCN() {
		int currentTurnSID = getCurrentTurnSID();
		return hallData.getUCN(currentTurnSID);
	}

	public int getHoleSize() {
		return holeSize;
	}

	/**
	 * Splits a velocity against the horizontal: the angle is folded into its 0 to 90 offset from
	 * the x axis, [0] takes getPlumbSpeed and [1] getTangentSpeed of that offset. [1] is positive
	 * for angles 0 to 180, heading up, and negative below the axis; [0] gets no left-right sign
	 * here, callers add it. For 150 the offset is 30; for -120 it is 60 with [1] negated.
	 */
	private void getHorizontalHitSpeedHeft(int ballNumber, int[] speedHeftArray) {
		if (ball[ballNumber].getAngle() >= 0
				&& ball[ballNumber].getAngle() <= 90) {
			speedHeftArray[0] = ball[ballNumber].getPlumbSpeed(ball[ballNumber]
					.getAngle());
			speedHeftArray[1] = ball[ballNumber]
					.getTangentSpeed(ball[ballNumber].getAngle());
		} else if (ball[ballNumber].getAngle() > 90
				&& ball[ballNumber].getAngle() <= 180) {
			speedHeftArray[0] = ball[ballNumber].getPlumbSpeed(180 - ball[ballNumber]
					.getAngle());
			speedHeftArray[1] = ball[ballNumber].getTangentSpeed(180 - ball[ballNumber]
					.getAngle());
		} else if (ball[ballNumber].getAngle() < 0
				&& ball[ballNumber].getAngle() >= -90) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(-ball[ballNumber].getAngle());
			speedHeftArray[1] = -ball[ballNumber]
					.getTangentSpeed(-ball[ballNumber].getAngle());
		} else if (ball[ballNumber].getAngle() < -90
				&& ball[ballNumber].getAngle() >= -180) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(180 - -ball[ballNumber].getAngle());
			speedHeftArray[1] = -ball[ballNumber]
					.getTangentSpeed(180 - -ball[ballNumber].getAngle());
		}
	}

	/**
	 * Lazy singleton, synchronized so two threads cannot both build an instance; each build runs
	 * init.
	 */
	public static synchronized RunningGameData getInstance() {
		if (runningGameData == null) {
			runningGameData = new RunningGameData();
		}
		return runningGameData;
	}

	/**
	 * Splits a velocity against a line of centres rising to the right at angel. Each branch finds
	 * the heading's offset from that line and sets the sign of [1] by which side of the line the
	 * heading lies on; a heading of 180 or -180 is measured as angel.
	 */
	private void getLeftBottomAndRightTopHitSpeedHeft(int ballNumber,
			int[] speedHeftArray, int angel) {
		int ballAngel = ball[ballNumber].getAngle();
		if (ballAngel >= 0 && ballAngel <= angel) {
			speedHeftArray[0] = ball[ballNumber].getPlumbSpeed(angel - ballAngel);
			speedHeftArray[1] = -ball[ballNumber]
					.getTangentSpeed(angel - ballAngel);
		} else if ((ballAngel > angel) && ballAngel <= (angel + 90)) {
			speedHeftArray[0] = ball[ballNumber].getPlumbSpeed(ballAngel - angel);
			speedHeftArray[1] = ball[ballNumber]
					.getTangentSpeed(ballAngel - angel);
		} else if ((ballAngel > angel + 90) && ballAngel < 180) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(90 - (ballAngel - angel - 90));
			speedHeftArray[1] = ball[ballNumber]
					.getTangentSpeed(90 - (ballAngel - angel - 90));
		} else if (ballAngel == 180 || ballAngel == -180) {
			speedHeftArray[0] = ball[ballNumber].getPlumbSpeed(angel);
			speedHeftArray[1] = ball[ballNumber].getTangentSpeed(angel);
		} else if (ballAngel < 0 && ballAngel >= (angel - 90)) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(-ballAngel + angel);
			speedHeftArray[1] = -ball[ballNumber]
					.getTangentSpeed(-ballAngel + angel);
		} else if (ballAngel < (angel - 90) && ballAngel >= (angel - 180)) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(180 - (-ballAngel + angel));
			speedHeftArray[1] = -ball[ballNumber]
					.getTangentSpeed(180 - (-ballAngel + angel));
		} else if ((ballAngel < (angel - 180)) && ballAngel > -180) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(-ballAngel + angel - 180);
			speedHeftArray[1] = ball[ballNumber]
					.getTangentSpeed(-ballAngel + angel - 180);
		}
	}

	/**
	 * Same split for a line of centres falling to the right, whose direction is -angel; offsets
	 * are measured from -angel or from 180 - angel, and [1] is negative on one side of the line.
	 */
	private void getLeftTopAndRightBottomHitSpeedHeft(int ballNumber,
			int[] speedHeftArray, int angel) {
		if ((ball[ballNumber].getAngle() <= 0)
				&& ball[ballNumber].getAngle() >= -angel) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(angel + ball[ballNumber].getAngle());
			speedHeftArray[1] = ball[ballNumber]
					.getTangentSpeed(angel + ball[ballNumber].getAngle());
		} else if ((ball[ballNumber].getAngle() < -angel)
				&& ball[ballNumber].getAngle() >= -angel - 90) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(-ball[ballNumber].getAngle() - angel);
			speedHeftArray[1] = -ball[ballNumber]
					.getTangentSpeed(-ball[ballNumber].getAngle() - angel);
		} else if ((ball[ballNumber].getAngle() < -angel - 90)
				&& ball[ballNumber].getAngle() > -180) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(-ball[ballNumber].getAngle() - angel - 90);
			speedHeftArray[1] = -ball[ballNumber]
					.getTangentSpeed(-ball[ballNumber].getAngle() - angel - 90);
		} else if ((ball[ballNumber].getAngle() == -180)
				|| ball[ballNumber].getAngle() == 180) {
			speedHeftArray[0] = ball[ballNumber].getPlumbSpeed(90 - angel);
			speedHeftArray[1] = -ball[ballNumber].getTangentSpeed(90 - angel);
		} else if ((ball[ballNumber].getAngle() > 0)
				&& (ball[ballNumber].getAngle()) <= (90 - angel)) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(ball[ballNumber].getAngle() + angel);
			speedHeftArray[1] = ball[ballNumber]
					.getTangentSpeed(ball[ballNumber].getAngle() + angel);
		} else if ((ball[ballNumber].getAngle() > 90 - angel)
				&& (ball[ballNumber].getAngle()) <= (180 - angel)) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(180 - ball[ballNumber].getAngle() - angel);
			speedHeftArray[1] = ball[ballNumber]
					.getTangentSpeed(180 - ball[ballNumber].getAngle() - angel);
		} else if ((ball[ballNumber].getAngle() > 180 - angel)
				&& (ball[ballNumber].getAngle()) < 180) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(ball[ballNumber].getAngle() + angel - 180);
			speedHeftArray[1] = -ball[ballNumber]
					.getTangentSpeed(ball[ballNumber].getAngle() + angel - 180);
		}
	}

	public byte getNextTargetBall() {
		return nextTargetBall;
	}

	/**
	 * ST value of the first player whose SID is not the local one; for a watcher that is always
	 * the first player. Throws when both rows hold the local SID.
	 */
	public byte getOpponentST() {
		for (int i = 0; i < 2; i++) {
			if (playerInfo[i][0] != hallData.getSID()) {
				return (byte) playerInfo[i][1];
			}
		}
		throw new RuntimeException("Opponent can not been found.");
	}

	/**
	 * Row 0 or 1 of playerInfo as [SID, ST]; the row itself is returned, so changes made by the
	 * caller land here.
	 */
	public int[] getPlayerInfo(int index) {
		return playerInfo[index];
	}

	public int getPowerBarEndX() {
		return powerBarEndX;
	}

	public int getPowerBarEndY() {
		return powerBarEndY;
	}

	public int getPowerBarStartX() {
		return powerBarStartX;
	}

	public int getPowerBarStartY() {
		return powerBarStartY;
	}

	public byte getStatusInOneTurn() {
		return statusInOneTurn;
	}

	public String getStickFinishMessage() {
		return stickFinishMessage;
	}

	public int getTableAreaEndX() {
		return tableAreaEndX;
	}

	public int getTableAreaEndY() {
		return tableAreaEndY;
	}

	public int getTableAreaStartX() {
		return tableAreaStartX;
	}

	public int getTableAreaStartY() {
		return tableAreaStartY;
	}

	public int getUserInfoAreaEndX() {
		return userInfoAreaEndX;
	}

	public int getUserInfoAreaEndY() {
		return userInfoAreaEndY;
	}

	public int getUserInfoAreaStartX() {
		return userInfoAreaStartX;
	}

	public int getUserInfoAreaStartY() {
		return userInfoAreaStartY;
	}

	/**
	 * Read from hallData rather than the cached playerInfo, so it reflects values set there
	 * directly.
	 */
	public byte getUserST(int sid) {
		return hallData.getST(sid);
	}

	/**
	 * Splits a velocity against the vertical: [0] uses the heading's offset from the y axis, and
	 * [1] is positive for headings to the right (-90 to 90) and negative to the left. For 135 the
	 * offset is 45 with [1] negated; for -45 the offset is 45 with [1] positive.
	 */
	private void getVerticalHitSpeedHeft(int ballNumber, int[] speedHeftArray) {
		if (ball[ballNumber].getAngle() >= 0
				&& ball[ballNumber].getAngle() <= 90) {
			speedHeftArray[0] = ball[ballNumber].getPlumbSpeed(90 - ball[ballNumber]
					.getAngle());
			speedHeftArray[1] = ball[ballNumber].getTangentSpeed(90 - ball[ballNumber]
					.getAngle());
		} else if (ball[ballNumber].getAngle() > 90
				&& ball[ballNumber].getAngle() <= 180) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(ball[ballNumber].getAngle() - 90);
			speedHeftArray[1] = -ball[ballNumber]
					.getTangentSpeed(ball[ballNumber].getAngle() - 90);
		} else if (ball[ballNumber].getAngle() < 0
				&& ball[ballNumber].getAngle() >= -90) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(ball[ballNumber].getAngle() + 90);
			speedHeftArray[1] = ball[ballNumber]
					.getTangentSpeed(ball[ballNumber].getAngle() + 90);
		} else if (ball[ballNumber].getAngle() < -90
				&& ball[ballNumber].getAngle() >= -180) {
			speedHeftArray[0] = ball[ballNumber]
					.getPlumbSpeed(-ball[ballNumber].getAngle() - 90);
			speedHeftArray[1] = -ball[ballNumber]
					.getTangentSpeed(-ball[ballNumber].getAngle() - 90);
		}
	}

	/**
	 * Exchanges the along-the-line parts of two balls, leaving the across parts alone. With both
	 * positive, both closing on each other after the callers' sign flips, they swap and turn: 6
	 * and 4 become -4 and -6. When only one closes it stops and the other takes its part in the
	 * other direction: 6 and -2 become 0 and -8. Two balls both moving apart keep their values.
	 */
	private void hitSpeedTransfer(int[] ball1SpeedHeftArray,
			int[] ball2SpeedHeftArray) {
		if (ball1SpeedHeftArray[0] > 0) {
			if (ball2SpeedHeftArray[0] > 0) {
				int speedTemp = ball1SpeedHeftArray[0];
				ball1SpeedHeftArray[0] = -ball2SpeedHeftArray[0];
				ball2SpeedHeftArray[0] = -speedTemp;
			} else {
				ball2SpeedHeftArray[0] = -ball1SpeedHeftArray[0]
						+ ball2SpeedHeftArray[0];
				ball1SpeedHeftArray[0] = 0;
			}
		} else {
			if (ball2SpeedHeftArray[0] > 0) {
				ball1SpeedHeftArray[0] = -ball2SpeedHeftArray[0]
						+ ball1SpeedHeftArray[0];
				ball2SpeedHeftArray[0] = 0;
			}
		}
	}

	/**
	 * Rebuilds angle and speed after a horizontal-line contact. A ball heading along the line (0
	 * or ±180) leaves straight away from its partner at |[0]|; with no across part it leaves along
	 * the line at [0]; with no along part at ±90 by the sign of [1]; otherwise the composed angle
	 * is mirrored into the left half for the left ball, so 53 with [1] > 0 gives 127.
	 */
	public void horizontalHitSpeedCompose(byte ballNumber,
			int[] speedHeftArray, boolean isLeftBall) {

		if (isLeftBall) {
			if ((ball[ballNumber].getAngle() == 0)
					|| (ball[ballNumber].getAngle() == 180)
					|| (ball[ballNumber].getAngle() == -180)) {
				ball[ballNumber].setAngle(180);
				ball[ballNumber].setSpeed(MathUtil.abs(speedHeftArray[0]));
				return;
			}
			if (speedHeftArray[1] == 0) {
				ball[ballNumber].setAngle(180);
				ball[ballNumber].setSpeed(speedHeftArray[0]);
			} else if (speedHeftArray[0] == 0) {
				if (speedHeftArray[1] > 0) {
					ball[ballNumber].setAngle(90);
					ball[ballNumber].setSpeed(speedHeftArray[1]);
				} else if (speedHeftArray[1] < 0) {
					ball[ballNumber].setAngle(-90);
					ball[ballNumber].setSpeed(-speedHeftArray[1]);
				}
			} else if (speedHeftArray[1] > 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(180 - angelTemp);
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			} else if (speedHeftArray[1] < 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(angelTemp - 180);
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			}
		} else {
			if ((ball[ballNumber].getAngle() == 0)
					|| (ball[ballNumber].getAngle() == 180)
					|| (ball[ballNumber].getAngle() == -180)) {
				ball[ballNumber].setAngle(0);
				ball[ballNumber].setSpeed(MathUtil.abs(speedHeftArray[0]));
				return;
			}
			if (speedHeftArray[1] == 0) {
				ball[ballNumber].setAngle(0);
				ball[ballNumber].setSpeed(speedHeftArray[0]);
			} else if (speedHeftArray[0] == 0) {
				if (speedHeftArray[1] > 0) {
					ball[ballNumber].setAngle(90);
					ball[ballNumber].setSpeed(speedHeftArray[1]);
				} else if (speedHeftArray[1] < 0) {
					ball[ballNumber].setAngle(-90);
					ball[ballNumber].setSpeed(-speedHeftArray[1]);
				}
			} else if (speedHeftArray[1] > 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(angelTemp);
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			} else if (speedHeftArray[1] < 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(-angelTemp);
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			}
		}
	}

	/**
	 * Loads the table layout and the players. It registers with HallData, reads the config
	 * resource, derives the 16 areas and copies both players' SID and ST; a client whose SID
	 * matches neither player is marked downByUser and gets empty ball arrays ready for server
	 * positions.
	 */
	public void init() {
		hallData = HallData.getInstance();
		// Registration comes first so HallData routes table commands here; destory removes it.
		hallData.registerGameDataProcessor(this);
		InputStream is = getClass().getResourceAsStream(
				"/resources/config/data.px");
		byte[] buffer = new byte[20];
		StringBuffer configData = new StringBuffer();
		try {
			int readLength = 0;
			while ((readLength = is.read(buffer, 0, 20)) != -1) {
				configData.append(ArrayUtil.byteArrayToCharArray(buffer), 0,
						readLength);
			}
			is.close();
		} catch (IOException ex) {
		}
		String strConfig = configData.toString();
		configData = null;
		userInfoAreaStartX = Integer.parseInt(getConfigData(
				"Pic.Table.UserMessageArea.StartX=", strConfig));
		userInfoAreaStartY = Integer.parseInt(getConfigData(
				"Pic.Table.UserMessageArea.StartY=", strConfig));
		userInfoAreaEndX = Integer.parseInt(getConfigData(
				"Pic.Table.UserMessageArea.EndX=", strConfig));
		userInfoAreaEndY = Integer.parseInt(getConfigData(
				"Pic.Table.UserMessageArea.EndY=", strConfig));

		tableAreaStartX = Integer.parseInt(getConfigData(
				"Pic.Table.TableArea.StartX=", strConfig));
		tableAreaStartY = Integer.parseInt(getConfigData(
				"Pic.Table.TableArea.StartY=", strConfig));
		tableAreaEndX = Integer.parseInt(getConfigData(
				"Pic.Table.TableArea.EndX=", strConfig));
		tableAreaEndY = Integer.parseInt(getConfigData(
				"Pic.Table.TableArea.EndY=", strConfig));

		ballSize = Byte.parseByte(getConfigData("Ball.Size=", strConfig));

		choiceBallCentralX = Integer.parseInt(getConfigData(
				"ChoiceBall.CentralX=", strConfig));
		choiceBallCentralY = Integer.parseInt(getConfigData(
				"ChoiceBall.CentralY=", strConfig));
		choiceBallSize = Integer.parseInt(getConfigData("ChoiceBall.Size=",
				strConfig));
		powerBarStartX = Integer.parseInt(getConfigData("PowerBar.StartX=",
				strConfig));
		powerBarStartY = Integer.parseInt(getConfigData("PowerBar.StartY=",
				strConfig));
		powerBarEndX = Integer.parseInt(getConfigData("PowerBar.EndX=",
				strConfig));
		powerBarEndY = Integer.parseInt(getConfigData("PowerBar.EndY=",
				strConfig));
		holeSize = Integer.parseInt(getConfigData("Hole.Size=", strConfig));
		buffer = null;
		strConfig = null;
		is = null;
		// Each area is a quarter of the table each way, the last row and column taking the
		// remainder. For x from 10 to 413 areaWidth is 100, columns start at 10, 110, 210 and 310,
		// and the last ends at 413; neighbouring areas share their edge coordinate.
		int areaWidth = (tableAreaEndX - tableAreaStartX) / 4;
		int areaHeight = (tableAreaEndY - tableAreaStartY) / 4;
		for (byte i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				areaInfo[i * 4 + j][0] = tableAreaStartX + areaWidth * j;
				areaInfo[i * 4 + j][1] = tableAreaStartY + areaHeight * i;
				if (j == 3) {
					areaInfo[i * 4 + j][2] = tableAreaEndX;
				} else {
					areaInfo[i * 4 + j][2] = tableAreaStartX
							+ areaWidth * (j + 1);
				}
				if (i == 3) {
					areaInfo[i * 4 + j][3] = tableAreaEndY;
				} else {
					areaInfo[i * 4 + j][3] = tableAreaStartY
							+ areaHeight * (i + 1);
				}
			}
		}
		// Rows 0 and 2 of the table's user array hold the two players, column 1 the SID and column
		// 2 the ST value.
		int[][] playerOnMyTable = hallData.getTUser(hallData.getMyTID());
		playerInfo = new int[2][2];
		playerInfo[0][0] = playerOnMyTable[0][1];
		playerInfo[0][1] = playerOnMyTable[0][2];
		playerInfo[1][0] = playerOnMyTable[2][1];
		playerInfo[1][1] = playerOnMyTable[2][2];
		playerOnMyTable = null;
		if (playerInfo[0][0] != hallData.getSID()
				&& playerInfo[1][0] != hallData.getSID()) {
			downByUser = true;
			ball = new Ball[10];
			ballPosition = new int[10][2];
		}
		System.gc();
	}

	/**
	 * Prepares a new shot: clears the shot flags, stops balls 1 to 9 and clears their last
	 * contacts, restarts the decay clock and the 60000 timer, and sets foul to 0x0c, bits 2 and 3,
	 * so a shot counts as missing the target and the rails until dealHitBall or a rail handler
	 * clears them. The cue ball is skipped, so a stroke applied to it stays.
	 */
	public void initBallForOneTurn() {
		hasCheckHitTargetBall = false;
		hasBallInHole = false;
		gameFinish = false;
		for (byte i = 1; i < ball.length; i++) {
			if (ball[i] != null) {
				ball[i].setSpeed(0);
				ball[i].setAngle(0);
				ball[i].setLastHitBallNumber((byte) -1);
			}
		}
		lastReduceSpeedTime = System.currentTimeMillis();
		leftTimeInOneTurn = 60000;
		foul = 0x0c;
		System.gc();
	}

	public boolean isDownByUser() {
		return downByUser;
	}

	public boolean isMyTurn() {
		return myTurn;
	}

	/**
	 * Rebuilds angle and speed after a contact on a line rising to the right at angel. With no
	 * across part the lower-left ball leaves toward angel - 180 and the upper-right one toward
	 * angel; a result above 180 is wrapped, so 180 - 30 + 60 = 210 becomes 60 - 30 - 180 = -150.
	 */
	private void leftBottomAndRightTopHitSpeedCompose(byte ballNumber,
			int[] speedHeftArray, boolean isLeftBottomBall, int angel) {
		if (isLeftBottomBall) {
			if ((ball[ballNumber].getAngle() == angel)
					|| (ball[ballNumber].getAngle() == angel - 180)) {
				ball[ballNumber].setAngle(angel - 180);
				ball[ballNumber].setSpeed(speedHeftArray[0]);
				return;
			}
			if (speedHeftArray[1] == 0) {
				ball[ballNumber].setAngle(angel - 180);
				ball[ballNumber].setSpeed(speedHeftArray[0]);
			} else if (speedHeftArray[0] == 0) {
				if (speedHeftArray[1] > 0) {
					ball[ballNumber].setAngle(angel + 90);
					ball[ballNumber].setSpeed(speedHeftArray[1]);
				} else if (speedHeftArray[1] < 0) {
					ball[ballNumber].setAngle(angel - 90);
					ball[ballNumber].setSpeed(-speedHeftArray[1]);
				}
			} else if (speedHeftArray[1] > 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(180 - angelTemp + angel);
				if (ball[ballNumber].getAngle() > 180) {
					ball[ballNumber].setAngle(angel - angelTemp - 180);
				}
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			} else if (speedHeftArray[1] < 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(-(180 - angelTemp - angel));
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			}
		} else {
			if ((ball[ballNumber].getAngle() == angel)
					|| (ball[ballNumber].getAngle() == angel - 180)) {
				ball[ballNumber].setAngle(angel - 180);
				ball[ballNumber].setSpeed(speedHeftArray[0]);
				return;
			}
			if (speedHeftArray[1] == 0) {
				ball[ballNumber].setAngle(angel);
				ball[ballNumber].setSpeed(speedHeftArray[0]);
			} else if (speedHeftArray[0] == 0) {
				if (speedHeftArray[1] > 0) {
					ball[ballNumber].setAngle(angel + 90);
					ball[ballNumber].setSpeed(speedHeftArray[1]);
				} else if (speedHeftArray[1] < 0) {
					ball[ballNumber].setAngle(angel - 90);
					ball[ballNumber].setSpeed(-speedHeftArray[1]);
				}
			} else if (speedHeftArray[1] > 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(angelTemp + angel);
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			} else if (speedHeftArray[1] < 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(-(angelTemp - angel));
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			}
		}
	}

	/**
	 * Same rebuild for a line falling to the right: the upper-left ball leaves toward 180 - angel
	 * and the lower-right one toward -angel. For the upper-left ball with [1] < 0, 180 + 50 - 30 =
	 * 200 is wrapped to 50 - 30 - 180 = -160.
	 */
	private void leftTopAndRightBottomHitSpeedCompose(byte ballNumber,
			int[] speedHeftArray, boolean isLeftTopBall, int angel) {
		if (isLeftTopBall) {
			if ((ball[ballNumber].getAngle() == -angel)
					|| (ball[ballNumber].getAngle() == 180 - angel)) {
				ball[ballNumber].setAngle(180 - angel);
				ball[ballNumber].setSpeed(speedHeftArray[0]);
				return;
			}
			if (speedHeftArray[1] == 0) {
				ball[ballNumber].setAngle(180 - angel);
				ball[ballNumber].setSpeed(speedHeftArray[0]);
			} else if (speedHeftArray[0] == 0) {
				if (speedHeftArray[1] > 0) {
					ball[ballNumber].setAngle(90 - angel);
					ball[ballNumber].setSpeed(speedHeftArray[1]);
				} else {
					ball[ballNumber].setAngle(-angel - 90);
					ball[ballNumber].setSpeed(-speedHeftArray[1]);
				}
			} else if (speedHeftArray[1] > 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(180 - angel - angelTemp);
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			} else if (speedHeftArray[1] < 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(180 + angelTemp - angel);
				if (ball[ballNumber].getAngle() > 180) {
					ball[ballNumber].setAngle(angelTemp - angel - 180);
				}
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			}
		} else {
			if ((ball[ballNumber].getAngle() == -angel)
					|| (ball[ballNumber].getAngle() == 180 - angel)) {
				ball[ballNumber].setAngle(-angel);
				ball[ballNumber].setSpeed(speedHeftArray[0]);
				return;
			}
			if (speedHeftArray[1] == 0) {
				ball[ballNumber].setAngle(-angel);
				ball[ballNumber].setSpeed(speedHeftArray[0]);
			} else if (speedHeftArray[0] == 0) {
				if (speedHeftArray[1] > 0) {
					ball[ballNumber].setAngle(90 - angel);
					ball[ballNumber].setSpeed(speedHeftArray[1]);
				} else {
					ball[ballNumber].setAngle(-angel - 90);
					ball[ballNumber].setSpeed(-speedHeftArray[1]);
				}
			} else if (speedHeftArray[1] > 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(angelTemp - angel);
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			} else if (speedHeftArray[1] < 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(-(angelTemp + angel));
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			}
		}
	}

	/**
	 * Dispatches one server command by its ID. The IDs differ, so at most one handler runs;
	 * handlers run on the calling thread, and doSStartBall, doSFreeBall and doSHitFinish can block
	 * it by sleeping.
	 */
	public void processData(String commandID, String dataPackage) {
		if (commandID.equals("SSTARTPLAY")) {
			doSStartPlay(dataPackage);
		}
		if (commandID.equals("SSTARTBALL")) {
			doSStartBall(dataPackage);
		}
		if (commandID.equals("SSTICKMOVE")) {
			doSStickMove(dataPackage);
		}
		if (commandID.equals("SSTARTHIT")) {
			doSStartHit(dataPackage);
		}
		if (commandID.equals("SHITFINISH")) {
			doSHitFinish(dataPackage);
		}
		if (commandID.equals("SFOUL")) {
			doSFoul(dataPackage);
		}
		if (commandID.equals("SFREEBALL")) {
			doSFreeBall(dataPackage);
		}
		if (commandID.equals("SFREEBALLPOSITION")) {
			doSFreeBallPosition(dataPackage);
		}
		if (commandID.equals("SFINISH")) {
			doSFinish(dataPackage);
		}
		if (commandID.equals("SGAMEEXIT")) {
			doSGameExit(dataPackage);
		}
		if (commandID.equals("SCLOSE")) {
			doSClose(dataPackage);
		}
		if (commandID.equals("SBREAK")) {
			doSBreak(dataPackage);
		}
		if (commandID.equals("SDOWNBY")) {
			doSDownBy(dataPackage);
		}
		if (commandID.equals("SBYUSEREXIT")) {
			doSByUserExit(dataPackage);
		}
	}

	/**
	 * Moves ballNumber's bit from its old area mask to the area containing its centre, scanning
	 * row by row. Areas share edges, so a centre on a border goes to the lower-numbered area, and
	 * a centre outside the table leaves area and masks unchanged. The position comes from
	 * ballPosition, not from the Ball.
	 */
	public void putBallInArea(byte ballNumber) {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				int number = i * 4 + j;
				if (areaInfo[number][0] <= ballPosition[ballNumber][0]
						&& areaInfo[number][2] >= ballPosition[ballNumber][0]
						&& areaInfo[number][1] <= ballPosition[ballNumber][1]
						&& areaInfo[number][3] >= ballPosition[ballNumber][1]) {
					int oldAreaNumber = ball[ballNumber].getAreaNumber();
					if (oldAreaNumber != -1) {
						areaInfo[oldAreaNumber][4] &= ~(1 << ballNumber);
					}
					ball[ballNumber].setAreaNumber((byte) number);
					areaInfo[number][4] |= 1 << ballNumber;
					return;
				}
			}
		}
	}

	/**
	 * Sends CBYUSEREXIT with the local SID and, as BSID, the SID from
	 * hallData.getDownByTargetUser.
	 */
	public void sendCByUserExit() throws Exception {
		String strCmd = "<BODY ID=CBYUSEREXIT><SID>" + hallData.getSID()
				+ "</SID><BSID>" + hallData.getDownByTargetUser()
				+ "</BSID></BODY>";
		sendSocketCommand(strCmd);
		strCmd = null;
		System.gc();
	}

	/**
	 * CFINISH carries the local SID and the result TYPE chosen in checkRule.
	 */
	public void sendCFinishCommand(int type) throws Exception {
		String strCmd = "<BODY ID=CFINISH><SID>" + hallData.getSID()
				+ "</SID><TYPE>" + type + "</TYPE></BODY>";
		sendSocketCommand(strCmd);
		strCmd = null;
		System.gc();
	}

	/**
	 * TYPE is the index of the lowest set bit among bits 0 to 4, or -1 when none is set. foul 0x0c
	 * sends 2 and 0x09 sends 0, so a pocketed cue ball outranks the other fouls.
	 */
	public void sendCFoul() throws Exception {
		int foulType = -1;
		if (foul != 0) {
			for (byte i = 0; i < 5; i++) {
				if (((foul >>> i) & 1) == 1) {
					foulType = i;
					break;
				}
			}
		}
		// Each ball adds x,y,| and a ball off the table -1,-1,|, in ball-number order; the
		// receiving handlers split on '|' and read entry i as ball i.
		StringBuffer ballPosition = new StringBuffer();
		for (int i = 0; i < ball.length; i++) {
			if (ball[i] == null) {
				ballPosition.append("-1,-1,|");
			} else {
				ballPosition.append(ball[i].getXPosition() + ","
						+ ball[i].getYPosition() + "," + "|");
			}
		}
		String strCmd = "<BODY ID=CFOUL><SID>" + hallData.getSID()
				+ "</SID><TYPE>" + foulType + "</TYPE><BALLPOSITION>"
				+ ballPosition.toString() + "</BALLPOSITION></BODY>";
		sendSocketCommand(strCmd);
		ballPosition = null;
		strCmd = null;
		System.gc();
	}

	/**
	 * Reports where the local user placed the cue ball; the other clients apply it in
	 * doSFreeBallPosition.
	 */
	public void sendCFreeBallPosition(int decision) throws Exception {
		String strCmd = "<BODY ID=CFREEBALLPOSITION><SID>"
				+ hallData.getSID() + "</SID><DECISION>" + decision
				+ "</DECISION><POSITION>" + ball[0].getXPosition()
				+ "," + ball[0].getYPosition() + "</POSITION></BODY>";
		sendSocketCommand(strCmd);
		strCmd = null;
		System.gc();
	}

	public void sendCGameExitCommand() throws Exception {
		String strCmd = "<BODY ID=CGAMEEXIT><SID>" + hallData.getSID()
				+ "</SID></BODY>";
		sendSocketCommand(strCmd);
		strCmd = null;
		System.gc();
	}

	/**
	 * Positions use the same x,y,| format as CFOUL, and doSHitFinish on every client reads them
	 * back.
	 */
	public void sendCHitFinishCommand(int type) throws Exception {
		StringBuffer ballPosition = new StringBuffer();
		for (int i = 0; i < ball.length; i++) {
			if (ball[i] == null) {
				ballPosition.append("-1,-1,|");
			} else {
				ballPosition.append(ball[i].getXPosition() + ","
						+ ball[i].getYPosition() + "," + "|");
			}
		}
		String strCmd = "<BODY ID=CHITFINISH><SID>" + hallData.getSID()
				+ "</SID><TYPE>" + type + "</TYPE><BALLPOSITION>"
				+ ballPosition.toString() + "</BALLPOSITION></BODY>";
		sendSocketCommand(strCmd);
		strCmd = null;
		ballPosition = null;
		System.gc();
	}

	/**
	 * Announces the local stroke; other clients replay it in doSStartHit, where RATE becomes the
	 * cue ball's speed.
	 */
	public void sendCStartHitCommand(int angle, int hitPoint, int rate)
			throws Exception {
		String strCmd = "<BODY ID=CSTARTHIT><SID>" + hallData.getSID()
				+ "</SID><ANGLE>" + angle + "</ANGLE><HITPOINT>"
				+ hitPoint + "</HITPOINT><RATE>" + rate + "</RATE></BODY>";
		sendSocketCommand(strCmd);
		strCmd = null;
		System.gc();
	}

	public void sendCStartPlayCommand() throws Exception {
		String strCmd = "<BODY ID=CSTARTPLAY><SID>" + hallData.getSID()
				+ "</SID></BODY>";
		sendSocketCommand(strCmd);
		strCmd = null;
		System.gc();
	}

	public void sendCStickMoveCommand(int angle) throws Exception {
		String strCmd = "<BODY ID=CSTICKMOVE><SID>" + hallData.getSID()
				+ "</SID><ANGLE>" + angle + "</ANGLE></BODY>";
		sendSocketCommand(strCmd);
		strCmd = null;
		System.gc();
	}

	/**
	 * Every command goes out through HallData's socket; its exceptions reach the caller.
	 */
	public static void sendSocketCommand(String strCommand) throws Exception {
		HallData.sendSocketCommand(strCommand);
	}

	public void setDownByUser(boolean downByUser) {
		this.downByUser = downByUser;
	}

	public void setGameCanvas(GameCanvas gameCanvas) {
		this.gameCanvas = gameCanvas;
	}

	public void setMyTurn(boolean myTurn) {
		this.myTurn = myTurn;
	}

	/**
	 * Synchronized on this instance like setUserST; doSGameExit writes the field directly instead.
	 */
	public synchronized void setStatusInOneTurn(byte statusInOneTurn) {
		this.statusInOneTurn = statusInOneTurn;
	}

	public void setStickFinishMessage(String stickFinishMessage) {
		this.stickFinishMessage = stickFinishMessage;
	}

	/**
	 * Updates the ST in hallData and, when sid is one of the two players, in playerInfo too; a
	 * watcher's SID only reaches hallData.
	 */
	public synchronized void setUserST(int sid, int st) {
		hallData.setUserST(sid, (byte) st);
		for (int i = 0; i < 2; i++) {
			if (playerInfo[i][0] == sid) {
				playerInfo[i][1] = st;
				return;
			}
		}
	}

	/**
	 * Pushes both cached player ST values back into hallData.
	 */
	public void synchronizeStatus() {
		hallData.setUserST(playerInfo[0][0], (byte) playerInfo[0][1]);
		hallData.setUserST(playerInfo[1][0], (byte) playerInfo[1][1]);
	}

	/**
	 * Rebuilds angle and speed after a vertical-line contact. The upper ball leaves at 90 and the
	 * lower at -90 when heading along the line or with no across part; with no along part it goes
	 * to 0 or 180 by the sign of [1]; otherwise the composed angle is turned from the vertical, so
	 * 53 with [1] > 0 gives 37 for the upper ball.
	 */
	private void verticalHitSpeedCompose(byte ballNumber,
			int[] speedHeftArray, boolean isTopperBall) {
		if (isTopperBall) {

			if ((ball[ballNumber].getAngle() == 90)
					|| (ball[ballNumber].getAngle() == -90)) {
				ball[ballNumber].setAngle(90);
				ball[ballNumber].setSpeed(MathUtil.abs(speedHeftArray[0]));
				return;
			}
			if (speedHeftArray[1] == 0) {
				ball[ballNumber].setAngle(90);
				ball[ballNumber].setSpeed(speedHeftArray[0]);
			} else if (speedHeftArray[0] == 0) {
				if (speedHeftArray[1] > 0) {
					ball[ballNumber].setAngle(0);
					ball[ballNumber].setSpeed(speedHeftArray[1]);
				} else {
					ball[ballNumber].setAngle(180);
					ball[ballNumber].setSpeed(-speedHeftArray[1]);
				}
			} else if (speedHeftArray[1] > 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(90 - angelTemp);
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			} else if (speedHeftArray[1] < 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(90 + angelTemp);
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			}
		} else {
			if ((ball[ballNumber].getAngle() == 90)
					|| (ball[ballNumber].getAngle() == -90)) {
				ball[ballNumber].setAngle(-90);
				ball[ballNumber].setSpeed(MathUtil.abs(speedHeftArray[0]));
				return;
			}
			if (speedHeftArray[1] == 0) {
				ball[ballNumber].setAngle(-90);
				ball[ballNumber].setSpeed(speedHeftArray[0]);
			} else if (speedHeftArray[0] == 0) {
				if (speedHeftArray[1] > 0) {
					ball[ballNumber].setAngle(0);
					ball[ballNumber].setSpeed(speedHeftArray[1]);
				} else {
					ball[ballNumber].setAngle(180);
					ball[ballNumber].setSpeed(-speedHeftArray[1]);
				}
			} else if (speedHeftArray[1] > 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(angelTemp - 90);
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			} else if (speedHeftArray[1] < 0) {
				int angelTemp = getAngelForCompose(speedHeftArray);
				ball[ballNumber].setAngle(-(90 + angelTemp));
				ball[ballNumber]
						.setSpeed(composeNewSpeedValue(speedHeftArray,
								angelTemp));
			}
		}
	}
}
