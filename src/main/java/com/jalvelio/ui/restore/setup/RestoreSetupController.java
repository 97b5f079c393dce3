/*
 * Drives the restore setup dialog. start() clears the current setup model and sends two
 * asynchronous requests: one loads the setup model, which is then bound to the view and displayed,
 * and the other runs a mount check whose results are only logged. restore() needs that loaded
 * model. It builds the location, backup date, type, path and alternate-server parameters and hands
 * them to a SwingWorker that queues the restore task off the UI thread. When the worker finishes,
 * done() either closes the view and posts a RestoreStartedEvent with the new task id, or shows the
 * error in the view.
 */
package com.jalvelio.ui.restore.setup;

import com.jalvelio.dto.tasks.BackupInfo;
import com.jalvelio.dto.tasks.MountCheck;
import com.jalvelio.dto.tasks.RestoreCheckResult;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.app.UiDeveloperMode;
import com.jalvelio.ui.restore.MirrorRestoreUIModel;
import com.jalvelio.ui.restore.RestoreStartedEvent;
import com.jalvelio.ui.restore.progress.RestoreProgressController;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.EventBus;

import java.sql.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.HttpClientErrorException;

public class RestoreSetupController {
    private static final Logger log = LoggerFactory.getLogger(RestoreProgressController.class);
    
    private final RestoreSetupView view;
    private final RestoreSetupService service;
    private final EventBus eventBus;
    private final AsyncRequestService requestService;
    private final UiPreconditions uiPreconditions;
    /**
     * Set through setAlternateServer. restore() calls getServer() on it, so it must be set before
     * a restore is queued. An empty server becomes a null AlternateServerParameter value.
     */
    private MirrorRestoreUIModel mirrorRestoreUIModel;

    
    /**
     * Null from the start of each start() call until the load request succeeds. restore() refuses
     * to run while it is null.
     */
    private RestoreSetupModel model;
    private final UiDeveloperMode developerMode;
    
    RestoreSetupController (RestoreSetupView view,
                            RestoreSetupService service,
                            EventBus eventBus,
                            AsyncRequestService requestService,
                            UiPreconditions uiPreconditions, UiDeveloperMode developerMode) {
        this.view = view;
        this.service = service;
        this.eventBus = eventBus;
        this.requestService = requestService;
        this.uiPreconditions = uiPreconditions;
        this.developerMode = developerMode;
    }
    
	public void start (BackupInfo backupInfo, BasicSelectionModel selectionModel) {
        uiPreconditions.checkUiThread();
        Preconditions.checkNotNull(backupInfo, "backupInfo");
        log.info("Restore of {} backup {}-{} started", backupInfo.getType(), backupInfo.getPath(), Date.from(backupInfo.getDate()));
        // clear previous model
        this.model = null;
        
        // The model was just cleared, so the button state comes from the view alone.
        updateRestoreEnabledState();
        
        // The two requests are independent and may finish in either order. A failed mount check is
        // only logged and does not block the setup.
        requestService.doRequestForObject(() -> service.load(backupInfo, selectionModel),
                this::loadSucceeded, this::loadFailed);
        requestService.doRequestForObject(() -> service.mountCheck(backupInfo, selectionModel),
                this::restoreCheckSucceeded, this::restoreCheckFailed);
    }
    
    public void cancel() {
        uiPreconditions.checkUiThread();
        log.info("Restore setup cancelled.");
        this.view.close();
    }
    
    public void restore() {
        uiPreconditions.checkUiThread();
        Preconditions.checkState(model != null, "model required");
        
        view.save();
        BackupInfo backupInfo = this.model.getBackupInfo();
        BasicSelectionModel selectionModel = this.model.getSelectionModel();
        
        ImmutableList.Builder<RestoreParameter> parameters = ImmutableList.builder();
        parameters.add(model.getLocationParameter())
                .add(new BackupDateParameter(backupInfo.getDate()))
                .add(new BackupTypeParameter(backupInfo.getType()))
                .add(new BackupPathParameter(backupInfo.getPath()))
                .add(new AlternateServerParameter(mirrorRestoreUIModel.getServer().orElse(null)))
                ;
        
        // The worker below calls service.restore off the UI thread; this method returns before the
        // task id is known.
        log.info("Queuing {} restore task.", backupInfo.getType().value());
        new QueueRestoreTaskWorker(selectionModel, parameters.build()).execute();
        
        // Sent after the worker is started; the empty callback ignores its result.
        requestService.doCommand(service::save, x -> { });
    }
    
