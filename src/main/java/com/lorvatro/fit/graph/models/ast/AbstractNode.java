/*
 * Base graph node built from CDT AST elements: a parent/children tree, the dependencies touching
 * the node, the source AST nodes and a preprocessor Dictionary. Its weight is always the sum of
 * its dependency weights, and it is recomputed on each call, so compareTo and Builder thresholds
 * follow later changes to the dependency list. Names are assembled from compound (CompoundNode)
 * ancestors by walking parent links. The nested Builder walks a tree through Searcher, selects
 * nodes by exact concrete type and minimum weight, and as a side effect ranks every visited node's
 * dependencies into Low, Average and High weight bands.
 */
package com.lorvatro.fit.graph.models.ast;

import com.lorvatro.fit.graph.builder.preprocessor.Dictionary;
import com.lorvatro.fit.graph.models.IGetAstList;
import com.lorvatro.fit.graph.models.IGetWeight;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.graph.searcher.NodeCondition;
import com.lorvatro.fit.graph.searcher.Searcher;
import com.lorvatro.fit.neo4jparser.model.node.WNode;
import com.lorvatro.fit.neo4jparser.model.node.WNodeHelper;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTNode;

public class AbstractNode implements IGetWeight, IGetAstList, Comparable<AbstractNode> {
    protected AbstractNode parent;
    protected List<AbstractNode> children;
    protected String name;
    protected List<Dependency> dependencyList;
    protected Dictionary dictionary;
    /**
     * LinkedHashSet keeps insertion order, which getAst relies on, and ignores duplicate AST
     * nodes.
     */
    protected Set<IASTNode> astList = new LinkedHashSet<>();
    private Color color;

    /**
     * Set once in the constructor from the static counter, so the first node created in a run gets
     * 1, the next 2, and so on.
     */
    private long id;

    private static long id_increment = 0;

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public long getId() {
        return id;
    }

    @Override
    public float getWeight() {
        // For example, dependencies weighing 1.5 and 2 give 3.5; with no dependencies the weight
        // is 0.
        return (float) dependencyList.stream().mapToDouble(d -> d.getWeight()).sum();
    }

    @Override
    public Set<IASTNode> getAstList() {
        return astList;
    }

    public IASTNode getAst(int index) {
        // The index follows insertion order. An index out of range throws
        // ArrayIndexOutOfBoundsException.
        return (IASTNode) (astList.toArray()[index]);
    }

    public void addAst(IASTNode ast) {
        astList.add(ast);
    }

    /**
     * Every instance starts with empty children and dependency lists, a new Dictionary and BLACK
     * color; the constructor also advances the shared id counter.
     */
    public AbstractNode() {
        children = new ArrayList<>();
        dependencyList = new ArrayList<>();
        dictionary = new Dictionary();
        color = Color.BLACK;
        id_increment += 1;
        id = id_increment;
    }

    public boolean hasParent() {
        return parent != null;
    }

    public AbstractNode getParent() {
        return parent;
    }

    public void setParent(AbstractNode parent) {
        this.parent = parent;
    }

    public List<AbstractNode> getChildren() {
        return children;
    }

