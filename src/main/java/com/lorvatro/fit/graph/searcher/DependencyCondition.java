/*
 * Predicate base whose target is a Dependency edge.
 */
package com.lorvatro.fit.graph.searcher;

import com.lorvatro.fit.graph.models.dependences.Dependency;

public abstract class DependencyCondition extends AbstractCondition<Dependency> {
}
