/*
 * Contract shared by ClassNode and FunctionNode for template data: a template flag, the CDT
 * template declaration and its parameter list. Both implementations return their own final list,
 * so callers add parameters to the list they get back.
 */
package com.lorvatro.fit.graph.models.ast;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateParameter;

public interface ITemplatable {
    boolean isTemplate();

    void setTemplate(boolean template);

    ICPPASTTemplateDeclaration getTemplateDeclaration();

    void setTemplateDeclaration(ICPPASTTemplateDeclaration td);

    List<ICPPASTTemplateParameter> getTemplateParameters();
}
