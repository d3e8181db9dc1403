/*
 * Reads file paths from replace.txt in the working directory and runs MacroReplace on each one
 * with the flag false. It prints "Done" plus the path after each file.
 */
package test;

import com.lorvatro.fit.graph.builder.preprocessor.MacroReplace;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ReplaceMacro {


	public static void main(String[] args) throws FileNotFoundException {
		String inp = "replace.txt";
		File file = new File(inp);
		Scanner scan = new Scanner(file);
		List<String> input = new ArrayList<>();
		// Reading stops at end of file or at a line exactly equal to "end". Any lines after it are
		// ignored, and "end " with a trailing space does not match.
		while (scan.hasNext())
		{
			String tmp = scan.nextLine();
			if (tmp.equals("end"))
				break;
			input.add(tmp);
		}
		// The one-element array holds the shared instance that the lambda uses.
		MacroReplace[] replaceMacro = new MacroReplace[1];
		replaceMacro[0] = MacroReplace.getInstance();
		input.stream().forEach( item -> {
			replaceMacro[0].replaceMacro(new File(item),false);
			System.out.println("Done " + item);
		});
	}
}
