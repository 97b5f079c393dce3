/*
 * Builds a schema SelectionModel by hand, sends it through JSON and back, and replays it onto a
 * BasicLayeredSelectionModelEditor with SelectionIO.load. The model has one USER layer with a node
 * home. That node holds an item rule on secret.txt and a reference to a shared wildcard filter
 * template. The tests read the loaded rules from the built model's User layer, keyed by paths
 * placed under the base path given to load.
 */
package com.jalvelio.selection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.selection.schema.ItemNameFilterRef;
import com.jalvelio.selection.schema.NameFilterTemplate;
import com.jalvelio.selection.schema.SelectionItem;
import com.jalvelio.selection.schema.SelectionItemRuleType;
import com.jalvelio.selection.schema.SelectionModel;
import com.jalvelio.selection.schema.SelectionNode;
import com.jalvelio.selection.schema.SelectionNodeRuleType;
import com.jalvelio.selection.schema.StandardLayerId;
import com.jalvelio.selection.schema.StandardSelectionModel;
import com.jalvelio.selection.schema.WildcardPattern;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

class SelectionModelJsonTest {

    private final TreePathFactory paths = new TreePathFactory(true);

    @Test
    void aModelWrittenAsJsonReadsBackAndReplaysOntoTheEditor() throws Exception {
        SelectionModel model = userModel(SelectionNodeRuleType.INCLUSION);
        ObjectMapper mapper = new ObjectMapperFactory().createMapper();

        // Written and read with the application's mapper; the equality check needs value-based
        // equals, and it fails if any field, the empty OptionalLong included, is lost on the way.
        SelectionModel read = mapper.readValue(mapper.writeValueAsString(model), SelectionModel.class);
        assertEquals(model, read);

        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        // Loading under /data puts the node at data/home and its child at data/home/secret.txt.
        SelectionIO.load(read, paths.create("", "data"), editor);
        BasicSelectionModel.Layer layer = editor.build().getLayer(Authority.User);

        TreePath home = paths.create("", "data", "home");
        assertEquals(SelectionNodeRuleType.INCLUSION, layer.getNodeRules().get(home));
        assertEquals(SelectionItemRuleType.EXCLUSION, layer.getItemRules().get(home.append("secret.txt")));
        // The single filter reference on home yields one exclusion filter there.
        assertEquals(1, layer.getExclusionFilters().get(home).size());
    }

    @Test
    void inheritedNodesKeepNoRuleButLoadTheirChildren() {
        BasicLayeredSelectionModelEditor editor = new BasicLayeredSelectionModelEditor();
        // Loaded under the root path, so home becomes a direct child of the root.
        SelectionIO.load(userModel(SelectionNodeRuleType.INHERITED), paths.create(""), editor);
        BasicSelectionModel.Layer layer = editor.build().getLayer(Authority.User);

        // An INHERITED node records no node rule of its own, yet its child's item rule is still
        // loaded.
        assertEquals(null, layer.getNodeRules().get(paths.create("", "home")));
        assertEquals(SelectionItemRuleType.EXCLUSION, layer.getItemRules().get(paths.create("", "home", "secret.txt")));
    }

    /**
     * Only home's own rule varies; the rest of the model is fixed, so both tests load the same
     * shape.
     */
    private static SelectionModel userModel(SelectionNodeRuleType homeRule) {
        WildcardPattern pattern = new WildcardPattern();
        pattern.getPattern().add("*.tmp");
        NameFilterTemplate template = new NameFilterTemplate();
        // refId links this template to the ItemNameFilterRef below, which uses the same 1.
        template.setRefId(1);
        template.setName("temporary files");
        template.setRuleId(OptionalLong.empty());
        template.setPattern(pattern);

        SelectionItem secret = new SelectionItem();
        secret.setName("secret.txt");
        secret.setRule(SelectionItemRuleType.EXCLUSION);
        ItemNameFilterRef ref = new ItemNameFilterRef();
        ref.setRefId(1);
        SelectionNode home = new SelectionNode();
        home.setName("home");
        home.setRule(homeRule);
        home.getChildren().add(secret);
        home.getExclusionFilters().add(ref);

        StandardSelectionModel layer = new StandardSelectionModel();
        // USER is the layer the tests read back as Authority.User.
        layer.setId(StandardLayerId.USER);
        layer.setRule(SelectionNodeRuleType.INHERITED);
        layer.getNodes().add(home);

        SelectionModel model = new SelectionModel();
        model.setVersion(1);
        model.getFilters().addAll(List.of(template));
        model.getLayers().add(layer);
        return model;
    }
}
