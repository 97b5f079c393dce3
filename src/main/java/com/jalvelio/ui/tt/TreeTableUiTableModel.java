package com.jalvelio.ui.tt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of a tree-table's table: the children of the active tree entry. Each cell holds its
 * row's entry, which the column's renderer draws.
 */
public class TreeTableUiTableModel<B> extends AbstractTableModel {

    /**
     * Column indexes must stay below getColumnCount, which is 2.
     */
    static final int ICON_COLUMN = 0;
    static final int NAME_COLUMN = 1;

    private final Class<B> entryClass;
    /**
     * Empty until setEntries, so a new table shows no rows.
     */
    private List<B> entries = Collections.emptyList();

    public TreeTableUiTableModel(Class<B> entryClass) {
        this.entryClass = entryClass;
    }

    Class<B> getEntryClass() {
        return entryClass;
    }

    /**
     * The same rows in the same order are only redrawn, which keeps the table's selection.
     */
    void setEntries(List<? extends B> entries) {
        // List.equals compares element by element, so only the same rows in the same order count
        // as unchanged.
        if (this.entries.equals(entries)) {
            // Rows 0 to size-1 are redrawn, for example rows 0 to 4 for five entries; an empty
            // list fires nothing.
            if (!entries.isEmpty()) {
                fireTableRowsUpdated(0, entries.size() - 1);
            }
            return;
        }
        // Copied, so later changes to the caller's list are not seen until setEntries is called
        // again.
        this.entries = new ArrayList<>(entries);
        // A full data change clears the table's row selection.
        fireTableDataChanged();
    }

    B getEntry(int row) {
        return entries.get(row);
    }

    @Override
    public int getRowCount() {
        return entries.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Every column reports the entry class; both columns set their own renderer, so the
        // class-based default renderer is not used.
        return entryClass;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The column is ignored: both cells hold the row's entry.
        return entries.get(rowIndex);
    }
}
