/*
 * Runs a self-check of one container-based event interest against a small container tree. The
 * constructor builds the tree and registers an interest rooted at its top with application id 10.
 * It then checks that a container inside the tree matches, that a detached one does not, and that
 * the id reads back. The two match checks throw TCException on failure, and main catches it and
 * prints the stack trace.
 */
package com.jalririx.tc.core.erm;

import com.jalririx.tc.core.TCException;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;
import com.jalririx.tc.core.pcm.PropertyContainer;

public class TestEventInterest {
	public TestEventInterest () throws TCException {
		Log.write(" Testing EventInterest... ", "");
		
		PropertyContainer parent = AbstractPropertyContainer.createPC("parent", 1);

		PropertyContainer child1 = AbstractPropertyContainer.createPC("child1", 1);
		PropertyContainer child2 = AbstractPropertyContainer.createPC("child2", 1);
		PropertyContainer child3 = AbstractPropertyContainer.createPC("child3", 1);
		PropertyContainer grandchild = AbstractPropertyContainer.createPC("grandchild", 1);

		// Grandchild sits two levels below parent, under child2, so the first check reaches past
		// the direct children.
		child2.appendPropertyContainer(grandchild);
		parent.appendPropertyContainer(child1);
		parent.appendPropertyContainer(child2);
		parent.appendPropertyContainer(child3);

		EventInterest ei = new PCEventInterest((TCEventListener) null, 10, parent,3);
		
		// Interests match by identity (the multicaster passes the very container the event was
		// fired on), so the search uses the grandchild in the tree itself.
		PropertyContainer goodSearch = grandchild;
		Log.write("1. Testing EventInterest.contains()...", "");
		if (ei.interestedIn(goodSearch)) { // should return TRUE
			Log.write("Search 1 : PASS", "");
		} else {
			Log.write("Search 1 : FAIL", "");
			throw new TCException("EventInterest: containsPropertyContainer()");
		}

		// Never appended anywhere, so it lies outside the parent's branch and must not match.
		PropertyContainer badSearch = AbstractPropertyContainer.createPC("Some other grandchild", 1);
		Log.write("2. Testing EventInterest.contains()...", "");
		if (!ei.interestedIn(badSearch)) { // should return FALSE
			Log.write("Search 2 : PASS", "");
		} else {
			Log.write("Search 2 : FAIL", "");
			throw new TCException("EventInterest:containsPropertyContainer()");
		}
		
		// An id mismatch is only logged, unlike the match checks, which throw.
		if (ei.getApplicationUniqueId() != 10) {
			Log.write("FAIL application id not found", "");
		} else {
			Log.write(""+ei.getApplicationUniqueId()+" PASS", "");
		}		
		
		Log.write("End of test", "");
	}
	
	public static void main(String[] args) {
		try {
			new TestEventInterest();
		} catch (TCException e) {
			e.printStackTrace();
		}
	}
}
