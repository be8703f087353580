/*
 * Entry point whose main is empty, so running it exits at once.
 */
package com.jalririx.tc.cl;

public class CobraPl {

	public static void main(String[] args) {
	}  
}
