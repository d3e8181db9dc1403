/*
 * A ClassNode subtype that adds no fields or methods.
 */
package com.lorvatro.fit.graph.models.ast;

public class UnionNode extends ClassNode {

}
