/*
 * Places an object on the track relative to two view rays and draws it in a perspective view of up
 * to 26 rows. updateTrackPosition takes cross products of the offset from rRight's origin: with
 * rRight's direction it gives s, compared against world.sliceDistances to pick the row segment,
 * and with rLeft's it gives a sideways t that becomes screenX. Objects behind, beyond range or too
 * far sideways get segment -1. draw then uses segment and screenX with zX, zY and
 * world.segmentScales to place the frame Gauge or built-in icons by type, so updateTrackPosition
 * must run first; lastSegment carries the row between calls to shorten the search.
 */
import javax.microedition.lcdui.Graphics;

// 赛道物体基类，用于表示赛道上的各种物体
public class TrackObject {
    // 物体类型常量
    public static final byte TYPE_PLAIN = 0;
    public static final byte TYPE_TRAP = 1;
    public static final byte TYPE_BUMP = 2;
    public static final byte TYPE_ROCK = 3;
    public static final byte TYPE_COIN = 4;
    public static final byte TYPE_FLAG = 5;
    public static final byte TYPE_BOMB = 6;

    // 游戏常量
    private static final int PHASE_LIMIT = 6;
    private static final int MIN_INDEX = 0; // 最小段索引
    private static final int LAST_SEGMENT = 25; // 最后段索引
    private static final int VIEW_ANGLE = 198;
    private static final int SLOT_WIDTH = 8;
    private static final int MID_ANGLE = 94;

    // 物体状态
    public Vector2 position; // 世界位置
    protected Gauge frame; // 显示图像
    protected byte type; // 物体类型
    /**
     * The largest s still in view, taken from the last slice distance.
     */
    protected int range; // 可见距离范围
    /**
     * -1 when out of view, otherwise 0 to 26, where 0 is the row with the smallest slice distance.
     */
    protected int segment; // 当前视图段
    protected int lastSegment; // 上一帧段
    protected int speed;
    /**
     * Horizontal position in view pixels, before the per-row scaling in draw.
     */
    protected int screenX; // 屏幕X坐标
    protected boolean visible; // 可见性标志
    protected RaceCanvas world; // 游戏世界引用

    // 构造函数
    public TrackObject(RaceCanvas w, byte objType, Gauge image, int x, int y) {
        world = w;
        type = objType;

        // 根据物体类型初始化显示资源
        switch (type) {
            case TYPE_PLAIN:
                frame = image;
                break;

            case TYPE_TRAP:
                frame = null;
                break;

            case TYPE_BUMP:
                frame = null;
                break;

            case TYPE_ROCK:
                frame = image;
                break;

            case TYPE_COIN:
                frame = image;
                break;

            case TYPE_FLAG:
                frame = image;
                break;
        }

        // 初始化位置和状态
        position = new Vector2();
        position.x = x;
        position.y = y;

        segment = -1; // 默认不可见
        lastSegment = -1;
        // range and speed are derived once from the world's last slice distance; range bounds the
        // s accepted in updateTrackPosition.
        range = w.sliceDistances[LAST_SEGMENT] + Geometry.byDifficulty(3, 0);
        visible = true;
        speed = 4 + Geometry.isqrt(range);
    }

    // 清除图像资源
    public void clearFrame() {
        frame = null;
    }

    // 设置图像资源
    public void setFrame(Gauge image) {
        frame = image;
    }

    // 获取物体类型
    public byte getType() {
        return type;
    }

    public void updatePosition(Ray rLeft, Ray rRight) {
        updateTrackPosition(rLeft, rRight);
    }

