package com.jalririx.tc.core.rt;

import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.TCException;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Collection;

/**************************************************************************
 * The interface to all reverse rules, such as "reverse copy".
 **************************************************************************
 */
public interface ReverseRule
{
	//----------------------------------------------------------------------
	// METHODS
	//----------------------------------------------------------------------
	
    /**
     * Returns the name of the rule class (e.g. ReverseCopyRule).
     * 
     * @return  The name of the rule.
     **************************************************************************
     */
    String getName();


    /**
     * Executes the reverse rule on the given result.
     * 
     * @param message       The received result.
     * @param result        The result from which the value should be copied.
     * @param listStructures    A list of matching structures to that result, which
     *                         get filled by the rule, if a matching structure
     *                      was found
     * @return              True if value copied else false.
     *
     * @throws TCException  In case of an error.
     **************************************************************************
     */
    boolean execute(FirmwareMessage message,PropertyContainer result
			,Collection listStructures) 
                throws TCException;
}
