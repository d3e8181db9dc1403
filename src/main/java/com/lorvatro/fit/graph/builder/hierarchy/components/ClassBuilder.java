package com.lorvatro.fit.graph.builder.hierarchy.components;

import com.lorvatro.fit.graph.analyser.components.TypedefAnalyser;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.EnumerationNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.StructNode;
import com.lorvatro.fit.graph.models.ast.TypedefNode;
import com.lorvatro.fit.graph.models.ast.UnionNode;
import com.lorvatro.fit.graph.models.ast.VariableNode;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTEnumerationSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTSimpleDeclaration;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTUsingDirective;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTVisibilityLabel;

/**
 * This class contains method to build ClassNode as well as StructNode from IASTNode
 *
 */
public class ClassBuilder {
	
	/**
	 * Visibility codes stored on FunctionNode; members before any label get PROTECT.
	 */
	public static final int PRIVATE = 0;
	public static final int PUBLIC = 1;
	protected static final int PROTECT = 2;
	
	/** just a temp variable for unique names*/
	public static int id = 100000;
	
	/** iastnode to read from*/
	private IASTNode node;
	/** parent of the hierarachy node*/
	private AbstractNode parent;
	
	/**
	 * constructor
	 * @param node node to read from
	 * @param parent parent of node
	 */
	public ClassBuilder(IASTNode node, AbstractNode parent) {
		this.node = node;
	    this.parent = parent;
	}
	
	/**
	 * check if node is a classnode or a structnode or not
	 * @param node node to be checked
	 * @return true if it is, otherwise return false
	 */
	static public boolean isClass(IASTNode node) {
		// Enumerations count as classes, and build returns an EnumerationNode for them. A simple
		// declaration is assumed to have at least one child.
		if(EnumerationNode.Builder.isEnum(node))
			return true;
		if(node instanceof CPPASTSimpleDeclaration)
			if(node.getChildren()[0] instanceof CPPASTCompositeTypeSpecifier){
				return true;
			}
		return false;
	}
	
	/**
	 * methos set visibility state to correct type
	 * @param visi visibility node to be read from
	 * @return  visibility state of cpp scripting language
	 */
	public int setVisibility(CPPASTVisibilityLabel visi) {
		
		// Substring match on the raw label, with public checked first; any other label, private
		// included, maps to PRIVATE.
		if(visi.getRawSignature().matches("(.*)public(.*)"))
			return PUBLIC;
		if(visi.getRawSignature().matches("(.*)protected(.*)"))
			return PROTECT;
		return PRIVATE;
	}
	
	/**
	 * build method reading from iastnode to abstractnode
	 * @return ClassNode or StructNode
	 */
	public ClassNode build() {
		/** variables for laregr scope build*/
		ClassNode classNode = null;
		
		/** get type by searching for names start from the first charater to '{' character (that means the word class/struct are before this character)*/
		String type = " "+node.getChildren()[0].getRawSignature().split("\\{")[0].replaceAll("\\n", " ") + " ";
		// Spaces pad both ends so a keyword counts only as a whole word: "struct S " becomes "
		// struct S  ", which contains " struct " but not " class ". The order of checks is enum
		// (so "enum class" stays an enum), class, struct, union, then ClassNode.
		if(EnumerationNode.Builder.isEnum(node)) {
			CPPASTSimpleDeclaration simpleDeclaration = (CPPASTSimpleDeclaration) node;
			// Enums return early, so the loop below never reads their members.
			return EnumerationNode.Builder.build((CPPASTEnumerationSpecifier) simpleDeclaration.getDeclSpecifier(), parent);
		}else
		if(type.contains(" class ")) {
			classNode = new ClassNode();
		}else 
		if(type.contains(" struct ")) {
			classNode = new StructNode();
		}else
		if(type.contains(" union ")) {
			classNode = new UnionNode();
		}else {
			classNode = new ClassNode();
		}
		
		classNode.setParent(parent);
		classNode.addAst(node);
		
		/** add parent's using namespace information to node*/
		classNode.getDictionary().addAllUsingNamespace(parent.getDictionary());
		
		/**  set name to node*/
		String name = node.getChildren()[0].getChildren()[0].getRawSignature();
		// A name with no letter or digit, as in an anonymous struct, becomes "N" plus the counter,
		// e.g. N100000, and the counter advances.
		if(!name.matches(".*[a-zA-Z0-9].*"))
			name = "N" + (id ++);
		classNode.setName(name);
		
		/** set state to node for creating later functionNode*/
		int stateOfFunction = PROTECT;
				
		/** reform children for read and extract information*/
		IASTNode child = node.getChildren()[0];
		List<AbstractNode> children = new ArrayList<>();
		
		/** euristic search body component that match the format*/
		for(int pos = 1; pos < child.getChildren().length; pos ++) {
			
			// Index 0 is the name read above, so members start at 1.
			IASTNode member = child.getChildren()[pos];
			/** get state of funciton*/
			if(member instanceof CPPASTVisibilityLabel) {
				// The label affects only functions after it; variables and nested types get no
				// visibility.
				stateOfFunction = setVisibility((CPPASTVisibilityLabel) member);
			}
			/** try reading the method to find out if there is any enumeration/struct/class insode class*/
			if(isClass(member)) {
				// Nested types are built recursively with this node as parent, so they inherit its
				// using namespaces.
				ClassBuilder builder = new ClassBuilder(member, classNode);
				ClassNode nestedClass = builder.build();
				if(nestedClass != null)
					children.add(nestedClass);
			}
			
			/** try reading method to find out if there is any method inside*/
			if(FunctionBuilder.isFunction(member)) {
				FunctionBuilder builder = new FunctionBuilder(member, classNode);
				FunctionNode functionNode = builder.build();
				if(functionNode != null) {
					functionNode.setVisibility(stateOfFunction);
					children.add(functionNode);
				}
			}
			/** try reading information for template declaration*/
			if(TemplateBuilder.isTemplate(member)) {
				TemplateBuilder builder = new TemplateBuilder(member, classNode);
				AbstractNode templateNode = builder.build();
				if(templateNode != null)
					children.add(templateNode);
			}
			/** try searching for varialbe node*/
			if(VariableNodeBuilder.isVariable(member)) {
					VariableNodeBuilder builder = new VariableNodeBuilder(member, classNode);
					List<VariableNode> variableNodes = builder.build();
					if(variableNodes != null)
						children.addAll(variableNodes);
			}
			
			/** try reading information for typedef inside class*/
			if(TypedefNode.Builder.isTypedef(member)) {
				Pair<String, String> tmp = new TypedefAnalyser().build(member);
				if(tmp != null)
					classNode.getDictionary().addTypedef(tmp);
			}
			
			/** try find and add all using namespace*/
			if(member instanceof CPPASTUsingDirective) {
				String namespace = member.getChildren()[0].getRawSignature();
				if(namespace != null)
					classNode.getDictionary().addNamespaceUse(namespace);
			}
		}
		// Appended to any children the node already has.
		classNode.getChildren().addAll(children);
		return classNode;
	}
	
	/**
	 * get general id
	 * @return id
	 */
	static public int getID() {
		// Returns the current value and then advances; shares the counter with generated class
		// names.
		return id ++;
	}
	
}
