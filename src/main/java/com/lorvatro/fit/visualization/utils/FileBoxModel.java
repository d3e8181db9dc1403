/*
 * Combo box model listing the files touched by the node last selected in the structure tree.
 */
package com.lorvatro.fit.visualization.utils;

import com.lorvatro.fit.visualization.newmodels.CustomMutableTreeNode;

import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;

public class FileBoxModel extends DefaultComboBoxModel<File> implements TreeSelectionListener {

	/**
	 * Location map of the last selected node, for the highlighter to read with the chosen file.
	 */
	private Map<File, Set<IASTFileLocation>> currentMap;

	public FileBoxModel() {
		super();
	}

	public Map<File, Set<IASTFileLocation>> getCurrentMap() {
		return currentMap;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// The list is emptied on every selection change; when no lead path remains it stays empty
		// and currentMap keeps its previous value.
		super.removeAllElements();
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			CustomMutableTreeNode lastPathComp = (CustomMutableTreeNode) path.getLastPathComponent();
			// For an EdgeGroup this is the union over attached children, computed anew; order in
			// the box follows the map's key iteration.
			currentMap = lastPathComp.getFileLocationMap();
			currentMap.keySet().forEach(super::addElement);
		}
	}

}
