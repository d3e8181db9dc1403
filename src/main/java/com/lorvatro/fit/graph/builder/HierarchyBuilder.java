package com.lorvatro.fit.graph.builder;

import com.lorvatro.fit.graph.builder.hierarchy.FileHierarchyBuilder;
import com.lorvatro.fit.graph.builder.hierarchy.components.IASTBuilder;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;
import com.lorvatro.fit.graph.models.ast.VariableNode;
import com.lorvatro.fit.graph.searcher.ByClassCondition;
import com.lorvatro.fit.graph.searcher.InverseCondition;
import com.lorvatro.fit.graph.searcher.Searcher;
import com.lorvatro.fit.graph.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.CoreException;

/**
 * This class contains methods building a full hierarchy tree
 * note that hierarchy is considered differently to cdt hierarchy where several definition
 * are obmitted when analyze in order to decrease the redudancy
 * For example, a ClassNode only contains the information of its declaration and FunctionNode inside
 * 
 * This class is concretely implemented by simply merge the FileHierarchyBuilder together
 *
 */
public class HierarchyBuilder {

	/** a vector of script's AST components*/
	private final List<AbstractNode> abstractNodes;
	/** a vector of file need to be analyzed*/
	private final List<File> fileList;
	
	/**
	 * constructor
	 * @param fileList
	 */
	public HierarchyBuilder(List<File> fileList) {
		this.fileList = fileList;
		this.abstractNodes = new ArrayList<>();
	}
	
	/**
	 * build hierarchy tree for multiple files
	 * @return AbstractNode hierarchy tree for given file
	 */
	public AbstractNode build() {
		// Synthetic root whose children are first the per-file nodes, then, after nameSpaceMerge,
		// the contents of those files.
		AbstractNode abstractSubTree = new AbstractNode();
		Log.getInstance().state("Building hierarchy trees...");
		fileList.stream().forEach(f ->{
			Log.getInstance().state("Building " + f.getName());
			try {
				// A file that fails with a checked exception is logged and skipped, so the result
				// can hold fewer files than fileList.
				AbstractNode node = FileHierarchyBuilder.build(f.getName(), new IASTBuilder().setFile(f).build());
				abstractNodes.add(node);
			} catch (IOException | CoreException | InterruptedException e) {
				String msg = "Failed at " + f.getName() + ": " + e.getMessage();
				Log.getInstance().state(msg);
			} catch (Throwable e) {
				String msg = "Failed at " + f.getName() + ": " + e.getMessage();
				Log.getInstance().state(msg);
				// Any other failure is logged and rethrown, which aborts the whole build.
				throw e;
			}
		});
		abstractSubTree.setChildren(abstractNodes);
		nameSpaceMerge(abstractSubTree);
		return abstractSubTree;
	}

	/**
	 * reformating method
	 * 
	 * this method does not only read all inner namespace in each file 
	 * but also convert all the children of namspace to a single list
	 * (with no regard to the layer based on namespace)
	 * 
	 * @param root root node of the tree
	 */
	private void nameSpaceMerge(AbstractNode root) {
		List<NamespaceNode> namespaceNodeList = new ArrayList<>();
		List<AbstractNode> nonNamspaceNodeList = new ArrayList<>();
		for(AbstractNode child : root.getChildren()) {
			ByClassCondition namespaceNodeCondition = new ByClassCondition<>(NamespaceNode.class);
			List<NamespaceNode> namespaceNodes = Searcher.findChildren(child, namespaceNodeCondition);
			namespaceNodeList.addAll(namespaceNodes);
			InverseCondition nonNamespaceNodeCondition = new InverseCondition(namespaceNodeCondition);
			List<AbstractNode> nonNamespaceNodes = Searcher.findChildren(child, nonNamespaceNodeCondition);
			nonNamspaceNodeList.addAll(nonNamespaceNodes);

			// Each file's dictionary is folded into the root, so the root dictionary holds the
			// entries of every file.
			root.getDictionary().add(child.getDictionary());
		}
		// File nodes are replaced by their contents; rebuildNameSpace then reorders these anyway.
		root.getChildren().clear();
		root.getChildren().addAll(nonNamspaceNodeList);
		root.getChildren().addAll(namespaceNodeList);
		rebuildNameSpace(root);
		root.getChildren().stream().forEach(node -> node.setParent(root));
	}
	
