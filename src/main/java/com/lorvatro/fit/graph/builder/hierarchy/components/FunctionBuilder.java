/*
 * Turns a CDT AST node into a FunctionNode that is attached to a given parent. The node must be a
 * function definition, or a simple declaration whose first declarator is a function declarator.
 * isFunction and build both go through getFunctionDeclarator, so the same test decides whether a
 * node qualifies and which declarator build reads. build returns null for any node that isFunction
 * rejects. For the others it fills in the name, the owner name, the parameters, the parent, the
 * AST node and the parent's using-namespace entries.
 */
package com.lorvatro.fit.graph.builder.hierarchy.components;

import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.FunctionPointer;

import java.util.Arrays;

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStandardFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNameSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateId;

/**
 * Builds a FunctionNode, or a FunctionPointer, from a function definition or from a simple
 * declaration whose declarator is a function declarator.
 */
public class FunctionBuilder {
    /**
     * The AST node read by build; parent receives the result, and its dictionary's using-namespace
     * entries are copied into the result, so it must not be null.
     */
    private IASTNode node;
    private AbstractNode parent;

    public FunctionBuilder(IASTNode node, AbstractNode parent) {
        this.node = node;
        this.parent = parent;
    }

    /**
     * Only whole declarations count, not a bare declarator, so each declaration is built once.
     */
    public static boolean isFunction(IASTNode node) {
        return getFunctionDeclarator(node) != null;
    }

    /**
     * A definition gives its declarator directly. In a simple declaration only the first
     * declarator is checked, so "int f(), x;" counts but "int x, f();" does not, and a declaration
     * with no declarators, such as "struct S;", gives null.
     */
    private static IASTFunctionDeclarator getFunctionDeclarator(IASTNode node) {
        if (node instanceof IASTFunctionDefinition) {
            return ((IASTFunctionDefinition) node).getDeclarator();
        }
        if (node instanceof IASTSimpleDeclaration) {
            IASTDeclarator[] declarators = ((IASTSimpleDeclaration) node).getDeclarators();
            if (declarators.length > 0 && declarators[0] instanceof IASTFunctionDeclarator) {
                return (IASTFunctionDeclarator) declarators[0];
            }
        }
        return null;
    }

    /**
     * A declarator nesting another one, as in "void (*fp)(int)", gives a FunctionPointer named by
     * the inner name. A qualified name such as "Circle::area" gives "area", with "Circle" as the
     * parent class name.
     */
    public FunctionNode build() {
        IASTFunctionDeclarator declarator = getFunctionDeclarator(node);
        if (declarator == null) {
            return null;
        }
        FunctionNode functionNode;
        IASTName name;
        // With parentheses around the declared name, the name sits on a nested declarator. The
        // loop follows every level of nesting down to the innermost one.
        if (declarator.getNestedDeclarator() != null) {
            IASTDeclarator inner = declarator.getNestedDeclarator();
            while (inner.getNestedDeclarator() != null) {
                inner = inner.getNestedDeclarator();
            }
            functionNode = new FunctionPointer();
            name = inner.getName();
        } else {
            functionNode = new FunctionNode();
            name = declarator.getName();
        }
        // getLastName gives the last segment, so "ns::Circle::area" is named "area" and a plain
        // "area" stays "area".
        functionNode.setName(name.getLastName().getRawSignature());
        if (name instanceof ICPPASTQualifiedName) {
            ICPPASTNameSpecifier[] qualifier = ((ICPPASTQualifiedName) name).getQualifier();
            // Only the last qualifier segment is used. "ns::Circle::area" sets "Circle", and
            // "ns::f" sets "ns", because namespaces and classes are not told apart here.
            if (qualifier.length > 0) {
                IASTNode owner = qualifier[qualifier.length - 1];
                // A template owner is cut to its template name, so "Box<int>::get" gives "Box"
                // rather than "Box<int>".
                if (owner instanceof ICPPASTTemplateId) {
                    owner = ((ICPPASTTemplateId) owner).getTemplateName();
                }
                functionNode.setParentClassName(owner.getRawSignature());
            }
        }
        // Only standard function declarators supply parameters; other declarator kinds leave the
        // parameter list as it was.
        if (declarator instanceof IASTStandardFunctionDeclarator) {
            functionNode.getParams().addAll(Arrays.asList(((IASTStandardFunctionDeclarator) declarator).getParameters()));
        }
        functionNode.setParent(parent);
        functionNode.addAst(node);
        // The function starts out with the same using-namespace entries as its parent.
        functionNode.getDictionary().addAllUsingNamespace(parent.getDictionary());
        return functionNode;
    }
}
