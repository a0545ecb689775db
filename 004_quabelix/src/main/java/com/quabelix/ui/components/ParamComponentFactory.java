/*
 * Builds Swing controls that edit named parameters held in the model. Each factory method reads
 * the current value from the model's params, falling back to a resource default, and writes user
 * edits back with setParam. Most controls also register a property-change listener on the same
 * key, so a change made elsewhere is mirrored into the control. Resource strings built from the
 * parameter name supply labels, tooltips, bounds and display names. The menu and dropdown builders
 * turn a PropertyAction's possible values into items whose action command is either the raw value
 * or its running index, depending on isSaveIndex.
 */
package com.quabelix.ui.components;

import com.quabelix.actions.DefaultAction;
import com.quabelix.actions.PropertyAction;
import com.quabelix.actions.QuickAction;
import com.quabelix.io.IOUtils;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.util.StringUtils;

import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFontSwing;

public final class ParamComponentFactory {

    private ParamComponentFactory() {
    }

    /**
     * Resource-driven variant: the label, default state and tooltip come from the keys
     * RadioButton.<key>.text, .default and .tooltip, and no apply callback is attached. The
     * tooltip is set only when it is not blank.
     */
    public static AbstractButton getYesNoComponent(Model model, String key) {
        boolean defaultBool = model.getRscBoolean("RadioButton." + key + ".default", false);
        AbstractButton component = getYesNoComponent(model, "RadioButton." + key + ".text", key, null, defaultBool);
        String tooltip = model.getRscString("RadioButton." + key + ".tooltip");
        if (StringUtils.isNotBlank(tooltip)) {
            component.setToolTipText(tooltip);
        }
        return component;
    }

    /**
     * Checkbox bound both ways to the param key. A user click stores "true" or "false" and then
     * runs applyMethod if one is given. An external change to key updates the box only when the
     * state differs, and because setSelected does not fire ActionListeners, that update is not
     * written back to the model. Any value other than exactly "true" counts as unchecked.
     */
    public static AbstractButton getYesNoComponent(Model model, String labelKey, String key,
            Consumer<Boolean> applyMethod, boolean defaultBool) {
        JCheckBox box = new JCheckBox(model.getRscString(labelKey));
        box.addActionListener(evt -> {
            boolean b = box.isSelected();
            model.setParam(key, String.valueOf(b));
            if (applyMethod != null) {
                applyMethod.accept(b);
            }
        });
        box.setSelected(model.getBoolParam(key, defaultBool));
        model.getChangeListener().addPropertyChangeListener(key, evt -> {
            boolean enabled = "true".equals(evt.getNewValue());
            if (enabled != box.isSelected()) {
                box.setSelected(enabled);
            }
        });
        return box;
    }

    /**
     * Same two-way binding as the checkbox, but on an on/off toggle button. A click writes only
     * when the new state differs from the stored one, read with the same defaultBool, so
     * applyMethod runs only on a real change. The initial state is set before the listener is
     * added.
     */
    public static AbstractButton getYesNoSwitchComponent(Model model, String key, Consumer<Boolean> applyMethod,
            boolean defaultBool) {
        JToggleButton button = ComponentFactory.createOnOffButton();
        button.setSelected(model.getBoolParam(key, defaultBool));
        button.addActionListener(evt -> {
            boolean b = button.isSelected();
            if (b != model.getBoolParam(key, defaultBool)) {
                model.setParam(key, String.valueOf(b));
                if (applyMethod != null) {
                    applyMethod.accept(b);
                }
            }
        });
        model.getChangeListener().addPropertyChangeListener(key, evt -> {
            boolean enabled = "true".equals(evt.getNewValue());
            if (enabled != button.isSelected()) {
                button.setSelected(enabled);
            }
        });
        return button;
    }

