/*
 * Node kind for function pointers; it inherits all of FunctionNode unchanged, and
 * AbstractNode.Builder selects it only through its own haveFunctionPointer setting.
 */
package com.lorvatro.fit.graph.models.ast;

public class FunctionPointer extends FunctionNode {
}
