/*
 * Records the structural edges of a node tree: starting at root, depth first, each parent-child
 * pair gets a Dependency carrying the child's AST list.
 */
package com.lorvatro.fit.graph.analyser.components;

import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;

public class MemberDependenciesAnalyser {
    private AbstractNode root;
    public MemberDependenciesAnalyser (AbstractNode root) {
        this.root = root;
    }

    public void analyser() {
        scan(root);
    }

    private void scan(AbstractNode node) {
        if(node.getChildren() != null) {
            for (AbstractNode child : node.getChildren()) {
                // A class nested in a class gives CONTAINMENT; any other pair, such as a function
                // inside a class, gives MEMBER.
                if(child instanceof ClassNode && node instanceof ClassNode) {
                    Dependency.createDirectDependency(node, child, Dependency.Type.CONTAINMENT, child.getAstList());
                } else {
                    Dependency.createDirectDependency(node, child, Dependency.Type.MEMBER, child.getAstList());
                }
                scan(child);
            }
        }
    }

}