    /**
     * Slider bound one way: every ChangeEvent writes the value, including the intermediate values
     * sent while dragging. No model listener is registered for this control. The initial value is
     * the param with 0 as default, set before the listener exists so it is not written back, and
     * JSlider's default range of 0 to 100 applies.
     */
    public static JComponent getPercentComponent(Model model, String key, Consumer<Integer> applyMethod) {
        JSlider slider = new JSlider();
        slider.setValue(model.getIntParam(key, 0));
        slider.addChangeListener(evt -> {
            int value = slider.getValue();
            model.setParam(key, String.valueOf(value));
            if (applyMethod != null) {
                applyMethod.accept(value);
            }
        });
        return slider;
    }

    /**
     * Spinner whose bounds and step come from the params <key>.Min (default 0), <key>.Max (default
     * 999) and <key>.Increment (default 1). Example: with no stored bounds and a stored value of
     * 5, the spinner runs from 0 to 999 in steps of 1, starting at 5. SpinnerNumberModel throws
     * IllegalArgumentException unless min <= current <= max.
     */
    public static JSpinner getNumberComponent(Model model, String key, int defaultValue) {
        JSpinner spinner = new JSpinner();
        int currentValue = model.getIntParam(key, defaultValue);
        int min = model.getIntParam(key + ".Min", 0);
        int max = model.getIntParam(key + ".Max", 999);
        int increment = model.getIntParam(key + ".Increment", 1);
        var spinnerModel = new SpinnerNumberModel(currentValue, min, max, increment);
        spinner.setModel(spinnerModel);
        // Stores the value's string form on each change, e.g. "42".
        spinner.addChangeListener(evt -> model.setParam(key, "" + spinner.getValue()));
        // External values are parsed as int and applied only when they differ from the spinner's
        // number. The spinner's own write therefore comes back equal and does not set the value
        // again.
        model.getChangeListener().addPropertyChangeListener(key, evt -> {
            int newValue = Integer.parseInt((String) evt.getNewValue());
            if (newValue != spinnerModel.getNumber().intValue()) {
                spinnerModel.setValue(newValue);
            }
        });
        return spinner;
    }

    /**
     * Combo box whose items are the display names from resource <key>.<value>.text, falling back
     * to the raw value when that resource is empty. Item i always belongs to possibleValues[i].
     * Example: for values "a" and "b" with a resource only for b, the box shows "a" and b's text.
     */
    public static JComboBox<String> getComboBox(Model model, String key, String... possibleValues) {
        JComboBox<String> box = new JComboBox<>();
        for (String possibleValue : possibleValues) {
            String rscName = model.getRscString(key + "." + possibleValue + ".text");
            if (rscName.isEmpty()) {
                box.addItem(possibleValue);
            } else {
                box.addItem(rscName);
            }
        }
        // The stored value is selected only if it is non-empty and found among possibleValues;
        // otherwise the box keeps its initial selection.
        String realValue = model.getParam(key);
        int selection;
        if (!realValue.isEmpty() && (selection = List.of(possibleValues).indexOf(realValue)) >= 0 && selection < possibleValues.length) {
            box.setSelectedIndex(selection);
        }
        // The selected index is mapped back to the raw possible value, so the stored param is
        // never the translated display text. With no possible values, the selected item itself is
        // stored.
        EventUtils.onSelect(box, item -> model.setParam(key, possibleValues.length == 0 ? item : possibleValues[box.getSelectedIndex()]));
        // A value that is not among possibleValues gives index -1 and leaves the selection
        // unchanged.
        model.getChangeListener().addPropertyChangeListener(key, evt -> {
            String newValue = (String) evt.getNewValue();
            int newIndex = List.of(possibleValues).indexOf(newValue);
            if (box.getSelectedIndex() != newIndex && newIndex >= 0) {
                box.setSelectedIndex(newIndex);
            }
        });
        return box;
    }

