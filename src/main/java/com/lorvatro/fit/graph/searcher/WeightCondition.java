/*
 * Predicate base whose target is anything implementing IGetWeight.
 */
package com.lorvatro.fit.graph.searcher;

import com.lorvatro.fit.graph.models.IGetWeight;

public abstract class WeightCondition extends AbstractCondition<IGetWeight> {
}
