/*
 * Models a typed, weighted edge between two AST graph nodes and registers such edges with the
 * Project singleton. Direct edges take their weight from their Type when setType runs. Indirect
 * edges start from a base dependency's weight and are scaled down once for each parent step
 * between the two nodes. The nested Builder reads the project's registered edges and filters them
 * in three stages: by edge type, by the node kinds at each end, and by whether both ends are in a
 * caller-supplied node list. Finished edges can be ordered by weight and converted to the
 * WDependence model for export.
 */
package com.lorvatro.fit.graph.models.dependences;

import com.lorvatro.fit.graph.models.IGetAstList;
import com.lorvatro.fit.graph.models.IGetWeight;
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
import com.lorvatro.fit.neo4jparser.model.dependence.WDependence;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * Comparable ordering looks only at weight, so two different edges with equal weight compare as 0
 * and a sort treats them as ties.
 */
public class Dependency implements IGetWeight, IGetAstList, Comparable<Dependency> {
	public boolean isRead = false;
	/**
	 * Stays null until a caller sets it; parseCIADependenceToWDependence then falls back to
	 * Average.
	 */
	private TypeWeightGrapeDepenedence typeWeightDependence;

	// Them ham so sanh cho tap hop phu thuoc
	public int compareTo(Dependency other) {
		// Ascending by weight; Float.compare also gives a total order for the infinite weights
		// that memberImpact can produce.
		return Float.compare(this.weight, other.weight);
	}

	/**
	 * Each constant carries a basic weight that setType copies into the dependency's weight.
	 */
	public enum Type {
		USE, MEMBER, INHERITANCE, CONTAINMENT, INVOCATION, OVERRIDE, INDIRECT,CALLBACK;
		private float basicWeight;

		static {
			// Enum constants already exist when this static block runs, so the weights are
			// assigned here. CONTAINMENT gets 2, INHERITANCE 4, INDIRECT 0, and the rest 1.
			USE.setBasicWeight(1);
			MEMBER.setBasicWeight(1);
			INVOCATION.setBasicWeight(1);
			CONTAINMENT.setBasicWeight(2);
			INHERITANCE.setBasicWeight(4);
			OVERRIDE.setBasicWeight(1);
			INDIRECT.setBasicWeight(0);
			CALLBACK.setBasicWeight(1);
		}

		public float getBasicWeight() {
			return basicWeight;
		}

		/**
		 * Private, so only the static block above can assign a basic weight.
		 */
		private void setBasicWeight(float weight) {
			this.basicWeight = weight;
		}
	}

	/**
	 * Every flag starts true, so new Builder(nodes).build() keeps every edge type and every listed
	 * kind pairing, and limits the result only by the node list.
	 */
	public static class Builder {
		private boolean haveContainment = true;
		private boolean haveInheritance = true;
		private boolean haveInvocation = true;
		private boolean haveMember = true;
		private boolean haveOverride = true;
		private boolean haveUse = true;
		private boolean haveInDirect = true;
		private boolean haveCallback = true;
		private boolean haveNamespaceAndNamespace = true;
		private boolean haveNamespaceAndClass = true;
		private boolean haveNamespaceAndFunction = true;
		private boolean haveNamespaceAndVariable = true;

		private boolean haveClassAndNamespace = true;
		private boolean haveClassAndClass = true;
		private boolean haveClassAndFunction = true;
		private boolean haveClassAndVariable = true;

		private boolean haveFunctionAndNamespace = true;
		private boolean haveFunctionAndClass = true;
		private boolean haveFunctionAndFunction = true;
		private boolean haveFunctionAndVariable = true;

		private boolean haveVariableAndNamespace = true;
		private boolean haveVariableAndClass = true;
		private boolean haveVariableAndFunction = true;

		/**
		 * Inclusive lower bound for indirect weights; the default 0 keeps every indirect edge with
		 * a non-negative weight.
		 */
		private float weightHigherIndirect = 0;

