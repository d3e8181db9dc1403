/*
 * Builds the graph of the geo resource project in two ways and checks both against one set of
 * expected edges. It uses GraphCreator, which fills the Project singleton, and Connector, given
 * either the folder or an explicit file list. The helpers edges and node are shared with
 * GraphRulesTest, which reuses them on its own temporary projects.
 */
package com.lorvatro.fit.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvatro.fit.CFT4CPP.Connector;
import com.lorvatro.fit.Projects;
import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.FunctionPointer;
import com.lorvatro.fit.graph.models.dependences.Dependency;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class GraphCreatorTest {

    /** Dependencies as "begin TYPE end" by full names. */
    static Set<String> edges(Project project) {
        // Because the result is a set, repeated edges with the same ends and type collapse into
        // one string.
        return project.getDependencies().stream()
                .map(d -> d.getBeginNode().getFullName() + " " + d.getType() + " " + d.getEndNode().getFullName())
                .collect(Collectors.toSet());
    }

    static AbstractNode node(Project project, String fullName) {
        // Returns the first node with that full name and throws NoSuchElementException when none
        // exists.
        return project.getNodes().stream().filter(n -> fullName.equals(n.getFullName())).findFirst().orElseThrow();
    }

    static void assertGeoGraph(Project project) {
        Set<String> edges = edges(project);
        for (String expected : Arrays.asList(
                "geo::Circle INHERITANCE geo::Shape",
                "geo::Circle::area OVERRIDE geo::Shape::area",
                "geo::run INVOCATION geo::notify",
                "geo::run INVOCATION geo::subscribe",
                "geo::run CALLBACK geo::notify",
                "geo::subscribe USE geo::Callback",
                "geo::unit USE geo::Circle",
                "geo MEMBER geo::Circle",
                "geo::Circle::area INDIRECT geo::Shape")) {
            // Only containment is checked, so the graph may hold edges beyond this list.
            assertTrue(edges.contains(expected), expected + " in " + edges);
        }
        // the declaration in the class and the definition in the source are one node
        assertEquals(2, node(project, "geo::Circle::area").getAstList().size());
        assertTrue(node(project, "geo::Callback") instanceof FunctionPointer);
    }

    @Test
    void graphCreatorBuildsNodesAndTypedDependencies() {
        // execute() leaves its result in the Project singleton, so the singleton must be read
        // after this call and before any other build replaces it.
        new GraphCreator(Projects.resource("geo")).execute();
        Project project = Project.getInstance();
        assertEquals("geo", project.getRoot().getName());
        assertGeoGraph(project);
    }

    @Test
    void connectorBuildsFromFolderOrFileList() {
        File geo = Projects.resource("geo");
        assertGeoGraph(Connector.createGraph(geo));

        List<File> files = Arrays.asList(new File(geo, "shapes.h"), new File(geo, "shapes.cpp"));
        // The second argument supplies the root's name ("listed") instead of a scanned folder. The
        // files are given header first, then source.
        Project project = Connector.createGraph2(files, new File("listed"));
        assertEquals("listed", project.getRoot().getName());
        assertGeoGraph(project);
        assertTrue(project.getDependencies().stream().anyMatch(d -> d.getType() == Dependency.Type.INDIRECT));
    }
}
