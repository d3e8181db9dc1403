/*
 * An empty marker interface, implemented here by the local variable and typedef nodes.
 */
package com.lorvatro.fit.graph.models.ast;

public interface Removable {

}
