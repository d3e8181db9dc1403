/*
 * Base for tree units that wrap a Dependency and sit under an EdgeGroup; both getters narrow the
 * inherited values by casting, which the constructor's argument types keep valid.
 */
package com.lorvatro.fit.visualization.newmodels;

import com.lorvatro.fit.graph.models.dependences.Dependency;

public abstract class AbstractEdge extends FundamentalGraphUnit {

	public AbstractEdge(EdgeGroup immutableParent, Dependency userObject) {
		super(immutableParent, userObject);
	}

	@Override
	public Dependency getUserObject() {
		return (Dependency) super.getUserObject();
	}

	@Override
	public EdgeGroup getImmutableParent() {
		return (EdgeGroup) super.getImmutableParent();
	}

}
