/**
 * Shared race state, settings, records and constants.
 */
public abstract class RaceState {

    /**
     * raceTime and playerCount start at 0 like every static int without an initializer, so the
     * explicit zeros on frameCounter and elapsedFrames change nothing.
     */
    public static int raceTime;
    public static int playerCount;
    public static int frameCounter = 0;
    public static int elapsedFrames = 0;

    /**
     * Created once at class initialisation and shared through this static field, so any code that
     * mutates it changes the one common instance.
     */
    public static Vector2 playerPosition = new Vector2();
    public static Vector2 playerVelocity = new Vector2();
    public static int speedLimit;
    public static int score;
    public static int lapIndex;
    public static int checkpoint;
    public static int bestLap;

    public static int throttle;
    public static int brake;
    public static int trackLength;

    public static int nextCheckpoint;
    public static int steerAngle;
    public static int carCount;
    /**
     * Unlike playerPosition, these four object fields start null and stay null until something
     * assigns them.
     */
    public static Ray startLine;
    public static Vector2 finishPoint;
    public static Vector2 startPoint;
    public static Vector2 targetPoint;

    /**
     * Static booleans default to false, so a fresh state is neither paused nor over.
     */
    public static boolean isPaused;
    public static boolean isRaceOver;
    public static int bestTime;
    public static int currentTime;
    public static int lapTimeMs;
    public static int penalty;

    /**
     * These start false or 0, while musicEnabled and sfxEnabled below are set true explicitly.
     */
    public static boolean soundOn;
    public static boolean vibrationOn;
    public static int difficulty;
    public static boolean isNight;
    public static boolean isRaining;
    public static int volume;

    public static int menuSelection = 0;
    public static boolean musicEnabled = true;

    /** Selected track index (0..4). */
    public static int trackIndex = 0;
    public static boolean sfxEnabled = true;
    /** Best time records [track][slot]. */
    public static int[][] bestTimesMs = new int[5][3];
    /** Best time record names [track][slot]. */
    public static String[][] bestNames = new String[5][3];
    /**
     * Starts at 0. Until written, each entry of bestTimesMs is 0 and each entry of bestNames is
     * null.
     */
    public static int bestSlot = 0;
    /** Finish order times (-1 = DNF). */
    public static int[] finishTimes = new int[4];
    /** Finish order driver names. */
    public static String[] finishNames = new String[4];
    /**
     * finishTimes starts as four zeros and finishNames as four nulls, so the -1 mark exists only
     * once written.
     */
    public static int finishCount = 0;
    /**
     * These static finals with literal values are compile-time constants, so other classes get
     * copies at compile time and must be recompiled if a value changes.
     */
    public static final int TICK_MS = 400;
    public static final int KEY_FIRE = 111;
    public static final int DEFAULT_GEAR = 2;
    public static final int MAX_GEAR = 7;

    /**
     * Must match the first dimension of bestTimesMs and bestNames, the length of TRACK_IMAGE_IDS,
     * and GameData's per-track arrays.
     */
    public static final int TRACK_COUNT = 5;
    public static final int SEGMENT_COUNT = 26;

    /** Image ids of the track pictures, indexed by track. */
    public static final int[] TRACK_IMAGE_IDS = {
            RaceState.IMAGE_ID_86, RaceState.IMAGE_ID_87, RaceState.IMAGE_ID_63,
            RaceState.IMAGE_ID_61, RaceState.IMAGE_ID_62
    };

    /**
     * Above the whole RPM ladder further down (2700 down to 2250), so it is the largest engine
     * speed value here.
     */
    public static final int MAX_ENGINE_RPM = 2850;

    public static final int CAR_WIDTH = 32;
    public static final int CAR_HEIGHT = 20;

    /**
     * MIN_LAPS is static but not final, as are ACCEL_STEP, DIFFICULTY_DEFAULT, MAX_DISTANCE,
     * fuelCapacity, baseSpeed and topSpeed. Any code may reassign them, and readers see the
     * current value at run time rather than an inlined copy.
     */
    public static int MIN_LAPS = 1;
    public static final int LAP_COUNT = 3;

    public static final int SCREEN_RIGHT = 94;
    public static final int ROAD_WIDTH = 25;
    public static final int SHOULDER_WIDTH = 8;
    public static final int HORIZON_Y = 75;
    public static int ACCEL_STEP = 7;
    public static final int BRAKE_LIMIT = 65;

    /**
     * Descends in steps of 100, except for the 50 between RPM_MID and RPM_LOW.
     */
    public static final int RPM_TOP = 2700;
    public static final int RPM_HIGH = 2600;
    public static final int RPM_MID = 2500;
    public static final int RPM_LOW = 2450;
    public static final int RPM_IDLE = 2350;
    public static final int RPM_MIN = 2250;

    public static int DIFFICULTY_DEFAULT = 2;
    public static final int MAX_SLIDE = 15;
    public static final int SCREEN_WIDTH = 96;
    /**
     * 2048 is 8 × 256, matching FIXED_SIX below, which is 6 × 256 = 1536.
     */
    public static final int FIXED_EIGHT = 2048;

    public static int MAX_DISTANCE = 25000;

