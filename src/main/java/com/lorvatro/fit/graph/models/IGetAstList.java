/*
 * Exposes the set of CDT AST nodes attached to a graph element.
 */
package com.lorvatro.fit.graph.models;

import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTNode;

public interface IGetAstList {
    Set<IASTNode> getAstList();
}