    // 更新物体在赛道上的位置
    protected void updateTrackPosition(Ray rLeft, Ray rRight) {
        // 计算物体相对于赛道的位置（两个方向都以rRight的起点为基准）
        int s = ((position.x - rRight.origin.x) * rRight.direction.y)
                - ((position.y - rRight.origin.y) * rRight.direction.x) >> 8;

        // s is the cross product with rRight's direction shifted down 8 bits; a negative s or one
        // past range puts the object out of view.
        if (s < 0 || s > range) {
            segment = -1; // 不在赛道上
        } else {
            int t = ((position.x - rRight.origin.x) * rLeft.direction.y)
                    - ((position.y - rRight.origin.y) * rLeft.direction.x) >> 8;
            // The sideways band is ±(768 + 8 × 64) = ±1280; outside it the object is hidden.
            // Inside it, t maps to screenX so that t of -768, 0 and 768 land at 0, viewWidth/2 and
            // viewWidth, then shifts by half the difference between view and screen width.
            if (t < -768 - SLOT_WIDTH * 64 || t > 768 + SLOT_WIDTH * 64) {
                segment = -1; // 不在道路宽度内
            } else {
                // 确定空间段
                if (lastSegment != -1) {
                    // 从上一帧所在段开始搜索
                    if (s > world.sliceDistances[lastSegment]) {
                        // The search runs forward from lastSegment to the first slice farther than
                        // s; if none is farther, the object sits in row 25.
                        segment = LAST_SEGMENT;
                        for (int loop = lastSegment; loop < 26; loop++) {
                            if (world.sliceDistances[loop] > s) {
                                segment = loop;
                                break;
                            }
                        }
                    } else {
                        // The search runs back from lastSegment to the last slice nearer than s
                        // and takes the row after it, capped at 26; if none is nearer, the row is
                        // 0.
                        segment = MIN_INDEX;
                        for (int loop = lastSegment; loop >= 0; loop--) {
                            if (world.sliceDistances[loop] < s) {
                                segment = loop + 1;
                                if (segment >= 26) {
                                    segment = 26;
                                }
                                break;
                            }
                        }
                    }
                } else {
                    // With no previous row the search starts at 0 and takes the first slice
                    // farther than s, or row 25.
                    segment = LAST_SEGMENT; // 默认在最后一段
                    // 从头搜索所在段
                    for (int loop = MIN_INDEX; loop < 26; loop++) {
                        if (world.sliceDistances[loop] > s) {
                            segment = loop;
                            break;
                        }
                    }
                }
                // 计算屏幕X坐标
                screenX = ((t + 768) * world.viewWidth / 6 >> 8)
                        - (world.viewWidth - world.screenWidth) / 2;
            }
        }
        // Stored even when -1, so the next call falls back to the full search from row 0.
        lastSegment = segment; // 更新上一位置
    }

