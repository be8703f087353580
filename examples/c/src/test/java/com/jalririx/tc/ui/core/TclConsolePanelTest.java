/*
 * Types Tcl lines into a TclConsolePanel and checks the transcript it builds. The lines define a
 * proc around a generated command, set a property and read it back, and call an unknown command to
 * see the error text.
 */
package com.jalririx.tc.ui.core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Runs in target/gen, where CApiGen wrote tc.tcl: the console evaluates the generated Api
 * commands through TclInterpreterFactory.
 */
public class TclConsolePanelTest {

    @Test
    public void generatedCommandsChangeAContainerThatIsReadBack() {
        TclConsolePanel console = new TclConsolePanel();
        String[] lines = { "initWithoutDatabase",
                "proc newEthernet {} {",
                "    return [createPropertyContainerWoId EthernetConfig TestConfig]",
                "}",
                "set pc [newEthernet]",
                "setPropertyValueByNameWoId $pc address 127.0.0.7",
                "getPropertyValueByName $pc address",
                "noSuchCommand" };
        for (int i = 0; i < lines.length; i++) {
            // Each entry is appended and then entered, as if typed and followed by Enter. The proc
            // definition is entered across four separate lines.
            console.append(lines[i]);
            console.enterLine();
        }
        String text = console.getText();
        // Expects the "% " prompt echoed before the entered command, the result on its own line,
        // and a fresh prompt after it.
        assertTrue(text, text.contains("% getPropertyValueByName $pc address\n127.0.0.7\n% "));
        assertTrue(text, text.contains("Error: invalid command name \"noSuchCommand\""));
    }
}
