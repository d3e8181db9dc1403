/*
 * Compares an old and a new project by building a graph for each and merging both into one result
 * tree of clones colored unchanged, changed, added or deleted. The constructor builds both graphs,
 * and start must follow, since it creates the ExportExcel that the tree walk writes into. start
 * walks the new tree against the old, then the old against the new, queuing the dependencies of
 * every node that is not unchanged. It then recreates those dependencies between clones through
 * the node-to-clone pairs, prunes some unchanged clones, installs the result on the Project
 * singleton, scans it and saves the spreadsheet.
 */
package com.lorvatro.fit.CompareProjecter;

import com.lorvatro.fit.graph.analyser.DependenciesAnalyser;
import com.lorvatro.fit.graph.builder.HierarchyBuilder;
import com.lorvatro.fit.graph.calculator.GraphScan;
import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.EnumerationNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;
import com.lorvatro.fit.graph.models.ast.StructNode;
import com.lorvatro.fit.graph.models.ast.UnionNode;
import com.lorvatro.fit.graph.models.ast.VariableNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.graph.searcher.ByClassCondition;
import com.lorvatro.fit.graph.searcher.Searcher;
import com.lorvatro.fit.graph.utils.Log;
import com.lorvatro.fit.graph.weight_calculator.ASTComparator;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;

public class ProjectsCompare {

    // Old Project Root
    private AbstractNode project1;

    // New project Root
    private AbstractNode project2;

    // Result Tree Output(Compare Result)
    private AbstractNode result;

    /**
     * Dependencies of changed, added or deleted nodes, each queued once thanks to its isRead flag;
     * dependencyRecursive replays them on the clones.
     */
    private List<Dependency> dependencies;

    /**
     * Found, changed and created nodes are counted only in the first pass, deleted nodes only in
     * the second.
     */
    private int countFoundNode;
    private int countDeleteNode;
    private int countCreateNode;
    private int countNotMatchNode;

    private List<String> deleteNodesList = new ArrayList<>();
    private List<String> createNewList = new ArrayList<>();
    private List<String> changeNodesList = new ArrayList<>();

    /**
     * Pairs each source node with the clone made for it; a node whose clone already existed from
     * the first pass gets no pair.
     */
    private List<Pair<AbstractNode, AbstractNode>> nodeMaps = new ArrayList<>();

    /**
     * Clones whose state is not unchanged; they become the scanned node list and the impact sheet.
     */
    private List<AbstractNode> nodeChangeMaps = new ArrayList<>();


    private ExportExcel exportExcel;

    public ProjectsCompare(String path1, String path2) {

        File file1 = new File(path1);
        File file2 = new File(path2);
        Log.getInstance().state("Building " + file1.getName() + "...\n");
        // Only the root of each built graph is kept; the Project objects themselves are not
        // stored.
        this.project1 = createGraph(file1).getRoot();
        Log.getInstance().state("Building " + file2.getName() + "...\n");
        this.project2 = createGraph(file2).getRoot();
        dependencies = new ArrayList<>();
        System.out.println("Make graph done");


        this.result = new AbstractNode();
        result.setName("different");



        countFoundNode = 0;
        countDeleteNode = 0;
        countCreateNode = 0;
        countNotMatchNode = 0;

    }

    public AbstractNode getResult() {
        return result;
    }

