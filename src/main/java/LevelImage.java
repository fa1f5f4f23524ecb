/*
 * Holds a base image plus up to four alternates tied to levels, and draws whichever image
 * selectImage last chose, anchored at its top-left corner.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelImage {
    private Image baseImage;

    private Image currentImage;

    private int[] levels;

    private Image[] levelImages;

    private int n_levels;

    public LevelImage(int imageCode) {
	baseImage = currentImage = Racing.loadImage(imageCode);
	levels = new int[4];
	levelImages = new Image[4];
	n_levels = 0;
    }

    public void draw(Graphics g, int x, int y) {
	g.drawImage(currentImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Each call takes the next free slot; the arrays have four slots, so at most four alternates
     * fit.
     */
    public void addImage(int level, int imageCode) {
	levels[n_levels] = level;
	levelImages[n_levels] = Racing.loadImage(imageCode);
	n_levels++;
    }

    public void selectImage(int level) {
	if (level<0) {
	    level = 0;
	} else if (level>100) {
	    level = 100;
	}
	// The best distance starts at 100-level, so an alternate must be strictly closer than that,
	// and at level 100 the base image always wins; e.g. levels 25 and 75 with level 60 pick 75.
	int mindiff = 100-level;
	int mini = -1;
	for (int i=0; i<n_levels; i++) {
	    if (Math.abs(levels[i]-level)<mindiff) {
		mindiff = Math.abs(levels[i]-level);
		mini = i;
	    }
	}
	if (mini==-1) {
	    currentImage = baseImage;
	} else {
	    currentImage = levelImages[mini];
	}
    }

    /**
     * Returns 0 when there is no current image.
     */
    public int getWidth() {
	if (null!=currentImage) {
	    return currentImage.getWidth();
	} else {
	    return 0;
	}
    }

    public int getHeight() {
	if (null!=currentImage) {
	    return currentImage.getHeight();
	} else {
	    return 0;
	}
    }
}
