/*
 * Analyses one namespace or class from a C++ syntax tree parsed with Eclipse CDT, and records its
 * inheritance, override, containment and use dependencies. The constructor turns the dictionary's
 * using-namespace names into nodes. analysis() then scans the AST for base specifiers and using
 * directives, which grow the base class list and namespace list that all later lookups share.
 * After that it links overriding functions, adds inherited members the compound lacks, and
 * resolves the types of its variables. The object is meant to be built and then analysed once,
 * since analysis overwrites the `node` field.
 */
package com.lorvatro.fit.graph.analyser.components;

import com.lorvatro.fit.graph.builder.hierarchy.components.NamespaceBuilder;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.CompoundNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.FunctionPointer;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;
import com.lorvatro.fit.graph.models.ast.VariableNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.graph.searcher.ByClassCondition;
import com.lorvatro.fit.graph.searcher.NameCondition;
import com.lorvatro.fit.graph.searcher.NodeCondition;
import com.lorvatro.fit.graph.searcher.Searcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTBaseSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTElaboratedTypeSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTName;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTNamedTypeSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTPointer;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTQualifiedName;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTReferenceOperator;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTUsingDirective;

public class CompoundDependenciesAnalyser {

    /**
     * The compound being analysed; its children, dictionary and dependencies are changed in place.
     */
    private CompoundNode compoundNode;
    /**
     * Starts as the compound's first AST. getReturnedClass later overwrites it with each
     * variable's AST, so after analysis it no longer holds the compound's AST.
     */
    private IASTNode node;
    /**
     * Filled by scan with each resolved base class, in declaration order. findOverriddenFunction
     * and the inherited-member step in analysis read it.
     */
    private List<ClassNode> baseClassList;
    /**
     * Namespaces searched by every lookup here. It grows as init and scan resolve using
     * directives, so each lookup sees only the namespaces resolved before it.
     */
    protected List<NamespaceNode> usingNamespaceList;


    public CompoundDependenciesAnalyser(CompoundNode compoundNode){
        this.compoundNode = compoundNode;
        this.node = compoundNode.getAst(0);
        this.baseClassList = new ArrayList<>();
        this.usingNamespaceList = new ArrayList<>();
        // Runs before any scan, so namespaces already recorded in the dictionary are in scope for
        // base-class lookups.
        init();
    }

    private void init(){

        // The lookup below is given this same list, so a namespace found earlier in the loop can
        // help resolve a later name. Names that do not resolve are skipped.
        this.usingNamespaceList = new ArrayList<>();
        for (String namespace : this.compoundNode.getDictionary().getUsingnamespace()){
            AbstractNode namespaceNode = Searcher.findbyName(this.compoundNode, this.usingNamespaceList,
                    namespace, new ByClassCondition<>(NamespaceNode.class));
            if (namespaceNode != null) {
                this.usingNamespaceList.add((NamespaceNode) namespaceNode);
                this.compoundNode.getDictionary().addUsingNamespaceNodeList((NamespaceNode)namespaceNode);
            }

        }
    }
    /**
     * The order of steps matters: scan must fill baseClassList before the override and
     * inherited-member steps read it.
     */
    public void analysis(){
        // For a class, child 0 is the class specifier and the remaining children are declarators
        // of variables that follow the body. For `struct S {...} a, b;` positions 1 and 2 become
        // variables named after their declarator text, typed S, and are added to the class's
        // parent.
        if (NamespaceBuilder.isNamespace(this.node)){
            scan(this.node);
        }else{

            ClassNode classNode = (ClassNode) compoundNode;
            int numberOfChild = this.node.getChildren().length;

            for (int pos = 1; pos < numberOfChild; pos++){
                IASTNode varchild = this.node.getChildren()[pos];
                VariableNode varnode = new VariableNode();
                varnode.setParent(classNode.getParent());
                varnode.setType(classNode);
                varnode.setName(varchild.getRawSignature());
                varnode.addAst(varchild);
                classNode.getParent().getChildren().add(varnode);
            }
            // Base specifiers and member declarations sit under the class specifier, not under the
            // declaration itself.
            scan(this.node.getChildren()[0]);
        }
        createOverrideDependency();
        ArrayList<AbstractNode> newChild = new ArrayList<>();
        for (ClassNode baseClass : baseClassList){
            for (AbstractNode child : baseClass.getChildren()){
                // A base member counts as present only if the compound has a child with the same
                // name and the same runtime class.
                NodeCondition[] condition = new NodeCondition[2];
                condition[0] = new NameCondition(child.getName());
                condition[1] = new ByClassCondition<>(child.getClass());

                AbstractNode search = Searcher.findChild(this.compoundNode, condition);
                if (search == null){
                    // The base's node object itself is added, not a copy, so it now appears in
                    // both the base and this compound.
                    newChild.add(child);

                }
            }
        }
        this.compoundNode.getChildren().addAll(newChild);
        this.compoundNode.getSubChild().addAll(newChild);
        // Runs last, so any variables inherited in the step above are also analysed.
        analysisVariables();
    }