		/**
		 * Kept by reference and read only in the last two stages of build, so it must be non-null
		 * whenever some edge survives the kind filter.
		 */
		private List<AbstractNode> lstAbstractNodes;

		public Builder(List<AbstractNode> lstAbstractNodes) {
			super();
			this.lstAbstractNodes = lstAbstractNodes;
		}

		public Builder haveContainment(boolean have) {
			this.haveContainment = have;
			return this;
		}

		public Builder haveInheritance(boolean have) {
			this.haveInheritance = have;
			return this;
		}

		public Builder haveMember(boolean have) {
			this.haveMember = have;
			return this;
		}

		public Builder haveInvocation(boolean have) {
			this.haveInvocation = have;
			return this;
		}

		public Builder haveCallback(boolean have) {
			this.haveCallback = have;
			return this;
		}

		public Builder haveOverride(boolean have) {
			this.haveOverride = have;
			return this;
		}

		public Builder haveUse(boolean have) {
			this.haveUse = have;
			return this;
		}

		public Builder haveNamespaceAndNamespace(boolean have) {
			this.haveNamespaceAndNamespace = have;
			return this;
		}

		public Builder haveNamespaceAndClass(boolean have) {
			this.haveNamespaceAndClass = have;
			return this;
		}

		public Builder haveNamespaceAndFunction(boolean have) {
			this.haveNamespaceAndFunction = have;
			return this;
		}

		public Builder haveNamespaceAndVariable(boolean have) {
			this.haveNamespaceAndVariable = have;
			return this;
		}

		public Builder haveClassAndNamespace(boolean have) {
			this.haveClassAndNamespace = have;
			return this;
		}

		public Builder haveClassAndClass(boolean have) {
			this.haveClassAndClass = have;
			return this;
		}

		public Builder haveClassAndFunction(boolean have) {
			this.haveClassAndFunction = have;
			return this;
		}

		public Builder haveClassAndVariable(boolean have) {
			this.haveClassAndVariable = have;
			return this;
		}

		public Builder haveFunctionAndNamespace(boolean have) {
			this.haveFunctionAndNamespace = have;
			return this;
		}

		public Builder haveFunctionAndClass(boolean have) {
			this.haveFunctionAndClass = have;
			return this;
		}

		public Builder haveFunctionAndFunction(boolean have) {
			this.haveFunctionAndFunction = have;
			return this;
		}

		public Builder haveFunctionAndVariable(boolean have) {
			this.haveFunctionAndVariable = have;
			return this;
		}

		public Builder haveVariableAndNamespace(boolean have) {
			this.haveVariableAndNamespace = have;
			return this;
		}

		public Builder haveVariableAndClass(boolean have) {
			this.haveVariableAndClass = have;
			return this;
		}

		public Builder haveVariableAndFunction(boolean have) {
			this.haveVariableAndFunction = have;
			return this;
		}

		/**
		 * Resets only the fifteen kind-pairing flags; the edge-type flags and the indirect setting
		 * keep whatever was set before.
		 */
		public Builder showAllDependence() {
			this.haveNamespaceAndNamespace = true;
			this.haveNamespaceAndClass = true;
			this.haveNamespaceAndFunction = true;
			this.haveNamespaceAndVariable = true;

			this.haveClassAndNamespace = true;
			this.haveClassAndClass = true;
			this.haveClassAndFunction = true;
			this.haveClassAndVariable = true;

			this.haveFunctionAndNamespace = true;
			this.haveFunctionAndClass = true;
			this.haveFunctionAndFunction = true;
			this.haveFunctionAndVariable = true;

			this.haveVariableAndNamespace = true;
			this.haveVariableAndClass = true;
			this.haveVariableAndFunction = true;
			return this;
		}

