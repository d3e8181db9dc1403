/*
 * Reads two project paths from standard input, one per line, and runs ProjectsCompare on them. The
 * print helpers write a node tree with a running line counter and four spaces of indent per depth
 * level.
 */
package test;

import com.lorvatro.fit.CompareProjecter.ProjectsCompare;
import com.lorvatro.fit.graph.models.ast.AbstractNode;

import java.util.Scanner;

public class TestProjectCompare {
    static public void main(String[] argv)
    {
        Scanner scan = new Scanner(System.in);
        String project1 = scan.nextLine();
        String project2 = scan.nextLine();

        ProjectsCompare compare = new ProjectsCompare(project1, project2);
        compare.start();

    }

    /**
     * Static, so the numbering keeps rising across calls to print.
     */
    private static int count = 0;
    private static void print(AbstractNode node, int index)
    {
        System.out.println( count++ + printSpace(index)+node.getName());
        for (AbstractNode child : node.getChildren())
            print(child, index+1);
    }

    /**
     * index 2 gives eight spaces.
     */
    private static String printSpace(int index){
        String t = "";
        for (int pos = 0; pos<index*4; pos++)
            t = t+" ";
        return t;
    }

}
