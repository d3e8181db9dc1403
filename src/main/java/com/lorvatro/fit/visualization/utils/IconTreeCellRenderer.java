/*
 * Chooses the icon for each row of a Swing tree from the row's model object. Vertices are looked
 * up in IconManager by the simple class name of their user object, edges by their dependency type
 * name, and edge groups by a fixed key.
 */
package com.lorvatro.fit.visualization.utils;

import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.visualization.newmodels.AbstractEdge;
import com.lorvatro.fit.visualization.newmodels.AbstractVertex;
import com.lorvatro.fit.visualization.newmodels.EdgeGroup;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class IconTreeCellRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // The superclass sets the text, selection colours and default icon first. The lines below
        // then override the icon and, for vertices, the text colour, which also replaces the
        // selection foreground.
        Component result = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof AbstractVertex) {
            String className = ((AbstractVertex) value).getUserObject().getClass().getSimpleName();
            Icon icon = IconManager.getInstance().getIcon(className);
            AbstractNode obj = ((AbstractVertex) value).getUserObject();
            
            this.setForeground(obj.getColor());
            super.setIcon(icon);
        } else if (value instanceof AbstractEdge) {
            String type = ((AbstractEdge) value).getUserObject().getType().name();
            Icon icon = IconManager.getInstance().getIcon(type);
            super.setIcon(icon);
        } else if (value instanceof EdgeGroup) {
            Icon icon = IconManager.getInstance().getIcon("Dependency");
            super.setIcon(icon);
        } else {
            // DefaultTreeCellRenderer reuses one component for every row, so the icon is cleared
            // here to keep the previous row's icon from carrying over.
            super.setIcon(null);
        }
        return result;
    }

}
