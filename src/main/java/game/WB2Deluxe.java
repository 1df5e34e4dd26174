/*
 * Serves as the MIDlet entry point. startApp builds the GameCanvas only once and starts it on
 * every call, pauseApp pauses it, and an unconditional destroyApp destroys the canvas and drops it
 * so that a later startApp builds a new one. exit destroys the canvas and then tells the platform
 * the MIDlet is finished.
 */
package game;

import javax.microedition.midlet.MIDlet;

public final class WB2Deluxe extends MIDlet  {

    public static GameCanvas gamecanvas;


////////////////////////////////////////////////////////////////////////////////
    @Override public void startApp()
    {
        // The setup runs only on the first start or after a destroy, so resuming from a pause
        // reuses the existing canvas.
        if (gamecanvas == null) {
            PlayerData.allocateAwards(50);
            WB2Deluxe.gamecanvas = new GameCanvas(this);
            GameView.soundEnabled = true;
            };
        gamecanvas.start();
    }

////////////////////////////////////////////////////////////////////////////////
    @Override public void pauseApp() {
        if (gamecanvas != null) gamecanvas.pause();
    }

////////////////////////////////////////////////////////////////////////////////
    @Override public void destroyApp(boolean unconditional)	{


        // A conditional destroy request is ignored and keeps the canvas.
        if (unconditional) {
            if (gamecanvas != null) gamecanvas.destroy();
            gamecanvas = null;

        };

    }

////////////////////////////////////////////////////////////////////////////////

    public void exit() {
      destroyApp (true);
      notifyDestroyed();
    }

}
