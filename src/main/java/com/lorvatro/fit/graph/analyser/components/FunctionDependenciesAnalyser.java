/*
 * Finds what one C++ function depends on by walking the CDT syntax tree of its FunctionNode and
 * recording Dependency edges from that function to classes, variables and functions it names.
 * Construction or setFunctionNode picks the last AST in the node's list and resolves the
 * dictionary's using-namespace names into usingNamespaceList, which is passed to every later
 * Searcher lookup. analysis() then makes two recursive passes over the same tree:
 * createLocalVariableList registers local and parameter variables, typedefs and in-body using
 * directives on the function, and the static scan links calls, callbacks, variable uses and field
 * uses. The scan runs after the variable pass, so what that pass recorded on functionNode and
 * usingNamespaceList is already in place when scan looks names up.
 */
package com.lorvatro.fit.graph.analyser.components;

import com.lorvatro.fit.graph.builder.hierarchy.components.FunctionBuilder;
import com.lorvatro.fit.graph.builder.hierarchy.components.VariableNodeBuilder;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.FunctionPointer;
import com.lorvatro.fit.graph.models.ast.LocalVariableNode;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;
import com.lorvatro.fit.graph.models.ast.TypedefNode;
import com.lorvatro.fit.graph.models.ast.UndifinedType;
import com.lorvatro.fit.graph.models.ast.VariableNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.graph.searcher.ByClassCondition;
import com.lorvatro.fit.graph.searcher.NameCondition;
import com.lorvatro.fit.graph.searcher.Searcher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javafx.util.Pair;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTCompoundStatement;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTConstructorInitializer;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTDeclarator;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTElaboratedTypeSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTFieldReference;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTFunctionCallExpression;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTIdExpression;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTName;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTNamedTypeSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTPointer;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTQualifiedName;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTReferenceOperator;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTUnaryExpression;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTUsingDirective;

public class FunctionDependenciesAnalyser {
    /**
     * The function every dependency starts from; it also receives the variables, typedefs and
     * namespace uses found in its body.
     */
    private FunctionNode functionNode;
    /**
     * Syntax tree being analysed: the last entry of the function's AST list, or null when that
     * list is empty, in which case analysis() does nothing.
     */
    private IASTNode ast;
    /**
     * Namespaces in scope for name lookups; filled by init() and extended by using directives met
     * while walking the body.
     */
    private List<NamespaceNode> usingNamespaceList;

    /**
     * Leaves every field null, so setFunctionNode must be called before analysis().
     */
    public FunctionDependenciesAnalyser() {
    }

    public FunctionDependenciesAnalyser(FunctionNode functionNode) {
        this.functionNode = functionNode;
        if(!functionNode.getAstList().isEmpty()) {
            // Only the last AST of the list is analysed; an empty list leaves ast null.
            this.ast = functionNode.getAst(functionNode.getAstList().size() - 1);
        }
        init();
    }

    /**
     * Reuses this analyser for another function by resetting ast and rebuilding the namespace
     * list; it returns this so a call to analysis() can be chained.
     */
    public FunctionDependenciesAnalyser setFunctionNode(FunctionNode functionNode) {
        this.functionNode = functionNode;
        // With an empty list, ast is null as after the constructor, not the previous function's.
        this.ast = null;
        if(!functionNode.getAstList().isEmpty()) {
            this.ast = functionNode.getAst(functionNode.getAstList().size() - 1);
        }
        init();
        return this;
    }

    private void init(){
        // A fresh list on each call, so namespaces resolved for a previously analysed function are
        // not carried over.
        usingNamespaceList = new ArrayList<NamespaceNode>();
        // find using namespaces in dictionary
        for(String namespace : functionNode.getDictionary().getUsingnamespace()) {
            // A name without "::", such as "std", is resolved as a simple name, while "a::b" goes
            // through qualified lookup; each lookup gets the list built so far, and names that
            // match no NamespaceNode are dropped.
            if (!namespace.contains("::")) {
                AbstractNode namespaceNode = Searcher.findBySimpleName(functionNode, usingNamespaceList, namespace, new ByClassCondition<NamespaceNode>(NamespaceNode.class));
                if (namespaceNode != null)
                    usingNamespaceList.add((NamespaceNode) namespaceNode);
            } else {
                AbstractNode namespaceNode = Searcher.findByQualifiedName(functionNode, usingNamespaceList, namespace, new ByClassCondition(NamespaceNode.class));
                if (namespaceNode != null)
                    usingNamespaceList.add((NamespaceNode) namespaceNode);
            }
        }
        // Hands the resolved list to the function's dictionary.
        functionNode.getDictionary().setUsingNamespaceList(usingNamespaceList);
    }

