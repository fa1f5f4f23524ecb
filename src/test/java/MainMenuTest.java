/*
 * Checks the main menu's nine items: up and down wrap, the scroll keeps the choice in view, and
 * each item opens its own mode and goes back to mode 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void upAndDownWrapAndScrollTheNineItems() {
        Racing racing = Phone.mainMenu();
        MenuScreen menu = racing.menu;
        int rows = menu.visibleRows;
        for (int i = 1; i < 9; i++) {
            Phone.press(Phone.DOWN);
            assertEquals(i, menu.selectedIndex);
            // Until the choice passes the last visible row the offset stays 0, then it keeps the
            // choice in the bottom row.
            assertEquals(Math.max(0, i - rows + 1), menu.scrollOffset);
        }
        Phone.press(Phone.DOWN);
        assertEquals(0, menu.selectedIndex);
        assertEquals(0, menu.scrollOffset);
        Phone.press(Phone.UP);
        assertEquals(8, menu.selectedIndex);
        assertEquals(9 - rows, menu.scrollOffset);
        Phone.press(Phone.UP);
        assertEquals(7, menu.selectedIndex);
        assertEquals(9 - rows, menu.scrollOffset);
    }

    @Test
    public void okOpensEachItemAndBackReturns() {
        int[] modes = {19, 19, 18, 2, 6, 8, 9, 10, 7};
        for (int item = 0; item < 9; item++) {
            Racing racing = Phone.mainMenu();
            Phone.choose(item);
            assertEquals(modes[item], racing.mode);
            // Item 8 opens the exit question, left by its No item rather than the right soft key.
            if (item == 8) {
                Phone.choose(0);
            } else {
                Phone.press(Phone.SOFT_RIGHT);
            }
            assertEquals(1, racing.mode);
        }
    }
}