    /**
     * Returns one grouped radio button per possible value and leaves their layout to the caller.
     * When nothing is stored, the first possible value is used, so possibleValues must not be
     * empty. No model listener is registered.
     */
    public static List<JRadioButton> getRadioButtons(Model model, String key, String... possibleValues) {
        List<JRadioButton> buttons = new ArrayList<>();
        ButtonGroup group = new ButtonGroup();
        String realValue = model.getParam(key);
        if (realValue.isEmpty()) {
            realValue = possibleValues[0];
        }
        for (String possibleValue : possibleValues) {
            String rscName = model.getRscString(key + "." + possibleValue + ".text");
            JRadioButton button = new JRadioButton(rscName);
            String desc = model.getRscString(key + "." + possibleValue + ".description");
            if (!desc.isEmpty()) {
                button.setToolTipText(desc);
            }
            // Only the SELECTED transition writes, so deselecting the previously chosen button in
            // the group does not overwrite the param.
            button.addItemListener(evt -> {
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    model.setParam(key, possibleValue);
                }
            });
            // This runs after the item listener is attached, so selecting the initial button fires
            // SELECTED and writes its value. When nothing was stored, this writes the first
            // possible value to the param.
            button.setSelected(realValue.equals(possibleValue));
            group.add(button);
            buttons.add(button);
        }
        return buttons;
    }

    /**
     * Text field for key. Unless the resource TextField.<key>.Columns is non-empty, the width is
     * the default's length plus 2 (a default of "abc" gives 5 columns). The default text is filled
     * in if the field starts out empty.
     */
    public static AdvancedTextField getInputComponent(Model model, String key, String defaultValue) {
        AdvancedTextField field = new AdvancedTextField(model, key);
        if (model.getRscString("TextField." + key + ".Columns").isEmpty()) {
            field.setColumns(defaultValue.length() + 2);
        }
        if (field.getText().isEmpty()) {
            field.setText(defaultValue);
        }
        // The field is filled from the param and linked so that edits are written back only when
        // the resource TextField.<key>.IsParam is empty. Otherwise the field is not bound to the
        // param here.
        if (model.getRscString("TextField." + key + ".IsParam").isEmpty()) {
            field.setText(model.getParamOrDefault(key, defaultValue));
            TextComponentUtils.link(field, v -> model.setParam(key, v));
        }
        return field;
    }

    /**
     * 20-column password field, filled from the param, that writes each edit back through
     * TextComponentUtils.link.
     */
    public static JPasswordField getPasswordComponent(Model model, String key) {
        JPasswordField passwordField = new JPasswordField(20);
        passwordField.setText(model.getParam(key));
        TextComponentUtils.link(passwordField, v -> {
            if (v.isEmpty()) {
                model.getSettings().remove(key); // empty values are removed from the settings
                return;
            }
            model.setParam(key, v);
        });
        return passwordField;
    }

    public static JPanel getChooseDirectoryPanel(Model model, String key) {
        return getChooseFilePanel(model, key, new String[0]);
    }

    /**
     * Panel with an optional label, a path field and a folder button. The label comes from
     * <key>.label, or else from the shorter key that StringUtils.stringAfter derives from key and
     * "." plus .label. No label is added when both are empty. The path field follows the same
     * IsParam rule as getInputComponent.
     */
    public static JPanel getChooseFilePanel(Model model, String key, String[] extension) {
        JPanel panel = new JPanel();
        String lbl = model.getRscString(key + ".label");
        if (lbl.isEmpty()) {
            lbl = model.getRscString(StringUtils.stringAfter(key, ".", true) + ".label");
        }
        if (!lbl.isEmpty()) {
            panel.add(new JLabel(lbl));
        }
        AdvancedTextField field = new AdvancedTextField(model, key);
        if (model.getRscString("TextField." + key + ".IsParam").isEmpty()) {
            field.setText(model.getParam(key));
            TextComponentUtils.link(field, v -> model.setParam(key, v));
        }
        panel.add(field);

        JButton button = IconFontSwing.buildButton(FontAwesome5.FOLDER_OPEN);
        // lbl is reassigned above, so the lambda needs this effectively final copy.
        String finalLabel = lbl;
        button.addActionListener(evt -> {
            File defaultDir = null;
            // Only a filter of exactly ["ini"] starts the chooser in the model's data directory;
            // in every other case a null directory is passed on.
            if (extension.length == 1 && extension[0].equals("ini")) {
                defaultDir = IOUtils.getDataDirectory(model);
            }
            JFileChooser chooser = JFileChooserUtils.showFileChooser(model, true, false, extension, finalLabel, defaultDir);
            // A null chooser leaves the field's text unchanged.
            if (chooser != null) {
                field.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        panel.add(button);
        return panel;
    }

    /**
     * Menu whose items are rebuilt from scratch whenever the property <param>VisualPossibleValues
     * fires, where param is the name stored under Action.DEFAULT.
     */
    public static JMenu createMenu(Model model, PropertyAction action) {
        JMenu menu = new JMenu(action);
        populateMenu(menu, model, action);
        model.getChangeListener().addPropertyChangeListener(action.getValue(Action.DEFAULT) + "VisualPossibleValues", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                menu.removeAll();
                populateMenu(menu, model, action);
            }
        });
        return menu;
    }

    /**
     * Adds one item per possible value, and each empty value becomes a separator. runocc counts
     * only real items, so a stored index skips separators: for the values "a", "", "b", item b has
     * index 1 while occ is 2. Multi-value actions use checkbox items whose stored value is a
     * "_"-joined list of indices or values; single-value actions use grouped radio items.
     */
    private static void populateMenu(JMenu menu, Model model, PropertyAction action) {
        String paramName = (String) action.getValue(Action.DEFAULT);
        String realValue = model.getParam(paramName);
        int runocc = 0;
        ButtonGroup group = new ButtonGroup();
        for (int occ = 0; occ < action.getPossibleValues().length; occ++) {
            String possibleValue = action.getPossibleValues()[occ];
            String visualName = action.getVisualPossibleValues()[occ];
            JMenuItem jmi;
            boolean isSelected;
            if (possibleValue.isEmpty()) {
                menu.addSeparator();
            } else {
                if (action.isMultipleValue()) {
                    jmi = new JCheckBoxMenuItem(visualName);
                    isSelected = action.isSaveIndex() ? StringUtils.toIntList(realValue, "_").contains(runocc) : StringUtils.toVector(realValue, "_").contains(possibleValue);
                } else {
                    jmi = new JRadioButtonMenuItem(visualName);
                    isSelected = action.isSaveIndex() ? runocc == model.getIntParam(paramName, 0) : possibleValue.equals(realValue);
                    group.add(jmi);
                }
                // The action command carries what the action stores: either the running index or
                // the raw value.
                jmi.setActionCommand(action.isSaveIndex() ? "" + runocc : possibleValue);
                jmi.setSelected(isSelected);
                jmi.addActionListener(action);
                // A final copy for the listener, which fixes this item's own index.
                final int itemIndex = runocc;
                // Keeps this item's check state in step with later changes to the param, using the
                // same rule as the initial state.
                model.getChangeListener().addPropertyChangeListener(paramName, evt -> {
                    String newValue = (String) evt.getNewValue();
                    boolean selected;
                    if (action.isMultipleValue()) {
                        selected = action.isSaveIndex() ? StringUtils.toIntList(newValue, "_").contains(itemIndex)
                                : StringUtils.toVector(newValue, "_").contains(possibleValue);
                    } else {
                        selected = action.isSaveIndex() ? itemIndex == model.getIntParam(paramName, 0)
                                : possibleValue.equals(newValue);
                    }
                    jmi.setSelected(selected);
                });
                runocc++;
                menu.add(jmi);
            }
        }
    }

    /**
     * Builds the same choices as a button with a dropdown. Each non-empty value becomes a
     * QuickAction built with action, and separators are dropped. The stored choice is flagged with
     * DropdownActive, and indices use the same separator-skipping count as the menu.
     */
    public static JComponent createButtonWithDropdown(PropertyAction action) {
        Model model = action.getModel();
        String paramName = (String) action.getValue(Action.DEFAULT);
        String realValue = model.getParam(paramName);
        int runocc = 0;
        List<Action> actions = new ArrayList<>();
        for (int occ = 0; occ < action.getPossibleValues().length; occ++) {
            String possibleValue = action.getPossibleValues()[occ];
            String visualName = action.getVisualPossibleValues()[occ];
            if (possibleValue.isEmpty()) {
                // do nothing
            } else {
                DefaultAction quickAction = new QuickAction(model, paramName + possibleValue, action);
                quickAction.putValue(Action.NAME, visualName);
                boolean isSelected = action.isSaveIndex() ? runocc == model.getIntParam(paramName, 0) : possibleValue.equals(realValue);
                if (isSelected) {
                    quickAction.putValue("DropdownActive", isSelected);
                }
                quickAction.putValue(Action.ACTION_COMMAND_KEY, action.isSaveIndex() ? "" + runocc : possibleValue);
                actions.add(quickAction);
                runocc++;
            }
        }
        return ComponentFactory.createButtonWithDropdown(actions);
    }

    /**
     * Only yes/no actions get a form control: a checkbox labelled from Action.<param>.text with a
     * default of false. Every other action returns null, so callers must check the result.
     */
    public static JComponent createFormComponent(PropertyAction action) {
        String paramName = (String) action.getValue(Action.DEFAULT);
        if (action.isYesNo()) {
            return getYesNoComponent(action.getModel(), "Action." + paramName + ".text", paramName, null, false);
        }
        return null;
    }

    /**
     * Passes gradient=false and allowNoColor=false.
     */
    public static JPanel createChooseColorPanel(Model model, String key) {
        return createChooseGradientPanel(model, key, false, false);
    }

    /**
     * The field shows the param, or the resource <key>.default when the param is empty. Its width
     * comes from the resource <key>.columns, 10 if absent, and edits are linked back to the param.
     * The label lookup matches getChooseFilePanel, and the gradient button is added only when
     * gradient is true.
     */
    public static JPanel createChooseGradientPanel(Model model, String key, boolean gradient, boolean allowNoColor) {
        String value = model.getParam(key);
        if (value.isEmpty()) {
            value = model.getRscString(key + ".default");
        }
        JPanel panel = new JPanel();
        String lbl = model.getRscString(key + ".label");
        if (lbl.isEmpty()) {
            lbl = model.getRscString(StringUtils.stringAfter(key, ".", true) + ".label");
        }
        if (!lbl.isEmpty()) {
            panel.add(new JLabel(lbl));
        }
        JGradientTextField textField = new JGradientTextField(model.getRscInt(key + ".columns", 10));
        textField.setText(value);
        panel.add(textField);
        TextComponentUtils.link(textField, v -> model.setParam(key, v));
        panel.add(ColorUtils.createColorChooserButton(textField, allowNoColor));
        if (gradient) {
            panel.add(ColorUtils.createGradientChooserButton(textField));
        }
        return panel;
    }

    /**
     * All elements are stored in one param, joined by the broken-bar character U+00A6, so "x¦y"
     * loads as two rows.
     */
    public static JPanel createListPanel(Model model, String key) {
        AdvancedList list = new AdvancedList();
        List elements = StringUtils.toList(model.getParam(key), "\u00a6", true);
        list.getListModel().addAll(elements);
        // After each edit the whole list is joined again and stored, so the rows "x" and "y"
        // become "x¦y". An empty list removes the key from the settings instead.
        list.enableEditing(TextComponentUtils.createTextEditor(list), (Consumer<AdvancedList>) l -> {
            String params = (String) Collections.list(((DefaultListModel) l.getModel()).elements()).stream().map(e -> e.toString()).collect(Collectors.joining("\u00a6"));
            if (params.isEmpty()) {
                model.getSettings().remove(key);
                return;
            }
            model.setParam(key, params);
        });

        String lbl = model.getRscString(key + ".label");
        if (lbl.isEmpty()) {
            lbl = model.getRscString(StringUtils.stringAfter(key, ".", true) + ".label");
        }
        return list.createListPanel(lbl);
    }
}
