/*
 * Resolves a C++ expression from an Eclipse CDT syntax tree to the graph nodes it names. Each
 * resolved variable, function, constructor or class is reported through an OnCallListener, and the
 * expression's final type through an OnReturnTypeListener. getData first flattens the expression
 * into an ordered chain of records, owner before member, and folds function calls and
 * new-expressions into the record of their name. visit then walks that chain from left to right
 * and looks each name up with Searcher, starting from the caller node and the using namespaces. A
 * stack of the types found so far lets a field or member call be looked up inside the type of the
 * step before it. Both listeners are optional, and each normal return from visit reports exactly
 * one return type.
 */
package com.lorvatro.fit.graph.analyser.visitors;

import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.MemberNode;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;
import com.lorvatro.fit.graph.models.ast.VariableNode;
import com.lorvatro.fit.graph.searcher.ByClassCondition;
import com.lorvatro.fit.graph.searcher.NameCondition;
import com.lorvatro.fit.graph.searcher.ParamsCondition;
import com.lorvatro.fit.graph.searcher.Searcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFieldReference;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTInitializerClause;
import org.eclipse.cdt.core.dom.ast.IASTLiteralExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTConstructorInitializer;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNewExpression;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTQualifiedName;

/**
 * One instance is bound to a single caller and namespace list, and visit can be called repeatedly;
 * the listeners, caller, namespaces and level are its only fields, so nothing is carried from one
 * visit to the next.
 */
public class ExpressionVisitor {

    private final static Logger LOGGER = Logger.getLogger(ExpressionVisitor.class.getName());

    /**
     * Node whose scope is the starting point for every simple-name and qualified-name lookup, and
     * whose nearest enclosing member node stands in for this.
     */
    private final AbstractNode caller;
    /**
     * Namespaces brought in by using directives, passed to every Searcher lookup and to each
     * ParamsCondition built in visit.
     */
    private final List<NamespaceNode> usingNamespaces;
    private OnCallListener onCallListener;
    private OnReturnTypeListener onReturnTypeListener;
    /**
     * Depth passed with each call report; ParamsCondition instances built in visit are given level
     * + 1.
     */
    private int level;

    /**
     * Kind of one step in the flattened chain. The FUNCTION_ kinds come from retagging a name
     * record, and the NEW_ kinds come from the new-expression branch of getData. UNKNOWN is never
     * stored in a record; it is only passed to the return type listener when resolution fails.
     */
    private enum Type {
        UNKNOWN,
        THIS,
        PRIMITIVE,
        SIMPLE_NAME,
        QUALIFIED_NAME,
        FIELD,
        FUNCTION_SIMPLE_NAME,
        FUNCTION_QUALIFIED_NAME,
        NEW_SIMPLE_NAME,
        NEW_QUALIFIED_NAME,
        ARRAY
    }

    /**
     * Slot positions inside one record built by getData. Every record holds exactly five entries
     * in this order, with null where a slot does not apply, and visit reads them back by ordinal,
     * so adding a slot means changing both methods.
     */
    private enum Index {
        TYPE, NAME, IAST_EXPRESSION, ARGS, IAST_NAME
    }

    public ExpressionVisitor(AbstractNode caller, List<NamespaceNode> usingNamespaces) {
        this.caller = caller;
        this.usingNamespaces = usingNamespaces;
    }