    public static int fuelCapacity = 15;
    public static final int PLAYER_SLOTS = 6;
    public static final int OPPONENT_COUNT = 3;
    public static final int HUD_ROW = 14;
    public static int baseSpeed = 400;
    public static int topSpeed = 3250;

    public static final int TRACK_SEGMENTS_MIN = 6;

    public static final int GEAR_RATIO_A = 1050;
    public static final int RPM_FINAL_A = 850;
    public static final int RPM_FINAL_B = 750;

    /**
     * Three entries, so valid indexes are 0..2.
     */
    public static final int[] GEAR_SPEEDS = {460, 450, 440};
    public static final int FIXED_SIX = 1536;

    /**
     * Five entries, equal to TRACK_COUNT, so an index in 0..4 stays in range.
     */
    public static final int[] CURVE_LIMITS = {410, 330, 370, 340, 340};

    public static final int TEXT_MARGIN = 12;
    public static final int HUD_X = 37;
    public static final int MENU_ITEM_H = 49;
    public static final int ROW_OFFSET_G = 23;
    public static final int ROW_OFFSET_A = 22;
    public static final int ROW_OFFSET_B = 0;
    public static final int ROW_OFFSET_C = 29;
    public static final int ROW_OFFSET_D = 6;
    public static final int ROW_OFFSET_E = 32;
    public static final int ROW_OFFSET_F = 2;

    public static final int IMAGE_ID_77 = 77;
    public static final int IMAGE_ID_0 = 0;
    public static final int IMAGE_ID_88 = 88;
    public static final int IMAGE_ID_6 = 6;
    public static final int IMAGE_ID_4 = 4;
    public static final int IMAGE_ID_94 = 94;
    public static final int IMAGE_ID_5 = 5;
    /**
     * IMAGE_ID_6B, IMAGE_ID_4B and IMAGE_ID_5B repeat the values of IMAGE_ID_6, IMAGE_ID_4 and
     * IMAGE_ID_5, so they name the same ids and can't appear together as case labels in one
     * switch.
     */
    public static final int IMAGE_ID_6B = 6;
    public static final int IMAGE_ID_4B = 4;
    public static final int IMAGE_ID_5B = 5;

    public static final int IMAGE_ID_40 = 40;
    public static final int IMAGE_ID_13 = 13;
    public static final int IMAGE_ID_34 = 34;
    public static final String PLAYER_NAME = "You";
    public static final int CAMERA_MODE_A = 2;
    public static final int CAMERA_MODE_B = 3;
    public static final int CAMERA_MODE_C = 4;
    public static final int IMAGE_ID_30 = 30;
    public static final int IMAGE_ID_31 = 31;
    public static final int IMAGE_ID_61 = 61;
    public static final int IMAGE_ID_62 = 62;
    public static final int IMAGE_ID_63 = 63;

    /**
     * These, with IMAGE_ID_61 to 63, are read by the TRACK_IMAGE_IDS initializer above through
     * qualified names. That forward reference is legal, and because they are compile-time
     * constants the array holds 86, 87, 63, 61, 62 rather than zeros.
     */
    public static final int IMAGE_ID_86 = 86;
    public static final int IMAGE_ID_87 = 87;
    public static final int IMAGE_ID_72 = 72;
    public static final int IMAGE_ID_73 = 73;

    public static final int IMAGE_TITLE = 114;
    public static final int IMAGE_READY = 115;
    public static final int IMAGE_ID_124 = 124;
    public static final int IMAGE_ID_125 = 125;
    public static final int IMAGE_ID_126 = 126;
    public static final int IMAGE_ID_127 = 127;
    public static final int IMAGE_ID_128 = 128;
    public static final int IMAGE_ID_129 = 129;
    public static final int IMAGE_ID_139 = 139;
    public static final int IMAGE_ID_142 = 142;
    public static final int IMAGE_ID_144 = 144;
    public static final int IMAGE_ID_145 = 145;
    public static final int IMAGE_ID_146 = 146;
    /**
     * Each path begins with a slash, which Class.getResourceAsStream treats as absolute from the
     * classpath root rather than relative to the class's package.
     */
    public static final String TEXT_RES_1 = "/1.str";
    public static final String TEXT_RES_2 = "/2.str";
    public static final String TEXT_RES_3 = "/3.str";
    public static final String TEXT_RES_4 = "/4.str";
    public static final String TEXT_RES_5 = "/5.str";
    public static final String TEXT_RES_6 = "/6.str";
    public static final String TEXT_RES_7 = "/7.str";
    public static final String TEXT_RES_8 = "/8.str";
    public static final String TEXT_RES_11 = "/11.str";
    public static final String TEXT_RES_12 = "/12.str";
    public static final String TRACK_DATA_2 = "/2.dat";
    public static final String TRACK_DATA_3 = "/3.dat";
    public static final String TRACK_DATA_4 = "/4.dat";
    public static final String TRACK_DATA_5 = "/5.dat";
    public static final String TRACK_DATA_6 = "/6.dat";
    public static final String TRACK_DATA_7 = "/7.dat";
    /**
     * How long MenuScreen's splash waits for a key before it leaves by itself.
     */
    public static final int TITLE_DELAY_MS = 3000;
}
