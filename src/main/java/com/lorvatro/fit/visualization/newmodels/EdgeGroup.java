/*
 * Non-weighted node holding a list of dependencies, whose file locations are computed on demand
 * rather than stored. The override merges the maps of the children currently attached in the Swing
 * tree, so hidden children add nothing.
 */
package com.lorvatro.fit.visualization.newmodels;

import com.lorvatro.fit.graph.models.dependences.Dependency;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;

public class EdgeGroup extends CustomMutableTreeNode {

	public EdgeGroup(FundamentalGraphUnit immutableParent, List<Dependency> userObject) {
		super(immutableParent, userObject);
	}

	@Override
	public FundamentalGraphUnit getImmutableParent() {
		return (FundamentalGraphUnit) super.getImmutableParent();
	}

	@Override
	public List<Dependency> getUserObject() {
		return (List<Dependency>) super.getUserObject();
	}

	@Override
	public Map<File, Set<IASTFileLocation>> getFileLocationMap() {
		Map<File, Set<IASTFileLocation>> result = new HashMap<>();
		// children() is empty, where the children field is still null, until a child is inserted.
		Collections.list(children()).forEach(c -> {
			CustomMutableTreeNode child = (CustomMutableTreeNode) c;
			mergeMap(result, child.getFileLocationMap());
		});
		return result;
	}

	/**
	 * Copies entries into new sets owned by the parent map, so the child's sets are never
	 * modified; a key held by two children ends up with the union of both sets.
	 */
	private <K, E> void mergeMap(Map<K, Set<E>> parent, Map<K, Set<E>> child) {
		child.keySet().forEach(key -> {
			if (!parent.containsKey(key)) {
				parent.put(key, new HashSet<>());
			}
			parent.get(key).addAll(child.get(key));
		});
	}

}
