/*
 * Keeps one image current for drawing: the constructor loads a default, addVariant registers
 * threshold/image pairs, and selectVariant picks the current one for a value, which draw, getWidth
 * and getHeight then use.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image that swaps between registered variants according to a value
 * in the range 0..100; the variant whose threshold is nearest wins.
 */
public class Gauge {

    private Image defaultImage = null;
    private Image currentImage = null;
    private int[] thresholds = new int[4];
    /**
     * Parallel to thresholds by index; both have four slots, so count must be below 4 before each
     * addVariant.
     */
    private Image[] variants = new Image[4];
    private int count = 0;

    public Gauge(int imageId) {
        defaultImage = currentImage = Racing.loadImage(imageId);
    }

    public void draw(Graphics g, int x, int y) {
        g.drawImage(currentImage, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public void addVariant(int threshold, int imageId) {
        thresholds[count] = threshold;
        variants[count] = Racing.loadImage(imageId);
        count++;
    }

    public void selectVariant(int value) {
        if (value < 0) {
            value = 0;
        } else if (value > 100) {
            value = 100;
        }

        // Starting at the distance to 100 means a variant wins only when it is strictly nearer
        // than 100 is. For example, value 40 with threshold 90 gives 50 < 60 and wins, but value
        // 100 starts at 0 and always keeps the default. Ties keep the earlier variant.
        int bestDistance = 100 - value;
        int bestIndex = -1;
        for (int i = 0; i < count; i++) {
            if (Math.abs(thresholds[i] - value) < bestDistance) {
                bestDistance = Math.abs(thresholds[i] - value);
                bestIndex = i;
            }
        }

        if (bestIndex == -1) {
            currentImage = defaultImage;
        } else {
            currentImage = variants[bestIndex];
        }
    }

    public int getWidth() {
        return null != currentImage ? currentImage.getWidth() : 0;
    }

    public int getHeight() {
        return null != currentImage ? currentImage.getHeight() : 0;
    }
}