    /**
     * Only direct children of `dad` are examined; nested declarations are not descended into.
     */
    private void scan(IASTNode dad){
        for (IASTNode node : dad.getChildren()){

            if (node instanceof CPPASTBaseSpecifier) {
                // The base name's text decides the lookup. For example, `public ns::B` contains
                // "::" and goes through qualified lookup, while `public B` uses simple-name
                // lookup.
                String name = node.getChildren()[0].getRawSignature();
                if (!name.contains("::")) {

                    AbstractNode searchedNode = Searcher.findBySimpleName(this.compoundNode, this.usingNamespaceList,
                            name, new ByClassCondition<>(ClassNode.class));
                    if (searchedNode != null) {
                        this.baseClassList.add((ClassNode) searchedNode);
                        // The inheritance dependency is anchored at the base specifier node.
                        Dependency.createDirectDependency(this.compoundNode, searchedNode, Dependency.Type.INHERITANCE, node);
                    }
                } else {
                    AbstractNode searchedNode = Searcher.findByQualifiedName(this.compoundNode,
                            this.usingNamespaceList, name, new ByClassCondition(ClassNode.class));

                    if (searchedNode != null) {
                        this.baseClassList.add((ClassNode) searchedNode);
                        Dependency.createDirectDependency(this.compoundNode, searchedNode, Dependency.Type.INHERITANCE, node);
                    }
                }
            }

            // The namespace name is recorded in the dictionary even when it does not resolve. A
            // resolved node is appended at once, so it only affects lookups for children after
            // this directive.
            if ( node instanceof CPPASTUsingDirective){
                String namespace = node.getChildren()[0].getRawSignature();
                this.compoundNode.getDictionary().addNamespaceUse(namespace);
                if (!namespace.contains("::")){
                    AbstractNode namespaceNode = Searcher.findBySimpleName(this.compoundNode,
                            this.usingNamespaceList, namespace, new ByClassCondition<>(NamespaceNode.class));
                    if (namespaceNode != null) {

                        this.usingNamespaceList.add((NamespaceNode) namespaceNode);
                    }
                }else{
                    AbstractNode namespaceNode = Searcher.findByQualifiedName(this.compoundNode, this.usingNamespaceList,
                            namespace, new ByClassCondition(NamespaceNode.class));
                    if (namespaceNode != null) {

                        this.usingNamespaceList.add((NamespaceNode) namespaceNode);
                    }
                }

            }


        }
    }

    /**
     * Each function child that matches a base function gets an OVERRIDE dependency. The dependency
     * carries the ASTs of both functions, and the set removes any AST they share.
     */
    private void createOverrideDependency(){

        this.compoundNode.getChildren().stream().filter(child -> child instanceof FunctionNode).forEach(child -> {
            FunctionNode overriddenFunction = findOverriddenFunction((FunctionNode)child);
            if (overriddenFunction!=null){
                Set<IASTNode> iastSet =new HashSet<>(overriddenFunction.getAstList());
                iastSet.addAll(child.getAstList());
                Dependency.createDirectDependency(child,overriddenFunction, Dependency.Type.OVERRIDE,iastSet);
            }

        });
    }

    /**
     * Returns the first base function equal to `node` by FunctionNode.equals. Bases are searched
     * in the order scan found them, and null is returned when none match.
     */
    private FunctionNode findOverriddenFunction(FunctionNode node ){

        for (ClassNode base : this.baseClassList){
            for (AbstractNode child : base.getChildren() ){
                if (child instanceof FunctionNode) {
                    if (node.equals(child))
                        return (FunctionNode)child;
                }
            }
        }
        return null;
    }

    /**
     * Variables whose name contains "::" are skipped. Those with a null name are still resolved.
     */
    private void analysisVariables(){
        for (AbstractNode variable : this.compoundNode.getChildren()){
            if (variable instanceof VariableNode){
                if (variable.getName()==null||(!variable.getName().contains("::")))
                    getReturnedClass((VariableNode) variable);
            }
        }
    }

