/*
 * Moves an AI racer along the track's points on each update. It ramps speed2 toward targetSpeed,
 * moves position along direction, and places the car in a view row through the inherited
 * updateTrackPosition. It then advances lane and lapProgress, records lap finish times, aims at
 * the next point with a sideways offset chosen by updateSteerMode, and reacts to the player.
 * Contact with the player can start crash phase 6: update bounces crashOffset and, once the car is
 * out of view, runs a Timer2 that returns it to the point where it crashed. draw reads what update
 * leaves behind (the crash sprite, a frame picked from aiState, a one-shot hit marker), and racers
 * share RaceState static fields with the player, reading and writing its position, speedLimit and
 * flags.
 */
import javax.microedition.lcdui.Graphics;

// 赛车类，继承自TrackObject，表示沿赛道自动行驶的AI对手
public class Racer extends TrackObject
{
    // 显示状态常量
    public static final int STATE_IDLE = 0;
    public static final int STATE_TURN_LEFT = 1;
    public static final int STATE_ACCEL = 2;
    public static final int STATE_TURN_RIGHT = 3;
    public static final int STATE_BRAKE = 4;

    // AI转向模式常量
    private static final int MODE_NONE = 0; // 不偏移
    private static final int MODE_LEFT = 1;
    private static final int MODE_RIGHT = 2;
    private static final int MODE_FAST = 3;
    private static final int MODE_SLOW = 4;

    // 游戏参数常量
    private static final int SLIP_LIMIT = Geometry.byDifficulty(9, 45);
    private static final int BRAKE_RATE = Geometry.byDifficulty(8, 0);
    private static final int TURN_SPEED = Geometry.byDifficulty(7, 0);
    private static final int NEAR_RANGE = Geometry.byDifficulty(50, 0); // 碰撞检测范围
    private static final int COLLIDE_RANGE = Geometry.byDifficulty(40, 0);
    private static final int FRAME_STEP = 8; // 碰撞弹跳每帧的速度衰减
    private static final int FULL_CIRCLE = 512;
    /**
     * update adds this to crashOffset and then lowers it by FRAME_STEP each frame. With 18 and 8,
     * crashOffset runs 18, 28, 30, 24, 10 and then drops below zero, where update clamps it to 0
     * and zeroes speed2.
     */
    private static final int RECOVER_TIME = 18; // 碰撞弹跳的初始速度

    // 赛车状态
    public Vector2 direction = new Vector2(); // 赛车方向
    public int speed2; // 当前速度
    public int cruiseSpeed;  // 巡航速度
    public int targetSpeed; // 目标速度
    public int boostSpeed; // 加速速度
    private int acceleration; // 加速度
    private int deceleration; // 减速度
    /**
     * Set by updateSteerState from the angle between the heading and the player's bearing; draw
     * maps it to leftFrame, rightFrame or normalFrame.
     */
    private int aiState; // 显示状态

    // 动画相关
    private Gauge normalFrame; // 普通状态帧
    private Gauge leftFrame; // 左转状态帧
    private Gauge rightFrame; // 右转状态帧
    private Gauge crashFrame; // 碰撞状态帧
    private int startOffset; // 起点偏移量
    /**
     * The value 6 marks the crash state handled by update and draw. Recovery sets it to -1, and
     * the collision code treats 6 or more as crashed.
     */
    public int phase; // 当前状态阶段
    private int crashOffset; // 碰撞动画偏移量
    private int crashVelocity; // 碰撞速度

    // 赛道位置
    private int laneCount; // 赛道路径点总数
    private Timer2 crashTimer; // 碰撞恢复计时器
    private int crashLane; // 碰撞时所在的路径点
    public int lane; // 当前路径点
    /**
     * direction is re-aimed only once the lane changes or this count passes 20.
     */
    private int sameLaneTicks = 0; // 停留在同一路径点上的时间
    /**
     * Counts track points passed, so laneCount of it make one lap; moving backward lowers it.
     */
    public int lapProgress; // 圈数进度
    public int nextLane; // 下一个目标路径点
    public int checkpoint3Time; // 三圈完成时间
    public int checkpoint1Time; // 一圈完成时间
    public int checkpoint2Time; // 两圈完成时间
    private boolean hitFlag; // 碰撞标志
    /**
     * Throttles off-screen logic so it runs on every third call.
     */
    private int tickCounter = 0; // 帧计数器

