/*
 * A MemberNode subtype with no members, extended by the local variable and typedef nodes.
 */
package com.lorvatro.fit.graph.models.ast;

public class VariableNode extends MemberNode {

}
