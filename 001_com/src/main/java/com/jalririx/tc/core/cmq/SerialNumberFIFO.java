package com.jalririx.tc.core.cmq;

import java.util.LinkedList;

public class SerialNumberFIFO extends LinkedList {

/**
 * Appends and wakes every thread blocked in getSerialNumber.
 */
public synchronized void addSerialNumber (short serialNumber){
	add (new Short(serialNumber));
	notifyAll();
}

/**
 * Blocks until a number is present and returns the oldest one. Interrupts are swallowed and
 * waiting resumes.
 */
public synchronized short getSerialNumber() throws TCException{
	while (size() == 0){
		try{
			wait();
		}catch (InterruptedException e){

		}
	}
	return ((Short)(removeFirst())).shortValue();
}

/**
 * Clean up after a command that will never return.
 * @param	serialNumber	Tag to distinguish between commands in-flight.
 * @exception	TCException		Couldn't find serialNumber in the SerialFIFO.
 */
public synchronized void removeSerialNumber (final short serialNumber) throws TCException {
	Short s = new Short(serialNumber);
	// Short compares by value, and remove deletes only the first equal entry.
	boolean b = contains(s);
	if(b) {
		remove(s);
	} else {
		throw new TCException("Couldn't find serialNumber=" + s + " in the SerialFIFO");
	}
}

}
