/*
 * Dependency unit placed in a DependencyList; its own children are the begin and end shells and
 * the base dependency group.
 */
package com.lorvatro.fit.visualization.newmodels;

import com.lorvatro.fit.graph.models.dependences.Dependency;

public class Edge extends AbstractEdge {

	public Edge(DependencyList immutableParent, Dependency userObject) {
		super(immutableParent, userObject);
	}

	@Override
	public DependencyList getImmutableParent() {
		return (DependencyList) super.getImmutableParent();
	}

}
