package com.jalririx.tc.ui.core;

import com.jalririx.tc.cl.ApplyFromXML;
import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.SchemaTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

/**
 * The config editor's main window: a desktop of config frames with the File, View and Tools
 * menus. The actions are the Editor...Action classes, one per menu item; the window and frame
 * listeners are EditorWindowListener and EditorFrameListener.
 */
public class ConfigEditorManager extends JFrame {
    private static final String strDescription = "Config Editor";

    /** The test center id of this application, taken in main. */
    static int intApplicationId = 0;

    /** The desktop holding every internal frame; Api.viewPC opens its frames here too. */
    JDesktopPane desktop;
    /** The one Tcl console frame (an InternalTclConsoleFrame), created on first use. */
    InternalTclConsoleFrame frameTclConsole = null;
    /** The frame showing the current configuration, null until it is first shown. */
    PCInternalFrame frameCurrentConfig = null;

    private JToolBar toolBar = new JToolBar();

    // File menu
    private Action actNew;
    private Action actClone;
    private Action actCreateTestFrame;
    private Action actCloseFrame;
    private Action actOpenSaved;
    private Action actSave;
    private Action actSaveAs;
    private Action actOpenXml;
    private Action actSaveXml;
    private Action actSaveHtml;
    private Action actSaveTcl;
    private Action actSaveRestoreTcl;
    private Action actApply;
    private Action actExit;
    // View menu
    private Action actShowCurrentConfig;
    private Action actShowName;
    private Action actChartView;
    // Tools menu
    private Action actNewSmileFrame;
    private Action actTclConsole;

    public ConfigEditorManager() {
        super(strDescription);
        init();
    }

    private void init() {
        // Same placement as the other main windows: 50 px in from the left, flush with the top
        int inset = 50;
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds(inset, 0, screenSize.width - inset * 2, screenSize.height - inset * 2);
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new EditorWindowListener(this));

        desktop = new JDesktopPane();
        Api.setPCFrame(desktop);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(desktop, BorderLayout.CENTER);

