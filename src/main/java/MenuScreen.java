/*
 * Runs every menu-side screen on one full-screen canvas: splash (state 0), item list (1), wrapped
 * text (2), best times (3), track select (4) and results (5). Each show method sets the state and
 * its data, installs soft keys, registers the canvas as command listener and makes it current on
 * racing.display. Keys and soft-key commands both end in keyPressed, which moves the selection,
 * scroll or track and repaints, or reports to racing.onEvent and sets done. After that, input,
 * painting and the splash timeout do nothing.
 */
import com.hellomoto.fullscreen.FullCn;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends FullCn implements CommandListener {
    /**
     * Picks both the key handling and the paint branch; the values 0 to 5 are set only by the show
     * methods.
     */
    protected int state;

    protected Racing racing;

    protected String title;

    protected String[] items;

    /**
     * Highlighted item in the list screen; it is also passed with the exit events of the track,
     * best-time and results screens.
     */
    protected int selectedIndex;

    /**
     * Rows of items or text that fit under the title; computed by showMenu and showText.
     */
    protected int visibleRows;

    /**
     * Index of the first row drawn; the scroll steps keep it between 0 and
     * items.length-visibleRows.
     */
    protected int scrollOffset;

    /**
     * Set once an event has gone to racing; from then on the screen ignores keys and stops
     * painting.
     */
    protected boolean done;

    /**
     * Splash picture in state 0 or the picture of the selected track in state 4.
     */
    Image image;
    protected Timer timer;

    /**
     * Indexes into Racing.menuCommands for the two soft keys, or -1 when a key has no command; the
     * matching exit events fire only when the index is set.
     */
    protected int leftCommandIndex;
    protected int rightCommandIndex;

    protected static Font normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    protected static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public MenuScreen(Racing r) {
        racing = r;
        leftCommandIndex = -1;
        rightCommandIndex = -1;
    }

    public void showSplash() {
	state = 0;
	image = Racing.loadImage(115);
	// The splash has no soft keys; it ends on the first key press or when the timer fires after
	// RaceState.TITLE_DELAY_MS.
	rightCommandIndex = -1;
	leftCommandIndex = -1;
	timer = new Timer();
	timer.schedule(new TimerTask() {
		public void run() {
		    onSplashTimeout();
		}
	    }, RaceState.TITLE_DELAY_MS);
	setCommandListener(this);
	racing.display.setCurrent(this);
    }

    public void showMenu(String title, String[] items, int selectedIndex, int leftCommand, int rightCommand) {
        state = 1;
        this.title = title;
        this.items = items;
        this.selectedIndex = selectedIndex;
        scrollOffset = 0;
	// Rows that fit in the 126 pixels left for text, less the title band when there is one; with a
	// 14-pixel normal font and a 15-pixel bold font, (126-17)/14 gives 7 rows, or 9 without a
	// title.
	if (null!=title) {
	    // 126 = height available for the text lines
	    // 2+boldFont.getHeight() = title height
	    visibleRows = (126-(2+boldFont.getHeight()))/normalFont.getHeight();
	} else {
	    // 126 = height available for the text lines
	    visibleRows = 126/normalFont.getHeight();
	}
        setSoftKeys(leftCommand, rightCommand);
        setCommandListener(this);
        racing.display.setCurrent(this);
        repaint();
    }


    public void showText(String title, String filename, int leftCommand, int rightCommand) {
	state = 2;
	this.title = title;
	String text = Racing.readUtfResource(filename);
	if (null!=title) {
	    // 126 = height available for the text lines
	    // 2+boldFont.getHeight() = title height
	    visibleRows = (126-(2+boldFont.getHeight()))/normalFont.getHeight();
	} else {
	    // 126 = height available for the text lines
	    visibleRows = 126/normalFont.getHeight();
	}
	// The wrapped lines replace items, which the text branches of keyPressed and paint scroll
	// through with scrollOffset.
	wrapText(text);
	scrollOffset = 0;
	setSoftKeys(leftCommand, rightCommand);
	setCommandListener(this);
	racing.display.setCurrent(this);
	repaint();
    }

    public void showBestTimes(int leftCommand, int rightCommand) {
        state = 3;
	setSoftKeys(leftCommand, rightCommand);
	setCommandListener(this);
	racing.display.setCurrent(this);
    }

    public void showTrackSelect(int leftCommand, int rightCommand) {
        state = 4;
        // Loaded before the canvas is shown, so the first paint already has the current track's
        // picture.
        loadTrackImage();
	setSoftKeys(leftCommand, rightCommand);
	setCommandListener(this);
	racing.display.setCurrent(this);
    }

    public void showResults(int leftCommand, int rightCommand) {
        state = 5;
	setSoftKeys(leftCommand, rightCommand);
	setCommandListener(this);
	racing.display.setCurrent(this);
    }

    protected void loadTrackImage() {
	image = null;
	image = Racing.loadImage(GameData.trackImages[GameData.selectedTrack]);
    }

    /**
     * Greedy word wrap to 104 pixels in normalFont: carriage returns become spaces, each newline
     * starts a paragraph, and a paragraph that fits stays whole. A longer paragraph is filled word
     * by word, and a new line starts when the next word would pass the width. A word wider than
     * 104 pixels stays unbroken on a line of its own.
     */
    protected void wrapText(String text) {
        Vector v = new Vector();
        int width = 104;
        text = text.replace('\r', ' ');
        String[] pars = split(text, '\n');
        for (int i=0; i<pars.length; i++) {
            if (normalFont.stringWidth(pars[i])>width) {
                String[] words = split(pars[i], ' ');
                StringBuffer line = new StringBuffer(words[0]);
                for (int j=0; j<words.length-1; j++) {
                    int w;
                    if (line.length()==0) {
                        w = normalFont.stringWidth(words[j+1]);
                    } else {
                        w = normalFont.stringWidth(line.toString()+" "+words[j+1]);
                    }
                    if (w>width) {
                        v.addElement(line.toString());
                        line = new StringBuffer();
                    }
                    if (line.length()==0) {
                        line.append(words[j+1]);
                    } else {
                        line.append(" "+words[j+1]);
                    }
                }
                v.addElement(line.toString());
                line = new StringBuffer();
            } else {
                v.addElement(pars[i]);
            }
        }
        String[] lines = new String[v.size()];
        for (int i=0; i<v.size(); i++) {
            lines[i] = (String)v.elementAt(i);
        }
        items = lines;
    }

    /**
     * Splits at every separator and keeps empty pieces, so "a,,b" on ',' gives a, an empty string
     * and b. A trailing separator adds a final empty string, text without the separator gives one
     * element, and null input returns null.
     */
    public static String[] split(String original, char separator) {
        if (original == null) {
            return null;
        }
        Vector nodes = new Vector();
        int index = original.indexOf(separator);
        while(index >= 0) {
            nodes.addElement(original.substring(0, index));
            original = original.substring(index + 1);
            index = original.indexOf(separator);
        }
        nodes.addElement(original);
        String[] result = new String[nodes.size()];
        if (nodes.size() > 0) {
            for(int loop = 0; loop < nodes.size(); loop++) {
                result[loop] = (String)nodes.elementAt(loop);
            }
        }
        return result;
    }


    /**
     * Soft-key commands become key codes 9 and 10 and run through keyPressed, so racing.keyMap
     * decides which action each one triggers.
     */
    public void commandAction(Command c, Displayable od) {
        if (-1!=leftCommandIndex && c==Racing.menuCommands[leftCommandIndex]) {
            keyPressed(9);
        } else if (-1!=rightCommandIndex && c==Racing.menuCommands[rightCommandIndex]) {
            keyPressed(10);
        }
    }

    /**
     * In every state, actions 4 and 5 send event 1 only when a left command is set, and action 6
     * sends event 2 only when a right command is set; both set done.
     */
    protected synchronized void keyPressed(int keyCode) {
	if (done) {
	    return;
	}
        int keyAction = racing.keyMap.getAction(keyCode);
	switch (state) {
	case 0:
	    if (null!=timer) {
		timer.cancel();
		timer = null;
	    }
	    image = null;
	    racing.onEvent(0, null);
	    done = true;
	    break;
	case 1:
	    switch (keyAction) {
	    // Action 0 moves the highlight forward and scrolls it onto the last visible row, wrapping
	    // from the last item to the first; with 10 items and 7 rows, moving from 6 to 7 sets
	    // scrollOffset to 1.
	    case 0:
		if (selectedIndex<items.length-1) {
		    selectedIndex++;
		    if (selectedIndex>=scrollOffset+visibleRows && visibleRows<items.length) {
			scrollOffset = selectedIndex-visibleRows+1;
		    }
		    repaint();
		} else {
		    selectedIndex = 0;
		    scrollOffset = 0;
		    repaint();
		}
		break;
	    // Action 1 moves back and pulls scrollOffset up to the highlight, wrapping from item 0 to
	    // the last item shown on the bottom row; with 10 items and 7 rows the offset becomes 3.
	    case 1:
		if (selectedIndex>0) {
		    selectedIndex--;
		    if (scrollOffset>selectedIndex) {
			scrollOffset = selectedIndex;
		    }
		    repaint();
		} else {
		    selectedIndex = items.length-1;
		    if (items.length>visibleRows) {
			scrollOffset = selectedIndex-visibleRows+1;
		    }
		    repaint();
		}
		break;
	    case 4:
	    case 5:
		if (-1!=leftCommandIndex) {
		    racing.onEvent(1, new Integer(selectedIndex));
                    done = true;
		}
		break;
	    case 6:
		if (-1!=rightCommandIndex) {
		    racing.onEvent(2, new Integer(selectedIndex));
		    done = true;
		}
		break;
	    }
	    break;
	case 2:
	    switch (keyAction) {
	    case 0:
		if (scrollOffset+visibleRows<items.length) {
		    scrollOffset++;
		    repaint();
		}
		break;
	    case 1:
		if (scrollOffset>0) {
		    scrollOffset--;
		    repaint();
		}
		break;
	    // Paging moves visibleRows-1 lines so that one line stays on screen, and it stops at
	    // either end; with 20 lines and 7 rows, paging forward from 0 gives 6, then 12, then 18,
	    // which is clamped to 13.
	    case 2:
		if (scrollOffset>0) {
		    scrollOffset -= visibleRows-1;
		    if (scrollOffset<0) {
			scrollOffset = 0;
		    }
		    repaint();
		}
		break;
	    case 3:
		if (scrollOffset+visibleRows<items.length) {
		    scrollOffset += visibleRows-1;
		    if (scrollOffset+visibleRows>items.length) {
			scrollOffset = items.length-visibleRows;
		    }
		    repaint();
		}
		break;
	    case 4:
	    case 5:
		if (-1!=leftCommandIndex) {
		    racing.onEvent(1, null);
		    done = true;
		}
		break;
	    case 6:
		if (-1!=rightCommandIndex) {
		    racing.onEvent(2, null);
		    done = true;
		}
		break;
	    }
	    break;
	// Actions 2 and 3 step GameData.selectedTrack down or up, wrapping across
	// RaceState.TRACK_COUNT; the exit events pass the last menu selectedIndex, not the track.
	case 3:
	    switch (keyAction) {
	    case 2:
		GameData.selectedTrack--;
		if (GameData.selectedTrack<0) {
		    GameData.selectedTrack = RaceState.TRACK_COUNT-1;
		}
		repaint();
		break;
	    case 3:
		GameData.selectedTrack++;
		if (GameData.selectedTrack>=RaceState.TRACK_COUNT) {
		    GameData.selectedTrack = 0;
		}
		repaint();
		break;
	    case 4:
	    case 5:
		if (-1!=leftCommandIndex) {
		    racing.onEvent(1, new Integer(selectedIndex));
                    done = true;
		}
		break;
	    case 6:
		if (-1!=rightCommandIndex) {
		    racing.onEvent(2, new Integer(selectedIndex));
		    done = true;
		}
		break;
	    }
	    break;
	// Steps through the tracks as in state 3, but reloads the picture for each new track before
	// repainting.
	case 4:
	    switch (keyAction) {
	    case 2:
		GameData.selectedTrack--;
		if (GameData.selectedTrack<0) {
		    GameData.selectedTrack = RaceState.TRACK_COUNT-1;
		}
		loadTrackImage();
		repaint();
		break;
	    case 3:
		GameData.selectedTrack++;
		if (GameData.selectedTrack>=RaceState.TRACK_COUNT) {
		    GameData.selectedTrack = 0;
		}
		loadTrackImage();
		repaint();
		break;
	    case 4:
	    case 5:
		if (-1!=leftCommandIndex) {
		    racing.onEvent(1, new Integer(selectedIndex));
                    done = true;
		}
		break;
	    case 6:
		if (-1!=rightCommandIndex) {
		    racing.onEvent(2, new Integer(selectedIndex));
		    done = true;
		}
		break;
	    }
	    break;
	case 5:
	    switch (keyAction) {
	    case 4:
	    case 5:
		if (-1!=leftCommandIndex) {
		    racing.onEvent(1, new Integer(selectedIndex));
                    done = true;
		}
		break;
	    case 6:
		if (-1!=rightCommandIndex) {
		    racing.onEvent(2, new Integer(selectedIndex));
		    done = true;
		}
		break;
	    }
	    break;
	}
    }

    /**
     * Runs on the timer thread. The done check under the shared lock stops it from sending event 0
     * a second time after a key press has ended the splash and set timer to null.
     */
    protected synchronized void onSplashTimeout() {
        if (done) {
            return;
        }
        timer.cancel();
        timer = null;
        image = null;
        racing.onEvent(0, null);
        done = true;
    }

    /**
     * Draws a fixed 128 by 128 layout for the current state.
     */
    public synchronized void paint(Graphics g) {
	if (done) {
	    return;
	}
	switch (state) {
        case 0:
            g.setColor(0xffffff);
            g.fillRect(0, 0, 128, 128);
            g.drawImage(image, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
            break;
	case 1:
	    g.setColor(0xffffff);
	    g.fillRect(0, 0, 128, 128);
	    int y = 2;
	    g.setColor(0x000000);
	    if (null!=title) {
		g.setFont(boldFont);
		g.drawString(title, 64, 2, Graphics.TOP | Graphics.HCENTER);
		y += 2+boldFont.getHeight();
	    }
	    g.setFont(normalFont);
	    for (int i=scrollOffset; i<items.length && i<scrollOffset+visibleRows; i++) {
		// The highlighted item is drawn in black at the eight one-pixel offsets around its spot,
		// then in white on top, which gives white text with a black outline.
		if (i == selectedIndex) {
		    g.drawString(items[i], 9, y, Graphics.TOP | Graphics.LEFT);
		    g.drawString(items[i], 11, y, Graphics.TOP | Graphics.LEFT);
		    g.drawString(items[i], 10, y-1, Graphics.TOP | Graphics.LEFT);
		    g.drawString(items[i], 10, y+1, Graphics.TOP | Graphics.LEFT);
		    g.drawString(items[i], 9, y-1, Graphics.TOP | Graphics.LEFT);
		    g.drawString(items[i], 11, y-1, Graphics.TOP | Graphics.LEFT);
		    g.drawString(items[i], 9, y+1, Graphics.TOP | Graphics.LEFT);
		    g.drawString(items[i], 11, y+1, Graphics.TOP | Graphics.LEFT);
		    g.setColor(0xffffff);
		    g.drawString(items[i], 10, y, Graphics.TOP | Graphics.LEFT);
		    g.setColor(0x000000);
		} else {
		    g.drawString(items[i], 10, y, Graphics.TOP | Graphics.LEFT);
		}
		y += g.getFont().getHeight();
	    }
	    break;
	case 2:
	    g.setColor(0xffffff);
	    g.fillRect(0, 0, 128, 128);
	    y = 2;
	    g.setColor(0x000000);
	    if (null!=title) {
		g.setFont(boldFont);
		g.drawString(title, 64, 2, Graphics.TOP | Graphics.HCENTER);
		y += 2+boldFont.getHeight();
	    }
	    g.setFont(normalFont);
	    int startY = y;
	    for (int i=scrollOffset; i<items.length && i<scrollOffset+visibleRows; i++) {
		g.drawString(items[i], 10, y, Graphics.TOP | Graphics.LEFT);
		y += normalFont.getHeight();
	    }
	    // The scroll track runs down the right edge, and the thumb appears only when there are
	    // more lines than rows, scaled by track height over items.length. With a 96-pixel track,
	    // 20 lines, 7 rows and offset 13, the thumb starts 62 pixels down and is 33 long after
	    // integer truncation.
	    g.drawRect(124, startY-1, 2, visibleRows*normalFont.getHeight()-2);
	    if (items.length>visibleRows) {
	    	g.fillRect(125, startY+(scrollOffset*(visibleRows*normalFont.getHeight()-2)/items.length), 1, visibleRows*(visibleRows*normalFont.getHeight()-2)/items.length);
	    }
	    break;
	case 3:
	    // Best-Times panel
	    g.setColor(0xffffff);
	    g.fillRect(0, 0, 128, 128);
	    y = 2;
	    g.setColor(0x000000);
	    g.setFont(boldFont);
	    g.drawString("Mejores Tiempos", 64, y, Graphics.TOP | Graphics.HCENTER);
	    y += 2+boldFont.getHeight();
	    g.setFont(normalFont);
	    g.drawString("<", 10, y, Graphics.TOP | Graphics.LEFT);
	    g.drawString("Pista "+(GameData.selectedTrack+1), 64, y, Graphics.TOP | Graphics.HCENTER);
	    g.drawString(">", 118, y, Graphics.TOP | Graphics.RIGHT);
	    y += 2+normalFont.getHeight();
	    // One row per stored score of the selected track, with the name on the left and the
	    // formatted time right-aligned at x 118.
	    for (int i=0; i<GameData.scoreNames[GameData.selectedTrack].length; i++) {
		g.drawString(""+(i+1)+". "+GameData.scoreNames[GameData.selectedTrack][i],
			     10, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(Racing.formatTime(GameData.scoreTimes[GameData.selectedTrack][i]),
			     118, y, Graphics.TOP | Graphics.RIGHT);
		y+=normalFont.getHeight();
	    }
	    break;
	case 4:
	    // Track-Select panel
	    g.setColor(0x000000);
	    g.fillRect(0, 0, 128, 128);
	    y = 2;
	    g.setColor(0xffffff);
	    g.setFont(boldFont);
	    g.drawString("Elegir la pista", 64, y, Graphics.TOP | Graphics.HCENTER);
	    y += 2+boldFont.getHeight();
	    g.setFont(normalFont);
	    g.drawString("<", 10, y, Graphics.TOP | Graphics.LEFT);
	    g.drawString("Pista "+(GameData.selectedTrack+1), 64, y, Graphics.TOP | Graphics.HCENTER);
	    g.drawString(">", 118, y, Graphics.TOP | Graphics.RIGHT);
	    y += normalFont.getHeight();
	    // Shows entry 0 of the selected track's score table, with the track picture below it.
	    g.drawString("MT: "+Racing.formatTime(GameData.scoreTimes[GameData.selectedTrack][0])+", "+
			 GameData.scoreNames[GameData.selectedTrack][0], 64, y, Graphics.TOP | Graphics.HCENTER);
	    y += normalFont.getHeight();
	    g.drawImage(image, 64, y, Graphics.TOP | Graphics.HCENTER);
	    break;
	case 5:
	    // Results
	    g.setColor(0xffffff);
	    g.fillRect(0, 0, 128, 128);
	    y = 2;
	    g.setColor(0x000000);
	    g.setFont(boldFont);
	    g.drawString("Resultados", 64, 2, Graphics.TOP | Graphics.HCENTER);
	    y += 2+boldFont.getHeight();
	    g.setFont(normalFont);
	    g.drawString("Pista "+(GameData.selectedTrack+1), 64, y, Graphics.TOP | Graphics.HCENTER);
	    y += 2+normalFont.getHeight();
	    // Lists resultCount+1 entries; a time of -1 prints -NHT- in place of a formatted time.
	    for (int i=0; i<GameData.resultCount+1; i++) {
		g.drawString(""+(i+1)+". "+GameData.resultNames[i],
			     10, y, Graphics.TOP | Graphics.LEFT);
		if (-1==GameData.resultTimes[i]) {
		    g.drawString("-NHT-", 118, y, Graphics.TOP | Graphics.RIGHT);
		} else {
		    g.drawString(Racing.formatTime(GameData.resultTimes[i]),
				 118, y, Graphics.TOP | Graphics.RIGHT);
		}
		y+=normalFont.getHeight();
	    }
	    break;
	}
    }	
	
    /**
     * When there is no left command, a blank command is added in its place; a missing right
     * command adds nothing.
     */
    protected void setSoftKeys(int leftCommand, int rightCommand) {
	leftCommandIndex = leftCommand;
	if (-1!=leftCommandIndex) {
	    addCommand(Racing.menuCommands[leftCommandIndex]);
	} else {
	    addCommand(Racing.blankCommand);
	}
	rightCommandIndex = rightCommand;
        if (-1!=rightCommandIndex) {
            addCommand(Racing.menuCommands[rightCommandIndex]);
        }
    }
}
