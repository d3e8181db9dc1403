/*
 * Decides whether a function node fits a call. It first runs the class and argument-count checks
 * inherited from ParamsLengthCondition. It then derives a type for each parameter with
 * DeclSpecifierVisitor and for each argument with ExpressionVisitor, both resolving names from the
 * caller's scope and the using namespaces, and compares the two lists by position. Arguments and
 * the optional call listener must be set before isSatisfied runs.
 */
package com.lorvatro.fit.graph.searcher;

import com.lorvatro.fit.graph.analyser.visitors.DeclSpecifierVisitor;
import com.lorvatro.fit.graph.analyser.visitors.ExpressionVisitor;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;

public class ParamsCondition extends ParamsLengthCondition {
    private final AbstractNode caller;
    private final List<NamespaceNode> usingNamespace;
    private ExpressionVisitor.OnCallListener onCallListener;
    private int level;

    public ParamsCondition(AbstractNode caller, List<NamespaceNode> usingNamespace) {
        this.caller = caller;
        this.usingNamespace = usingNamespace;
    }

    /**
     * Only delegates; the list is kept by ParamsLengthCondition.
     */
    @Override
    public void setArguments(List<IASTExpression> arguments) {
        super.setArguments(arguments);
    }

    /**
     * Handed to the argument visitor together with level, which it receives while visiting
     * argument expressions.
     */
    public void setOnCallListener(ExpressionVisitor.OnCallListener onCallListener, int level) {
        this.onCallListener = onCallListener;
        this.level = level;
    }

    @Override
    public boolean isSatisfied() {
        if (!super.isSatisfied()) {
            return false;
        }

        FunctionNode fn = (FunctionNode) target;
        // Only the declaration specifier of each parameter is visited, not its declarator.
        List<IASTDeclSpecifier> parameters = fn.getParams().stream().map(IASTParameterDeclaration::getDeclSpecifier).collect(Collectors.toList());
        List<Object> parameterTypes = new ArrayList<>();
        DeclSpecifierVisitor.OnReturnTypeListener paramListener = parameterTypes::add;
        DeclSpecifierVisitor paramVisitor = new DeclSpecifierVisitor(caller, usingNamespace);
        paramVisitor.setOnReturnTypeListener(paramListener);
        paramVisitor.setTemplateNode(fn);
        parameters.forEach(paramVisitor::visit);

        List<Object> argumentTypes = new ArrayList<>();
        ExpressionVisitor.OnReturnTypeListener argListener = argumentTypes::add;
        ExpressionVisitor argVisitor = new ExpressionVisitor(caller, usingNamespace);
        argVisitor.setOnReturnTypeListener(argListener);
        argVisitor.setOnCallListener(onCallListener, level);
        arguments.forEach(argVisitor::visit);

        for (int i = 0; i < argumentTypes.size(); i++) {
            Object arg = argumentTypes.get(i);
            Object param = parameterTypes.get(i);
            // An ANY parameter accepts whatever argument is at that position.
            if (param == DeclSpecifierVisitor.Type.ANY) {
                continue;
            }
            if (arg instanceof String) {
                if (!(param instanceof String)) {
                    return false;
                } else if (!((String) arg).contains((String) param)) {
                    return false;
                }
            } else if (arg instanceof ClassNode) {
                if (!(param instanceof ClassNode)) {
                    return false;
                } else if (!((ClassNode) arg).isBaseOn((ClassNode) param)) {
                    return false;
                }
            }
        }

        // Argument types that are neither String nor ClassNode are not checked.
        return true;
    }
}
