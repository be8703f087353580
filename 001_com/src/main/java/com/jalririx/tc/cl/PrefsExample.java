package com.jalririx.tc.cl;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Simple program to show Preference functionality in applications...
 * Run without args to get all preferences in the user node.
 * Add a two-word arg to enter/modify it.
 */
public class PrefsExample {
   public static void main(String[] argv) {
      new PrefsExample(argv);
   }
   public PrefsExample(String[] argv) {
      // Reads and writes the current user's root preference node.
      Preferences root = Preferences.userRoot();
      printPrefs(root);
      // Only exactly two arguments store argv[1] under key argv[0]. Listing happens first, so a
      // new value shows only on the next run.
      if (argv.length == 2) 
         root.put(argv[0], argv[1]);
   }
   private void printPrefs(Preferences node) {
      try {
         String[] k = node.keys();
         for (int i=0; i< k.length; i++) {
            // Prints each value, not its key, numbered from 1.
            System.out.println(" " + (i+1) + ". " +
               node.get(k[i], "<default>"));
         }
      } catch (BackingStoreException ex) {
         System.err.println("Error with backing store: " + ex);
      }
   } 
}
