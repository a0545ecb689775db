/*
 * Builds Swing table cell renderers whose output is post-processed by a chain of
 * TableCellDecorator objects, with a base renderer class chosen to match the active look and feel.
 * createTableCellRenderer picks a Synthetica, Substance or plain DefaultTableCellRenderer
 * subclass. The base class renders the cell first, then the same label is handed to each decorator
 * in array order. The bi-color helpers join two decorators: one that stripes odd rows, and one
 * that passes the label and cell value to a caller-supplied function.
 */
package com.quabelix.ui.components.table;

import com.quabelix.ui.LookAndFeelManager;
import com.quabelix.ui.components.ComponentFactory;

import de.javasoft.plaf.synthetica.SyntheticaDefaultTableCellRenderer;

import java.awt.Component;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.function.BiFunction;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.pushingpixels.substance.api.renderer.SubstanceDefaultTableCellRenderer;

public class RendererFactory {

	private RendererFactory() {
	}

	public static TableCellRenderer createBiColorTableCellRenderer() {
		// The no-op function returns null, as Void requires, so only the row striping takes
		// effect.
		return createBiColorTableCellRenderer((cellRenderer, value) -> null);
	}

	public static TableCellRenderer createBiColorTableCellRenderer(BiFunction<JLabel, Object, Void> withChanges) {
		// The striping decorator runs first, so the caller's function sees the striped background
		// and can still override it.
		return createTableCellRenderer(createBiColorCellDecorator(), createWithChangesCellDecorator(withChanges));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Deprecated
	public static TableCellRenderer createTableCellRenderer2(TableCellDecorator... cellDecorators) {
		// Create special substance or synthetica renderer if necessary
		String laf = UIManager.getLookAndFeel().getClass().getName();
		// The renderer class is picked by look-and-feel class-name prefix and loaded reflectively,
		// so it is resolved only at run time.
		String className = "javax.swing.table.DefaultTableCellRenderer";
		if (laf.startsWith("de.javasoft.synthetica")) {
			className = "de.javasoft.plaf.synthetica.SyntheticaDefaultTableCellRenderer";
		} else if (laf.startsWith("org.pushingpixels.substance")) {
			className = "org.pushingpixels.substance.api.renderer.SubstanceDefaultTableCellRenderer";
		}

		try {
			Class rendererClass = Class.forName(className);
			TableCellRenderer defaultRenderer = (TableCellRenderer) rendererClass.getConstructor().newInstance();
			// The handler treats every proxied call as getTableCellRendererComponent: it forwards
			// the six arguments to the base renderer, then casts the result to JLabel for the
			// decorators.
			InvocationHandler handler = (proxyObject, method, args) -> {
				Component result = (Component) method.invoke(defaultRenderer,
						new Object[] { args[0], args[1], args[2], args[3],
								args[4], args[5] });
				for (TableCellDecorator decorator : cellDecorators) {
					decorator.applyToTableCellRendererComponent((JLabel) result, (JTable) args[0], args[1],
							(Boolean) args[2], (Boolean) args[3], (Integer) args[4], (Integer) args[5]);
				}
				return result;
			};
			// The proxy implements only TableCellRenderer, so callers cannot use it as a JLabel or
			// as an instance of the base renderer class.
			return (TableCellRenderer) Proxy.newProxyInstance(rendererClass.getClassLoader(),
					new Class[] { TableCellRenderer.class }, handler);
		} catch (Exception e) {
			// Any reflective failure, such as a class that is absent or has no public no-argument
			// constructor, yields a plain renderer with no decorators applied.
			return new DefaultTableCellRenderer();
		}
	}

	public static TableCellRenderer createTableCellRenderer(TableCellDecorator... cellDecorators) {
		// Create special substance or synthetica renderer if necessary
		String laf = UIManager.getLookAndFeel().getClass().getName();
		// Synthetica is checked first, by class-name prefix; the Substance branch depends on
		// LookAndFeelManager.hasSubstanceClass() rather than on the active look-and-feel name.
		if (laf.startsWith("de.javasoft.synthetica")) {
			return new SyntheticaDefaultTableCellRenderer(new DefaultTableCellRenderer()) {
				// Apply the cell decorators to the rendered cell
				@Override
				public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
							column);
					// Decorators run after base rendering, in array order, so a later decorator
					// overrides an earlier one; an empty array leaves the base output unchanged.
					for (TableCellDecorator decorator : cellDecorators) {
						decorator.applyToTableCellRendererComponent(this, table, value, isSelected, hasFocus, row,
								column);
					}
					return result;
				}
			};
		} else if (LookAndFeelManager.hasSubstanceClass()) {
			return new SubstanceDefaultTableCellRenderer() {
				// Apply the cell decorators to the rendered cell
				@Override
				public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
							column);
					for (TableCellDecorator decorator : cellDecorators) {
						decorator.applyToTableCellRendererComponent(this, table, value, isSelected, hasFocus, row,
								column);
					}
					return result;
				}
			};
		} else {
			return new DefaultTableCellRenderer() {
				// Apply the cell decorators to the rendered cell
				@Override
				public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
							column);
					for (TableCellDecorator decorator : cellDecorators) {
						decorator.applyToTableCellRendererComponent(this, table, value, isSelected, hasFocus, row,
								column);
					}
					return result;
				}
			};
		}
	}

	public static TableCellDecorator createBiColorCellDecorator() {
		return new TableCellDecorator() {
			@Override
			public final void applyToTableCellRendererComponent(JLabel cellRenderer, JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				// Under Substance, or for a selected or focused cell, the background set by the
				// base renderer is kept.
				if (LookAndFeelManager.isSubstanceLnF() || isSelected || hasFocus) {
					// Do nothing
				} else if (!isSelected && row % 2 == 1) {
					// Striping uses the view row, so stripes follow the sorted order: row 3 gives
					// 3 % 2 == 1 and gets the alternate color, while row 4 falls through to
					// Table.background.
					cellRenderer.setBackground(ComponentFactory.getAlternateBackground());
				} else {
					// One renderer instance paints every cell, so even rows must be reset
					// explicitly or they would keep the color set for the previous odd row.
					cellRenderer.setBackground(UIManager.getColor("Table.background"));
				}
			}
		};
	}

	public static TableCellDecorator createWithChangesCellDecorator(BiFunction<JLabel, Object, Void> withChanges) {
		return new TableCellDecorator() {
			@Override
			public final void applyToTableCellRendererComponent(JLabel cellRenderer, JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				// Only the label and the value reach the function; its return value is ignored.
				withChanges.apply(cellRenderer, value);
			}
		};
	}
}