    // AI控制
    private short steerMode = MODE_RIGHT; // 当前转向模式
    private int aiTimer = 0; // AI状态计时器
    /**
     * Grows by one per full update, up to 10, and scales the sideways aim offset from none up to
     * the whole perpendicular vector.
     */
    private int steerTicks = 0; // 转向时间
    // AI转向角度阈值
    private static final int sharpAngle = Geometry.byDifficulty(0, 90);
    private static final int mildAngle = Geometry.byDifficulty(0, 75);

    // 构造函数，初始化赛车状态和外观
    public Racer(RaceCanvas w, Gauge fNormal, Gauge fLeft, Gauge fRight,
            Gauge fCrash, int x, int y, int crSpeed, int boostS,
            int accel, int dec, int c, int startOff)
    {
        // The base constructor stores w as world and copies the start position; position must be
        // set before the heading below is taken from it.
        super(w, TrackObject.TYPE_PLAIN, fNormal, x, y);

        speed2 = 0;
        cruiseSpeed = crSpeed;
        targetSpeed = crSpeed;
        boostSpeed = boostS;
        acceleration = accel;
        deceleration = dec;
        direction.x = 0;
        direction.y = 0;

        normalFrame = fNormal;
        leftFrame = fLeft;
        rightFrame = fRight;
        crashFrame = fCrash;

        // laneCount is read before nextLane because the index wraps: with 200 points, lane 199
        // gives nextLane 0.
        laneCount = w.track.getLength();
        lane = c;
        nextLane = (lane + 1) % laneCount;
        lapProgress = 0;

        // The first heading points from the start position to the next track point, so the car
        // faces along the track before its first update.
        Vector2 nextPt = w.track.pointAt(nextLane);
        direction.x = nextPt.x - position.x;
        direction.y = nextPt.y - position.y;
        Geometry.normalize(direction);

        aiState = STATE_IDLE;
        startOffset = startOff;
        // -1 marks a lap time not yet recorded; update writes a time only while the field is
        // negative.
        checkpoint3Time = -1;
        checkpoint1Time = -1;
        checkpoint2Time = -1;
    }

    // 绘制赛车
    public final void draw(Graphics g, int[] zX, int[] zY,
            int camX, int camY)
    {
        // s indexes the per-row zX/zY arrays from the far end; segment -1 (not in view) gives 26
        // and returns without drawing.
        int s = 25 - segment;
        if (s >= 26)
        {
            return;
        }

        if (phase == 6)
        {
            // 碰撞状态绘制
            int distFromCam = camX + zX[s] + world.viewWidth / 2;
            // Projection matches TrackObject.draw: the row centre plus the offset of screenX,
            // scaled by half the row scale over half the view width.
            int carScreenX = distFromCam
                    + (screenX - distFromCam)
                    * (world.segmentScales[segment] / 2)
                    / (world.viewWidth / 2);
            if (s < 36)
            {
                // The crash sprite is lifted by crashOffset above the row's base line, which gives
                // the bounce seen during phase 6.
                int carScreenY = camY + zY[s] + 23 - world.carGauge.getHeight() - crashOffset;
                // Each crash-phase draw also moves the racer in world space by half the track's
                // leftEdgeAt vector. It adds the vector when the car is left of screen x 70 and
                // subtracts it otherwise.
                Vector2 perp = world.track.leftEdgeAt(lane);
                if (carScreenX < 70)
                {
                    position.x += perp.x / 2;
                    position.y += perp.y / 2;
                }
                else
                {
                    position.x -= perp.x / 2;
                    position.y -= perp.y / 2;
                }
                world.carGauge.draw(g, carScreenX, carScreenY);
            }
        }
        else
        {
            // 根据显示状态选择相应帧
            switch (aiState)
            {
            case STATE_TURN_LEFT:
                frame = leftFrame;
                break;
            case STATE_ACCEL:
                frame = rightFrame;
                break;
            case STATE_TURN_RIGHT:
                frame = leftFrame;
                break;
            case STATE_BRAKE:
                frame = rightFrame;
                break;
            default:
                frame = normalFrame;
                break;
            }
            // After clearFrame, frame is null, and the base draw dereferences it for TYPE_PLAIN,
            // so drawing is skipped then.
            if (frame != null)
            {
                super.draw(g, zX, zY, camX, camY);
            }
            // hitFlag is set by a contact in update and cleared here, so the marker shows on the
            // next drawn frame after each contact update.
            if (hitFlag)
            {
                int distFromCam = camX + zX[s] + world.viewWidth / 2;
                int carScreenX = distFromCam
                        + (screenX - distFromCam)
                        * (world.segmentScales[segment] / 2)
                        / (world.viewWidth / 2);
                drawArrow(g, carScreenX, camY + zY[s] + 23);
                hitFlag = false;
            }
        }
    }