		/**
		 * Keeps namespace and class-like pairings plus variable-to-class and turns the rest off.
		 * It overwrites earlier pairing setters, so call individual setters after this preset.
		 */
		public Builder showClassAndNamespace() {
			this.haveNamespaceAndNamespace = true;
			this.haveNamespaceAndClass = true;
			this.haveNamespaceAndFunction = false;
			this.haveNamespaceAndVariable = false;

			this.haveClassAndNamespace = true;
			this.haveClassAndClass = true;
			this.haveClassAndFunction = false;
			this.haveClassAndVariable = false;

			this.haveFunctionAndNamespace = false;
			this.haveFunctionAndClass = false;
			this.haveFunctionAndFunction = false;
			this.haveFunctionAndVariable = false;

			this.haveVariableAndNamespace = false;
			this.haveVariableAndClass = true;
			this.haveVariableAndFunction = false;
			return this;
		}

		/**
		 * Enables namespace, class-like and function pairings in both directions and turns off
		 * every pairing that involves a variable.
		 */
		public Builder showClassAndNamespaceAndFunction() {
			this.haveNamespaceAndNamespace = true;
			this.haveNamespaceAndClass = true;
			this.haveNamespaceAndFunction = true;
			this.haveNamespaceAndVariable = false;

			this.haveClassAndNamespace = true;
			this.haveClassAndClass = true;
			this.haveClassAndFunction = true;
			this.haveClassAndVariable = false;

			this.haveFunctionAndNamespace = true;
			this.haveFunctionAndClass = true;
			this.haveFunctionAndFunction = true;
			this.haveFunctionAndVariable = false;

			this.haveVariableAndNamespace = false;
			this.haveVariableAndClass = false;
			this.haveVariableAndFunction = false;
			return this;
		}

		/**
		 * Sets the flag and the threshold together. For example, a threshold of 0.5 keeps an
		 * indirect edge of weight 0.5 and drops one of 0.25.
		 */
		public Builder haveInDirect(boolean b, float weight) {
			this.haveInDirect = b;
			this.weightHigherIndirect = weight;
			return this;
		}

		/**
		 * Reports whether either endpoint finds this dependency through its own dependency-list
		 * search.
		 */
		private boolean isFoundWhenSearchDependencesForGraphOfTwoNode(Dependency dependency) {
			if (dependency.getBeginNode().isFoundWhenSearchdependencyList(dependency)
					|| dependency.getEndNode().isFoundWhenSearchdependencyList(dependency))
				return true;
			else {
				return false;
			}
		}

