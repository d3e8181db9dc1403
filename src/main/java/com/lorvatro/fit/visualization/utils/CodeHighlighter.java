/*
 * Highlighter that marks in yellow all code ranges recorded for one file and reports an offset to
 * the caller.
 */
package com.lorvatro.fit.visualization.utils;

import java.awt.Color;
import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextAreaHighlighter;

public class CodeHighlighter extends RSyntaxTextAreaHighlighter {

    private static final Logger LOGGER = Logger.getLogger(CodeHighlighter.class.getName());

    /**
     * Clears earlier highlights, then paints each location from its offset to offset plus length;
     * returns the offset of the last location visited in set iteration order, or 0 for an empty
     * set. Example: offset 120, length 8 paints 120 to 128 and returns 120 if it came last.
     */
    public int hightlight(Map<File, Set<IASTFileLocation>> map, File file) {
        if (map != null) {
            super.removeAllHighlights();
            int start = 0;
            for (IASTFileLocation fileLocation : map.get(file)) {
                start = fileLocation.getNodeOffset();
                int end = start + fileLocation.getNodeLength();
                try {
                    // A new painter is created for every range.
                    super.addHighlight(start, end, new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW));
                } catch (BadLocationException ex) {
                    // A bad range is logged and skipped, though its offset still becomes the
                    // returned value.
                    LOGGER.log(Level.SEVERE, null, ex);
                }
            }
            return start;
        }
        // With a null map the previous highlights remain.
        LOGGER.log(Level.SEVERE, "map is null");
        return 0;
    }

}