    public void start() {
        System.out.println("First Call");
        Project.getInstance();
        exportExcel = new ExportExcel();
        // The first pass runs new against old, so unmatched nodes are additions; the second runs
        // old against new, marks deletions and reuses clones already made in the first pass.
        recurvise(project2, result, true, project1);
        recurvise(project1, result, true, project2);
        Log.getInstance().state(
            countFoundNode + " no changed node, " + countDeleteNode + " deleted node, " + countNotMatchNode + " changed node\n"
        );
        System.out.println(
            "\n\n\n" + "======TOTAL" + "===== " + "NodeMatch: " + countFoundNode + "  NodeDelete:  "
                + countDeleteNode + " " + "NodeCreate:  " + countCreateNode + " " + "NodeChange: "
                + countNotMatchNode + "\n\n\n"
        );
        System.out.println("++++Delete++++ " + deleteNodesList.size());

        for (String i : deleteNodesList) {
            System.out.println(i);
        }

        System.out.println("\n\n\n\n\n++++New++++ " + createNewList.size());

        for (String i : createNewList) {
            System.out.println(i);
        }

        System.out.println("\n\n\n\n ++++Change++++ " + changeNodesList.size());
        for (String i : changeNodesList) {
            System.out.println(i);
        }
        System.out.println("\n\n\n");

        System.out.println("\n\n\n Scan Dependency " + " Number: " + dependencies.size());
        // Runs after both passes so that nodeMaps holds every clone, and before pruning, which
        // reads the clones' dependency lists.
        dependencyRecursive();
        System.out.println("Scan Dependency Complete");
        System.out.println("Remove unchange Node");
        removeUnchangeNodeRecursive(nodeMaps);

        System.out.println("\n\n\n\n Total Depenency:");




        // The singleton Project receives the result tree and the changed clones, so GraphScan runs
        // over the comparison result.
        Project.getInstance().setRoot(result);
        nodeChangeMaps.forEach(item -> Project.getInstance().getNodes().add(item));

        GraphScan.scan(Project.getInstance());

        exportExcel.writeImpactList(nodeChangeMaps);
        exportExcel.submit();
    }


    private final static Color UNCHANGE = Color.BLACK;
    private final static Color CHANGE = Color.BLUE;
    private final static Color ADDNEW = Color.GREEN;
    private final static Color DELETE = Color.RED;


    /**
     * Recursion DFS To build compare tree
     * 
     * @param base
     * @param out
     * @param compareAST
     * @param target
     */
    private void recurvise(AbstractNode base, AbstractNode out, boolean compareAST, AbstractNode target) {
        if (base == null) return;
        if (target == null) return;
        if (base.getChildren() == null || base.getChildren().size() == 0) return;

        /*
         * Color for out node AST
         */
        Color nodestate = UNCHANGE;

        for (AbstractNode node: base.getChildren()) {
            // Variables and unnamed nodes are never cloned, so dependencies touching them are
            // dropped later in dependencyRecursive.
            if (node instanceof VariableNode) continue;

            if (node.getName() == null || node.getName().equals("")) continue;



            // Candidates are searched from the root of the other tree by full name, because target
            // stays that root through the whole recursion.
            List<AbstractNode> sameNodeList = findNodes(node, target);
            // Create Clone node
            AbstractNode clone = createNode(node);
            // The fresh clone is linked to out even when it is thrown away below in favor of an
            // existing child.
            clone.setParent(out);


            // Create Out node receive if is new
            boolean createClone = true;

            // A child of out with the same full name and exact class means this node was cloned in
            // the first pass; that clone is reused and nothing new is attached.
            if (out != null && out.getChildren().size() != 0) {
                for (AbstractNode childOut: out.getChildren()) {
                    if (childOut.getFullName().equals(node.getFullName())
                        && childOut.getClass().equals(node.getClass())) {
                        clone = childOut;
                        createClone = false;
                        break;
                    }
                }

            }


            /*
             * If Not Create Change detect
             */
            if (sameNodeList.size() != 0) {
                if (compareAST) {
                    // Compare Ast List
                    boolean match = false;

                    // The node is unchanged if any candidate's ASTs compare equal; each candidate
                    // tried before that, if it does not match, adds its ASTs to the clone, so a
                    // changed clone carries both versions.
                    for (AbstractNode tmp: sameNodeList) {
                        boolean compare = false;

                        // Compare AST
                        compare = compareAST(tmp, node);

                        // Confirm match
                        if (compare) {
                            match = true;
                            break;
                        } else {
                            clone.getAstList().addAll(tmp.getAstList());

                        }
                    }



                    // A node in both projects is met by both passes; only the first counts it.
                    if (match) {
                        if (target == project1) countFoundNode++;
                        nodestate = UNCHANGE;
                    } else {
                        if (target == project1) {
                            countNotMatchNode++;
                            changeNodesList.add(node.getFullName() + "  " + node.getClass());
                        }
                        nodestate = CHANGE;
                    }
                }

            } else // No matching node: it was deleted or created
            {
                // target == project2 means the walk is over the old tree, so an unmatched node was
                // deleted; otherwise it was added.
                if (target == project2) {
                    countDeleteNode++;
                    deleteNodesList.add(node.getFullName() + "  " + node.getClass());
                    nodestate = DELETE;

                } else {
                    countCreateNode++;
                    createNewList.add(node.getFullName() + "  " + node.getClass());
                    nodestate = ADDNEW;
                }
            }


            // isRead is set on the Dependency object itself, so a dependency shared by two nodes,
            // or met again in the second pass, is queued only once.
            if (!nodestate.equals(UNCHANGE)) {
                node.getDependencyList().forEach(item -> {
                    // Only add dependencies not collected yet
                        if (item.isRead == false) {
                            dependencies.add(item);
                            item.isRead = true;
                        }
                    }
                        );
            }

            // Only a newly made clone is attached, paired and exported, so a node present in both
            // projects appears once in the tree and the spreadsheet.
            if (createClone == true) {
                // Set Color state for clone
                clone.setColor(nodestate);
                // Add node result tree
                out.getChildren().add(clone);

                nodeMaps.add(new Pair<>(node, clone));

                if (!nodestate.equals(UNCHANGE)) {
                    nodeChangeMaps.add(clone);
                    // The original node is written, so the sheet lists the dependencies from its
                    // own graph.
                    exportExcel.write(node);
                }

            }
            // Recursion continues into a reused clone too, so children of a node in both projects
            // are compared in both passes.
            recurvise(node, clone, compareAST, target);

        }

    }



