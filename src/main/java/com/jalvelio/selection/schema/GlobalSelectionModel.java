package com.jalvelio.selection.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * The global selection section.
 *
 *
 */
public class GlobalSelectionModel {
    /**
     * Left null until first read; the getters create an empty list, so callers never see null.
     */
    protected List<ItemNameFilterRef> itemName;
    protected List<ItemTimeFilterRef> itemTime;
    protected List<NodeNameFilterRef> nodeName;

    /**
     * Gets the value of the itemName property.
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the itemName property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getItemName().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ItemNameFilterRef }
     *
     *
     */
    public List<ItemNameFilterRef> getItemName() {
        if (itemName == null) {
            itemName = new ArrayList<ItemNameFilterRef>();
        }
        return this.itemName;
    }

    /**
     * Gets the value of the itemTime property.
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the itemTime property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getItemTime().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ItemTimeFilterRef }
     *
     *
     */
    public List<ItemTimeFilterRef> getItemTime() {
        if (itemTime == null) {
            itemTime = new ArrayList<ItemTimeFilterRef>();
        }
        return this.itemTime;
    }

    /**
     * Gets the value of the nodeName property.
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the nodeName property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getNodeName().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link NodeNameFilterRef }
     *
     *
     */
    public List<NodeNameFilterRef> getNodeName() {
        if (nodeName == null) {
            nodeName = new ArrayList<NodeNameFilterRef>();
        }
        return this.nodeName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GlobalSelectionModel that = (GlobalSelectionModel) o;

        // Comparing through the getters makes a never-touched list equal to an empty one, though
        // it allocates lists on the other object too.
        if (!getItemName().equals(that.getItemName())) {
            return false;
        }
        if (!getItemTime().equals(that.getItemTime())) {
            return false;
        }
        return getNodeName().equals(that.getNodeName());
    }

    @Override
    public int hashCode() {
        // The getters are used here as well, so equal objects hash alike whether or not their
        // lists were touched.
        int result = getItemName().hashCode();
        result = 31 * result + getItemTime().hashCode();
        result = 31 * result + getNodeName().hashCode();
        return result;
    }
}
