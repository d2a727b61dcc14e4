/*
 * An immutable holder set once by its constructor; each register is a signed int, so a value with
 * its top bit set reads as negative.
 */
package com.nornetec.izzy.results.systeminfo;

/**
 * The four registers one CPUID leaf returned.
 */
public class CpuRegistryId {

  private final int eax;
  private final int ebx;
  private final int ecx;
  private final int edx;

  public CpuRegistryId(int eax, int ebx, int ecx, int edx) {
    this.eax = eax;
    this.ebx = ebx;
    this.ecx = ecx;
    this.edx = edx;
  }

  public int getEax() {
    return eax;
  }

  public int getEbx() {
    return ebx;
  }

  public int getEcx() {
    return ecx;
  }

  public int getEdx() {
    return edx;
  }
}
