package com.jalririx.tc.ui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the editor's own menus: New, Save XML, Open XML, and the name toggle with no
 * current-configuration frame open. Needs a display (Xvfb).
 */
public class ConfigEditorManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConfigEditorManager cem;

    @Test
    public void newConfigSavedAsXmlOpensAgain() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Api.initWithoutDatabase();
        SwingUtilities.invokeAndWait(() -> {
            cem = new ConfigEditorManager();
            cem.setVisible(true);
        });
        try {
            assertTrue(!menuItem("Save XML...").isEnabled());

            // New: the schema dialog offers TestConfig; OK builds the default config in a frame
            click("New");
            JDialog dlg = waitDialog();
            SwingUtilities.invokeLater(() -> button(dlg, "OK").doClick());
            waitNoDialog();
            PropertyContainer pc = cem.getCurrentPC();
            assertNotNull(pc);
            assertEquals("SavedTestConfigInfo", pc.getType());
            assertTrue(menuItem("Save XML...").isEnabled());

            // Toggling the names with no current-configuration frame open must not fail
            SwingUtilities.invokeAndWait(() -> menuItem("Show Names Only").doClick());
            SwingUtilities.invokeAndWait(() -> menuItem("Show Names Only").doClick());

            File file = new File(tmp.getRoot(), "cfg.xml");
            click("Save XML...");
            choose(file);
            assertTrue(file.length() > 0);

            click("Open XML...");
            choose(file);
            PropertyContainer pcReopened = cem.getCurrentPC();
            assertNotSame(pc, pcReopened);
            assertEquals(pc.getType(), pcReopened.getType());
            assertEquals(Api.getDescendantOfType(pc, "Controller").getChildCount(),
                    Api.getDescendantOfType(pcReopened, "Controller").getChildCount());
        }
        finally {
            SwingUtilities.invokeAndWait(() -> cem.dispose());
        }
    }

    @Test
    public void configActionsFollowTheSelectedFrame() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Api.initWithoutDatabase();
        SwingUtilities.invokeAndWait(() -> {
            cem = new ConfigEditorManager();
            cem.setVisible(true);
        });
        try {
            click("New");
            JDialog dlg = waitDialog();
            SwingUtilities.invokeLater(() -> button(dlg, "OK").doClick());
            waitNoDialog();
            PCInternalFrame frame = cem.getCurrentInternalFrame();
            SwingUtilities.invokeAndWait(() -> menuItem("Tcl Console").doClick());
            SwingUtilities.invokeAndWait(() -> {
                try {
                    cem.frameTclConsole.setSelected(true);
                }
                catch (java.beans.PropertyVetoException xpt) {
                    throw new AssertionError(xpt);
                }
            });
            assertTrue(cem.getCurrentPC() == null);
            for (String strText : new String[] { "Clone", "Close Frame", "Save", "Save XML...", "Save HTML...",
                    "Apply Configuration" }) {
                assertTrue(strText, !menuItem(strText).isEnabled());
            }

            SwingUtilities.invokeAndWait(() -> {
                try {
                    frame.setSelected(true);
                }
                catch (java.beans.PropertyVetoException xpt) {
                    throw new AssertionError(xpt);
                }
            });
            assertTrue(menuItem("Save XML...").isEnabled());
        }
        finally {
            SwingUtilities.invokeAndWait(() -> cem.dispose());
        }
    }

    private JMenuItem menuItem(String strText) {
        JMenuBar menuBar = cem.getJMenuBar();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                if ((menu.getItem(j) != null) && strText.equals(menu.getItem(j).getText())) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + strText);
    }

    /** Clicks later, as the modal dialogs the item opens block the event thread's caller. */
    private void click(String strText) throws Exception {
        JMenuItem item = menuItem(strText);
        SwingUtilities.invokeLater(() -> item.doClick());
    }

    private void choose(File file) throws Exception {
        JDialog dlg = waitDialog();
        JFileChooser chooser = (JFileChooser) find(dlg, JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitNoDialog();
    }

    private static JButton button(Container c, String strText) {
        for (Component k : c.getComponents()) {
            if ((k instanceof JButton) && strText.equals(((JButton) k).getText())) {
                return (JButton) k;
            }
            if (k instanceof Container) {
                JButton b = button((Container) k, strText);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static Component find(Container c, Class cls) {
        for (Component k : c.getComponents()) {
            if (cls.isInstance(k)) {
                return k;
            }
            if (k instanceof Container) {
                Component found = find((Container) k, cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JDialog openDialog() {
        for (Window w : Window.getWindows()) {
            if ((w instanceof JDialog) && w.isShowing()) {
                return (JDialog) w;
            }
        }
        return null;
    }

    private static JDialog waitDialog() throws Exception {
        for (int i = 0; i < 100; i++) {
            JDialog dlg = openDialog();
            if (dlg != null) {
                return dlg;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog opened");
    }

    /** Waits until the dialog is gone and the event thread has run what it queued. */
    private static void waitNoDialog() throws Exception {
        for (int i = 0; (i < 100) && (openDialog() != null); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(openDialog() == null);
    }
}
