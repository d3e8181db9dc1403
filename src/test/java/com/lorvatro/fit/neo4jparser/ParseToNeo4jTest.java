/*
 * Builds the geo resource project once with GraphCreator and tests the Cypher text that
 * ParseFromCIACalculator writes. It covers the full CREATE query, the query filtered to chosen
 * nodes, and the error raised when nothing is left to write. Every test reads the Project
 * singleton and the shared root that the @BeforeAll step fills, so that step must run before var
 * or parser is called. Node ids in the expected text come from var rather than literals.
 */
package com.lorvatro.fit.neo4jparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvatro.fit.Projects;
import com.lorvatro.fit.graph.GraphCreator;
import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.neo4jparser.exception.ListNodeEmptyException;
import com.lorvatro.fit.neo4jparser.parse.ParseFromCIACalculator;
import com.lorvatro.fit.neo4jparser.parse.ParseFromCIACalculator.TypeViewGraph;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ParseToNeo4jTest {

    /**
     * Root of the parsed geo tree, shared by all tests and set once in build.
     */
    private static AbstractNode tree;

    @BeforeAll
    static void build() {
        // execute fills the Project singleton whose root and node list the rest of the class
        // reads.
        new GraphCreator(Projects.resource("geo")).execute();
        tree = Project.getInstance().getRoot();
    }

    /**
     * Makes the Cypher variable name the query gives a node: "id_node_" followed by the id of the
     * first node with that full name. orElseThrow fails the test when the name is absent.
     */
    private static String var(String fullName) {
        return "id_node_" + Project.getInstance().getNodes().stream()
                .filter(n -> fullName.equals(n.getFullName())).findFirst().orElseThrow().getId();
    }

    private static ParseFromCIACalculator parser(List<AbstractNode> nodes) {
        // Passes the same selection as both node lists and builds the dependencies from that
        // selection as well.
        return new ParseFromCIACalculator(tree, nodes, nodes, new Dependency.Builder(nodes).build());
    }

    @Test
    void queryCreatesTheChosenNodesAndTheirEdges() throws Exception {
        // With namespaces switched off, the geo selection holds class nodes only, which the
        // FunctionNode and NamespaceNode check below relies on.
        List<AbstractNode> classes = new AbstractNode.Builder(tree).haveNamespace(false, 0).build();
        String query = parser(classes).parseToNeo4JQuery(TypeViewGraph.viewByDependence);

        String circle = var("geo::Circle");
        String shape = var("geo::Shape");
        // The order of the CREATE entries is not fixed, so either class may come first.
        assertTrue(query.startsWith("CREATE \n(" + circle + ":ClassNode { name: ['Circle'], absolutePath: ['geo::Circle'], sumWeight: ['")
                || query.startsWith("CREATE \n(" + shape + ":ClassNode"), query);
        assertTrue(query.contains("(" + shape + ":ClassNode { name: ['Shape'], absolutePath: ['geo::Shape'], sumWeight: ['8.0']})"), query);
        assertTrue(query.contains("(" + circle + ")-[:INHERITANCE { weight: ['4.0'], typeWeight: ['"), query);
        assertFalse(query.contains("FunctionNode") || query.contains("NamespaceNode"), query);
        // Adding 8 skips the eight characters of "\nRETURN ". What is left is the comma-separated
        // list of returned variables.
        List<String> returned = Arrays.asList(query.substring(query.indexOf("\nRETURN ") + 8).split(", "));
        assertEquals(2, returned.size());
        assertTrue(returned.containsAll(Arrays.asList(circle, shape)));

        String byWeight = parser(classes).parseToNeo4JQuery(TypeViewGraph.viewByWeightDependence);
        // In the by-weight view the edge label is a weight level (High here), and the dependency
        // type moves into a type property.
        assertTrue(byWeight.contains("(" + circle + ")-[:High { weight: ['4.0'], type: ['INHERITANCE']}]->(" + shape + ")"), byWeight);
    }

    @Test
    void filterKeepsOnlyEdgesTouchingTheSelection() throws Exception {
        List<AbstractNode> nodes = new AbstractNode.Builder(tree).haveFunction(true, 0).build();
        AbstractNode notify = Project.getInstance().getNodes().stream()
                .filter(n -> "geo::notify".equals(n.getFullName())).findFirst().orElseThrow();
        // Only notify is chosen, so each edge line written must have notify at one end.
        String query = parser(nodes).FilterNodeToNeo4JQuery(Collections.singletonList(notify), TypeViewGraph.viewByDependence);

        // Edge lines are recognised by the ")-[:" text that joins a source node to its
        // relationship.
        List<String> edges = Arrays.stream(query.split("\n")).filter(l -> l.contains(")-[:")).collect(Collectors.toList());
        assertTrue(edges.size() >= 3, query);
        assertTrue(edges.stream().allMatch(e -> e.contains("(" + var("geo::notify") + ")")), query);
        // At least one of those edges is a CALLBACK from geo::run to notify.
        assertTrue(edges.stream().anyMatch(e -> e.startsWith("(" + var("geo::run") + ")-[:CALLBACK")), query);
        List<String> returned = Arrays.asList(query.substring(query.indexOf("\nRETURN ") + 8).split(", "));
        // notify sits on several edges but appears only once in the RETURN list.
        assertEquals(returned.stream().distinct().count(), returned.size());
    }

    @Test
    void noChosenNodeIsAnError() {
        // With both namespaces and classes switched off, nothing of geo remains, so parsing fails
        // with ListNodeEmptyException.
        List<AbstractNode> none = new AbstractNode.Builder(tree).haveNamespace(false, 0).haveClass(false, 0).build();
        ListNodeEmptyException e = assertThrows(ListNodeEmptyException.class,
                () -> parser(none).parseToNeo4JQuery(TypeViewGraph.viewByDependence));
        assertEquals("List abstract node is empty", e.getMessage());

        // a selection that no edge touches gives no query
        List<AbstractNode> classes = new AbstractNode.Builder(tree).haveNamespace(false, 0).build();
        // The root's first child is not in the class-only selection, so no edge touches it and the
        // filter finds nothing to write.
        List<AbstractNode> geo = Collections.singletonList(tree.getChildren().get(0));
        assertThrows(ListNodeEmptyException.class, () -> parser(classes).FilterNodeToNeo4JQuery(geo, TypeViewGraph.viewByDependence));
    }
}
