/*
 * Process-wide container for the graph being analysed: all nodes, all dependencies, the root node
 * and the source files to build from. Callers reach it through getInstance, and newInstance
 * replaces the shared instance with an empty one. Dependencies are added through
 * safelyAddDependency, which merges equal ones instead of storing duplicates. The removal methods
 * keep both sides of each link in step: dropping a node first drops every dependency attached to
 * it, and dropping a dependency unlinks it from its begin and end nodes.
 */
package com.lorvatro.fit.graph.models;

import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.Removable;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.graph.utils.CppFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class Project {
    /**
     * Shared instance; newInstance overwrites it, so earlier references keep pointing at the old
     * project.
     */
    private static Project instance;

    public static Project newInstance() {
        instance = new Project();
        return instance;
    }

    public static Project getInstance() {
        if (instance == null) {
            return newInstance();
        }
        return instance;
    }

    private Project() {
    }

    private final List<AbstractNode> nodes = new ArrayList<>();

    private final List<Dependency> dependencies = new ArrayList<>();

    private AbstractNode root;

    private File rootFile;
    private List<File> filesForBuilding;

    public List<AbstractNode> getNodes() {
        return nodes;
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }

    /**
     * Sorts a copy with AbstractNode.compareTo, which orders by weight, lowest first; the stored
     * list keeps its order.
     */
    public List<AbstractNode> getSortedNodes() {
        List<AbstractNode> result = new ArrayList<>(nodes);
        Collections.sort(result);
        return result;
    }

    public List<Dependency> getSortedDependencies() {
        List<Dependency> result = new ArrayList<>(dependencies);
        Collections.sort(result);
        return result;
    }

    public AbstractNode getRoot() {
        return root;
    }

    public void setRoot(AbstractNode root) {
        this.root = root;
    }

    /**
     * Iterates a copy of the node's dependency list because remove(Dependency) removes entries
     * from that same list while the loop runs.
     */
    public void remove(AbstractNode node) {
        if (node != null) {
            List<Dependency> dl = new ArrayList<>(node.getDependencyList());
            dl.forEach(this::remove);

            if (node.hasParent()) {
                node.getParent().getChildren().remove(node);
                node.setParent(null);
            }

            // Children are orphaned, not removed; they stay in the nodes list with a null parent.
            node.getChildren().forEach(child -> child.setParent(null));
            node.getChildren().clear();
        }
        // Also runs for a null node, where List.remove(null) just removes a null entry if one
        // exists.
        nodes.remove(node);
    }

    /**
     * Every Removable node must have a parent, otherwise getParent().getChildren() throws
     * NullPointerException; the later remove call then finds the node already detached.
     */
    public void removeRemovableNodes() {
        List<AbstractNode> unused = nodes.stream().parallel()
                .filter(n -> n instanceof Removable).collect(Collectors.toList());

        unused.stream().parallel().forEach(item -> {
            AbstractNode parrent = item.getParent();
            parrent.getChildren().remove(item);
        });

        unused.forEach(this::remove);
    }

    public void setRootFile(File rootFile) {
        this.rootFile = rootFile;
        // Recomputes the build list from the new root, replacing any list set earlier through
        // setFilesForBuilding.
        filesForBuilding = CppFileFilter.getFileList(rootFile);
    }

    public File getRootFile() {
        return rootFile;
    }

    public List<File> getFilesForBuilding() {
        return filesForBuilding;
    }

    public void setFilesForBuilding(List files) {
        this.filesForBuilding = files;
    }

    /**
     * Merges the given dependency into an equal one already registered,
     * otherwise registers it. Returns the registered instance.
     */
    public Dependency safelyAddDependency(Dependency dependency) {
        // Looks up an existing match with Dependency.equals. For an INDIRECT match the base
        // dependencies, AST nodes and weight are merged, so weights 2 and 3 give 5. USE and
        // INVOCATION merge AST nodes only, and any other type is returned unchanged. Callers
        // should keep the returned instance, not their argument.
        Optional<Dependency> o = dependencies.stream()
                .filter(dependency::equals)
                .findFirst();
        if (o.isPresent()) {
            Dependency d = o.get();
            Dependency.Type type = d.getType();
            if (type == Dependency.Type.INDIRECT) {
                d.getBaseDependencies().addAll(dependency.getBaseDependencies());
                d.getAstList().addAll(dependency.getAstList());
                d.setWeight(d.getWeight() + dependency.getWeight());
            } else if (type == Dependency.Type.USE || type == Dependency.Type.INVOCATION) {
                d.getAstList().addAll(dependency.getAstList());
            }
            return d;
        } else {
            dependencies.add(dependency);
            return dependency;
        }
    }

    public List<Dependency> getDirectDependencies() {
        return dependencies.stream().filter(d -> d.getType() != Dependency.Type.INDIRECT).collect(Collectors.toList());
    }

    public List<Dependency> getIndirectDependencies() {
        return dependencies.stream().filter(d -> d.getType() == Dependency.Type.INDIRECT).collect(Collectors.toList());
    }

    /**
     * Detaches the dependency from both endpoint nodes before dropping it from the project list; a
     * null argument only triggers dependencies.remove(null).
     */
    public void remove(Dependency d) {
        if (d != null) {
            if (d.hasBeginNode()) {
                d.getBeginNode().getDependencyList().remove(d);
                d.setBeginNode(null);
            }
            if (d.hasEndNode()) {
                d.getEndNode().getDependencyList().remove(d);
                d.setEndNode(null);
            }
        }
        dependencies.remove(d);
    }
}
