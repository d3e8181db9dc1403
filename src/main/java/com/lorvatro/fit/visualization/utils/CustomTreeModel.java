/*
 * Tree model that shows a filtered view of a fixed list of structure nodes and also listens to the
 * filter controls. adapt installs the list, whose first node becomes the root, and attaches shells
 * unconditionally and other units through the filter. Selection events on the filter tree and
 * change events then re-check matching nodes, attaching or detaching each one while keeping
 * siblings in their construction order. It also searches visible vertices by name for step-through
 * navigation.
 */
package com.lorvatro.fit.visualization.utils;

import com.lorvatro.fit.visualization.newmodels.CustomMutableTreeNode;
import com.lorvatro.fit.visualization.newmodels.Edge;
import com.lorvatro.fit.visualization.newmodels.EdgeShell;
import com.lorvatro.fit.visualization.newmodels.FundamentalGraphUnit;
import com.lorvatro.fit.visualization.newmodels.IShell;
import com.lorvatro.fit.visualization.newmodels.Vertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class CustomTreeModel extends DefaultTreeModel implements TreeSelectionListener, ChangeListener {

    /**
     * Every structure node, root first; shown or hidden ones alike stay here.
     */
    private List<CustomMutableTreeNode> nodes;

    public CustomTreeModel() {
        super(null);
        this.nodes = new ArrayList<>();

    }

    /**
     * Expects each parent earlier in the list than its children and an empty list fails on get(0).
     * EdgeGroups are not handled here directly: they are attached when their first shell or edge
     * child is attached.
     */
    public void adapt(List<CustomMutableTreeNode> nodes) {
        super.setRoot(nodes.get(0));
        this.nodes = nodes;
        nodes.stream().skip(1).forEach(node -> {
            if (node instanceof FundamentalGraphUnit) {
                if (node instanceof IShell) {
                    CustomMutableTreeNode parent = node.getImmutableParent();
                    // The BaseDependencies group is attached at index 0 of its Edge the first time
                    // one of its shells is placed.
                    if (node instanceof EdgeShell && parent.getParent() == null) {
                        super.insertNodeInto(parent, parent.getImmutableParent(), 0);
                    }
                    // Shells are appended in list order without consulting the filter.
                    super.insertNodeInto(node, parent, parent.getChildCount());
                } else {
                    // Non-shell units go through the filter, so hidden vertices and edges start
                    // detached.
                    reload(node);
                }
            }

        });
    }

    /**
     * getPaths() covers both newly selected and deselected paths, so every toggled filter entry
     * re-checks the nodes it concerns.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        Arrays.stream(e.getPaths())
                .forEach(path -> nodes.stream().skip(1).filter(Filter.getPredicateByPath(path))
                        .forEach(node -> reload(node)));
    }

    /**
     * Maps the node's immutable position to a position among currently attached siblings: the
     * first attached sibling created after it. Example: immutable [a,b,c] with a and c attached;
     * for b, index 1, c has index 2 at slot 1, so b goes to 1. With no later sibling it goes last.
     */
    private int calcIndexToInsert(CustomMutableTreeNode node) {
        CustomMutableTreeNode parent = node.getImmutableParent();
        int index = parent.getImmutableChildren().indexOf(node);
        for (int i = 0; i < parent.getChildCount(); i++) {
            CustomMutableTreeNode child = (CustomMutableTreeNode) parent.getChildAt(i);
            int childIndex = parent.getImmutableChildren().indexOf(child);
            if (childIndex > index) {
                return i;
            }
        }
        return parent.getChildCount();
    }

    /**
     * Re-checks all vertices and edges, ignoring other node kinds.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        nodes.stream().skip(1).filter(Filter.getEVPredicate())
                .forEach(node -> reload(node));
    }

    /**
     * Acts only when the filter verdict disagrees with the current attachment; otherwise a node is
     * left where it is.
     */
    private void reload(CustomMutableTreeNode node) {
        if (UIConfigurations.Filter.shouldShow(node)) {
            if (node.getParent() == null) {
                showNode(node);
            }
        }
        if (!UIConfigurations.Filter.shouldShow(node)) {
            if (node.getParent() != null) {
                hideNode(node);
            }
        }
    }

    private void showNode(CustomMutableTreeNode node) {
        CustomMutableTreeNode parent = node.getImmutableParent();
        // An edge's DependencyList is attached at index 0 under its vertex when the first visible
        // edge appears.
        if (node instanceof Edge && parent.getParent() == null) {
            super.insertNodeInto(parent, parent.getImmutableParent(), 0);
        }
        super.insertNodeInto(node, parent, calcIndexToInsert(node));
    }

    private void hideNode(CustomMutableTreeNode node) {
        CustomMutableTreeNode parent = node.getImmutableParent();
        super.removeNodeFromParent(node);
        // Removing the last visible edge also detaches the empty DependencyList, mirroring
        // showNode.
        if (node instanceof Edge && parent.getChildCount() == 0) {
            super.removeNodeFromParent(parent);
        }
    }

    /**
     * Returns the path to the next visible vertex named name after the current node in visible
     * order, wrapping to the first match; null when nothing matches. Example: current at visible
     * index 5, matches at 2, 7, 9 give 7; current at 9 gives 2.
     */
    public TreePath findNodeByName(TreePath curPath, String name) {
        List<CustomMutableTreeNode> matches = nodes.stream().filter(Filter.getVisibleVertexPredicate())
                .map(node -> (Vertex) node).filter(node -> node.getUserObject().getName().equals(name))
                .collect(Collectors.toList());
        List<CustomMutableTreeNode> visible = nodes.stream().filter(Filter.getVisiblePredicate())
                .collect(Collectors.toList());

        if (curPath == null) {
            if (matches.size() > 0) {
                return new TreePath(matches.get(0).getPath());
            } else {
                return null;
            }
        } else {
            CustomMutableTreeNode node = (CustomMutableTreeNode) curPath.getLastPathComponent();
            // If the current node is not visible, the index is -1 and the first match is chosen.
            int index = visible.indexOf(node);
            if (matches.size() == 1) {
                return new TreePath(matches.get(0).getPath());
            }
            if (matches.size() > 1) {
                int lastIndex = visible.indexOf(matches.get(matches.size() - 1));
                if (lastIndex <= index) {
                    return new TreePath(matches.get(0).getPath());
                }
                for (CustomMutableTreeNode match : matches) {
                    int matchIndex = visible.indexOf(match);
                    if (matchIndex > index) {
                        return new TreePath(match.getPath());
                    }
                }
                return null;
            } else {
                return null;
            }

        }

    }

}
