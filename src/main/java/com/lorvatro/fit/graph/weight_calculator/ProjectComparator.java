/*
 * Compares two versions of a project for one dependency type and scores how often matched
 * class-to-class dependencies changed. getWeightForDependencyType builds a graph for each folder
 * in turn through createProjectGraph and keeps each project's dependency list. It then matches
 * dependencies across the two lists by the full names of their end nodes. compareTwoNode, backed
 * by ASTComparator, decides whether a node's syntax trees changed, and the per-dependency verdicts
 * and totals are printed to standard output.
 */
package com.lorvatro.fit.graph.weight_calculator;

import com.lorvatro.fit.graph.analyser.DependenciesAnalyser;
import com.lorvatro.fit.graph.builder.HierarchyBuilder;
import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.graph.searcher.ByClassCondition;
import com.lorvatro.fit.graph.searcher.Searcher;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * ProjectComparator Class
 *
 * The class provides comparing two projects by some relationship between
 * nodes(class, method, function)
 *
 */
public class ProjectComparator {

    private File projectPath1;
    private File projectPath2;

    public ProjectComparator(File projectPath1, File projectPath2) {
        this.projectPath1 = projectPath1;
        this.projectPath2 = projectPath2;
    }

    /**
     * Returns n / (n + n*). Here n counts matched pairs whose begin and end nodes both changed,
     * and n* counts pairs whose begin node is unchanged but whose end node changed. With n=3 and
     * n*=1 the weight is 0.75, and -1 means no pair fell into either case.
     */
    public float getWeightForDependencyType(Dependency.Type dependencyType) {
        // Rebuild graph for project1
        Project.newInstance();
        // Each list is read from Project.getInstance() directly after its own build and before the
        // next Project.newInstance() call.
        createProjectGraph(this.projectPath1);
        List<Dependency> dependencyList1 = Project.getInstance().getDependencies();

        // Rebuild graph for project2
        Project.newInstance();
        createProjectGraph(this.projectPath2);
        List<Dependency> dependencyList2 = Project.getInstance().getDependencies();

        int consequences = 0;
        int unimportances = 0;

        int numOfDependencyInList1 = 0;
        int numOfDependencyInList2 = 0;

        for (Dependency dependency1 : dependencyList1) {

            // Only dependencies of the requested type whose begin and end nodes are both ClassNode
            // take part, in this pass and in the reverse pass below.
            if (dependency1.getType() == dependencyType) {
                // Check if dependency's begin node and end node are not Class
                // type.
                if (!checkClassDependency(dependency1)) {
                    continue;
                }

                boolean foundDependency1InProject2 = false;
                numOfDependencyInList1++;
                // The inner loop does not stop at the first match, so every matching entry of the
                // second list is classified and counted separately.
                for (Dependency dependency2 : dependencyList2) {
                    if (dependency2.getType() != dependencyType) {
                        continue;
                    }

                    if (!checkClassDependency(dependency2)) {
                        continue;
                    }

                    if (compareDependencies(dependency1, dependency2)) {
                        foundDependency1InProject2 = true;

                        // case n
                        if ((!compareTwoNode(dependency1.getBeginNode(), dependency2.getBeginNode()))
                                && (!compareTwoNode(dependency1.getEndNode(), dependency2.getEndNode()))) {
                            System.out.println("(" + dependency1.getBeginNode().getName() + ", "
                                    + dependency1.getType().name() + ", " + dependency1.getEndNode().getName() + ")"
                                    + " => n ");
                            consequences++;
                        } else {

                            // case n*
                            if (compareTwoNode(dependency1.getBeginNode(), dependency2.getBeginNode())
                                    && (!compareTwoNode(dependency1.getEndNode(), dependency2.getEndNode()))) {
                                // This is the n* case: the begin node is unchanged but the end
                                // node changed. A changed begin node with an unchanged end node,
                                // or no change at all, adds to neither total.
                                unimportances++;
                                System.out.println("(" + dependency1.getBeginNode().getName() + ", "
                                        + dependency1.getType().name() + ", " + dependency1.getEndNode().getName() + ")"
                                        + " => n*");
                            }
                        }
                    }
                }

                // A dependency with no same-named counterpart in the second project is only
                // reported as missing and does not affect the weight.
                if (!foundDependency1InProject2) {
                    System.out.println("(" + dependency1.getBeginNode().getName() + ", " + dependency1.getType().name()
                            + ", " + dependency1.getEndNode().getName() + ")" + " => missing");
                }
            }
        }

        // The reverse pass only reports dependencies that are in the second project but not in the
        // first. It stops at the first match and changes neither n nor n*.
        for (Dependency dependency2 : dependencyList2) {
            if (dependency2.getType() == dependencyType) {
                // Check if dependency's begin node and end node are not Class
                // type.
                if (!checkClassDependency(dependency2)) {
                    continue;
                }

                boolean foundDependency2InProject1 = false;
                numOfDependencyInList2++;
                for (Dependency dependency1 : dependencyList1) {
                    if (dependency1.getType() != dependencyType) {
                        continue;
                    }

                    if (!checkClassDependency(dependency1)) {
                        continue;
                    }

                    if (compareDependencies(dependency1, dependency2)) {
                        foundDependency2InProject1 = true;
                        break;
                    }
                }

                if (!foundDependency2InProject1) {
                    System.out.println("(" + dependency2.getBeginNode().getName() + ", " + dependency2.getType().name()
                            + ", " + dependency2.getEndNode().getName() + ")" + " => added");
                }
            }
        }

        System.out.println("n=" + consequences + "; n*= " + unimportances);

        // These counts include unmatched dependencies, so they can exceed the number of matched
        // pairs.
        System.out.println("list1: " + numOfDependencyInList1 + "; list2: " + numOfDependencyInList2);

        // Without this guard, 0/0 would give NaN; -1 marks that nothing was comparable.
        if ((consequences + unimportances) == 0) {
            return -1.f;
        }

        return ((float) consequences / (consequences + unimportances));
    }

