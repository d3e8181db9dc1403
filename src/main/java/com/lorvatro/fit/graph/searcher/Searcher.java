/*
 * Resolves nodes in the model tree. The generic walk checks each child against a set of
 * conditions, optionally recursing, and findOrCreateChild builds a missing child from its
 * conditions. Simple names climb the enclosing scopes and follow typedef aliases, then base
 * classes reached through inheritance dependencies, then using namespaces. Qualified names are
 * matched segment by segment downward from each enclosing scope, and a typedef at the last segment
 * is resolved in turn. The inheritance and qualified lookups keep their result and segments in
 * static fields, so a lookup must finish before another starts, and nested lookups restore them.
 */
package com.lorvatro.fit.graph.searcher;

import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javafx.util.Pair;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTQualifiedName;

public final class Searcher {

    /**
     * Match found by the current inheritance search; cleared at the start of each
     * findInInheritanceList call.
     */
    private static AbstractNode resultForFindingInInheritanceList;

    /**
     * First direct child of parent passing every condition, or null; grandchildren are never
     * searched.
     */
    public static <E extends AbstractNode> E findChild(AbstractNode parent, AbstractCondition... conditions) {
        List<E> children = findNodes(parent, false, true, true, conditions);
        if (children.isEmpty()) {
            return null;
        } else {
            return children.get(0);
        }
    }

    /**
     * Direct children passing every condition, in child order.
     */
    public static <E extends AbstractNode> List<E> findChildren(AbstractNode parent, AbstractCondition... conditions) {
        return findNodes(parent, false, true, false, conditions);
    }

    /**
     * Depth-first search below root, excluding root itself; see the private overload for how
     * shouldFindAll limits descent.
     */
    public static <E extends AbstractNode> List<E> findNodes(AbstractNode root, boolean shouldFindAll, AbstractCondition... conditions) {
        return findNodes(root, shouldFindAll, false, false, conditions);
    }

    /**
     * @param root               node whose sub nodes are searched
     * @param shouldFindAll      true to keep searching inside nodes that already match
     * @param justFindChildren   true to search only the direct children
     * @param justFindChild      true to return only the first matching direct child
     * @param conditions         conditions a node must satisfy
     * @param <E>                type of the nodes to find
     * @return                   list of matching nodes
     */

    private static <E extends AbstractNode> List<E> findNodes(AbstractNode root, boolean shouldFindAll, boolean justFindChildren, boolean justFindChild, AbstractCondition... conditions) {
        // Matches are gathered in child order, each followed by the matches found deeper inside
        // it.
        List<AbstractNode> returnList = new ArrayList<>();
        for (AbstractNode child : root.getChildren()) {
            boolean isSatisfied = true;
            for (AbstractCondition condition : conditions) {
                // Conditions are shared objects, so each is retargeted to this child before it is
                // asked; the first failure stops the checks.
                condition.setTarget(child);
                if (!condition.isSatisfied()) {
                    isSatisfied = false;
                    break;
                }
            }

            if (isSatisfied) {
                returnList.add(child);
                if (justFindChild) {
                    return (List<E>) returnList;
                }
            }

            // A match is not descended into unless shouldFindAll is set. Example: for a matching
            // class that holds a matching method, false returns only the class and true returns
            // both.
            boolean shouldCallRecursion = !justFindChild && !justFindChildren && (!isSatisfied || shouldFindAll);
            if (shouldCallRecursion) {
                List<AbstractNode> recursion = findNodes(child, shouldFindAll, justFindChildren, justFindChild, conditions);
                returnList.addAll(recursion);
            }
        }
        return (List<E>) returnList;
    }

    /**
     * Returns the first matching direct child, or builds one. Its name comes from the first
     * NameCondition, empty when there is none, and its class from the first ByClassCondition; with
     * no ByClassCondition nothing is created and null is returned.
     */
    public static AbstractNode findOrCreateChild(AbstractNode parent, NodeCondition... conditions) {
        AbstractNode result = findChild(parent, conditions);
        if (result != null) {
            return result;
        }

        String name = "";
        for (NodeCondition condition : conditions) {
            if (condition instanceof NameCondition) {
                name = ((NameCondition) condition).getName();
                break;
            }
        }

        for (NodeCondition condition : conditions) {
            if (condition instanceof ByClassCondition) {
                ByClassCondition byClassCondition = (ByClassCondition) condition;
                AbstractNode child = byClassCondition.newInstance();
                child.setName(name);
                child.setParent(parent);
                // The new node is linked both ways, with its parent set and itself appended to the
                // parent's children, so later searches see it.
                parent.getChildren().add(child);
                return child;
            }
        }

        return null;
    }

