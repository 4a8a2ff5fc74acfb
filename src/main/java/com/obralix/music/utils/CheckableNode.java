/*
 * Models a tree of checkable items whose check state stays consistent in both directions: checking
 * a node checks its descendants, and a parent counts as checked exactly when its checked-child
 * count equals its child count. Nodes hold state and relay events, while TreeCheckHelper performs
 * each propagation step, calling back through the interface methods. Root nodes own a set of
 * children and child nodes own a set of parents, so a leaf may sit under several parents. Changes
 * reach the UI through an optional, weakly held Listener.
 */
package com.obralix.music.utils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;

/**
 * Helper for partially checked
 */

public interface CheckableNode {
    /**
     * Called by a child whose state flipped; the receiver adjusts its checked-child count by one
     * and recomputes its own state.
     */
    void onChildCheckedChanged(boolean checked, CheckableNode child);

    /**
     * Called by a parent whose state flipped; the receiver adopts that state and passes it down to
     * its children and up to its other parents.
     */
    void onParentCheckedChanged(boolean checked, CheckableNode parent);

    /**
     * Number of checked direct children, compared with the child count to decide this node's own
     * state.
     */
    void setCheckedCount(int count);

    int getCheckedCount();

    void incrementCheckedCount();

    /**
     * Forwards the new state to the listener, if one is still set.
     */
    void notifyListener(boolean checked);

    void setChecked(boolean checked);

    boolean isChecked();

    boolean hasChildren();

    Collection<CheckableNode> getChildren();

    boolean hasParent();

    Collection<CheckableNode> getParent();

    Listener getListener();

    /**
     * Receives a node's new state after propagation changes it.
     */
    interface Listener {
        void onCheckedChanged2(boolean checked);
    }

    abstract class AbstractCheckableNode<T> implements CheckableNode {
        protected static io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
        protected T value;
        /**
         * Weakly held so the node does not keep a listener, such as a view, alive; getListener
         * returns null once it is collected or if none was set.
         */
        WeakReference<Listener> listenerRef = new WeakReference<>(null);
        private boolean checked = false;
        protected int checkedCount = 0;

        @Override
        public void onChildCheckedChanged(boolean checked, CheckableNode child) {
            TreeCheckHelper.applyChildChecked(this, checked, child);
        }

        @Override
        public void onParentCheckedChanged(boolean checked, CheckableNode parent) {
            TreeCheckHelper.applyParentChecked(this, checked, parent);
        }

        @Override
        public void setCheckedCount(int count) {
            this.checkedCount = count;
        }

        @Override
        public int getCheckedCount() {
            return checkedCount;
        }

        @Override
        public void incrementCheckedCount() {
            TreeCheckHelper.incrementCheckedCount(this);
        }

        @Override
        public void notifyListener(boolean checked) {
            TreeCheckHelper.notifyListener(this, checked);
        }


        public boolean addChild(CheckableNode child) {
            return TreeCheckHelper.addChild(this, child);
        }

        public void setCheckedRecursive(boolean checked) {
            TreeCheckHelper.setCheckedRecursive(this, checked);
        }

        public T getValue() {
            return value;
        }

        public void setListener(Listener listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public Listener getListener() {
            return listenerRef.get();
        }

        @Override
        public boolean isChecked() {
            return this.checked;
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    abstract class RootCheckableNode<T> extends AbstractCheckableNode<T> {
        /**
         * A set, so adding the same child twice makes addChild return false and the checked count
         * is not raised twice.
         */
        private final Collection<CheckableNode> children = new HashSet<CheckableNode>();

        @Override
        public Collection<CheckableNode> getChildren() {
            return children;
        }

        @Override
        public boolean hasParent() {
            return false;
        }

        @Override
        public boolean hasChildren() {
            // Reports true even with no children, so TreeCheckHelper treats every root as able to
            // take children.
            return true;
        }

        @Override
        public Collection<CheckableNode> getParent() {
            return null;
        }
    }

    abstract class ChildCheckableNode<T> extends AbstractCheckableNode<T> {
        /**
         * Parents this node reports to; a leaf may belong to several.
         */
        private final Collection<CheckableNode> parents = new HashSet<CheckableNode>();

        @Override
        public final Collection<CheckableNode> getChildren() {
            return null;
        }

        @Override
        public final boolean hasParent() {
            return true;
        }

        /**
         * Leaf nodes keep no child count: reads return 0 and writes are ignored.
         */
        @Override
        public final int getCheckedCount() {
            return 0;
        }

        @Override
        public final void setCheckedCount(int count) {

        }

        @Override
        public final boolean hasChildren() {
            return false;
        }

        @Override
        public Collection<CheckableNode> getParent() {
            return parents;
        }
    }
}
