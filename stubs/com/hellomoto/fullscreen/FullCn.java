/*
 * Stand-in for the phone maker's full-screen canvas, which no registry serves. It adds nothing to
 * javax.microedition.lcdui.Canvas: its callers use only Canvas's own members.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
}
