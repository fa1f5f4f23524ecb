import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in the emulator without a window, once per JVM (each test class has its own),
 * presses its keys as the phone delivers them, and drives its races step by step.
 */
public class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = 9, SOFT_RIGHT = 10;

    static Racing racing;

    static Racing start() {
        if (racing == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Racing"});
            racing = (Racing) MIDletBridge.getCurrentMIDlet();
        }
        return racing;
    }

    /** The main menu: from the splash by a key, from anywhere else as the splash leaves for it. */
    static Racing mainMenu() {
        start();
        if (racing.mode == 0) {
            press(FIRE);
        } else {
            racing.onEvent(0, null);
        }
        return racing;
    }

    static void press(int... keys) {
        for (int key : keys) {
            racing.menu.keyPressed(key);
        }
    }

    /** On a list, moves down to item and selects it. */
    static void choose(int item) {
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * From the main menu, Practicar (item 0) or Correr (item 1), the track, the quick guide and
     * the race, whose timer is stopped so that the test runs its steps.
     */
    static GameScreen race(int item, int track) {
        mainMenu();
        choose(item);
        while (GameData.selectedTrack != track) {
            press(RIGHT);
        }
        press(FIRE, FIRE);
        racing.screen.timer.cancel();
        return racing.screen;
    }

    /**
     * Holds the accelerator up to the speed cap and steers at the track point after the next,
     * for at most steps steps or until the race ends. Returns the steps taken.
     */
    static int drive(GameScreen screen, int cap, int steps) {
        int taken = 0;
        while (!screen.finished && taken < steps) {
            Point target = screen.track.pointAt((screen.point + 2) % screen.track.getCount());
            Point p = GameData.playerPos;
            int cross = screen.heading.x * (target.y - p.y) - screen.heading.y * (target.x - p.x);
            screen.keyReleased(LEFT);
            screen.keyReleased(RIGHT);
            if (cross > 64 * 256) {
                screen.keyPressed(LEFT);
            } else if (cross < -64 * 256) {
                screen.keyPressed(RIGHT);
            }
            if (screen.speed < cap) {
                screen.keyPressed(UP);
            } else {
                screen.keyReleased(UP);
            }
            screen.step(GameScreen.STEP_MS);
            taken++;
        }
        return taken;
    }
}
