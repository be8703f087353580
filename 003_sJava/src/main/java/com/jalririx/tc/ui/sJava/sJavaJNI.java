/*
 * Declares the native entry points for the string list and the sal calls. Their bodies come from a
 * native library that must be loaded before any method here runs, or the JVM throws
 * UnsatisfiedLinkError.
 */
package com.jalririx.tc.ui.sJava;

class sJavaJNI {
  /**
   * In the StringVector calls, each long jarg1 is the native list address from
   * StringVector.swigCPtr, and the two new calls return such an address.
   */
  public final static native long newStringVectorSWIG0();
  public final static native long newStringVectorSWIG1(long jarg1);
  public final static native long StringVectorsize(long jarg1);
  public final static native long StringVectorcapacity(long jarg1);
  public final static native void StringVectorreserve(long jarg1,long jarg2);
  public final static native boolean StringVectorisEmpty(long jarg1);
  public final static native void StringVectorclear(long jarg1);
  public final static native void StringVectoradd(long jarg1,String jarg2);
  public final static native String StringVectorget(long jarg1,int jarg2);
  public final static native void StringVectorset(long jarg1,int jarg2,String jarg3);
  public final static native void deleteStringVector(long jarg1);

  public final static native void salLog(String jarg1,String jarg2);
  public final static native void salInit();
  public final static native void salShutdown();
  public final static native void salConnect(long jarg1);
  public final static native void salDisconnect(long jarg1);
  public final static native String salCreate(String jarg1,long jarg2);
  public final static native void salDelete(String jarg1);
  public final static native void salSet(String jarg1,long jarg2);
  /**
   * salGet, salPerform and salReserve return a native list address that sJava wraps as an owned
   * StringVector.
   */
  public final static native long salGet(String jarg1,long jarg2);
  public final static native long salPerform(String jarg1,long jarg2);
  public final static native long salReserve(long jarg1);
  public final static native void salRelease(long jarg1);
  public final static native String salSubscribe(long jarg1);
  public final static native String salUnsubscribe(String jarg1);
  public final static native String salHelp(String jarg1);
  public final static native void salApply();
}
