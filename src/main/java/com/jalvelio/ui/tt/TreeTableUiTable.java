package com.jalvelio.ui.tt;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiStyles;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * The table of the children of the active tree entry: an image column that tells and toggles the
 * selection of a row (a click toggles its inclusion, a shift-click its exclusion, the space key
 * cycles through both), and a name column. A double click opens a row, the context menu acts on
 * the selected rows.
 */
public class TreeTableUiTable<E, T extends TreeTableUiTreeEntry<E, T, B>, B extends TreeTableUiTableEntry<E, T, B>> {

    private final StringResource strRes;
    private final UiStyles styles;
    private final UiImages uiImages;
    private final UiPreconditions uiPreconditions;
    private final TreeTableUiTableController<E, T, B> controller;
    private final TreeTableUiTableModel<B> model;
    private final JTable table;
    private final JScrollPane scrollPane;
    private TreeTableUiTableColumnNameRenderer nameRenderer;

    public TreeTableUiTable(StringResource strRes, UiStyles styles, UiImages uiImages, UiPreconditions uiPreconditions,
            TreeTableUiTableController<E, T, B> controller, TreeTableUiTableModel<B> model) {
        this.strRes = strRes;
        this.styles = styles;
        this.uiImages = uiImages;
        this.uiPreconditions = uiPreconditions;
        this.controller = controller;
        this.model = model;
        // The JTable builds its columns from the model's column count, so they are in model order
        // until a user moves one.
        table = new JTable(model);
        scrollPane = new JScrollPane(table);
    }

    /**
     * Sets up the columns and the mouse and key handling; called once, after construction.
     */
    protected void init() {
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setShowGrid(false);
        table.setFillsViewportHeight(true);
        table.setBackground(Color.white);
        scrollPane.getViewport().setBackground(Color.white);
        nameRenderer = new TreeTableUiTableColumnNameRenderer(strRes, styles);
        // getColumn takes a view index; it matches ICON_COLUMN and NAME_COLUMN here because no
        // column has been moved yet.
        TableColumn iconColumn = table.getColumnModel().getColumn(TreeTableUiTableModel.ICON_COLUMN);
        iconColumn.setHeaderValue("");
        iconColumn.setCellRenderer(new TreeTableUiTableColumnIconRenderer(uiImages));
        // Equal minimum and maximum widths keep the image column at 24 pixels when the table is
        // resized.
        iconColumn.setMinWidth(24);
        iconColumn.setMaxWidth(24);
        TableColumn nameColumn = table.getColumnModel().getColumn(TreeTableUiTableModel.NAME_COLUMN);
        nameColumn.setHeaderValue(strRes.getString("ui.tt.table.name"));
        nameColumn.setCellRenderer(nameRenderer);

        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showContextMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showContextMenu(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                if (row < 0 || !SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                // A double click also delivers a single click first, so on the image column it
                // toggles once and then navigates.
                if (e.getClickCount() == 2) {
                    controller.navigateTo(model.getEntry(row));
                } else if (e.getClickCount() == 1 && table.columnAtPoint(e.getPoint()) == TreeTableUiTableModel.ICON_COLUMN) {
                    // Plain click toggles inclusion and shift-click toggles exclusion, on all
                    // selected rows when the clicked row is one of them.
                    controller.toggle(getEntriesAt(row), e.isShiftDown() ? TreeTableUiToggleMode.EXCLUDE : TreeTableUiToggleMode.INCLUDE);
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                // A null tooltip removes the tooltip while the pointer is below the last row.
                table.setToolTipText(row < 0 ? null : controller.getToolTipText(model.getEntry(row)).toText(strRes));
            }
        };
        // The same adapter serves both listener kinds; mouseMoved is only delivered through the
        // motion listener.
        table.addMouseListener(mouse);
        table.addMouseMotionListener(mouse);

        // A char keystroke matches the typed key, so the space key toggles with ALL.
        table.getInputMap().put(KeyStroke.getKeyStroke(' '), "toggle");
        table.getActionMap().put("toggle", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<B> selected = getSelectedEntries();
                // With no row selected, the controller is not called at all.
                if (!selected.isEmpty()) {
                    controller.toggle(selected, TreeTableUiToggleMode.ALL);
                }
            }
        });
    }

    private void showContextMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        int row = table.rowAtPoint(e.getPoint());
        // A popup on an unselected row selects that row alone, so the menu acts on it. On a
        // selected row, the rest of the selection is kept. Below the last row, the selection stays
        // as it was.
        if (row >= 0 && !table.isRowSelected(row)) {
            table.setRowSelectionInterval(row, row);
        }
        controller.showTableContextMenu(e.getX(), e.getY(), getSelectedEntries());
    }

    /**
     * The selected rows where the row is one of them, else the row alone.
     */
    private List<B> getEntriesAt(int row) {
        // Clicking the image of a selected row acts on the whole selection, not just that row.
        return table.isRowSelected(row) ? getSelectedEntries() : Collections.singletonList(model.getEntry(row));
    }

    /**
     * The entries of the selected rows, in row order; empty when none is selected.
     */
    List<B> getSelectedEntries() {
        List<B> selected = new ArrayList<>();
        // getSelectedRows gives view indexes, which equal model indexes only while the table has
        // no sorter, as here.
        for (int row : table.getSelectedRows()) {
            selected.add(model.getEntry(row));
        }
        return selected;
    }

    /**
     * Shows the rows; a compact table leaves out their error and warning texts.
     */
    void setEntries(List<? extends B> entries, boolean compact) {
        // Must be called on the UI thread.
        uiPreconditions.checkUiThread();
        // The compact flag is set before the model fires its change, so the redraw that follows
        // already uses it.
        nameRenderer.setCompact(compact);
        model.setEntries(entries);
    }

    Class<B> getEntryClass() {
        return model.getEntryClass();
    }

    JTable getTable() {
        return table;
    }

    public Component getUI() {
        return scrollPane;
    }
}
