package com.jalvelio.ui.orarman;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.dto.orarman.OracleRmanDatabase;
import com.jalvelio.dto.orarman.OracleRmanDatabaseListTransferModel;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.UiText;
import com.jalvelio.ui.tt.TreeTableUiEntryWithDetail;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;

import java.io.IOException;
import java.util.Collections;
import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientResponseException;

/**
 * Saves the database of a {@link DatabaseUiView} in the service. A saved database is announced
 * by a {@link DatabaseUiCommitEvent}, a form left by a {@link DatabaseUiCancelEvent}; either way
 * the entry the form was opened on goes back to its default detail.
 */
interface DatabaseUiController {

    void setView(DatabaseUiView view);

    void commit();

    void cancel();

    boolean isCommitEnabled();

    /**
     * Commit is enabled while no save runs and the user name, connection name, Oracle home and
     * output path are filled in; the service decides on the rest.
     */
    abstract class Base implements DatabaseUiController {

        /**
         * Only reply messages with this prefix are used as resource keys. Any other message falls
         * back to the generic failure text.
         */
        private static final String REASON_PREFIX = "orarman.";

        final RestService restService;
        private final AsyncRequestService asyncRequestService;
        private final EventBus eventBus;
        private final ObjectMapper objectMapper;

        private DatabaseUiView view;
        /**
         * Set before each request and cleared in both callbacks, so commit stays disabled while a
         * save runs.
         */
        private boolean busy;

        Base(RestService restService, AsyncRequestService asyncRequestService, EventBus eventBus,
                ObjectMapper objectMapper) {
            this.restService = restService;
            this.asyncRequestService = asyncRequestService;
            this.eventBus = eventBus;
            this.objectMapper = objectMapper;
        }

        /**
         * Saves the database of the form opened on the entry at the path; called off the event
         * thread.
         */
        abstract OracleRmanDatabase save(TreePath sourcePath, OracleRmanDatabase database);

        /**
         * The path of the saved database.
         */
        abstract TreePath getFinalPath(TreePath sourcePath, OracleRmanDatabase saved);

        @Override
        public void setView(DatabaseUiView view) {
            this.view = view;
        }

        @Override
        public boolean isCommitEnabled() {
            // The view trims the username and the other fields are trimmed here, so whitespace
            // alone keeps commit disabled. The view must be set before this is called.
            return !busy && !view.getUsername().isEmpty() && !view.getConnectionName().trim().isEmpty()
                    && !view.getOracleHome().trim().isEmpty() && !view.getOutputPath().trim().isEmpty();
        }

        @Override
        public void commit() {
            // Captured before the request so the callbacks act on the entry the form was opened
            // on, even if the view is reset while the save runs.
            TreePath sourcePath = view.getSourcePath();
            TreeTableUiEntryWithDetail source = view.getSource();
            // Fields are trimmed the same way as in the enable check, so what was checked is what
            // gets sent. The name and the trailing optional and list are left empty.
            OracleRmanDatabase database = new OracleRmanDatabase(Optional.empty(), view.getUsername(),
                    view.getPassword(), view.getConnectionType(), view.getConnectionName().trim(),
                    view.getOracleHome().trim(), view.getOutputPath().trim(), view.getPort(), Optional.empty(),
                    Collections.emptyList());
            // Marked busy before the request starts, so a second click cannot start another save.
            setBusy(true);
            asyncRequestService.doRequestForObject(
                    () -> save(sourcePath, database),
                    saved -> {
                        setBusy(false);
                        // The detail is cleared before the event is posted, so listeners see the
                        // entry back at its default detail.
                        source.setDetail(null);
                        eventBus.post(new DatabaseUiCommitEvent(sourcePath, getFinalPath(sourcePath, saved), saved));
                    },
                    t -> {
                        // The form stays open with the entered values, and the error is shown
                        // under it.
                        LoggerFactory.getLogger(getClass()).warn("Could not save the database", t);
                        setBusy(false);
                        view.setBadInput(getErrorText(t));
                    });
        }

        private void setBusy(boolean busy) {
            this.busy = busy;
            view.setBusy(busy);
        }

        /**
         * The service names what it refused by a message key, the reason of its error reply.
         */
        private UiText getErrorText(Throwable t) {
            if (t instanceof RestClientResponseException) {
                try {
                    // A body that is not JSON throws IOException. A reply without "message" gives
                    // a missing node whose text is empty and has no prefix, so both cases fall
                    // back to the generic text.
                    JsonNode message = objectMapper.readTree(((RestClientResponseException) t).getResponseBodyAsByteArray())
                            .path("message");
                    if (message.asText().startsWith(REASON_PREFIX)) {
                        return UiText.resource(message.asText());
                    }
                } catch (IOException e) {
                    // Not the service's error reply: the generic text follows.
                }
            }
            return UiText.resource("ui.orarman.save.database.failed");
        }

        @Override
        public void cancel() {
            // Uses the view's current source, and the cancel event carries no path.
            view.getSource().setDetail(null);
            eventBus.post(new DatabaseUiCancelEvent());
        }
    }

    /**
     * Adds the database to the server the form was opened on.
     */
    @Component
    class Add extends Base {

        @Autowired
        Add(RestService restService, AsyncRequestService asyncRequestService, EventBus eventBus,
                ObjectMapper objectMapper) {
            super(restService, asyncRequestService, eventBus, objectMapper);
        }

        @Override
        OracleRmanDatabase save(TreePath sourcePath, OracleRmanDatabase database) {
            // The source path is the server entry, and its name is the server id in the URL.
            return restService.postForEntity("oracle-rman/servers/{serverId}/databases", database,
                    OracleRmanDatabase.class, sourcePath.getName()).getBody();
        }

        @Override
        TreePath getFinalPath(TreePath sourcePath, OracleRmanDatabase saved) {
            // Throws IllegalStateException when the service returns the saved database without a
            // name.
            return sourcePath.append(saved.getName().orElseThrow(IllegalStateException::new));
        }
    }

    /**
     * Replaces the connection details of the database the form was opened on, then reads the
     * database back as the service now lists it.
     */
    @Component
    class Edit extends Base {

        @Autowired
        Edit(RestService restService, AsyncRequestService asyncRequestService, EventBus eventBus,
                ObjectMapper objectMapper) {
            super(restService, asyncRequestService, eventBus, objectMapper);
        }

        @Override
        OracleRmanDatabase save(TreePath sourcePath, OracleRmanDatabase database) {
            // Here the source path is a database under a server: its root names the server and its
            // own name the database.
            String serverId = sourcePath.getRoot().getName();
            restService.put("oracle-rman/servers/{serverId}/databases/{databaseId}", database, serverId,
                    sourcePath.getName());
            // The PUT reply is not used. The database is found in the server's list by renaming
            // the source path to each listed name and keeping the one that leaves the path
            // unchanged. A database missing from the list throws, so the save counts as failed.
            return restService.getForObject("oracle-rman/servers/{serverId}/databases",
                    OracleRmanDatabaseListTransferModel.class, serverId).getDatabases().stream()
                    .filter(listed -> listed.getName().map(name -> sourcePath.rename(name).equals(sourcePath)).orElse(false))
                    .findFirst()
                    .orElseThrow(IllegalStateException::new);
        }

        @Override
        TreePath getFinalPath(TreePath sourcePath, OracleRmanDatabase saved) {
            // An edit keeps the database's name, so its path does not change.
            return sourcePath;
        }
    }
}
