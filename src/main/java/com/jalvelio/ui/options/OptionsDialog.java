/*
 * Opens the options dialog in two steps. show builds a context and decides the offered pages
 * through the async request service; open then makes each page, loads and enables it, and lays out
 * a title list beside a card panel. OK runs save, which writes and checks the pages in list order
 * and stops at the first that fails. Only when all pass does the context's options model save, and
 * the dialog is disposed only when that save succeeds. Failures when opening or saving are logged,
 * and the user sees one generic error message.
 */
package com.jalvelio.ui.options;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The options dialog: the pages offered for the service and its account in a list, the chosen one
 * beside it. OK has every page write and check its controls, then saves the settings they changed
 * through the service in one call; Cancel drops them.
 */
@Component
public class OptionsDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(OptionsDialog.class);

    private final OptionsPageContextBuilder contextBuilder;
    private final StringResource strRes;
    private final AsyncRequestService asyncRequestService;

    @Autowired
    public OptionsDialog(OptionsPageContextBuilder contextBuilder, StringResource strRes,
            AsyncRequestService asyncRequestService) {
        this.contextBuilder = contextBuilder;
        this.strRes = strRes;
        this.asyncRequestService = asyncRequestService;
    }

    /**
     * Decides the pages off the event dispatch thread, then shows the dialog; called on it.
     */
    public void show(Window parent) {
        // Built once per opening and shared by the page decision, the pages made in open and the
        // final save, so all of them work on the same models.
        OptionsPageContext context = contextBuilder.build();
        // If offeredPages throws, no dialog is made; the failure is logged and reported against
        // parent.
        asyncRequestService.doRequestForObject(() -> offeredPages(context),
                pages -> open(parent, context, pages),
                failure -> showFailure(parent, "Could not open the options", failure));
    }

    /**
     * The factories of the pages offered, in the order shown. Some checks ask the service, so not
     * on the event dispatch thread.
     */
    static List<OptionPanelFactory> offeredPages(OptionsPageContext context) {
        // Ten pages are always added; the others come in only when the context offers them, either
        // as an Optional or behind an is-present check.
        List<OptionPanelFactory> pages = new ArrayList<>();
        pages.add(context.backupAccountPage());
        pages.add(context.backupSchedulePage());
        pages.add(context.globalExclusionsPage());
        pages.add(context.performancePage());
        pages.add(context.throttlingPage());
        pages.add(context.advancedCommunicationsPage());
        pages.add(context.advancedPage());
        // An empty Optional leaves the page out, with no gap in the list.
        context.localCopyPage().ifPresent(pages::add);
        if (context.isArchivingPagePresent()) {
            pages.add(context.archivingPage());
        }
        pages.add(context.loggingPage());
        pages.add(context.scriptsPage());
        pages.add(context.emailPage());
        context.remoteAccessPage().ifPresent(pages::add);
        if (context.isInsightPagePresent()) {
            pages.add(context.insightPage());
        }
        if (context.isMobileAccessPagePresent()) {
            pages.add(context.mobileAccessPage());
        }
        if (context.isWindowsImageBackupPagePresent()) {
            pages.add(context.windowsImageBackupPage());
        }
        return pages;
    }

    private void open(Window parent, OptionsPageContext context, List<OptionPanelFactory> factories) {
        // Application-modal, so the rest of the UI is blocked, and setVisible at the end does not
        // return until the dialog is disposed.
        JDialog dialog = new JDialog(parent, strRes.getString("ui.options.title"), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        List<AbstractOptionsPage> pages = new ArrayList<>();
        DefaultListModel<String> titles = new DefaultListModel<>();
        CardLayout cards = new CardLayout();
        JPanel pagePanel = new JPanel(cards);
        // A factory that throws is logged and skipped, and the dialog still opens with the
        // remaining pages.
        for (OptionPanelFactory factory : factories) {
            AbstractOptionsPage page;
            try {
                page = factory.createPanel();
            } catch (Exception e) {
                LOGGER.error("Could not make the options page {}", factory.getId(), e);
                continue;
            }
            pages.add(page);
            titles.addElement(factory.getTitle());
            // The title is also the card name, so the list's selected string is enough to show its
            // page.
            pagePanel.add(page, factory.getTitle());
            // Each page is loaded and enabled as soon as it is made, so it shows its models'
            // values before the user picks it.
            page.load();
            page.enableControls();
        }

        JLabel heading = new JLabel();
        heading.setFont(heading.getFont().deriveFont(Font.BOLD, heading.getFont().getSize2D() + 2f));
        JList<String> pageList = new JList<>(titles);
        pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pageList.addListSelectionListener(e -> {
            // The listener also runs when the selection is cleared and the value is null; skipping
            // that keeps the last page and heading shown.
            if (pageList.getSelectedValue() != null) {
                heading.setText(pageList.getSelectedValue());
                cards.show(pagePanel, pageList.getSelectedValue());
            }
        });
        // Selecting the first row fires the listener, which fills the heading and shows that card.
        // With no pages the index is out of range, nothing is selected and the heading stays
        // empty.
        pageList.setSelectedIndex(0);

        JButton ok = new JButton(strRes.getString("ui.options.ok"));
        ok.addActionListener(e -> save(dialog, context, pages, pageList));
        JButton cancel = new JButton(strRes.getString("ui.options.cancel"));
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        JPanel pageArea = new JPanel(new BorderLayout(0, 10));
        pageArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pageArea.add(heading, BorderLayout.NORTH);
        pageArea.add(pagePanel, BorderLayout.CENTER);
        dialog.getContentPane().add(new JScrollPane(pageList), BorderLayout.WEST);
        dialog.getContentPane().add(pageArea, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter in the dialog triggers OK, and so save.
        dialog.getRootPane().setDefaultButton(ok);
        dialog.setSize(new Dimension(760, 520));
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    /**
     * A page whose check fails is shown with the reason, and nothing is saved.
     */
    private void save(JDialog dialog, OptionsPageContext context, List<AbstractOptionsPage> pages, JList<String> pageList) {
        // Index i is also the list row, because open adds to pages and titles together and skips a
        // failed factory in both.
        for (int i = 0; i < pages.size(); i++) {
            AbstractOptionsPage page = pages.get(i);
            // Contents are written before the check because validateUiModel reads the models, not
            // the controls. Pages before a failing one have already written their models, though
            // nothing is sent to the service.
            page.saveContentsToUiModel();
            try {
                page.validateUiModel();
            } catch (Exception e) {
                // Shows the failing page so the message appears beside the controls it concerns.
                pageList.setSelectedIndex(i);
                JOptionPane.showMessageDialog(dialog, e.getMessage(), strRes.getString("ui.options.title"),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        // Reached only when every page passed. On a failed save the dialog stays open, so the user
        // can press OK again or cancel.
        context.optionsModel().save(dialog::dispose, failure -> showFailure(dialog, "Could not save the options", failure));
    }

    /**
     * The user sees only the generic failure string; logMessage and the exception go to the log.
     */
    private void showFailure(Window parent, String logMessage, Throwable failure) {
        LOGGER.error(logMessage, failure);
        JOptionPane.showMessageDialog(parent, strRes.getString("ui.options.failed"), strRes.getString("ui.options.title"),
                JOptionPane.ERROR_MESSAGE);
    }
}
