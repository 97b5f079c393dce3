package com.jalvelio.selection;

import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.schema.ItemNameFilterRef;
import com.jalvelio.selection.schema.SelectionModel;
import com.jalvelio.selection.schema.StandardSelectionModel;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;

/**
 * The service's selection, what a backup run takes: a saved selection model kept as JSON in
 * SelectionModel.json in the config directory, with the paths of its layers below the empty path.
 */
public class SelectionModelStore {

	private static final String MODEL_NAME = "SelectionModel.json";

	private final ConfigPath configPath;
	private final FileService fileService;
	private final ObjectMapper objectMapper;

	public SelectionModelStore(ConfigPath configPath, FileService fileService, ObjectMapper objectMapper) {
		this.configPath = configPath;
		this.fileService = fileService;
		this.objectMapper = objectMapper;
	}

	/**
	 * The saved model; an empty one, which selects nothing, before a model was saved.
	 */
	public synchronized SelectionModel get() throws IOException {
		if (!fileService.exists(location())) {
			return new SelectionModel();
		}
		return objectMapper.readValue(fileService.readAllBytes(location()), SelectionModel.class);
	}

	public synchronized void set(SelectionModel model) throws IOException {
		// Overwrites the whole file with the serialized model.
		fileService.write(location(), objectMapper.writeValueAsBytes(model));
	}

	/**
	 * The saved model's layers in an editor. The item name filters of a layer's global section
	 * exclude the items they match at any depth.
	 */
	public BasicLayeredSelectionModelEditor edit(TreePath root) throws IOException {
		// The model is read once; later calls to set do not change the returned editor.
		SelectionModel model = get();
		BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
		SelectionIO.load(model, root, editor);
		FilterLoader filterLoader = new FilterLoader(model.getFilters());
		for (StandardSelectionModel layer : model.getLayers()) {
			// A layer without a global section adds nothing here.
			if (layer.getGlobal() == null) {
				continue;
			}
			for (ItemNameFilterRef ref : layer.getGlobal().getItemName()) {
				ItemNameFilter filter = filterLoader.load(ref);
				// Each global filter is rebuilt as recursive and put on the root, so it excludes
				// matching items at any depth. This happens whatever the template's own recursive
				// flag says.
				editor.getLayerEditor(SelectionIO.toAuthority(layer.getId()))
						.excludeNode(root, new ItemNameFilter(filter.getRuleId(), filter.getPattern(), true));
			}
		}
		return editor;
	}

	private Path location() {
		return configPath.resolve(MODEL_NAME);
	}
}
