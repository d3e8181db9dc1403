/*
 * Records what a C++ variable declaration's type depends on. analysis reads the variable's first
 * AST node and, if it is a simple declaration, hands its declaration specifier to a
 * DeclSpecifierVisitor. Each class the visitor resolves becomes a USE dependency of the variable
 * and is also set as the variable's type.
 */
package com.lorvatro.fit.graph.analyser.components;

import com.lorvatro.fit.graph.analyser.visitors.DeclSpecifierVisitor;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;
import com.lorvatro.fit.graph.models.ast.VariableNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

public class VariableDependenciesAnalysis {

	private VariableNode variableNode;
	private List<NamespaceNode> usingNamespaceList;

	
	public VariableDependenciesAnalysis(VariableNode variableNode) {
		this.variableNode = variableNode;
	}

	/**
	 * Does nothing unless the first AST node is a simple declaration, so any other declaration
	 * form leaves the variable without dependencies or type.
	 */
	public void analysis() {
		IASTNode node = variableNode.getAst(0);

		if (node instanceof IASTSimpleDeclaration) {
			analysisDeclSpecifier((IASTSimpleDeclaration) node);
		}
	}

	private void analysisDeclSpecifier(IASTSimpleDeclaration simpleDeclaration) {
		IASTDeclSpecifier declSpecifier = simpleDeclaration.getDeclSpecifier();
		
		// Fires only for a resolved class, and before the return-type listener.
		DeclSpecifierVisitor.OnCallListener callListener = (node, declSpec, level) -> {
			Dependency.createDirectDependency(this.variableNode, node, Dependency.Type.USE, declSpec);
		};
		
		// Primitive text, Type.ANY and Type.UNKNOWN results are ignored, so the variable's type
		// stays unchanged for them.
		DeclSpecifierVisitor.OnReturnTypeListener returnListener = (type) -> {
			if(type instanceof ClassNode) {
				variableNode.setType((ClassNode) type);
			}
		};
		
		DeclSpecifierVisitor visitor = new DeclSpecifierVisitor(variableNode, usingNamespaceList);
		
		// Level 0 is only passed back to callListener, which ignores it.
		visitor.setOnCallListener(callListener, 0);
		visitor.setOnReturnTypeListener(returnListener);
		
		visitor.visit(declSpecifier);
	}

}
