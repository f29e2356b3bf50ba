package com.pelvivan.kickelhahn.core.ui.project.tree;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This node represents a node in a project tree.
 */
public final class ProjectTreeNode extends DefaultMutableTreeNode {

    /**
     * When non-null this overrides the displayed text taken from the user object.
     */
    private String label = null;
    private boolean project;

    /**
     * Creates an empty tree node.
     */
    public ProjectTreeNode(){
        super();
    }

    /**
     * Creates a tree node that represents the given object
     * @param userObject the object to be represented
     */
    public ProjectTreeNode(final Object userObject) {
        super(userObject);
    }

    /**
     * Sets a text value that must be visible for this tree node
     * @param label the text value that has to be set
     */
    public final void setLabel(final String label) {
        this.label = label;
    }

    public final void setProject(final boolean project) {
        this.project = project;
    }

    public final boolean isProject() {
        return this.project;
    }

    /**
     * Returns the text value of this node
     * @return the text value of this node
     */
    @Override
    public final String toString() {
        if (label != null) {
            return this.label;
        }
        if (this.getUserObject() instanceof File) {
            return ((File)this.getUserObject()).getName();
        }
        return super.toString();
    }
}
