/*
 * Accepts function nodes whose parameter count equals the number of call arguments set beforehand.
 */
package com.lorvatro.fit.graph.searcher;

import com.lorvatro.fit.graph.models.ast.FunctionNode;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;

public class ParamsLengthCondition extends ByClassCondition<FunctionNode> {
    protected List<IASTExpression> arguments;

    public ParamsLengthCondition() {
        super(FunctionNode.class);
    }

    public void setArguments(List<IASTExpression> arguments) {
        this.arguments = arguments;
    }

    @Override
    public boolean isSatisfied() {
        // The class check runs first, so the FunctionNode cast is only reached for function nodes.
        if (!super.isSatisfied()) {
            return false;
        }

        FunctionNode fn = (FunctionNode) target;
        List<IASTParameterDeclaration> parameters = fn.getParams();
        // setArguments must have been called; for example, two arguments match only functions
        // declaring two parameters.
        return arguments.size() == parameters.size();
    }
}