    /**
     * Walks tree one level per segment of node's full name split on "::"; e.g. ns::Foo::bar
     * descends through children named ns and Foo and collects the child named bar. If a level has
     * no child matching its segment, the walk stops with what it has, often an empty list. At the
     * last segment, a name of the form N followed by digits makes every sibling with such a name a
     * candidate. Returns null only for an unnamed node, which the caller has already skipped.
     */
    private List<AbstractNode> findNodes(AbstractNode node, AbstractNode tree) {
        if (node.getName() == null || node.getName().isEmpty()) return null;
        // Name structure
        String paths[] = node.getFullName().split("::");

        // Check is no name
        boolean isNoName = node.getName().matches("N[0-9]*");

        // List of nodes in Tree
        List<AbstractNode> listNode = new ArrayList<>();
        // Pos
        AbstractNode tmp = tree;
        int pos = 0;
        boolean notBreak = true;

        while (tmp != null && tmp.getChildren() != null && tmp.getChildren().size() != 0 && notBreak == true) {
            AbstractNode old = tmp;

            for (AbstractNode child: tmp.getChildren()) {
                if (child instanceof VariableNode) continue;
                if (child.getName() == null || child.getName().equals("")) continue;

                // check last pos no name
                if (isNoName && pos == paths.length - 1) {
                    if (child.getName().matches("N[0-9]*")) {
                        listNode.add(child);
                    }

                }

                if (child.getName().equals(paths[pos])) {


                    if (pos != paths.length - 1) {
                        pos++;
                        tmp = child;
                        // Later siblings belong to this level, not to the next segment.
                        break;
                    } else {
                        listNode.add(child);
                        notBreak = false;
                    }
                }


            }
            // tmp unchanged means no child matched this level's segment, so the loop ends.
            if (old == tmp) {
                notBreak = false;
            }
        }
        return listNode;
    }

    /**
     * Requires equal list sizes and that every AST of node1 matches some AST of node2 under
     * ASTComparator; the matching is not one-to-one, so two ASTs of node1 may match the same AST
     * of node2. Two empty lists compare equal, and a null list never does.
     */
    private boolean compareAST(AbstractNode node1, AbstractNode node2) {
        if (node1.getAstList() == null || node2.getAstList() == null) return false;
        if (node1.getAstList().size() != node2.getAstList().size()) return false;


        for (IASTNode ast1: node1.getAstList()) {

            boolean match = false;
            for (IASTNode ast2: node2.getAstList()) {
                ASTComparator comparator = new ASTComparator(ast1, ast2);
                if (comparator.compare()) {
                    match = true;
                    break;
                }
            }

            if (!match) {
                return false;
            }

        }
        return true;


    }


