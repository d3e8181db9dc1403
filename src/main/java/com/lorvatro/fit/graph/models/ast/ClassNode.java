/*
 * Graph node for a C++ class that can carry template information. isBaseOn decides inheritance by
 * following INHERITANCE dependencies from this class toward its base classes, recursing through
 * each base.
 */
package com.lorvatro.fit.graph.models.ast;

import com.lorvatro.fit.graph.models.dependences.Dependency;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateParameter;

public class ClassNode extends CompoundNode implements ITemplatable {
    private boolean isTemplate;
    private ICPPASTTemplateDeclaration templateDeclaration;
    /**
     * Final and returned directly, so callers fill it through getTemplateParameters.
     */
    private final List<ICPPASTTemplateParameter> templateParameters = new ArrayList<>();

    /**
     * Reflexive: a class counts as based on itself. Only INHERITANCE edges whose end node is
     * another node are followed, meaning edges where this class is the deriving side. Each end
     * node must be a ClassNode, otherwise the cast throws ClassCastException.
     */
    public boolean isBaseOn(ClassNode superClass) {
        if (this == superClass) {
            return true;
        }
        return this.getDependencyList().stream()
                .filter(d -> d.getType() == Dependency.Type.INHERITANCE)
                .filter(d -> d.getEndNode() != this)
                .map(Dependency::getEndNode)
                .map(node -> (ClassNode) node)
                .anyMatch(c -> c.isBaseOn(superClass));
    }

    @Override
    public boolean isTemplate() {
        return isTemplate;
    }

    @Override
    public void setTemplate(boolean template) {
        isTemplate = template;
    }

    @Override
    public ICPPASTTemplateDeclaration getTemplateDeclaration() {
        return templateDeclaration;
    }

    @Override
    public void setTemplateDeclaration(ICPPASTTemplateDeclaration td) {
        this.templateDeclaration = td;
    }

    @Override
    public List<ICPPASTTemplateParameter> getTemplateParameters() {
        return templateParameters;
    }
}
