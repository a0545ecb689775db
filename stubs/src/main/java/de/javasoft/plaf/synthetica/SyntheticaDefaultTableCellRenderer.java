// Stand-in for the table cell renderer of the Synthetica look and feel, which no registry serves.
// It renders as the standard DefaultTableCellRenderer; the wrapped renderer is not needed for that.
package de.javasoft.plaf.synthetica;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class SyntheticaDefaultTableCellRenderer extends DefaultTableCellRenderer {

    public SyntheticaDefaultTableCellRenderer(TableCellRenderer renderer) {
    }
}
