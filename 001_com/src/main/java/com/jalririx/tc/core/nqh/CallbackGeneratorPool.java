package com.jalririx.tc.core.nqh;

import com.jalririx.tc.core.erm.TCEventListener;

import java.util.HashMap;

/**
 * A CallbackGeneratorPool collects and manages multiple CallbackGenerator
 * objects. In short, the pool supports looking up the CallbackGenerator
 * instance associated with a particular listener.
 */
class CallbackGeneratorPool extends HashMap
{
	/**
	 * Each distinct key gets its own generator thread, created on first lookup and reused
	 * afterwards. HashMap accepts null, so null is an ordinary key here.
	 */
	public CallbackGenerator getGeneratorForListener( TCEventListener
		listenerIn )
	{
		CallbackGenerator result = null;
		
		if( containsKey( listenerIn ) )
		{
			result = (CallbackGenerator)get( listenerIn );
		}
		else
		{
			result = new CallbackGenerator();
			put( listenerIn, result );
		}
		
		return result;
	}
}
