import com.hellomoto.fullscreen.FullCn;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The race screen, laid out like MenuScreen for a 128 by 128 screen: the road ahead in rows 55 to
 * 91, the player's car at its bottom and the lap, time and position below it. One call of step
 * advances the race by one time step; the timer started in start calls it every STEP_MS.
 */
public class GameScreen extends FullCn implements CommandListener {
    public static final int STEP_MS = 50;
    // Heading change per second while steering, in degrees times 256.
    private static final int TURN_RATE = 100 * 256;
    // Speed gained per second on the accelerator, lost on the brake and lost when coasting.
    private static final int ACCELERATION = 800;
    private static final int BRAKING = 2500;
    private static final int DRAG = 300;
    // Lateral units from the centre line beyond which a car is off the road.
    private static final int ROAD_EDGE = 3 << 8;
    // Top speed of the fastest opponent for each difficulty, Novato to Veterano.
    private static final int[] OPPONENT_SPEEDS = {2500, 2850, 3150};
    private static final String[] OPPONENT_NAMES = {"Rival 1", "Rival 2", "Rival 3"};
    // Lateral places on the starting grid, right and left of the centre line in turn.
    private static final int[] LANES = {128, -128};
    // Image numbers: the player's car, the opponents' car near, middle and far, the spinning car.
    private static final int IMAGE_PLAYER = 20;
    private static final int IMAGE_CAR = 21;
    private static final int IMAGE_CAR_MIDDLE = 22;
    private static final int IMAGE_CAR_FAR = 23;
    private static final int IMAGE_SPIN = 24;
    // The bottom of the nearest road row.
    private static final int VIEW_BOTTOM = 92;

    protected Racing racing;

    public Track track;
    /**
     * Depth of each of the 36 screen rows, nearest first.
     */
    public int[] segmentDepths;
    /**
     * The road's width in pixels at the nearest row, and at each row, nearest first.
     */
    public int roadWidth = 128;
    public int[] segmentWidths = new int[36];
    public int screenWidth = 128;
    public int clipWidth = 128;
    public LevelImage spinSprite;
    protected LevelImage playerImage;

    protected Car[] cars;
    protected Point heading;
    protected int speed;
    // The player's nearest track point, and the track points passed since the start.
    protected int point;
    protected int progress;
    protected boolean finished;
    // Held actions: 0 brake, 1 accelerate, 2 left, 3 right.
    protected boolean[] held = new boolean[4];

    // The view rays from the player's car: along the heading, and across it.
    protected Segment own = new Segment();
    protected Segment across = new Segment();

    // Screen rows as Actor and Car index them: d = 35 - row, farthest first.
    protected int[] laneScreenX = new int[36];
    protected int[] laneScreenY = new int[36];
    protected boolean[] startLine = new boolean[36];
    private Point[] entries = new Point[48];
    private byte[] markers = new byte[48];
    private byte[] heights = new byte[48];

    protected Timer timer;
    private Random random = new Random();
    protected static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public GameScreen(Racing r) {
        racing = r;
        track = new Track(GameData.selectedTrack, 0);
        segmentDepths = track.getDepths();
        for (int i = 0; i < 36; i++) {
            segmentWidths[i] = roadWidth * (36 - i) / 36;
        }
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Point();
        }
        GameData.raceTime = 0;
        GameData.paused = false;
        GameData.bumpSpeed = 0;
        GameData.crashFlag = false;
        GameData.playerProgress = 0;
        GameData.distance = 0;

        playerImage = new LevelImage(IMAGE_PLAYER);
        spinSprite = new LevelImage(IMAGE_SPIN);
        LevelImage carImage = new LevelImage(IMAGE_CAR);
        carImage.addImage(45, IMAGE_CAR_MIDDLE);
        carImage.addImage(10, IMAGE_CAR_FAR);