        createActions();
        setupActions();
    } // init

    private void createActions() {
        actNew = new EditorNewAction(this, "New", Utility.getIcon("New.gif"));
        actClone = new EditorCloneAction(this, "Clone", Utility.getIcon("Clone.gif"));
        actCreateTestFrame = new EditorCreateTestFrameAction(this, "Create Test Frame", null);
        actCloseFrame = new EditorCloseFrameAction(this, "Close Frame", null);
        actShowCurrentConfig = new EditorShowCurrentConfigAction(this, "Show Current Configuration", null);
        actOpenSaved = new EditorOpenSavedAction(this, "Open Saved...", Utility.getIcon("Open.gif"));
        actSave = new EditorSaveAction(this, "Save", Utility.getIcon("Save.gif"));
        actSaveAs = new EditorSaveAsAction(this, "Save As...", null);
        actOpenXml = new EditorOpenXmlAction(this, "Open XML...", null);
        actSaveXml = new EditorSaveXmlAction(this, "Save XML...", null);
        actSaveHtml = new EditorSaveHtmlAction(this, "Save HTML...", null);
        actSaveTcl = new EditorSaveTclAction(this, "Save Tcl Script...", null);
        actSaveRestoreTcl = new EditorSaveRestoreTclAction(this, "Save Restore/Apply Tcl Script...", null);
        actNewSmileFrame = new EditorNewSmileFrameAction(this, "New Controller Editor", null);
        actTclConsole = new EditorTclConsoleAction(this, "Tcl Console", null);
        actApply = new EditorApplyAction(this, "Apply Configuration", Utility.getIcon("Apply.gif"));
        actExit = new EditorExitAction(this, "Exit", null);
        actShowName = new EditorShowNameAction(this, "Show Names Only");
        actChartView = new EditorChartViewAction(this, "Show Multiple PCs as a Chart");
    } // createActions

    /**
     * Builds the menu bar and tool bar. The actions that work on a config frame are enabled only
     * while one is selected.
     */
    void setupActions() {
        boolean blnFrameOpen = (getCurrentInternalFrame() != null);
        actClone.setEnabled(blnFrameOpen);
        actCreateTestFrame.setEnabled(blnFrameOpen);
        actCloseFrame.setEnabled(blnFrameOpen);
        actSave.setEnabled(blnFrameOpen);
        actSaveAs.setEnabled(blnFrameOpen);
        actSaveXml.setEnabled(blnFrameOpen);
        actSaveHtml.setEnabled(blnFrameOpen);
        actSaveTcl.setEnabled(blnFrameOpen);
        actSaveRestoreTcl.setEnabled(blnFrameOpen);
        actApply.setEnabled(blnFrameOpen);

        JMenuBar menuBar = new JMenuBar();

        JMenu menuFile = new JMenu("File");
        menuFile.add(actNew);
        menuFile.add(actClone);
        menuFile.add(actCreateTestFrame);
        menuFile.add(actCloseFrame);
        menuFile.addSeparator();
        menuFile.add(actOpenSaved);
        menuFile.add(actSave);
        menuFile.add(actSaveAs);
        menuFile.addSeparator();
        menuFile.add(actOpenXml);
        menuFile.add(actSaveXml);
        menuFile.add(actSaveHtml);
        menuFile.add(actSaveTcl);
        menuFile.add(actSaveRestoreTcl);
        menuFile.addSeparator();
        menuFile.add(actApply);
        menuFile.addSeparator();
        menuFile.add(actExit);
        menuBar.add(menuFile);

        JMenu menuView = new JMenu("View");
        menuView.add(actShowCurrentConfig);
        // The check boxes show the shared flags as they stand; the actions flip them
        JCheckBoxMenuItem chkShowName = new JCheckBoxMenuItem(actShowName);
        chkShowName.setSelected(PCTreeNode.getShowName());
        menuView.add(chkShowName);
        JCheckBoxMenuItem chkChartView = new JCheckBoxMenuItem(actChartView);
        chkChartView.setSelected(PCViewer.getChartView());
        menuView.add(chkChartView);
        menuBar.add(menuView);

        JMenu menuTools = new JMenu("Tools");
        menuTools.add(actNewSmileFrame);
        menuTools.add(actTclConsole);
        menuBar.add(menuTools);

        setJMenuBar(menuBar);

        toolBar.removeAll();
        toolBar.add(actNew);
        toolBar.add(actOpenXml);
        toolBar.add(actSaveXml);
        toolBar.add(actOpenSaved);
        toolBar.add(actSave);
        toolBar.addSeparator();
        toolBar.add(actShowCurrentConfig);
        toolBar.add(actApply);

        validate();
        repaint();
    } // setupActions

    /**
     * Returns the selected config frame, or null when no config frame is selected.
     */
    PCInternalFrame getCurrentInternalFrame() {
        JInternalFrame frame = desktop.getSelectedFrame();
        if (frame instanceof PCInternalFrame) {
            return (PCInternalFrame) frame;
        }
        return null;
    } // getCurrentInternalFrame

    /**
     * Returns the config of the selected frame, or null when no config frame is selected.
     */
    PropertyContainer getCurrentPC() {
        PCInternalFrame frame = getCurrentInternalFrame();
        if (frame == null) {
            return null;
        }
        return frame.getPC();
    } // getCurrentPC

    /**
     * Opens pc in a new frame on the desktop and selects it.
     */
    PCInternalFrame createFrame(PropertyContainer pc) {
        return addFrame(new PCInternalFrame(pc));
    }

    /**
     * Opens pc in a new frame that edits it under intUniqueId.
     */
    PCInternalFrame createFrame(PropertyContainer pc, int intUniqueId) {
        return addFrame(new PCInternalFrame(pc, intUniqueId));
    }

    private PCInternalFrame addFrame(PCInternalFrame frame) {
        frame.addInternalFrameListener(new EditorFrameListener(this));
        desktop.add(frame);
        frame.setVisible(true);
        frame.moveToFront();
        try {
            frame.setSelected(true);
        }
        catch (java.beans.PropertyVetoException xpt) {
            Log.write("Couldn't select frame " + frame.getTitle() + ": " + xpt, "level=error");
        }
        setupActions();
        return frame;
    } // addFrame

    /**
     * Selects the front-most config frame still open, if any.
     */
    void selectNextFrame() {
        JInternalFrame[] aFrames = desktop.getAllFrames();
        for (int i = 0; i < aFrames.length; i++) {
            if ((aFrames[i] instanceof PCInternalFrame) && !aFrames[i].isClosed() && aFrames[i].isVisible()) {
                try {
                    aFrames[i].setSelected(true);
                }
                catch (java.beans.PropertyVetoException xpt) {
                    Log.write("Couldn't select frame " + aFrames[i].getTitle() + ": " + xpt, "level=error");
                }
                return;
            }
        }
    } // selectNextFrame

    /**
     * Shows the current configuration of the test center in its own frame, reusing the frame
     * while it is open.
     */
    void showCurrentConfig() {
        if ((frameCurrentConfig == null) || frameCurrentConfig.isClosed()) {
            PropertyContainer pcCurrent = Api.getCurrentConfiguration();
            // Commands sent from this frame go out as this editor, the owner of the ports it applied
            frameCurrentConfig = createFrame(pcCurrent, intApplicationId);
        }
        else {
            frameCurrentConfig.moveToFront();
            try {
                frameCurrentConfig.setSelected(true);
            }
            catch (java.beans.PropertyVetoException xpt) {
                Log.write("Couldn't select the current configuration: " + xpt, "level=error");
            }
        }
    } // showCurrentConfig

    /**
     * Applies pc to the test center through the forward translator; its ports are claimed for
     * this editor first, as the command-line apply tools do.
     */
    void applyPC(PropertyContainer pc) {
        ApplyFromXML.reservePorts(pc, intApplicationId);
        int intToken = Api.applyConfigurationEvenIfLocked(pc, intApplicationId);
        if (intToken == 0) {
            String strErrorMsg = "Applying '" + pc.getName() + "' failed.";
            Log.write(strErrorMsg, "level=message,level=error");
            JOptionPane.showMessageDialog(this, strErrorMsg, "Error Applying Config", JOptionPane.ERROR_MESSAGE);
        }
        else {
            Log.write("Apply of " + pc.getName() + " started, token " + intToken, "level=message");
        }
    } // applyPC

    /**
     * Returns true when strFile may be written in strDir: it does not exist yet, or the user
     * agrees to overwrite it.
     */
    boolean confirmSave(String strDir, String strFile) {
        File file = new File(strDir + strFile);
        if (!file.exists()) {
            return true;
        }
        int choice = JOptionPane.showConfirmDialog(this, "'" + file.getPath() + "' exists. Overwrite it?",
                "Confirm Save", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        return (choice == JOptionPane.YES_OPTION);
    } // confirmSave

    /** The file's name without its folder. */
    String filenameFromFullName(File file) {
        return file.getName();
    }

    /** The file's folder, ending with a separator, so that path + name is the file. */
    String pathnameFromFullName(File file) {
        String strParent = file.getAbsoluteFile().getParent();
        if (strParent.endsWith(File.separator)) {
            return strParent;
        }
        return strParent + File.separator;
    } // pathnameFromFullName

    /**
     * Asks the user to pick one of the loaded schemas (another schema may be typed by name).
     * Returns null when the user cancels.
     */
    String usersSchemaSelection(String strTitle) {
        TreeSet setNames = new TreeSet();
        Iterator iterNames = SchemaTable.getInstance().getSchemaNameIterator();
        while (iterNames.hasNext()) {
            setNames.add(iterNames.next());
        }
        JComboBox jcbSchemas = new JComboBox(setNames.toArray());
        jcbSchemas.setEditable(true);
        if (setNames.contains("TestConfig")) {
            jcbSchemas.setSelectedItem("TestConfig");
        }
        Object[] aobjControls = { new JLabel("Select the schema of the new config:"), jcbSchemas };
        int choice = JOptionPane.showOptionDialog(this, aobjControls, strTitle, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, null, jcbSchemas);
        if ((choice != JOptionPane.OK_OPTION) || (jcbSchemas.getSelectedItem() == null)) {
            return null;
        }
        return jcbSchemas.getSelectedItem().toString();
    } // usersSchemaSelection

    /**
     * Ends the program: disconnects the system controller and exits.
     */
    void shutdown() {
        Log.write("Config Editor exiting.", "level=message");
        setState(Frame.ICONIFIED);
        Api.tcShutdown();
        System.exit(0);
    } // shutdown

    /** Filter for the file choosers: folders and files ending in the given extension. */
    class ExtensionFilter extends FileFilter {
        private final String strExtension;
        private final String strDescription;

        ExtensionFilter(String strExtension, String strDescription) {
            this.strExtension = strExtension;
            this.strDescription = strDescription;
        }

        public boolean accept(File f) {
            return f.isDirectory() || f.getName().toLowerCase().endsWith(strExtension);
        }

        public String getDescription() {
            return strDescription;
        }
    }

    class XMLFilter extends ExtensionFilter {
        XMLFilter() {
            super(".xml", "XML files (*.xml)");
        }
    }

    class HTMLFilter extends ExtensionFilter {
        HTMLFilter() {
            super(".html", "HTML files (*.html)");
        }
    }

    class TclFilter extends ExtensionFilter {
        TclFilter() {
            super(".tcl", "Tcl scripts (*.tcl)");
        }
    }

    public static void main(String[] args) {
        try {
            Log.write("Config Editor starting.", "level=message");
            // The database is reached through settings; the defaults are the local test server
            String strDbUrl = System.getProperty("tc.db.url",
                    "jdbc:postgresql://127.0.0.1:5432/tc?stringtype=unspecified");
            String strDbUser = System.getProperty("tc.db.user", "tc");
            String strDbPassword = System.getProperty("tc.db.password", "tc");
            Api.init(strDbUrl, strDbUser, strDbPassword);
            intApplicationId = Api.getTestCenterUniqueID("ConfigEditorManager");

            ConfigEditorManager frame = new ConfigEditorManager();
            frame.setVisible(true);

            // Filter the log so we don't see all the debugging stuff
            Log.setFilter("level=message,level=error");
        }
        catch (Exception xpt) {
            Log.write("Exception in main: " + xpt, "level=error");
            xpt.printStackTrace();
        }
    } // main

} // class ConfigEditorManager
