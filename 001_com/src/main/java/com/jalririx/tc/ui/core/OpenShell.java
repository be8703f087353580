/*
 * Builds a small AWT window holding one button, and each click opens a separate frame with a
 * TclConsolePanel in a scroll pane. Closing a shell frame disposes only that frame, while closing
 * the main window exits the JVM and so ends any shells still open.
 */
package com.jalririx.tc.ui.core;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JScrollPane;

/**
 * Opens a shell
 *
 */
class OpenShell
{
    /**
     * Each click builds a fresh frame and console, so several shells can be open at once.
     */
    class ShellOpener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            Component tclShell = new JScrollPane(new TclConsolePanel());
            final Frame shellFrame = new Frame();
            shellFrame.pack();
            // setSize after pack replaces the packed size, so every shell opens at 400 by 200.
            shellFrame.setSize(400, 200);
            shellFrame.add(tclShell);
            shellFrame.show();
            shellFrame.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    // Close only the shell window
                    shellFrame.dispose();
                }
            });
        }
    }

    Frame mainFrame;
    Button openButton = new Button();

    public OpenShell()
    {
        openButton.setLabel("Open Tcl Shell");
        openButton.addActionListener(new ShellOpener());
        mainFrame = new Frame();
        mainFrame.pack();
        mainFrame.setSize(200, 200);
        mainFrame.add(openButton);
        mainFrame.show();
        mainFrame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // Causes JVM to exit
                System.exit(0);
            }
        });
    }

    public static void main(String[] argv)
    {
        new OpenShell();
    }
}
