package com.lorvatro.fit.graph.searcher;

/**
 * Holds exactly when the wrapped condition does not, on the same target.
 */
public class InverseCondition extends NodeCondition {
    private final NodeCondition condition;

    public InverseCondition(NodeCondition condition) {
        this.condition = condition;
    }

    @Override
    public boolean isSatisfied() {
        condition.setTarget(getTarget());
        return !condition.isSatisfied();
    }
}
