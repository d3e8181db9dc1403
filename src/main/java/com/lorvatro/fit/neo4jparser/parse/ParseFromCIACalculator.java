/*
 * Turns node and dependence lists from the graph builder into a single Cypher CREATE … RETURN
 * query string for the Neo4j browser. An instance holds a create list, a return list and a
 * dependence list. parseToNeo4JQuery converts all three through WNodeHelper and WDependenceHelper,
 * while FilterNodeToNeo4JQuery first narrows them to the edges that touch a selection. Both then
 * assemble node fragments, edge fragments in the chosen TypeViewGraph form, and the return
 * variables.
 */
package com.lorvatro.fit.neo4jparser.parse;

import com.lorvatro.fit.graph.GraphCreator;
import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.neo4jparser.exception.ListNodeEmptyException;
import com.lorvatro.fit.neo4jparser.model.dependence.WDependence;
import com.lorvatro.fit.neo4jparser.model.dependence.WDependenceHelper;
import com.lorvatro.fit.neo4jparser.model.node.WNode;
import com.lorvatro.fit.neo4jparser.model.node.WNodeHelper;

import java.util.ArrayList;
import java.util.List;

public class ParseFromCIACalculator {

    private AbstractNode abstractTree;
    /**
     * Nodes written as CREATE fragments.
     */
    private List<AbstractNode> lstAbstractNodesCreate;
    /**
     * Nodes whose id_node_<id> variables are listed after RETURN.
     */
    private List<AbstractNode> lstAbstractNodesReturn;
    private List<Dependency> lstDependences;

    /**
     * Picks which edge field becomes the relationship label: viewByDependence uses the type,
     * viewByWeightDependence uses the weight category.
     */
    public enum TypeViewGraph {viewByWeightDependence, viewByDependence }

