package com.jalririx.tc.core.session;

import com.jalririx.tc.core.messaging.Message;
import com.jalririx.tc.core.messaging.ResultCode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A class supporting remote sessions to the BLL via a socket based binary protocol.
 */
public class RemoteConnection extends BllConnection {
    /** An underlying socket used to communicate with the BLL */
    private Socket socket = new Socket();
    /** A data writer used to serialize bytes to the underlying socket */
    private DataOutputStream bw;
    /** A data reader used to read bytes from the underlying socket */
    private DataInputStream br;
    /** The target IP endpoint associated with the BLL server */
    private InetSocketAddress ipEndPoint;
    /** Means to respond to asynchronous messages coming from the BLL */
    private Thread rxThread;
    /** String used in handshake communications */
    final static String versionError = "Client version must be ";
    /** String used to 'hello' a BLL based server */
    final static String helloString = "STC ";

    /**
     * Initializes a new instance of the RemoteConnection class
     *
     * @param bllSession The session that owns this BLL connection
     */
    public RemoteConnection(BllSession bllSession) {
        super(bllSession);
    }

    /**
     * Gets the IP endpoint associated with the BLL server
     *
     * @return The IP endpoint associated with the BLL server
     */
    public InetSocketAddress getIpEndPoint() {
        return ipEndPoint;
    }

    /**
     * Connect to the BLL server at the given address.
     *
     * @param machineOrIpAddress The address of the BLL server
     */
    @Override
    protected void connectInternal(String machineOrIpAddress) {
        try {
            ipEndPoint = getIpEndPoint(machineOrIpAddress);
            socket.connect(ipEndPoint);
            bw = new DataOutputStream(socket.getOutputStream());
            br = new DataInputStream(socket.getInputStream());
            // loginInternal asserts this state, so it must be set before login.
            setState(ConnectionState.ConnectPending);
            // The hello exchange runs before the receive thread starts, so its echoed reply is
            // read here and not taken by the receive loop.
            if (!doSessionCheck()) {
                socket.close();
                setState(ConnectionState.Disconnected);
                return;
            }
            startRxThread(); //goes away after disconnect
        } catch (IOException e) {
            e.printStackTrace();
            setState(ConnectionState.Disconnected);
        }
    }

    /**
     * Log in to a remote session.
     *
     * @param userRole The role of the user involved in this session
     * @param userName The name of the user involved in this session
     * @param errorText An error message text describing a failed login attempt
     * @return A status of the login attempt
     */
    @Override
    protected LoginStatus loginInternal(ClientRole userRole, String userName, StringBuffer errorText) {
        connectionLog.info(new StringBuilder("login ")
                .append(userName)
                .append(" as ")
                .append(userRole).toString());
        Message loginRequest = Message.createEmptyMessage(getBllSession());
        String myVersion = "3.30.0000";
        int loginFlags = 6;
        LoginStatus loginStatus = LoginStatus.LoginSuccess;
        loginRequest.getWriter().formatLogin(userName, "", "", myVersion, userRole.ordinal(), loginFlags);
        assert(getState() == ConnectionState.ConnectPending);
        if (sendRequest(loginRequest)) { //login attempted ...
            Message response = loginRequest.getResponse();
            response.parseCommandHeader();
            if (response.getResultCode() == ResultCode.Success) {
                // The connection id is the local port of the socket.
                setConnectionId(socket.getLocalPort());
                setState(ConnectionState.Connected);
            } else {
                connectionLog.warn(String.format("S%s: Login failed : %s",
                        getConnectionId(),
                        response.getErrorText()));
                setState(ConnectionState.DisconnectPending);
                // The failure kind is chosen by matching substrings of the server's error text.
                if (response.getErrorText().contains(versionError)) {
                    loginStatus = LoginStatus.VersionError;
                } else if (response.getErrorText().contains("maximum number of concurrent controllers")) {
                    loginStatus = LoginStatus.ControlError;
                } else {
                    loginStatus = LoginStatus.AuthenticationError;
                }
            }
        } else { // login request could not be sent
            setState(ConnectionState.DisconnectPending);
            // A request that could not be sent is reported as VersionError.
            loginStatus = LoginStatus.VersionError;
        }
        return loginStatus;
    }

    /**
     * Obtains an IP endpoint from the given string.
     *
     * @param machineOrIpAddress The string to be transformed into an IP endpoint
     * @return The IP endpoint created from the specified string
     * @throws UnknownHostException
     */
    private static InetSocketAddress getIpEndPoint(String machineOrIpAddress) throws UnknownHostException {
        // The port follows the last colon. This lets a bracketed IPv6 form such as "[::1]:4000"
        // split correctly, after which the brackets are removed. Input must contain a colon
        // followed by a decimal port.
        int idx = machineOrIpAddress.lastIndexOf((int) ':');
        String host = machineOrIpAddress.substring(0, idx).replace("[","").replace("]","");
        String port = machineOrIpAddress.substring(idx + 1);
        int iPortNo = Integer.parseInt(port);
        InetAddress addr = InetAddress.getByName(host);
        return new InetSocketAddress(addr, iPortNo);
    }

