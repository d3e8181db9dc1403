/*
 * Predicates that decide which structure nodes a filter entry or a search covers.
 */
package com.lorvatro.fit.visualization.utils;

import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.visualization.newmodels.CustomMutableTreeNode;
import com.lorvatro.fit.visualization.newmodels.Edge;
import com.lorvatro.fit.visualization.newmodels.Vertex;

import java.util.function.Predicate;

import javax.swing.tree.TreePath;

public class Filter {

    /**
     * The key is the label of the toggled filter entry; unknown labels match nothing, so no node
     * is reloaded.
     */
    public static Predicate<CustomMutableTreeNode> getPredicateByPath(TreePath path) {
        String name = path.getLastPathComponent().toString();
        switch (name) {
            case "Dependency":
                return node -> node instanceof Edge;
            case "Active":
                // An Edge is "Active" when its dependency begins at the vertex owning its
                // DependencyList, found two immutable levels up; "Passive" checks the end node the
                // same way.
                return node -> node instanceof Edge && ((Dependency) node.getUserObject()).getBeginNode() == node.getImmutableParent().getImmutableParent().getUserObject();
            case "Passive":
                return node -> node instanceof Edge && ((Dependency) node.getUserObject()).getEndNode() == node.getImmutableParent().getImmutableParent().getUserObject();
            case "Direct":
                return node -> node instanceof Edge && (((Edge) node).getUserObject().getType() != Dependency.Type.INDIRECT);
            case "CALLBACK":
            case "CONTAINMENT":
            case "INHERITANCE":
            case "INVOCATION":
            case "MEMBER":
            case "OVERRIDE":
            case "USE":
            case "INDIRECT":
                // The label must equal the Dependency.Type constant name exactly.
                return node -> node instanceof Edge && ((Edge) node).getUserObject().getType().name().equals(name);
            case "AbstractNode":
                return node -> node instanceof Vertex;
            case "ClassNode":
            case "FunctionNode":
            case "FunctionPointer":
            case "NamespaceNode":
            case "VariableNode":
            case "EnumerationNode":
            case "StructNode":
            case "UnionNode":
                // Compares the simple class name of the vertex's AST node, so a subclass with
                // another name does not match.
                return node -> node instanceof Vertex && ((Vertex) node).getUserObject().getClass().getSimpleName().equals(name);
            default:
                return node -> false;
        }
    }

    public static Predicate<CustomMutableTreeNode> getEVPredicate() {
        return node -> node instanceof Vertex || node instanceof Edge;
    }

    public static Predicate<CustomMutableTreeNode> getVisibleVertexPredicate() {
        return node -> node instanceof Vertex && UIConfigurations.Filter.shouldShow(node);
    }

    public static Predicate<CustomMutableTreeNode> getVisiblePredicate() {
        return node -> UIConfigurations.Filter.shouldShow(node);
    }

}
