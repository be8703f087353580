/*
 * Opens a serial port through javax.comm, finds the controller's current baud rate by probing, and
 * moves it to 57600 baud. open() first calls detectCurrentControllerBaudRate, which opens the port
 * at each rate in turn and sends "ver" until a reply starts with "ET-1000". It then opens the port
 * at that rate with 8 data bits, 1 stop bit and no parity and gives its streams to the base class.
 * setControllerBaudRate tells the controller to change rate, reopens the port at the new rate and
 * probes again to confirm. bIsOpen tracks whether serialPort is open, and bSwitchingBaud stops
 * open() from starting another rate change while a switch is being confirmed.
 */
package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/**
 * Connection to a smart bits controller over a serial port.
 * 
 */

public class SerialConnection extends SMBConnectionImpl {
    /**
     * Owner name passed to every CommPortIdentifier.open call.
     */
    private String szAppName;
	/**
	 * Platform device name from getSerialConnectionName; equals and getShortDescription also use
	 * it.
	 */
	private String szNSCommPortName;
	private int iTimeOut;
	/**
	 * Rate the controller was last found or set at; it stays 0 until open() probes it.
	 */
	private int iCurrentBaudRate;
	private int iDefaultBaudRate;
	private SerialPort serialPort;
	private CommPortIdentifier portId;
	private boolean bIsOpen;
	/**
	 * Set only while setControllerBaudRate re-probes. The probe reopens the port through open(),
	 * and this flag keeps that open() from calling setControllerBaudRate again.
	 */
	private boolean bSwitchingBaud;
	
	/**
	 * The port name is resolved here, so a number outside 1 to 8 on Windows, Linux or Solaris
	 * fails at construction. The port itself is not touched until open().
	 */
	public SerialConnection(int commPortNumber) throws TCIOException {
		szAppName = "Netcom Systems, Inc.";
		
		iTimeOut = 2000;
		iCurrentBaudRate = 0;
		iDefaultBaudRate = 57600;
		bIsOpen = false;
		
		szNSCommPortName = getSerialConnectionName(commPortNumber);
	}

	/**
	 * Two connections are equal when they name the same device; for example, both built from port
	 * 2 on Linux name "/dev/ttyS1".
	 */
	public boolean equals(Object o){
		if ((o instanceof SerialConnection) &&
			(((SerialConnection)o).szNSCommPortName.equals(szNSCommPortName))){
			return true;
		} else {
			return false;
		}
	}

    /**
     * Maps port numbers 1 to 8 to a device by the lowercased os.name prefix. For example, 3 gives
     * "COM3" on Windows, "/dev/ttyS2" on Linux and "/dev/term/c" on Solaris. On any other OS every
     * number returns "unknown port".
     */
    String getSerialConnectionName(int commPortNumber)
    		throws TCIOException{
		String os = System.getProperty("os.name").trim();
		String arch = System.getProperty("os.arch");
		String version = System.getProperty("os.version");


		os = os.toLowerCase();
		String device = "unknown port";
		if (os.startsWith("windows")) {
			switch (commPortNumber) {
				case 1: device = "COM1"; break;
				case 2: device = "COM2"; break;
				case 3: device = "COM3"; break;
				case 4: device = "COM4"; break;
				case 5: device = "COM5"; break;
				case 6: device = "COM6"; break;
				case 7: device = "COM7"; break;
				case 8: device = "COM8"; break;
				default:
					throw new TCIOException ("Unknown CommPort Number");
			}
		} 
		else if (os.startsWith("linux")) {
			switch (commPortNumber) {
				case 1: device = "/dev/ttyS0"; break;
				case 2: device = "/dev/ttyS1"; break;
				case 3: device = "/dev/ttyS2"; break;
				case 4: device = "/dev/ttyS3"; break;
				case 5: device = "/dev/ttyS4"; break;
				case 6: device = "/dev/ttyS5"; break;
				case 7: device = "/dev/ttyS6"; break;
				case 8: device = "/dev/ttyS7"; break;
				default:
					throw new TCIOException ("Unknown CommPort Number");
			}
		} 
		else if (os.startsWith("solaris")) {
			switch (commPortNumber) {
				case 1: device = "/dev/term/a"; break;
				case 2: device = "/dev/term/b"; break;
				case 3: device = "/dev/term/c"; break;
				case 4: device = "/dev/term/d"; break;
				case 5: device = "/dev/term/e"; break;
				case 6: device = "/dev/term/f"; break;
				case 7: device = "/dev/term/g"; break;
				case 8: device = "/dev/term/h"; break;
				default:
					throw new TCIOException ("Unknown CommPort Number");
			}
		}
		Log.write("OS=" + os + " Serial Connection filename=" + device, "level=debug");
		return device;
    }

