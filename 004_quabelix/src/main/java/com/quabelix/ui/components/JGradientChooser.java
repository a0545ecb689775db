/*
 * Builds a gradient string of the form "direction,color1,color2,..." from a colour list and a
 * choice between a linear angle and a circular centre. The constructor splits the initial string
 * into the direction field and the colour list, then sets the radio buttons and spinners to match.
 * After that, edits to the colours or any of the five direction controls rebuild the string
 * through getGradient() and copy it into gradientField for preview. showDialog wraps this in a
 * modal dialog and returns the string only when the dialog is confirmed.
 */
package com.quabelix.ui.components;

import com.quabelix.model.Model;
import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Use this component to build gradients and use the {@link #getGradient()} after
 * {@link #showDialog(Component, String, String)}
 */
public class JGradientChooser extends JPanel {

	private String direction = "C";
	private String initialGradient;
	private boolean transparencyAllowed = true;
	private AdvancedList<Color> colors;
	private JRadioButton linearButton = new JRadioButton("Linear");
	private JRadioButton circularButton = new JRadioButton("Circular");
	private JSpinner angleSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 315, 45));
	private JSpinner centerXSpinner = new JSpinner(new SpinnerNumberModel(50, 0, 100, 10));
	private JSpinner centerYSpinner = new JSpinner(new SpinnerNumberModel(50, 0, 100, 10));
	private JGradientTextField gradientField;

	public JGradientChooser(String initialGradient) {
		this.initialGradient = initialGradient;
		buildUI();
	}

	private void buildUI() {
		setName("JGradientChooser");
		// The direction prefix must be an optional-signed 1 to 3 digit angle with an optional
		// degree sign, one or two capital letters, or an "AxB" centre, and it must be followed by
		// a comma. For example, "90°,a,b" gives "90°". A string with no such prefix falls back to
		// "E".
		if (initialGradient.matches("(-?[0-9]{1,3}°?|[A-Z]{1,2}|[0-9%]{1,3}x[0-9%]{1,3}),.*")) {
			direction = initialGradient.substring(0, initialGradient.indexOf(","));
		} else {
			direction = "E";
		}
		colors = new AdvancedList<>();
		colors.putClientProperty("ValueType", Color.class);
		// The first argument picks the dialog title. A null colour, as for a new entry, opens the
		// chooser on black. transparencyAllowed is read when the dialog opens, so
		// setTransparencyAllowed takes effect even after construction.
		BiFunction<Boolean, Color, Color> editColor = (newColor, color) -> {
			String title = newColor ? "New color" : "Change color";
			if (color == null) {
				color = Color.BLACK;
			}
			return JColorChooser.showDialog(JGradientChooser.this, title, color, transparencyAllowed);
		};
		// The callback uses gradientField, which is only assigned further down. That is fine
		// because it runs on later edits, not during construction.
		colors.enableEditing(editColor, l -> gradientField.setText(getGradient()));
		// Every comma part is tried as a colour, the direction token included. Only parts that
		// parse to a non-null colour are added.
		for (String s : initialGradient.split(",")) {
			Color color = ColorUtils.stringToColor(s);
			if (color != null) {
				colors.getListModel().addElement(color);
			}
		}
		colors.setCellRenderer(ComponentFactory.createColorListCellRenderer());
		JPanel panel = colors.createListPanel("Colors");

		ComponentFactory.createButtonGroup(linearButton, circularButton);
		((JSpinner.DefaultEditor) angleSpinner.getEditor()).getTextField().setEditable(false);
		// ColorUtils.getAngle is only reached for directions without "x", meaning angles and
		// letter codes.
		if (!direction.contains("x")) {
			int angle = ColorUtils.getAngle(direction);
			angleSpinner.setValue(angle);
			linearButton.setSelected(true);
		} else {
			// A circular direction "30x70" (or "30%x70%") sets center X to 30 and center Y to 70.
			String xValue = StringUtils.stringBefore(direction, "x");
			centerXSpinner.setValue(Integer.parseInt(xValue.replace("%", "")));
			String yValue = StringUtils.stringAfter(direction, "x");
			centerYSpinner.setValue(Integer.parseInt(yValue.replace("%", "")));
			circularButton.setSelected(true);
		}
		// A change to any of these controls rebuilds the direction from the current state of all
		// of them.
		EventUtils.onValueChanged(o -> changeDirection(), linearButton, angleSpinner, circularButton, centerXSpinner, centerYSpinner);
		gradientField = new JGradientTextField(20);
		gradientField.useMaxSize(50);
		// This shows the initial string unchanged, even when the direction fell back to "E", until
		// the first edit rebuilds it.
		gradientField.setText(initialGradient);

		this.setLayout(new MigLayout());
		this.add(panel, "span, push, grow");
		this.add(linearButton);
		this.add(new JLabel("Angle"));
		this.add(angleSpinner);
		this.add(new JLabel("°"), "gap 0, wrap");
		this.add(circularButton);
		this.add(new JLabel("Center X"));
		this.add(centerXSpinner);
		this.add(new JLabel(" x Y"));
		this.add(centerYSpinner, "wrap");
		this.add(gradientField, "span, push, grow");
		this.putClientProperty("Window.Title", "Choose Gradient");
	}

	/**
	 * Shows a dialog with gradient content
	 *
	 * @param baseComponent   the reference component for the dialog
	 * @param title           the dialog title
	 * @param initialGradient the initial gradient
	 * @return the gradient string
	 */
	public static String showDialog(Component baseComponent, String title, String initialGradient) {
		JGradientChooser gradientChooser = new JGradientChooser(initialGradient);
		gradientChooser.putClientProperty("Window.Title", title);
		gradientChooser.putClientProperty("Window.RelativeComponent", baseComponent);
		return WindowUtils.showDialog((Model) null, gradientChooser) ? gradientChooser.getGradient() : null;
	}

	public void changeDirection() {
		if (linearButton.isSelected()) {
			// A linear direction becomes the spinner value plus a degree sign, for example "45°".
			direction = angleSpinner.getValue() + "°";
		} else {
			// A circular direction is rebuilt without percent signs, so "30%x70%" turns into
			// "30x70" on the first change.
			direction = centerXSpinner.getValue() + "x" + centerYSpinner.getValue();
		}
		gradientField.setText(getGradient());
	}

	public String getGradient() {
		List<Color> values = colors.getValues();
		String gradient = values.stream().map(ColorUtils::colorToString).collect(Collectors.joining(","));
		// With an empty colour list the result still ends in a comma, for example "45°,".
		gradient = direction + "," + gradient;
		return gradient;
	}

	public void setTransparencyAllowed(boolean transparencyAllowed) {
		this.transparencyAllowed = transparencyAllowed;
	}
}
