/*
 * Shows a status-bar label while any monitored background service reports it is running, and on
 * click opens a dialog with one progress row per running service. A scheduled check every 10
 * seconds, plus an immediate one on each TaskCompleteEvent, stores the running services in
 * newRunningServices and clears runningTasksUpdated. While the dialog is open, a one-second
 * refresh sees that cleared flag, reconciles the rows in runningServices against the new list,
 * then fills each row from the service's task info. The periodic check starts only once
 * createStatusLabel has built the label.
 */
package com.jalvelio.ui.tasks.background;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.format.ElapsedTimeFormatters;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.components.ComponentFactory;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.progress.MountProgressUI;
import com.jalvelio.ui.tasks.TaskCompleteEvent;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ScheduledFuture;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Service;

@Service
public class BackgroundTaskController {

    /**
     * Period of the running check in milliseconds, the unit Spring's TaskScheduler uses.
     */
    private static final int RUNNING_CHECK_INTERVAL = 10000;
    /**
     * Period of the open dialog's progress refresh, also in milliseconds.
     */
    private static final int STATUS_CHECK_INTERVAL = 1000;

    private final StringResource strRes;
    private final List<BackgroundTaskMonitorService> monitorServices;
    private final ComponentFactory componentFactory;
    private final UiStyles uiStyles;
    private final UiImages uiImages;
    private final TaskScheduler scheduler;
    private final AsyncRequestService asyncRequestService;
    private final ElapsedTimeFormatters elapsedTimeFormatters;

    /**
     * Progress rows currently shown in the dialog; the map is reset whenever the dialog closes.
     */
    private Map<BackgroundTaskMonitorService, ProgressPanel> runningServices;
    /**
     * Latest set of running services; it is replaced, never mutated, by each check.
     */
    private List<BackgroundTaskMonitorService> newRunningServices;
    /**
     * False after a check until the dialog rows have been reconciled with newRunningServices.
     */
    private boolean runningTasksUpdated;
    private JLabel processLabel;
    private JDialog progressDialog;
    private ScheduledFuture<?> runningCheck;

    @Autowired
    public BackgroundTaskController(StringResource strRes,
                                    EventBus eventBus,
                                    List<BackgroundTaskMonitorService> monitorServices,
                                    ComponentFactory componentFactory,
                                    UiStyles uiStyles,
                                    UiImages uiImages,
                                    TaskScheduler scheduler,
                                    AsyncRequestService asyncRequestService,
                                    ElapsedTimeFormatters elapsedTimeFormatters) {
        this.strRes = strRes;
        this.monitorServices = monitorServices;
        this.componentFactory = componentFactory;
        this.uiStyles = uiStyles;
        this.uiImages = uiImages;
        this.scheduler = scheduler;
        this.asyncRequestService = asyncRequestService;
        this.elapsedTimeFormatters = elapsedTimeFormatters;
        runningServices = new HashMap<>();
        newRunningServices = new ArrayList<>();
        // Registration lets the @Subscribe method receive TaskCompleteEvent.
        eventBus.register(this);
    }

    @PreDestroy
    private void destroy() {
        if (runningCheck != null) {
            // Stops the periodic running check on shutdown, interrupting it if it is mid-run.
            runningCheck.cancel(true);
        }
    }

