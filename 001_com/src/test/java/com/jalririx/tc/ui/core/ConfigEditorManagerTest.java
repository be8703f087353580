/*
 * Drives a ConfigEditorManager window through its menu items from the JUnit thread, building each
 * configuration with New and checking which actions are enabled. Each test opens the editor on the
 * event thread with openEditor and disposes it in a finally block. Menu items that open a modal
 * dialog are clicked with invokeLater through click; then waitDialog, choose or button act on that
 * dialog from the test thread, and waitNoDialog polls until it closes. Every dialog lookup goes
 * through openDialog, which returns the first showing dialog it finds, so the tests rely on only
 * one dialog being up at a time. The send-command test also uses the shared emulator from
 * TestEmulator and polls the current configuration until its apply has arrived.
 */
package com.jalririx.tc.ui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.api.ChildIterator;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.translator.TestEmulator;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the editor's own menus: New, Save XML, Open XML, the name toggle with no
 * current-configuration frame open, and Apply then Send Command from the current configuration.
 * Needs a display (Xvfb).
 */
public class ConfigEditorManagerTest {
    /**
     * A fresh directory for each test, which holds the saved XML file; JUnit deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by openEditor on the event thread and read from the test thread afterwards, so every
     * test must call openEditor before any menu helper or the helpers fail with a
     * NullPointerException.
     */
    private ConfigEditorManager cem;

    @Test
    public void newConfigSavedAsXmlOpensAgain() throws Exception {
        // Skipped rather than failed on a headless JVM, where no Swing frame can be created.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Api starts without a database, which is enough for New and the XML round trip; no
        // emulator is started in this test.
        Api.initWithoutDatabase();
        openEditor();
        try {
            // With no configuration open yet, Save XML... starts disabled.
            assertTrue(!menuItem("Save XML...").isEnabled());

            newConfig();
            // newConfig waited for the dialog to close and for the events queued behind it to run,
            // so the new frame's configuration is already current here.
            PropertyContainer pc = cem.getCurrentPC();
            assertNotNull(pc);
            assertEquals("SavedTestConfigInfo", pc.getType());
            assertTrue(menuItem("Save XML...").isEnabled());

            // Toggling the names with no current-configuration frame open must not fail
            SwingUtilities.invokeAndWait(() -> menuItem("Show Names Only").doClick());
            // Each click runs through invokeAndWait, so an exception it throws on the event thread
            // reaches the test; clicking twice runs both directions of the toggle.
            SwingUtilities.invokeAndWait(() -> menuItem("Show Names Only").doClick());

            File file = new File(tmp.getRoot(), "cfg.xml");
            // Save XML... opens a modal file chooser, so it is clicked through invokeLater, and
            // then choose fills in the path and approves it from the test thread.
            click("Save XML...");
            choose(file);
            // A non-empty file only shows that the save wrote something; the content is checked
            // through the reopen below.
            assertTrue(file.length() > 0);

            click("Open XML...");
            choose(file);
            PropertyContainer pcReopened = cem.getCurrentPC();
            // Open XML... builds a new container instead of reselecting the old one, so the two
            // are compared by type and by the Controller's child count, not by identity.
            assertNotSame(pc, pcReopened);
            assertEquals(pc.getType(), pcReopened.getType());
            assertEquals(Api.getDescendantOfType(pc, "Controller").getChildCount(),
                    Api.getDescendantOfType(pcReopened, "Controller").getChildCount());
        }
        finally {
            // Disposed on the event thread even after a failed assertion, so a leftover window or
            // dialog can't be picked up by openDialog in the next test.
            SwingUtilities.invokeAndWait(() -> cem.dispose());
        }
    }

