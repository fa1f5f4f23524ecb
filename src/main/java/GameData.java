/**
 * Holds the static race state and tuning shared by Car, Racing and the screens: player position
 * and velocity, race timing and flags, collision and spin settings, key codes, and the best-time
 * tables that Racing saves and loads. Because every field is static, all cars and screens read and
 * write the same values.
 */
public abstract class GameData {
    public static int raceTime;
    public static int countdown;
    public static int lapBonus;
    public static int scoreBonus;
    /**
     * Car pushes playerPos directly on contact and reads playerVel to work out bumpSpeed.
     */
    public static Point playerPos;
    public static Point playerVel;
    /**
     * Car adds to it on each contact: the player's speed along the push direction, divided by 8.
     */
    public static int bumpSpeed;
    public static int distance;
    public static int lapsPerRace;
    /**
     * Car compares its own lapProgress with this value plus 3 to choose boostSpeed.
     */
    public static int playerProgress;
    public static int maxPlayers;
    public static int frameCount;
    public static int nitroBonus;
    public static int sequence;
    public static int difficulty;
    public static int topSpeed;
    public static int levelIndex;
    public static Segment currentSegment;
    public static Point startPoint;
    public static Point finishPoint;
    public static Point checkpoint;
    public static boolean paused;
    public static boolean raceOver;
    public static int carCount;
    public static int maxLaps;
    public static int speedPercent;
    public static boolean introShown;
    /**
     * Car sets it to true on every contact with the player.
     */
    public static boolean crashFlag;
    public static int maxRounds;
    public static boolean noCollision;
    public static boolean cameraLocked;
    public static int finishLap;
    /**
     * Compared with a squared distance in Car, so 25000 is a squared radius, about 158 units.
     */
    public static int collisionRadius;
    public static int offRoadSpeed;
    public static int playerTopSpeed;
    /**
     * Car spins when (x + y) % 100 falls below this, so 15 covers residues 0 to 14.
     */
    public static int spinChance;
    public static int rankLimit;
    public static int nudge;
    public static int startLevel;
    public static int startCount;
    public static final int[] trackImages;
    public static final int[] opponentAccelerations;
    public static final int[] trackDecelerations;
    /**
     * Each row is a group of key codes passed to TrackData in startApp.
     */
    public static final int[][] keyCodes;
    public static int selectedDifficulty;
    public static int selectedTrack;
    /**
     * Racing sets it from the main menu choice; when true, results never lead to name entry.
     */
    public static boolean practice;
    /**
     * Best times per track, fastest first, with index 3 the slowest entry that a new time must
     * beat or equal; scoreNames runs in parallel.
     */
    public static int[][] scoreTimes;
    public static String[][] scoreNames;
    public static int currentTime;
    public static int[] resultTimes;
    public static String[] resultNames;
    /**
     * Index of the last results row: MenuScreen draws resultCount + 1 rows of resultNames and
     * resultTimes.
     */
    public static int resultCount;

    static {
        lapBonus = 0;
        scoreBonus = 0;
        playerPos = new Point();
        playerVel = new Point();
        collisionRadius = 25000;
        offRoadSpeed = 400;
        playerTopSpeed = 3250;
        spinChance = 15;
        rankLimit = 7;
        nudge = 0;
        startLevel = 1;
        startCount = 2;
        trackImages = new int[]{86, 87, 63, 61, 62};
        opponentAccelerations = new int[]{460, 450, 440};
        trackDecelerations = new int[]{410, 330, 370, 340, 340};
        keyCodes = new int[][]{{-2, 56}, {-1, 50}, {-3, 52}, {-4, 54}, {-5, 53}, {9}, {10}, {55, 57}};
        selectedDifficulty = 0;
        selectedTrack = 0;
        practice = true;
        scoreTimes = new int[RaceState.TRACK_COUNT][4];
        scoreNames = new String[RaceState.TRACK_COUNT][4];
        currentTime = 0;
        resultTimes = new int[4];
        resultNames = new String[4];
    }
}
