/*
 * Constructing it calls foo with -1: with assertions enabled the assert fails first, otherwise the
 * explicit check throws a RuntimeException.
 */
package com.jalririx.tc.cl;

/**
 * Test asserts
 *
 */

public class TestAssert {
   /**
    * constructor
    */
   public TestAssert() {
		foo(-1);
   }
	private void foo(int val) {
		assert val>=0: "i is less than zero: "+val;
		if (val<1)
			throw new RuntimeException();
	}
   /**
    * Main method for testing...
    */
   public static void main(String[] argv) {
		new TestAssert();
   }
}
