/*
 * Base for tree units that wrap an AST node; the parent is typed loosely as any
 * FundamentalGraphUnit so that both nested vertices and shells under an edge can share these
 * narrowing getters.
 */
package com.lorvatro.fit.visualization.newmodels;

import com.lorvatro.fit.graph.models.ast.AbstractNode;

public abstract class AbstractVertex extends FundamentalGraphUnit {

    public AbstractVertex(FundamentalGraphUnit immutableParent, AbstractNode userObject) {
        super(immutableParent, userObject);
    }

    @Override
    public AbstractNode getUserObject() {
        return (AbstractNode) super.getUserObject();
    }

    @Override
    public FundamentalGraphUnit getImmutableParent() {
        return (FundamentalGraphUnit) super.getImmutableParent();
    }

}
