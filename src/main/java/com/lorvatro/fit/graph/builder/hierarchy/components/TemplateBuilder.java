/*
 * Unwraps a C++ template declaration, builds its inner class or function through ClassBuilder or
 * FunctionBuilder with the same parent, then marks the result as a template and copies the
 * template parameters onto it. A null return means there was no inner declaration, the inner
 * builder returned null, or the declaration was neither a class nor a function.
 */
package com.lorvatro.fit.graph.builder.hierarchy.components;

import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;

import java.util.Arrays;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateDeclaration;

public class TemplateBuilder {
    private IASTNode node;

    /**
     * use for namespace,class and function
     */
    private AbstractNode parent;

    public static boolean isTemplate(IASTNode node) {
        return node instanceof ICPPASTTemplateDeclaration;
    }

    public TemplateBuilder(IASTNode node, AbstractNode parent) {
        this.parent = parent;
        this.node = node;
    }

    public AbstractNode build() {
        AbstractNode templateNode = null;
        ICPPASTTemplateDeclaration td = (ICPPASTTemplateDeclaration) node;

        IASTDeclaration declaration = td.getDeclaration();
        if (declaration == null) {
            return null;
        }

        // build class
        if (ClassBuilder.isClass(declaration)) {
            ClassBuilder builder = new ClassBuilder(declaration, parent);
            ClassNode classNode = builder.build();
            if (classNode == null) {
                return null;
            }
            // Parameters are appended, in declaration order, to whatever list the node already
            // holds; `template<typename T, int N>` adds two entries.
            classNode.setTemplate(true);
            classNode.getTemplateParameters().addAll(Arrays.asList(td.getTemplateParameters()));
            templateNode = classNode;
        }

        // build function
        if (FunctionBuilder.isFunction(declaration)) {
            FunctionBuilder builder = new FunctionBuilder(declaration, parent);
            FunctionNode functionNode = builder.build();
            if (functionNode == null) {
                return null;
            }
            functionNode.setTemplate(true);
            functionNode.getTemplateParameters().addAll(Arrays.asList(td.getTemplateParameters()));
            templateNode = functionNode;
        }

        return templateNode;
    }

}
