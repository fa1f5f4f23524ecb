/*
 * Checks the start-up flow: Racing begins in mode 0 with its menu in state 0, and either a key or
 * a timeout moves it to mode 1 showing MAIN_MENU.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    static final String[] MAIN_MENU = {"Practicar", "Correr", "Mejores Tiempos", "Opciones", "Reglas",
            "Creditos", "Legal", "Sobre", "Salir"};

    @Test
    public void splashThenMainMenuOnAKeyOrAfterThreeSeconds() throws InterruptedException {
        Racing racing = Phone.start();
        assertEquals(0, racing.mode);
        assertEquals(0, racing.menu.state);
        Phone.press(Phone.FIRE);
        assertEquals(1, racing.mode);
        assertEquals(1, racing.menu.state);
        assertArrayEquals(MAIN_MENU, racing.menu.items);

        // navigate(0, true) puts Racing back in mode 0, and that screen is kept so it can be poked
        // after it has timed out.
        racing.navigate(0, true);
        MenuScreen splash = racing.menu;
        assertEquals(0, splash.state);
        // The timeout lies between the two waits: the mode is still 0 after 2.5 s and becomes 1
        // after 4 s in total.
        Thread.sleep(2500);
        assertEquals(0, racing.mode);
        Thread.sleep(1500);
        assertEquals(1, racing.mode);
        assertArrayEquals(MAIN_MENU, racing.menu.items);

        // Once the timeout has left it, a late repaint or key on the splash does nothing.
        MenuScreen menu = racing.menu;
        splash.paint(Image.createImage(128, 128).getGraphics());
        splash.keyPressed(Phone.FIRE);
        assertSame(menu, racing.menu);
    }
}