    // 在赛车位置绘制碰撞标记线条
    private final void drawArrow(Graphics g, int x, int y)
    {
        // The clip limits the marker to a band 36 pixels tall, starting at y 12 and spanning the
        // screen width.
        g.setClip(0, 12, world.screenWidth, 36);
        g.setColor(9073178);
        // y is camY + zY + 23, the car's base line, so no frame is needed.
        g.drawLine(x - 5, y - 3, x - 8, y - 6);
        g.drawLine(x - 6, y - 2, x - 9, y - 5);
        g.drawLine(x - 1, y - 4, x - 5, y - 9);
        g.drawLine(x - 2, y, x + 7, y + 9);
        g.drawLine(x - 3, y + 4, x - 7, y + 8);
        g.drawLine(x + 4, y + 6, x + 7, y + 10);
        g.setColor(15121964);
        g.drawLine(x - 1, y - 5, x - 4, y - 8);
        g.drawLine(x, y, x + 8, y - 8);
        g.drawLine(x - 1, y + 1, x + 8, y + 10);
        g.drawLine(x + 5, y + 6, x + 8, y + 9);
    }

    // 清除所有动画帧
    public final void clearFrame()
    {
        // crashFrame stays; only the current frame and the three driving frames are dropped.
        frame = null;
        leftFrame = null;
        rightFrame = null;
        normalFrame = null;
    }

    public final void setFrames(Gauge fLeft, Gauge fRight, Gauge fNormal)
    {
        // The current frame becomes the normal frame held before this call, then all three stored
        // frames are replaced; the new ones show once draw next picks from aiState.
        setFrame(normalFrame);
        normalFrame = fNormal;
        leftFrame = fLeft;
        rightFrame = fRight;
    }

    public final void startCrash()
    {
        // Same setup as a collision crash in update: the bounce restarts, speed2 jumps by 600, the
        // current point is kept for recovery, and a 3000 Timer2 starts.
        crashOffset = 0;
        crashVelocity = RECOVER_TIME;
        phase = 6;
        speed2 += 600;
        crashLane = lane;
        crashTimer = new Timer2(3000);
    }

    public final void updateSteerMode(int rnd)
    {
        // Once more than 60 calls have passed since the last change, any call whose rnd % 100 is
        // below 21 picks a new mode and restarts the count.
        if (aiTimer > 60)
        {
            if (rnd % 100 < 21)
            {
                steerMode = (short)(rnd % 3);
                aiTimer = 0;
            }
        }
        else
        {
            aiTimer += 1;
        }
    }

    public final int getSteerOffset()
    {
        // MODE_LEFT and MODE_RIGHT share one offset; MODE_NONE, MODE_FAST, MODE_SLOW and any other
        // value give 0.
        switch (steerMode)
        {
        case MODE_NONE:
            return 0;
        case MODE_LEFT:
        case MODE_RIGHT:
            return Geometry.byDifficulty(3, 0);
        default:
            return 0;
        }
    }

