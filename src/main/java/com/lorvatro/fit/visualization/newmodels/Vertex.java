/*
 * Vertex whose structural parent is another Vertex, so vertices nest into a hierarchy; a null
 * parent marks the top.
 */
package com.lorvatro.fit.visualization.newmodels;

import com.lorvatro.fit.graph.models.ast.AbstractNode;

public class Vertex extends AbstractVertex {

    public Vertex(Vertex immutableParent, AbstractNode userObject) {
        super(immutableParent, userObject);
    }

    @Override
    public Vertex getImmutableParent() {
        return (Vertex) super.getImmutableParent();
    }

}
