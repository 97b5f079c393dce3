package com.jalvelio.selection.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * The system selection data model.
 *
 *
 */
public class SystemSelectionModel {
    /**
     * Top-level entries are nodes only, while nested children may also be items. There is no
     * equals override, so comparison is by identity.
     */
    protected List<SystemSelectionNode> children;

    /**
     * Gets the value of the children property.
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the children property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getChildren().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link SystemSelectionNode }
     *
     *
     */
    public List<SystemSelectionNode> getChildren() {
        // Created on first read so callers never get null.
        if (children == null) {
            children = new ArrayList<SystemSelectionNode>();
        }
        return this.children;
    }
}
