/*
 * Turns a window into a full-screen colored light. The constructor builds a black frame with a
 * hidden key help label. start() sizes the frame to the chosen screen, hides the cursor and starts
 * a thread that runs run(). Each pass of run() shows the next color from the current settings,
 * then either waits for the settings' interval or fades toward the following color. The settings
 * object can be swapped at any time and is read again on every pass, and stop() disposes the frame
 * and sets the flag that ends both loops.
 */
package com.quabelix.discotheek;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

/**
 * Create a light to be able to dance in a dark room.
 */
public class SpotLight implements Runnable
{
	private FlashSettings settings;
	private JFrame light;
	/**
	 * Only stop() sets this; run() and fade() test it on each pass, so the light thread ends after
	 * its current sleep.
	 */
	private boolean stop = false;
	private JLabel controls;

	public SpotLight(FlashSettings settings)
	{
		this.settings = settings;
		light = new JFrame();
		light.addKeyListener(new FlashKeyListener(this));
		light.getContentPane().setBackground(Color.BLACK);
		light.getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT));
		controls = new JLabel();
		controls.setText("<html><body><font color='green' size='4'>Commands</font> " +
				"<p/><b>Page up</b>: fast acceleration" +
				"<br/><b>Page down</b>: fast deceleration" +
				"<br/><b>Up</b>: slow acceleration" +
				"<br/><b>down</b>: slow deceleration" +
				"<br/><b>F2</b>: Show/Hide controls" +
				"<br/><b>Esc</b>: Quit" +
				"<br/><b>S</b>: Stroboscope" +
				"<br/><b>C</b>: Rainbow colors" +
				"<br/><b>V</b>: Lava lamp" +
				"<br/><b>L</b>: Light" +
				"<br/><b>D</b>: Dark" +
				"<br/><b>F</b>: Fade colors (on|off)" +
				"<br/><b>Space</b>: Pause" +			
				"</body></html>");
		controls.setLocation(light.getLocation());
		controls.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		controls.setBackground(Color.LIGHT_GRAY);
		controls.setOpaque(true);
		// Hidden at first; showHideControls() flips its visibility.
		controls.setVisible(false);
		light.getContentPane().add(controls);
	}

	public GraphicsDevice getScreen()
	{
		GraphicsDevice screen = null;
		// A screen value of 0 picks the default device, and any other value n picks the n-th
		// device, so 2 gives getScreenDevices()[1]. A value beyond the device count throws
		// ArrayIndexOutOfBoundsException.
		if (settings.getScreen() == 0)
			screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		else
		{
			screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[settings.getScreen() - 1];
		}
		return screen;
	}
	
	public JFrame getLight()
	{
		return light;
	}

	public void setSettings(FlashSettings settings)
	{
		this.settings = settings;
	}

	public FlashSettings getSettings()
	{
		return this.settings;
	}
	
	public void showHideControls()
	{
		controls.setVisible(!controls.isVisible());
	}

	public void start()
	{
		GraphicsDevice screen = getScreen();
		
		light.setBounds(0, 0, screen.getDisplayMode().getWidth(), screen.getDisplayMode().getHeight());
		// Must run before pack() and setVisible(), because Swing throws
		// IllegalComponentStateException when decorations change on a frame that is already
		// displayable.
		light.setUndecorated(true);
		light.pack();
		// Create an invisible cursor
		int[] pixels = new int[16 * 16];
		Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(16, 16, pixels, 0, 16));
		Cursor cursor = 
			Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(0, 0), "invisibleCursor");
		light.setCursor(cursor);
		
		light.setVisible(true);
		try
		{	// Make the light full screen
			screen.setFullScreenWindow(light);
		}
		catch (Throwable ee)
		{
			// Full screen not available: keep the window as it is
		}
		// The color loop runs on its own thread, so start() returns at once.
		new Thread(this).start();
	}

	public void run()
	{
		int colorNumber = 0;
		while (!stop)
		{
			long initTime = System.currentTimeMillis();
			// Wraps to the first color after the last one, and also when the settings were
			// replaced by a shorter color list.
			if (colorNumber >= settings.getColors().size())
				colorNumber = 0;
			if (settings.getColors().size() > 0)
			{
				Color newBackground = (Color) settings.getColors().get(colorNumber);
				light.getContentPane().setBackground(newBackground);
			}
			long processTime = System.currentTimeMillis() - initTime;
			// Time spent setting the color is subtracted from the interval, clamped at zero: an
			// interval of 500 ms with 3 ms of work leaves 497 ms.
			long interval = Math.max(0L, settings.getInterval() - processTime);
			try
			{
				if (settings.isFade())
				{
					fade(interval, colorNumber);
				}
				else
					Thread.sleep(interval);
			}
			catch (InterruptedException ie) { }
			colorNumber++;
		}
	}
	
	public void fade(long fadeDuration, int colorNumber)
	{
		long fadeStart = System.currentTimeMillis();
		while (!stop)
		{
			long fadeTime = System.currentTimeMillis() - fadeStart;
			if (fadeTime >= fadeDuration)
				return;
			// Fraction of the fade already done, from 0 up to just under 1. For example, red
			// fading from 40 toward 240 at ratio 0.25 gives 40 + 50 = 90.
			double fadeRatio = (double) fadeTime / fadeDuration; 
			int nrColors =  settings.getColors().size();
			// The index check guards against the color list shrinking while a fade is in progress.
			if (nrColors > 0 && colorNumber < nrColors)
			{
				Color startColor = (Color) settings.getColors().get(colorNumber);
				// The last color fades back to the first, so with three colors index 2 fades
				// toward index 0.
				int endColorNumber = (colorNumber + 1) % settings.getColors().size();
				Color endColor = (Color) settings.getColors().get(endColorNumber);
				int red = startColor.getRed() + (int) ((endColor.getRed() - startColor.getRed()) * fadeRatio); 
				int green = startColor.getGreen() + (int) ((endColor.getGreen() - startColor.getGreen()) * fadeRatio); 
				int blue = startColor.getBlue() + (int) ((endColor.getBlue() - startColor.getBlue()) * fadeRatio); 
				Color newColor = new Color(red, green, blue);
				light.getContentPane().setBackground(newColor);
			}
			try
			{
				// Gives about 25 color steps per second.
				Thread.sleep(40L);
			}
			catch (InterruptedException ie) { }
		}
	}
	
	public void stop()
	{
		light.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		light.dispose();
		// The flag is set after disposal, and each loop sees it at its next check.
		stop = true;
	}
}
