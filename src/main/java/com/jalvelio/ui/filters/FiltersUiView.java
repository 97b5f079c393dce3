/*
 * Shows the service's name filters in a single-selection list and sends each add, change or delete
 * to the service through the async request service. After a change is saved the whole list is read
 * again with load. A change the service refuses comes back as errors per field, and the form opens
 * again with the user's text and the errors beside it, until the change is saved or the user
 * cancels. The rename and delete buttons are enabled only while a row is selected.
 */
package com.jalvelio.ui.filters;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.UiText;

import java.awt.Component;
import java.awt.Font;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user's name filters in a list, with buttons to add one, to rename (and change) the selected
 * one and to delete it. Each change goes to the service at once; the list is then read again.
 */
public class FiltersUiView {

    private static final Logger LOGGER = LoggerFactory.getLogger(FiltersUiView.class);

    private final FiltersUiService service;
    private final AsyncRequestService asyncRequestService;
    private final StringResource strRes;
    /**
     * The list model holds the rows; the list below shows it and is refilled only by load.
     */
    private final DefaultListModel<FilterUiModel> filters = new DefaultListModel<>();
    private final JList<FilterUiModel> list = new JList<>(filters);
    private final JButton renameButton;
    private final JButton deleteButton;
    private final JPanel panel;

    public FiltersUiView(FiltersUiService service, AsyncRequestService asyncRequestService, StringResource strRes) {
        this.service = service;
        this.asyncRequestService = asyncRequestService;
        this.strRes = strRes;
        // Single selection, so rename and delete always act on one filter.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                    boolean focused) {
                FilterUiModel filter = (FilterUiModel) value;
                // Line breaks in the patterns become spaces so that each filter fits on one row;
                // patterns "*.log" and "*.tmp" on two lines show as "*.log *.tmp".
                String text = strRes.format("ui.filters.entry.0.1", filter.getName(), filter.getSpec().replace('\n', ' '));
                return super.getListCellRendererComponent(list, text, index, selected, focused);
            }
        });
        JButton addButton = new JButton(strRes.getString("ui.filters.add"));
        // No filter means a new one is created, starting with an empty name and empty patterns.
        addButton.addActionListener(e -> edit(Optional.empty(), "", "", Collections.emptyMap()));
        renameButton = new JButton(strRes.getString("ui.filters.rename"));
        renameButton.addActionListener(e -> {
            // The button is enabled only with a selection, so the selected value is not null here.
            FilterUiModel filter = list.getSelectedValue();
            edit(Optional.of(filter), filter.getName(), filter.getSpec(), Collections.emptyMap());
        });
        deleteButton = new JButton(strRes.getString("ui.filters.delete"));
        deleteButton.addActionListener(e -> delete(list.getSelectedValue()));
        // Every change of selection enables or disables rename and delete to match.
        list.addListSelectionListener(e -> enableButtons());
        // The list starts empty, so this first call disables both buttons.
        enableButtons();

        // The list fills the first column and the buttons sit in the second; the third row grows,
        // and "top" keeps the delete button at its top edge.
        panel = new JPanel(new MigLayout("fill, ins 0", "[grow, fill][]", "[][][grow]"));
        panel.setOpaque(false);
        panel.add(new JScrollPane(list), "spany 3, grow, hmin 120");
        panel.add(addButton, "growx, wrap");
        panel.add(renameButton, "growx, wrap");
        panel.add(deleteButton, "growx, top");
    }

    public Component getUI() {
        return panel;
    }

    /**
     * Reads the filters from the service into the list.
     */
    public void load() {
        // On success every row is replaced with the service's filters, in the order given.
        asyncRequestService.doRequestForObject(service::getModel, loaded -> {
            filters.clear();
            loaded.forEach(filters::addElement);
            // Clearing the model drops the selection, so the buttons are set again.
            enableButtons();
        }, this::showFailure);
    }

    private void enableButtons() {
        renameButton.setEnabled(!list.isSelectionEmpty());
        deleteButton.setEnabled(!list.isSelectionEmpty());
    }

    /**
     * Asks for the name and patterns of a new filter, or of the given one, and saves them; a refusal
     * asks again, showing why beside the fields.
     */
    private void edit(Optional<FilterUiModel> filter, String name, String spec, Map<EditResponse.Field, UiText> errors) {
        // The form is rebuilt on each call from the given text, so a retry after a refusal shows
        // what the user typed.
        JTextField nameField = new JTextField(name, 24);
        JTextArea specArea = new JTextArea(spec, 4, 24);
        JPanel form = new JPanel(new MigLayout("", "[][grow, fill]"));
        form.add(new JLabel(strRes.getString("ui.filters.name")));
        form.add(nameField, "wrap");
        // Each error is placed under the field it concerns; a GENERIC error goes last, below the
        // patterns.
        addError(form, errors.get(EditResponse.Field.NAME));
        form.add(new JLabel(strRes.getString("ui.filters.patterns")), "top");
        form.add(new JScrollPane(specArea), "wrap");
        addError(form, errors.get(EditResponse.Field.SPEC));
        addError(form, errors.get(EditResponse.Field.GENERIC));
        String title = strRes.getString(filter.isPresent() ? "ui.filters.rename.title" : "ui.filters.add.title");
        // Cancel or closing the dialog drops the edit, and nothing is sent.
        if (JOptionPane.showConfirmDialog(panel, form, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)
                != JOptionPane.OK_OPTION) {
            return;
        }
        // The text is read once here, so the request and any retry use exactly what was submitted.
        String newName = nameField.getText();
        String newSpec = specArea.getText();
        // A filter that is present is updated by its id; otherwise a new filter is created.
        asyncRequestService.doRequestForObject(
                () -> filter.isPresent() ? service.update(filter.get().getId(), newName, newSpec) : service.create(newName, newSpec),
                response -> {
                    // No errors means the service saved the filter, so the list is read again;
                    // otherwise the form opens again with the errors.
                    if (response.getErrors().isEmpty()) {
                        load();
                    } else {
                        edit(filter, newName, newSpec, response.getErrors());
                    }
                },
                this::showFailure);
    }

    private void addError(JPanel form, UiText error) {
        if (error != null) {
            // The error text is made bold; "skip, wrap" leaves the label column empty and puts it
            // under the field.
            JLabel label = new JLabel(error.toText(strRes));
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            form.add(label, "skip, wrap");
        }
    }

    private void delete(FilterUiModel filter) {
        if (JOptionPane.showConfirmDialog(panel, strRes.format("ui.filters.delete.confirm.0", filter.getName()),
                strRes.getString("ui.filters.delete"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // The filter is deleted only after the user answers Yes, and the list is read again
            // once the command succeeds.
            asyncRequestService.doCommand(() -> service.delete(filter), this::load, this::showFailure);
        }
    }

    private void showFailure(Throwable failure) {
        // Failures of loading, editing and deleting all come here: each is logged, then reported
        // to the user in a dialog.
        LOGGER.error("The name filters could not be read or changed", failure);
        JOptionPane.showMessageDialog(panel, strRes.getString("ui.filters.failed"), strRes.getString("ui.filters.title"),
                JOptionPane.ERROR_MESSAGE);
    }
}
