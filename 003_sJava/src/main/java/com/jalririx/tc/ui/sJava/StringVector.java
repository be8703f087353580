/*
 * Wraps a native list of strings that is held behind a long address. Each Java method passes
 * swigCPtr to a matching native call in sJavaJNI, which does the work. swigCMemOwn records whether
 * this object must free the native list. delete frees the list at most once and then zeroes the
 * address, and finalize calls delete as a fallback.
 */
package com.jalririx.tc.ui.sJava;

public class StringVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected StringVector(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringVector obj)
  {
    // A null wrapper is passed to native code as address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public void delete() {
    if ((swigCPtr != 0) && (swigCMemOwn)) {
      swigCMemOwn = false;
      sJavaJNI.deleteStringVector(swigCPtr);
    }
    swigCPtr = 0;
  }

  public StringVector() {
    this(sJavaJNI.newStringVectorSWIG0(), true);
  }

  public StringVector(long n) {
    this(sJavaJNI.newStringVectorSWIG1(n), true);
  }

  public long size() {
    return sJavaJNI.StringVectorsize(swigCPtr);
  }

  public long capacity() {
    return sJavaJNI.StringVectorcapacity(swigCPtr);
  }

  public void reserve(long n) {
    sJavaJNI.StringVectorreserve(swigCPtr, n);
  }

  public boolean isEmpty() {
    return sJavaJNI.StringVectorisEmpty(swigCPtr);
  }

  public void clear() {
    sJavaJNI.StringVectorclear(swigCPtr);
  }

  public void add(String x) {
    sJavaJNI.StringVectoradd(swigCPtr, x);
  }

  public String get(int i) {
    return sJavaJNI.StringVectorget(swigCPtr, i);
  }

  public void set(int i, String x) {
    sJavaJNI.StringVectorset(swigCPtr, i, x);
  }
}
