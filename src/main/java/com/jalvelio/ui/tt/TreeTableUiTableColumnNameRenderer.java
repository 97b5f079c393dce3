package com.jalvelio.ui.tt;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiText;
import com.jalvelio.ui.model.UiStyles;

import java.awt.Color;
import java.awt.Component;
import java.util.Optional;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the name of a row, grayed out where the row says so, followed by its error and warning
 * texts unless the table is compact.
 */
public class TreeTableUiTableColumnNameRenderer extends DefaultTableCellRenderer {

    /**
     * A row as this column shows it.
     */
    public interface TableEntry {

        UiText getName();

        Optional<UiText> getErrorMessage();

        Optional<UiText> getWarningText();

        boolean isForegroundGrayedOut();
    }

    private final StringResource strRes;
    private final UiStyles styles;
    /**
     * Applies to every row, since one renderer draws the whole column.
     */
    private boolean compact;

    TreeTableUiTableColumnNameRenderer(StringResource strRes, UiStyles styles) {
        this.strRes = strRes;
        this.styles = styles;
    }

    void setCompact(boolean compact) {
        this.compact = compact;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        TableEntry entry = (TableEntry) value;
        StringBuilder text = new StringBuilder(entry.getName().toText(strRes));
        // In compact mode the error is treated as absent, so it changes neither the text nor the
        // colour.
        Optional<UiText> error = compact ? Optional.empty() : entry.getErrorMessage();
        // Example: name "Docs", error "Denied", warning "Old" gives "Docs - Denied (Old)".
        error.ifPresent(message -> text.append(" - ").append(message.toText(strRes)));
        if (!compact) {
            entry.getWarningText().ifPresent(warning -> text.append(" (").append(warning.toText(strRes)).append(')'));
        }
        super.getTableCellRendererComponent(table, text.toString(), isSelected, hasFocus, row, column);
        // Selected rows keep the selection foreground the superclass set.
        if (!isSelected) {
            // The foreground is set on every unselected call because the one component is reused
            // for all rows. Otherwise a gray or warning colour would carry over to the next row.
            Color foreground = error.isPresent() ? styles.getWarningForeground() : table.getForeground();
            // An error wins over graying out: a grayed-out row with an error shows the warning
            // colour.
            setForeground(entry.isForegroundGrayedOut() && !error.isPresent() ? Color.gray : foreground);
        }
        return this;
    }
}
