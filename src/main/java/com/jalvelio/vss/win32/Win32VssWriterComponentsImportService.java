/*
 * Copies a native VSS writer's component list into immutable basic objects. The result holds the
 * writer id plus, for each index from zero up to the reported count, a BasicVssWriterComponent
 * built from seven of the component's getters.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.vss.VssWriterComponent;
import com.jalvelio.vss.basic.BasicVssWriterComponent;
import com.jalvelio.vss.basic.BasicVssWriterComponents;
import com.google.common.collect.ImmutableList;

class Win32VssWriterComponentsImportService {

    public BasicVssWriterComponents apply(Win32VssWriterComponents writer) {
        return new BasicVssWriterComponents(writer.getWriterId(), getComponents(writer));
    }

    private ImmutableList<VssWriterComponent> getComponents(Win32VssWriterComponents writer) {
        int componentCount = writer.getComponentCount();

        ImmutableList.Builder<VssWriterComponent> components = ImmutableList.builder();

        for (int componentIndex = 0; componentIndex < componentCount; componentIndex++) {

            // Each native component is closed as soon as it is copied, even when a getter throws,
            // so at most one component handle is open at a time. The writer itself stays open for
            // the caller to close.
            try (final Win32VssWriterComponent component = writer.getComponent(componentIndex)) {
                components.add(getComponent(component));
            }

        }

        return components.build();
    }

    private VssWriterComponent getComponent(Win32VssWriterComponent component) {
        return new BasicVssWriterComponent(component.getComponentType(), component.getComponentName(),
            component.getLogicalPath(), component.getBackupSucceeded(), component.getPartialFileCount(),
            component.getAlternateLocationMappingCount(), component.getDirectedTargetCount());
    }

}