    public void analysis() {
        // With no AST there is nothing to walk and no dependency is made.
        if(ast != null) {
            // Runs over the whole tree before any lookup below, so local variables and in-body
            // using directives are registered first.
            createLocalVariableList(ast);
            // Only direct children of the definition are checked: a named type specifier here is
            // the declared return type, and the compound statement is the body.
            for (IASTNode node : ast.getChildren()) {
                // TH khi ko su dung truc tiep chi la return type
                if (node instanceof CPPASTNamedTypeSpecifier) {
                    processNamedTypeSpecifier(node);
                }
                if (node instanceof CPPASTCompoundStatement) {
                    // The scan starts from the whole definition, not just the body, so the
                    // declarator and parameters are visited too.
                    processCompoundStatement();
                }
            }
        }
    }

    /**
     * Links the function to the class named as its return type. The first child is the type's
     * name; a qualified name such as A::B uses qualified lookup, any other name is looked up by
     * its raw text, and no dependency is made when no ClassNode matches.
     */
    private void processNamedTypeSpecifier(IASTNode node){
        IASTNode child = node.getChildren()[0]; // vi du CPPASTName, CPPASTQualifiedName
        ClassNode returnedClass;
        if(child instanceof CPPASTQualifiedName) {
            returnedClass = (ClassNode) Searcher.findByQualifiedName(functionNode, usingNamespaceList, (CPPASTQualifiedName) child, new ByClassCondition(ClassNode.class));
        } else{
            returnedClass = (ClassNode) Searcher.findBySimpleName(functionNode, usingNamespaceList, child.getRawSignature(), new ByClassCondition<ClassNode>(ClassNode.class));
        }
        if (returnedClass != null) {
            Dependency.createDirectDependency(functionNode, returnedClass, Dependency.Type.USE, node);
        }
    }

    private void processCompoundStatement(){
        // tim sử dụng local variable
        scan(ast, functionNode, usingNamespaceList);
    }

    /**
     * Them cac local variable vao ds
     */
    private List<VariableNode> getVariables(IASTNode node){
        // Builds the variables of one declaration and types each from its declaration specifier. A
        // named type is looked up first as a ClassNode, then as a FunctionPointer; any match gets
        // a USE dependency, but only a ClassNode becomes the variable's type. A name matching
        // neither becomes an UndifinedType carrying the raw type text, so the variable still gets
        // a named type.
        List<VariableNode> variableNodes = LocalVariableNode.Builder.build(node, functionNode);
        for (VariableNode variableNode : variableNodes) {
            // Only named type specifiers are resolved; other specifiers, such as built-in types,
            // leave the variable's type unset. The lookup repeats for each variable of the
            // declaration, with the same specifier.
            if(node.getChildren()[0] instanceof CPPASTNamedTypeSpecifier) {
                IASTNode specifier = node.getChildren()[0].getChildren()[0];
                AbstractNode returnedClass;
                if(specifier instanceof CPPASTQualifiedName) {
                    returnedClass = Searcher.findByQualifiedName(functionNode, usingNamespaceList, (CPPASTQualifiedName) specifier, new ByClassCondition(ClassNode.class));
                    if (returnedClass == null) {
                        returnedClass = Searcher.findByQualifiedName(functionNode, usingNamespaceList, (CPPASTQualifiedName) specifier, new ByClassCondition(FunctionPointer.class));
                    }
                } else{
                    returnedClass = Searcher.findBySimpleName(functionNode, usingNamespaceList, specifier.getRawSignature(), new ByClassCondition<ClassNode>(ClassNode.class));
                    if (returnedClass == null) {
                        returnedClass = Searcher.findBySimpleName(functionNode, usingNamespaceList, specifier.getRawSignature(), new ByClassCondition<FunctionPointer>(FunctionPointer.class));
                    }
                }
                if (returnedClass != null) {
                    Dependency.createDirectDependency(functionNode, returnedClass, Dependency.Type.USE, specifier);
                    if (returnedClass instanceof ClassNode) {
                        variableNode.setType((ClassNode) returnedClass);
                    }
                } else {
                    returnedClass = new UndifinedType();
                    ClassNode classNode = (ClassNode)returnedClass;
                    classNode.setName(specifier.getRawSignature());
                    variableNode.setType(classNode);
                }
            }
            // Skips leading pointer and reference operators to reach the declarator's name: for
            // `Foo *&p` the children are pointer, reference, name, so index ends at 2. The loop
            // expects a non-operator child to follow, and it always reads the declaration's second
            // child as the declarator.
            int index = 0;
            IASTNode declarator = node.getChildren()[1];
            while(declarator.getChildren()[index] instanceof CPPASTPointer || declarator.getChildren()[index] instanceof CPPASTReferenceOperator)
                index++;
            IASTNode dec = declarator.getChildren()[index];

            //TRUONG HOP duoc khoi tao boi 1 field variable cua 1 class khac hoac global
            if(dec instanceof CPPASTQualifiedName) {
                VariableNode usedVariable = (VariableNode) Searcher.findByQualifiedName(functionNode, usingNamespaceList, (CPPASTQualifiedName) dec, new ByClassCondition(VariableNode.class));
                if(usedVariable != null) {
                    Dependency.createDirectDependency(functionNode, usedVariable, Dependency.Type.USE, dec);
                }
            }
        }
        return variableNodes;
    }

