/*
 * Places a roadside object, given by a world position, into the rows of a perspective road view,
 * and draws it there by kind. update calls computePosition, which measures the object's depth
 * along the track segment and its side offset from the player's segment, then picks the matching
 * screen row from screen.segmentDepths. draw uses that row and offset to scale the object toward
 * the road edges and paint either an image or a sign built from rectangles. update must run before
 * draw, since segment starts at -1 and draw paints nothing while it stays negative.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
	/**
	 * Screen row found by the last computePosition, searched from the near end of
	 * screen.segmentDepths, or -1 when the object is out of view.
	 */
	protected int segment;
	/**
	 * Screen x at full road width, where a side offset of 0 maps to screenWidth/2.
	 */
	protected int offsetX;
	protected LevelImage image;
	protected LevelImage imageA, imageB;
	public Point position;
	/**
	 * Farthest depth still shown: the depth of the last row plus MathUtil.fixed(3, 0).
	 */
	protected int range;
	/**
	 * Row from the previous update, where the next row search starts; -1 makes it scan from row 0.
	 */
	protected int lastSegment;
	protected int span;
	protected byte kind;
	/**
	 * showFirst flips on each kind 3 draw that shows an overlay, so imageA and imageB take turns
	 * from frame to frame.
	 */
	protected boolean showFirst, hasSecond;
	protected GameScreen screen;

	public Actor(GameScreen screen, byte kind, LevelImage image, int x, int y) {
		this.screen = screen;
		this.kind = kind;
		// Kinds 1 and 2 are painted from rectangles and keep no image; kind 4 keeps its image, but
		// draw paints nothing for it.
		switch (this.kind) {
		case 0:
			this.image = image;
			break;
		case 1:
		case 2:
			this.image = null;
			break;
		case 3:
			this.image = image;
			break;
		case 4:
			this.image = image;
			break;
		case 5:
			this.image = image;
			break;
		}

		position = new Point();
		position.x = x;
		position.y = y;

		segment = -1;
		lastSegment = -1;
		range = screen.segmentDepths[35] + MathUtil.fixed(3, 0);
		imageA = null;
		imageB = null;
		hasSecond = false;
		showFirst = true;
		span = 4 + MathUtil.toInt(range);
	}

	public void setImage(LevelImage image) {
		this.image = image;
	}

	public byte getKind() {
		return kind;
	}

	/**
	 * Sets the two overlays that only kind 3 draws, and resets the turn so imageA comes first.
	 */
	public void setImages(LevelImage a, LevelImage b) {
		hasSecond = true;
		imageA = a;
		imageB = b;
		showFirst = true;
	}

	public void update(Segment own, Segment track) {
		computePosition(own, track);
	}

	protected void computePosition(Segment own, Segment track) {
		int x = position.x - track.origin.x;
		int y = position.y - track.origin.y;
		// Cross product with the track direction, shifted right by 8, gives the depth ahead of
		// track.origin in the same units as segmentDepths.
		int rx = x * track.direction.y - y * track.direction.x >> 8;
		if (rx < 0 || rx > range) {
			segment = -1;
		} else {
			int rxOwn = x * own.direction.y - y * own.direction.x >> 8;
			// The same cross product against the player's own segment gives the side offset;
			// anything beyond 5*256 either way is hidden.
			if (rxOwn < -(5 * 256) || rxOwn > 5 * 256) {
				segment = -1;
			} else {
				int s = -1;
				// The search starts from last frame's row because the depth changes little between
				// frames. If no row qualifies, s is the farthest row going out or row 0 coming in.
				if (lastSegment != -1) {
					if (rx > screen.segmentDepths[lastSegment]) {
						s = 35;
						for (int i = lastSegment; i < 36; i++) {
							if (screen.segmentDepths[i] > rx) {
								s = i;
								break;
							}
						}
					} else {
						s = 0;
						for (int i = lastSegment; i >= 0; i--) {
							if (screen.segmentDepths[i] < rx) {
								s = i + 1;
								if (s >= 36) {
									s = 36;
								}
								break;
							}
						}
					}
				} else {
					s = 35;
					for (int i = 0; i < 36; i++) {
						if (screen.segmentDepths[i] > rx) {
							s = i;
							break;
						}
					}
				}

				segment = s;
				// Shifts the offset by 3*256 so six units span roadWidth, then recentres on the
				// screen. With rxOwn = 0: 768*roadWidth/6 >> 8 = roadWidth/2, and subtracting
				// (roadWidth - screenWidth)/2 gives screenWidth/2.
				offsetX = (rxOwn + 3 * 256) * screen.roadWidth / 6;
				offsetX >>= 8;
				offsetX -= (screen.roadWidth - screen.screenWidth) / 2;
			}
		}
		lastSegment = segment;
	}

	public void draw(Graphics g, int[] laneScreenX, int[] laneScreenY, int cameraX, int cameraY) {
		if (segment >= 0) {
			// The lane arrays run in the opposite order to rows, so row 0 uses entry 35.
			int d = 35 - segment;
			int i = laneScreenX[d] + cameraX + screen.roadWidth / 2;
			// Pulls x from the lane centre toward offsetX by the row's half width over the full
			// half width, so far rows squeeze objects toward the middle.
			i = (offsetX - i) * (screen.segmentWidths[segment] / 2) / (screen.roadWidth / 2) + i;
			int i2 = 55 + cameraY + laneScreenY[d];
			// Closeness as a percentage: row 0 gives 35*100/36 = 97, row 35 gives 0. This sets the
			// image size and chooses which sign to draw.
			int k = d * 100 / 36;
			switch (kind) {
			default:
				break;

			case 0:
				if (k > 50) {
					// Past halfway, moves the object a further 5/12 of its distance from the
					// screen centre outward.
					i += (i - screen.screenWidth / 2) * 5 / 12;
				}
				image.selectImage(k);
				image.draw(g, i - image.getWidth() / 2, i2 - image.getHeight());
				break;

			case 1:
				if (k > 50) {
					int j = i2 - 25;
					g.setColor(0xfff000);
					g.fillRect(i + 1, j + 1, 23, 23);
					g.setColor(0);
					g.drawRect(i + 1, j + 1, 23, 23);
					g.fillRect(i + 18, j + 9, 3, 13);
					g.fillRect(i + 11, j + 7, 9, 4);
					g.fillRect(i + 10, j + 3, 1, 13);
					g.fillRect(i + 9, j + 4, 1, 11);
					g.fillRect(i + 8, j + 5, 1, 9);
					g.fillRect(i + 7, j + 6, 1, 7);
					g.fillRect(i + 6, j + 7, 1, 5);
					g.fillRect(i + 5, j + 8, 1, 3);
					g.fillRect(i + 4, j + 9, 1, 1);
				} else if (k > 20) {
					int j = i2 - 18;
					g.setColor(255, 240, 0);
					g.fillRect(i + 1, j + 1, 16, 16);
					g.setColor(0);
					g.drawRect(i + 1, j + 1, 16, 16);
					g.fillRect(i + 8, j + 5, 6, 3);
					g.fillRect(i + 13, j + 6, 2, 9);
					g.fillRect(i + 7, j + 2, 1, 9);
					g.fillRect(i + 6, j + 3, 1, 7);
					g.fillRect(i + 5, j + 4, 1, 5);
					g.fillRect(i + 4, j + 5, 1, 3);
					g.fillRect(i + 3, j + 6, 1, 1);
				} else {
					int j = i2 - 8;
					g.setColor(255, 240, 0);
					g.fillRect(i + 1, j + 1, 6, 6);
					g.setColor(0);
					g.drawRect(i + 1, j + 1, 6, 6);
					g.fillRect(i + 2, j + 2, 4, 1);
					g.fillRect(i + 5, j + 3, 1, 3);
					g.fillRect(i + 3, j + 1, 1, 3);
				}
				break;

			case 2:
				// mirrored version of the kind 1 sign
				if (k > 50) {
					final int w = 23;
					final int o = 1;
					int j = i2 - 25;
					g.setColor(255, 240, 0);
					g.fillRect(i + o, j + o, w, w);
					g.setColor(0);
					g.drawRect(i + o, j + o, w, w);
					g.fillRect(i + w + 2 * o - 18 - 3, j + 9, 3, 13);
					g.fillRect(i + w + 2 * o - 11 - 9, j + 7, 9, 4);
					g.fillRect(i + w + 2 * o - 10 - 1, j + 3, 1, 13);
					g.fillRect(i + w + 2 * o - 9 - 1, j + 4, 1, 11);
					g.fillRect(i + w + 2 * o - 8 - 1, j + 5, 1, 9);
					g.fillRect(i + w + 2 * o - 7 - 1, j + 6, 1, 7);
					g.fillRect(i + w + 2 * o - 6 - 1, j + 7, 1, 5);
					g.fillRect(i + w + 2 * o - 5 - 1, j + 8, 1, 3);
					g.fillRect(i + w + 2 * o - 4 - 1, j + 9, 1, 1);
				} else if (k > 20) {
					final int w = 16;
					final int o = 1;
					int j = i2 - 18;
					g.setColor(255, 240, 0);
					g.fillRect(i + o, j + o, w, w);
					g.setColor(0);
					g.drawRect(i + o, j + o, w, w);
					g.fillRect(i + w + 2 * o - 8 - 6, j + 5, 6, 3);
					g.fillRect(i + w + 2 * o - 13 - 2, j + 6, 2, 9);
					g.fillRect(i + w + 2 * o - 7 - 1, j + 2, 1, 9);
					g.fillRect(i + w + 2 * o - 6 - 1, j + 3, 1, 7);
					g.fillRect(i + w + 2 * o - 5 - 1, j + 4, 1, 5);
					g.fillRect(i + w + 2 * o - 4 - 1, j + 5, 1, 3);
					g.fillRect(i + w + 2 * o - 3 - 1, j + 6, 1, 1);
				} else {
					final int w = 6;
					final int o = 1;
					int j = i2 - 8;
					g.setColor(255, 240, 0);
					g.fillRect(i + o, j + o, w, w);
					g.setColor(0);
					g.drawRect(i + o, j + o, w, w);
					g.fillRect(i + w + 2 * o - 2 - 4, j + 2, 4, 1);
					g.fillRect(i + w + 2 * o - 5 - 1, j + 3, 1, 3);
					g.fillRect(i + w + 2 * o - 3 - 1, j + 1, 1, 3);
				}
				break;

			case 3:
				image.selectImage(k);
				image.draw(g, i - image.getWidth() / 2, i2 - image.getHeight());
				// Overlays show only from k 65 up, which means row 12 or nearer.
				if (k >= 65) {
					if (imageA != null && showFirst) {
						imageA.draw(g, i - 10 - imageA.getWidth() / 2, i2 - imageA.getHeight() - 44);
					} else if (imageB != null && !showFirst) {
						imageB.draw(g, i - 10 - imageB.getWidth() / 2, i2 - imageB.getHeight() - 40);
					}
					showFirst = !showFirst;
				}
				break;

			case 5:
				int j = i2 - 8;
				// Very far kind 5 objects are a small white square with red lines rather than the
				// image.
				if (k < 20) {
					g.setColor(0xFFFFFF);
					g.fillRect(i + 1, j + 1, 6, 6);
					g.setColor(0xFF0000);
					g.drawLine(i + 2, j + 3, i + 3, j + 2);
					g.drawLine(i + 3, j + 2, i + 4, j + 3);
				} else {

					image.selectImage(k);
					image.draw(g, i - image.getWidth() / 2, i2 - image.getHeight());
				}
				break;
			}
		}
	}
}