    public void setChildren(List<AbstractNode> children) {
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Dependency> getDependencyList() {
        return dependencyList;
    }

    public void setDependencyList(List<Dependency> dependencyList) {
        this.dependencyList = dependencyList;
    }

    /**
     * Delegates to Searcher with this node as the starting point, as does findOrCreateChild.
     */
    public AbstractNode findChild(NodeCondition... conditions) {
        return Searcher.findChild(this, conditions);
    }

    public AbstractNode findOrCreateChild(NodeCondition... conditions) {
        return Searcher.findOrCreateChild(this, conditions);
    }

    public void addDependency(Dependency dependency) {
        dependencyList.add(dependency);
    }

    @Override
    public String toString() {
        return name;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * Merges through Dictionary.add on the current dictionary and returns whatever that call
     * returns.
     */
    public Dictionary addDictionary(Dictionary dictionary) {
        return this.dictionary.add(dictionary);
    }

    /**
     * Get list of compound ascenders of current node, outermost first,
     * ending with the current node itself
     *
     * @return list of ascender nodes
     */
    public List<AbstractNode> getAbsulutePath() {
        // push inserts at the head, so walking upward leaves the outermost compound ancestor
        // first. Parents that are not CompoundNode are skipped, and this node is always last even
        // if it is not compound. With compound ancestors P (direct) and Q above it, the result is
        // [Q, P, this].
        LinkedList<AbstractNode> path = new LinkedList<>();
        path.push(this);

        for (AbstractNode currentNode = this.getParent(); currentNode != null; currentNode = currentNode.getParent()) {
            if (currentNode instanceof CompoundNode) {
                path.push(currentNode);
            }
        }
        return path;
    }

    /**
     * Keeps only the entries after the given node, so the given node itself is excluded. If that
     * node is absent the full path is returned, and if it is this node the result is empty. The
     * result may be a subList view of the absolute path.
     */
    public List<AbstractNode> getRelativePath(AbstractNode node) {
        List<AbstractNode> path = getAbsulutePath();
        if (node != null) {
            int index = path.indexOf(node);
            if (index != -1) {
                path = path.subList(index + 1, path.size());
            }
        }
        return path;
    }

    /**
     * getCompactName returns the name of this node relative to the given node.
     * If the given node is null or is not an ascender of this node, the full name is returned;
     * otherwise only the names below the given node are joined with "::".
     *
     * @param node
     * @return
     */
    public String getCompactName(AbstractNode node) {
        List<AbstractNode> path = getRelativePath(node);
        return pathToString(path);
    }

    public String getFullName() {
        List<AbstractNode> path = getAbsulutePath();
        return pathToString(path);
    }

    /**
     * The first element is recognised by identity and gets its bare name; later ones are prefixed
     * with "::", so [N, C, f] gives "N::C::f". An empty path gives "".
     */
    private String pathToString(List<AbstractNode> path) {
        String string = "";
        for (AbstractNode ascender : path) {
            if (ascender != path.get(0)) {
                string += ("::" + ascender.getName());
            } else {
                string = ascender.getName();
            }
        }
        return string;
    }

    /**
     * Overloads rather than overrides Object.equals, so List.remove, List.indexOf and hash
     * collections still compare by identity. This name comparison runs only when the argument's
     * static type is AbstractNode. Two different nodes with null names are never equal.
     */
    public boolean equals(AbstractNode o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        return o.name != null && o.name.equals(this.name);
    }

    /**
     * Converts the node for export, passing its short and full names through
     * WNodeHelper.regexVaildName; the type is the concrete class's simple name and the weight is
     * the current dependency sum.
     */
    public WNode parseCIANodeToWNode() {
        WNode wNode = new WNode();
        wNode.setName(WNodeHelper.regexVaildName(this.getName()));
        wNode.setType(this.getClass().getSimpleName());
        wNode.setAbsolutePath(WNodeHelper.regexVaildName(this.getFullName()));
        wNode.setId(getId());
        wNode.setSumWeight(this.getWeight());
        return wNode;
    }

    @Override
    public int compareTo(AbstractNode other) {
        // Compares by current weight; equal weights give 0 even for nodes with different names.
        return Float.compare(this.getWeight(), other.getWeight());
    }

    /**
     * Builder stores a per-type NodeSort for each node kind, holding an include flag and a minimum
     * weight. build keeps a node only when its type is enabled and its weight reaches that
     * minimum.
     */
    public static class Builder {
        private AbstractNode abstractTree;

        /**
         * By default namespaces and classes are included and the other kinds are left out; every
         * threshold starts at 0.
         */
        private NodeSort haveNamespace = new NodeSort(true);
        private NodeSort haveClass = new NodeSort(true);
        private NodeSort haveFunction = new NodeSort(false);
        private NodeSort haveFunctionPointer = new NodeSort(false);
        private NodeSort haveVariable = new NodeSort(false);
        private NodeSort haveEnum = new NodeSort(false);
        private NodeSort haveStruct = new NodeSort(false);
        private NodeSort haveUnion = new NodeSort(false);

        /**
         * Fractions of each node's dependency list, by rank, that markTypeWeightDependence labels
         * Low and then Average; the rest become High.
         */
        private double percentLow = 0.4;
        private double percentAverage = 0.4;

        public Builder setPercentLow(double percentLow) {
            this.percentLow = percentLow;
            return this;
        }

        public Builder setPercentAverage(double percentAverage) {
            this.percentAverage = percentAverage;
            return this;
        }

        public Builder(AbstractNode abstractTree) {
            this.abstractTree = abstractTree;
        }

        public Builder haveNamespace(boolean have, float sumWeightHigher) {
            haveNamespace = new NodeSort(have, sumWeightHigher);
            return this;
        }

        public Builder haveClass(boolean have, float sumWeightHigher) {
            haveClass = new NodeSort(have, sumWeightHigher);
            return this;
        }

        public Builder haveFunction(boolean have, float sumWeightHigher) {
            haveFunction = new NodeSort(have, sumWeightHigher);
            return this;
        }

        public Builder haveFunctionPointer(boolean have, float sumWeightHigher) {
            haveFunctionPointer = new NodeSort(have, sumWeightHigher);
            return this;
        }

        public Builder haveVariable(boolean have, float sumWeightHigher) {
            haveVariable = new NodeSort(have, sumWeightHigher);
            return this;
        }

        public Builder haveEnum(boolean have, float sumWeightHigher) {
            haveEnum = new NodeSort(have, sumWeightHigher);
            return this;
        }

        public Builder haveStruct(boolean have, float sumWeightHigher) {
            haveStruct = new NodeSort(have, sumWeightHigher);
            return this;
        }

        public Builder haveUnion(boolean have, float sumWeightHigher) {
            haveUnion = new NodeSort(have, sumWeightHigher);
            return this;
        }

        /**
         * Enables every kind and also resets every weight threshold to 0.
         */
        public Builder getAllNode() {
            haveNamespace = new NodeSort(true);
            haveClass = new NodeSort(true);
            haveFunction = new NodeSort(true);
            haveFunctionPointer = new NodeSort(true);
            haveVariable = new NodeSort(true);
            haveEnum = new NodeSort(true);
            haveStruct = new NodeSort(true);
            haveUnion = new NodeSort(true);
            return this;
        }

        /**
         * Compares simple class names exactly, so subclasses do not match: a FunctionPointer is
         * not picked by haveFunction, and an EnumerationNode is not picked by haveClass.
         */
        private boolean isCongruous(AbstractNode node, NodeSort con, Class typeNode) {
            if (con.isHaveNode() && node.getClass().getSimpleName().equals(typeNode.getSimpleName())
                    && node.getWeight() >= con.getSumWeightHigher()) {
                return true;
            }
            return false;
        }

        /**
         * The eight checks test distinct simple names, so a node is added at most once, in the
         * order Searcher.findNodes returns it.
         */
        public List<AbstractNode> build() {
            List<AbstractNode> output = new ArrayList<>();
            List<AbstractNode> data = Searcher.findNodes(abstractTree, true);
            for (AbstractNode node : data) {
                if (isCongruous(node, haveNamespace, NamespaceNode.class)) {
                    output.add(node);
                }

                if (isCongruous(node, haveClass, ClassNode.class)) {
                    output.add(node);
                }

                if (isCongruous(node, haveFunction, FunctionNode.class)) {
                    output.add(node);
                }

                if (isCongruous(node, haveFunctionPointer, FunctionPointer.class)) {
                    output.add(node);
                }

                if (isCongruous(node, haveVariable, VariableNode.class)) {
                    output.add(node);
                }
                if (isCongruous(node, haveEnum, EnumerationNode.class)) {
                    output.add(node);
                }
                if (isCongruous(node, haveUnion, UnionNode.class)) {
                    output.add(node);
                }
                if (isCongruous(node, haveStruct, StructNode.class)) {
                    output.add(node);
                }

                // Runs for every visited node, selected or not, and reorders that node's
                // dependency list in place.
                node.markTypeWeightDependence(percentLow, percentAverage);
            }

            return output;
        }

        /**
         * Inner (non-static) class, so instances need an enclosing Builder; the no-argument and
         * one-argument constructors leave the threshold at 0.
         */
        public class NodeSort {
            private boolean haveNode = true;
            private float sumWeightHigher = 0;

            public NodeSort(boolean haveNode, float sumWeight) {
                this.haveNode = haveNode;
                this.sumWeightHigher = sumWeight;
            }

            public boolean isHaveNode() {
                return haveNode;
            }

            public void setHaveNode(boolean haveNode) {
                this.haveNode = haveNode;
            }

            public float getSumWeightHigher() {
                return sumWeightHigher;
            }

            public void setSumWeightHigher(float sumWeightHigher) {
                this.sumWeightHigher = sumWeightHigher;
            }

            public NodeSort(boolean haveNode) {
                this.haveNode = haveNode;
            }

            public NodeSort() {

            }
        }
    }

    /**
     * Returns true if a stored dependency has equal begin node, end node and type. Otherwise it
     * appends the argument and returns false, so a false result means the dependency has just been
     * added. Null is reported and never added.
     */
    public boolean isFoundWhenSearchdependencyList(Dependency dependency) {
        if (dependency == null) {
            System.out.println("Bug: Search dependence is null and return found = false");
            return false;
        }

        for (Dependency d : this.dependencyList) {
            if (dependency.getBeginNode().equals(d.getBeginNode())
                    && dependency.getEndNode().equals(d.getEndNode()) && dependency.getType().equals(d.getType())) {
                return true;
            }
        }

        this.dependencyList.add(dependency);
        return false;
    }

    /**
     * Sorts the node's own dependency list in place by ascending dependency weight.
     */
    private void sortDependenceForGraph() {
        Collections.sort(this.dependencyList, (o1, o2) -> {
            if (Math.abs(o1.getWeight() - o2.getWeight()) < 0.5) {
                Float.compare(o1.getBeginNode().getWeight() + o1.getEndNode().getWeight(), o2.getBeginNode().getWeight() + o2.getEndNode().getWeight());
            }
            return Float.compare(o1.getWeight(), o2.getWeight());
        });
    }

    /**
     * Sorts by weight and labels each dependency by rank = (pos + 1) / size. With five
     * dependencies and both fractions at 0.4, ranks 0.2 and 0.4 are Low, 0.6 and 0.8 are Average
     * (up to 0.8), and 1.0 is High. An empty list is left untouched.
     */
    public void markTypeWeightDependence(double percentLow, double percentAverage) {
        if (this.dependencyList == null) {
            System.out.println("dependencyList is null");
            return;
        }

        if (this.dependencyList.isEmpty()) {
            return;
        }

        sortDependenceForGraph();
        int size = this.dependencyList.size();

        for (int pos = 0; pos < size; pos++) {
            double rank = ((double) (pos + 1) / size);
            if (rank <= percentLow) {
                this.dependencyList.get(pos).setTypeWeightDependence(Dependency.TypeWeightGrapeDepenedence.Low);
            } else if (rank <= percentAverage + percentLow) {
                this.dependencyList.get(pos).setTypeWeightDependence(Dependency.TypeWeightGrapeDepenedence.Average);
            } else {
                this.dependencyList.get(pos).setTypeWeightDependence(Dependency.TypeWeightGrapeDepenedence.High);
            }
        }
    }
}