    @Test
    public void configActionsFollowTheSelectedFrame() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Api.initWithoutDatabase();
        openEditor();
        try {
            newConfig();
            // The configuration frame is kept here so it can be reselected after the console has
            // taken the selection.
            PCInternalFrame frame = cem.getCurrentInternalFrame();
            SwingUtilities.invokeAndWait(() -> menuItem("Tcl Console").doClick());
            SwingUtilities.invokeAndWait(() -> {
                try {
                    // Selecting the Tcl console's internal frame leaves no configuration frame
                    // selected.
                    cem.frameTclConsole.setSelected(true);
                }
                catch (java.beans.PropertyVetoException xpt) {
                    throw new AssertionError(xpt);
                }
            });
            // While the console is selected, the editor reports no current configuration.
            assertTrue(cem.getCurrentPC() == null);
            for (String strText : new String[] { "Clone", "Close Frame", "Save", "Save XML...", "Save HTML...",
                    "Apply Configuration" }) {
                // Each action that works on a configuration must now be disabled; the item text is
                // used as the assertion message, so a failure names the item.
                assertTrue(strText, !menuItem(strText).isEnabled());
            }

            SwingUtilities.invokeAndWait(() -> {
                try {
                    // Reselecting the configuration frame enables the configuration actions again;
                    // Save XML... is checked as a sample of them.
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

    /** New, Apply, Show Current Configuration, Send Command on its Port: no owner is set by hand. */
    @Test(timeout = 120000)
    public void sendCommandFromTheCurrentConfigurationAddsCounters() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The editor applies with the test center id of the shared emulator; finally resets the id
        // to 0 so that later tests don't inherit it.
        ConfigEditorManager.intApplicationId = TestEmulator.clientId();
        openEditor();
        try {
            newConfig();
            // A frame count of 7 marks this configuration's Stream, so the test can find it in the
            // current configuration even if that configuration holds other streams.
            Api.getDescendantOfType(cem.getCurrentPC(), "Stream").getProperty("frameCount").setValue("7");
            click("Apply Configuration");
            // Applied once the current configuration holds the port with the 7-frame stream
            PropertyContainer port = null;
            // Polls every 100 ms with no limit of its own, so the test's 120 s timeout ends it if
            // the apply never shows up; the port is the matching Stream's grandparent.
            while (port == null) {
                Thread.sleep(100);
                for (Object s : descendants(Api.getCurrentConfiguration(), "Stream")) {
                    if ("7".equals(((PropertyContainer) s).getProperty("frameCount").getValue())) {
                        port = ((PropertyContainer) s).getParent().getParent();
                    }
                }
            }
            SwingUtilities.invokeAndWait(() -> menuItem("Show Current Configuration").doClick());
            // The current-configuration frame shows the applied tree in a PCViewer, which is found
            // by searching the frame's components.
            PCViewer viewer = (PCViewer) find(cem.frameCurrentConfig.getContentPane(), PCViewer.class);
            Enumeration e = ((DefaultMutableTreeNode) viewer.tree.getModel().getRoot()).breadthFirstEnumeration();
            while (e.hasMoreElements()) {
                PCTreeNode node = (PCTreeNode) e.nextElement();
                // Walks the whole tree breadth first and leaves currentNode on the node that wraps
                // the applied port; if no node wraps it, currentNode keeps its earlier value.
                viewer.currentNode = (node.getPC() == port) ? node : viewer.currentNode;
            }
            // Counted before the commands run, so the check below counts only the PortCounters
            // that these commands add.
            int icCounters = descendants(port, "PortCounters").size();
            for (String strCommand : new String[] { "ClearCounters", "StartTransmit", "GetCounters" }) {
                // Runs ClearCounters, then StartTransmit, then GetCounters; each listener finishes
                // on the event thread before the next one starts, and null is passed as the event.
                SwingUtilities.invokeAndWait(() -> viewer.new CommandListener(strCommand).actionPerformed(null));
            }
            List listCounters = descendants(port, "PortCounters");
            // Exactly one PortCounters must be added: with 2 before there must be 3 after, and the
            // new one is read at index 2, the old count.
            assertEquals(icCounters + 1, listCounters.size());
            PropertyContainer counters = (PropertyContainer) listCounters.get(icCounters);
            // txFrames holds a decimal string; it must be at least 7 because the 7-frame stream
            // was transmitted after the counters were cleared.
            assertTrue(Long.parseLong(counters.getProperty("txFrames").getValue()) >= 7);
        }
        finally {
            ConfigEditorManager.intApplicationId = 0;
            SwingUtilities.invokeAndWait(() -> cem.dispose());
        }
    }

    /**
     * Copies the ChildIterator from Api.getAllDescendantsOfType into a raw List so callers can
     * count and index the results; the list is empty when nothing matches.
     */
    private static List descendants(PropertyContainer pc, String strType) {
        List list = new ArrayList();
        for (ChildIterator i = Api.getAllDescendantsOfType(pc, strType); i.hasNext();) {
            list.add(i.next());
        }
        return list;
    }

    /**
     * Construction and setVisible both finish on the event thread before this returns, so menuItem
     * can read the menu bar right afterwards.
     */
    private void openEditor() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            cem = new ConfigEditorManager();
            cem.setVisible(true);
        });
    }

    /** New: the schema dialog offers TestConfig; OK builds the default config in a frame. */
    private void newConfig() throws Exception {
        // The modal schema dialog blocks the event thread's caller, so OK is clicked through
        // invokeLater, and waitNoDialog returns only after the dialog has closed.
        click("New");
        JDialog dlg = waitDialog();
        SwingUtilities.invokeLater(() -> button(dlg, "OK").doClick());
        waitNoDialog();
    }

    /**
     * Searches the items of each top-level menu for an exact text match and returns the first one;
     * null entries, which are not menu items, are skipped, and submenus are not searched.
     */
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

    /**
     * Waits for the chooser dialog, then sets the file and approves it on the event thread;
     * approving closes the dialog so that the menu action can go on with the selected file.
     */
    private void choose(File file) throws Exception {
        JDialog dlg = waitDialog();
        JFileChooser chooser = (JFileChooser) find(dlg, JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitNoDialog();
    }

    /**
     * Depth-first search of c's components for a JButton with exactly this text; it returns null
     * if there is none.
     */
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

    /**
     * Returns the first component that is an instance of cls, checking each component before its
     * children; it returns null if none matches.
     */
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

    /**
     * Scans every window in the JVM and returns the first showing JDialog, or null if none is
     * showing.
     */
    private static JDialog openDialog() {
        for (Window w : Window.getWindows()) {
            if ((w instanceof JDialog) && w.isShowing()) {
                return (JDialog) w;
            }
        }
        return null;
    }

    private static JDialog waitDialog() throws Exception {
        // Tries up to 100 times at 100 ms intervals, about 10 s, before the test fails.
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
        // Allows the same 10 s, but running out does not fail here; the assertion after the
        // event-thread flush does.
        for (int i = 0; (i < 100) && (openDialog() != null); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(openDialog() == null);
    }
}