	/**
	 * Does nothing when already open. If no serial identifier matches the name, no port is opened
	 * and bIsOpen stays false.
	 */
	public void open() throws TCIOException {
		if (!bIsOpen){
			iCurrentBaudRate = detectCurrentControllerBaudRate(szNSCommPortName);
	
			Enumeration portIdentifiers = CommPortIdentifier.getPortIdentifiers();
			 while (portIdentifiers.hasMoreElements()) {
				portId = (CommPortIdentifier) portIdentifiers.nextElement();
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL){
					if (portId.getName().equals(szNSCommPortName)){
						try {
							serialPort = (SerialPort) portId.open( szAppName, iTimeOut);
							serialPort.setSerialPortParams(	iCurrentBaudRate,
															SerialPort.DATABITS_8,
															SerialPort.STOPBITS_1,
															SerialPort.PARITY_NONE );
							streamInput = serialPort.getInputStream();
							streamOutput = serialPort.getOutputStream();
							bIsOpen = true;
						}
						catch (UnsupportedCommOperationException e) {
							// The port was opened but could not be configured or give its streams,
							// so it is closed before the error is rethrown.
							serialPort.close();
							throw new TCIOException (e.getMessage());
						}
						catch (IOException e){
							serialPort.close();
							throw new TCIOException (e.getMessage());
						} 
						catch (PortInUseException e){
							throw new TCIOException (e.getMessage());
						}
						break;
					}
				}
			}

			// After opening, the controller is moved to 57600 baud if it answered at any other
			// rate, unless a rate switch is already under way.
			if (iCurrentBaudRate != iDefaultBaudRate && !bSwitchingBaud){
				 iCurrentBaudRate = setControllerBaudRate(iDefaultBaudRate);
			}
		}
	} 

	/**
	 * Only answers while open; a closed connection throws even if a rate was found earlier.
	 */
	public int getCurrentControllerBaudRate() throws TCIOException{
		if (bIsOpen){
			return iCurrentBaudRate;
		} else {
			throw new TCIOException ("CommPort not found");
		}
	}

	/**
	 * A closed connection is opened for the switch and closed again at the end. Returns the rate
	 * the controller actually uses, which differs from iNewBaud when the controller did not take
	 * it.
	 */
	public int setControllerBaudRate (int iNewBaud) throws TCIOException {
		boolean bOldOpennedStatus;
		
		bOldOpennedStatus = bIsOpen;
		if (bIsOpen != true){
			open();
		}
		
		if (iNewBaud != iCurrentBaudRate){
			try {
				// "SR" and then "BAUD n" go out at the old rate. The port is then reopened at the
				// new rate, and "SM" is sent at that rate.
				streamOutput.write("\r\nSR\r\n".getBytes());
				streamOutput.flush();
				streamOutput.write(new String("BAUD " + iNewBaud + "\r\n").getBytes());
				streamOutput.flush();
				serialPort.close();
			
				serialPort = (SerialPort) portId.open(szAppName, iTimeOut);
				serialPort.setSerialPortParams(	iNewBaud,
												SerialPort.DATABITS_8,
												SerialPort.STOPBITS_1,
												SerialPort.PARITY_NONE );
				streamInput = serialPort.getInputStream();
				streamOutput = serialPort.getOutputStream();
			
				streamOutput.write("\r\n\r\nSM\r\n".getBytes());
				streamOutput.flush();
				try {
					// Gives the controller time to settle at the new rate before it is probed.
					Thread.currentThread().sleep(200);
				}catch(InterruptedException e){}
				bSwitchingBaud = true;
				try {
					// The finally block clears the flag even if the probe throws, so later open()
					// calls can still switch rate.
					iCurrentBaudRate = detectCurrentControllerBaudRate(szNSCommPortName);
				} finally {
					bSwitchingBaud = false;
				}
				// controller did not take the new rate: resync to the detected one
				if (iCurrentBaudRate != iNewBaud){
					streamOutput.write("\r\nSR\r\n".getBytes());
					streamOutput.flush();
					streamOutput.write(new String("BAUD " + iCurrentBaudRate + "\r\n").getBytes());
					streamOutput.flush();
					serialPort.close();
				
					serialPort = (SerialPort) portId.open(szAppName, iTimeOut);
					serialPort.setSerialPortParams(	iCurrentBaudRate,
													SerialPort.DATABITS_8,
													SerialPort.STOPBITS_1, 
													SerialPort.PARITY_NONE);
					streamInput = serialPort.getInputStream();
					streamOutput = serialPort.getOutputStream();
				
					streamOutput.write("\r\n\r\nSM\r\n".getBytes());
					streamOutput.flush();
				}
			} 
			catch (UnsupportedCommOperationException e) {
				// The reopened port cannot be used, so it is closed before rethrowing.
				close();
				throw new TCIOException(e.getMessage());
			}
			catch (IOException e) {
				throw new TCIOException(e.toString());
			}
			catch (PortInUseException e) {
				throw new TCIOException(e.getMessage());
			}
		}

		if (bOldOpennedStatus != true){
			close();
		}
		
		return iCurrentBaudRate;
	}
	
	/**
	 * Public form that takes a port number and maps it with getSerialConnectionName before
	 * probing.
	 */
	public int detectCurrentControllerBaudRate(int commPortNumber) 
			throws TCIOException {
		return detectCurrentControllerBaudRate(getSerialConnectionName(commPortNumber));
	}
	
	/**
	 * Probes each known baud rate with a "ver" command until the controller
	 * answers with "ET-1000".
	 */
	private int detectCurrentControllerBaudRate(String portNameToTest) 
			throws TCIOException {
		// Rates are tried lowest first, and the first one that gets a valid reply wins. A
		// controller at 9600 is found only after the 2400 and 4800 attempts time out.
		int [] baudTable   = { 2400, 4800, 9600, 19200, 38400, 57600, 115200 };
		byte[] bufferRcv   = new byte[2000];
		boolean bSMBFound  = false;
		int iBaudRateFound = 0;
		
		boolean bOldOpennedStatus; 
		bOldOpennedStatus = bIsOpen;
		// An open connection is closed so the probe can open the same port itself. It is reopened
		// at the end, and open() then probes the rate once more.
		if (bOldOpennedStatus){
			close();
		}
		
		Enumeration portIdentifiers = CommPortIdentifier.getPortIdentifiers();
		SerialPort spPort = null;
		try{ 
	        portIdentifiers = CommPortIdentifier.getPortIdentifiers();
			boolean bEndLoop = false;
			  while (portIdentifiers.hasMoreElements() && !bEndLoop) {
		        CommPortIdentifier cpiPortID = (CommPortIdentifier) portIdentifiers.nextElement();
		        String szActCommPort = cpiPortID.getName();
				for (int i=0; i < baudTable.length; i++){
					if (szActCommPort.equals(portNameToTest)){
				        if (cpiPortID.getPortType() == CommPortIdentifier.PORT_SERIAL && !bEndLoop) {
							spPort = (SerialPort)cpiPortID.open(szAppName, 1000);
							spPort.setSerialPortParams(baudTable[i],
																   SerialPort.DATABITS_8,
																   SerialPort.STOPBITS_1,
																   SerialPort.PARITY_NONE);
							InputStream isInput = spPort.getInputStream();
							OutputStream osOutput = spPort.getOutputStream();
							osOutput.write("ver\r\n".getBytes());
							osOutput.flush();
							// Each rate gets about 600 ms, polled every 40 ms, before the port is
							// closed and the next rate is tried.
							long lTill = System.currentTimeMillis() + 600;
							while(true){
								// Waits for at least 20 bytes and reads exactly 20 into the start
								// of the 2000-byte buffer. trim removes whitespace and also the
								// zero bytes left in the unused part of the buffer.
								if (isInput.available() >= 20){
									isInput.read(bufferRcv, 0, 20);
									String stringRcv = new String(bufferRcv).trim();
									if (stringRcv.startsWith("ET-1000")){
										iBaudRateFound = baudTable[i];
										bEndLoop = true;
										bSMBFound = true;
										spPort.close();
										spPort = null;
										break;
									}
								}
								if (System.currentTimeMillis() > lTill){
									spPort.close();
									spPort = null;
									break;
								}
								try {
									Thread.currentThread().sleep(40);
								}catch(Exception e){}
							}
						} 
					}
				}
			}
		}catch (Exception e){
			// Any exception, including a port already in use, ends the whole probe. It is logged,
			// and with no rate found it becomes the "CommPort not found" error below.
			if (spPort != null){
				spPort.close();
			}
			Log.write(e.getMessage(), "level=error");
		}
		
		if (!bSMBFound){
			throw new TCIOException ("CommPort not found");
		}
		if (bOldOpennedStatus){
			open();
		}
		return iBaudRateFound;
	}
	
	/**
	 * Marks the connection closed so that the next open() opens the port again.
	 */
	public void close() throws TCIOException{
		serialPort.close();
		bIsOpen = false;
	}

	public String getShortDescription(){
		return szNSCommPortName;
	}
}