    /**
     * Verifies an underlying tcp connection.
     *
     * @return True if the check succeeded; false otherwise
     */
    private boolean doSessionCheck() {
        boolean isValid = false;
        byte[] sendBuffer = null;
        // The hello string is ASCII, so its character count equals its UTF-8 byte count.
        byte[] recvBuffer = new byte[helloString.length()];
        connectionLog.info("session check");
        try {
            sendBuffer = helloString.getBytes("UTF-8");
            bw.write(sendBuffer, 0, sendBuffer.length);
            br.readFully(recvBuffer, 0, recvBuffer.length);
            isValid = true;
            // The check passes only if the server echoes the hello bytes back unchanged.
            for (int i = 0; i < recvBuffer.length; i++) {
                if (sendBuffer[i] != recvBuffer[i]) {
                    isValid = false;
                    break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Disconnect from a remote session.
     */
    @Override
    protected void disconnectInternal() {
        // Repeated calls return early once the state is Disconnected.
        if (getState() == ConnectionState.Disconnected) {
            return;
        }
        setState(ConnectionState.DisconnectPending);
        try {
            // The socket is closed before the receive thread is interrupted. A blocked socket read
            // does not react to interrupt, but closing makes readInt throw, which lets the thread
            // reach its exit check so join can return.
            socket.close();
        } catch (IOException e) { //not much to do; indicate closed even if exception thrown
        } finally {
            setState(ConnectionState.Disconnected);
        }
        try {
            if (rxThread != null) {
                rxThread.interrupt();
                rxThread.join();
            }
        } catch (InterruptedException e1) {
        }
    }

    /**
     * Sends a binary message to the server.
     *
     * @param messageSize The size of the message
     * @param messageBytes The bytes comprising the message
     * @return True if the message is sent successfully; false otherwise
     */
    @Override
    protected boolean sendMessage(int messageSize, byte[] messageBytes) {
        try {
            // Each frame is a 4-byte big-endian length followed by that many body bytes. This
            // matches the readInt in the receive loop.
            bw.writeInt(messageSize);
            bw.write(messageBytes, 0, messageSize);
        } catch (IOException e) {
            handleSocketException(); 
            return false;
        }
        return true;
    }

    /**
     * Starts the thread used to receive messages from the server.
     */
    private void startRxThread() {
        // The receive thread is started at most once per instance.
        assert(rxThread == null);
        rxThread = new Thread(new RxMessageProcessor(), "RxMsg");
        rxThread.start();
    }

    /**
     * Defines methods that support RxThread message processing.
     */
    private class RxMessageProcessor implements Runnable {
        /**
         * The means by which the RxThread listens to messages coming from the server.
         */
        @Override
        public void run() {
            connectionLog.debug(String.format("S%s: RemoteSession: RxThread Starts", getConnectionId()));
            while (true) {
                try {
                    DataInputStream br = new DataInputStream(socket.getInputStream());
                    int size = br.readInt();
                    // A negative length prefix cannot be a message size, so it is handled as a
                    // broken connection.
                    if (size < 0) {
                        handleSocketException();
                    } else {
                        byte[] messageBytes = readMessageBytes(br, size);
                        onMessageFromBll(size, messageBytes);
                    }
                } catch (IOException e) {
                    handleSocketException();
                }
                // Exits once the state is at or below DisconnectPending. The comparison depends on
                // the declaration order of ConnectionState.
                if (getState().ordinal() <= ConnectionState.DisconnectPending.ordinal())
                    break;
            }
            connectionLog.info(String.format("S%s: RemoteSession: RxThread Ends", getConnectionId()));
        }
    }

    /**
     * Reads a message body of the given size, growing the buffer as the bytes arrive.
     */
    private static byte[] readMessageBytes(DataInputStream in, int size) throws IOException {
        // Caps the first allocation at 8192 bytes so a large declared size is not allocated up
        // front. For example, size 20000 is read in pieces of at most 8192, 8192 and 3616 bytes.
        // Size 0 yields an empty array.
        byte[] chunk = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            // read returns -1 once the stream has ended. Throwing here stops the loop from
            // spinning and sends the caller to handleSocketException.
            if (n < 0) throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Closes the underlying socket when an exception is thrown.
     */
    private void handleSocketException() {
        connectionLog.info(String.format("S%s: Session disconnected", getConnectionId()));
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // onAbnormalDisconnect fires only if the state had moved past ConnectPending. Failures
        // during the hello exchange or login only end in Disconnected.
        if (getState().ordinal() > ConnectionState.ConnectPending.ordinal()) {
            setState(ConnectionState.Disconnected);
            onAbnormalDisconnect();
        }
        setState(ConnectionState.Disconnected);
    }
}
