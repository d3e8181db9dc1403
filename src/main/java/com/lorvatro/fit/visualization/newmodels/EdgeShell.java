package com.lorvatro.fit.visualization.newmodels;

import com.lorvatro.fit.graph.models.dependences.Dependency;

public class EdgeShell extends AbstractEdge implements IShell<Edge> {

    /**
     * Null until setFullUnit is called after construction.
     */
    private Edge fullUnit;

    @Override
    public Edge getFullUnit() {
        return fullUnit;
    }

    @Override
    public void setFullUnit(Edge fullUnit) {
        this.fullUnit = fullUnit;
    }

    /**
     * Leaf only: setAllowsChildren(false) makes DefaultMutableTreeNode refuse inserted children.
     */
    public EdgeShell(BaseDependencies immutableParent, Dependency userObject) {
        super(immutableParent, userObject);
        super.setAllowsChildren(false);
    }

    @Override
    public BaseDependencies getImmutableParent() {
        return (BaseDependencies) super.getImmutableParent();
    }
}
