/*
 * Base for search predicates: a caller sets the target, then asks whether it is satisfied.
 */
package com.lorvatro.fit.graph.searcher;

public abstract class AbstractCondition<T> {
    protected T target;

    public abstract boolean isSatisfied();

    public T getTarget() {
        return target;
    }

    public void setTarget(T t) {
        this.target = t;
    }
}
