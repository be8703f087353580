/*
 * Prints a single fixed greeting line to standard output and then exits.
 */
package com.demo;

public class Hello {

    public static void main(String[] args) {
        System.out.println("Hello world!");
    }

}
