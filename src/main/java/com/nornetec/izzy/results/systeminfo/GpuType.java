/*
 * Kind of GPU; GraphicsProcessingUnit starts with UNKNOWN as its default.
 */
package com.nornetec.izzy.results.systeminfo;

public enum GpuType {
  UNKNOWN,
  INTEGRATED,  // A.k.a. iGPU
  DISCRETE
}
