/*
 * Leaf under an Edge that shows one end of that edge's dependency. Its label gives the end, Begin
 * or End, and the node's name made compact relative to the deepest ancestor both ends share, all
 * taken from the parent Edge's Dependency.
 */
package com.lorvatro.fit.visualization.newmodels;

import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;

import java.util.List;

public class VertexShell extends AbstractVertex implements IShell<Vertex> {

	/**
	 * Null until setFullUnit is called.
	 */
	private Vertex fullUnit;

	@Override
	public Vertex getFullUnit() {
		return fullUnit;
	}

	@Override
	public void setFullUnit(Vertex fullUnit) {
		this.fullUnit = fullUnit;
	}

	public VertexShell(Edge immutableParent, AbstractNode userObject) {
		super(immutableParent, userObject);
		super.setAllowsChildren(false);
	}

	@Override
	public Edge getImmutableParent() {
		return (Edge) super.getImmutableParent();
	}

	/**
	 * Walks both absolute paths in step with reference equality and keeps the last common entry,
	 * never reaching the final entry of the shorter path. Example: [A,B,C] and [A,B,D] give B;
	 * [A,B] and [A,B,C] give A, since the loop stops at index 1; no shared first entry gives null.
	 */
	private AbstractNode getClosestSimilarityParent(AbstractNode begin, AbstractNode end) {
		List<AbstractNode> beginPath = begin.getAbsulutePath();
		List<AbstractNode> endPath = end.getAbsulutePath();
		AbstractNode result = null;
		for (int i = 0; i < Math.min(beginPath.size(), endPath.size()) - 1 && beginPath.get(i) == endPath.get(i); i++) {
			result = beginPath.get(i);
		}
		return result;
	}

	/**
	 * True when this shell's node is the same object as the dependency's begin node; any other
	 * node, including the end node, counts as End.
	 */
	private boolean isBeginOrEnd() {
		Edge parent = getImmutableParent();
		return parent.getUserObject().getBeginNode() == getUserObject() ? true : false;
	}

	private String getPosition() {
		return isBeginOrEnd() ? "Begin" : "End";
	}

	private String getCompactName() {
		Dependency d = getImmutableParent().getUserObject();
		AbstractNode closetParent = getClosestSimilarityParent(d.getBeginNode(), d.getEndNode());
		return getUserObject().getCompactName(closetParent);
	}

	@Override
	public String toString() {
		return getPosition() + " : " + getCompactName();
	}

}