    /**
     *
     * @param node                  node where the search starts
     * @param usingNamespaceNodes   namespaces brought in by using directives
     * @param name                  name of the node to find
     * @param conditions            extra conditions the node must satisfy
     * @return                      the found node, or null
     */
    public static AbstractNode findbyName(AbstractNode node, List<NamespaceNode> usingNamespaceNodes, String name, NodeCondition... conditions) {
        // Any "::" in the name sends it to qualified lookup, so "::Foo" and "a::b" both go there.
        if (name.contains("::")) {
            return findByQualifiedName(node, usingNamespaceNodes, name, conditions);
        } else {
            return findBySimpleName(node, usingNamespaceNodes, name, conditions);
        }
    }

    /**
     *
     * @param node                  node where the search starts
     * @param usingNamespaces       namespaces brought in by using directives
     * @param name                  name of the node to find
     * @param conditions            extra conditions the node must satisfy
     * @return                      the found node, or null
     */
    public static AbstractNode findBySimpleName(AbstractNode node, List<NamespaceNode> usingNamespaces, String name, NodeCondition... conditions) {
        // Lookup order: the enclosing scopes from node upward with their typedefs, then the bases
        // of each of those scopes, then the using namespaces; each stage runs only while nothing
        // has been found.
        Logs.log("findBySimpleName " + node.getName() + "   " + node.getClass() + node.getAbsulutePath().get(0).getName() + "  --   " + name);
        AbstractNode result = null;
        AbstractNode currentParent = node;

        int count = 0;
        // At most 15 iterations run, and an alias rescan of the same level uses one of them.
        while (currentParent != null && result == null && count < 15) {
            //find by name among the children of the current NameSpace or Class
            for (AbstractNode child : currentParent.getChildren()) {
                // No break follows a match, so when several children share the name, the last one
                // passing the conditions wins.
                if (child.getName() != null && child.getName().equals(name)) {
                    boolean isSatisfied = true;
                    for (NodeCondition condition : conditions) {
                        condition.setTarget(child);
                        if (!condition.isSatisfied()) {
                            isSatisfied = false;
                            break;
                        }
                    }

                    if (isSatisfied) {
                        result = child;
                    }
                }
            }

            //find in the typedefs of currentParent
            Iterator<Pair<String, String>> iterator = currentParent.getDictionary().getTypedefList().iterator();
            while (iterator.hasNext()) {
                Pair<String, String> pair = iterator.next();
                // Typedef pairs map the alias, held as the value, to the aliased type, held as the
                // key.
                if (pair.getValue().equals(name)) {
                    if (pair.getKey().contains("::")) {
                        AbstractNode tmp = new AbstractNode();
                        tmp.setParent(currentParent);
                        // A qualified target is resolved from a throwaway child of this scope, so
                        // the lookup starts here; its answer replaces any earlier result, even
                        // with null.
                        result = findByQualifiedName(tmp, usingNamespaces, pair.getKey(), conditions);
                    } else {
                        // search the same level again with the aliased name
                        name = pair.getKey();
                        AbstractNode tmp = new AbstractNode();
                        tmp.setParent(currentParent);
                        currentParent = tmp;
                        break;
                    }
                }
            }

            //go up - to find by name in upper level
            currentParent = currentParent.getParent();
            count++;
        }

        // Reaching the cap is reported on standard output; the search still goes on with the later
        // stages.
        if (count == 15) {
            System.out.println("findBySimpleName StackOverFlow " + node.getName() + " " + node.getClass().getSimpleName() + " " + name);
        }

        //find in InheritanceList
        currentParent = node;
        // Stops below the root, so the topmost node is never searched for bases.
        while (currentParent != null && result == null && currentParent.getParent() != null) {
            result = findInInheritanceList(currentParent, name, conditions);
            currentParent = currentParent.getParent();
        }

        //find in using namespace
        if (result == null && usingNamespaces != null && !usingNamespaces.isEmpty()) {
            for (NamespaceNode usingNamespace : usingNamespaces) {
                if (usingNamespace != null) {
                    for (AbstractNode child : usingNamespace.getChildren()) {
                        // Names of a single character are skipped in using namespaces.
                        if (child != null && child.getName() != null && child.getName().length() > 1 && child.getName().equals(name)) {
                            boolean isSatisfied = true;
                            for (NodeCondition condition : conditions) {
                                condition.setTarget(child);
                                if (!condition.isSatisfied()) {
                                    isSatisfied = false;
                                    break;
                                }
                            }

                            if (isSatisfied) {
                                result = child;
                            }
                        }
                    }

                    //find in using_namespace nodes 'typedef'
                    if (usingNamespace.getDictionary() != null) {
                        Iterator<Pair<String, String>> iterator = usingNamespace.getDictionary().getTypedefList().iterator();
                        while (iterator.hasNext()) {
                            Pair<String, String> pair = iterator.next();
                            // The first alias of name in a using namespace ends the whole search
                            // with a fresh lookup under that namespace, replacing any child
                            // already matched and leaving later namespaces untried.
                            if (pair.getValue().equals(name)) {
                                if (!pair.getKey().contains("::")) {
                                    AbstractNode tmp = new AbstractNode();
                                    tmp.setParent(usingNamespace);
                                    return findBySimpleName(tmp, usingNamespaces, pair.getKey(), conditions);
                                } else {
                                    AbstractNode tmp = new AbstractNode();
                                    tmp.setParent(usingNamespace);
                                    return findByQualifiedName(tmp, usingNamespaces, pair.getKey(), conditions);
                                }
                            }
                        }
                    }
                } else {
                    System.out.println("usingNamespace null");
                }
            }
        }

        return result;
    }

