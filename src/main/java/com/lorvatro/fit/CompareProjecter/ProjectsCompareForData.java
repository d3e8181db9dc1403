/*
 * Compares two parsed project trees and builds a third tree of their differences, coloring each
 * cloned node as unchanged, changed, added or deleted. After construction, start() walks the
 * second tree against the first, counting matches, changes and additions. It then walks the first
 * tree against the second, counting deletions, and both walks write into one output tree, so a
 * node present in both trees is cloned once. Dependencies of nodes that are not unchanged are
 * gathered during the walks and then redrawn between the clones of their end nodes. Unchanged
 * clones with no dependency, or only a self-ending MEMBER one, are pruned, and the public tables
 * and NOC counters hold per-type tallies and function counts once start() returns.
 */
package com.lorvatro.fit.CompareProjecter;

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
import com.lorvatro.fit.graph.utils.Log;
import com.lorvatro.fit.graph.weight_calculator.ASTComparator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTNode;

public class ProjectsCompareForData {

    /**
     * Baseline tree: nodes found only here are reported as deleted.
     */
    private AbstractNode project1;
    /**
     * Compared tree: nodes found only here are reported as added.
     */
    private AbstractNode project2;
    private AbstractNode result;
    /**
     * Dependencies of changed, added or deleted nodes, each added once because it is flagged
     * isRead when collected; dependencyRecursive replays them between clones.
     */
    List<Dependency> dependencies;

    /**
     * Rows by stage: 0 holds function-to-function dependencies first met during the walks, 1 those
     * whose begin node has a clone but end node has none, and 2 those redrawn between two clones;
     * columns follow the type order in increamentCount.
     */
    public List<Dependency>[][] data;
    /**
     * Counts per dependency type: rows 0 and 1 hold every dependency met while walking the first
     * and the second tree, and rows 2 and 3 hold the function-to-function ones recorded in
     * data[0], split the same way.
     */
    public int[][] statisticDependecy;


    /**
     * Matches and changes are counted only in the first pass, so nodes present in both trees are
     * not counted twice; additions come from the first pass and deletions from the second.
     */
    private int countFoundNode;
    private int countDeleteNode;
    private int countCreateNode;
    private int countNotMatchNode;

    /**
     * Full name and class of each deleted, added and changed node, printed by start().
     */
    private List<String> deleteNodesList = new ArrayList<>();
    private List<String> createNewList = new ArrayList<>();
    private List<String> changeNodesList = new ArrayList<>();

    /**
     * Pairs each walked node with the clone created for it, and lookups compare by identity; only
     * newly created clones get a pair.
     */
    private List<Pair<AbstractNode, AbstractNode>> nodeMaps = new ArrayList<>();
    /**
     * Clones colored other than UNCHANGE, added to the Project's node list at the end of start().
     */
    private List<AbstractNode> nodeChangeMaps = new ArrayList<>();
    // Function-to-function dependencies already put in data[0], seen from either end.
    private Set<Dependency> counted = new HashSet<>();

    /**
     * Functions walked in the first tree (NOC1) and the second tree (NOC2); NOCC1 and NOCC2 count
     * those among them marked CHANGE.
     */
    public int NOC1;
    public int NOC2;
    public int NOCC1;
    public int NOCC2;

    /**
     * Only stores the trees and allocates the tables; no comparison happens until start().
     */
    public ProjectsCompareForData(AbstractNode path1, AbstractNode path2) {
        this.project1 = path1;
        this.project2 = path2;
        dependencies = new ArrayList<>();
        System.out.println("Make graph done");
        result = new AbstractNode();
        result.setName("different");
        countFoundNode = 0;
        countDeleteNode = 0;
        countCreateNode = 0;
        countNotMatchNode = 0;
        // Three stage rows by eight dependency types; the loop fills each cell with an empty list
        // so increamentCount can add to it directly.
        data = new ArrayList[3][8];
        for (int i = 0; i < data.length; i++) {
            data[i] = new ArrayList[8];
            for (int j = 0; j < 8; j++) {
                data[i][j] = new ArrayList<>();
            }
        }
        statisticDependecy = new int[4][8];

    }

    public AbstractNode getResult() {
        return result;
    }

