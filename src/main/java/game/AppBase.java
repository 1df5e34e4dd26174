/*
 * Base of the application: the constructor stores the MIDlet in static fields, creates the shared
 * RepaintCanvas and SoundManager and shows the canvas, so those statics are set only once a
 * subclass instance exists. Subclasses supply the input, lifecycle, paint and timer callbacks that
 * the canvas forwards. getValue lazily reads eight integers from a resource and keeps them for
 * every later call.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class AppBase
{
	public static RepaintCanvas	canvas;
	public static SoundManager	media;
	public static MIDlet		application;
	private static int[]		values = null;

	/**
	 * The resource is read on the first call only, and index must be 0 to 7. Any read failure
	 * leaves all eight values at zero instead of throwing.
	 */
	public static int getValue(int index)
	{
		if (values == null)
		{
			DataInputStream dis = null;
			values = new int[8];
			try
			{
				dis = new DataInputStream(new Object().getClass().getResourceAsStream("/res/WRdat.res"));
				dis.skipBytes(4);
				byte[] buf = new byte[4];
				for (int i = 0; i < values.length; i++)
				{
					for (int j = 0; j < 4; j++)
						buf[j] = dis.readByte();
					// After a 4-byte header, each value is four big-endian bytes, so bytes 0x00
					// 0x00 0x01 0x02 give 258.
					int val = 0;
					val += ((buf[0] & 0xff) << 24);
					val += ((buf[1] & 0xff) << 16);
					val += ((buf[2] & 0xff) << 8);
					val += (buf[3] & 0xff);
					values[i] = val;
				}
			}
			catch (Exception e)
			{
				for (int i = 0; i < values.length; i++)
					values[i] = 0;
			}
			finally
			{
				if (dis != null)
				{
					try
					{dis.close();}
					catch (Exception e2)
					{}
				}
			}
		}
		return values[index];
	}

	public AppBase(MIDlet midlet, int width, int height)
	{
		application = midlet;
		canvas = new RepaintCanvas(this);
		media = new SoundManager();
		// showCanvas needs application to be set first, because Display.getDisplay takes it.
		showCanvas(canvas);
	}

	public static void showCanvas(RepaintCanvas c)
	{
		Display.getDisplay(application).setCurrent(c);
		ScreenSize.setDisplay(Display.getDisplay(application));
	}

	public abstract void keyPressed(int keyCode);

	public abstract void keyRepeated(int keyCode);

	public abstract void keyReleased(int keyCode);

	public abstract void pointerPressed(int x, int y);

	public abstract void pointerReleased(int x, int y);

	public abstract void pointerDragged(int x, int y);

	public abstract void showNotify();

	public abstract void hideNotify();

	public abstract void sizeChanged(int width, int height);

	public abstract void paint(Graphics g);

	public abstract void onTimerTick();

	/**
	 * Returns the MIDlet's answer on whether it must exit before the request can be served, or
	 * false when no MIDlet is set.
	 */
	public final boolean platformRequest(String URL) throws Exception
	{
		boolean mustExit = false;
		if (application != null)
			mustExit = application.platformRequest(URL);
		return mustExit;
	}
}
