package com.jalririx.tc.core.resultpoller;

import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.pcm.Structure;

/**
 * PendingData
 * This class defines the format of objects of the PendingRequestList
 */
public class PendingData {
    /**
     * One issued firmware request: the serial the controller returned, the message sent and the
     * port it was sent for. ResponseHandler needs all three to fetch and file the reply.
     */
    private int serial;
    private FirmwareMessage outMessage;
	private Structure port;
	
	PendingData(int serial, FirmwareMessage outMessage, Structure port) {
	    this.serial = serial;
	    this.outMessage = outMessage;
	    this.port = port;
	}

    /**
     * Retrieves the result request serial number.
     * @return	Serial number of request.
     */
    public int getSerialNumber() {return serial;};

    /**
     * Retrieves the result request FirmwareMessage.
     * @return	Result request FirmwareMessage.
     */
    public FirmwareMessage getMessage() {return outMessage;};

    /**
     * The port structure the request was issued for
     * @return	Port structure of the request.
     */
    public Structure getStructure() {return port;};
}