    /**
     * Builds the graph for the source path in the first argument, selects nodes and all dependency
     * kinds through the builders, and prints either the weight-view query or the exception
     * message.
     */
    public static void main(String[] args){
        // Without an argument a fixed local path is used.
        GraphCreator graph = new GraphCreator(args.length > 0 ? args[0] : "/Users/example-user/Desktop/Testing-R2/sample");
        graph.execute();
        AbstractNode abstractTree = Project.getInstance().getRoot();
        List<AbstractNode> lstCIANodeReturn = new AbstractNode.Builder(abstractTree)
                .haveNamespace(true,0)
                .haveClass(false, 0)
                .haveFunction(true, 0)
                .haveVariable(true, 0)
                .haveFunctionPointer(true, 0)
                .haveEnum(true, 0)
                .haveStruct(true, 0)
                .haveUnion(true, 0)
                .setPercentLow(0.4)
                .setPercentAverage(0.4)
                .build();
        // The same list object serves as both create and return list, so every created node is
        // also returned.
        List<AbstractNode> lstCIANodeCreate = lstCIANodeReturn;
        List<Dependency> lstCIADependencies = new Dependency.Builder(lstCIANodeCreate)
                .haveContainment(true)
                .haveInheritance(true)
                .haveInvocation(true)
                .haveMember(true)
                .haveOverride(true)
                .haveUse(true)
                .haveCallback(true)

                .haveNamespaceAndNamespace(true)
                .haveNamespaceAndClass(true)
                .haveNamespaceAndFunction(true)
                .haveNamespaceAndVariable(true)

                .haveClassAndNamespace(true)
                .haveClassAndClass(true)
                .haveClassAndFunction(true)
                .haveClassAndVariable(true)

                .haveFunctionAndNamespace(true)
                .haveFunctionAndClass(true)
                .haveFunctionAndFunction(true)
                .haveFunctionAndVariable(true)

                .haveVariableAndNamespace(true)
                .haveVariableAndClass(true)
                .haveVariableAndFunction(true)

                .haveInDirect(true, 0)
                .build();

        ParseFromCIACalculator parse = new ParseFromCIACalculator(abstractTree, lstCIANodeCreate, lstCIANodeReturn, lstCIADependencies);

        try {
            String outputCypher = parse.parseToNeo4JQuery(TypeViewGraph.viewByWeightDependence);
            System.out.println(outputCypher);
        } catch (ListNodeEmptyException ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Converted node lists are copied into new ArrayLists, and the dependences are deduplicated by
     * id. For nodes 1 and 2 and an edge from 1 to 2, the result reads "CREATE \n<node 1>,\n<node
     * 2>,\n(id_node_1)-[:…]->(id_node_2)\nRETURN id_node_1, id_node_2".
     */
    public String parseToNeo4JQuery(TypeViewGraph typeViewGraph) throws ListNodeEmptyException {
        List<WNode> lstWNodesCreate = new ArrayList<>(WNodeHelper.parseFromListCIANode(lstAbstractNodesCreate));
        List<WNode> lstWNodesReturn = new ArrayList<>(WNodeHelper.parseFromListCIANode(lstAbstractNodesReturn));
        List<WDependence> lstWDependences = WDependenceHelper.parseFromListCIADependences(lstDependences);

        // build query to show on neo4j browser
        if (lstWNodesCreate.size() >= 1 && lstWNodesReturn.size() >= 1) {

            // Node fragments each end with ",\n", so at least one edge must follow them; otherwise
            // the CREATE clause would end on a dangling comma.
            if( lstWDependences.size() < 1 ) {
                throw new ListNodeEmptyException("Graph don't have dependence edge");
            }

            StringBuilder create = new StringBuilder("CREATE \n");
            StringBuilder query = new StringBuilder("");

            create.append(WNodeHelper.toQueryCreate(lstWNodesCreate));
            // The enum has only two constants, so one branch always runs; a null typeViewGraph
            // throws NullPointerException at the equals call.
            if( typeViewGraph.equals(TypeViewGraph.viewByDependence) ){
                create.append(WDependenceHelper.toQuery(lstWDependences));
            }else if( typeViewGraph.equals(TypeViewGraph.viewByWeightDependence) ){
                create.append(WDependenceHelper.toQueryViewWeightGraph(lstWDependences));
            }

            StringBuilder returnNode = WNodeHelper.toQueryReturn(lstWNodesReturn);
            query.append(create + "\nRETURN " + returnNode);
            return query.toString();
        } else {
            throw new ListNodeEmptyException("List abstract node is empty");
        }
    }

    /**
     * Builds the same query restricted to dependences that touch any selected node, matched by
     * full name. Only those edges' endpoints are created and returned. The emptiness checks run on
     * the stored lists, and then on the edges that touch the selection.
     */
    public String FilterNodeToNeo4JQuery(List<AbstractNode> lstNodeSelect, TypeViewGraph typeViewGraph) throws ListNodeEmptyException {
        // Prints a trace line to standard output on every call.
        System.out.println("call FilterNodeToNeo4JQuery");
        // The stored lists are copied, so the filtering below never changes the instance's state.
        List<AbstractNode> lstCreateData = new ArrayList<>(lstAbstractNodesCreate);
        List<AbstractNode> lstReturnData = new ArrayList<>(lstAbstractNodesReturn);
        List<Dependency> lstDependenceData = new ArrayList<>(lstDependences);

        // build query to show on neo4j browser
        if (lstCreateData.size() >= 1 && lstReturnData.size() >= 1) {
            if( lstDependenceData.size() < 1 ) {
                throw new ListNodeEmptyException("Không tồn tại tập các quan hệ trong đồ thị");
            }

            List<AbstractNode> lstCreate = new ArrayList<>();
            List<AbstractNode> lstReturn = new ArrayList<>();
            List<Dependency> lstDependence = new ArrayList<>();

            // Each selected node is compared with each edge. An edge touching two selected nodes
            // is added twice, and its endpoints may be added several times; the set-based merges
            // in the helpers collapse these repeats.
            for (AbstractNode node: lstNodeSelect){
                for( Dependency d: lstDependenceData ){
                    // Matching is by full name, not object identity, so selected nodes from
                    // another tree instance still match.
                    if( d.getBeginNode().getFullName().equals(node.getFullName()) ||
                        d.getEndNode().getFullName().equals(node.getFullName()) ){
                        lstDependence.add(d);

                        // Both endpoints go into the create and return lists, so the query creates
                        // and returns exactly the nodes that the kept edges connect.
                        lstCreate.add(d.getBeginNode());
                        lstCreate.add(d.getEndNode());

                        lstReturn.add(d.getBeginNode());
                        lstReturn.add(d.getEndNode());
                    }
                }
            }

            List<WNode> lstWNodesCreate = new ArrayList<>(WNodeHelper.parseFromListCIANode(lstCreate));
            List<WNode> lstWNodesReturn = new ArrayList<>(WNodeHelper.parseFromListCIANode(lstReturn));
            List<WDependence> lstWDependences = WDependenceHelper.parseFromListCIADependences(lstDependence);
            // A selection that no dependence touches leaves nothing to create.
            if( lstWDependences.size() < 1 ) {
                throw new ListNodeEmptyException("Không tồn tại tập các quan hệ trong đồ thị");
            }

            // Assembly is the same as in parseToNeo4JQuery, and the edge check above keeps the
            // trailing comma after the nodes followed by an edge.
            StringBuilder create = new StringBuilder("CREATE \n");
            StringBuilder query = new StringBuilder("");

            create.append(WNodeHelper.toQueryCreate(lstWNodesCreate));
            if( typeViewGraph.equals(TypeViewGraph.viewByDependence) ){
                create.append(WDependenceHelper.toQuery(lstWDependences));
            }else if( typeViewGraph.equals(TypeViewGraph.viewByWeightDependence) ){
                create.append(WDependenceHelper.toQueryViewWeightGraph(lstWDependences));
            }

            StringBuilder returnNode = WNodeHelper.toQueryReturn(lstWNodesReturn);
            query.append(create + "\nRETURN " + returnNode);
            return query.toString();
        } else {
            throw new ListNodeEmptyException("Tập abstract node bị rỗng");
        }
    }

    /**
     * Lists are stored by reference. After the no-arg constructor, every list setter must be
     * called before either query method, since copying or iterating a null list throws
     * NullPointerException.
     */
    public ParseFromCIACalculator(AbstractNode abstractTree, List<AbstractNode> lstAbstractNodesCreate, List<AbstractNode> lstAbstractNodesReturn, List<Dependency> lstDependences) {
        this.abstractTree = abstractTree;
        this.lstAbstractNodesCreate = lstAbstractNodesCreate;
        this.lstAbstractNodesReturn = lstAbstractNodesReturn;
        this.lstDependences = lstDependences;
    }

    public ParseFromCIACalculator() {
    }

    public AbstractNode getAbstractTree() {
        return abstractTree;
    }

    public void setAbstractTree(AbstractNode abstractTree) {
        this.abstractTree = abstractTree;
    }

    public List<AbstractNode> getLstAbstractNodesCreate() {
        return lstAbstractNodesCreate;
    }

    public void setLstAbstractNodesCreate(List<AbstractNode> lstAbstractNodesCreate) {
        this.lstAbstractNodesCreate = lstAbstractNodesCreate;
    }

    public List<AbstractNode> getLstAbstractNodesReturn() {
        return lstAbstractNodesReturn;
    }

    public void setLstAbstractNodesReturn(List<AbstractNode> lstAbstractNodesReturn) {
        this.lstAbstractNodesReturn = lstAbstractNodesReturn;
    }

    public List<Dependency> getLstDependences() {
        return lstDependences;
    }

    public void setLstDependences(List<Dependency> lstDependences) {
        this.lstDependences = lstDependences;
    }
}