    public JLabel createStatusLabel(JFrame frame) {
        // Repeat calls return the same label, so the running check is scheduled only once.
        if (processLabel != null) {
            return processLabel;
        }
        processLabel = new JLabel(strRes.getString("ui.process.running"));
        processLabel.setForeground(uiStyles.getHyperLinkColour());
        processLabel.setBorder(new EmptyBorder(0, 5, 0, 10));
        // Hidden until repaint finds at least one running service.
        processLabel.setVisible(false);

        // Clicking the label opens a dialog with progress of the background tasks
        processLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only one progress dialog exists at a time; a click while it is open does
                // nothing.
                if (progressDialog != null) {
                    return; // already showing progress
                }
                progressDialog = new JDialog(frame, strRes.getString("ui.background.task.title"));
                JPanel panel = new JPanel(new MigLayout());
                progressDialog.add(panel);
                progressDialog.setBackground(Color.WHITE);

                asyncRequestService.doCommand(() -> {
                    updateProgress(panel, progressDialog);
                    progressDialog.setVisible(true);
                }, bool -> scheduleProgressUpdates(panel));

                progressDialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosed(WindowEvent e) {
                        // A fresh map makes the next dialog rebuild every row on its new panel.
                        runningServices = new HashMap<>();
                        runningTasksUpdated = false;
                        progressDialog = null;
                    }
                });

                // Disposing on close is what fires windowClosed, which runs the cleanup listeners.
                progressDialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            }
        });

        scheduleTaskRunningCheck();
        return processLabel;
    }

    private void scheduleProgressUpdates(JPanel panel) {
        // Each tick reads the progressDialog field, so after close updateProgress sees null and
        // returns.
        ScheduledFuture<?> statusChecker = scheduler.scheduleAtFixedRate(() -> updateProgress(panel, progressDialog), STATUS_CHECK_INTERVAL);
        progressDialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent e) {
                statusChecker.cancel(true);
            }
        });
    }


    private void setLocation(JDialog dialog) {
        Point labelLocation = processLabel.getLocationOnScreen();
        Dimension labelSize = processLabel.getSize();
        // Places the dialog just above the label, with its right edge 20px left of the label's
        // right edge; label x=800, width=100 and dialog width=300 give x=580. It must run after
        // pack, since it uses the dialog's size.
        Point location = new Point(labelLocation.x + labelSize.width - dialog.getSize().width - 20, labelLocation.y - dialog.getSize().height);
        dialog.setLocation(location);
    }

    private void updateProgress(JPanel panel, JDialog dialog) {
        if (dialog == null) {
            return;
        }

        boolean repaintProgress = false;
        // Rows are rebuilt, and the dialog re-packed, only after a check has changed the running
        // list.
        if (!runningTasksUpdated) {
            updateRunningTasksPanel(panel);
            repaintProgress = true;
        }

        List<BackgroundTaskMonitorService> stoppedServices = new ArrayList<>();
        runningServices.forEach((service, progress) -> {

            Optional<BackgroundTaskInfo> taskInfo = service.getTaskInfo();
            if (taskInfo.isPresent()) {
                BackgroundTaskInfo info = taskInfo.get();

                progress.updateHeading(info.getHeading());

                long timeElapsed = info.getElapsedTime();
                // The elapsed time is divided by 1000 before formatting, e.g. 65000 becomes 65.
                String timeFormatted = elapsedTimeFormatters.getElapsedTimeFormatter().format((int) timeElapsed / 1000);

                String stageMessage = MessageFormat.format("{0} ({1})", info.getStage(), timeFormatted);

                progress.updateStage(stageMessage);

                progress.updateProgress(info.getProgressText(), info.getProgressValue(), info.getProgressTotal());

            } else {
                // A service with no task info has stopped; its row is removed now, but the map
                // entry only after the loop, since the map cannot be changed during forEach.
                progress.remove(panel);
                stoppedServices.add(service);
            }
        });

        if (!stoppedServices.isEmpty()) {
            stoppedServices.forEach(s -> runningServices.remove(s));
            // A stop is re-checked at once so the label count updates without waiting for the
            // 10-second check.
            queueRunningCheck();
        }

        if (repaintProgress) {
            repaintProgressDialog(dialog);
        }
    }

    private void queueRunningCheck() {
        asyncRequestService.doCommand(this::checkTasksRunning, result -> {
        });
    }

    private void repaintProgressDialog(JDialog dialog) {
        dialog.pack();
        setLocation(dialog);
    }

    /**
     * Synchronized with checkTasksRunning so newRunningServices is not replaced while rows are
     * reconciled. computeIfAbsent adds a row only for services without one, then entries absent
     * from the new list lose their row and are dropped.
     */
    private synchronized void updateRunningTasksPanel(JPanel panel) {
        // Add new panel for new tasks
        newRunningServices.forEach(service -> runningServices.computeIfAbsent(service, key -> addProgressPanel(panel, service)));

        // Remove panels for completed tasks
        runningServices = runningServices.entrySet().stream().filter(entry -> {
            if (newRunningServices.contains(entry.getKey())) {
                return true;
            } else {
                entry.getValue().remove(panel);
                return false;
            }
        }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        runningTasksUpdated = true;
    }

    private ProgressPanel addProgressPanel(JPanel panel, BackgroundTaskMonitorService service) {

        JLabel heading = new JLabel();
        heading.setFont(uiStyles.getFilesHeadingFont());
        panel.add(heading, "center, wrap");

        JLabel stage = new JLabel();
        panel.add(stage, "center, wrap");

        MountProgressUI progress = new MountProgressUI(componentFactory, uiStyles.getCenterTextProgress());
        // Rows start blank, at 0 of 0, until the first refresh fills them.
        progress.setProgress(" ", 0L, 0L);
        progress.setVisible(true);
        panel.add(progress.getUI());

        JButton closeButton = new JButton(uiImages.getIcon(UiImage.CLOSE));

        // The close button asks the service to stop; its row disappears on a later refresh once it
        // reports no task info.
        closeButton.addActionListener(e -> asyncRequestService.doCommand(service::stop, bool -> {
        }));
        uiStyles.styleIconPanelButtons(closeButton);
        // Heading and stage each take their own line, while the progress bar and close button
        // share a line.
        panel.add(closeButton, "wrap");

        return new ProgressPanel(heading, stage, progress, closeButton);
    }

    private void scheduleTaskRunningCheck() {
        runningCheck = scheduler.scheduleAtFixedRate(this::checkTasksRunning, RUNNING_CHECK_INTERVAL);
    }

    private synchronized void checkTasksRunning() {
        // Sets a new list instead of mutating the old one, and clearing the flag makes an open
        // dialog reconcile its rows on its next tick.
        newRunningServices = monitorServices.stream()
                .filter(BackgroundTaskMonitorService::isRunning)
                .collect(Collectors.toList());
        runningTasksUpdated = false;
        repaint();
    }

    private void repaint() {
        // The larger of the two sizes is used because shown rows may not yet be reconciled with
        // the latest check.
        int runningCount = Math.max(runningServices.size(), newRunningServices.size());
        if (runningCount > 0) {
            if (runningCount == 1) {
                processLabel.setText(strRes.getString("ui.process.running"));
            } else {
                // One service gives the plain text; three give the formatted text with 3.
                processLabel.setText(strRes.format("ui.0.process.running", runningCount));
            }
            processLabel.setVisible(true);
        } else {
            if (progressDialog != null) {
                // Disposing fires the close listeners, which reset the row state.
                progressDialog.dispose();
                progressDialog = null;
            }
            processLabel.setVisible(false);
        }
    }

    @Subscribe
    private void handleEvent(TaskCompleteEvent event) {
        // A completed task triggers an immediate check instead of waiting up to 10 seconds.
        queueRunningCheck();
    }

    /**
     * Holds the four components of one service's row, so remove can take them all out of the
     * dialog panel together.
     */
    private static class ProgressPanel {
        private final JLabel heading;
        private final JLabel stage;
        private final MountProgressUI progress;
        private final JButton stop;

        private ProgressPanel(JLabel heading, JLabel stage, MountProgressUI progress, JButton stop) {
            this.heading = heading;
            this.stage = stage;
            this.progress = progress;
            this.stop = stop;
        }

        void updateHeading(String text) {
            heading.setText(text);
        }

        void updateStage(String text) {
            stage.setText(text);
        }

        void updateProgress(String text, long value, long total) {
            progress.setProgress(text, value, total);
        }

        public void remove(JPanel panel) {
            panel.remove(heading);
            panel.remove(stage);
            panel.remove(progress.getUI());
            panel.remove(stop);
        }
    }
}
