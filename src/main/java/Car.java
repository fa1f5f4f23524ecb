/*
 * Runs one computer-driven opponent that drives a loop of track nodes, and draws its sprite
 * relative to the player. Each update ramps speed toward targetSpeed and moves the car along its
 * normalized heading. It then finds the nearest track node to count lap progress and stamp lap
 * times from GameData.raceTime, and re-aims at the next node, offset by the wobble side. Contact
 * with GameData.playerPos pushes both cars apart and can start the spin state 6, which lasts until
 * a 3000 ms timer puts the car back on its crash node. Call update before draw: update picks
 * sideCode and raises the spark flag, and draw uses both and clears the flag.
 */
import javax.microedition.lcdui.Graphics;

/**
 * single racer car entity, behavior and image
 */
public class Car
extends Actor {
    /**
     * Direction of travel, rebuilt from a target point minus position and passed through
     * MathUtil.normalize; update multiplies it by speed to move and shifts its dot products right
     * by 8.
     */
    public Point heading = new Point();
    /**
     * Current speed: ramped toward targetSpeed on every update, cut on each node change, and
     * raised by 600 when a spin starts.
     */
    public int speed;
    public int maxSpeed;
    /**
     * Value the speed ramp aims at; node changes switch it between maxSpeed and boostSpeed by
     * comparing lapProgress with GameData.playerProgress.
     */
    public int targetSpeed;
    public int boostSpeed;
    /**
     * Used both to speed up and to slow down, at accel × deltaTime / 1000 per update.
     */
    private int accel;
    /**
     * Applied only when the nearest node changes, never as a per-update ramp.
     */
    private int deceleration;
    /**
     * Value 0 to 4 set by updateSide; draw shows leftImages for 1 and 3, rightImages for 2 and 4,
     * and frames for 0.
     */
    private int sideCode;
    private LevelImage frames;
    private LevelImage leftImages;
    private LevelImage rightImages;
    private LevelImage crashImages;
    private int delay;
    /**
     * State 6 means spinning after a collision, and recovery sets -1; any value other than 6 runs
     * the normal driving logic.
     */
    public int state;
    /**
     * Pixels the spin sprite is raised in draw; hopStep is added to it on each spinning update.
     */
    private int hopHeight;
    private int hopStep;
    private int nodeCount;
    /**
     * Created with a 3000 ms limit when a spin starts and set to null on recovery; it only
     * advances while the spinning car has segment -1.
     */
    private Timer2 stunTimer;
    /**
     * Node saved when the spin starts; recovery puts the car back at this node's point.
     */
    private int crashNode;
    public int node;
    /**
     * Updates since the heading was last re-aimed without a node change; past 20 it forces a
     * re-aim.
     */
    private int stallCounter = 0;
    /**
     * Nodes advanced since the start, never wrapped; nodeCount, 2 × nodeCount and 3 × nodeCount
     * are the three lap thresholds.
     */
    public int lapProgress;
    public int nextNode;
    public int thirdLapTime;
    public int firstLapTime;
    public int secondLapTime;
    private boolean sparking;
    /**
     * Counts off-screen updates so the node logic runs only on every third one.
     */
    private int tickCounter = 0;
    /**
     * Wobble state 0 keeps the target on the node; 1 and 2 shift it to opposite sides of the
     * heading. It starts at 2 and updateWobble picks it again later.
     */
    private short wobbleState = 2;
    /**
     * Calls to updateWobble since the last wobble pick.
     */
    private int cycleCounter = 0;
    /**
     * Fraction in tenths, 0 to 10, of the perpendicular applied as the wobble shift.
     */
    private int wobbleTicks = 0;
    private static final int hitRadius;
    private static final int gridStep;
    private static final int slowRadius;
    private static final int nearRange;
    private static final int brakeLimit;
    private static final int straightLimit;
    private static final int curveLimit;

    static {
        hitRadius = MathUtil.fixed(9, 45);
        gridStep = MathUtil.fixed(8, 0);
        slowRadius = MathUtil.fixed(7, 0);
        // Half-width of the square around the player inside which avoidance and contact are
        // tested.
        nearRange = MathUtil.fixed(50, 0);
        brakeLimit = MathUtil.fixed(40, 0);
        // Thresholds for the absolute heading-to-viewer dot product in updateSide: above
        // straightLimit shows frames, above curveLimit picks sideCode 1 or 2, lower picks 3 or 4.
        straightLimit = MathUtil.fixed(0, 90);
        curveLimit = MathUtil.fixed(0, 75);
    }

    /**
     * node is the nearest track node and nextNode the following one, wrapping modulo the node
     * count. The three times stay -1 until recorded.
     */
    public Car(GameScreen screen, LevelImage images, LevelImage leftImages, LevelImage rightImages, LevelImage crashImages, int startX, int startY, int maxSpeed, int boostSpeed, int acceleration, int deceleration, int startNode, int delayTicks) {
        super(screen, (byte)0, images, startX, startY);
        this.speed = 0;
        this.maxSpeed = maxSpeed;
        this.targetSpeed = maxSpeed;
        this.boostSpeed = boostSpeed;
        this.heading.x = 0;
        this.heading.y = 0;
        this.frames = images;
        this.leftImages = leftImages;
        this.rightImages = rightImages;
        this.crashImages = crashImages;
        this.accel = acceleration;
        this.deceleration = deceleration;
        this.nodeCount = screen.track.getCount();
        this.node = startNode;
        // With 100 nodes and startNode 99, nextNode wraps to 0.
        this.nextNode = (this.node + 1) % this.nodeCount;
        this.lapProgress = 0;
        // The initial heading points from the start position to the next node, so the first move
        // heads down the track.
        Point target = screen.track.pointAt(this.nextNode);
        this.heading.x = target.x - this.position.x;
        this.heading.y = target.y - this.position.y;
        MathUtil.normalize(this.heading);
        // Side 0 makes draw use the normal frames until the first updateSide.
        this.sideCode = 0;
        this.delay = delayTicks;
        this.thirdLapTime = -1;
        this.firstLapTime = -1;
        this.secondLapTime = -1;
    }

    public void draw(Graphics g, int[] laneScreenX, int[] laneScreenY, int cameraX, int cameraY) {
        // Row -1 gives index 36 and the car is not drawn.
        int laneIndex = 35 - this.segment;
        if (laneIndex >= 36) {
            return;
        }
        // While spinning, the sprite x is pulled toward offsetX by segmentWidths[segment]/2 over half
        // the road width. Drawing also slides the car along the track direction: forward when sx is
        // left of 70, otherwise backward.
        if (this.state == 6) {
            int sx = laneScreenX[laneIndex] + cameraX + this.screen.roadWidth / 2;
            sx = (this.offsetX - sx) * (this.screen.segmentWidths[this.segment] / 2) / (this.screen.roadWidth / 2) + sx;
            if (laneIndex < 36) {
                // Subtracting hopHeight lifts the spin sprite off the road, for the hop traced in
                // update.
                int sy = 55 + cameraY + laneScreenY[laneIndex] - this.screen.spinSprite.getHeight() - this.hopHeight;
                Point tangent = this.screen.track.segmentAt(this.node).direction;
                if (sx < 70) {
                    this.position.x += tangent.x / 2;
                    this.position.y += tangent.y / 2;
                } else {
                    this.position.x -= tangent.x / 2;
                    this.position.y -= tangent.y / 2;
                }
                this.screen.spinSprite.draw(g, sx, sy);
            }
        } else {
            // Only the left/right choice matters here: sides 1 and 3 share leftImages and sides 2
            // and 4 share rightImages.
            switch (this.sideCode) {
                case 1: {
                    this.image = this.leftImages;
                    break;
                }
                case 2: {
                    this.image = this.rightImages;
                    break;
                }
                case 3: {
                    this.image = this.leftImages;
                    break;
                }
                case 4: {
                    this.image = this.rightImages;
                    break;
                }
                default: {
                    this.image = this.frames;
                }
            }
            // A null image set skips the car sprite, but the spark below still draws.
            if (this.image != null) {
                super.draw(g, laneScreenX, laneScreenY, cameraX, cameraY);
            }
            // Contact in update sets sparking; clearing it here shows the spark for one frame per
            // contact update.
            if (this.sparking) {
                int sx = laneScreenX[laneIndex] + cameraX + this.screen.roadWidth / 2;
                sx = (this.offsetX - sx) * (this.screen.segmentWidths[this.segment] / 2) / (this.screen.roadWidth / 2) + sx;
                // The spark uses the same projected x as the spinning sprite, and the road
                // baseline as its bottom edge.
                this.drawSpark(g, sx, 55 + cameraY + laneScreenY[laneIndex]);
                this.sparking = false;
            }
        }
    }

    /**
     * sy is the sprite's bottom edge, so no image is needed. Drawing is clipped to rows 30–90.
     */
    private final void drawSpark(Graphics g, int x, int sy) {
        g.setClip(0, 30, this.screen.clipWidth, 60);
        g.setColor(9073178);
        // Six strokes in the first colour, then four in the second drawn over them, all offset
        // from (x, sy).
        g.drawLine(x - 5, sy - 3, x - 8, sy - 6);
        g.drawLine(x - 6, sy - 2, x - 9, sy - 5);
        g.drawLine(x - 1, sy - 4, x - 5, sy - 9);
        g.drawLine(x - 2, sy, x + 7, sy + 9);
        g.drawLine(x - 3, sy + 4, x - 7, sy + 8);
        g.drawLine(x + 4, sy + 6, x + 7, sy + 10);
        g.setColor(15121964);
        g.drawLine(x - 1, sy - 5, x - 4, sy - 8);
        g.drawLine(x, sy, x + 8, sy - 8);
        g.drawLine(x - 1, sy + 1, x + 8, sy + 10);
        g.drawLine(x + 5, sy + 6, x + 8, sy + 9);
    }

    /**
     * Replaces the three sprite sets that draw's sideCode switch picks from; crashImages is left
     * as it was.
     */
    public final void setImages(LevelImage left, LevelImage right, LevelImage car) {
        this.setImage(this.frames);
        this.frames = car;
        this.leftImages = left;
        this.rightImages = right;
    }

    /**
     * Each call counts up until the count passes 60, then waits for a tick with tick % 100 below
     * 21. For tick 1205 that gives 5, so wobbleState becomes 1205 % 3 = 2 and the count restarts.
     */
    public final void updateWobble(int tick) {
        if (this.cycleCounter > 60) {
            if (tick % 100 < 21) {
                this.wobbleState = (short)(tick % 3);
                this.cycleCounter = 0;
            }
        } else {
            ++this.cycleCounter;
        }
    }

    /**
     * Wobble states 1 and 2 give the same fixed(3, 0) offset, so the result says whether the car
     * wobbles but not to which side.
     */
    public final int wobbleOffset() {
        switch (this.wobbleState) {
            case 1: 
            case 2: {
                return MathUtil.fixed(3, 0);
            }
            case 0: {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Per call: spin handling or the speed ramp, the move along heading, and computePosition.
     * Then, unless spinning: node and lap tracking, steering, player avoidance and contact, and
     * sprite side selection.
     */
    public final void update(int deltaTime, Segment own, Segment track) {
        if (this.state == 6) {
            // A spinning car off-screen (segment -1) waits out the 3000 ms stun. It is then put back
            // on its crash node with state -1.
            if (this.segment == -1) {
                this.stunTimer.add(deltaTime);
                if (this.stunTimer.isDone()) {
                    // put the car back on the track node where it crashed
                    Point p = this.screen.track.pointAt(this.crashNode);
                    this.nextNode = (this.crashNode + 1) % this.nodeCount;
                    this.node = this.crashNode;
                    this.position.x = p.x;
                    this.position.y = p.y;
                    this.state = -1;
                    this.stunTimer = null;
                    this.sparking = false;
                }
            } else {
                // hopHeight rises by hopStep, which starts at 18 and falls by 8: heights go 18, 28,
                // 30, 24, 10, then clamp to 0 and the car stops.
                this.hopHeight += this.hopStep;
                if (this.hopHeight < 0) {
                    this.hopHeight = 0;
                    this.speed = 0;
                }
                this.hopStep -= 8;
            }
        } else if (this.speed < this.targetSpeed) {
            // With accel 460 and deltaTime 50, speed rises by 460 × 50 / 1000 = 23, clamped so it
            // never passes targetSpeed.
            this.speed += this.accel * deltaTime / 1000;
            if (this.speed > this.targetSpeed) {
                this.speed = this.targetSpeed;
            }
        } else if (this.speed > this.targetSpeed) {
            this.speed -= this.accel * deltaTime / 1000;
            if (this.speed < this.targetSpeed) {
                this.speed = this.targetSpeed;
            }
        }
        // Divides by 256 × 1000, with deltaTime in ms. For example, heading 256, speed 1000 and
        // 50 ms move 50. The product is an int and must stay under 2^31.
        this.position.x += this.heading.x * this.speed * deltaTime / 256000;
        this.position.y += this.heading.y * this.speed * deltaTime / 256000;
        // Called after the move, so the segment checks below see the new position.
        this.computePosition(own, track);
        // A spinning car skips node tracking, steering and collision, so a spin cannot restart
        // while one is running.
        if (this.state == 6) {
            return;
        }
        // An off-screen car runs the rest of the update only on every third call; an on-screen car
        // runs it every time.
        if (this.segment == -1) {
            ++this.tickCounter;
            if (this.tickCounter != 3) {
                return;
            }
            this.tickCounter = 0;
        }
        int oldNode = this.node;
        // The search starts from the current node, which makes node changes relative to it.
        int newNode = this.screen.track.nearestPoint(this.position.x, this.position.y, this.node);
        if (newNode != this.node) {
            // a large backwards jump means the track wrapped past its last node
            if (newNode < this.node - 10) {
                // With 100 nodes, going from node 98 to newNode 1 adds 1 + 100 − 98 = 3. Smaller
                // backward moves subtract.
                this.lapProgress += newNode + this.nodeCount - this.node;
            } else {
                this.lapProgress += newNode - this.node;
            }
            this.node = newNode;
            this.nextNode = (newNode + 1) % this.nodeCount;
            // Each node change costs deceleration × deltaTime / 2000 speed.
            this.speed -= this.deceleration * deltaTime / 2000;
            // A car more than playerProgress + 3 nodes along aims for boostSpeed; otherwise it aims
            // for maxSpeed.
            if (this.lapProgress > GameData.playerProgress + 3) {
                this.targetSpeed = this.boostSpeed;
            } else {
                this.targetSpeed = this.maxSpeed;
            }
        }
        // Checked from the highest threshold down, so at most one time is stamped per update. A
        // time is stamped once the car has passed the start node, i.e. the dot product of the
        // to-start vector and heading is ≤ 0.
        if (this.lapProgress >= this.nodeCount * 3 && this.thirdLapTime < 0) {
            Point finish = this.screen.track.pointAt(this.screen.track.startIndex);
            if ((finish.x - this.position.x) * this.heading.x + (finish.y - this.position.y) * this.heading.y <= 0) {
                this.thirdLapTime = GameData.raceTime;
            }
        } else if (this.lapProgress >= this.nodeCount * 2 && this.secondLapTime < 0) {
            Point finish = this.screen.track.pointAt(this.screen.track.startIndex);
            if ((finish.x - this.position.x) * this.heading.x + (finish.y - this.position.y) * this.heading.y <= 0) {
                this.secondLapTime = GameData.raceTime;
            }
        } else if (this.lapProgress >= this.nodeCount && this.firstLapTime < 0) {
            Point finish = this.screen.track.pointAt(this.screen.track.startIndex);
            if ((finish.x - this.position.x) * this.heading.x + (finish.y - this.position.y) * this.heading.y <= 0) {
                this.firstLapTime = GameData.raceTime;
            }
        }
        Point target = this.screen.track.pointAt(this.nextNode);
        // Wobble shifts the target sideways by wobbleTicks/10 of a perpendicular. wobbleTicks grows
        // by 1 per update up to 10, so the shift builds up gradually.
        if (this.wobbleState == 1) {
            Point side = new Point(this.heading.x, this.heading.y);
            MathUtil.perpendicular(side);
            target.x += side.x * this.wobbleTicks / 10;
            target.y += side.y * this.wobbleTicks / 10;
        } else if (this.wobbleState == 2) {
            Point side = new Point(this.heading.x, this.heading.y);
            MathUtil.perpendicular(side);
            target.x -= side.x * this.wobbleTicks / 10;
            target.y -= side.y * this.wobbleTicks / 10;
        }
        if (this.wobbleTicks < 10) {
            ++this.wobbleTicks;
        }
        // The heading is re-aimed on a node change, or after 21 updates on the same node, so it
        // does not drift for long toward a target that has gone stale.
        if (this.node != oldNode || this.stallCounter > 20) {
            this.heading.x = target.x - this.position.x;
            this.heading.y = target.y - this.position.y;
            MathUtil.normalize(this.heading);
            this.stallCounter = 0;
        } else {
            ++this.stallCounter;
        }
        int dx = GameData.playerPos.x - this.position.x;
        int dy = GameData.playerPos.y - this.position.y;
        // The square test bounds dx and dy before they are squared, which keeps the int squares in
        // range.
        if (dx < nearRange && dx > -nearRange && dy < nearRange && dy > -nearRange) {
            int dist = dx * dx + dy * dy;
            // Avoidance applies only within a squared distance of 100000, and only when the player
            // is ahead, with forward above fixed(0, 25).
            if (dist < 100000) {
                Point toPlayer = new Point(GameData.playerPos.x - this.position.x, GameData.playerPos.y - this.position.y);
                MathUtil.normalize(toPlayer);
                int forward = this.heading.x * toPlayer.x + this.heading.y * toPlayer.y >> 8;
                if (forward > MathUtil.fixed(0, 25)) {
                    Point side = new Point(this.heading.x, this.heading.y);
                    MathUtil.perpendicular(side);
                    int cross = this.heading.x * toPlayer.y - this.heading.y * toPlayer.x;
                    // Wobble 0 steps to +side when cross < 0 and to −side otherwise. Wobble 1
                    // always steps to −side. Wobble 2 steps to +side when cross < 0 and does not
                    // move otherwise. The step is 1.5 × the perpendicular, and the heading is
                    // re-aimed afterwards.
                    if (this.wobbleState != 1 && cross < 0) {
                        this.position.x += side.x * 3 / 2;
                        this.position.y += side.y * 3 / 2;
                    } else if (this.wobbleState != 2) {
                        this.position.x -= side.x * 3 / 2;
                        this.position.y -= side.y * 3 / 2;
                    }
                    this.heading.x = target.x - this.position.x;
                    this.heading.y = target.y - this.position.y;
                    MathUtil.normalize(this.heading);
                }
            }
            // Contact pushes the car back by half the unit vector and the player forward by a
            // third. bumpSpeed grows by the player's speed along the push divided by 8.
            if (!GameData.noCollision && dist < GameData.collisionRadius) {
                Point push = new Point(dx, dy);
                MathUtil.normalize(push);
                this.position.x -= push.x / 2;
                this.position.y -= push.y / 2;
                GameData.playerPos.x += push.x / 3;
                GameData.playerPos.y += push.y / 3;
                this.heading.x = target.x - this.position.x;
                this.heading.y = target.y - this.position.y;
                MathUtil.normalize(this.heading);
                int rel = GameData.playerVel.x * push.x + GameData.playerVel.y * push.y >> 8;
                GameData.bumpSpeed += rel / 8;
                GameData.crashFlag = true;
                // The spin test uses the position: x + y = 1234 is even, so it spins when
                // speedPercent is above 90. Otherwise 1234 % 100 = 34 is not below spinChance 15,
                // so there is no spin.
                if (GameData.speedPercent > 90 && (this.position.x + this.position.y) % 2 == 0) {
                    this.state = 6;
                } else if ((this.position.x + this.position.y) % 100 < GameData.spinChance) {
                    this.state = 6;
                }
                // This runs only for a car not already spinning, so each spin starts with hop
                // 0/18, an extra 600 speed, the current node saved and a fresh 3000 ms timer.
                if (this.state >= 6) {
                    this.hopHeight = 0;
                    this.hopStep = 18;
                    this.state = 6;
                    this.speed += 600;
                    this.crashNode = this.node;
                    this.stunTimer = new Timer2(3000);
                }
                this.sparking = true;
            }
        }
        if (this.segment >= 0) {
            Point toCar = new Point(this.position.x - GameData.playerPos.x, this.position.y - GameData.playerPos.y);
            MathUtil.normalize(toCar);
            int facing = this.heading.x * toCar.x + this.heading.y * toCar.y >> 8;
            // The facing dot product is measured against fixed(0, 94) and scaled by 150, then
            // weighted by nearness: segment 11 gives (36 − 11 + 25) = 50, so a dot of 720 becomes
            // 50 × 720 / 36 = 1000.
            int dot = (facing - MathUtil.fixed(0, 94)) * 150;
            int camera = (36 - this.segment + 25) * dot / 36;
            // The result is clamped to 0..1536, and reaching the upper bound sets
            // GameData.cameraLocked.
            if (camera < 0) {
                camera = 0;
            } else if (camera > 1536) {
                camera = 1536;
                GameData.cameraLocked = true;
            }
            this.updateSide(GameData.playerPos.x, GameData.playerPos.y);
        }
    }

    /**
     * Chooses the sprite side from where the player stands relative to the car's heading; a
     * normalized vector from player to car is compared with the heading.
     */
    private final void updateSide(int playerX, int playerY) {
        Point toCar = new Point(this.position.x - playerX, this.position.y - playerY);
        MathUtil.normalize(toCar);
        // The absolute value treats seeing the car from the front and from behind alike.
        int dot = Math.abs(toCar.x * this.heading.x + toCar.y * this.heading.y >> 8);
        if (dot > straightLimit) {
            this.sideCode = 0;
        } else if (dot > curveLimit) {
            // The sign of the cross product picks which side of the heading the viewer is on, and
            // so left or right images.
            if (toCar.x * this.heading.y - toCar.y * this.heading.x > 0) {
                this.sideCode = 1;
            } else {
                this.sideCode = 2;
            }
        } else if (toCar.x * this.heading.y - toCar.y * this.heading.x > 0) {
            this.sideCode = 3;
        } else {
            this.sideCode = 4;
        }
    }
}
