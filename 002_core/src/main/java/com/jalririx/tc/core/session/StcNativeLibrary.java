package com.jalririx.tc.core.session;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.ptr.PointerByReference;

/**
 * Maps the set of native functions exported by the BLL in-proc native library.
 */
interface StcNativeLibrary extends Library {

    /**
     * Initializes the in-proc BLL.
     *
     * @param optionsGivenCount The number of command line options
     * @param optionsGiven The command line options
     * @return 0 if successful, some other value otherwise.
     */
    int StcInit(int optionsGivenCount, String[] optionsGiven);

    /**
     * Specifies the name of the in-proc BLL configuration file.
     *
     * @param fileName The name of the in-proc BLL configuration file
     * @return 0 if successful, some other value otherwise.
     */
    int StcSetConfigurationFile(String fileName);

    /**
     * Specifies the in-proc BLL session log directory.
     *
     * @param directory The in-proc BLL session log directory
     * @return 0 if successful, some other value otherwise.
     */
    int StcSetLogOutputDirectory(String directory);

    /**
     * Connects to the in-proc BLL.
     *
     * @param callback The callback to invoke when messages are returned from the BLL
     * @param machineOrIpAddress The remote BLL-server address
     * @param loginName The login name used for the session
     * @param cmdLine The remote BLL-server options and command line options
     * @param loginFlags The role and state of the client doing the login
     * @return The connection identifier
     */
    public int StcBllConnect(StcMessageCallback callback, String machineOrIpAddress, String loginName, String cmdLine, int loginFlags);

    /**
     * Sends an XML command to the in-proc BLL.
     *
     * @param connectionId The connection the command is sent on
     * @param xmlCommandLength The length of the XML command
     * @param xmlCommand The XML command
     * @return True if successful; false otherwise
     */
    public boolean StcBllPostMessage(int connectionId, int xmlCommandLength, byte[] xmlCommand);

    /**
     * Disconnects from the in-proc BLL.
     *
     * @param connectionId The connection to disconnect
     * @return True if successful; false otherwise
     */
    public boolean StcBllDisconnect(int connectionId);

    /**
     * Shuts down the in-proc BLL.
     *
     * @return 0 if successful, some other value otherwise.
     */
    public int StcShutdown();

    /**
     * Defines the callback function used to process messages from the in-proc BLL. A plain
     * Callback: JNA makes no stdcall callback on Linux ("Invalid calling convention 63").
     */
    interface StcMessageCallback  extends Callback  {
        /**
         * Processes messages from the in-proc BLL.
         *
         * @param connectionId The connection the message arrived on
         * @param xmlMessageLength The length of the XML message
         * @param xmlMessagePtr A reference to the XML message
         */
        public abstract void invoke(int connectionId, int xmlMessageLength, PointerByReference xmlMessagePtr);
    }
}
