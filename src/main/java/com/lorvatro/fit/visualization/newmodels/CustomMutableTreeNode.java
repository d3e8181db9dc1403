/*
 * Tree node that keeps two parent links side by side: the Swing parent and children inherited from
 * DefaultMutableTreeNode, which change as nodes are shown or hidden, and an "immutable" parent and
 * child list fixed at construction. The construction order recorded in the immutable child list is
 * what lets hidden nodes be put back in their original place. Each node also carries a map from
 * source file to the code locations it covers, which selection listeners read to pick files and
 * highlight ranges.
 */
package com.lorvatro.fit.visualization.newmodels;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;

public abstract class CustomMutableTreeNode extends DefaultMutableTreeNode {

	/**
	 * Structural parent, which stays set while the node is detached from the displayed tree.
	 */
	protected CustomMutableTreeNode immutableParent;

	protected boolean collapsed;

	protected Map<File, Set<IASTFileLocation>> fileLocationMap;

	/**
	 * Children in construction order; this list only grows, and entries are never removed when a
	 * child is hidden.
	 */
	protected List<CustomMutableTreeNode> immutableChildren;

	/**
	 * The node is appended to its parent's list before any subclass constructor body runs, so
	 * sibling order equals creation order; a null parent marks a root.
	 */
	public CustomMutableTreeNode(CustomMutableTreeNode immutableParent, Object userObject) {
		super(userObject);
		this.immutableParent = immutableParent;
		this.collapsed = true;
		this.fileLocationMap = new HashMap<>();
		this.immutableChildren = new ArrayList<>();
		attachToParent();

	}

	private void attachToParent() {
		if (immutableParent != null) {
			immutableParent.getImmutableChildren().add(this);
		}
	}

	public List<CustomMutableTreeNode> getImmutableChildren() {
		return immutableChildren;
	}

	public CustomMutableTreeNode getImmutableParent() {
		return immutableParent;
	}

	/**
	 * Only reassigns the field; the node is not moved from the old parent's child list nor added
	 * to the new one.
	 */
	public void setImmutableParent(CustomMutableTreeNode immutableParent) {
		this.immutableParent = immutableParent;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public Map<File, Set<IASTFileLocation>> getFileLocationMap() {
		return fileLocationMap;
	}

	public void setFileLocationMap(Map<File, Set<IASTFileLocation>> fileLocationMap) {
		this.fileLocationMap = fileLocationMap;
	}

}