    /**
     * Counters, lists and the isRead flags set on dependencies persist across calls, so a second
     * call would not start from a clean state.
     */
    public void start() {
        System.out.println("First Call");
        // A fresh Project instance receives the difference tree as its root before GraphScan runs
        // over it.
        Project.newInstance();

        // Order matters: this pass, with target project1, is the only one that counts matches and
        // changes, and it places its clones first, so the second pass reuses them for nodes
        // present in both trees.
        recurvise(project2, result, true, project1);
        recurvise(project1, result, true, project2);
        Log.getInstance().state(countFoundNode + " no changed node, " + countDeleteNode + " deleted node, " + countNotMatchNode + " changed node" + "\n");
        System.out.println("\n\n\n======TOTAL===== NodeMatch: " + countFoundNode + "  NodeDelete:  " + countDeleteNode + " NodeCreate:  " + countCreateNode + " NodeChange: " + countNotMatchNode + "\n\n\n");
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
        // Needs nodeMaps complete, so it runs only after both walks.
        dependencyRecursive();
        System.out.println("Scan Dependency Complete");
        System.out.println("Remove unchange Node");
        // Pruning comes after dependencies are redrawn, since it tests each clone's dependency
        // list.
        removeUnchangeNodeRecursive(nodeMaps);
        System.out.println("\n\n\n\n Total Depenency:");
        Project.getInstance().setRoot(result);
        nodeChangeMaps.forEach(item -> Project.getInstance().getNodes().add(item));
        GraphScan.scan(Project.getInstance());
    }

    /**
     * The color doubles as the node's comparison state; pruning and nodeChangeMaps test it with
     * equals.
     */
    private static final Color UNCHANGE = Color.BLACK;
    private static final Color CHANGE = Color.BLUE;
    private static final Color ADDNEW = Color.GREEN;
    private static final Color DELETE = Color.RED;