    /**
     * find local variable and create dependencies
     */
    private void createLocalVariableList(IASTNode node) {
        // Starts empty; only the declaration and struct branches fill it, and whatever it holds is
        // added to functionNode further down.
        List<VariableNode> variableNodes = new ArrayList<VariableNode>();

        // Ordinary declarations and parameter declarations are handled alike.
        boolean isVariable = VariableNodeBuilder.isVariable(node) || VariableNodeBuilder.isParamVariable(node);
        if (isVariable) {
            // Three cases mark a real variable declaration: no parenthesis (`Foo a;`), an "="
            // initializer (`Foo a = f(x);`), or a constructor initializer as the declarator's
            // second child (`Foo a(1);`). Text with a parenthesis that fits none of these is
            // treated as a call.
            boolean case1 = !node.getRawSignature().contains("(");
            boolean case2 = node.getRawSignature().contains("=");
            boolean case3 = node.getChildren()[1].getChildren().length >=2 && node.getChildren()[1].getChildren()[1] instanceof CPPASTConstructorInitializer;
            if(!case1 && !case2 && !case3) {
                // declaration parsed like a call: link the called function and the used variable
                if(node.getChildren().length > 0 && node.getChildren()[0].getChildren().length > 0) {
                    // The specifier's name is taken as the called function and looked up as a
                    // FunctionNode for an INVOCATION; the declarator's first child is then looked
                    // up by raw text as a VariableNode for a USE.
                    IASTNode superChild = node.getChildren()[0].getChildren()[0];
                    FunctionNode usedFunction;
                    if(superChild instanceof CPPASTQualifiedName) {
                        usedFunction = (FunctionNode) Searcher.findByQualifiedName(functionNode, usingNamespaceList, (CPPASTQualifiedName) superChild, new ByClassCondition(FunctionNode.class));
                    } else {
                        usedFunction = (FunctionNode) Searcher.findBySimpleName(functionNode, usingNamespaceList, superChild.getRawSignature(), new ByClassCondition<FunctionNode>(FunctionNode.class));
                    }
                    if(usedFunction != null) {
                        Dependency.createDirectDependency(functionNode, usedFunction, Dependency.Type.INVOCATION, node);
                    }
                    IASTNode child1 = node.getChildren()[1].getChildren()[0];
                    VariableNode usedVariable = (VariableNode) Searcher.findBySimpleName(functionNode, usingNamespaceList, child1.getRawSignature(), new ByClassCondition<VariableNode>(VariableNode.class));
                    if(usedVariable != null) {
                        Dependency.createDirectDependency(functionNode, usedVariable, Dependency.Type.USE, node);
                    }
                }
            } else {
                variableNodes = getVariables(node);
            }
        // truong hop path 1 struct
        } else if(node instanceof CPPASTElaboratedTypeSpecifier && node.getRawSignature().contains("struct")){
            // For `struct Point p, q;` each declarator sibling yields a VariableNode named by the
            // declarator's first child and typed with the struct's ClassNode when found. A
            // variable is only listed when its declarator has children, and the struct lookup with
            // its USE dependency repeats for each declarator.
            for(IASTNode child: node.getParent().getChildren()) {
                if(child instanceof CPPASTDeclarator) {
                    VariableNode variableNode = new VariableNode();
                    if(child.getChildren() != null &&child.getChildren().length > 0) {
                        String name = child.getChildren()[0].getRawSignature();
                        variableNode.setName(name);
                        variableNodes.add(variableNode);
                    }
                    IASTNode astName = node.getChildren()[0];
                    AbstractNode classNode = null;
                    if(astName instanceof CPPASTQualifiedName) {
                        CPPASTQualifiedName qualifiedName = (CPPASTQualifiedName) astName;
                        classNode = Searcher.findByQualifiedName(functionNode, usingNamespaceList, qualifiedName, new ByClassCondition<ClassNode>(ClassNode.class));
                    } else if(astName instanceof CPPASTName) {
                        String type = astName.getRawSignature();
                        classNode = Searcher.findBySimpleName(functionNode, usingNamespaceList, type, new ByClassCondition<ClassNode>(ClassNode.class));
                    }
                    if(classNode != null) {
                        Dependency.createDirectDependency(functionNode, classNode, Dependency.Type.USE, astName);
                        variableNode.setType((ClassNode)classNode);
                    }
                }
            }
        }

        // Typedefs inside the function are parsed by a TypedefAnalyser and stored in the
        // function's own dictionary; a null pair from build is skipped.
        if(TypedefNode.Builder.isTypedef(node)) {
            TypedefAnalyser tmpAnalyser = new TypedefAnalyser();
            Pair<String, String> tmp = tmpAnalyser.build(node);
            if(tmp != null) {
                functionNode.getDictionary().addTypedef(tmp);
            }
        }

        // xu ly cho using namespace
        if(node instanceof CPPASTUsingDirective) {
            // The directive's name is recorded in the dictionary and, if it resolves, appended to
            // usingNamespaceList at once. This runs before the node's children are visited, so the
            // namespace is passed to every later lookup in this walk and in the scan.
            String namespace = node.getChildren()[0].getRawSignature();
            functionNode.getDictionary().addNamespaceUse(namespace);
            if (!namespace.contains("::")) {
                AbstractNode namespaceNode = Searcher.findBySimpleName(functionNode, usingNamespaceList, namespace, new ByClassCondition<NamespaceNode>(NamespaceNode.class));
                if (namespaceNode != null)
                    usingNamespaceList.add((NamespaceNode) namespaceNode);
            } else {
                AbstractNode namespaceNode = Searcher.findByQualifiedName(functionNode, usingNamespaceList, namespace, new ByClassCondition(NamespaceNode.class));
                if (namespaceNode != null)
                    usingNamespaceList.add((NamespaceNode) namespaceNode);
            }
        }
        // Variables found at this node are added to the function before its children are walked.
        for (VariableNode variableNode : variableNodes) {
            functionNode.addVariableIgnoreDuplication(variableNode);
        }

        // scan lower level
        for (IASTNode child : node.getChildren()) {
            // Recursing into every child registers variables from nested blocks on the same
            // function as well.
            createLocalVariableList(child);
        }
    }

