/*
 * A CompoundNode subtype that adds no fields or methods.
 */
package com.lorvatro.fit.graph.models.ast;

public class NamespaceNode extends CompoundNode {

}
