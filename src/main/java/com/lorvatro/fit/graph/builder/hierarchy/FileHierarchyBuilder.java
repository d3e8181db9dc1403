/*
 * Turns one parsed C++ translation unit into a file-level hierarchy node named after the file.
 * Each top-level declaration is passed to the component builders, which return namespace,
 * function, class, template and variable nodes that become the file node's children. Using
 * directives and typedefs are not children; they go into the file node's dictionary instead. The
 * file node is handed to each builder as parent, so a builder that copies the parent's dictionary,
 * as ClassBuilder does, sees only the using directives read before its declaration.
 */
package com.lorvatro.fit.graph.builder.hierarchy;

import com.lorvatro.fit.graph.analyser.components.TypedefAnalyser;
import com.lorvatro.fit.graph.builder.hierarchy.components.ClassBuilder;
import com.lorvatro.fit.graph.builder.hierarchy.components.FunctionBuilder;
import com.lorvatro.fit.graph.builder.hierarchy.components.NamespaceBuilder;
import com.lorvatro.fit.graph.builder.hierarchy.components.TemplateBuilder;
import com.lorvatro.fit.graph.builder.hierarchy.components.VariableNodeBuilder;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;
import com.lorvatro.fit.graph.models.ast.TypedefNode;
import com.lorvatro.fit.graph.models.ast.VariableNode;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTUsingDirective;

public class FileHierarchyBuilder {

	public static AbstractNode build(String name, IASTTranslationUnit astTree) {
		AbstractNode astNode = new AbstractNode();
		astNode.setName(name);
		astTree.getDependencyTree();
		astNode.addAst(astTree);
		
		
		/** declaring components for later reading AST*/
		IASTNode[] IASTChildren = astTree.getChildren();
		String namespace;
		List<AbstractNode> childern = new ArrayList<>();
		
		// The tests below are independent ifs, not else-ifs, so a declaration that satisfies
		// several of them is built once by each and can add more than one node.
		for(IASTNode child : IASTChildren) {
			/** try reading information for namespace use*/
			if(child instanceof CPPASTUsingDirective) {
				namespace = child.getChildren()[0].getRawSignature();
				// The directive's first child holds the namespace name, whose raw source text is
				// recorded as used.
				if(namespace != null)
					astNode.getDictionary().addNamespaceUse(namespace);
			}
			/** try reading information for namespace declaration*/
			if(NamespaceBuilder.isNamespace(child)){
				NamespaceBuilder builder = new NamespaceBuilder(child, astNode);
				NamespaceNode namespaceNode = builder.build();
				if(namespaceNode != null)
					childern.add(namespaceNode);
			}
			/** try reading information for global function declaration*/
			if(FunctionBuilder.isFunction(child)) {
				FunctionBuilder builder = new FunctionBuilder(child, astNode);
				FunctionNode functionNode = builder.build();
				if(functionNode != null)
					childern.add(functionNode);
			}
			/** try reading information for class declaration*/
			if(ClassBuilder.isClass(child)){
				ClassBuilder builder = new ClassBuilder(child, astNode);
				ClassNode classNode = builder.build();
				if(classNode != null)
					childern.add(classNode);
			}
			/** try reading information for template declaration*/
			if(TemplateBuilder.isTemplate(child)) {
				TemplateBuilder builder = new TemplateBuilder(child, astNode);
				AbstractNode templateNode = builder.build();
				if(templateNode != null)
					childern.add(templateNode);
			}
			/** try reading information for global variable declaration*/
			if(VariableNodeBuilder.isVariable(child)) {
				VariableNodeBuilder builder = new VariableNodeBuilder(child, astNode);
				// A variable builder returns a list, since one declaration may declare several
				// variables; a null result adds nothing.
				List<VariableNode> variableNodes = builder.build();
				if(variableNodes != null)
					childern.addAll(variableNodes);
			}
			/** try reading information for global typedef*/
			if(TypedefNode.Builder.isTypedef(child)) {
				Pair<String, String> tmp = new TypedefAnalyser().build(child);
				if(tmp != null)
					astNode.getDictionary().addTypedef(tmp);
			}
		}
		// Children are set only after every declaration is read, so builders running in the loop
		// see the file node before its children are set.
		astNode.setChildren(childern);
		return astNode;
	}
}
