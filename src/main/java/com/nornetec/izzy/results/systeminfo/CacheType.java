/*
 * Maps numeric cache-type codes to named kinds, falling back to UNKNOWN for any code not listed.
 */
package com.nornetec.izzy.results.systeminfo;

public enum CacheType
{
  DATA(1),
  INSTRUCTION(2),
  UNIFIED(3),
  TRACE_CACHE(4),
  UNKNOWN(-1);

  private final int systemInfoConstant;

  CacheType(int systemInfoConstant)
  {
    this.systemInfoConstant = systemInfoConstant;
  }

  public static CacheType getBySystemInfoConstant(int constant)
  {
    for (CacheType cacheType : CacheType.values())
    {
      if (cacheType.systemInfoConstant == constant)
      {
        return cacheType;
      }
    }
    // Reached for unmatched codes; -1 itself already matches UNKNOWN inside the loop.
    return UNKNOWN;
  }
}
