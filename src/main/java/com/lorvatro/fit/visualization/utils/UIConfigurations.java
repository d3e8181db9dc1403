/*
 * Holds global display settings and the filter that decides which tree nodes are visible. Filter
 * keeps a list of on/off flags indexed by FilterConstants ordinals, plus two minimum-weight
 * thresholds. Its shouldShow overloads dispatch on node kind and find the vertex an edge belongs
 * to. An item is hidden when the master switch, any matching category switch or the weight
 * threshold rejects it. Nothing is cached, so changes to the flags or thresholds take effect on
 * the next shouldShow call.
 */
package com.lorvatro.fit.visualization.utils;

import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.EnumerationNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.FunctionPointer;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;
import com.lorvatro.fit.graph.models.ast.StructNode;
import com.lorvatro.fit.graph.models.ast.UnionNode;
import com.lorvatro.fit.graph.models.ast.VariableNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.visualization.newmodels.CustomMutableTreeNode;
import com.lorvatro.fit.visualization.newmodels.Edge;
import com.lorvatro.fit.visualization.newmodels.Vertex;

import java.util.Arrays;
import java.util.List;

public final class UIConfigurations {

    public static final boolean DEBUG = false;
    public static final float TREE_WIDTH_PROPORTION = 1.0f / 3;
    public static final float CODE_WIDTH_PROPORTION = 0.5f;

    public static final class Filter {

        /**
         * Flag i belongs to the FilterConstants constant with ordinal i, so the 21 entries must
         * match the enum in count and order. Arrays.asList gives a fixed-size list: set() can
         * toggle a flag, but add or remove throws.
         */
        public static final List<Boolean> LIST;

        static {
            // Every flag starts true, so no category is hidden until a caller switches one off.
            Boolean temp[] = new Boolean[]{
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true};
            LIST = Arrays.asList(temp);
        }

        /**
         * Vertices with weight strictly below this are hidden, except the project root; at 0 only
         * negative weights are filtered.
         */
        public static int NODE_WEIGHT_RANGE = 0;
        /**
         * Threshold for dependencies, with no root exemption: at 3, an edge of weight 2 is hidden
         * and one of weight 3 is shown.
         */
        public static int DEPENDENCY_WEIGHT_RANGE = 0;

        /**
         * Only the ordinals are used, as indexes into LIST, so reordering or inserting a constant
         * shifts which flag each check reads.
         */
        enum FilterConstants {
            SHOULD_SHOW_DEPENDENCY,
            SHOULD_SHOW_ACTIVE_DEPENDENCY,
            SHOULD_SHOW_PASSIVE_DEPENDENCY,
            SHOULD_SHOW_DIRECT_DEPENDENCY,
            SHOULD_SHOW_CALLBACK_DEPENDENCY,
            SHOULD_SHOW_CONTAINMENT_DEPENDENCY,
            SHOULD_SHOW_INHERITANCE_DEPENDENCY,
            SHOULD_SHOW_INVOCATION_DEPENDENCY,
            SHOULD_SHOW_MEMBER_DEPENDENCY,
            SHOULD_SHOW_OVERRIDE_DEPENDENCY,
            SHOULD_SHOW_USE_DEPENDENCY,
            SHOULD_SHOW_INDIRECT_DEPENDENCY,
            SHOULD_SHOW_NODE,
            SHOULD_SHOW_CLASS_NODE,
            SHOULD_SHOW_FUNCTION_NODE,
            SHOULD_SHOW_FUNCTION_POINTER_NODE,
            SHOULD_SHOW_NAMESPACE_NODE,
            SHOULD_SHOW_VARIABLE_NODE,
            SHOULD_SHOW_ENUMERATION_NODE,
            SHOULD_SHOW_STRUCT_NODE,
            SHOULD_SHOW_UNION_NODE
        }

        /**
         * The target is the edge's grandparent. An Edge sits under a DependencyList, which sits
         * under the Vertex owning that list, so active and passive are judged relative to that
         * node.
         */
        public static boolean shouldShow(Edge edge) {
            return shouldShow(edge.getUserObject(),
                    edge.getImmutableParent().getImmutableParent().getUserObject());
        }

        public static boolean shouldShow(Vertex vertex) {
            return shouldShow(vertex.getUserObject());
        }

        /**
         * Only Edge and Vertex nodes are filtered; any other tree node, such as a dependency list
         * or a shell, is shown.
         */
        public static boolean shouldShow(CustomMutableTreeNode node) {
            if (node instanceof Edge) {
                return shouldShow((Edge) node);
            } else if (node instanceof Vertex) {
                return shouldShow((Vertex) node);
            } else {
                return true;
            }
        }