	/**
	 * merge methods that merge namespace based on its name
	 * two namespace will be merged if only if they have the same name
	 * and the children of the namespace after merge are the merge of two namespace's children 
	 * 
	 * @param namespaceList
	 * a vector of all namespace in the code file
	 * @return
	 * a vector of namespace with no duplications in both name and memebers
	 */
	private List<NamespaceNode> mergeNamespaceList(List<NamespaceNode> namespaceList){
		List<NamespaceNode> result = new ArrayList<>();
		
		// Name lookup is quadratic in the number of namespaces; a namespace with a null name never
		// matches, so each one is kept on its own.
		for(NamespaceNode i : namespaceList) {
			boolean check = false;
			int j;
			for(j = 0; j < result.size(); j++) {
				String former = result.get(j).getName();
				String latter = i.getName();
				if(former != null && latter != null)
					if(former.equals(latter)) {
						check = true;
						break;
					}
			}
			if(check) {
				NamespaceNode tmp = mergeNamespaceUnit(result.get(j), i);
				// The merged node is appended, so it moves to the end of the list.
				result.remove(j);
				result.add(tmp);
			}else {
				// Unmatched namespaces are still rebuilt so that their nested namespaces get
				// merged too.
				rebuildNameSpace(i);
				result.add(i);
			}
		}
		return result;
	}
	
	/**
	 * merge methods that merge former node to latter node
	 * (this is conssidered as the same at node.add(node))
	 * 
	 * @param former
	 * first namepace node
	 * @param latter
	 * second namespace node
	 * @return
	 * new namespace node which is a merge of former and latter when merged
	 */
	private NamespaceNode mergeNamespaceUnit(NamespaceNode former, NamespaceNode latter){
		// The name comes from former; callers only pass namespaces whose names are equal.
		NamespaceNode result = new NamespaceNode();
		result.setName(former.getName());
		
		List<AbstractNode> children = new ArrayList<>();
		children.addAll(former.getChildren());
		children.addAll(latter.getChildren());
		
		result.setChildren(children);
		result.getAstList().addAll(former.getAstList());
		result.getAstList().addAll(latter.getAstList());
		result.getDictionary().add(former.getDictionary());
		result.getDictionary().add(latter.getDictionary());
		// Rebuild so functions from one part can attach to classes from the other and repeats are
		// removed.
		rebuildNameSpace(result);
		return result;
	}
	
	/**
	 * update methods placing classfunctions to the correct node where they are defined
	 * @param namespace
	 */
	private void rebuildNameSpace(AbstractNode namespace) {
		List<ClassNode> classList = Searcher.findChildren(namespace, new ByClassCondition<ClassNode>(ClassNode.class));
		List<FunctionNode> functionList = Searcher.findChildren(namespace, new ByClassCondition<FunctionNode>(FunctionNode.class));
		List<NamespaceNode> namespaceList = Searcher.findChildren(namespace, new ByClassCondition<NamespaceNode>(NamespaceNode.class));
		List<VariableNode> variableNodeList = Searcher.findChildren(namespace, new ByClassCondition<VariableNode>(VariableNode.class));
		
		functionList = rebuildArray(functionList);
		
		// A function naming a class found in this namespace is folded into that class and dropped
		// from this level; pos-- offsets the removal. Any other function stays a free function.
		l1: for(int pos = 0; pos < functionList.size(); pos++) {
			FunctionNode function = functionList.get(pos);
			String parent = function.getParentClassName();
			if(parent != null) {
				for(ClassNode class_ : classList) {
					if(parent.equals(class_.getName())) {
						update(function, class_);
						functionList.remove(pos);
						pos --;
						continue l1;
					}
				}
			}
		}
		// Recurses through mergeNamespaceList, which rebuilds each nested namespace. After the
		// clear only variables, functions, classes and namespaces are put back, in that order.
		namespaceList = mergeNamespaceList(namespaceList);
		namespace.getChildren().clear();
		namespace.getChildren().addAll(variableNodeList);
		namespace.getChildren().addAll(functionList);
		namespace.getChildren().addAll(classList);
		namespace.getChildren().addAll(namespaceList);
		namespace.getChildren().stream().forEach(ciaNode -> ciaNode.setParent(namespace));
	}
	
	/**
	 * Adds the AST list of the out-of-class function to every member function of class_ that is
	 * equal to it.
	 */
	private void update(FunctionNode function, ClassNode class_) {
		class_.getChildren().stream()
			.filter(child -> child instanceof FunctionNode)
			.map(child -> (FunctionNode)child)
			.filter(tmp -> tmp.equals(function))
			.forEach(tmp -> tmp.getAstList().addAll(function.getAstList()));
	}
	
	/**
	 * Returns a copy with repeats removed: equal by equals and with the same parent class name.
	 * The input list is left unchanged.
	 * remove(Object) matches by identity, since FunctionNode only overloads equals, so it drops
	 * latter itself and the first of any number of equal copies stays.
	 */
	private List<FunctionNode> rebuildArray(List<FunctionNode> arrayList){
		List<FunctionNode> result = new ArrayList<>();
		result.addAll(arrayList);
		for(int i = 0; i < arrayList.size(); i++)
			for(int j = i + 1; j < arrayList.size(); j++) {
				FunctionNode former = arrayList.get(i);
				FunctionNode latter = arrayList.get(j);
				if(former.equals(latter) && Objects.equals(former.getParentClassName(), latter.getParentClassName())) {
					result.remove(latter);
				}
			}
		return result;
	}
}
