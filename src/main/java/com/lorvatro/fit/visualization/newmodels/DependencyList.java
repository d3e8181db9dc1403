/*
 * Group under a Vertex that holds the dependencies of that vertex and shows a fixed label instead
 * of the list contents.
 */
package com.lorvatro.fit.visualization.newmodels;

import com.lorvatro.fit.graph.models.dependences.Dependency;

import java.util.List;

public class DependencyList extends EdgeGroup {

	public DependencyList(Vertex immutableParent, List<Dependency> userObject) {
		super(immutableParent, userObject);
	}

	/**
	 * The constructor only takes a Vertex, so this cast holds.
	 */
	@Override
	public Vertex getImmutableParent() {
		return (Vertex) super.getImmutableParent();
	}

	@Override
	public String toString() {
		return "Dependency list";
	}

}