    /**
     * Same build sequence as Connector.createGraph: hierarchy, dependency analysis, node
     * collection, pruning, scan.
     */
    private Project createGraph(File path) {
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
     * Assigne class type
     */
    private static Class functionType = new FunctionNode().getClass();
    private static Class classType = new ClassNode().getClass();
    private static Class namespaceType = new NamespaceNode().getClass();
    private static Class structType = new StructNode().getClass();
    private static Class enumerationType = new EnumerationNode().getClass();
    private static Class unionType = new UnionNode().getClass();

    /**
     * Builds a detached copy with the node's name, ASTs and dictionary, copying no children,
     * parent or dependencies; classes are compared with equals, so any class other than the six
     * listed, subclasses included, yields a plain AbstractNode, and functions also copy their
     * parameters.
     */
    private AbstractNode createNode(AbstractNode node) {
        Class type = node.getClass();
        AbstractNode clone = new AbstractNode();
        if (type.equals(functionType)) {
            clone = new FunctionNode();
            FunctionNode t1 = (FunctionNode) clone;
            FunctionNode t2 = (FunctionNode) node;
            t1.getParams().addAll(t2.getParams());
        }

        if (type.equals(classType)) {
            clone = new ClassNode();
        }

        if (type.equals(structType)) {
            clone = new StructNode();
        }

        if (type.equals(namespaceType)) {
            clone = new NamespaceNode();
        }

        if (type.equals(enumerationType)) {
            clone = new EnumerationNode();
        }
        if (type.equals(unionType)) {
            clone = new UnionNode();
        }

        clone.setName(node.getName());
        clone.getAstList().addAll(node.getAstList());
        clone.setDictionary(node.getDictionary());
        return clone;
    }

    /**
     * Recreates each queued dependency between the clones of its two ends, keeping its type and
     * AST list; if either end has no pair in nodeMaps, the dependency is skipped, and when an end
     * has several pairs the last one wins.
     */
    private void dependencyRecursive() {
        for (Dependency dependency: dependencies) {
            AbstractNode target = dependency.getEndNode();
            AbstractNode source = dependency.getBeginNode();


            if (target.getName() == null || target.getName().isEmpty()) continue;
            if (source.getName() == null || source.getName().isEmpty()) continue;


            AbstractNode end = null;
            for (Pair<AbstractNode, AbstractNode> i: nodeMaps) {
                if (i.getElement0() == target) {
                    end = i.getElement1();
                }
            }

            AbstractNode begin = null;
            for (Pair<AbstractNode, AbstractNode> i: nodeMaps) {
                if (i.getElement0() == source) {
                    begin = i.getElement1();
                }
            }

            if (end != null && begin != null) {
                Dependency.createDirectDependency(begin, end, dependency.getType(), dependency.getAstList());
            }



        }
    }

    /**
     * One pass over the flat pair list: an unchanged clone is detached from its parent when it has
     * no dependencies, or when its single dependency is a MEMBER one ending at itself, in which
     * case that dependency is also removed from its source. A detached clone takes its subtree out
     * of the result tree with it.
     */
    private void removeUnchangeNodeRecursive(List<Pair<AbstractNode, AbstractNode>> list) {
        for (int pos = 0; pos < list.size(); pos++) {

            AbstractNode node = list.get(pos).getElement1();



            if (node.getDependencyList().isEmpty() && node.getColor().equals(UNCHANGE)) {
                AbstractNode parent = node.getParent();
                parent.getChildren().remove(node);
            } else if (node.getDependencyList().size() == 1 && node.getColor().equals(UNCHANGE)) {



                Dependency dependency = node.getDependencyList().get(0);
                AbstractNode target = node.getDependencyList().get(0).getEndNode();

                Color c = node.getColor();

                if (dependency.getType().equals(Dependency.Type.MEMBER) && target == node
                    && c.equals(UNCHANGE)) {

                    AbstractNode parent = node.getParent();
                    parent.getChildren().remove(node);
                    AbstractNode source = node.getDependencyList().get(0).getBeginNode();
                    source.getDependencyList().remove(dependency);

                }
            }
        }

    }



}
