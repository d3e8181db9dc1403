/*
 * Turns project sources into an analysed Project graph in one fixed sequence: build the node
 * hierarchy, name its root, run dependency analysis, collect the nodes under the root into the
 * project's node list, drop removable nodes, then run the graph scan. Both static methods follow
 * that sequence and differ only in where the input files come from. Later stages work on the root
 * and node list that earlier stages stored on the Project, so the steps cannot be reordered.
 */
package com.lorvatro.fit.CFT4CPP;

import com.lorvatro.fit.graph.analyser.DependenciesAnalyser;
import com.lorvatro.fit.graph.builder.HierarchyBuilder;
import com.lorvatro.fit.graph.calculator.GraphScan;
import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.searcher.ByClassCondition;
import com.lorvatro.fit.graph.searcher.Searcher;

import java.io.File;
import java.util.List;

public interface Connector {

    /**
     * Takes its file list from the Project after setRootFile, so the root file must be set before
     * the HierarchyBuilder is created.
     */
    static Project createGraph(File path) {
        Project project = Project.newInstance();
        project.setRootFile(path);
        // assemble the model
        HierarchyBuilder builder = new HierarchyBuilder(project.getFilesForBuilding());
        AbstractNode root = builder.build();
        root.setName(path.getName());
        project.setRoot(root);
        System.out.println("building Hieararchy done");
        // Dependencies analysis
        DependenciesAnalyser analyer = new DependenciesAnalyser(project);
        analyer.analysis(project);

        ByClassCondition condition = new ByClassCondition<>(AbstractNode.class);
        // Matching on AbstractNode.class selects nodes of every node type found under the root.
        List<AbstractNode> nodes = Searcher.findNodes(root, true, condition);
        // assign result to nodes
        project.getNodes().addAll(nodes);

        // Remove elements that aren't usable
        project.removeRemovableNodes();

        // graph Analysis
        GraphScan.scan(project);

        return project;
    }

    /**
     * Builds from the caller's explicit file list; path only supplies the root node's name, and
     * setRootFile is never called here.
     */
    static Project createGraph2(List<File> inp, File path) {
        Project project = Project.newInstance();

        // assemble the model
        HierarchyBuilder builder = new HierarchyBuilder(inp);
        AbstractNode root = builder.build();
        root.setName(path.getName());
        project.setRoot(root);
        System.out.println("building Hieararchy done");
        // Dependencies analysis
        DependenciesAnalyser analyer = new DependenciesAnalyser(project);
        analyer.analysis(project);

        ByClassCondition condition = new ByClassCondition<>(AbstractNode.class);
        List<AbstractNode> nodes = Searcher.findNodes(root, true, condition);
        // assign result to nodes
        project.getNodes().addAll(nodes);

        // Remove elements that aren't usable
        project.removeRemovableNodes();

        // graph Analysis
        GraphScan.scan(project);

        return project;
    }
}