    private static AbstractNode findInInheritanceList(AbstractNode node, String name, NodeCondition... conditions) {
        Logs.log("findInInheritance " + node.getName() + " " + name);
        // Reset so a match from an earlier call is not returned.
        resultForFindingInInheritanceList = null;
        recursiveFindForFindingInInheritanceList(node, name, 0, conditions);
        return resultForFindingInInheritanceList;
    }

    private static void recursiveFindForFindingInInheritanceList(AbstractNode node, String name, int i, NodeCondition... conditions) {
        // Caps the inheritance depth at 15, so any chain of bases ends after 15 steps.
        if (i == 15) {
            System.err.println("findInInheritanceList StackOverFlow " + node.getName() + " " + node.getClass().getSimpleName());
            return;
        }

        for (AbstractNode child : node.getChildren()) {
            if (child.getName() != null && child.getName().equals(name)) {
                boolean isSatisfied = true;
                for (NodeCondition condition : conditions) {
                    condition.setTarget(child);
                    if (!condition.isSatisfied()) {
                        isSatisfied = false;
                        break;
                    }
                }

                if (isSatisfied) {
                    resultForFindingInInheritanceList = child;
                }
            }
        }

        // Bases are only searched while nothing has matched; the edges followed are INHERITANCE
        // dependencies that begin at this node, and the search goes to their end nodes, one level
        // deeper each time.
        if (resultForFindingInInheritanceList == null) {
            node.getDependencyList()
                    .stream()
                    .filter(dependency -> dependency.getType() == Dependency.Type.INHERITANCE && dependency.getBeginNode() == node)
                    .forEach(dependency -> recursiveFindForFindingInInheritanceList(dependency.getEndNode(), name, i + 1, conditions));
        }
    }


    /**
     * Segments of the qualified name being resolved, read by the recursive matcher by index.
     */
    private static List<String> nameList;
    /**
     * Match found by the current qualified lookup; reset at the start of each public call.
     */
    private static AbstractNode resultForFindingByQualifiedName;


    /**

     * @param node                    node where the search starts
     * @param usingNamespaces         namespaces brought in by using directives
     * @param cppastQualifiedName     qualified name of the node to find
     * @param conditions              extra conditions the node must satisfy
     * @return                        the found node, or null
     */
    public static AbstractNode findByQualifiedName(AbstractNode node, List<NamespaceNode> usingNamespaces, CPPASTQualifiedName cppastQualifiedName, NodeCondition... conditions) {
        List<String> names = new ArrayList<>();
        // One entry per child of the qualified name, holding its raw source text.
        for (IASTNode children : cppastQualifiedName.getChildren()) {
            names.add(children.getRawSignature());
        }
        return findByQualifiedName(node, usingNamespaces, names, conditions);
    }

