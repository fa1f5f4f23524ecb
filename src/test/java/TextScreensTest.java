/*
 * Walks the rules, credits, legal and about screens from the main menu and checks that each is a
 * text screen (menu state 2) whose lines fit the width. Phone.choose picks a list item and
 * Phone.press sends keys. SOFT_RIGHT returns to the list the screen was opened from.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextScreensTest {
    static void assertText(Racing racing, int mode, String title) {
        assertEquals(mode, racing.mode);
        assertEquals(2, racing.menu.state);
        assertEquals(title, racing.menu.title);
        assertTrue(racing.menu.items.length > 1);
        for (String line : racing.menu.items) {
            // A line may exceed 104 pixels in normalFont only when it has no space, since a single
            // word cannot be wrapped.
            assertTrue(line, MenuScreen.normalFont.stringWidth(line) <= 104 || line.indexOf(' ') < 0);
        }
    }

    @Test
    public void rulesOpenTheirSevenTopics() {
        String[] topics = {"El Juego", "Controles", "Monitor de Carrera", "Practicar", "Correr", "Puntuacion",
                "Navegacion"};
        Racing racing = Phone.mainMenu();
        Phone.choose(4);
        assertEquals(6, racing.mode);
        assertArrayEquals(topics, racing.menu.items);
        for (int i = 0; i < topics.length; i++) {
            Phone.choose(i);
            // Topic i opens mode 11 + i, so the seven topics use modes 11 to 17.
            assertText(racing, 11 + i, topics[i]);
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(6, racing.mode);
        }
    }

    @Test
    public void linesAndPagesScrollWithinTheText() {
        Racing racing = Phone.mainMenu();
        Phone.choose(4);
        Phone.choose(4);
        MenuScreen text = racing.menu;
        int rows = text.visibleRows;
        // last is the largest offset, where the final page fills the visible rows. The check below
        // ensures there are more than two pages to scroll.
        int last = text.items.length - rows;
        assertTrue(last > rows);
        Phone.press(Phone.UP);
        assertEquals(0, text.scrollOffset);
        Phone.press(Phone.DOWN);
        assertEquals(1, text.scrollOffset);
        Phone.press(Phone.RIGHT);
        assertEquals(rows, text.scrollOffset);
        // Three more pages would pass last, so the offset stops there, just as the DOWN below
        // does.
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(last, text.scrollOffset);
        Phone.press(Phone.DOWN);
        assertEquals(last, text.scrollOffset);
        Phone.press(Phone.LEFT);
        // One LEFT from last lands on last - rows + 1; with rows 5 and last 12 that is 8.
        assertEquals(last - rows + 1, text.scrollOffset);
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(0, text.scrollOffset);
    }

    @Test
    public void creditsLegalAndAbout() {
        String[] titles = {"Creditos", "Legal", "Sobre"};
        for (int i = 0; i < 3; i++) {
            Racing racing = Phone.mainMenu();
            Phone.choose(5 + i);
            // Items 5, 6 and 7 open modes 8, 9 and 10, each from a freshly started main menu.
            assertText(racing, 8 + i, titles[i]);
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(1, racing.mode);
        }
    }
}
