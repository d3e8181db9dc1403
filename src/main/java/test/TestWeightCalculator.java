/*
 * Compares two project directories with ProjectComparator and prints its weight for five
 * dependency types: CONTAINMENT, INHERITANCE, USE, INVOCATION and MEMBER. Each result is labelled
 * and followed by =====END=====.
 */
package test;

import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.graph.weight_calculator.ProjectComparator;

import java.io.File;

public class TestWeightCalculator {
	public static void main(String[] args) {
		// Both arguments are used only when at least two are given. With one or none, both paths
		// fall back to the fixed defaults.
		String src1 = args.length > 1 ? args[0] : "C:\\Users\\someuser\\Documents\\log4cpp-2.3.2";
		String src2 = args.length > 1 ? args[1] : "C:\\Users\\someuser\\Documents\\log4cpp-2.8.3";
		
		// Any exception from building or comparing is printed, and main returns normally.
		try {
			compare(src1, src2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The comparator is built once and queried for each type in turn.
	 */
	public static void compare(String src1, String src2) throws Exception{
		File path1 = new File(src1);
		File path2 = new File(src2);
		ProjectComparator comparator = new ProjectComparator(path1, path2);
		
		System.out.println("CONTAINMENT");
		System.out.println(comparator.getWeightForDependencyType(Dependency.Type.CONTAINMENT));
		System.out.println("=====END=====\n\n"
				+ "INHERITANCE");
		System.out.println(comparator.getWeightForDependencyType(Dependency.Type.INHERITANCE));
		System.out.println("=====END=====\n\n"
				+ "USE");
		System.out.println(comparator.getWeightForDependencyType(Dependency.Type.USE));
		System.out.println("=====END=====\n\n"
				+ "INVOCATION");
		System.out.println(comparator.getWeightForDependencyType(Dependency.Type.INVOCATION));
		System.out.println("=====END=====\n\n"
				+ "MEMBER");
		System.out.println(comparator.getWeightForDependencyType(Dependency.Type.MEMBER));
		System.out.println("=====END=====");
	}
}
