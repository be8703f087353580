/*
 * Exposes the native sal calls as static Java methods, each forwarding directly to sJavaJNI.
 * Strings pass through unchanged, a StringVector argument passes as its native address, and a
 * returned native list is wrapped in a new StringVector. Test calls them in this order: salInit,
 * then create, get and set, then connect and disconnect.
 */
package com.jalririx.tc.ui.sJava;

public class sJava {
  public static void salLog(String sal_log_level, String message) {
    sJavaJNI.salLog(sal_log_level, message);
  }

  public static void salInit() {
    sJavaJNI.salInit();
  }

  public static void salShutdown() {
    sJavaJNI.salShutdown();
  }

  public static void salConnect(StringVector args) {
    // A null args vector reaches native code as address 0.
    sJavaJNI.salConnect(StringVector.getCPtr(args));
  }

  public static void salDisconnect(StringVector args) {
    sJavaJNI.salDisconnect(StringVector.getCPtr(args));
  }

  public static String salCreate(String command, StringVector args) {
    return sJavaJNI.salCreate(command, StringVector.getCPtr(args));
  }

  public static void salDelete(String handle) {
    sJavaJNI.salDelete(handle);
  }

  public static void salSet(String handle, StringVector args) {
    sJavaJNI.salSet(handle, StringVector.getCPtr(args));
  }

  public static StringVector salGet(String handle, StringVector args) {
    // The result is wrapped with ownership set, so deleting or collecting the returned
    // StringVector frees the native list; salPerform and salReserve do the same.
    return new StringVector(sJavaJNI.salGet(handle, StringVector.getCPtr(args)), true);
  }

  public static StringVector salPerform(String command, StringVector args) {
    return new StringVector(sJavaJNI.salPerform(command, StringVector.getCPtr(args)), true);
  }

  public static StringVector salReserve(StringVector args) {
    return new StringVector(sJavaJNI.salReserve(StringVector.getCPtr(args)), true);
  }

  public static void salRelease(StringVector args) {
    sJavaJNI.salRelease(StringVector.getCPtr(args));
  }

  public static String salSubscribe(StringVector args) {
    return sJavaJNI.salSubscribe(StringVector.getCPtr(args));
  }

  public static String salUnsubscribe(String handle) {
    return sJavaJNI.salUnsubscribe(handle);
  }

  public static String salHelp(String command) {
    return sJavaJNI.salHelp(command);
  }

  public static void salApply() {
    sJavaJNI.salApply();
  }
}