    public OnCallListener getOnCallListener() {
        return this.onCallListener;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The listener and level are set together, so replacing the listener also replaces the depth
     * reported with each call.
     */
    public void setOnCallListener(OnCallListener onCallListener, int level) {
        this.onCallListener = onCallListener;
        this.level = level;
    }

    public OnReturnTypeListener getOnReturnTypeListener() {
        return this.onReturnTypeListener;
    }

    public void setOnReturnTypeListener(OnReturnTypeListener onReturnTypeListener) {
        this.onReturnTypeListener = onReturnTypeListener;
    }

    /**
     * The type is a ClassNode, a String naming a primitive type, the UNKNOWN marker, or null when
     * the last resolved step had a null type.
     */
    private void onReturnType(Object type) {
        if (onReturnTypeListener != null) {
            onReturnTypeListener.onReturnType(type);
        }
    }

    private void onCall(AbstractNode expression, IASTExpression node) {
        if (onCallListener != null) {
            onCallListener.onCall(expression, node, level);
        }
    }

    /**
     * Flattens an expression into records ordered from the outermost owner to the final member.
     * For example, a.b.f(x) yields SIMPLE_NAME a, FIELD b, then FUNCTION_SIMPLE_NAME f carrying
     * the call node and the argument x. Unsupported expression kinds give an empty list, which
     * visit turns into an UNKNOWN return type.
     */
    private List<List<Object>> getData(IASTExpression expression) {
        List<List<Object>> result = new ArrayList<>();
        List<Object> current = new ArrayList<>();
        if (expression instanceof IASTLiteralExpression) {
            IASTLiteralExpression le = (IASTLiteralExpression) expression;
            IType type = le.getExpressionType();
            // The this keyword is a literal of its own kind; any other literal ends up as a
            // primitive.
            if (le.getKind() == IASTLiteralExpression.lk_this) {
                current.add(Type.THIS);
                current.add("this");
            } else {
                current.add(Type.PRIMITIVE);
                // The literal's type, as text, becomes the record's name, and visit reports that
                // string as the return type.
                current.add(type.toString());
            }
            current.add(le);
            current.add(null);
            current.add(null);
        } else if (expression instanceof IASTIdExpression) {
            IASTIdExpression ie = (IASTIdExpression) expression;
            IASTName n = ie.getName();
            // Names that are an IASTNameOwner are tagged as qualified; visit accepts them only if
            // they are a CPPASTQualifiedName and otherwise reports UNKNOWN.
            if (n instanceof IASTNameOwner) {
                current.add(Type.QUALIFIED_NAME);
            } else {
                current.add(Type.SIMPLE_NAME);
            }
            // Only the last segment of the name is kept as text; the whole IASTName goes in the
            // IAST_NAME slot for qualified lookups.
            current.add(n.getLastName().getRawSignature());
            current.add(ie);
            current.add(null);
            current.add(n);
        } else if (expression instanceof IASTFieldReference) {
            IASTFieldReference fr = (IASTFieldReference) expression;
            current.add(Type.FIELD);
            current.add(fr.getFieldName().getRawSignature());
            current.add(fr);
            current.add(null);
            current.add(null);
            // Subexpressions such as the owner a in a.b are flattened first and added to result.
            // This field's own record is appended only at the end of the method, which gives visit
            // the owner-before-member order it depends on. The field name is an IASTName, not an
            // expression, so the filter skips it.
            Arrays.stream(fr.getChildren())
                .filter(n -> n instanceof IASTExpression)
                .map(n -> (IASTExpression) n)
                .forEach(n -> result.addAll(getData(n)));
        } else if (expression instanceof IASTFunctionCallExpression) {
            IASTFunctionCallExpression fce = (IASTFunctionCallExpression) expression;
            // A call adds no record of its own. The last record of its name expression, which is
            // the called name, is retagged as a function and given the call node and its
            // arguments. A FIELD becomes FUNCTION_SIMPLE_NAME, so visit looks it up inside the
            // previous step's type.
            List<List<Object>> fne = getData(fce.getFunctionNameExpression());
            if (!fne.isEmpty()) {
                List<Object> last = fne.get(fne.size() - 1);
                Type type = (Type) last.get(Index.TYPE.ordinal());
                if (type == Type.SIMPLE_NAME || type == Type.FIELD) {
                    last.set(Index.TYPE.ordinal(), Type.FUNCTION_SIMPLE_NAME);
                } else if (type == Type.QUALIFIED_NAME) {
                    last.set(Index.TYPE.ordinal(), Type.FUNCTION_QUALIFIED_NAME);
                }
                // Other kinds, such as this used as a callee, keep their tag but still take the
                // call node and arguments.
                last.set(Index.IAST_EXPRESSION.ordinal(), fce);
                last.set(Index.ARGS.ordinal(), getExpressions(fce.getArguments()));
                result.addAll(fne);
            }
        } else if (expression instanceof ICPPASTNewExpression) {
            ICPPASTNewExpression ne = (ICPPASTNewExpression) expression;
            IASTDeclSpecifier ds = ne.getTypeId().getDeclSpecifier();
            IASTInitializer i = ne.getInitializer();
            // Only a new-expression with a constructor-call initializer and a named type produces
            // a record; a plain new T, or a new of a non-named type, adds nothing.
            if (i instanceof ICPPASTConstructorInitializer) {
                ICPPASTConstructorInitializer ci = (ICPPASTConstructorInitializer) i;
                List<IASTExpression> args = getExpressions(ci.getArguments());

                if (ds instanceof IASTNamedTypeSpecifier) {
                    IASTNamedTypeSpecifier nts = (IASTNamedTypeSpecifier) ds;
                    IASTName n = nts.getName();

                    if (n instanceof IASTNameOwner) {
                        current.add(Type.NEW_QUALIFIED_NAME);
                    } else {
                        current.add(Type.NEW_SIMPLE_NAME);
                    }
                    current.add(n.getLastName().getRawSignature());
                    current.add(expression);
                    current.add(args);
                    current.add(n);
                }
            }
        }
        // current stays empty for function calls and unsupported kinds, so no empty record is ever
        // added.
        if (!current.isEmpty()) {
            result.add(current);
        }
        return result;
    }

    /**
     * Keeps only the clauses that are expressions, so the returned list can be shorter than the
     * input; an empty array gives an empty list.
     */
    public static List<IASTExpression> getExpressions(IASTInitializerClause[] args) {
        return Arrays.stream(args)
            .filter(a -> a instanceof IASTExpression)
            .map(a -> (IASTExpression) a)
            .collect(Collectors.toList());
    }

    /**
     * Walks up the parent chain to the nearest MemberNode, counting current itself; returns null
     * when the chain ends without one.
     */
    public static MemberNode getMemberNodeParent(AbstractNode current) {
        if (current == null) {
            return null;
        }
        if (current instanceof MemberNode) {
            return (MemberNode) current;
        }
        return getMemberNodeParent(current.getParent());
    }

    /**
     * Resolves each record in order, using parents as a stack of the types reached so far. A step
     * that succeeds reports its node through onCall and pushes its type, and the next FIELD or
     * member call is looked up in the top type. An unresolved step reports UNKNOWN and abandons
     * the rest of the chain; after a full walk, the top type is reported.
     */
    public void visit(IASTExpression expression) {
        final List<ClassNode> parents = new ArrayList<>();
        List<List<Object>> data = getData(expression);
        for (List<Object> list : data) {
            Type type = (Type) list.get(Index.TYPE.ordinal());
            String name = (String) list.get(Index.NAME.ordinal());
            IASTExpression ie = (IASTExpression) list.get(Index.IAST_EXPRESSION.ordinal());
            List<IASTExpression> args = (List<IASTExpression>) list.get(Index.ARGS.ordinal());
            IASTName in = (IASTName) list.get(Index.IAST_NAME.ordinal());
            // Used only in log messages.
            String filename = ie.getContainingFilename();

            switch (type) {
                case THIS:
                    // this resolves to the caller's nearest enclosing member node, whose type
                    // becomes the owner for a following field or member call.
                    MemberNode mn = getMemberNodeParent(caller);
                    onCall(mn, ie);
                    parents.add(mn.getType());
                    break;
                case PRIMITIVE:
                    // A primitive literal ends the walk at once and reports the type name string
                    // rather than a ClassNode.
                    onReturnType(name);
                    return;
                case SIMPLE_NAME:
                {
                    ByClassCondition bcc = new ByClassCondition(VariableNode.class);
                    // Simple names are matched only against variables, searched from the caller's
                    // scope and the using namespaces.
                    VariableNode vn = (VariableNode) Searcher.findBySimpleName(caller, usingNamespaces, name, bcc);
                    if (vn == null) {
                        LOGGER.log(Level.SEVERE, "at {0}: {1} named {2} not found", new String[] { filename, VariableNode.class.getSimpleName(), name });
                        onReturnType(Type.UNKNOWN);
                        return;
                    }
                    onCall(vn, ie);
                    parents.add(vn.getType());
                    break;
                }
                case QUALIFIED_NAME:
                {
                    if (!(in instanceof CPPASTQualifiedName)) {
                        onReturnType(Type.UNKNOWN);
                        return;
                    }
                    ByClassCondition bcc = new ByClassCondition(VariableNode.class);
                    CPPASTQualifiedName qn = (CPPASTQualifiedName) in;
                    VariableNode vn = (VariableNode) Searcher.findByQualifiedName(caller, usingNamespaces, qn, bcc);
                    if (vn == null) {
                        LOGGER.log(Level.WARNING, "at {0}: {1} named {2} not found by qualified name {3}", new String[] { filename, VariableNode.class.getSimpleName(), name, qn.getRawSignature() });
                        onReturnType(Type.UNKNOWN);
                        return;
                    }
                    onCall(vn, ie);
                    parents.add(vn.getType());
                    break;
                }
                case FIELD:
                {
                    // A field needs an owner type from a previous step; without one, the chain
                    // cannot continue.
                    if (parents.isEmpty()) {
                        onReturnType(Type.UNKNOWN);
                        return;
                    }
                    ClassNode cn = parents.get(parents.size() - 1);
                    // The previous step may have pushed a null type, as for a member call below.
                    if (cn == null) {
                        LOGGER.log(Level.WARNING, "at {0}: cannot find {1} named {2} because of null type in previous expression", new String[] { filename, VariableNode.class.getSimpleName(), name });
                        onReturnType(Type.UNKNOWN);
                        return;
                    }
                    NameCondition nc = new NameCondition(name);
                    ByClassCondition bcc = new ByClassCondition(VariableNode.class);
                    // The field is looked up in the owner class by name, restricted to variables.
                    VariableNode vn = (VariableNode) Searcher.findChild(cn, nc, bcc);
                    if (vn == null) {
                        LOGGER.log(Level.WARNING, "at {0}: {1} named {2} not found in {3} {4}", new String[] { filename, VariableNode.class.getSimpleName(), name, ClassNode.class.getSimpleName(), cn.getName() });
                        onReturnType(Type.UNKNOWN);
                        return;
                    }
                    onCall(vn, ie);
                    parents.add(vn.getType());
                    break;
                }
                case FUNCTION_SIMPLE_NAME:
                {
                    // The argument condition is used by both lookups below. It carries the call's
                    // arguments and the listener, with a level one deeper than this visitor's.
                    ParamsCondition pc = new ParamsCondition(caller, usingNamespaces);
                    pc.setArguments(args);
                    pc.setOnCallListener(onCallListener, level + 1);

                    // With no previous step, the name is resolved from the caller's scope; with
                    // one, it is a member call looked up in the owner's type.
                    if (parents.isEmpty()) {
                        FunctionNode fn = (FunctionNode) Searcher.findBySimpleName(caller, usingNamespaces, name, pc);
                        if (fn == null) {
                            onReturnType(Type.UNKNOWN);
                            return;
                        }
                        onCall(fn, ie);
                        // The function's type, which may be null, becomes the owner for a
                        // following step; a null is caught by the next FIELD or member call.
                        parents.add(fn.getType());
                        break;
                    }
                    ClassNode cn = parents.get(parents.size() - 1);
                    NameCondition nc = new NameCondition(name);
                    if (cn == null) {
                        LOGGER.log(Level.WARNING, "at {0}: cannot find {1} named {2} because of null type in previous expression", new String[] { filename, FunctionNode.class.getSimpleName(), name });
                        onReturnType(Type.UNKNOWN);
                        return;
                    }
                    FunctionNode fn = (FunctionNode) Searcher.findChild(cn, nc, pc);
                    if (fn == null) {
                        LOGGER.log(Level.WARNING, "at {0}: {1} named {2} not found in {3} {4}", new String[] { filename, FunctionNode.class.getSimpleName(), name, ClassNode.class.getSimpleName(), cn.getName() });
                        onReturnType(Type.UNKNOWN);
                        return;
                    }
                    onCall(fn, ie);
                    parents.add(fn.getType());
                    break;
                }
                case FUNCTION_QUALIFIED_NAME:
                {
                    if (!(in instanceof CPPASTQualifiedName)) {
                        onReturnType(Type.UNKNOWN);
                        return;
                    }
                    CPPASTQualifiedName qn = (CPPASTQualifiedName) in;
                    ParamsCondition pc = new ParamsCondition(caller, usingNamespaces);
                    pc.setArguments(args);
                    pc.setOnCallListener(onCallListener, level + 1);
                    FunctionNode fn = (FunctionNode) Searcher.findByQualifiedName(caller, usingNamespaces, qn, pc);
                    if (fn == null) {
                        LOGGER.log(Level.WARNING, "at {0}: {1} named {2} not found by qualified name {3}", new String[] { filename, FunctionNode.class.getSimpleName(), name, qn.getRawSignature() });
                        onReturnType(Type.UNKNOWN);
                        return;
                    }
                    onCall(fn, ie);
                    parents.add(fn.getType());
                    break;
                }
                case NEW_SIMPLE_NAME:
                {
                    // The class is found first, then a child matching the constructor arguments.
                    ByClassCondition bcc = new ByClassCondition(ClassNode.class);
                    ClassNode cn = (ClassNode) Searcher.findBySimpleName(caller, usingNamespaces, name, bcc);
                    if (cn == null) {
                        LOGGER.log(Level.WARNING, "at {0}: {1} named {2} not found", new String[] { filename, ClassNode.class.getSimpleName(), name });
                        onReturnType(Type.UNKNOWN);
                        return;
                    }
                    ParamsCondition pc  = new ParamsCondition(caller, usingNamespaces);
                    pc.setArguments(args);
                    pc.setOnCallListener(onCallListener, level + 1);
                    FunctionNode fn = (FunctionNode) Searcher.findChild(cn, pc);
                    // When no constructor matches, the class itself is reported as the call
                    // target. Either way, the class, not a function's type, becomes the owner for
                    // the next step.
                    if (fn != null) {
                        onCall(fn, ie);
                    } else {
                        onCall(cn, ie);
                    }
                    parents.add(cn);
                    break;
                }
                case NEW_QUALIFIED_NAME:
                {
                    if (!(in instanceof CPPASTQualifiedName)) {
                        onReturnType(Type.UNKNOWN);
                        return;
                    }
                    // Same as NEW_SIMPLE_NAME, except that the class is found by its qualified
                    // name.
                    ByClassCondition bcc = new ByClassCondition(ClassNode.class);
                    CPPASTQualifiedName qn = (CPPASTQualifiedName) in;
                    ClassNode cn = (ClassNode) Searcher.findByQualifiedName(caller, usingNamespaces, qn, bcc);
                    if (cn == null) {
                        LOGGER.log(Level.WARNING, "at {0}: {1} named {2} not found by qualified name {3}", new String[] { filename, ClassNode.class.getSimpleName(), name, qn.getRawSignature() });
                        onReturnType(Type.UNKNOWN);
                        return;
                    }
                    ParamsCondition pc = new ParamsCondition(caller, usingNamespaces);
                    pc.setArguments(args);
                    pc.setOnCallListener(onCallListener, level + 1);
                    FunctionNode fn = (FunctionNode) Searcher.findChild(cn, pc);
                    if (fn != null) {
                        onCall(fn, ie);
                    } else {
                        onCall(cn, ie);
                    }
                    parents.add(cn);
                    break;
                }
            }
        }

        // The top of the stack is the type of the last resolved step: for a.b it is the type of b.
        // An empty stack means getData produced no records.
        if (!parents.isEmpty()) {
            ClassNode last = parents.get(parents.size() - 1);
            onReturnType(last);
            return;
        }
        onReturnType(Type.UNKNOWN);
    }

    /**
     * Receives each resolved node, the expression it came from, and the visitor's level.
     */
    public interface OnCallListener {
        public void onCall(AbstractNode node, IASTExpression expression, int level);
    }

    /**
     * Receives the single result of a visit: a ClassNode, a primitive type name as a String, the
     * UNKNOWN marker, or null.
     */
    public interface OnReturnTypeListener {
        public void onReturnType(Object type);
    }

}