		/**
		 * Pipeline: select by edge type into data, select by node-kind pair into outputLayer1,
		 * then keep edges whose begin node is in the list (outputLayer2) and whose end node is too
		 * (outputLayer3).
		 */
		public List<Dependency> build() {
			List<Dependency> data = new ArrayList<>();
			List<Dependency> outputLayer1 = new ArrayList<>();
			List<Dependency> outputLayer2 = new ArrayList<>();
			List<Dependency> direct = Project.getInstance().getDirectDependencies();
			// A dependency has a single type, so at most one of these tests matches and each
			// direct edge is added once. No test checks INDIRECT, so a direct-list edge of that
			// type is never selected here.
			for (Dependency d : direct) {
				if (isTypeDependence(d, this.haveContainment, Type.CONTAINMENT))
					data.add(d);
				if (isTypeDependence(d, this.haveInheritance, Type.INHERITANCE))
					data.add(d);
				if (isTypeDependence(d, this.haveInvocation, Type.INVOCATION))
					data.add(d);
				if (isTypeDependence(d, this.haveMember, Type.MEMBER))
					data.add(d);
				if (isTypeDependence(d, this.haveOverride, Type.OVERRIDE))
					data.add(d);
				if (isTypeDependence(d, this.haveUse, Type.USE))
					data.add(d);
				if (isTypeDependence(d, this.haveCallback, Type.CALLBACK))
					data.add(d);
			}
			// Indirect edges come from a separate project list and bypass the type flags; only the
			// haveInDirect flag and the weight threshold decide them.
			if (this.haveInDirect) {
				List<Dependency> inDirect = Project.getInstance().getIndirectDependencies();
				for (Dependency d : inDirect) {
					if (d.getWeight() >= this.weightHigherIndirect) {
						data.add(d);
					}
				}
			}

			// Lay phu thuoc giua node va node
			for (Dependency d : data) {
				// The else-if chain stops at the first matching branch, so each edge is added at
				// most once. Pairs that no branch lists are dropped: any variable-to-variable
				// edge, and any edge between two class-like kinds with no ClassNode on either
				// side, such as StructNode to StructNode.
				if (isDependence(d, this.haveNamespaceAndNamespace, NamespaceNode.class, NamespaceNode.class)) {
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveNamespaceAndClass, NamespaceNode.class, ClassNode.class)
						|| isDependence(d, this.haveNamespaceAndClass, NamespaceNode.class, EnumerationNode.class)
						|| isDependence(d, this.haveNamespaceAndClass, NamespaceNode.class, UnionNode.class)
						|| isDependence(d, this.haveNamespaceAndClass, NamespaceNode.class, StructNode.class)) {
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveNamespaceAndFunction, NamespaceNode.class, FunctionNode.class)
						|| isDependence(d, this.haveNamespaceAndFunction, NamespaceNode.class, FunctionPointer.class)) {
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveNamespaceAndVariable, NamespaceNode.class, VariableNode.class)) {
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveClassAndNamespace, ClassNode.class, NamespaceNode.class)
						|| isDependence(d, this.haveClassAndNamespace, EnumerationNode.class, NamespaceNode.class)
						|| isDependence(d, this.haveClassAndNamespace, UnionNode.class, NamespaceNode.class)
						|| isDependence(d, this.haveClassAndNamespace, StructNode.class, NamespaceNode.class)) {
					// Enumeration, union and struct nodes share the class flags with ClassNode
					// throughout this chain, and FunctionPointer shares the function flags with
					// FunctionNode.
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveClassAndClass, ClassNode.class, ClassNode.class)
						|| isDependence(d, this.haveClassAndClass, ClassNode.class, EnumerationNode.class)
						|| isDependence(d, this.haveClassAndClass, ClassNode.class, UnionNode.class)
						|| isDependence(d, this.haveClassAndClass, ClassNode.class, StructNode.class)
						|| isDependence(d, this.haveClassAndClass, EnumerationNode.class, ClassNode.class)
						|| isDependence(d, this.haveClassAndClass, UnionNode.class, ClassNode.class)
						|| isDependence(d, this.haveClassAndClass, StructNode.class, ClassNode.class)) {
					// Every pair in this branch has ClassNode on at least one side; pairs like
					// EnumerationNode to UnionNode fall through every branch.
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveClassAndFunction, ClassNode.class, FunctionNode.class)
						|| isDependence(d, this.haveClassAndFunction, EnumerationNode.class, FunctionNode.class)
						|| isDependence(d, this.haveClassAndFunction, UnionNode.class, FunctionNode.class)
						|| isDependence(d, this.haveClassAndFunction, StructNode.class, FunctionNode.class)
						|| isDependence(d, this.haveClassAndFunction, ClassNode.class, FunctionPointer.class)
						|| isDependence(d, this.haveClassAndFunction, EnumerationNode.class, FunctionPointer.class)
						|| isDependence(d, this.haveClassAndFunction, UnionNode.class, FunctionPointer.class)
						|| isDependence(d, this.haveClassAndFunction, StructNode.class, FunctionPointer.class)) {
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveClassAndVariable, ClassNode.class, VariableNode.class)
						|| isDependence(d, this.haveClassAndVariable, EnumerationNode.class, VariableNode.class)
						|| isDependence(d, this.haveClassAndVariable, UnionNode.class, VariableNode.class)
						|| isDependence(d, this.haveClassAndVariable, StructNode.class, VariableNode.class)) {
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveFunctionAndNamespace, FunctionNode.class, NamespaceNode.class)
						|| isDependence(d, this.haveFunctionAndNamespace, FunctionPointer.class, NamespaceNode.class)) {
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveFunctionAndClass, FunctionNode.class, ClassNode.class)
						|| isDependence(d, this.haveFunctionAndClass, FunctionNode.class, EnumerationNode.class)
						|| isDependence(d, this.haveFunctionAndClass, FunctionNode.class, UnionNode.class)
						|| isDependence(d, this.haveFunctionAndClass, FunctionNode.class, StructNode.class)
						|| isDependence(d, this.haveFunctionAndClass, FunctionPointer.class, ClassNode.class)
						|| isDependence(d, this.haveFunctionAndClass, FunctionPointer.class, EnumerationNode.class)
						|| isDependence(d, this.haveFunctionAndClass, FunctionPointer.class, UnionNode.class)
						|| isDependence(d, this.haveFunctionAndClass, FunctionPointer.class, StructNode.class)) {
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveFunctionAndFunction, FunctionNode.class, FunctionNode.class)
						|| isDependence(d, this.haveFunctionAndFunction, FunctionPointer.class, FunctionPointer.class)
						|| isDependence(d, this.haveFunctionAndFunction, FunctionPointer.class, FunctionNode.class)
						|| isDependence(d, this.haveFunctionAndFunction, FunctionNode.class, FunctionPointer.class)) {
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveFunctionAndVariable, FunctionNode.class, VariableNode.class)
						|| isDependence(d, this.haveFunctionAndVariable, FunctionPointer.class, VariableNode.class)) {
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveVariableAndNamespace, VariableNode.class, NamespaceNode.class)) {
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveVariableAndClass, VariableNode.class, ClassNode.class)
						|| isDependence(d, this.haveVariableAndClass, VariableNode.class, EnumerationNode.class)
						|| isDependence(d, this.haveVariableAndClass, VariableNode.class, UnionNode.class)
						|| isDependence(d, this.haveVariableAndClass, VariableNode.class, StructNode.class)) {
					outputLayer1.add(d);
				} else if (isDependence(d, this.haveVariableAndFunction, VariableNode.class, FunctionNode.class)
						|| isDependence(d, this.haveVariableAndFunction, VariableNode.class, FunctionPointer.class)) {
					outputLayer1.add(d);
				}
			}
			// Keep only dependencies whose begin and end nodes are in the given node list
			for (Dependency dependency : outputLayer1) {
				// Adds the edge once for each list entry equal to its begin node, so duplicate
				// entries duplicate output. For example, with the list [A, A, B], an edge A->B
				// appears twice in outputLayer2 and still twice in outputLayer3.
				for (AbstractNode absNode : lstAbstractNodes) {
					if (dependency.getBeginNode().equals(absNode)) {
						outputLayer2.add(dependency);
					}
				}
			}
			List<Dependency> outputLayer3 = new ArrayList<>();
			for (Dependency dependency : outputLayer2) {
				// Same test applied to the end node; the cost is edges times nodes for each stage.
				for (AbstractNode absNode : lstAbstractNodes) {
					if (dependency.getEndNode().equals(absNode)) {
						outputLayer3.add(dependency);
					}
				}
			}
			return outputLayer3;
		}

		/**
		 * Compares simple class names rather than Class objects, so a subclass with its own name
		 * matches no pairing. A false flag short-circuits to false without touching the nodes.
		 */
		private boolean isDependence(Dependency d, boolean have, Class begin, Class end) {
			if (have) {
				return d.getBeginNode().getClass().getSimpleName().equals(begin.getSimpleName())
						&& d.getEndNode().getClass().getSimpleName().equals(end.getSimpleName());
			} else {
				return false;
			}
		}

		/**
		 * equals on a null type would throw NullPointerException. Edges built through setType
		 * always carry a type.
		 */
		private boolean isTypeDependence(Dependency d, boolean have, Type typeDependence) {
			if (have) {
				return d.getType().equals(typeDependence);
			} else {
				return false;
			}
		}
	}

	/**
	 * Assigned only through setTypeWeightDependence; when it is unset, export falls back to
	 * Average.
	 */
	public static enum TypeWeightGrapeDepenedence {
		Low, Average, High;
	}

	public TypeWeightGrapeDepenedence getTypeWeightDependence() {
		return typeWeightDependence;
	}

	public void setTypeWeightDependence(TypeWeightGrapeDepenedence typeWeightDependence) {
		this.typeWeightDependence = typeWeightDependence;
	}

	// Dang ky lien ket truc tiep giua hai node
	public static Dependency createDirectDependency(AbstractNode beginNode, AbstractNode endNode, Type type,
			IASTNode ast) {
		// Wraps the single AST node in a set and delegates, so both overloads share one
		// registration path.
		Set<IASTNode> asts = new HashSet<>();
		asts.add(ast);
		return createDirectDependency(beginNode, endNode, type, asts);
	}

	public static Dependency createDirectDependency(AbstractNode beginNode, AbstractNode endNode, Type type,
			Set<IASTNode> astList) {
		// setType runs first and seeds the weight from the type's basic weight, so a direct edge's
		// weight is its type weight.
		Dependency dependency = new Dependency().setType(type).setBeginNode(beginNode).setEndNode(endNode)
				.addAst(astList);

		// Only when the project hands back this very instance (identity check) do both endpoints
		// record the edge and the caller receive it. Any other result returns null, so callers
		// must handle null.
		Dependency d = Project.getInstance().safelyAddDependency(dependency);
		if (d == dependency) {
			beginNode.addDependency(dependency);
			endNode.addDependency(dependency);
			return dependency;
		}
		return null;
	}

	// Dang ky lien ket gian tiep giua hai node
	public static Dependency createInDirectDependency(AbstractNode beginNode, AbstractNode endNode,
			Dependency baseDependency) {
		// setType sets the weight to 0 (INDIRECT's basic weight) and setWeight then replaces it
		// with the base weight; reversing the two calls would leave every indirect edge at 0.
		Dependency dependency = new Dependency().setType(Type.INDIRECT).setBeginNode(beginNode).setEndNode(endNode)
				.setWeight(baseDependency.weight);
		// Records the edge it was derived from and copies that edge's AST nodes into its own set.
		dependency.baseDependencies.add(baseDependency);
		dependency.getAstList().addAll(baseDependency.getAstList());
		// Walks up from the base edge's end node until reaching endNode, multiplying the weight by
		// memberImpact at each step. Example: the base is an INVOCATION of method m (weight 1),
		// m's class C has two MEMBER edges of weight 1 (factor 1/2), and C's namespace N has two
		// CONTAINMENT edges of weight 2 (factor 1/4); with endNode N the weight is 1 × 0.5 × 0.25
		// = 0.125. If endNode equals the base's end node, the loop never runs.
		AbstractNode node = baseDependency.endNode;
		while (node != endNode) {
			dependency.setWeight(dependency.getWeight() * memberImpact(node));
			node = node.getParent();
		}
		// Unlike createDirectDependency, this returns whatever the project hands back, and updates
		// the endpoint lists directly through getDependencyList only when that is the new
		// instance.
		Dependency d = Project.getInstance().safelyAddDependency(dependency);
		if (d == dependency) {
			d.getBeginNode().getDependencyList().add(d);
			d.getEndNode().getDependencyList().add(d);
		}
		return d;

	}

	/**
	 * Returns 1 divided by the total weight of MEMBER or CONTAINMENT edges that start at node's
	 * parent. If there are none, float division of 1 by 0 gives positive infinity rather than
	 * throwing.
	 */
	private static float memberImpact(AbstractNode node) {
		AbstractNode parent = node.getParent();
		float total = 0;
		for (Dependency dependency : parent.getDependencyList()) {
			if ((dependency.getType() == Dependency.Type.MEMBER || dependency.getType() == Dependency.Type.CONTAINMENT)
					&& dependency.beginNode == parent) {
				total += dependency.getWeight();
			}
		}
		return 1.0f / total;
	}

	/**
	 * Holds the edges an indirect dependency was derived from; it stays empty for direct edges.
	 */
	private List<Dependency> baseDependencies = new ArrayList<>();
	private String details;
	private float weight;
	private AbstractNode beginNode;
	private AbstractNode endNode;
	private Type type;
	/**
	 * Final and a set, so repeated AST nodes collapse. getAstList exposes this live set, which
	 * createInDirectDependency fills in place.
	 */
	private final Set<IASTNode> astList;

	public Dependency() {
		astList = new HashSet<>();
	}

	public boolean hasBeginNode() {
		return beginNode != null;
	}

	public boolean hasEndNode() {
		return endNode != null;
	}

	public Set<IASTNode> getAstList() {
		return astList;
	}

	public float getWeight() {
		return weight;
	}

	public Dependency setWeight(float weight) {
		this.weight = weight;
		return this;
	}

	public Type getType() {
		return type;
	}

	public Dependency setType(Type type) {
		this.type = type;
		// Overwrites any earlier weight, so call setWeight after setType to keep a custom value.
		setWeight(type.getBasicWeight());
		return this;
	}

	public String getDetails() {
		return details;
	}

	public Dependency setDetails(String details) {
		this.details = details;
		return this;
	}

	public List<Dependency> getBaseDependencies() {
		return baseDependencies;
	}

	public void setBaseDependencies(List<Dependency> baseDependencies) {
		this.baseDependencies = baseDependencies;
	}

	public int getId() {
		// indexOf calls equals(Object), which this class does not override, so the position is
		// found by identity. The result is -1 for an unregistered edge, the search is linear, and
		// the id shifts if earlier entries are removed.
		return Project.getInstance().getDependencies().indexOf(this);
	}

	public AbstractNode getBeginNode() {
		return beginNode;
	}

	public Dependency setBeginNode(AbstractNode beginNode) {
		this.beginNode = beginNode;
		return this;
	}

	public AbstractNode getEndNode() {
		return endNode;
	}

	public Dependency setEndNode(AbstractNode endNode) {
		this.endNode = endNode;
		return this;
	}

	public Dependency addAst(Set<IASTNode> astList) {
		this.astList.addAll(astList);
		return this;
	}

	public boolean equals(Dependency other) {
		// An overload rather than equals(Object): it compares endpoints by identity plus type and
		// is chosen only when the argument's static type is Dependency.
		return beginNode == other.beginNode && endNode == other.endNode && type == other.type;
	}

	public Dependency addAst(IASTNode ast) {
		this.astList.add(ast);
		return this;
	}

	public String toString() {
		// Renders as (begin, TYPE, end) using the nodes' own toString.
		return "(" + beginNode + ", " + type + ", " + endNode + ")";
	}

	/**
	 * Chuyen doi phu thuoc CIA sang phu thuoc cua cong nghe Neo4J
	 * 
	 * @return WDependence
	 */
	public WDependence parseCIADependenceToWDependence() {
		WDependence wDependence = new WDependence();
		wDependence.setType(this.getType().toString());
		wDependence.setId_NodeStart(this.getBeginNode().getId());
		wDependence.setId_NodeEnd(this.getEndNode().getId());
		wDependence.setWeight(this.getWeight());
		// Goes through getId, so each export does a linear search of the project's dependency
		// list.
		wDependence.setId(this.getId());
		TypeWeightGrapeDepenedence t = this.getTypeWeightDependence();
		// When no weight class was assigned, this logs the edge to standard error and exports
		// Average instead of failing.
		if (t != null) {
			wDependence.setTypeWeight(this.getTypeWeightDependence().toString());
		} else {
			System.err.println("TypeWeightGrapeDepenedence is NULL " + this.getBeginNode().getName() + " "
					+ this.getEndNode() + " " + this.getType());
			wDependence.setTypeWeight(TypeWeightGrapeDepenedence.Average.toString());
		}
		return wDependence;

	}

}