    public void setAlternateServer(MirrorRestoreUIModel mirrorRestoreUIModel) {
		this.mirrorRestoreUIModel = mirrorRestoreUIModel;
	}

    void restoreTargetChanged() {
        updateRestoreEnabledState();   
    }
    
    /**
     * Enabled when the original target is selected or a restore path is entered. For example, with
     * the original target unselected, a null or "" path disables restore and "/tmp/r" enables it.
     */
    private void updateRestoreEnabledState() {
        view.setRestoreEnabled(
                view.isOriginalTargetSelected() ||
                        !Strings.isNullOrEmpty(view.getRestorePath()));
    }
    
    private void cancelled() {
        log.info("Queuing restore task cancelled.");
        this.view.close();
    }
    
    private void restoreStarted(String taskId) {
        eventBus.post(new RestoreStartedEvent(taskId));
    }
    
    /**
     * Called from done() on the event dispatch thread.
     */
    private void completed(QueueRestoreTaskWorker finished) {
        try {
            // get() does not block here because done() only runs after the background work has
            // finished; each restore() starts a worker of its own.
            String taskId = finished.get();
            log.info("Started restore task with task id: " + taskId);
            view.close();
            // Queued for a later turn of the event queue, so the event is posted after this
            // callback and view.close() have returned.
            SwingUtilities.invokeLater(() -> restoreStarted(taskId));
        } catch (InterruptedException e) {
            cancelled();
        } catch (ExecutionException ex) {
            log.error("Restore task failed", ex);
            // doInBackground rethrows whatever service.restore threw, so the cause is that
            // original failure.
            Throwable cause = ex.getCause();
            // For a client HTTP error the response body is shown when it has text; with a null or
            // empty body the exception's own message is used instead.
            if (cause instanceof HttpClientErrorException) {
                HttpClientErrorException e = (HttpClientErrorException) cause;
                String responseBodyAsString = e.getResponseBodyAsString();
                if (!Strings.isNullOrEmpty(responseBodyAsString)) {
                    view.error(responseBodyAsString);
                } else {
                    view.error(e.getMessage());
                }
            } else {
                view.error(cause.getMessage());
            }
        }
    }
    
    private void loadSucceeded (RestoreSetupModel model) {
        this.model = model;
        view.bind(model);
        view.display();
    }
    
    private void loadFailed(Throwable e) {
        log.error("Failed to load default restore setup settings", e);
    }
    
    private void restoreCheckSucceeded (RestoreCheckResult results) {
        for(MountCheck result : results.getMounts()) {
            // An empty issue list is reported as "validated". Otherwise only the level of the
            // first issue is logged: a mount with three issues logs just the first one's level.
            String value = result.getIssues().size() == 0 ? "validated" : result.getIssues().get(0).getLevel().value();
            log.info("Check result for {}: {}", result.getMountPoint(), value);
        }
    }
    
    private void restoreCheckFailed(Throwable e) {
        log.error("Failed to perform restore mount check", e);
    }
    
    /**
     * Carries its own selection and the immutable parameter list built by restore(), so the
     * background call uses exactly the values captured when restore() ran.
     */
    private class QueueRestoreTaskWorker extends SwingWorker<String, Object> {
        private final BasicSelectionModel selectionModel;
        private final List<RestoreParameter> parameters;
        
        QueueRestoreTaskWorker(BasicSelectionModel selectionModel,
                               List<RestoreParameter> parameters) {
            this.selectionModel = selectionModel;
            this.parameters = parameters;
        }
        
        @Override
        protected String doInBackground() throws Exception {
            // If it is already cancelled when the background work begins, it returns null without
            // contacting the service; done() then takes the cancelled branch.
            if (isCancelled()) {
                return null;
            }
            
            try {
                return service.restore(selectionModel, parameters);
            } catch (Throwable throwable) {
                // Logged only at debug level and rethrown, so get() in completed() reports it as
                // an ExecutionException, where it is logged as an error and shown in the view.
                log.debug("Failed to send restore command", throwable);
                throw throwable;
            }
        }
        
        @Override
        protected void done() {
            // done() runs on the event dispatch thread once doInBackground has ended, whether
            // normally, by exception or by cancellation.
            if (isCancelled()) {
                cancelled();
            } else {
                completed(this);
            }
        }
        
        
    }
    
}
