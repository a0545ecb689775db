/*
 * Shows a borderless frame on the chosen screen and cycles its background through the config's
 * colors on a separate thread. start sizes the frame to the screen's display mode, tries
 * full-screen mode and launches run. run paints one color per interval and can blend into the next
 * color at about 25 frames a second. The key handler changes or replaces the config while run
 * reads it on every pass, and stop ends the loop by disposing the frame and setting the volatile
 * flag.
 */
package com.quabelix.discotheek;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

/**
 * Window used to put a spot light on the user.
 */
public final class FlashWindow implements Runnable {
  private FlashConfig config;
  private JFrame frame;
  private volatile boolean stopped = false;

  private JLabel helpLabel;
  
  public FlashWindow(FlashConfig config) {
	  this.config = config;
	  frame = new JFrame();
	  frame.addKeyListener(new FlashKeyHandler(this));
      frame.getContentPane().setBackground(Color.BLACK);
      frame.getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT));
      
      helpLabel = new JLabel();
      helpLabel.setText("<html><body><font color='green' size='4'>Commands</font> <p/>" +
      		"<b>Page up</b>: fast acceleration<br/>" +
      					    "<b>Page down</b>: fast deceleration<br/>" +
      					    "<b>Up</b>: slow acceleration<br/>" +
      					    "<b>down</b>: slow deceleration<br/>" +
      					    "<b>F2</b>: Show/Hide controls<br/>" +
      					    "<b>Esc</b>: Quit<br/>" +
      					    "<b>S</b>: Stroboscope<br/>" +
      					    "<b>C</b>: Rainbow colors<br/>" +
      					    "<b>V</b>: Lava lamp<br/>" +
      					    "<b>L</b>: Light<br/>" +
      					    "<b>D</b>: Dark<br/>" +
      					    "<b>F</b>: Fade colors (on|off)<br/>" +
      					    "<b>Space</b>: Pause<br/>" +
      					    "</body></html>");
      helpLabel.setLocation(frame.getLocation());
      helpLabel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
      helpLabel.setBackground(Color.LIGHT_GRAY);
      helpLabel.setOpaque(true);
      // Hidden until F1 or F2 toggles it.
      helpLabel.setVisible(false);
      
      frame.getContentPane().add(helpLabel);
  }
  
  public final void setConfig(FlashConfig config) {
	  this.config = config;
  }

  public final FlashConfig getConfig() {
	  return config;
  }
  
  public final void toggleHelp() {
	  helpLabel.setVisible(!helpLabel.isVisible());
  }
  
  public final void start(){
    // Screen 0 means the default device; otherwise the number is 1-based, so screen 2 picks
    // getScreenDevices()[1].
    GraphicsDevice gDevice = (config.getScreen() ==0) ? 
    				GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice() :
    				GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[config.getScreen() - 1];
    frame.setBounds(0, 0, gDevice.getDisplayMode().getWidth(), gDevice.getDisplayMode().getHeight());
    // Called before pack makes the frame displayable, which Swing requires for setUndecorated.
    frame.setUndecorated(true);
    
    frame.pack();
    frame.setVisible(true);
    try { 
  		gDevice.setFullScreenWindow(frame);
  	} catch (Throwable t) {
  		// Ignored, the frame stays shown with its bounds
  	}
    // The color loop runs on its own thread, so start returns immediately.
    new Thread(this).start();
  }

  public final void run() {
	  int count = 0;
	  while (!stopped) {
		  long startTime = System.currentTimeMillis();
		  // Wraps the index, and also keeps it in range when a new config with fewer colors is
		  // swapped in.
		  if (count >= config.getColors().size()) {
			  count = 0;
		  }
		  if (config.getColors().size() > 0) {
			  Color color = (Color) config.getColors().get(count);
			  frame.getContentPane().setBackground(color);
		  }
		  long runTime = System.currentTimeMillis() - startTime;
		  // The time left in this slot after painting, never negative; for example, an interval of
		  // 100 with 2 ms spent gives 98.
		  long time = Math.max(0, config.getInterval() - runTime);

		  try {
			  if (config.isFade()) {
				  // Start the fade process
				  long startFade = System.currentTimeMillis();
				  long elapsed;
				  // elapsed is recomputed on each step and the loop ends once it reaches time, so
				  // with time 0 no fade step runs.
				  while (!stopped && (elapsed = System.currentTimeMillis() - startFade) < time) {
					  double percent = ((double) elapsed) / time;
					  int size;
					  if ((size = config.getColors().size()) > 0 && count < size) {
						  Color color = (Color) config.getColors().get(count);
						  // The next color wraps to index 0 after the last one, so the fade closes
						  // the cycle.
						  int newCount = (count + 1) % config.getColors().size();
						  Color newColor = (Color) config.getColors().get(newCount);
						  // Linear blend: halfway from red (255,0,0) to green (0,255,0), red is
						  // 255 + (int)(-127.5) = 128 and green is 127.
						  int red = color.getRed() + (int) ((newColor.getRed() - color.getRed()) * percent);
						  int green = color.getGreen() + (int) ((newColor.getGreen() - color.getGreen()) * percent);
						  int blue = color.getBlue() + (int) ((newColor.getBlue() - color.getBlue()) * percent);
						  Color fadeColor = new Color(red, green, blue);
						  frame.getContentPane().setBackground(fadeColor);
					  }
					  // Mime a 25 fps
					  try {
						  Thread.sleep(1000 / 25);
					  } catch (InterruptedException e) {
					  }
				  }
			  } else {
				  Thread.sleep(time);
			  }
		  } catch (InterruptedException e) {
		  }
		  count++;
	  }
  }
  
  public final void stop() {
	  frame.dispose();
	  stopped = true;
  }
}
