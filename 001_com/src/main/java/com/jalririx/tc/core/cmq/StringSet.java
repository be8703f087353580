package com.jalririx.tc.core.cmq;

import java.util.ArrayList;
import java.util.Iterator;

/** A list of Strings whose contains check compares with String.equals.
 */
public class StringSet extends ArrayList {

   /**
    * Duplicates are kept. ArrayList's add(Object) remains available alongside this overload.
    */
   public void add(String s) {
      super.add(s);
   }

	/**
	 * A linear scan comparing each element with String.equals.
	 */
	public boolean contains(String probe)
	{
		Iterator iter;
		String curr;
		boolean ret = false;

		iter = this.iterator();
		while (iter.hasNext()) {
			curr  =(String) iter.next();
			if (curr.equals(probe)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
}
