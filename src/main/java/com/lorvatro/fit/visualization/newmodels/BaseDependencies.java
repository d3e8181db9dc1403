/*
 * Fixed-label group under an Edge that holds its list of dependencies; the label replaces the
 * list's own text in the tree.
 */
package com.lorvatro.fit.visualization.newmodels;

import com.lorvatro.fit.graph.models.dependences.Dependency;

import java.util.List;

public class BaseDependencies extends EdgeGroup {

	public BaseDependencies(Edge immutableParent, List<Dependency> userObject) {
		super(immutableParent, userObject);
	}

	/**
	 * Only an Edge is accepted by the constructor, so this cast holds.
	 */
	@Override
	public Edge getImmutableParent() {
		return (Edge) super.getImmutableParent();
	}

	@Override
	public String toString() {
		return "Base dependencies";
	}

}