    /**
     * Static recursive pass turning uses in the tree into dependencies from functionNode, with
     * owner and namespaces passed in. The checks at each node are independent, so one node can
     * match several of them, and every child is visited at the end.
     */
    public static void scan(IASTNode node, AbstractNode functionNode, List<NamespaceNode> usingNamespaceList) {
        //Searching call functions
        if (node instanceof CPPASTFunctionCallExpression) {
            //Functions are called in classes
            if (node.getChildren()[0] instanceof CPPASTFieldReference) {
                // For a callee such as `a.b.c.f` this walks owners back to the root, adding names
                // at the front, so nameList becomes [a, b, c]; the called member f is read later.
                // When the root owner is not an id expression, as with `this`, its name is not
                // added, so `this->f()` leaves the list empty and makes no dependency.
                LinkedList<IASTNode> nameList = new LinkedList<>();
                IASTNode currentField = node.getChildren()[0].getChildren()[0];
                while (currentField instanceof CPPASTFieldReference) {
                    nameList.addFirst(currentField.getChildren()[1]);
                    currentField = currentField.getChildren()[0];
                }
                if (currentField instanceof CPPASTIdExpression) {
                    nameList.addFirst(currentField.getChildren()[0]);
                }
                //Find the class and its sub fields
                VariableNode usedVariable = null;
                ClassNode lastUsedClass = null;
                // Each name is looked up inside the type of the previous variable; the first name,
                // and any name after a variable with no type, is looked up from functionNode with
                // the using namespaces. Each variable found gets a USE dependency, and the walk
                // stops at the first name that does not resolve.
                for (IASTNode currentName : nameList) {
                    usedVariable = null;
                    List<NamespaceNode> namespaces = null;
                    AbstractNode parent;
                    if (lastUsedClass == null) {
                        parent = functionNode;
                        namespaces = usingNamespaceList;
                    } else {
                        parent = lastUsedClass;
                    }
                    if (currentName instanceof CPPASTName) {
                        usedVariable = (VariableNode) Searcher.findBySimpleName(parent, namespaces, currentName.getRawSignature(), new ByClassCondition<VariableNode>(VariableNode.class));
                        if (usedVariable != null) {
                            Dependency.createDirectDependency(functionNode, usedVariable, Dependency.Type.USE, node);
                        }
                    } else if (currentName instanceof CPPASTQualifiedName) {
                        usedVariable = (VariableNode) Searcher.findByQualifiedName(parent, namespaces, (CPPASTQualifiedName) currentName, new ByClassCondition(VariableNode.class));
                        if (usedVariable != null) {
                            Dependency.createDirectDependency(functionNode, usedVariable, Dependency.Type.USE, node);
                        }
                    }
                    if (usedVariable == null)
                        break;
                    lastUsedClass = usedVariable.getType();
                }
                //If the variable is find is a class instance, search for the using function
                if (usedVariable != null && usedVariable.getType() != null) {
                    for (AbstractNode child : usedVariable.getType().getChildren()) {
                        IASTNode child1 = node.getChildren()[0].getChildren()[1];
                        if (child.getName() != null && child instanceof FunctionNode && child.getName().equals(child1.getRawSignature())){
                            // create dependency
                            FunctionNode usedFunction = (FunctionNode) child;
                            Dependency.createDirectDependency(functionNode, usedFunction, Dependency.Type.INVOCATION, node);
                        }
                    }
                }
            } else {
                // Plain call: position 0 is the callee, the rest are arguments. Id and unary
                // expressions are resolved as functions; a match at position 0 is an INVOCATION,
                // and a function passed as an argument is a CALLBACK, e.g. `qsort(v, n, s, cmp)`
                // links qsort by INVOCATION and cmp by CALLBACK.
                for (int pos = 0; pos < node.getChildren().length; pos++) {
                    IASTNode child = node.getChildren()[pos];
                    if (child instanceof CPPASTIdExpression || child instanceof CPPASTUnaryExpression) {
                        IASTNode func = child.getChildren()[0];
                        if (func instanceof CPPASTQualifiedName) {
                            FunctionNode usedFunction = (FunctionNode) Searcher.findByQualifiedName(functionNode, usingNamespaceList, (CPPASTQualifiedName) func, new ByClassCondition(FunctionNode.class));
                            if (usedFunction != null) {
                                if (pos == 0) {
                                    Dependency.createDirectDependency(functionNode, usedFunction, Dependency.Type.INVOCATION, node);
                                } else {
                                    Dependency.createDirectDependency(functionNode, usedFunction, Dependency.Type.CALLBACK, func);
                                }
                            }
                        } else {
                            // Any & or * left in the raw text is removed before the simple-name
                            // lookup.
                            String name = func.getRawSignature().replace("&", "").replace("*", ""); // trường hợp gọi hàm trên địa chỉ con trỏ
                            FunctionNode usedFunction = (FunctionNode) Searcher.findBySimpleName(functionNode, usingNamespaceList, name, new ByClassCondition<FunctionNode>(FunctionNode.class));
                            if (usedFunction != null) {
                                if (pos == 0) {
                                    Dependency.createDirectDependency(functionNode, usedFunction, Dependency.Type.INVOCATION, node);
                                } else {
                                    Dependency.createDirectDependency(functionNode, usedFunction, Dependency.Type.CALLBACK, func);
                                }
                            }
                        }
                    }
                }
            }
        }
        //Check for use static variable
        if (node instanceof CPPASTIdExpression &&
                (!(node.getParent() instanceof CPPASTFieldReference)
                        && !(node.getParent() instanceof CPPASTFunctionCallExpression && node.getParent().getChildren()[0] == node))) {
            // Reached for an id expression that is neither a field owner nor a callee, since the
            // chain and call checks handle those; for `y = x + 1` the name x is looked up as a
            // variable and linked with USE. Id expressions passed as call arguments also reach
            // this check.
            IASTNode chi = node.getChildren()[0];
            if (chi instanceof CPPASTQualifiedName) {
                VariableNode usedVariable = (VariableNode) Searcher.findByQualifiedName(functionNode, usingNamespaceList, (CPPASTQualifiedName) chi, new ByClassCondition(VariableNode.class));
                if (usedVariable != null) {
                    Dependency.createDirectDependency(functionNode, usedVariable, Dependency.Type.USE, node);
                }
            }
            else {
                VariableNode usedVariable = (VariableNode) Searcher.findBySimpleName(functionNode, usingNamespaceList, chi.getRawSignature(), new ByClassCondition<VariableNode>(VariableNode.class));
                if (usedVariable != null) {
                    Dependency.createDirectDependency(functionNode, usedVariable, Dependency.Type.USE, node);
                }
            }
        }
        //Check for use field variable in class
        if (node instanceof CPPASTFieldReference) {
            // Only `this->name` is handled here: the field is searched among the direct children
            // of functionNode's parent, matched by name and by VariableNode class.
            CPPASTFieldReference fr = (CPPASTFieldReference) node;
            if (fr.getFieldOwner().getRawSignature().equals("this")) {
                NameCondition nameCon = new NameCondition(fr.getFieldName().getRawSignature());
                ByClassCondition classCon = new ByClassCondition<VariableNode>(VariableNode.class);
                VariableNode field = (VariableNode) Searcher.findChild(functionNode.getParent(), nameCon, classCon);
                if (field != null) {
                    Dependency.createDirectDependency(functionNode, field, Dependency.Type.USE, fr);
                }
            }
        }
        // Chains such as `a.b.c` used as values: only the outermost field reference is processed,
        // since inner ones have a field reference parent, and a callee chain is left to the call
        // check. Names are resolved one by one through each variable's type, as in the call case,
        // and each match gives a USE dependency.
        if (node instanceof CPPASTFieldReference &&
                (!(node.getParent() instanceof CPPASTFunctionCallExpression) || node != node.getParent().getChildren()[0])
                && !(node.getParent() instanceof CPPASTFieldReference)) {
            LinkedList<IASTNode> nameList = new LinkedList<>();
            IASTNode currentField = node;
            while (currentField instanceof CPPASTFieldReference) {
                nameList.addFirst(currentField.getChildren()[1]);
                currentField = currentField.getChildren()[0];
            }
            if (currentField instanceof CPPASTIdExpression) {
                nameList.addFirst(currentField.getChildren()[0]);
            }
            //Find the class and its sub fields
            ClassNode lastUsedClass = null;
            for (IASTNode currentName : nameList) {
                VariableNode usedVariable = null;
                List<NamespaceNode> namespaces = null;
                AbstractNode parent;
                if (lastUsedClass == null) {
                    parent = functionNode;
                    namespaces = usingNamespaceList;
                } else {
                    parent = lastUsedClass;
                }
                if (currentName instanceof CPPASTName) {
                    usedVariable = (VariableNode) Searcher.findBySimpleName(parent, namespaces, currentName.getRawSignature(), new ByClassCondition<VariableNode>(VariableNode.class));
                    if (usedVariable != null) {
                        Dependency.createDirectDependency(functionNode, usedVariable, Dependency.Type.USE, node);
                    }
                } else if (currentName instanceof CPPASTQualifiedName) {
                    usedVariable = (VariableNode) Searcher.findByQualifiedName(parent, namespaces, (CPPASTQualifiedName) currentName, new ByClassCondition(VariableNode.class));
                    if (usedVariable != null) {
                        Dependency.createDirectDependency(functionNode, usedVariable, Dependency.Type.USE, node);
                    }
                }
                if (usedVariable == null)
                    break;
                lastUsedClass = usedVariable.getType();
            }
        }
        // A function-like declaration inside the body is built with FunctionBuilder; only a
        // FunctionPointer result is kept, as a child of functionNode, and other results are
        // dropped.
        if(FunctionBuilder.isFunction(node)) {
            // tim thong tin tham so truyen vao
            FunctionBuilder builder = new FunctionBuilder(node, functionNode);
            FunctionNode  fu = builder.build();
            if(fu instanceof FunctionPointer) {
                functionNode.getChildren().add(fu);
            }
        }
        // Visiting every child means nested calls, such as calls inside arguments, are found too.
        for (IASTNode child : node.getChildren()) {
            scan(child, functionNode, usingNamespaceList);
        }
    }
}