    // 绘制物体
    public void draw(Graphics g, int[] zX, int[] zY, int camX, int camY) {
        if (segment >= 0) {
            // d counts rows from the far end, and percent grows for nearer rows: segment 0 gives d
            // 25 and percent 96, while segment 25 gives 0.
            int d = LAST_SEGMENT - segment;

            // Example with viewWidth 176, camX and zX[d] of 0, and segmentScales 88: the centre is
            // 88, and screenX 120 becomes 88 + 32 × 44 / 88 = 104.
            int z = camX + zX[d] + world.viewWidth / 2; // 中心X坐标
            z = z + (screenX - z) * (world.segmentScales[segment] / 2)
                    / (world.viewWidth / 2); // 调整X坐标

            int percent = d * 100 / 26; // 计算绘制进度百分比
            // Types without a case here, such as TYPE_COIN and TYPE_BOMB, draw nothing.
            switch (type) {
                case TYPE_PLAIN:
                    // 绘制普通图片
                    // 近处时向屏幕边缘扩展
                    if (percent > 50) {
                        // Near objects are pushed outward from the screen centre by 5/12 of their
                        // offset; for example, screenWidth 176 and z 120 give 133.
                        z += ((z - world.screenWidth / 2) * 5) / 12; // 向边缘扩展
                    }
                    // The Gauge picks its variant for this percent; the sprite is centred on z
                    // with its bottom on the row's base line, zY + 23.
                    frame.selectVariant(percent);
                    frame.draw(g, z - frame.getWidth() / 2,
                            camY + zY[d] + 23 - frame.getHeight());
                    break;

                case TYPE_TRAP:
                    // Three icon sizes by nearness: percent over 50, over 20, and the rest.
                    if (percent > 50) {
                        int y = camY + zY[d] + 23 - 25;
                        // 大图标
                        g.setColor(255, 240, 0);
                        g.fillRect(z + 1, y + 1, 23, 23);
                        g.setColor(0);
                        g.drawRect(z + 1, y + 1, 23, 23);
                        g.fillRect(z + 18, y + 9, 3, 13);
                        g.fillRect(z + 11, y + 7, 9, 4);
                        g.fillRect(z + 10, y + 3, 1, 13);
                        g.fillRect(z + 9, y + 4, 1, 11);
                        g.fillRect(z + 8, y + 5, 1, 9);
                        g.fillRect(z + 7, y + 6, 1, 7);
                        g.fillRect(z + 6, y + 7, 1, 5);
                        g.fillRect(z + 5, y + 8, 1, 3);
                        g.fillRect(z + 4, y + 9, 1, 1);
                    } else if (percent > 20) {
                        int y = camY + zY[d] + 23 - 18;
                        // 小图标
                        g.setColor(255, 240, 0);
                        g.fillRect(z + 1, y + 1, 16, 16);
                        g.setColor(0);
                        g.drawRect(z + 1, y + 1, 16, 16);
                        g.fillRect(z + 8, y + 5, 6, 3);
                        g.fillRect(z + 13, y + 6, 2, 9);
                        g.fillRect(z + 7, y + 2, 1, 9);
                        g.fillRect(z + 6, y + 3, 1, 7);
                        g.fillRect(z + 5, y + 4, 1, 5);
                        g.fillRect(z + 4, y + 5, 1, 3);
                        g.fillRect(z + 3, y + 6, 1, 1);
                    } else {
                        int y = camY + zY[d] + 23 - 8;
                        // 微小图标
                        g.setColor(255, 240, 0);
                        g.fillRect(z + 1, y + 1, 6, 6);
                        g.setColor(0);
                        g.drawRect(z + 1, y + 1, 6, 6);
                        g.fillRect(z + 2, y + 2, 4, 1);
                        g.fillRect(z + 5, y + 3, 1, 3);
                        g.fillRect(z + 3, y + 1, 1, 3);
                    }

                    break;

                case TYPE_BUMP:
                    // 与TYPE_TRAP相同的图标，左右镜像
                    if (percent > 50) {
                        int y = camY + zY[d] + 23 - 25;
                        // 大图标
                        g.setColor(255, 240, 0);
                        g.fillRect(z + 1, y + 1, 23, 23);
                        g.setColor(0);
                        g.drawRect(z + 1, y + 1, 23, 23);
                        // Each x offset is reflected as icon size minus offset minus rectangle
                        // width (25 here, 18 and 8 below), which mirrors the TYPE_TRAP shapes.
                        g.fillRect(z + 25 - 18 - 3, y + 9, 3, 13);
                        g.fillRect(z + 25 - 11 - 9, y + 7, 9, 4);
                        g.fillRect(z + 25 - 10 - 1, y + 3, 1, 13);
                        g.fillRect(z + 25 - 9 - 1, y + 4, 1, 11);
                        g.fillRect(z + 25 - 8 - 1, y + 5, 1, 9);
                        g.fillRect(z + 25 - 7 - 1, y + 6, 1, 7);
                        g.fillRect(z + 25 - 6 - 1, y + 7, 1, 5);
                        g.fillRect(z + 25 - 5 - 1, y + 8, 1, 3);
                        g.fillRect(z + 25 - 4 - 1, y + 9, 1, 1);
                    } else if (percent > 20) {
                        int y = camY + zY[d] + 23 - 18;
                        // 小图标
                        g.setColor(255, 240, 0);
                        g.fillRect(z + 1, y + 1, 16, 16);
                        g.setColor(0);
                        g.drawRect(z + 1, y + 1, 16, 16);
                        g.fillRect(z + 18 - 8 - 6, y + 5, 6, 3);
                        g.fillRect(z + 18 - 13 - 2, y + 6, 2, 9);
                        g.fillRect(z + 18 - 7 - 1, y + 2, 1, 9);
                        g.fillRect(z + 18 - 6 - 1, y + 3, 1, 7);
                        g.fillRect(z + 18 - 5 - 1, y + 4, 1, 5);
                        g.fillRect(z + 18 - 4 - 1, y + 5, 1, 3);
                        g.fillRect(z + 18 - 3 - 1, y + 6, 1, 1);
                    } else {
                        int y = camY + zY[d] + 23 - 8;
                        // 微小图标
                        g.setColor(255, 240, 0);
                        g.fillRect(z + 1, y + 1, 6, 6);
                        g.setColor(0);
                        g.drawRect(z + 1, y + 1, 6, 6);
                        g.fillRect(z + 8 - 2 - 4, y + 2, 4, 1);
                        g.fillRect(z + 8 - 5 - 1, y + 3, 1, 3);
                        g.fillRect(z + 8 - 3 - 1, y + 1, 1, 3);
                    }
                    break;

                case TYPE_ROCK:
                    frame.selectVariant(percent);
                    frame.draw(g, z - frame.getWidth() / 2,
                            camY + zY[d] + 23 - frame.getHeight());
                    break;

                case TYPE_FLAG:
                    {
                        int y = camY + zY[d] + 23 - 8;
                        // Flags under 20 percent use a small drawn mark instead of the image.
                        if (percent < 20) {
                            // 远处用简单图形代替
                            g.setColor(255, 255, 255);
                            g.fillRect(z + 1, y + 1, 6, 6);
                            g.setColor(255, 0, 0);
                            g.drawLine(z + 2, y + 3, z + 3, y + 2);
                            g.drawLine(z + 3, y + 2, z + 4, y + 3);
                        } else {
                            frame.selectVariant(percent);
                            frame.draw(g, z - frame.getWidth() / 2, camY + zY[d] + 23
                                    - frame.getHeight());
                        }
                    }
                    break;
            }
        }
    }
}
