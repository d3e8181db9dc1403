/*
 * Node predicate on the runtime class, also able to build a fresh node of that class for callers
 * that create missing children.
 */
package com.lorvatro.fit.graph.searcher;

import com.lorvatro.fit.graph.models.ast.AbstractNode;

public class ByClassCondition<E extends AbstractNode> extends NodeCondition {
    private final Class<E> type;
    private boolean instanceOf;

    public ByClassCondition(Class<E> type) {
        this.type = type;
        this.instanceOf = true;
    }

    public void setInstanceOf(boolean instanceOf) {
        this.instanceOf = instanceOf;
    }

    @Override
    public boolean isSatisfied() {
        // By default subclasses pass; with instanceOf false only the exact class does, so a
        // subclass of the type fails.
        if (instanceOf) {
            return type.isAssignableFrom(getTarget().getClass());
        } else {
            return type == getTarget().getClass();
        }
    }

    public Class<E> getType() {
        return type;
    }

    /**
     * Uses the no-argument constructor; returns null after printing the trace when that fails.
     */
    public <T extends AbstractNode> T newInstance() {
        T t = null;
        try {
            t = (T) type.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return t;
    }
}
