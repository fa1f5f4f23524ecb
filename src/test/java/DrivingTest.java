/*
 * Runs races with their timer stopped, calling step directly, and checks speed rules, steering,
 * lap counting, bumping, pausing, the rows paint computes and the rows opponents take.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrivingTest {
    static void steps(GameScreen screen, int n) {
        for (int i = 0; i < n; i++) {
            screen.step(GameScreen.STEP_MS);
        }
    }

    @Test
    public void accelerateToTopSpeedBrakeAndSteer() {
        GameScreen screen = Phone.race(0, 2);
        screen.keyPressed(Phone.UP);
        steps(screen, 5);
        // Each step adds ACCELERATION * 50 / 1000 = 40, so five steps make 200.
        assertEquals(200, screen.speed);
        Phone.drive(screen, 5000, 150);
        assertEquals(GameData.playerTopSpeed, screen.speed);
        // The 150 steps of drive and the first five, 50 ms each, make 7750 ms.
        assertEquals(150 * 50 + 250, GameData.raceTime);

        // Up is released first because step checks the accelerator before the brake; each braking
        // step takes 2500 * 50 / 1000 = 125, so four take 500.
        screen.keyReleased(Phone.UP);
        screen.keyPressed(Phone.DOWN);
        steps(screen, 4);
        assertEquals(GameData.playerTopSpeed - 500, screen.speed);
        screen.keyReleased(Phone.DOWN);

        // Left turns the heading counter-clockwise, right clockwise.
        Point before = new Point(screen.heading.x, screen.heading.y);
        screen.keyPressed(Phone.LEFT);
        steps(screen, 1);
        // A positive cross product of old and new heading means a counter-clockwise turn; one step
        // turns by TURN_RATE * 50 / 1000 = 1280, which is 5 degrees.
        assertTrue(before.x * screen.heading.y - before.y * screen.heading.x > 0);
        screen.keyReleased(Phone.LEFT);
        before = new Point(screen.heading.x, screen.heading.y);
        screen.keyPressed(Phone.RIGHT);
        steps(screen, 1);
        assertTrue(before.x * screen.heading.y - before.y * screen.heading.x < 0);
    }

    @Test
    public void offTheRoadTheSpeedIsHeldDown() {
        GameScreen screen = Phone.race(0, 0);
        Phone.drive(screen, 5000, 100);
        assertEquals(GameData.playerTopSpeed, screen.speed);
        // Straight on at a bend, and off the road.
        screen.keyReleased(Phone.LEFT);
        screen.keyReleased(Phone.RIGHT);
        screen.keyPressed(Phone.UP);
        // With the accelerator held each step adds 40, and over the off-road limit the speed is
        // clamped back to exactly that limit, since 125 exceeds 40.
        steps(screen, 120);
        assertEquals(GameData.offRoadSpeed, screen.speed);
    }

    @Test
    public void lapsCountPastTheLastPointAndThePositionFollowsProgress() {
        GameScreen screen = Phone.race(1, 0);
        int count = screen.track.getCount();
        assertEquals(99, count);
        Phone.drive(screen, 300, 60);
        // Slower than all three, so last.
        assertEquals(4, screen.position());
        Phone.drive(screen, 5000, 400);
        assertEquals(1, screen.position());
        assertTrue(screen.progress > count);
        // The points passed wrap past the last point into the second lap.
        assertEquals(screen.progress % count, screen.point);
        assertEquals(screen.progress, GameData.playerProgress);
        assertFalse(screen.finished);
    }

    @Test
    public void bumpingAnOpponentFromBehindPushesThePlayerBackAndSlowsIt() {
        GameScreen screen = Phone.race(1, 1);
        Phone.drive(screen, 5000, 40);
        Car car = screen.cars[0];
        Point h = screen.heading;
        GameData.playerPos.x = car.position.x - h.x * 100 / 256;
        GameData.playerPos.y = car.position.y - h.y * 100 / 256;
        screen.speed = 2000;
        screen.keyReleased(Phone.UP);
        screen.step(GameScreen.STEP_MS);
        // step adds bumpSpeed to speed and clears it and crashFlag after the opponents' update, so
        // both are zero either way; the slowdown and the gap show the bump.
        assertFalse(GameData.crashFlag);
        assertEquals(0, GameData.bumpSpeed);
        // Drag alone would leave 1985; the bump takes about an eighth more.
        assertTrue(screen.speed < 1800);
        int dx = car.position.x - GameData.playerPos.x;
        int dy = car.position.y - GameData.playerPos.y;
        assertTrue(dx * dx + dy * dy > 150 * 150);
    }

    @Test
    public void pauseStopsTheCarsAndTheTime() {
        GameScreen screen = Phone.race(1, 0);
        Phone.drive(screen, 5000, 40);
        int time = GameData.raceTime;
        Point player = new Point(GameData.playerPos.x, GameData.playerPos.y);
        Point car = new Point(screen.cars[0].position.x, screen.cars[0].position.y);
        screen.commandAction(Racing.menuCommands[2], screen);
        assertTrue(GameData.paused);
        // While paused step returns at once, so neither the clock nor any car moves.
        Phone.drive(screen, 5000, 20);
        assertEquals(time, GameData.raceTime);
        assertEquals(player.x, GameData.playerPos.x);
        assertEquals(player.y, GameData.playerPos.y);
        assertEquals(car.x, screen.cars[0].position.x);
        assertEquals(car.y, screen.cars[0].position.y);
        screen.commandAction(Racing.menuCommands[2], screen);
        assertFalse(GameData.paused);
        Phone.drive(screen, 5000, 1);
        assertEquals(time + 50, GameData.raceTime);
    }

    @Test
    public void theRoadAheadIsDrawnBendingAndClimbingAsTheTrackGoes() {
        GameScreen screen = Phone.race(1, 0);
        Track track = screen.track;
        // On the grid of track 0 the road ahead turns left, climbs and crosses the start line.
        Point here = track.segmentAt(screen.point).direction;
        Point ahead = track.segmentAt((screen.point + 4) % track.getCount()).direction;
        assertTrue(here.x * ahead.y - here.y * ahead.x > 0);
        screen.paint(Image.createImage(128, 128).getGraphics());
        assertTrue(screen.laneScreenX[0] < screen.laneScreenX[35] - 10);
        assertTrue(screen.laneScreenY[0] < 0);
        // The nearest row gets 36 minus the first sampled height, clamped between -25 and 37, so
        // 36 means a height of 0 under the player.
        assertEquals(36, screen.laneScreenY[35]);
        int lines = 0;
        for (int d = 0; d < 36; d++) {
            lines += screen.startLine[d] ? 1 : 0;
        }
        assertEquals(1, lines);
    }

    @Test
    public void opponentsAheadTakeRowsByDistanceAndThoseBehindNone() {
        GameScreen screen = Phone.race(1, 0);
        screen.step(GameScreen.STEP_MS);
        Car[] cars = screen.cars;
        // After one step each opponent has a row counted from the nearest; cars[2], one point
        // ahead of the player on the grid, is nearest.
        assertTrue(cars[2].segment >= 0);
        assertTrue(cars[2].segment < cars[1].segment);
        assertTrue(cars[1].segment < cars[0].segment);
        Phone.drive(screen, 5000, 200);
        // Once the player leads, every opponent is behind and takes row -1.
        assertEquals(1, screen.position());
        for (Car car : cars) {
            assertEquals(-1, car.segment);
        }
    }

    @Test
    public void anOpponentCaughtUpWithTakesTheNearestRow() {
        GameScreen screen = Phone.race(1, 0);
        Car car = screen.cars[0];
        Point h = screen.heading;
        Point p = GameData.playerPos;
        int[] depths = {screen.segmentDepths[20] + 10, screen.segmentDepths[0] / 2};
        int[] rows = {21, 0};
        for (int i = 0; i < 2; i++) {
            // Speed 0 keeps the opponent where it is put and the player never accelerates, so the
            // row follows the depth alone: just beyond row 20's depth gives 21, half of row 0's
            // depth gives 0.
            car.speed = 0;
            car.position.x = p.x + h.x * depths[i] / 256;
            car.position.y = p.y + h.y * depths[i] / 256;
            screen.step(GameScreen.STEP_MS);
            assertEquals(rows[i], car.segment);
        }
    }
}
