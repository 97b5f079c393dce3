/*
 * Builds the content of a dialog that shows a wrapped, read-only warning and, when committed, asks
 * the service to set a boolean setting to true. The constructor assembles the panel once; getTitle
 * and getUI only hand back the title resource and that panel. commit starts the settings write as
 * a background request and returns at once, so the dialog's outcome does not wait on the write.
 */
package com.jalvelio.ui.options.pages.wib;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.dialog.UiDialogContentView;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.settings.UiSettings;
import com.google.common.eventbus.EventBus;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Warns of a dump target on a volume that Windows Image Backup takes, and on OK lets the backup
 * dump there all the same: the service's setting "wib.override.critical.volumes" becomes true.
 */
public class OverrideCriticalVolumesDialogContentView implements UiDialogContentView {

    private static final Logger LOGGER = LoggerFactory.getLogger(OverrideCriticalVolumesDialogContentView.class);

    private static final String OVERRIDE_KEY = "wib.override.critical.volumes";

    private final StringResource strRes;
    private final RestService restService;
    private final JPanel panel;

    public OverrideCriticalVolumesDialogContentView(StringResource strRes, EventBus eventBus, UiStyles uiStyles,
                                                    UiImages uiImages, Window parent, RestService restService) {
        this.strRes = strRes;
        this.restService = restService;
        // A non-editable, non-focusable, transparent text area with a label's font stands in for a
        // label, so the long warning wraps at word boundaries yet reads like label text.
        JTextArea warning = new JTextArea(strRes.getString("wib.override.critical.volumes.warning"));
        warning.setLineWrap(true);
        warning.setWrapStyleWord(true);
        warning.setEditable(false);
        warning.setOpaque(false);
        warning.setFocusable(false);
        warning.setFont(new JLabel().getFont());
        warning.setForeground(uiStyles.getWarningForeground());
        // Wrapping needs a width to wrap at; the fixed 360 by 80 preferred size supplies it.
        warning.setPreferredSize(new Dimension(360, 80));
        panel = new JPanel(new MigLayout("fill"));
        panel.add(warning, "grow");
    }

    @Override
    public String getTitle() {
        return strRes.getString("wib.override.critical.volumes.title");
    }

    @Override
    public Component getUI() {
        return panel;
    }

    /**
     * Stores the override off the event thread; a failure is logged.
     */
    @Override
    public boolean commit() {
        new AsyncRequestService().doCommand(() -> new UiSettings(restService).setBoolean(OVERRIDE_KEY, true), () -> { },
                failure -> LOGGER.error("Could not override the critical volume check", failure));
        // True is returned before the request finishes, so a failed write shows only in the log.
        return true;
    }
}