    public static AbstractNode findByQualifiedName(AbstractNode node, List<NamespaceNode> usingNamespaces, List<String> names, NodeCondition... conditions) {
        // names must not be empty, because the last segment is read for the log line.
        Logs.log("findByQualifiedName -1 " + node.getName() + " " + names.get(names.size() - 1));
        resultForFindingByQualifiedName = null;
        nameList = names;

        AbstractNode currentNode = node;
        // Each enclosing scope in turn anchors the full segment path, the innermost first, until
        // one yields a match.
        while (currentNode != null && resultForFindingByQualifiedName == null) {
            recursiveFindForFindingByQualifiedName(currentNode, 0, conditions);
            currentNode = currentNode.getParent();
        }

        if (resultForFindingByQualifiedName == null && usingNamespaces != null && !usingNamespaces.isEmpty()) {
            // Every using namespace is tried, so a match in a later one replaces one from an
            // earlier one.
            usingNamespaces.stream().forEach(usingNamespace -> recursiveFindForFindingByQualifiedName(usingNamespace, 0, conditions));
        }

        return resultForFindingByQualifiedName;
    }

    public static AbstractNode findByQualifiedName(AbstractNode node, List<NamespaceNode> usingNamespaces, String qualifiedName, NodeCondition... conditions) {
        resultForFindingByQualifiedName = null;
        nameList = new ArrayList<>();
        // For example, "std::vector" gives the segments "std" and "vector"; a leading "::" adds no
        // empty segment.
        String[] slits = qualifiedName.replaceFirst("^::", "").split("::");
        nameList.addAll(Arrays.asList(slits));
        Logs.log("findByQualifiedName -2 " + node.getName() + " " + slits[slits.length - 1]);

        AbstractNode currentNode = node;
        while (currentNode != null && resultForFindingByQualifiedName == null) {
            recursiveFindForFindingByQualifiedName(currentNode, 0, conditions);
            currentNode = currentNode.getParent();
        }

        if (resultForFindingByQualifiedName == null && usingNamespaces != null && !usingNamespaces.isEmpty()) {
            // Unlike the list form, namespaces after the first match are skipped.
            usingNamespaces.stream()
                    .filter(usingNamespace -> resultForFindingByQualifiedName == null)
                    .forEach(usingNamespace -> recursiveFindForFindingByQualifiedName(usingNamespace, 0, conditions));
        }

        return resultForFindingByQualifiedName;
    }

    private static void recursiveFindForFindingByQualifiedName(AbstractNode node, int i, NodeCondition... conditions) {
        // All segments matched along the path to this node; it counts only if it also passes the
        // conditions.
        if (i == nameList.size()) {
            boolean isSatisfied = true;
            for (NodeCondition condition : conditions) {
                condition.setTarget(node);
                if (!condition.isSatisfied()) {
                    isSatisfied = false;
                    break;
                }
            }

            if (isSatisfied) {
                resultForFindingByQualifiedName = node;
            }
            return;
        }

        // At the last segment, typedefs of this scope whose alias equals that segment are followed
        // to the aliased type.
        if (i == nameList.size() - 1) {
            node.getDictionary().getTypedefList()
                    .stream()
                    .filter(pair -> pair.getValue().equals(nameList.get(i)))
                    .forEach(pair -> {
                        AbstractNode tmp = new AbstractNode();
                        tmp.setParent(node);
                        // The nested lookup reuses the static segments and result, so both are put
                        // back afterwards, and a target that is not found keeps an earlier match.
                        List<String> names = nameList;
                        AbstractNode found = resultForFindingByQualifiedName;
                        AbstractNode target;
                        if (!pair.getKey().contains("::")) {
                            target = findBySimpleName(tmp, null, pair.getKey(), conditions);
                        } else {
                            target = findByQualifiedName(tmp, null, pair.getKey(), conditions);
                        }
                        nameList = names;
                        resultForFindingByQualifiedName = target != null ? target : found;
                    });
        }

        // Descends into every child named like the current segment. Example: segments "a" and "b"
        // lead from node to its child "a", then to that child's child "b", and index 2 then checks
        // the conditions; among several full matches the last one reached wins.
        if (node.getChildren() != null && i >= 0 && i < nameList.size()) {
            String name = nameList.get(i);
            node.getChildren()
                    .stream()
                    .filter(child -> Objects.equals(child.getName(), name))
                    .forEach(child -> recursiveFindForFindingByQualifiedName(child, i + 1, conditions));
        }

    }
}
