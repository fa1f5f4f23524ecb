/*
 * Drives the MIDlet's screen flow with a mode number and a stack of up to 20 earlier modes.
 * navigate builds a MenuScreen, a GameScreen or a name-entry Form for a mode. onEvent turns
 * select, back and race-end events into mode changes, and commandAction feeds it from form
 * commands. Best times and the chosen difficulty are loaded from the record store "main" in
 * startApp and written back in destroyApp. Static helpers load PNG images, a UTF string or raw
 * bytes from resources, and format a millisecond time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * root midlet of application
 */
public class Racing
extends MIDlet
implements CommandListener {
    /**
     * Current screen mode; navigate dispatches on it and onEvent reads it to interpret a
     * selection.
     */
    public int mode;
    public static final String[] menuLabels = new String[]{"OK", "Atras", "Pausa", "Elegir"};
    public static final Command[] menuCommands = new Command[]{new Command("OK", 4, 0), new Command("Atras", 4, 1), new Command("Pausa", 4, 0), new Command("Elegir", 4, 0)};
    public static final Command blankCommand = new Command(" ", 4, 0);
    public Display display;
    protected Form form;
    protected List list;
    protected MenuScreen menu;
    protected GameScreen screen;
    protected TextField nameField;
    protected String playerName;
    /**
     * Indexes into menuCommands that commandAction maps to event 1 (OK) and event 2 (back); -1
     * turns that mapping off.
     */
    protected int okIndex;
    protected int cancelIndex;
    public TrackData keyMap;
    /**
     * Earlier modes for back navigation; modeStackDepth is the count in use.
     */
    public int[] modeStack = new int[20];
    public int modeStackDepth = 0;
    private final String credit = "!@#Code modification for Acme Games by Jan Novak (jnovak@mail.example)";

    /**
     * The key map is built before the scores are loaded. The first navigate pushes the default
     * mode 0 and shows the splash.
     */
    public void startApp() throws MIDletStateChangeException {
        this.display = Display.getDisplay(this);
        this.keyMap = new TrackData(GameData.keyCodes);
        this.loadScores();
        this.modeStackDepth = 0;
        this.navigate(0, true);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Saving here means exitApp, which calls this first, also stores the scores.
        this.saveScores();
    }

    public void exitApp() {
        // A failure while saving is ignored so that notifyDestroyed still runs.
        try {
            this.destroyApp(true);
        }
        catch (Exception exception) {
        }
        this.notifyDestroyed();
    }

    protected void navigate(int newMode, boolean push) {
        // Dropping the old screen references and command indexes stops a stale screen or command
        // from routing events into the new mode.
        this.form = null;
        this.menu = null;
        this.screen = null;
        this.list = null;
        this.cancelIndex = -1;
        this.okIndex = -1;
        // push the current mode, or go back to the previous one
        if (push) {
            this.modeStack[this.modeStackDepth++] = this.mode;
            this.mode = newMode;
        } else {
            // Back with an empty stack leaves the mode unchanged.
            if (this.modeStackDepth == 0) {
                return;
            }
            this.mode = this.modeStack[--this.modeStackDepth];
        }
        switch (this.mode) {
            case 0: {
                this.menu = new MenuScreen(this);
                this.menu.showSplash();
                break;
            }
            case 1: {
                // The main menu empties the stack, so Back from it finds depth 0 and does nothing.
                this.modeStackDepth = 0;
                this.menu = new MenuScreen(this);
                this.menu.showMenu("Turbo Circuit", new String[]{"Practicar", "Correr", "Mejores Tiempos", "Opciones", "Reglas", "Creditos", "Legal", "Sobre", "Salir"}, 0, 0, -1);
                break;
            }
            case 2: {
                this.menu = new MenuScreen(this);
                this.menu.showMenu("Opciones", new String[]{"Dificultad"}, 0, 0, 1);
                break;
            }
            case 3: {
                this.menu = new MenuScreen(this);
                // Preselects the stored difficulty from GameData.selectedDifficulty.
                this.menu.showMenu("Dificultad", new String[]{"Novato", "Profesional", "Veterano"}, GameData.selectedDifficulty, 0, 1);
                break;
            }
            case 6: {
                this.menu = new MenuScreen(this);
                this.menu.showMenu("Reglas", new String[]{"El Juego", "Controles", "Monitor de Carrera", "Practicar", "Correr", "Puntuacion", "Navegacion"}, 0, 0, 1);
                break;
            }
            case 7: {
                this.menu = new MenuScreen(this);
                this.menu.showMenu("Salir del Juego?", new String[]{"No", "Si"}, 0, 0, 1);
                break;
            }
            case 10: {
                this.menu = new MenuScreen(this);
                this.menu.showText("Sobre", "/1.str", -1, 1);
                break;
            }
            case 8: {
                this.menu = new MenuScreen(this);
                this.menu.showText("Creditos", "/2.str", -1, 1);
                break;
            }
            case 9: {
                this.menu = new MenuScreen(this);
                this.menu.showText("Legal", "/3.str", -1, 1);
                break;
            }
            case 11: {
                this.menu = new MenuScreen(this);
                this.menu.showText("El Juego", "/4.str", -1, 1);
                break;
            }
            case 12: {
                this.menu = new MenuScreen(this);
                this.menu.showText("Controles", "/5.str", -1, 1);
                break;
            }
            case 13: {
                this.menu = new MenuScreen(this);
                this.menu.showText("Monitor de Carrera", "/12.str", -1, 1);
                break;
            }
            case 14: {
                this.menu = new MenuScreen(this);
                this.menu.showText("Practicar", "/7.str", -1, 1);
                break;
            }
            case 15: {
                this.menu = new MenuScreen(this);
                this.menu.showText("Correr", "/6.str", -1, 1);
                break;
            }
            case 16: {
                this.menu = new MenuScreen(this);
                this.menu.showText("Puntuacion", "/9.str", -1, 1);
                break;
            }
            case 17: {
                this.menu = new MenuScreen(this);
                this.menu.showText("Navegacion", "/10.str", -1, 1);
                break;
            }
            case 18: {
                this.menu = new MenuScreen(this);
                this.menu.showBestTimes(-1, 1);
                break;
            }
            case 19: {
                this.menu = new MenuScreen(this);
                this.menu.showTrackSelect(0, 1);
                break;
            }
            case 20: {
                this.menu = new MenuScreen(this);
                this.menu.showText("Guia Rapida", "/11.str", 0, 1);
                break;
            }
            case 21: {
                // Mode 21 is the only mode that builds a GameScreen.
                this.screen = new GameScreen(this);
                this.screen.start();
                break;
            }
            case 22: {
                this.menu = new MenuScreen(this);
                this.menu.showResults(0, -1);
                break;
            }
            case 23: {
                this.form = new Form("Introduce tus Iniciales");
                // The field is prefilled with the last name entered, takes at most 7 characters
                // and uses constraint 0 (ANY).
                this.nameField = new TextField("Nombre", this.playerName, 7, 0);
                this.form.append(this.nameField);
                this.okIndex = 0;
                this.form.addCommand(menuCommands[0]);
                // The form has no back command, so OK is the only way out of name entry.
                this.cancelIndex = -1;
                this.form.setCommandListener(this);
                this.display.setCurrent(this.form);
            }
        }
    }

    /**
     * Only OK and back are mapped; any other command is ignored.
     */
    public synchronized void commandAction(Command c, Displayable d) {
        if (this.okIndex != -1 && c == menuCommands[this.okIndex]) {
            this.onEvent(1, null);
        } else if (this.cancelIndex != -1 && c == menuCommands[this.cancelIndex]) {
            this.onEvent(2, null);
        }
    }

    public void onEvent(int event, Object data) {
        switch (event) {
            // Event 0 opens the main menu with a fresh stack.
            case 0: {
                this.modeStackDepth = 0;
                this.navigate(1, true);
                break;
            }
            case 1: {
                switch (this.mode) {
                    case 1: {
                        switch ((Integer)data) {
                            case 0: {
                                // Item 0 sets GameData.practice true and item 1 sets it false. Mode
                                // 22 reads the same flag and offers name entry only when it is
                                // false.
                                GameData.practice = true;
                                this.navigate(19, true);
                                break;
                            }
                            case 1: {
                                GameData.practice = false;
                                this.navigate(19, true);
                                break;
                            }
                            case 2: {
                                this.navigate(18, true);
                                break;
                            }
                            case 3: {
                                this.navigate(2, true);
                                break;
                            }
                            case 4: {
                                this.navigate(6, true);
                                break;
                            }
                            case 5: {
                                this.navigate(8, true);
                                break;
                            }
                            case 6: {
                                this.navigate(9, true);
                                break;
                            }
                            case 7: {
                                this.navigate(10, true);
                                break;
                            }
                            case 8: {
                                // Item 8 opens the exit confirmation rather than leaving at once.
                                this.navigate(7, true);
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch ((Integer)data) {
                            case 0: {
                                this.navigate(3, true);
                            }
                        }
                        break;
                    }
                    case 3: {
                        // The chosen level is stored in selectedDifficulty and saved with the
                        // scores; Back then returns to the options menu.
                        GameData.selectedDifficulty = (Integer)data;
                        this.navigate(-1, false);
                        break;
                    }
                    case 6: {
                        switch ((Integer)data) {
                            case 0: {
                                this.navigate(11, true);
                                break;
                            }
                            case 1: {
                                this.navigate(12, true);
                                break;
                            }
                            case 2: {
                                this.navigate(13, true);
                                break;
                            }
                            case 3: {
                                this.navigate(14, true);
                                break;
                            }
                            case 4: {
                                this.navigate(15, true);
                                break;
                            }
                            case 5: {
                                this.navigate(16, true);
                                break;
                            }
                            case 6: {
                                this.navigate(17, true);
                            }
                        }
                        break;
                    }
                    case 7: {
                        // Answer 1 ("Si") exits; any other answer goes back.
                        if ((Integer)data == 1) {
                            this.exitApp();
                            break;
                        }
                        this.navigate(-1, false);
                        break;
                    }
                    case 19: {
                        // Track select leads to the quick guide, and that guide's OK starts the
                        // race.
                        this.navigate(20, true);
                        break;
                    }
                    case 20: {
                        this.navigate(21, true);
                        break;
                    }
                    case 22: {
                        // Name entry needs a time no slower than the 4th entry on this track, a
                        // time other than -1, and practice false.
                        if (GameData.currentTime <= GameData.scoreTimes[GameData.selectedTrack][3] && GameData.currentTime != -1 && !GameData.practice) {
                            this.navigate(23, true);
                            break;
                        }
                        // After the stack is reset, the push stores mode 22 in slot 0 and that
                        // slot is then set to 1, so Back from best times goes to the main menu.
                        this.modeStackDepth = 0;
                        this.navigate(18, true);
                        this.modeStack[0] = 1;
                        break;
                    }
                    case 23: {
                        this.playerName = this.nameField.getString();
                        this.nameField = null;
                        int newIndex = -1;
                        // Finds the first slot whose time is equal to or slower than the new one,
                        // so a tie goes in ahead of the existing entry.
                        for (int i = 0; i < 4; ++i) {
                            if (GameData.currentTime > GameData.scoreTimes[GameData.selectedTrack][i]) continue;
                            newIndex = i;
                            break;
                        }
                        if (newIndex != -1) {
                            // shift slower entries down to make room for the new time
                            for (int i = 3; i > newIndex; --i) {
                                GameData.scoreTimes[GameData.selectedTrack][i] = GameData.scoreTimes[GameData.selectedTrack][i - 1];
                                GameData.scoreNames[GameData.selectedTrack][i] = GameData.scoreNames[GameData.selectedTrack][i - 1];
                            }
                            GameData.scoreTimes[GameData.selectedTrack][newIndex] = GameData.currentTime;
                            GameData.scoreNames[GameData.selectedTrack][newIndex] = this.playerName;
                        }
                        this.modeStackDepth = 0;
                        this.navigate(18, true);
                        this.modeStack[0] = 1;
                    }
                }
                break;
            }
            case 2: {
                this.navigate(-1, false);
                break;
            }
            case 4: {
                // Event 4 drops the game screen and asks for collection before showing results
                // with a fresh stack.
                this.screen = null;
                System.gc();
                this.modeStackDepth = 0;
                this.navigate(22, true);
            }
        }
    }

    /**
     * Record layout: int 1, then 5 × 4 pairs of (UTF name, int time), then int selectedDifficulty.
     * loadScores reads the same order. Any failure, including a null name in writeUTF, is
     * swallowed and nothing is saved.
     */
    public final void saveScores() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // record layout: version, then name/time pairs per track, then the selected level
            out.writeInt(1);
            for (int i = 0; i < RaceState.TRACK_COUNT; ++i) {
                for (int j = 0; j < 4; ++j) {
                    out.writeUTF(GameData.scoreNames[i][j]);
                    out.writeInt(GameData.scoreTimes[i][j]);
                }
            }
            out.writeInt(GameData.selectedDifficulty);
            byte[] data = bytes.toByteArray();
            // The first save adds the record, which becomes id 1; later saves overwrite record 1,
            // the one loadScores reads.
            rs = RecordStore.openRecordStore("main", true);
            if (rs.getNumRecords() < 1) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        }
        catch (Throwable t) {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                }
                catch (Exception exception) {}
            }
            return;
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            }
            catch (Exception exception) {}
        }
    }

    /**
     * Default names "---" and 360000, which formatTime shows as 6:00.0, so any real time at or
     * below that qualifies.
     */
    protected final void resetScores() {
        for (int i = 0; i < RaceState.TRACK_COUNT; ++i) {
            for (int j = 0; j < 4; ++j) {
                GameData.scoreNames[i][j] = "---";
                GameData.scoreTimes[i][j] = 360000;
            }
        }
        GameData.selectedDifficulty = 0;
    }

    public final void loadScores() {
        RecordStore rs = null;
        try {
            // Opening with create false makes a first run throw and fall back to the defaults.
            rs = RecordStore.openRecordStore("main", false);
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(is);
            // A version other than 1 is rejected the same way as a missing record.
            if (in.readInt() != 1) {
                throw new Exception();
            }
            for (int i = 0; i < RaceState.TRACK_COUNT; ++i) {
                for (int j = 0; j < 4; ++j) {
                    GameData.scoreNames[i][j] = in.readUTF();
                    GameData.scoreTimes[i][j] = in.readInt();
                }
            }
            GameData.selectedDifficulty = in.readInt();
        }
        catch (Exception e) {
            // Any read failure, including a record shorter than the layout, resets every entry and
            // the difficulty, so no half-loaded table is kept.
            this.resetScores();
        }
        finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                }
                catch (Exception exception) {}
            }
        }
    }

    public static synchronized Image loadImage(int id) {
        try {
            // Id 86 loads "/86.png"; any failure gives null.
            return Image.createImage("/" + id + ".png");
        }
        catch (Exception e) {
            return null;
        }
    }

    public static synchronized String readUtfResource(String path) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(path.getClass().getResourceAsStream(path));
            // The resource must hold one length-prefixed UTF string; a missing resource or a short
            // read ends in the catch and returns null.
            return in.readUTF();
        }
        catch (Exception e) {
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception exception) {}
            }
        }
    }

    public static synchronized byte[] readBytesResource(String path) {
        try {
            // Resources must fit in 2048 bytes: a longer one overruns the buffer, ends in the
            // catch and returns null.
            byte[] buf = new byte[2048];
            int len = 0;
            InputStream is = path.getClass().getResourceAsStream(path);
            int read;
            while ((read = is.read()) != -1) {
                buf[len] = (byte)read;
                ++len;
            }
            is.close();
            byte[] result = new byte[len];
            // Copies only the bytes read, so the returned array has the resource's exact length.
            for (int i = 0; i < len; ++i) {
                result[i] = buf[i];
            }
            return result;
        }
        catch (Exception e) {
            return null;
        }
    }

    // formats milliseconds as m:ss.t
    public static final String formatTime(int timeMs) {
        // 83456 ms gives 83456 / 60000 = 1, 83456 / 10000 % 6 = 2, 83456 / 1000 % 10 = 3 and 83456
        // / 100 % 10 = 4, so "1:23.4"; minutes are not padded.
        return "" + timeMs / 60000 + ":" + timeMs / 10000 % 6 + timeMs / 1000 % 10 + "." + timeMs / 100 % 10;
    }
}