    public final void update(int dt, Ray leftRay, Ray rightRay)
    {
        if (phase == 6)
        {
            // The recovery timer only advances while the car is out of view, so a crashed racer in
            // sight keeps its bounce and is not moved back.
            if (segment == -1)
            {
                crashTimer.addTime(dt);
                if (crashTimer.tick())
                {
                    // When the timer expires, the car returns to the point it crashed on, nextLane
                    // is recomputed from there, and phase -1 ends the crash.
                    Vector2 carPos = world.track.pointAt(crashLane);
                    nextLane = (crashLane + 1) % laneCount;
                    lane = crashLane;
                    position.x = carPos.x;
                    position.y = carPos.y;
                    phase = -1;
                    crashTimer = null;
                    hitFlag = false;
                }
            }
            else
            {
                // When crashOffset drops below zero the bounce has landed: it clamps to 0 and
                // speed2 goes to 0, which stops the forward drift applied below.
                crashOffset += crashVelocity;
                if (crashOffset < 0)
                {
                    crashOffset = 0;
                    speed2 = 0;
                }
                crashVelocity -= FRAME_STEP;
            }
        }
        else if (speed2 < targetSpeed)
        {
            // Speed ramps by acceleration per 1000 units of dt and is clamped so it never
            // overshoots; for example, acceleration 200 and dt 50 add 10. Slowing toward a lower
            // target uses the same acceleration rate.
            speed2 += (acceleration * dt) / 1000;
            if (speed2 > targetSpeed)
            {
                speed2 = targetSpeed;
            }
        }
        else if (speed2 > targetSpeed)
        {
            speed2 -= (acceleration * dt) / 1000;
            if (speed2 < targetSpeed)
            {
                speed2 = targetSpeed;
            }
        }
        // Movement still applies in phase 6, so a crashed car drifts at speed2 until the bounce
        // zeroes it. The divisor 256000 is 256 × 1000, matching the >> 8 scale used for normalized
        // directions and the /1000 on dt above; for example, direction.x 256, speed2 100 and dt 40
        // move x by 4.
        position.x += ((direction.x * speed2) * dt) / 256000;
        position.y += ((direction.y * speed2) * dt) / 256000;

        // Refreshes segment and screenX from the view rays before the checks below, which read
        // segment.
        updateTrackPosition(leftRay, rightRay);

        if (phase == 6)
        {
            return;
        }

        // 不在视野内时每3帧才更新一次
        if (segment == -1)
        {
            tickCounter++;
            if (tickCounter != 3)
            {
                return;
            }
            tickCounter = 0;
        }

        int oldLane = lane;
        int closestLane = world.track.nearestPoint(position.x, position.y,
                lane);

        if (closestLane != lane)
        {
            // A jump of more than 10 points is taken as crossing the start: with 200 points, going
            // from lane 198 to 2 adds 4 and going back from 2 to 198 takes 4 off. Smaller drops
            // count as backward progress.
            if (closestLane < lane - 10)
            {
                lapProgress += closestLane + laneCount - lane;
            }
            else if (closestLane > lane + 10)
            {
                lapProgress += closestLane - laneCount - lane;
            }
            else
            {
                lapProgress += closestLane - lane;
            }
            lane = closestLane;
            nextLane = (closestLane + 1) % laneCount;

            // Each lane change takes deceleration × dt / 2000 off speed2; the ramp at the top of
            // update then pulls it back toward targetSpeed.
            speed2 -= (deceleration * dt) / 2000;

            // Once lapProgress is more than 3 points past RaceState.checkpoint, the racer aims for
            // boostSpeed, otherwise cruiseSpeed; this is reassessed only on a lane change.
            if (lapProgress > RaceState.checkpoint + 3)
            {
                targetSpeed = boostSpeed;
            }
            else
            {
                targetSpeed = cruiseSpeed;
            }
        }

        // The three-lap check comes first, so only the highest pending lap time is tested per
        // update. A time is recorded once the finish point at drawOffset is no longer ahead,
        // meaning its offset from the car has a dot product with direction of zero or less.
        if (lapProgress >= laneCount * 3 && checkpoint3Time < 0)
        {
            Vector2 finishLine = world.track.pointAt(world.track
                    .drawOffset);
            if ((finishLine.x - position.x) * direction.x
                    + (finishLine.y - position.y) * direction.y <= 0)
            {
                checkpoint3Time = RaceState.raceTime;
            }
        }
        else if (lapProgress >= laneCount * 2 && checkpoint2Time < 0)
        {
            Vector2 finishLine = world.track.pointAt(world.track
                    .drawOffset);
            if ((finishLine.x - position.x) * direction.x
                    + (finishLine.y - position.y) * direction.y <= 0)
            {
                checkpoint2Time = RaceState.raceTime;
            }
        }
        else if (lapProgress >= laneCount && checkpoint1Time < 0)
        {
            Vector2 finishLine = world.track.pointAt(world.track
                    .drawOffset);
            if ((finishLine.x - position.x) * direction.x
                    + (finishLine.y - position.y) * direction.y <= 0)
            {
                checkpoint1Time = RaceState.raceTime;
            }
        }

        // The aim point is the next track point shifted along the heading's perpendicular by
        // steerTicks/10 of its length: added for MODE_LEFT, subtracted for MODE_RIGHT.
        Vector2 targetPos = world.track.pointAt(nextLane);
        if (steerMode == MODE_LEFT)
        {
            Vector2 perpDir = new Vector2(direction.x, direction.y);
            Geometry.perpendicular(perpDir);
            targetPos.x += perpDir.x * steerTicks / 10;
            targetPos.y += perpDir.y * steerTicks / 10;
        }
        else if (steerMode == MODE_RIGHT)
        {
            Vector2 perpDir = new Vector2(direction.x, direction.y);
            Geometry.perpendicular(perpDir);
            targetPos.x -= perpDir.x * steerTicks / 10;
            targetPos.y -= perpDir.y * steerTicks / 10;
        }
        if (steerTicks < 10)
        {
            steerTicks++;
        }

        // Re-aiming is skipped while the lane stays the same, for up to 21 consecutive updates,
        // then forced once, after which the count restarts.
        if (lane == oldLane && sameLaneTicks <= 20)
        {
            sameLaneTicks++;
        }
        else
        {
            direction.x = targetPos.x - position.x;
            direction.y = targetPos.y - position.y;
            Geometry.normalize(direction);
            sameLaneTicks = 0;
        }

        // dx and dy point from the racer to the player; the square box test against NEAR_RANGE
        // comes before any squaring.
        int dx = RaceState.playerPosition.x - position.x;
        int dy = RaceState.playerPosition.y - position.y;

        if (dx < NEAR_RANGE && dx > -NEAR_RANGE && dy < NEAR_RANGE
                && dy > -NEAR_RANGE)
        {
            int distSq = dx * dx + dy * dy;

            // When the player is close and ahead (dot >> 8 above the Geometry.byDifficulty
            // threshold), the racer side-steps 1.5 perpendicular units and re-aims at targetPos.
            if (distSq < 100000)
            {
                Vector2 dirToCollision = new Vector2(
                        RaceState.playerPosition.x
                                - position.x,
                        RaceState.playerPosition.y
                                - position.y);
                Geometry.normalize(dirToCollision);

                if (direction.x * dirToCollision.x
                        + direction.y * dirToCollision.y >> 8 > Geometry
                        .byDifficulty(0, 25))
                {
                    Vector2 perpDir = new Vector2(direction.x,
                            direction.y);
                    Geometry.perpendicular(perpDir);

                    // The sign of cross gives the player's side. If steerMode is not MODE_LEFT and
                    // cross is below 0, the racer moves along +perp; otherwise it moves along
                    // -perp unless steerMode is MODE_RIGHT, so a MODE_RIGHT racer with cross of 0
                    // or more does not shift.
                    int cross = direction.x * dirToCollision.y
                            - direction.y * dirToCollision.x;
                    if (steerMode != MODE_LEFT && cross < 0)
                    {
                        position.x += perpDir.x * 3 / 2;
                        position.y += perpDir.y * 3 / 2;
                    }
                    else if (steerMode != MODE_RIGHT)
                    {
                        position.x -= perpDir.x * 3 / 2;
                        position.y -= perpDir.y * 3 / 2;
                    }

                    direction.x = targetPos.x - position.x;
                    direction.y = targetPos.y - position.y;
                    Geometry.normalize(direction);
                }
            }

			if (!RaceState.isNight)
			{
				// On contact, the racer is pushed back by half the unit vector and the player
				// forward by a third. The racer re-aims, an eighth of the player's velocity along
				// the push is added to RaceState.speedLimit, and vibration is turned on.
				if (distSq < RaceState.MAX_DISTANCE)
				{
					Vector2 dirToCollision = new Vector2(dx, dy);
					Geometry.normalize(dirToCollision);
					position.x -= dirToCollision.x / 2;
					position.y -= dirToCollision.y / 2;
					RaceState.playerPosition.x += dirToCollision.x / 3;
					RaceState.playerPosition.y += dirToCollision.y / 3;

					direction.x = targetPos.x - position.x;
					direction.y = targetPos.y - position.y;
					Geometry.normalize(direction);

					int hitForce = RaceState.playerVelocity.x
							* dirToCollision.x
							+ RaceState.playerVelocity.y
							* dirToCollision.y >> 8;

					RaceState.speedLimit += hitForce / 8;

					RaceState.vibrationOn = true;

					// AI随机崩溃
					if (RaceState.lapTimeMs > 90
							&& (position.x + position.y) % 2 == 0)
					{
						phase = 6;
					}
					else if ((position.x + position.y) % 100 < RaceState.fuelCapacity)
					{
						phase = 6;
					}

					// phase can only be 6 here if a test above set it, because phase 6 returned
					// earlier; the setup matches startCrash.
					if (phase >= 6)
					{
						crashOffset = 0;
						crashVelocity = RECOVER_TIME;
						phase = 6;
						speed2 += 600;

						// 记录撞车时的路径点，恢复后回到该点
						crashLane = lane;
						crashTimer = new Timer2(3000);
					}

					// Makes the next draw paint the contact marker.
					hitFlag = true;
				}
			}
		}

        // While the car is in view, a heading-versus-player score is weighted by row and clamped
        // to 0..1536, with RaceState.isRaining set at the cap, and aiState is refreshed.
        if (segment >= 0)
        {
            Vector2 playerDir = new Vector2(
                    position.x - RaceState.playerPosition.x,
                    position.y - RaceState.playerPosition.y);
            Geometry.normalize(playerDir);

            int threatLevel = ((direction.x * playerDir.x + direction.y
                    * playerDir.y >> 8) - Geometry.byDifficulty(0, 94))
                    * 150;

            // Nearer rows weigh the score more: segment 0 multiplies it by 51/26, segment 25 by
            // 26/26.
            int scale = (26 - segment + 25) * threatLevel / 26;

            if (scale < 0)
            {
                scale = 0;
            }
            else if (scale > 1536)
            {
                scale = 1536;
                RaceState.isRaining = true;
            }

            updateSteerState(RaceState.playerPosition.x,
                    RaceState.playerPosition.y);
        }
    }


