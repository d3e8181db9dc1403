package com.lorvatro.fit.visualization.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A short message shown over a component. It takes no focus, has no button and goes away by itself.
 */
public final class Toast extends JWindow {

    /**
     * How long a toast stays, in milliseconds.
     */
    private static final int DURATION = 2000;

    private final Component parent;

    private Toast(Component parent, String text) {
        super(parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent));
        this.parent = parent;
        JLabel label = new JLabel(text);
        label.setForeground(Color.WHITE);
        label.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        getContentPane().setBackground(Color.DARK_GRAY);
        getContentPane().add(label);
        setFocusableWindowState(false);
        pack();
    }

    public static Toast makeText(Component parent, String text) {
        return new Toast(parent, text);
    }

    /**
     * Shows the toast centred on its parent and returns at once; a timer disposes of it.
     */
    public void display() {
        setLocationRelativeTo(parent);
        setVisible(true);
        Timer timer = new Timer(DURATION, e -> dispose());
        timer.setRepeats(false);
        timer.start();
    }
}
