package com.quabelix.ui;

final class FrameInitializer implements Runnable {

	private final MainFrame frame;

	FrameInitializer(MainFrame frame) {
		this.frame = frame;
	}

	public final void run() {
		String value = MainFrame.getApplication(frame).getValue("Window.Size");
		// Pack only when no size was saved.
		if ((value == null) || value.equals("")) {
			frame.pack();
		}

		value = MainFrame.getApplication(frame).getValue("Window.AlwaysOnTop");
		if ("true".equals(value)) {
			try {
				// Called by reflection so it fails quietly where the method is missing
				frame.getClass().getMethod("setAlwaysOnTop", new Class[] { boolean.class }).invoke(frame, new Object[] { Boolean.TRUE });
			} catch (Throwable ex) {
				// Can't set frame always on top.
			}
		}

		value = MainFrame.getApplication(frame).getValue("Window.Location");
		// Centre on screen only when no location was saved.
		if ((value == null) || value.equals("")) {
			frame.setLocationRelativeTo(null);
		}

		// The empty prefix saves under "Window.*" and makes closing this frame exit the
		// application.
		new WindowTracker(frame, "", frame);
		frame.setVisible(true);
	}
}
