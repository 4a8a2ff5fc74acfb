/*
 * Performs check-state propagation for CheckableNode trees: upward changes go through child counts
 * compared with child-set size, downward changes overwrite descendants' state. Each step returns
 * early when a node's state would not change, which is what ends the mutual recursion between
 * parents and children.
 */
package com.obralix.music.utils;

public final class TreeCheckHelper {

    /**
     * Adds child to a node that can hold children and updates the parent's state; nodes without
     * children return false. Example: a checked parent with 2 of 2 children checked gains an
     * unchecked child, so the count stays 2 against size 3, the parent turns unchecked, notifies
     * its listener and tells its own parents.
     */
    public static boolean addChild(CheckableNode parent, CheckableNode child) {
        if (parent.hasChildren()) {
            boolean isAdded = parent.getChildren().add(child);
            if (isAdded) {
                if (child.isChecked()) {
                    parent.incrementCheckedCount();
                }
                boolean isChecked = parent.getCheckedCount() == parent.getChildren().size();
                if (isChecked != parent.isChecked()) {
                    parent.setChecked(isChecked);
                    parent.notifyListener(isChecked);
                    if (parent.hasParent()) {
                        for (CheckableNode x : parent.getParent()) {
                            x.onChildCheckedChanged(isChecked, parent);
                        }
                    }
                }
            }
            return isAdded;
        } else {
            return false;
        }
    }

    /**
     * Shifts the count by one per reported change. Example: with 1 of 3 checked, a child turning
     * on gives 2 of 3 and the parent stays unchecked; one more gives 3 of 3 and it turns checked
     * and reports upward. Each real flip must be reported once, since the count is never
     * recomputed from the children.
     */
    public static void applyChildChecked(CheckableNode parent, boolean checked, CheckableNode child) {
        parent.setCheckedCount(parent.getCheckedCount() + (checked ? 1 : -1));
        boolean isChecked = parent.getCheckedCount() == parent.getChildren().size();
        if (isChecked != parent.isChecked()) {
            parent.setChecked(isChecked);
            parent.notifyListener(isChecked);
            if (parent.hasParent()) {
                for (CheckableNode x : parent.getParent()) {
                    x.onChildCheckedChanged(isChecked, parent);
                }
            }
        }
    }


    /**
     * Copies a parent's new state onto current, resets current's count to all or none of its
     * children, pushes the state down, and reports it to every parent except the one it came from,
     * which already changed.
     */
    public static void applyParentChecked(CheckableNode current, boolean checked, CheckableNode parent) {
        if (current.isChecked() != checked) {
            current.setChecked(checked);
            current.notifyListener(checked);
            if (current.hasChildren()) {
                current.setCheckedCount(checked ? current.getChildren().size() : 0);
                for (CheckableNode x : current.getChildren()) {
                    x.onParentCheckedChanged(checked, current);
                }
            }
            if (current.hasParent()) {
                for (CheckableNode x : current.getParent()) {
                    if (x != parent) {
                        x.onChildCheckedChanged(checked, current);
                    }
                }
            }
        }
    }

    // Sets the state and propagates it to children and parents without notifying the listener
    public static void setCheckedRecursive(CheckableNode current, boolean checked) {
        if (checked != current.isChecked()) {
            current.setChecked(checked);
            if (current.hasChildren()) {
                // Descendants still notify their own listeners through onParentCheckedChanged;
                // they skip reporting back to this node, so its count is set once below.
                for (CheckableNode x : current.getChildren()) {
                    x.onParentCheckedChanged(checked, current);
                }
                current.setCheckedCount(checked ? current.getChildren().size() : 0);
            }
            if (current.hasParent()) {
                for (CheckableNode x : current.getParent()) {
                    x.onChildCheckedChanged(checked, current);
                }
            }
        }
    }

    public static void incrementCheckedCount(CheckableNode node) {
        node.setCheckedCount(node.getCheckedCount() + 1);
    }

    public static void notifyListener(CheckableNode node, boolean checked) {
        if (node.getListener() != null) {
            node.getListener().onCheckedChanged2(checked);
        }
    }
}
