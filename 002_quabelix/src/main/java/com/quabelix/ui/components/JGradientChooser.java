/*
 * Builds a gradient string of the form "direction,color,color,..." for editing in a dialog. The
 * constructor parses the initial string into a direction token and an editable list of colors. Any
 * edit to the list, the radio buttons or the spinners rebuilds the text field through getGradient.
 * showDialog returns that same string only when OK is pressed.
 */
package com.quabelix.ui.components;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * A gradient chooser component. It is typically used in a dialog.
 *
 */
public class JGradientChooser extends JPanel {

	/**
	 * Holds the first token of the gradient string; initialize always replaces this default.
	 */
	private String direction = "C";
	private String initialGradient;
	private AdvancedList<Color> colors;
	private JRadioButton linearButton = new JRadioButton("Linear");
	private JRadioButton circularButton = new JRadioButton("Circular");
	/**
	 * Steps by 45 from 0 to 315, giving eight possible angles.
	 */
	private JSpinner angleSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 315, 45));
	private JSpinner centerXSpinner = new JSpinner(new SpinnerNumberModel(50, 0, 100, 10));
	private JSpinner centerYSpinner = new JSpinner(new SpinnerNumberModel(50, 0, 100, 10));

	private JGradientTextField gradientField;

	public JGradientChooser(String initialGradient) {
		this.initialGradient = initialGradient;
		initialize();
	}

	private void initialize() {
		setName("JGradientChooser");

		// initialGradient must be non-null. A leading angle, one or two capital letters, or a
		// "XxY" center followed by a comma becomes the direction. For example, "50%x30%,..." gives
		// direction "50%x30%".
		if (initialGradient.matches("(-?[0-9]{1,3}°?|[A-Z]{1,2}|[0-9%]{1,3}x[0-9%]{1,3}),.*")) {
			direction = initialGradient.substring(0, initialGradient.indexOf(","));
		} else {
			direction = "E"; // by default left to right
		}
		colors = new AdvancedList<>();
		colors.putClientProperty("ValueType", Color.class);
		BiFunction<Boolean, Color, Color> addEditFunction = (isNew, oldColor) -> JColorChooser.showDialog(this, isNew ? "New color" : "Change color", oldColor == null ? Color.BLACK : oldColor, true);
		// The callback uses gradientField, which is only assigned later in initialize; this works
		// because list edits happen after construction.
		colors.enableEditing(addEditFunction, list -> {
			gradientField.setText(getGradient());
		});
		// Every token is tried as a color, and tokens for which stringToColor returns null are
		// skipped.
		String[] list = initialGradient.split(",");
		Color color;
		for (String str : list) {
			color = ColorUtils.stringToColor(str);
			if (color != null) {
				colors.getListModel().addElement(color);
			}
		}
		colors.setCellRenderer(ComponentFactory.createColorListCellRenderer());
		JPanel listPanel = colors.createListPanel("Colors");

		ComponentFactory.createButtonGroup(linearButton, circularButton);
		((JSpinner.DefaultEditor) angleSpinner.getEditor()).getTextField().setEditable(false);
		// For "50%x30%", the part before "x" is "50%", which becomes 50 once the percent sign is
		// stripped, and the Y spinner gets 30.
		if (!direction.contains("x")) {
			angleSpinner.setValue(ColorUtils.getAngle(direction));
			linearButton.setSelected(true);
		} else {
			String str = StringUtils.stringBefore(direction, "x");
			centerXSpinner.setValue(Integer.parseInt(str.replace("%", "")));
			str = StringUtils.stringAfter(direction, "x");
			centerYSpinner.setValue(Integer.parseInt(str.replace("%", "")));
			circularButton.setSelected(true);
		}
		// A change to any of these five controls recomputes the direction and the displayed text.
		EventUtils.onValueChanged(g -> {
			changeDirection();
		}, linearButton, angleSpinner, circularButton, centerXSpinner, centerYSpinner);

		gradientField = new JGradientTextField(20);
		gradientField.useMaxSize(50);
		gradientField.setText(initialGradient);
		
		setLayout(new MigLayout());
		
		add(listPanel, "span, push, grow");
		add(linearButton); add(new JLabel("Angle")); add(angleSpinner); add(new JLabel("°"), "gap 0, wrap");
		add(circularButton); add(new JLabel("Center X")); add(centerXSpinner); add(new JLabel(" x Y")); add(centerYSpinner, "wrap");
		add(gradientField, "span, push, grow");

		putClientProperty("Window.Title", "Choose Gradient");
	}

	public static String showDialog(Component parent, String title, String previous) {
		JGradientChooser gradientChooser = new JGradientChooser(previous);
		gradientChooser.putClientProperty("Window.Title", title);
		gradientChooser.putClientProperty("Window.RelativeComponent", parent);
		boolean pressedOK = WindowUtils.showOkCancelDialog(parent, gradientChooser);
		if (pressedOK) {
			return gradientChooser.getGradient();
		} else {
			return null;
		}
	}

	public void changeDirection() {
		if (linearButton.isSelected()) {
			// A linear direction is written as the angle plus a degree sign, e.g. "45°". A
			// circular one is "50x30", without percent signs even if the input had them.
			direction = angleSpinner.getValue() + "°";
		} else {
			direction = centerXSpinner.getValue() + "x" + centerYSpinner.getValue();
		}
		gradientField.setText(getGradient());
	}

	/**
	 * With direction "45°" and two colors, the result is "45°," followed by both colors joined
	 * with a comma.
	 */
	public String getGradient() {
		List<Color> colorList = colors.getValues();
		String colorsString = colorList.stream().map(ColorUtils::colorToString).collect(Collectors.joining(","));
		return direction + "," + colorsString;
	}
}
