/*
 * Graph node for a C++ function that records its parameter declarations, the enclosing class name
 * and template information. Functions are matched by name plus the raw source text of their
 * parameters. Local variables are added as children with a duplicate check.
 */
package com.lorvatro.fit.graph.models.ast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateParameter;

public class FunctionNode extends MemberNode implements ITemplatable {
    private String parentClassName;
    private final List<IASTParameterDeclaration> params = new ArrayList<>();
    private boolean isTemplate;
    private ICPPASTTemplateDeclaration tempDecl;
    private final List<ICPPASTTemplateParameter> tempParams = new ArrayList<>();

    public List<IASTParameterDeclaration> getParams() {
        return params;
    }

    public String getParentClassName() {
        return parentClassName;
    }

    public void setParentClassName(String parentClassName) {
        this.parentClassName = parentClassName;
    }

    /**
     * Overload of equals, not an override, so collections still compare FunctionNode instances by
     * identity.
     */
    public boolean equals(FunctionNode func) {
        return isEqualsName(func) && isEqualsParams(func);
    }

    public boolean isEqualsName(FunctionNode func) {
        return Objects.equals(this.name, func.name);
    }

    /**
     * Compares parameter source text in order, so "int a" and "int b" differ, and f(int) and
     * f(int, int) differ by count; two parameterless functions match.
     */
    public boolean isEqualsParams(FunctionNode func) {
        return Objects.equals(params.stream().map(IASTNode::getRawSignature).collect(Collectors.toList()),
                func.params.stream().map(IASTNode::getRawSignature).collect(Collectors.toList()));
    }

    /**
     * An existing VariableNode counts as a duplicate when it has the same name and its AST set
     * contains every AST node of the new one. Returns true only when the node is actually
     * appended.
     */
    public boolean addVariableIgnoreDuplication(VariableNode node) {
        boolean exist = false;
        for (AbstractNode x : this.children) {
            if (x instanceof VariableNode
                    && x.getAstList().containsAll(node.getAstList())
                    && x.getName().equals(node.getName())) {
                exist = true;
                break;
            }
        }

        if (!exist) this.children.add(node);

        return !exist;
    }

    /**
     * Only each parameter's declaration specifier is shown, not its declarator, so f with "int a"
     * and "char *s" prints "f(int, char)"; no parameters prints "f()".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        List<String> paramString = this.params.stream()
                .map(p -> p.getDeclSpecifier().getRawSignature())
                .collect(Collectors.toList());
        sb.append(paramString.toString().replace("[", "(").replace("]", ")"));
        return sb.toString();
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
        return tempDecl;
    }

    @Override
    public void setTemplateDeclaration(ICPPASTTemplateDeclaration td) {
        this.tempDecl = td;
    }

    @Override
    public List<ICPPASTTemplateParameter> getTemplateParameters() {
        return tempParams;
    }
}
