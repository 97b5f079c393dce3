package com.jalvelio.service.report.selection;

import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.dto.report.SelectionReportModel;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.selection.schema.SelectionNodeRuleType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the node rules of a selection for its report.
 */
public class SelectionReportModelGenerator {

    /**
     * One entry per path below the root that has a node rule: among the layers, the rule of the
     * highest authority decides whether the path is listed as included or excluded.
     */
    public SelectionReportModel<TreePath> createNetSelectionReportModel(BasicSelectionModel model) {
        // Insertion order is kept, so each list comes out in the order the paths were first met
        // across the layers.
        Map<TreePath, SelectionNodeRuleType> net = new LinkedHashMap<>();
        // putIfAbsent keeps the first rule found, so the constants of Authority must be declared
        // from highest to lowest. Reordering them changes the result.
        for (Authority authority : Authority.values()) {
            model.getLayer(authority).getNodeRules().forEach((path, rule) -> {
                // The root path, with no elements, is never listed.
                if (path.getElementCount() > 0) {
                    net.putIfAbsent(path, rule);
                }
            });
        }
        List<TreePath> inclusions = new ArrayList<>();
        List<TreePath> exclusions = new ArrayList<>();
        // Any rule other than INCLUSION is listed as an exclusion.
        net.forEach((path, rule) -> (rule == SelectionNodeRuleType.INCLUSION ? inclusions : exclusions).add(path));
        return new SelectionReportModel<>(inclusions, exclusions);
    }
}
