package com.jalririx.tc.core.api;

public class TestIO
{
    public static void main(String[] args_)
    {
        try {
            while (true) {
                // Invoking read will wait for input
                int c = System.in.read();
                // Each byte read is echoed as a character on its own line, until the input ends.
                if (c < 0) break;
                System.out.println("\n" + new Character((char) c));
                System.out.flush();
            }
        }
        catch (Exception e) {
            System.out.println("Exception: " + e);
            e.printStackTrace();
        }
    }
}
