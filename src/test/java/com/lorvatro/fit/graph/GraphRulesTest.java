/*
 * Checks graph-building rules one at a time on small projects written into a fresh temporary
 * folder. It covers function extraction, out-of-class method bodies, class kinds and builders, and
 * name lookup in Searcher. It also covers weight grading, indirect dependency calculation, merging
 * in safelyAddDependency, file filtering and source normalisation. Several tests build through
 * GraphCreator and then read the Project singleton, and others reset it with Project.newInstance.
 * One test changes the static flag FileFilterConfigurations.SHOULD_ACCEPT_TEST and restores it in
 * a finally block.
 */
package com.lorvatro.fit.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvatro.fit.Projects;
import com.lorvatro.fit.graph.builder.hierarchy.components.FunctionBuilder;
import com.lorvatro.fit.graph.builder.hierarchy.components.IASTBuilder;
import com.lorvatro.fit.graph.builder.preprocessor.ContentNormalizer;
import com.lorvatro.fit.graph.calculator.DependencyCalculator;
import com.lorvatro.fit.graph.configurations.FileFilterConfigurations;
import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.EnumerationNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.FunctionPointer;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.graph.searcher.ByClassCondition;
import com.lorvatro.fit.graph.searcher.Searcher;
import com.lorvatro.fit.graph.utils.CppFileFilter;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphRulesTest {

    /**
     * JUnit injects a new empty folder for each test method, so files written by one test never
     * reach another.
     */
    @TempDir
    Path dir;

    /**
     * Links the child both ways, as parent and as a member of the parent's children, which the
     * indirect dependency test relies on.
     */
    private static AbstractNode child(AbstractNode parent, AbstractNode child, String name) {
        child.setName(name);
        child.setParent(parent);
        parent.getChildren().add(child);
        return child;
    }

    /**
     * Each dependency gets its own fresh endpoints; only type and weight matter to the grading
     * test.
     */
    private static Dependency dependency(Dependency.Type type, float weight) {
        return new Dependency().setType(type).setBeginNode(new AbstractNode()).setEndNode(new AbstractNode()).setWeight(weight);
    }

    @Test
    void functionBuilderTakesWholeFunctionDeclarations() throws Exception {
        Projects.write(dir, "f.cpp", "int f(int a, char b);\n"
                + "void (*fp)(int);\n"
                + "typedef void (*Cb)(int);\n"
                + "int x;\n"
                + "double Circle::area(double r) { return r; }\n");
        // The declarations come back in source order: prototype, function pointer, typedef, plain
        // variable, then the qualified definition.
        IASTDeclaration[] declarations = new IASTBuilder().setFile(dir.resolve("f.cpp").toFile()).build().getDeclarations();
        AbstractNode parent = new NamespaceNode();
        // The later check at 419 shows that a built function receives the using-namespace entries
        // of its parent's dictionary.
        parent.getDictionary().addNamespaceUse("std");

        FunctionNode prototype = new FunctionBuilder(declarations[0], parent).build();
        assertEquals(FunctionNode.class, prototype.getClass());
        assertEquals("f", prototype.getName());
        assertEquals(Arrays.asList("int a", "char b"),
                prototype.getParams().stream().map(p -> p.getRawSignature()).collect(Collectors.toList()));
        assertSame(parent, prototype.getParent());
        assertTrue(prototype.getAstList().contains(declarations[0]));
        assertEquals(Collections.singletonList("std"), prototype.getDictionary().getUsingnamespace());

        FunctionNode pointer = new FunctionBuilder(declarations[1], parent).build();
        assertTrue(pointer instanceof FunctionPointer);
        assertEquals("fp", pointer.getName());
        assertEquals("Cb", new FunctionBuilder(declarations[2], parent).build().getName());

        // A plain variable is not treated as a function, and build() returns null for it rather
        // than a node.
        assertFalse(FunctionBuilder.isFunction(declarations[3]));
        assertNull(new FunctionBuilder(declarations[3], parent).build());
        // Passed a declarator taken from a whole prototype declaration, isFunction returns false.
        assertFalse(FunctionBuilder.isFunction(((IASTSimpleDeclaration) declarations[0]).getDeclarators()[0]));

        // A qualified definition such as Circle::area yields the name area, with Circle kept as
        // the parent class name.
        FunctionNode definition = new FunctionBuilder(declarations[4], parent).build();
        assertEquals("area", definition.getName());
        assertEquals("Circle", definition.getParentClassName());
    }

    @Test
    void methodDefinedOutsideItsClassIsAnalysedThroughItsBody() throws Exception {
        // many classes, so that no iteration order of a method's two ASTs can pass by chance
        StringBuilder header = new StringBuilder("namespace geo {\n");
        StringBuilder source = new StringBuilder("#include \"shapes.h\"\nnamespace geo {\n");
        // Each of the 16 classes declares area in the header and defines it in the source, where
        // its body reads radius.
        for (int i = 0; i < 16; i++) {
            header.append("class C").append(i).append(" { public: double area(); double radius; };\n");
            source.append("double C").append(i).append("::area() { return 3.14 * radius; }\n");
        }
        Projects.write(dir, "shapes.h", header + "}\n", "shapes.cpp", source + "}\n");
        new GraphCreator(dir.toFile()).execute();
        Set<String> edges = GraphCreatorTest.edges(Project.getInstance());
        for (int i = 0; i < 16; i++) {
            String use = "geo::C" + i + "::area USE geo::C" + i + "::radius";
            assertTrue(edges.contains(use), use + " in " + edges);
        }
    }

    @Test
    void everyClassKindIsBuiltAndFiltered() throws Exception {
        // The source holds an enum class, a struct, a variable of that struct type, a class with
        // an anonymous struct member, and a derived class.
        Projects.write(dir, "k.cpp", "namespace geo { enum class Color { Red }; struct Point { int x; }; Point origin;\n"
                + "class Base { public: struct { int x; } s; }; class Derived : public Base {}; }\n");
        new GraphCreator(dir.toFile()).execute();
        Project project = Project.getInstance();
        assertTrue(GraphCreatorTest.node(project, "geo::Color") instanceof EnumerationNode);
        // Derived inherits s, whose only AST is its declarator
        assertTrue(GraphCreatorTest.edges(project).contains("geo::Derived INHERITANCE geo::Base"));
        // The Builder selects nodes from the root, and the Dependency.Builder then keeps USE edges
        // among them. Among these, an edge from geo::origin to geo::Point must appear.
        List<AbstractNode> nodes = new AbstractNode.Builder(project.getRoot()).haveVariable(true, 0).haveStruct(true, 0).build();
        assertTrue(new Dependency.Builder(nodes).haveUse(true).showAllDependence().build().stream()
                .anyMatch(d -> d.getBeginNode().getFullName().equals("geo::origin") && d.getEndNode().getFullName().equals("geo::Point")));
    }

    @Test
    void searcherResolvesQualifiedNamesUsingNamespacesAndTypedefs() throws Exception {
        // Top-level geo holds Circle, a typedef Round for it, fit, deep::Box and Label. app holds
        // its own geo with a typedef named Label, and draw.
        Projects.write(dir, "p.cpp", "namespace geo { class Circle {}; typedef Circle Round; void fit() {} "
                + "namespace deep { class Box {}; } class Label {}; }\n"
                + "namespace app { namespace geo { typedef std::string Label; } void draw() {} }\n");
        new GraphCreator(dir.toFile()).execute();
        List<AbstractNode> nodes = Project.getInstance().getNodes();
        AbstractNode draw = nodes.stream().filter(n -> "draw".equals(n.getName())).findFirst().orElseThrow();
        AbstractNode fit = nodes.stream().filter(n -> "fit".equals(n.getName())).findFirst().orElseThrow();
        AbstractNode geo = fit.getParent();
        ByClassCondition<ClassNode> isClass = new ByClassCondition<>(ClassNode.class);

        // Searching from draw inside app still reaches the top-level geo::deep::Box.
        assertEquals("geo::deep::Box", Searcher.findByQualifiedName(draw, null, "geo::deep::Box", isClass).getFullName());
        // Without a using list, the simple name Circle is not visible from draw. Passing geo as a
        // used namespace at 481 makes it found.
        assertNull(Searcher.findBySimpleName(draw, null, "Circle", isClass));
        AbstractNode circle = Searcher.findBySimpleName(draw, Collections.singletonList((NamespaceNode) geo), "Circle", isClass);
        assertEquals("geo::Circle", circle.getFullName());
        // The typedef Round, looked up from fit, leads to the very same Circle node.
        assertSame(circle, Searcher.findBySimpleName(fit, null, "Round", isClass));
        assertNull(Searcher.findByQualifiedName(draw, null, "geo::Square", isClass));
        // app::geo's alias names no class here, and the search goes on with its own segments
        assertEquals("geo::Label", Searcher.findByQualifiedName(draw, null, "geo::Label", isClass).getFullName());
    }

    @Test
    void dependenciesAreGradedByRank() {
        AbstractNode node = new AbstractNode();
        // The weights are added out of order.
        for (float weight : new float[]{5, 1, 4, 2, 3}) {
            node.addDependency(dependency(Dependency.Type.USE, weight));
        }
        // With these arguments and five dependencies, the list ends sorted ascending by weight.
        // The two lowest are graded Low, the next two Average, and only the highest High.
        node.markTypeWeightDependence(0.4, 0.4);
        assertEquals(Arrays.asList("1.0 Low", "2.0 Low", "3.0 Average", "4.0 Average", "5.0 High"),
                node.getDependencyList().stream().map(d -> d.getWeight() + " " + d.getTypeWeightDependence())
                        .collect(Collectors.toList()));
    }

    @Test
    void indirectDependenciesLinkAncestorsWithMemberImpact() {
        // newInstance replaces the singleton, so the indirect dependencies read at 519 come only
        // from this tree.
        Project project = Project.newInstance();
        AbstractNode root = new AbstractNode();
        project.setRoot(root);
        // The tree is root, N, then F with method m and G with methods x and y.
        AbstractNode n = child(root, new NamespaceNode(), "N");
        AbstractNode f = child(n, new ClassNode(), "F");
        AbstractNode m = child(f, new FunctionNode(), "m");
        AbstractNode g = child(n, new ClassNode(), "G");
        AbstractNode x = child(g, new FunctionNode(), "x");
        child(g, new FunctionNode(), "y");
        // MEMBER edges run from each of N, F and G to every child it has.
        for (AbstractNode parent : Arrays.asList(n, f, g)) {
            parent.getChildren().forEach(c -> Dependency.createDirectDependency(parent, c, Dependency.Type.MEMBER, Collections.emptySet()));
        }
        Dependency base = Dependency.createDirectDependency(m, x, Dependency.Type.USE, Collections.emptySet());

        new DependencyCalculator(base).calculate();

        List<String> indirect = project.getIndirectDependencies().stream()
                .map(d -> d.getBeginNode().getName() + "->" + d.getEndNode().getName() + " " + d.getWeight())
                .sorted().collect(Collectors.toList());
        // From the single USE edge m to x, the calculation yields F to G and m to G with weight
        // 0.5 each, and F to x with weight 1.0. Each of the three records the USE edge as its
        // base.
        assertEquals(Arrays.asList("F->G 0.5", "F->x 1.0", "m->G 0.5"), indirect);
        assertTrue(project.getIndirectDependencies().stream().allMatch(d -> d.getBaseDependencies().contains(base)));
    }

    @Test
    void safelyAddDependencyMergesEqualOnes() {
        Project project = Project.newInstance();
        AbstractNode a = new AbstractNode();
        AbstractNode b = new AbstractNode();
        Dependency use = new Dependency().setType(Dependency.Type.USE).setBeginNode(a).setEndNode(b).addAst(new CPPASTName());
        // The first add stores the dependency and returns it.
        assertSame(use, project.safelyAddDependency(use));
        Dependency sameUse = new Dependency().setType(Dependency.Type.USE).setBeginNode(a).setEndNode(b).addAst(new CPPASTName());
        // A second USE edge with the same ends is not stored. Its AST is added to the first one's
        // list, which then holds 2 entries.
        assertSame(use, project.safelyAddDependency(sameUse));
        assertEquals(2, use.getAstList().size());

        Dependency indirect = new Dependency().setType(Dependency.Type.INDIRECT).setBeginNode(a).setEndNode(b).setWeight(0.5f);
        project.safelyAddDependency(indirect);
        Dependency moreIndirect = new Dependency().setType(Dependency.Type.INDIRECT).setBeginNode(a).setEndNode(b).setWeight(0.25f);
        moreIndirect.getBaseDependencies().add(use);
        // Equal INDIRECT edges are merged by adding weights, 0.5 + 0.25 = 0.75, and the second's
        // base dependencies move to the first.
        assertSame(indirect, project.safelyAddDependency(moreIndirect));
        assertEquals(0.75f, indirect.getWeight());
        assertEquals(Collections.singletonList(use), indirect.getBaseDependencies());

        Dependency inheritance = new Dependency().setType(Dependency.Type.INHERITANCE).setBeginNode(a).setEndNode(b);
        project.safelyAddDependency(inheritance);
        Dependency twice = new Dependency().setType(Dependency.Type.INHERITANCE).setBeginNode(a).setEndNode(b).addAst(new CPPASTName());
        // A repeated INHERITANCE edge returns the stored one, but its AST is not taken over, so
        // the list stays empty.
        assertSame(inheritance, project.safelyAddDependency(twice));
        assertTrue(inheritance.getAstList().isEmpty());
        // Only the first USE, INDIRECT and INHERITANCE edges were stored, giving 3.
        assertEquals(3, project.getDependencies().size());
    }

    @Test
    void fileFilterSkipsTestsAndSamplesUnlessAccepted() throws Exception {
        // The folder holds a source under src, one under test, a header named with a sample_
        // prefix, and a text file. All four files are empty.
        File root = Projects.write(dir, "src/a.cpp", "", "test/t.cpp", "", "sample_b.h", "", "notes.txt", "");
        assertEquals(Collections.singletonList("a.cpp"), names(CppFileFilter.getFileList(root)));
        // The flag is static and shared. The finally block puts it back so later tests see the
        // default filter.
        FileFilterConfigurations.SHOULD_ACCEPT_TEST = true;
        try {
            // With the flag set, the test and sample files are listed too, in the order shown,
            // while notes.txt never is.
            assertEquals(Arrays.asList("sample_b.h", "a.cpp", "t.cpp"), names(CppFileFilter.getFileList(root)));
        } finally {
            FileFilterConfigurations.SHOULD_ACCEPT_TEST = false;
        }
    }

    private static List<String> names(List<File> files) {
        return files.stream().map(File::getName).collect(Collectors.toList());
    }

    @Test
    void normalizerBlanksStringsAndCommentsKeepingOffsets() {
        String source = "int a; /* block\n comment */ char* s = \"//x\"; // tail\nint b;";
        String normalized = new ContentNormalizer(source).normalize();
        assertEquals("int a; " + " ".repeat(8) + "\n" + " ".repeat(11) + " char* s = \"   \"; " + " ".repeat(7) + "\nint b;",
                normalized);
        // an escape such as \x41 ends no literal, so the code after it stays
        assertEquals("char* h = \"    \"; int c; char* t = \" \";",
                new ContentNormalizer("char* h = \"\\x41\"; int c; char* t = \"b\";").normalize());
    }
}