    private void getReturnedClass(VariableNode variableNode){
        // A variable declared after a nested type's body keeps only its declarator, and its type
        // was set when that type was analysed.
        if (variableNode.getAst(0) instanceof IASTDeclarator) return;
        // From here on, `node` holds the variable's simple declaration. Its child 0 is the
        // declaration specifier and child 1 is the declarator.
        this.node = variableNode.getAst(0);

        // This branch handles forms like `struct ns::P p;`. The "struct" check looks at the whole
        // declaration's text, not just the specifier.
        if (this.node.getChildren()[0] instanceof CPPASTElaboratedTypeSpecifier && this.node.getRawSignature().contains("struct")){
            IASTNode astName = this.node.getChildren()[0].getChildren()[0];
            ClassNode returnedClass=null;
            if (astName instanceof CPPASTQualifiedName){
                CPPASTQualifiedName qualifiedName = (CPPASTQualifiedName) astName;
                returnedClass = (ClassNode) Searcher.findByQualifiedName(this.compoundNode, this.usingNamespaceList,
                        qualifiedName, new ByClassCondition(ClassNode.class));

            }
            else if (astName instanceof CPPASTName){
                String type = astName.getRawSignature();
                returnedClass = (ClassNode) Searcher.findBySimpleName(this.compoundNode, this.usingNamespaceList,
                        type, new ByClassCondition<>(ClassNode.class));
            }
            // When the lookup succeeds, the compound gains a CONTAINMENT dependency anchored at
            // the type name, and the variable takes that class as its type.
            if (returnedClass != null) {
                Dependency.createDirectDependency(this.compoundNode, returnedClass, Dependency.Type.CONTAINMENT, astName);
                variableNode.setType(returnedClass);

            }
        }

        else{
            // Only named types such as `Point p;` are looked up. Built-in types like `int` skip
            // this block, but their declarator is still checked below.
            if (this.node.getChildren()[0] instanceof CPPASTNamedTypeSpecifier){
                IASTNode specifier = this.node.getChildren()[0].getChildren()[0];
                AbstractNode returnedClass;
                if (specifier instanceof CPPASTQualifiedName){

                    returnedClass = Searcher.findByQualifiedName(this.compoundNode, this.usingNamespaceList,
                            (CPPASTQualifiedName) specifier, new ByClassCondition(ClassNode.class));
                    // When no class matches, the same name is retried as a function pointer.
                    if (returnedClass == null){
                        returnedClass = Searcher.findByQualifiedName(this.compoundNode, this.usingNamespaceList,
                                (CPPASTQualifiedName) specifier,  new ByClassCondition(FunctionPointer.class));
                    }
                }else{
                    returnedClass = Searcher.findBySimpleName(this.compoundNode, this.usingNamespaceList,
                            specifier.getRawSignature(), new ByClassCondition<>(ClassNode.class));
                    if (returnedClass == null){
                        returnedClass = Searcher.findBySimpleName(this.compoundNode, this.usingNamespaceList,
                                specifier.getRawSignature(), new ByClassCondition<>(FunctionPointer.class));
                    }
                }

                if (returnedClass != null) {
                    Dependency.createDirectDependency(this.compoundNode, returnedClass, Dependency.Type.CONTAINMENT, specifier);

                    // A function-pointer match adds the dependency but leaves the variable's type
                    // unchanged.
                    if (returnedClass instanceof ClassNode)
                        variableNode.setType((ClassNode) returnedClass);
                }
            }

            // skip pointer and reference operators to reach the declarator name
            int index = 0;
            // For example, `int **x;` gives declarator children pointer, pointer, name, so index
            // stops at 2.
            IASTNode declarator = this.node.getChildren()[1];
            while (declarator.getChildren()[index] instanceof CPPASTPointer || declarator.getChildren()[index] instanceof CPPASTReferenceOperator){
                index++;
            }

            IASTNode dec = declarator.getChildren()[index];
            // A qualified declarator such as `int A::count;` refers to an existing variable, so
            // the compound gets a USE dependency on it rather than a new type.
            if (dec instanceof CPPASTQualifiedName){
                VariableNode usedVariable = (VariableNode) Searcher.findByQualifiedName(this.compoundNode,
                        this.usingNamespaceList, (CPPASTQualifiedName) dec, new ByClassCondition(VariableNode.class));
                if (usedVariable != null){
                    Dependency.createDirectDependency(this.compoundNode, usedVariable, Dependency.Type.USE, dec);

                }
            }


        }
    }


}
