/*
 * Exercises removal by application id: seven interests are added to one list and their ids are
 * logged. Id 2 is then removed and the ids are logged again for comparison by eye.
 */
package com.jalririx.tc.core.erm;

import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Iterator;

public class TestEventInterestList {
	public static void main(String args[])
	{
		Log.write("Testing EventInterestList ......", "");
		EventInterestList eil = null;
		TestListener listener1 = new TestListener();
		TestListener listener2 = new TestListener();
		TestListener listener3 = new TestListener();
		PropertyContainer base = AbstractPropertyContainer.createPC("parent", 1);
		eil = new EventInterestList();
		// Ids added are 1, 1, 1, 2, 2, 4, 5; the two id-2 entries belong to different listeners.
		eil.add(new PCEventInterest(listener1,1,base,2));
		eil.add(new PCEventInterest(listener1,1,base,3));
		eil.add(new PCEventInterest(listener2,1,base,3));
		eil.add(new PCEventInterest(listener2,2,base,4));
		eil.add(new PCEventInterest(listener3,2,base,3));
		eil.add(new PCEventInterest(listener3,4,base,2));
		eil.add(new PCEventInterest(listener3,5,base,4));
		
		EventInterest ei = null;
		Iterator it = null;

		Log.write("Before removing the EIs with Application Id '2' ....", "");
		it = eil.iterator();
		while(it.hasNext())
		{
			ei=(EventInterest)it.next();
			Log.write(""+ei.getApplicationUniqueId(), "");
		}
		
		// The second printout is expected to show only ids 1, 1, 1, 4 and 5.
		eil.removeApplication(2); // should remove all EIs with application id '2'
		Log.write("After removing ApplicationID '2'....", "");
		// A fresh iterator is needed; the first was exhausted by the loop above.
		it = eil.iterator();
		while(it.hasNext())
		{
			ei=(EventInterest)it.next();
			Log.write(""+ei.getApplicationUniqueId(), "");
		}

		Log.write("End of test", "");
	}
}