        // Practice is a drive alone; in a race three opponents line up one point apart behind the
        // start point, and the player behind them. Progress counts the points past the start point.
        int count = track.getCount();
        cars = new Car[GameData.practice ? 0 : RaceState.OPPONENT_COUNT];
        for (int i = 0; i <= cars.length; i++) {
            point = (track.startIndex + count - i) % count;
            Point place = track.pointAt(point);
            Point side = track.sideA(point);
            int x = place.x + side.x * LANES[i % 2] / 256;
            int y = place.y + side.y * LANES[i % 2] / 256;
            if (i < cars.length) {
                int top = OPPONENT_SPEEDS[GameData.selectedDifficulty] - 100 * i;
                // A car more than three points ahead of the player eases off to nine tenths.
                cars[i] = new Car(this, carImage, carImage, carImage, carImage, x, y, top, top * 9 / 10,
                                  GameData.opponentAccelerations[i],
                                  GameData.trackDecelerations[GameData.selectedTrack], point, 0);
                cars[i].lapProgress = -i;
            } else {
                GameData.playerPos.x = x;
                GameData.playerPos.y = y;
            }
        }
        progress = -cars.length;
        heading = track.segmentAt(point).direction;
        MathUtil.normalize(heading);
        aim();
    }

    public void start() {
        addCommand(Racing.menuCommands[2]);
        setCommandListener(this);
        racing.display.setCurrent(this);
        timer = new Timer();
        timer.schedule(new TimerTask() {
                public void run() {
                    step(STEP_MS);
                    repaint();
                }
            }, STEP_MS, STEP_MS);
    }

    /**
     * "Pausa" stops and restarts the race.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == Racing.menuCommands[2]) {
            GameData.paused = !GameData.paused;
            repaint();
        }
    }

    protected void keyPressed(int keyCode) {
        hold(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        hold(keyCode, false);
    }

    private void hold(int keyCode, boolean down) {
        int action = racing.keyMap.getAction(keyCode);
        if (action >= 0 && action < held.length) {
            held[action] = down;
        }
    }

    /**
     * One time step of dt milliseconds: the player's car, the opponents, then the finish.
     */
    public synchronized void step(int dt) {
        if (GameData.paused || finished) {
            return;
        }
        GameData.raceTime += dt;
        Point p = GameData.playerPos;

        if (held[1]) {
            speed += ACCELERATION * dt / 1000;
        } else if (held[0]) {
            speed -= BRAKING * dt / 1000;
        } else {
            speed -= DRAG * dt / 1000;
        }
        if (speed < 0) {
            speed = 0;
        }
        // Off the road the speed is held down to the lower limit, at the braking rate.
        Point centre = track.pointAt(point);
        Point side = track.sideA(point);
        int lateral = (p.x - centre.x) * side.x + (p.y - centre.y) * side.y >> 8;
        int limit = Math.abs(lateral) > ROAD_EDGE ? GameData.offRoadSpeed : GameData.playerTopSpeed;
        if (speed > limit) {
            speed = Math.max(limit, speed - BRAKING * dt / 1000);
        }
        if (speed > 0) {
            if (held[2]) {
                MathUtil.rotate(heading, TURN_RATE * dt / 1000);
            }
            if (held[3]) {
                MathUtil.rotate(heading, -TURN_RATE * dt / 1000);
            }
            MathUtil.normalize(heading);
        }
        p.x += heading.x * speed * dt / 256000;
        p.y += heading.y * speed * dt / 256000;
        GameData.distance += speed * dt / 1000;
        GameData.playerVel.x = heading.x * speed / 256;
        GameData.playerVel.y = heading.y * speed / 256;

        // Progress is counted as Car counts its own: a drop of more than 10 points wraps.
        int next = track.nearestPoint(p.x, p.y, point);
        if (next < point - 10) {
            progress += next + track.getCount() - point;
        } else {
            progress += next - point;
        }
        point = next;
        GameData.playerProgress = progress;
        GameData.speedPercent = speed * 100 / GameData.playerTopSpeed;
        aim();

        for (int i = 0; i < cars.length; i++) {
            cars[i].updateWobble(random.nextInt() >>> 1);
            cars[i].update(dt, own, across);
        }
        speed += GameData.bumpSpeed;
        GameData.bumpSpeed = 0;
        if (GameData.crashFlag) {
            GameData.crashFlag = false;
            racing.display.vibrate(200);
        }

        // The third lap ends on passing the start point, as for the opponents.
        if (progress >= track.getCount() * RaceState.LAP_COUNT) {
            Point finish = track.pointAt(track.startIndex);
            if ((finish.x - p.x) * heading.x + (finish.y - p.y) * heading.y <= 0) {
                finish();
            }
        }
    }

    // The view rays from the player's position: own along the heading, across at a right angle.
    private void aim() {
        own.origin.x = across.origin.x = GameData.playerPos.x;
        own.origin.y = across.origin.y = GameData.playerPos.y;
        own.direction.x = heading.x;
        own.direction.y = heading.y;
        across.direction.x = heading.x;
        across.direction.y = heading.y;
        MathUtil.perpendicular(across.direction);
    }

    /**
     * 1 for the leader: the player is passed by every opponent that has finished or that has
     * gone further.
     */
    public int position() {
        int position = 1;
        for (int i = 0; i < cars.length; i++) {
            if (cars[i].thirdLapTime >= 0 || cars[i].lapProgress > progress) {
                position++;
            }
        }
        return position;
    }

    /**
     * Writes the results in finishing order, those without a time last, and opens them.
     */
    private void finish() {
        finished = true;
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        GameData.currentTime = GameData.raceTime;
        GameData.resultCount = cars.length;
        GameData.resultNames[0] = RaceState.PLAYER_NAME;
        GameData.resultTimes[0] = GameData.raceTime;
        for (int i = 0; i < cars.length; i++) {
            String name = OPPONENT_NAMES[i];
            int time = cars[i].thirdLapTime;
            // Insertion: an equal time stays behind the earlier entries.
            int j = i + 1;
            while (j > 0 && time != -1 && (GameData.resultTimes[j - 1] == -1 || GameData.resultTimes[j - 1] > time)) {
                GameData.resultNames[j] = GameData.resultNames[j - 1];
                GameData.resultTimes[j] = GameData.resultTimes[j - 1];
                j--;
            }
            GameData.resultNames[j] = name;
            GameData.resultTimes[j] = time;
        }
        racing.onEvent(4, null);
    }

    // Row r, counted from the nearest, gets its left road edge x and its height h, kept within the
    // band from 30 to the bottom of the view.
    private void setRow(int r, int x, int h) {
        int d = 35 - r;
        laneScreenX[d] = x;
        laneScreenY[d] = Math.max(-25, Math.min(VIEW_BOTTOM - 55, d + 1 - h));
        startLine[d] = false;
    }

    public synchronized void paint(Graphics g) {
        if (finished) {
            return;
        }
        g.setClip(0, 0, 128, 128);
        g.setColor(0x6090f0);
        g.fillRect(0, 0, 128, 128);
        // Flat ground up to the horizon; the rows drawn over it show the road, its rises and dips.
        g.setColor(0x208020);
        g.fillRect(0, 56, 128, VIEW_BOTTOM - 56);

        // The road's left edge, height and start marker for each row, between the sampled entries.
        int n = track.sampleAhead(own, across, roadWidth, (screenWidth - roadWidth) / 2, point,
                                  entries, markers, heights, entries.length);
        int from = 0;
        setRow(0, entries[0].x, heights[0]);
        for (int i = 1; i < n; i++) {
            int to = Math.min(36 - entries[i].y, 35);
            for (int r = from + 1; r <= to; r++) {
                setRow(r, entries[i - 1].x + (entries[i].x - entries[i - 1].x) * (r - from) / (to - from),
                       heights[i - 1] + (heights[i] - heights[i - 1]) * (r - from) / (to - from));
            }
            startLine[35 - to] |= markers[i] != 0;
            from = to;
        }
        for (int r = from + 1; r < 36; r++) {
            setRow(r, entries[n - 1].x, heights[n - 1]);
        }

        // Near to far; a row hidden behind a nearer one is not drawn.
        int bottom = VIEW_BOTTOM;
        for (int d = 35; d >= 0; d--) {
            int y = 55 + laneScreenY[d];
            if (y >= bottom) {
                continue;
            }
            int w = segmentWidths[35 - d];
            int x = laneScreenX[d] + roadWidth / 2 - w / 2;
            int edge = w / 12 + 1;
            boolean stripe = ((segmentDepths[35 - d] + GameData.distance) / 256 & 1) == 0;
            g.setColor(stripe ? 0x30a030 : 0x208020);
            g.fillRect(0, y, 128, bottom - y);
            g.setColor(startLine[d] ? 0xffffff : 0x808080);
            g.fillRect(x, y, w, bottom - y);
            g.setColor(stripe ? 0xffffff : 0xd02020);
            g.fillRect(x, y, edge, bottom - y);
            g.fillRect(x + w - edge, y, edge, bottom - y);
            bottom = y;
        }

        // Opponents from the farthest row to the nearest.
        for (int s = 35; s >= 0; s--) {
            for (int i = 0; i < cars.length; i++) {
                if (cars[i].segment == s) {
                    cars[i].draw(g, laneScreenX, laneScreenY, 0, 0);
                }
            }
        }
        g.setClip(0, 0, 128, 128);
        playerImage.draw(g, 64 - playerImage.getWidth() / 2, VIEW_BOTTOM - playerImage.getHeight());

        g.setColor(0x000000);
        g.fillRect(0, VIEW_BOTTOM, 128, 128 - VIEW_BOTTOM);
        g.setColor(0xffffff);
        g.setFont(font);
        int lap = Math.min(progress / track.getCount() + 1, RaceState.LAP_COUNT);
        g.drawString("Vuelta " + lap + "/" + RaceState.LAP_COUNT, 2, VIEW_BOTTOM + 2, Graphics.TOP | Graphics.LEFT);
        if (cars.length > 0) {
            g.drawString("Pos " + position() + "/" + (cars.length + 1), 126, VIEW_BOTTOM + 2, Graphics.TOP | Graphics.RIGHT);
        }
        g.drawString(GameData.paused ? "Pausa" : Racing.formatTime(GameData.raceTime), 64, 126,
                     Graphics.BOTTOM | Graphics.HCENTER);
    }
}
