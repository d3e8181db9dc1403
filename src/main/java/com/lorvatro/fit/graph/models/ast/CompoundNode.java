/*
 * Node kind that counts when building qualified names in AbstractNode.getAbsulutePath; it also
 * keeps a subChilds list separate from the inherited children list.
 */
package com.lorvatro.fit.graph.models.ast;

import java.util.ArrayList;
import java.util.List;

public class CompoundNode extends AbstractNode {
    protected final List<AbstractNode> subChilds;


    public CompoundNode() {
        subChilds = new ArrayList<>();
    }

    public List<AbstractNode> getSubChild() {
        return subChilds;
    }
}
