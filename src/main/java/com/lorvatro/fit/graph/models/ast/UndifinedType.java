/*
 * A ClassNode subtype with no members of its own.
 */
package com.lorvatro.fit.graph.models.ast;

public class UndifinedType extends ClassNode {

}
