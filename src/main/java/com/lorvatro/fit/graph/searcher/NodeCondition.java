/*
 * Predicate base whose target is a model tree node.
 */
package com.lorvatro.fit.graph.searcher;

import com.lorvatro.fit.graph.models.ast.AbstractNode;

public abstract class NodeCondition extends AbstractCondition<AbstractNode> {
}
