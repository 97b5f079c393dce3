package com.talrotro.telemetry;

import com.microsoft.applicationinsights.TelemetryClient;
import com.microsoft.applicationinsights.telemetry.RemoteDependencyTelemetry;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * The telemetry of one operation of the service, such as a backup run or a settings retrieval:
 * the dependencies tracked in it carry its operation id and parent id, and the same ids go out as
 * correlation headers of its requests. The Application Insights client sends nothing while it has
 * no instrumentation key.
 */
public class TelemetrySession {

    private final TelemetryClient client;
    private final String operationId;
    private final String parentId;

    /**
     * Either id may be null. A dependency is then sent without that id set.
     */
    public TelemetrySession(TelemetryClient client, @Nullable String operationId, @Nullable String parentId) {
        this.client = client;
        this.operationId = operationId;
        this.parentId = parentId;
    }

    public Optional<String> getParentId() {
        return Optional.ofNullable(parentId);
    }

    public Optional<String> getOperationId() {
        return Optional.ofNullable(operationId);
    }

    public void trackDependency(RemoteDependencyTelemetry telemetry) {
        // A present id overwrites whatever the caller put in the telemetry's operation context; an
        // absent one leaves the caller's value.
        getOperationId().ifPresent(telemetry.getContext().getOperation()::setId);
        getParentId().ifPresent(telemetry.getContext().getOperation()::setParentId);
        client.trackDependency(telemetry);
    }
}