    /**
     * Clones each named, non-variable child of base under out and recurses with that clone as the
     * new out. Target project1 means base is the second tree, so unmatched nodes are additions;
     * target project2 means they are deletions.
     */
    private void recurvise(AbstractNode base, AbstractNode out, boolean compareAST, AbstractNode target) {
        if (base == null) return;
        if (target == null) return;
        if (base.getChildren() == null || base.getChildren().size() == 0) return;
        Color nodestate = UNCHANGE;
        for (AbstractNode node : base.getChildren()) {
            if (node instanceof VariableNode) continue;
            if (node.getName() == null || node.getName().equals("")) continue;
            List<AbstractNode> sameNodeList = findNodes(node, target);
            boolean createClone = true;
            // A fresh clone is built even when a reused one replaces it below; that fresh object
            // is then dropped.
            AbstractNode clone = createNode(node);
            clone.setParent(out);
            // reuse a node already placed in the output tree by the other pass
            if (out != null && out.getChildren().size() != 0) {
                for (AbstractNode childOut : out.getChildren()) {
                    if (childOut.getFullName().equals(node.getFullName()) && childOut.getClass().equals(node.getClass())) {
                        clone = childOut;
                        createClone = false;
                        break;
                    }
                }
            }
            // The candidate's AST decides changed versus unchanged; with several candidates
            // (anonymous N-nodes), the first whose AST matches wins.
            if (sameNodeList.size() != 0) {
                if (compareAST) {
                    boolean match = false;
                    for (AbstractNode tmp : sameNodeList) {
                        boolean compare = compareAST(tmp, node);
                        if (compare) {
                            match = true;
                            break;
                        }
                        // Reached only for candidates that did not match, so a changed node's
                        // clone carries its own AST nodes plus those of the candidates tried.
                        clone.getAstList().addAll(tmp.getAstList());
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
            } else {
                // Absent from the target: walking project1 against project2 means the node was
                // removed, while walking project2 against project1 means it was added.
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

            for (Dependency dependency : node.getDependencyList()) {
                // Each function-to-function dependency lands in data[0] once across both passes,
                // whatever the node state.
                if (countCondition(dependency) && !dependency.isRead && counted.add(dependency)) {
                    increamentCount(0, dependency);
                    increamentStatisticDependency(2, dependency, target);
                }
                // Every dependency is tallied here per walked tree, including read ones and
                // non-function ones.
                increamentStatisticDependency(0, dependency, target);
            }
            // Collecting marks each dependency read, so a dependency shared by two changed nodes
            // enters the list once.
            if (!nodestate.equals(UNCHANGE)) {
                node.getDependencyList().forEach(item -> {
                    if (!item.isRead) {
                        dependencies.add(item);
                        item.isRead = true;
                    }
                });
            }
            // Example: a function marked CHANGE while walking the first tree raises both NOC1 and
            // NOCC1.
            if (node instanceof FunctionNode) {
                if (nodestate.equals(CHANGE)) {
                    if (target == project2) NOCC1++;
                    else NOCC2++;
                }
                if (target == project2) NOC1++;
                else NOC2++;
            }
            // A reused clone keeps the color from the pass that created it and gets no new
            // nodeMaps pair.
            if (createClone){
                clone.setColor(nodestate);
                out.getChildren().add(clone);
                nodeMaps.add(new Pair<>(node, clone));
                if (!nodestate.equals(UNCHANGE))
                    nodeChangeMaps.add(clone);
            }


            // Each deeper node is looked up in target from its root again by full name, not under
            // the matched candidate.
            recurvise(node, clone, compareAST, target);
        }
    }

    // Walks the "::"-separated full name down the tree; anonymous nodes (N<digits>) at the last level all count as candidates.
    private List<AbstractNode> findNodes(AbstractNode node, AbstractNode tree) {
        // Returns null rather than an empty list for an unnamed node; recurvise skips unnamed
        // nodes before calling, so its size() check never meets null.
        if (node.getName() == null || node.getName().isEmpty()) return null;
        // Example: for A::B::f the walk finds A among the root's children and descends, finds B
        // and descends, then adds the child named f.
        String[] paths = node.getFullName().split("::");
        boolean isNoName = node.getName().matches("N[0-9]*");
        List<AbstractNode> listNode = new ArrayList<>();
        AbstractNode tmp = tree;
        int pos = 0;
        boolean notBreak = true;
        while (tmp != null && tmp.getChildren() != null && tmp.getChildren().size() != 0 && notBreak) {
            AbstractNode old = tmp;
            for (AbstractNode child : tmp.getChildren()) {
                if (child instanceof VariableNode) continue;
                if (child.getName() == null || child.getName().equals("")) continue;
                // For an anonymous last segment every anonymous sibling is a candidate; one whose
                // name also equals the segment is added again below, and the loop keeps scanning
                // after the exact hit.
                if (isNoName && pos == paths.length - 1) {
                    if (child.getName().matches("N[0-9]*")) {
                        listNode.add(child);
                    }
                }
                if (child.getName().equals(paths[pos])) {
                    if (pos == paths.length - 1) {
                        listNode.add(child);
                        notBreak = false;
                    } else {
                        pos++;
                        tmp = child;
                        // Later siblings belong to this level, not to the next segment.
                        break;
                    }
                }
            }
            // No child matched at this level, or the last segment was found: end the walk with
            // what was collected so far.
            if (old == tmp) notBreak = false;
        }
        return listNode;
    }

    /**
     * True when both AST lists have the same size and every node of node1 has some
     * ASTComparator-equal node in node2; matches need not be distinct, and two empty lists compare
     * equal. A null list on either side counts as changed.
     */
    private boolean compareAST(AbstractNode node1, AbstractNode node2) {
        if ((node1.getAstList() == null || node2.getAstList() == null)) return false;
        if (node1.getAstList().size() != node2.getAstList().size()) return false;


        for (IASTNode ast1 : node1.getAstList()) {
            boolean match = false;
            for (IASTNode ast2 : node2.getAstList()) {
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
     * Exact class tokens: createNode tests them with equals, so a subclass of these types is
     * cloned as a plain AbstractNode.
     */
    private static Class functionType = new FunctionNode().getClass();
    private static Class classType = new ClassNode().getClass();
    private static Class namespaceType = new NamespaceNode().getClass();
    private static Class structType = new StructNode().getClass();
    private static Class enumerationType = new EnumerationNode().getClass();
    private static Class unionType = new UnionNode().getClass();

    /**
     * Copies kind, name, AST list, dictionary and, for functions, the parameter list, but not
     * children, color or parent; the walk sets those.
     */
    private AbstractNode createNode(AbstractNode node) {
        Class type = node.getClass();
        AbstractNode clone = new AbstractNode();
        if (type.equals(functionType)) {
            clone = new FunctionNode();
            FunctionNode t1 = (FunctionNode) clone;
            FunctionNode t2 =(FunctionNode) node;
            t1.getParams().addAll(t2.getParams());

        }
        if (type.equals(classType)) {
            clone = new ClassNode();
        }
        if (type.equals(structType)) {
            clone = new StructNode();
        }
        if (type.equals(namespaceType)) clone = new NamespaceNode();
        if (type.equals(enumerationType)) clone = new EnumerationNode();
        if (type.equals(unionType)) clone = new UnionNode();

        clone.setName(node.getName());
        clone.getAstList().addAll(node.getAstList());
        clone.setDictionary(node.getDictionary());
        return clone;
    }

    /**
     * Redraws each collected dependency between the clones of its end nodes, found by identity in
     * nodeMaps; when several pairs share a node, the last one wins.
     */
    private void dependencyRecursive() {

        for (Dependency dependency : dependencies) {
            AbstractNode target = dependency.getEndNode();
            AbstractNode source = dependency.getBeginNode();



            if (target.getName() == null || target.getName().isEmpty()) continue;
            if (source.getName() == null || source.getName().isEmpty()) continue;

            AbstractNode end = null;
            for (Pair<AbstractNode, AbstractNode> pair : nodeMaps) {
                if (pair.getElement0() == target) {
                    end = pair.getElement1();
                }
            }

            AbstractNode begin = null;
            for (Pair<AbstractNode, AbstractNode> pair : nodeMaps) {
                if (pair.getElement0() == source) {
                    begin = pair.getElement1();
                }
            }

            if (end != null && begin != null) {
                if (countCondition(dependency)) {
                    increamentCount(2, dependency);
                }
                Dependency.createDirectDependency(begin, end, dependency.getType(), dependency.getAstList());
            } else {
                // Only the begin node has a clone: a function-to-function dependency is tallied in
                // data[1] and not redrawn; with no begin clone nothing is recorded.
                if (countCondition(dependency))
                if (begin != null) {
                    increamentCount(1, dependency);
                }
            }
        }
    }

    /**
     * Makes one flat pass over the pairs; detaching a clone removes it from its parent's child
     * list, so any clones below it leave the result tree too.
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
                // The dependency must be a MEMBER one ending at this clone itself.
                if (dependency.getType().equals(Dependency.Type.MEMBER) && target == node && c.equals(UNCHANGE)) {
                    AbstractNode parent = node.getParent();
                    parent.getChildren().remove(node);
                    AbstractNode source = node.getDependencyList().get(0).getBeginNode();
                    // The MEMBER dependency is also dropped from its begin node, so that node
                    // keeps no edge into the detached clone.
                    source.getDependencyList().remove(dependency);
                }
            }

        }
    }

    /**
     * Row is i for the first tree and i+1 for the second; column by type as in increamentCount,
     * and types outside the eight are ignored. Example: an INVOCATION met while walking the second
     * tree with i 2 lands in statisticDependecy[3][4].
     */
    private void increamentStatisticDependency(int i, Dependency dependency, AbstractNode target) {

        int j = 0;
        if (target == project1) j = 1;
        switch (dependency.getType()) {
            case USE:
                statisticDependecy[i + j][0]++;
                break;
            case CALLBACK:
                statisticDependecy[i + j][1]++;
                break;
            case OVERRIDE:
                statisticDependecy[i + j][2]++;
                break;
            case INHERITANCE:
                statisticDependecy[i + j][3]++;
                break;
            case INVOCATION:
                statisticDependecy[i + j][4]++;
                break;
            case MEMBER:
                statisticDependecy[i + j][5]++;
                break;
            case CONTAINMENT:
                statisticDependecy[i + j][6]++;
                break;
            case INDIRECT:
                statisticDependecy[i + j][7]++;
                break;
            default:
                break;
        }
    }

    /**
     * Types map to columns 0 to 7 in the order USE, CALLBACK, OVERRIDE, INHERITANCE, INVOCATION,
     * MEMBER, CONTAINMENT, INDIRECT; other types are not recorded.
     */
    private void increamentCount(int i, Dependency dependency) {
        switch (dependency.getType()) {
            case USE:
                data[i][0].add(dependency);
                break;
            case CALLBACK:
                data[i][1].add(dependency);
                break;
            case OVERRIDE:
                data[i][2].add(dependency);
                break;
            case INHERITANCE:
                data[i][3].add(dependency);
                break;
            case INVOCATION:
                data[i][4].add(dependency);
                break;
            case MEMBER:
                data[i][5].add(dependency);
                break;
            case CONTAINMENT:
                data[i][6].add(dependency);
                break;
            case INDIRECT:
                data[i][7].add(dependency);
                break;
            default:
                break;

        }
    }

    /**
     * Only dependencies with a FunctionNode at both ends enter the data tables; instanceof also
     * accepts subclasses, unlike createNode's exact-class checks.
     */
    private boolean countCondition(Dependency dependency) {
        return (dependency.getBeginNode() instanceof FunctionNode && dependency.getEndNode() instanceof FunctionNode);
    }

}
