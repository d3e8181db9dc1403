/*
 * Derives indirect dependencies from one direct dependency by climbing from its begin and end
 * nodes until the two paths meet, then pairing each begin-side node with each end-side node.
 * makeAncestorLists fills both lists. calculate then calls createInDirectDependency for every pair
 * except the original endpoints. The lists are never cleared, so each instance should be
 * calculated once.
 */
package com.lorvatro.fit.graph.calculator;

import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;

import java.util.ArrayList;
import java.util.List;

public class DependencyCalculator {

    private Dependency dependency ;
    //Begin node and its ancestors, from the node itself upward.
    private List<AbstractNode> beginAncestors = new ArrayList<>();
    //End node and its ancestors, from the node itself upward.
    private List<AbstractNode> endAncestors = new ArrayList<>();

    public DependencyCalculator(Dependency dependency) {
        this.dependency = dependency;
    }

    public void calculate(){
        this.makeAncestorLists();
        for (AbstractNode beginAncestor : beginAncestors) {
            for (AbstractNode endAncestor : endAncestors) {
                if(beginAncestor == this.dependency.getBeginNode() && endAncestor == this.dependency.getEndNode()) continue;
                Dependency.createInDirectDependency(beginAncestor, endAncestor, this.dependency);
            }
        }
    }

    /**
     * Counts each node's depth up to the project root or a parentless node. It lifts the deeper
     * walker until both depths match, then lifts both together until they meet; the meeting node
     * is not added. With root R, begin R/A/B/C and end R/A/D, C rises to B, which is added. B and
     * D then both reach A, so the lists are [C,B] and [D], and calculate creates only (B,D).
     */
    public void makeAncestorLists(){
        int beginDepth = 0, endDepth = 0;
        AbstractNode beginNode = dependency.getBeginNode();
        AbstractNode endNode = dependency.getEndNode();
        beginAncestors.add(beginNode);
        endAncestors.add(endNode);

        AbstractNode walker1 = beginNode;
        while( walker1 != Project.getInstance().getRoot() && walker1.getParent() != null){
            walker1 = walker1.getParent();
            beginDepth++;
        }

        AbstractNode walker2 = endNode;
        while( walker2 != Project.getInstance().getRoot() && walker2.getParent() != null){
            walker2 = walker2.getParent();
            endDepth++;
        }

        walker1 = beginNode;
        walker2 = endNode;
        while( beginDepth != endDepth){
            if(beginDepth > endDepth){
                walker1 = walker1.getParent();
                beginDepth--;
                // If one node contains the other, the deeper node's ancestor reaches the other node;
                // that node is not added as an ancestor.
                if(walker1 != endNode) beginAncestors.add(walker1);
            } else {
                walker2 = walker2.getParent();
                endDepth--;
                if(walker2 != beginNode) endAncestors.add(walker2);
            }
        }

        while(walker1 != walker2){
            walker1 = walker1.getParent();
            walker2 = walker2.getParent();
            if(walker1 != walker2) {
                beginAncestors.add(walker1);
                endAncestors.add(walker2);
            }
        }
    }
}