    private final void updateSteerState(int sx, int sy)
    {
        Vector2 playerDir = new Vector2(position.x - sx, position.y - sy);
        Geometry.normalize(playerDir);
        // dot >> 8 is the alignment of the heading with the bearing from the player to the racer;
        // taking its absolute value ignores front versus back.
        int dot = playerDir.x * direction.x + playerDir.y * direction.y >> 8;
        dot = Math.abs(dot); // 取绝对值

        // Above sharpAngle the car is nearly in line with the player and shows STATE_IDLE. In the
        // band between mildAngle and sharpAngle, and below mildAngle, the cross product's sign
        // chooses between two states each.
        if (dot > sharpAngle)
        {
            aiState = STATE_IDLE;
        }
        else if (dot > mildAngle)
        {
            int swingX = playerDir.x * direction.y - playerDir.y
                    * direction.x;
            if (swingX > 0)
            {
                aiState = STATE_TURN_LEFT;
            }
            else
            {
                aiState = STATE_ACCEL;
            }
        }
        else
        {
            int swingX = playerDir.x * direction.y - playerDir.y
                    * direction.x;
            if (swingX > 0)
            {
                aiState = STATE_TURN_RIGHT;
            }
            else
            {
                aiState = STATE_BRAKE;
            }
        }
    }

}
