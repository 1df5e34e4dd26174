/*
 * Offers hooks for canvas, pointer, resize, key, paint, message and lifecycle events, but every
 * method body is empty, so calls have no effect; enabled starts false and nothing here reads or
 * changes it.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class InputOverlay {
    public static boolean enabled = false;

    public static void onEvent(RepaintCanvas canvas, int x, int y) {
    }

    public static void onPointer(int x, int y) {
    }

    public static void onResize(int x, int y) {
    }

    private static void reset() {
    }

    public static void onStart() {
    }

    public static void onPaint(Graphics g) {
    }

    public static void onMessage(String message) {
    }

    public static void onStop() {
    }

    public static void keyDown(int keyCode, int gameAction) {
    }

    public static void keyUp(int keyCode, int gameAction) {
    }

    public static void update() {
    }
}
