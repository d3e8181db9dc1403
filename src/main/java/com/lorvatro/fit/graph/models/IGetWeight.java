/*
 * Exposes one float weight; AbstractNode implements it as the sum of its dependency weights.
 */
package com.lorvatro.fit.graph.models;

public interface IGetWeight {
    float getWeight();
}
