/*
 * Turns the finished RMAN dump results into the hooks the wider backup run uses: which files to
 * select, what to select offline, how to index the backed-up files and how to close the results.
 * Each hook walks the same list of DumpResult objects given at construction.
 */
package com.jalvelio.orarman.backup;

import com.jalvelio.backup.CombinedIndexCustomizer;
import com.jalvelio.common.IndexCustomizer;
import com.jalvelio.common.SelectionModelCustomizer;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.feature.FeatureType;
import com.jalvelio.common.file.FeatureFileSelections;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.dump.Dump;
import com.jalvelio.orarman.interop.BackupJobFile;
import com.jalvelio.selection.Authority;
import com.google.common.collect.ImmutableList;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleRmanDump implements Dump {
	private static final Logger LOGGER = LoggerFactory.getLogger(OracleRmanDump.class);

	private final DumpContext dumpContext;
	private final List<DumpResult> dumpResults;

	public OracleRmanDump(DumpContext context, final List<DumpResult> dumpResults) {
		this.dumpContext = context;
		this.dumpResults = dumpResults;
	}

	@Override
	public SelectionModelCustomizer getFileSelectionModelCustomizer() {
		// Auxiliary files are included for every result, RMAN's backup pieces only for a
		// successful one, and the whole dump folder is excluded in the secondary layer while those
		// named files are included in the primary layer.
		return editor -> {
			TreePathFactory treePathFactory = dumpContext.getTreePathFactory();
			// make sure to include backup metadata
			for(DumpResult dumpResult : dumpResults) {
				for(Path path : dumpResult.getAuxiliaryFilePaths()) {
					editor.getLayerEditor(Authority.PrimaryFeature).includeItem(treePathFactory.parse(path.toAbsolutePath().toString()));
				}
				if (dumpResult.wasSuccessful()) {
					// draw in backup artifacts
					for(BackupJobFile file : dumpResult.getBackupJobFiles()) {
						editor.getLayerEditor(Authority.PrimaryFeature).includeItem(treePathFactory.parse(file.getFilePath()));
					}
				}
				// exclude the dump dir on the disk
				TreePath instancePath = treePathFactory.parse(dumpResult.getQualifiedDumpPath().toAbsolutePath().toString());
				editor.getLayerEditor(Authority.SecondaryFeature).excludeNode(instancePath);
			}
			return new FeatureFileSelections(FeatureType.ORACLE_RMAN, editor);
		};
	}

	@Override
	public SelectionModelCustomizer getOfflineSelectionModelCustomizer() {
		// Only failed results add anything: their dump folder is included as a whole node, since
		// there is no job file list for them.
		return editor -> {
			TreePathFactory treePathFactory = dumpContext.getTreePathFactory();
			for(DumpResult dumpResult : dumpResults) {
				if (!dumpResult.wasSuccessful()) {
					String path = dumpResult.getQualifiedDumpPath().toAbsolutePath().toString();
					LOGGER.debug("Oracle database dump path '{}' unavailable", path);
					editor.getLayerEditor(Authority.PrimaryFeature).includeNode(treePathFactory.parse(path));
				}
			}
			return new FeatureFileSelections(FeatureType.ORACLE_RMAN, editor);
		};
	}

	@Override
	public IndexCustomizer getIndexCustomizer() {
		// Builds one DumpIndexCustomizer per result from its backup job file paths and merges them
		// into one customizer.
		ImmutableList.Builder<IndexCustomizer> builder = ImmutableList.builder();
		for(DumpResult dumpResult : dumpResults) {
			builder.add(new DumpIndexCustomizer(dumpResult.getBackupJobFiles().stream().map(this::toPath)));
		}
		return new CombinedIndexCustomizer(builder.build());
	}
	
	private Path toPath(BackupJobFile file) {
		return Paths.get(file.getFilePath());
	}

	@Override
	public String status(StringResource strRes) {
		return strRes.getString("orarman.dump.cleanup");
	}

	@Override
	public Optional<String> closeStatus(StringResource strRes) {
		return Optional.empty();
	}

	@Override
	public void close() {
		// Closes every result in list order.
		dumpResults.forEach(DumpResult::close);
	}

}
