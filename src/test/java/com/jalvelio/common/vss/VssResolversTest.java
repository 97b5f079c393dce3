/*
 * Checks the texts that the VSS message and issue resolvers give. DATABASE and LOG come from the
 * SQL writer class, while OTHER comes from a writer no resolver lists. Chained resolvers are asked
 * in order, and the default factories fall back to a generic text naming the logical path and
 * component name joined by a backslash.
 */
package com.jalvelio.common.vss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.Issue;
import com.jalvelio.vss.VssComponentMessageResolver;
import com.jalvelio.vss.VssWriterComponentId;
import com.jalvelio.vsstypes.VssComponentType;
import com.jalvelio.vsstypes.VssWriterId;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The texts the VSS message and issue resolvers give for the components of the backup and restore
 * runs.
 */
class VssResolversTest {

    private static final StringResource STR_RES = new StringResource();
    private static final UUID SQL = UUID.randomUUID();
    /**
     * The caption holds a line break and trailing spaces, yet the message shows "Sales database",
     * so whitespace is collapsed before it is used.
     */
    private static final VssWriterComponentId DATABASE = component(SQL, "Sales", Optional.of("Sales\n database "));
    private static final VssWriterComponentId LOG = component(SQL, "Log", Optional.empty());
    private static final VssWriterComponentId OTHER = component(UUID.randomUUID(), "Files", Optional.of("Files"));

    @Test
    void backupMessagesComeFromTheFirstResolverThatKnowsTheWriter() {
        VssComponentMessageResolver added = DefaultVssComponentMessageResolver.backupComponentAdded(STR_RES, List.of(
            new BasicVssComponentCaptionMessageResolver(STR_RES, Set.of(SQL), "vss.component.0.backup.succeeded"),
            new BasicVssComponentIdMessageResolver(STR_RES, Set.of(SQL), "vss.component.0.backup.failed")));

        // The caption resolver comes first and knows the SQL writer, so it answers and the
        // failed-backup resolver after it is never reached.
        assertEquals(Optional.of("The VSS component Sales database was backed up."), added.resolve(DATABASE));
        // LOG has no caption, and the caption resolver's text uses the name Log instead.
        assertEquals(Optional.of("The VSS component Log was backed up."), added.resolve(LOG));
        // No resolver lists OTHER's writer, so the default added-to-backup text is used, with the
        // logical path Databases before the name.
        assertEquals(Optional.of("The VSS component Databases\\Files was added to the backup."), added.resolve(OTHER));
        // The issue resolver only knows SQL, so OTHER gets the default error, whose argument is
        // the path-and-name string.
        assertEquals(Optional.of(Issue.error("vss.component.0.backup.failed", "Databases\\Files")),
            DefaultVssComponentIssueResolver.backupFailed(List.of(new BasicVssComponentIssueResolver(Set.of(SQL), "x")))
                .resolve(OTHER));
    }

    @Test
    void subcomponentMessagesNameBothComponents() {
        // With no resolvers at all, the default restore text names the subcomponent first and the
        // parent component second.
        assertEquals(Optional.of("The VSS subcomponent Databases\\Log of Databases\\Sales was added to the restore."),
            DefaultVssSubcomponentMessageResolver.restoreSubcomponentAdded(STR_RES, List.of()).resolve(LOG, DATABASE));
        assertEquals(Optional.of("The VSS subcomponent Databases\\Log of Databases\\Sales was added to the restore."),
            new BasicVssSubcomponentIdMessageResolver(STR_RES, SQL, "vss.subcomponent.0.added.for.restore")
                .resolve(LOG, DATABASE));
        // LOG has no caption, and the caption resolver throws instead of falling back to the name.
        assertThrows(IllegalStateException.class, () -> new BasicVssSubcomponentCaptionMessageResolver(STR_RES,
            Set.of(SQL), "vss.subcomponent.0.added.for.restore").resolve(LOG, DATABASE));
    }

    /**
     * Every component is a database component under the logical path Databases, with a new random
     * instance id.
     */
    private static VssWriterComponentId component(UUID writerClass, String name, Optional<String> caption) {
        return new VssWriterComponentId(new VssWriterId(writerClass, UUID.randomUUID()), VssComponentType.VSS_CT_DATABASE,
            Optional.of("Databases"), name, caption);
    }
}
