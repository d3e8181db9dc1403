/*
 * Builds the dependency graph for one project folder in a single pass. A new Project is given the
 * folder, a hierarchy of nodes is built from its files, and the root is stored on the project.
 * Dependency analysis then runs over that project. Afterwards every node under the root is
 * collected into the project's node list, removable nodes are dropped, and GraphScan processes the
 * result.
 */
package com.lorvatro.fit.graph;

import com.lorvatro.fit.graph.analyser.DependenciesAnalyser;
import com.lorvatro.fit.graph.builder.HierarchyBuilder;
import com.lorvatro.fit.graph.calculator.GraphScan;
import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.searcher.ByClassCondition;
import com.lorvatro.fit.graph.searcher.Searcher;

import java.io.File;
import java.util.List;

public final class GraphCreator {
    private File projectFolder;

    public GraphCreator(String projectPath) {
        this(new File(projectPath));
    }

    public GraphCreator(File projectFolder) {
        this.projectFolder = projectFolder;
    }

    /**
     * The order matters: the root must be set on the project before DependenciesAnalyser reads it,
     * and nodes are collected only after the analyser has pruned class children. The graph stays
     * in the Project created here; this object keeps only the folder.
     */
    public GraphCreator execute(){

        Project project = Project.newInstance();
        project.setRootFile(projectFolder);
        HierarchyBuilder builder = new HierarchyBuilder(project.getFilesForBuilding());
        AbstractNode root = builder.build();
        // The root node is named after the folder's last path segment, for example "demo" for a
        // folder path ending in /demo.
        root.setName(projectFolder.getName());
        project.setRoot(root);
        System.err.println(getClass() + " : HierarchyBuilder done");
        System.err.println(getClass() + " : Start DependencyAnalyser done");
        DependenciesAnalyser analyser = new DependenciesAnalyser(project);
        analyser.analysis(project);
        System.err.println(getClass() + " : DependencyAnalyser done");
        System.err.println(getClass() + " : Start Dependencies Calculated ");
        ByClassCondition condition = new ByClassCondition<>(AbstractNode.class);
        List<AbstractNode> nodes =  Searcher.findNodes(root, true, condition );
        project.getNodes().addAll(nodes);
        project.removeRemovableNodes();
        GraphScan.scan(project);
        System.err.println(getClass() + " : Dependencies Calculated done");

        // Returns this so calls can be chained; repeated calls build a separate Project each time.
        return this;
    }

}
