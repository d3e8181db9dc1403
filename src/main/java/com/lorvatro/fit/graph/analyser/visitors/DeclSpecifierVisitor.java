/*
 * Resolves a C++ declaration specifier to what it names and reports the result through optional
 * listeners. getData sorts the specifier into a primitive, a simple name or a qualified name and
 * packs its pieces into a list. visit then either returns the primitive's text, returns ANY for a
 * template parameter, or searches from the caller with the using-namespaces for a ClassNode by
 * simple or qualified name. Each visit call reports exactly one return type. When a class is
 * found, onCall fires just before that report, carrying the level given with the call listener.
 */
package com.lorvatro.fit.graph.analyser.visitors;

import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.ITemplatable;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;
import com.lorvatro.fit.graph.searcher.ByClassCondition;
import com.lorvatro.fit.graph.searcher.Searcher;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTSimpleTypeTemplateParameter;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTQualifiedName;

public class DeclSpecifierVisitor {

    /**
     * ANY and UNKNOWN are handed to the return-type listener as results. PRIMITIVE, SIMPLE_NAME
     * and QUALIFIED_NAME only tag getData's list to pick the branch in visit.
     */
    public enum Type {
        ANY, UNKNOWN, PRIMITIVE, SIMPLE_NAME, QUALIFIED_NAME
    }

    // Positions of the entries in the list built by getData
    private enum Index {
        TYPE, NAME, IAST_DECL_SPECIFIER, IAST_NAME
    }

    /**
     * The argument is a String for primitives, a ClassNode for a resolved name, or Type.ANY or
     * Type.UNKNOWN, so listeners must test it with instanceof.
     */
    public interface OnReturnTypeListener {
        void onReturnType(Object data);
    }

    public interface OnCallListener {
        void onCall(AbstractNode callee, IASTDeclSpecifier declSpecifier, int level);
    }
    
    private final AbstractNode caller;
    private final List<NamespaceNode> usingNamespaces;
    private OnCallListener onCallListener;
    private OnReturnTypeListener onReturnTypeListener;
    private int level;
    /**
     * When set, a simple name that matches one of its type-parameter names resolves to ANY instead
     * of being searched.
     */
    private ITemplatable templateNode;

    public DeclSpecifierVisitor(AbstractNode caller, List<NamespaceNode> usingNamespaces) {
        this.caller = caller;
        this.usingNamespaces = usingNamespaces;
    }
    
    public void setTemplateNode(ITemplatable templateNode) {
        this.templateNode = templateNode;
    }
    
    public int getLevel() {
        return level;
    }
    
    public OnCallListener getOnCallListener() {
        return onCallListener;
    }
    
    /**
     * The level is stored with the listener and only passed back unchanged in each onCall.
     */
    public void setOnCallListener(OnCallListener onCallListener, int level) {
        this.onCallListener = onCallListener;
        this.level = level;
    }

    public OnReturnTypeListener getOnReturnTypeListener() {
        return onReturnTypeListener;
    }

    public void setOnReturnTypeListener(OnReturnTypeListener onReturnTypeListener) {
        this.onReturnTypeListener = onReturnTypeListener;
    }

    /**
     * With no listener set, the event is dropped silently.
     */
    private void onCall(AbstractNode node, IASTDeclSpecifier declSpecifier) {
        if (this.onCallListener != null) {
            this.onCallListener.onCall(node, declSpecifier, level);
        }
    }

    private void onReturnType(Object type) {
        if (this.onReturnTypeListener != null) {
            this.onReturnTypeListener.onReturnType(type);
        }
    }

    /**
     * Returns the four entries in Index order, or an empty list for any other specifier kind.
     */
    private List<Object> getData(IASTDeclSpecifier declSpecifier) {
        List<Object> result = new ArrayList<>();

        if (declSpecifier instanceof IASTSimpleDeclSpecifier) {
            IASTSimpleDeclSpecifier sds = (IASTSimpleDeclSpecifier) declSpecifier;
            result.add(Type.PRIMITIVE);
            result.add(sds.getRawSignature());
            result.add(sds);
            // A null pads the IAST_NAME slot so that visit can read all four indices for every
            // non-empty list.
            result.add(null);
        } else if (declSpecifier instanceof IASTNamedTypeSpecifier) {
            IASTNamedTypeSpecifier nts = (IASTNamedTypeSpecifier) declSpecifier;
            IASTName astName = nts.getName();

            // Names that implement IASTNameOwner are tagged qualified, and the QUALIFIED_NAME
            // branch checks again that the name really is a CPPASTQualifiedName.
            if (astName instanceof IASTNameOwner) {
                result.add(Type.QUALIFIED_NAME);
            } else {
                result.add(Type.SIMPLE_NAME);
            }

            // For a qualified name such as a::B only the last part, B, is kept as the name.
            result.add(astName.getLastName().getRawSignature());
            result.add(nts);
            result.add(astName);
        }

        return result;
    }

    public void visit(IASTDeclSpecifier declSpecifier) {
        List<Object> data = getData(declSpecifier);

        if (data.isEmpty()) {
            onReturnType(Type.UNKNOWN);
            return;
        }

        Type type = (Type) data.get(Index.TYPE.ordinal());
        String name = (String) data.get(Index.NAME.ordinal());
        IASTDeclSpecifier declSpec = (IASTDeclSpecifier) data.get(Index.IAST_DECL_SPECIFIER.ordinal());
        IASTName astName = (IASTName) data.get(Index.IAST_NAME.ordinal());

        switch (type) {
            case PRIMITIVE:
                onReturnType(name);
                break;
            case SIMPLE_NAME:
                // Compares raw source text. For example, under template<typename T> a variable
                // typed T matches, so it yields ANY with no search and no onCall.
                if (templateNode != null
                        && templateNode.getTemplateParameters().stream()
                        .filter(tp -> tp instanceof ICPPASTSimpleTypeTemplateParameter)
                        .map(tp -> (ICPPASTSimpleTypeTemplateParameter) tp)
                        .map(ICPPASTSimpleTypeTemplateParameter::getName)
                        .map(IASTNode::getRawSignature)
                        .anyMatch(name::equals)) {
                    onReturnType(Type.ANY);
                    break;
                }

                // The condition limits the search to ClassNode results, which keeps the cast safe.
                // A miss returns null.
                ByClassCondition bcc = new ByClassCondition<>(ClassNode.class);
                ClassNode cn = (ClassNode) Searcher.findBySimpleName(caller, usingNamespaces, name, bcc);

                if (cn == null) {
                    this.onReturnType(Type.UNKNOWN);
                    break;
                }

                // onCall comes before onReturnType, so the call listener sees the dependency
                // before the type is reported.
                onCall(cn, declSpec);
                onReturnType(cn);
                break;
            case QUALIFIED_NAME:
                // A name tagged qualified that is not a CPPASTQualifiedName cannot be searched, so
                // it is reported as UNKNOWN.
                if (!(astName instanceof CPPASTQualifiedName)) {
                    this.onReturnType(Type.UNKNOWN);
                    break;
                }

                CPPASTQualifiedName qn = (CPPASTQualifiedName) astName;

                bcc = new ByClassCondition<>(ClassNode.class);
                cn = (ClassNode) Searcher.findByQualifiedName(caller, usingNamespaces, qn, bcc);

                if (cn == null) {
                    this.onReturnType(Type.UNKNOWN);
                    break;
                }

                onCall(cn, declSpec);
                onReturnType(cn);
                break;
            default:
                onReturnType(Type.UNKNOWN);
                break;
        }
    }
}
