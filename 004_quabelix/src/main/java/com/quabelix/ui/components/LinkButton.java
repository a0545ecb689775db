/*
 * Styles a JButton as a hyperlink: no border, fill or focus ring, a hand cursor and the label
 * foreground colour. Its state is shown only by an underline set through font attributes. Hovering
 * sets a solid underline and focus sets a dotted one. Leaving either state restores the base
 * underline chosen by setAlwaysUnderlined. main opens a small frame that shows a plain borderless
 * button, a LinkButton and a normal button side by side.
 */
package com.quabelix.ui.components;

import com.quabelix.ui.LookAndFeelManager;
import com.quabelix.util.StringUtils;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Hyperlink button in Swing.
 */
public class LinkButton extends JButton {

	private boolean alwaysUnderlined;

	public LinkButton(Action action) {
		// The action is dereferenced here, so a null action throws a NullPointerException; the
		// other constructors accept null.
		this((String)action.getValue(Action.NAME), action);
	}

	public LinkButton(String name, Action action) {
		this(name, action == null ? null : (String)action.getValue(Action.SHORT_DESCRIPTION), action);
	}

	public LinkButton(String name, String toolTip, Action action) {
		super(name);
		if (action != null) {
			// The action is only added as a listener, so its enabled state and icon are not bound
			// to the button.
			addActionListener(action);
		}
		if (StringUtils.isNotBlank(toolTip)) {
			setToolTipText(toolTip);
		}
		initUI();
	}

	/**
	 * This is called from the constructor, so an override runs before the subclass's own fields
	 * are initialised.
	 */
	protected void initUI() {
		setOpaque(false);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setHorizontalAlignment(JButton.LEADING);
		setMargin(new Insets(1, 0, 2, 1));
		putClientProperty("JButton.buttonType", "JButton.squareSize");
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setBorder(null);
		setForeground(UIManager.getColor("Label.foreground"));
		// For the Radiance L&F, define a shaper allowing to have no border
		if (LookAndFeelManager.hasRadianceClass()) {
			putClientProperty("radiance.theming.internal.buttonShaper", NoBorderShaper.getNoBorderShaper());
		}
		if (LookAndFeelManager.isIntelliJLnF()) {
			setUI(BasicButtonUI.createUI(this));
		}
		addMouseListener(new MouseAdapter() {
			@Override
			public final void mouseEntered(MouseEvent e) {
				setUnderlined(TextAttribute.UNDERLINE_ON);
			}
			@Override
			public final void mouseExited(MouseEvent e) {
				// Exiting always resets to the base state, which also removes the dotted focus
				// underline while the button still has focus.
				setUnderlined(alwaysUnderlined ? TextAttribute.UNDERLINE_ON : null);
			}
		});
		addFocusListener(new FocusListener() {
			@Override
			public final void focusGained(FocusEvent e) {
				setUnderlined(TextAttribute.UNDERLINE_LOW_DOTTED);
			}
			@Override
			public final void focusLost(FocusEvent e) {
				setUnderlined(alwaysUnderlined ? TextAttribute.UNDERLINE_ON : null);
			}
		});
	}

	public void setUnderlined(Integer status) {
		Map atts = new HashMap();
		atts.put(TextAttribute.UNDERLINE, status);
		// deriveFont changes only the keys in the map, so family, size and style are kept.
		setFont(getFont().deriveFont(atts));
	}

	public boolean isAlwaysUnderlined() {
		return alwaysUnderlined;
	}

	/**
	 * Only change the underline style, do not influence the mouse over behavior.
	 *
	 * @param alwaysUnderlined true to always underline, false to underline on mouse over
	 */
	public void setAlwaysUnderlined(boolean alwaysUnderlined) {
		this.alwaysUnderlined = alwaysUnderlined;
		// The new base underline is applied at once instead of waiting for the next mouse or focus
		// event.
		setUnderlined(alwaysUnderlined ? TextAttribute.UNDERLINE_ON : null);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			JButton button = new JButton("1");
			button.setHorizontalAlignment(JButton.LEADING);
			button.setBorderPainted(false);
			button.setContentAreaFilled(false);
			button.setMargin(new Insets(1, 0, 2, 0));
			button.setBorder(null);
			panel.add(button);
			LinkButton linkButton = new LinkButton("2", null);
			panel.add(linkButton);
			JButton normalButton = new JButton("Normal", null);
			panel.add(normalButton);
			JFrame frame = new JFrame("Test Radiance L&F");
			frame.add(panel);
			frame.pack();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setVisible(true);
		});
	}
}