        public static boolean shouldShow(Dependency d, AbstractNode target) {
            // Reference comparisons: a self-dependency counts as both active and passive, so
            // switching off either flag hides it.
            boolean isActive = d.getBeginNode() == target;
            boolean isPassive = d.getEndNode() == target;

            boolean isCallback = d.getType() == Dependency.Type.CALLBACK;
            boolean isContainment = d.getType() == Dependency.Type.CONTAINMENT;
            boolean isInheritance = d.getType() == Dependency.Type.INHERITANCE;
            boolean isInvocation = d.getType() == Dependency.Type.INVOCATION;
            boolean isMember = d.getType() == Dependency.Type.MEMBER;
            boolean isOverride = d.getType() == Dependency.Type.OVERRIDE;
            boolean isUse = d.getType() == Dependency.Type.USE;

            // CALLBACK and INDIRECT are left out, so the direct switch never affects them.
            boolean isDirect = isContainment
                    || isInheritance
                    || isInvocation
                    || isMember
                    || isOverride
                    || isUse;

            boolean isIndirect = d.getType() == Dependency.Type.INDIRECT;
            boolean isUnderWeight = d.getWeight() < DEPENDENCY_WEIGHT_RANGE;

            // Any true term hides the dependency. For example, with the containment flag off, a
            // CONTAINMENT dependency is hidden even while the direct flag is on.
            boolean shouldHidden = !LIST.get(FilterConstants.SHOULD_SHOW_DEPENDENCY.ordinal())
                    || isActive && !LIST.get(FilterConstants.SHOULD_SHOW_ACTIVE_DEPENDENCY.ordinal())
                    || isPassive && !LIST.get(FilterConstants.SHOULD_SHOW_PASSIVE_DEPENDENCY.ordinal())
                    || isDirect && !LIST.get(FilterConstants.SHOULD_SHOW_DIRECT_DEPENDENCY.ordinal())
                    || isCallback && !LIST.get(FilterConstants.SHOULD_SHOW_CALLBACK_DEPENDENCY.ordinal())
                    || isContainment && !LIST.get(FilterConstants.SHOULD_SHOW_CONTAINMENT_DEPENDENCY.ordinal())
                    || isInheritance && !LIST.get(FilterConstants.SHOULD_SHOW_INHERITANCE_DEPENDENCY.ordinal())
                    || isInvocation && !LIST.get(FilterConstants.SHOULD_SHOW_INVOCATION_DEPENDENCY.ordinal())
                    || isMember && !LIST.get(FilterConstants.SHOULD_SHOW_MEMBER_DEPENDENCY.ordinal())
                    || isOverride && !LIST.get(FilterConstants.SHOULD_SHOW_OVERRIDE_DEPENDENCY.ordinal())
                    || isUse && !LIST.get(FilterConstants.SHOULD_SHOW_USE_DEPENDENCY.ordinal())
                    || isIndirect && !LIST.get(FilterConstants.SHOULD_SHOW_INDIRECT_DEPENDENCY.ordinal())
                    || isUnderWeight;
            return !shouldHidden;
        }

        public static boolean shouldShow(AbstractNode node) {
            // Exact class comparison, so a subclass of these types matches no type switch and is
            // filtered only by the master switch and weight.
            boolean isClass = node.getClass() == ClassNode.class;
            boolean isFunction = node.getClass() == FunctionNode.class;
            boolean isFunctionPointer = node.getClass() == FunctionPointer.class;
            boolean isNamespace = node.getClass() == NamespaceNode.class;
            boolean isVariable = node.getClass() == VariableNode.class;
            boolean isEnumeration = node.getClass() == EnumerationNode.class;
            boolean isStruct = node.getClass() == StructNode.class;
            boolean isUnion = node.getClass() == UnionNode.class;

            boolean isUnderWeight = node.getWeight() < NODE_WEIGHT_RANGE;
            boolean isProjectNode = node == Project.getInstance().getRoot();

            // The project root is exempt only from the weight test; the master switch or its type
            // switch still hide it.
            boolean shouldHidden
                    = !LIST.get(FilterConstants.SHOULD_SHOW_NODE.ordinal())
                    || isClass && !LIST.get(FilterConstants.SHOULD_SHOW_CLASS_NODE.ordinal())
                    || isFunction && !LIST.get(FilterConstants.SHOULD_SHOW_FUNCTION_NODE.ordinal())
                    || isFunctionPointer && !LIST.get(FilterConstants.SHOULD_SHOW_FUNCTION_POINTER_NODE.ordinal())
                    || isNamespace && !LIST.get(FilterConstants.SHOULD_SHOW_NAMESPACE_NODE.ordinal())
                    || isVariable && !LIST.get(FilterConstants.SHOULD_SHOW_VARIABLE_NODE.ordinal())
                    || isEnumeration && !LIST.get(FilterConstants.SHOULD_SHOW_ENUMERATION_NODE.ordinal())
                    || isStruct && !LIST.get(FilterConstants.SHOULD_SHOW_STRUCT_NODE.ordinal())
                    || isUnion && !LIST.get(FilterConstants.SHOULD_SHOW_UNION_NODE.ordinal())
                    || isUnderWeight && !isProjectNode;
            return !shouldHidden;
        }
    }

}
