package com.jalvelio.ui.tt;

import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.images.UiImages;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the image of a row, which tells its selection.
 */
public class TreeTableUiTableColumnIconRenderer extends DefaultTableCellRenderer {

    /**
     * A row as this column shows it.
     */
    public interface TableEntry {

        UiImage getImage();
    }

    private final UiImages uiImages;

    TreeTableUiTableColumnIconRenderer(UiImages uiImages) {
        this.uiImages = uiImages;
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // An empty value makes the superclass draw no text, while it still sets the selection
        // colours and the border.
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        // The value is the row's entry, because the model gives the entry for every column; an
        // entry that is not a TableEntry fails here with a ClassCastException.
        setIcon(uiImages.getIcon(((TableEntry) value).getImage()));
        return this;
    }
}