    /**
     * The steps run in a fixed order. The root file is set before getFilesForBuilding lists the
     * files, and the tree is built before the analyser links its nodes. Every AbstractNode found
     * under the root is added to the project before removable nodes are dropped.
     */
    private void createProjectGraph(File path) {
        // Create a new project.
        Project project = Project.newInstance();
        // Set the project's root file.
        project.setRootFile(path);
        // List of files
        HierarchyBuilder builder = new HierarchyBuilder(project.getFilesForBuilding());
        // Root node of project.This got from tree hierarchy created from
        // builder.
        AbstractNode root = builder.build();
        root.setName(path.getName());
        // Append root into Project.
        project.setRoot(root);
        // DependenciesAnalyser, connect nodes to each other.
        DependenciesAnalyser analyser = new DependenciesAnalyser(project);
        // Extract relation between classes.
        analyser.analysis(project);
        // Find all nodes has property that inherits AbstractNode class.
        ByClassCondition condition = new ByClassCondition<>(AbstractNode.class);

        List<AbstractNode> nodes = Searcher.findNodes(root, true, condition);
        project.getNodes().addAll(nodes);
        // Remove removable nodes.
        project.removeRemovableNodes();
    }

    private boolean checkClassDependency(Dependency dependency) {
        return ((dependency.getBeginNode() instanceof ClassNode) && (dependency.getEndNode() instanceof ClassNode));
    }

    private boolean compareDependencies(Dependency dependency1, Dependency dependency2) {
        // Dependencies match on the full names of both end nodes, so a renamed class never
        // matches, even if its code is unchanged.
        return ((dependency1.getBeginNode().getFullName().equals(dependency2.getBeginNode().getFullName()))
                && (dependency1.getEndNode().getFullName().equals(dependency2.getEndNode().getFullName())));
    }

    private boolean compareTwoNode(AbstractNode node1, AbstractNode node2) {
        // A node without syntax trees counts as changed, as does a pair of nodes with different
        // numbers of trees.
        if (node1.getAstList() == null || node2.getAstList() == null) {
            return false;
        }

        if (node1.getAstList().size() != node2.getAstList().size()) {
            return false;
        }

        boolean result = true;

        Iterator<IASTNode> it2 = node2.getAstList().iterator();

        // Trees are paired in list order, so the same declarations listed in a different order
        // count as a change.
        for (IASTNode ast1 : node1.getAstList()) {
            IASTNode ast2 = it2.next();

            ASTComparator comparator = new ASTComparator(ast1, ast2);

            if (!comparator.compare()) {
                result = false;
                break;
            }
        }

        return result;
    }
}
