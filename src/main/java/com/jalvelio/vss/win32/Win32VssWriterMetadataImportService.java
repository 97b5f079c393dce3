/*
 * Copies a native writer-metadata wrapper into a plain BasicVssWriterMetadata snapshot that holds
 * no native handles. apply walks the writer's components, its exclude files and, when a restore
 * method is present, its alternate location mappings. Each child wrapper is opened by index inside
 * try-with-resources, so its handle is released right after it is copied. copyComponent does the
 * same for each component's database files, log files, dependencies and plain files. The writer
 * wrapper passed in is only read and is not closed here, so its owner still has to close it.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.vss.basic.BasicVssWriterMetadata;
import com.jalvelio.vss.basic.BasicVssWriterMetadataComponent;
import com.jalvelio.vss.basic.BasicVssWriterMetadataDependency;
import com.jalvelio.vss.basic.BasicVssWriterMetadataFileDescriptor;
import com.jalvelio.vsstypes.VssWriterMetadataComponent;
import com.jalvelio.vsstypes.VssWriterMetadataDependency;
import com.jalvelio.vsstypes.VssWriterMetadataFileDescriptor;
import com.jalvelio.vsstypes.VssWriterMetadataRestoreMethod;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

class Win32VssWriterMetadataImportService {

	public BasicVssWriterMetadata apply(final Win32VssWriterMetadata rhs) {
		final int componentCount = rhs.getComponentCount();
		final List<VssWriterMetadataComponent> componentList = Lists.newArrayListWithExpectedSize(componentCount);
		for (int i = 0; i < componentCount; ++i) {
			// Each component is closed as soon as it is copied, including when copying throws;
			// closing frees its cached info and releases its handle.
			try (Win32VssWriterMetadataComponent component = rhs.getComponent(i)) {
				componentList.add(copyComponent(component));
			}
		}

		final int excludeFileCount = rhs.getExcludeFileCount();
		final List<VssWriterMetadataFileDescriptor> excludeFileList = Lists.newArrayListWithExpectedSize(componentCount);
		for (int i = 0; i < excludeFileCount; ++i) {
			try (Win32VssWriterMetadataFileDescriptor excludeFile = rhs.getExcludeFile(i)) {
				excludeFileList.add(copyDescriptor(excludeFile));
			}
		}

		// Empty when the native call reports S_FALSE, and then no alternate mappings are read at
		// all.
		final Optional<VssWriterMetadataRestoreMethod> restoreMethod = rhs.getRestoreMethod();

		final List<VssWriterMetadataFileDescriptor> alternateLocationMappingList;
		if (restoreMethod.isPresent()) {
			// The mapping count comes from the restore method, not from the cached file counts;
			// e.g. a count of 2 reads indices 0 and 1.
			final int alternateLocationMappingCount = restoreMethod.get().getAlternateMappingCount();
			alternateLocationMappingList = Lists.newArrayListWithExpectedSize(alternateLocationMappingCount);
			for (int i = 0; i < alternateLocationMappingCount; ++i) {
				try (Win32VssWriterMetadataFileDescriptor alternateLocationMapping = rhs.getAlternateLocationMapping(i)) {
					alternateLocationMappingList.add(copyDescriptor(alternateLocationMapping));
				}
			}
		} else {
			alternateLocationMappingList = Collections.emptyList();
		}

		// The name, class id, instance id and usage below are served from the wrapper's cached
		// identity, while the XML and the backup schema are fresh native calls.
		final String xml = rhs.saveAsXML();
		return new BasicVssWriterMetadata(rhs.getName(),
			rhs.getClassId(),
			rhs.getInstanceId(),
			rhs.getUsage(),
			rhs.getBackupSchema(),
			restoreMethod,
			componentList,
			excludeFileList,
			alternateLocationMappingList,
			xml);
	}

	private VssWriterMetadataComponent copyComponent(final Win32VssWriterMetadataComponent rhs) {
		// The four counts in this method all come from the component's cached info, so the loops
		// share a single native fetch.
		final int databaseFileCount = rhs.getDatabaseFileCount();
		final List<VssWriterMetadataFileDescriptor> databaseFileList = Lists.newArrayListWithExpectedSize(databaseFileCount);
		for (int i = 0; i < databaseFileCount; ++i) {
			try (Win32VssWriterMetadataFileDescriptor databaseFile = rhs.getDatabaseFile(i)) {
				databaseFileList.add(copyDescriptor(databaseFile));
			}
		}

		final int databaseLogFileCount = rhs.getDatabaseLogFileCount();
		final List<VssWriterMetadataFileDescriptor> databaseLogFileList = Lists.newArrayListWithExpectedSize(databaseLogFileCount);
		for (int i = 0; i < databaseLogFileCount; ++i) {
			try (Win32VssWriterMetadataFileDescriptor databaseLogFile = rhs.getDatabaseLogFile(i)) {
				databaseLogFileList.add(copyDescriptor(databaseLogFile));
			}
		}

		final int dependencyCount = rhs.getDependencyCount();
		final List<VssWriterMetadataDependency> dependencyList = Lists.newArrayListWithExpectedSize(dependencyCount);
		for (int i = 0; i < dependencyCount; ++i) {
			try (Win32VssWriterMetadataDependency dependency = rhs.getDependency(i)) {
				dependencyList.add(copyDependency(dependency));
			}
		}

		final int fileCount = rhs.getFileCount();
		final List<VssWriterMetadataFileDescriptor> fileList = Lists.newArrayListWithExpectedSize(fileCount);
		for (int i = 0; i < fileCount; ++i) {
			try (Win32VssWriterMetadataFileDescriptor file = rhs.getFile(i)) {
				fileList.add(copyDescriptor(file));
			}
		}

		// Type, name, path, caption and selectability are read from the same cached info, which
		// stays allocated until the caller's try-with-resources closes this component.
		return new BasicVssWriterMetadataComponent(rhs.getType(),
			rhs.getName(),
			rhs.getLogicalPath(),
			rhs.getCaption(),
			rhs.isSelectableForBackup(),
			rhs.isSelectableForRestore(),
			fileList,
			databaseFileList,
			databaseLogFileList,
			dependencyList);
	}

	private VssWriterMetadataDependency copyDependency(final Win32VssWriterMetadataDependency rhs) {
		return new BasicVssWriterMetadataDependency(rhs.getComponentName(), rhs.getLogicalPath(), rhs.getWriterId());
	}

	/**
	 * Makes five separate native calls; an absent alternate location stays an empty Optional in
	 * the copy.
	 */
	private VssWriterMetadataFileDescriptor copyDescriptor(final Win32VssWriterMetadataFileDescriptor rhs) {
		return new BasicVssWriterMetadataFileDescriptor(rhs.getAlternateLocation(), rhs.getBackupTypeMask(), rhs.getFileSpec(), rhs.getPath(), rhs.isRecursive());
	}

}
