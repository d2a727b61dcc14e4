/*
 * Describes one level of CPU cache as a mutable bean; the full constructor derives totalSizeKb
 * from the per-instance size and count, while the no-argument constructor and the setters leave it
 * to the caller.
 */
package com.nornetec.izzy.results.systeminfo;

public class Cache
{
  private int level;
  private CacheType type;
  private int count;
  private int sizeKb;
  private int totalSizeKb;
  private int associativity;
  private int lineSizeBytes;

  /**
   * Leaves every int at 0 and type null until the setters are called.
   */
  public Cache()
  {
  }

  public Cache(int level, CacheType type, int count, int sizeKb, int associativity, int lineSizeBytes)
  {
    this.level = level;
    this.type = type;
    this.count = count;
    this.sizeKb = sizeKb;
    // Total is size times count, e.g. 32 KB in each of 4 caches gives 128; setSizeKb and setCount
    // later do not recompute it.
    this.totalSizeKb = sizeKb * count;
    this.associativity = associativity;
    this.lineSizeBytes = lineSizeBytes;
  }

  @Override
  public String toString() {
    return "Cache{" +
            "level=" + level +
            ", type=" + type +
            ", count=" + count +
            ", sizeKb=" + sizeKb +
            ", totalSizeKb=" + totalSizeKb +
            ", associativity=" + associativity +
            ", lineSizeBytes=" + lineSizeBytes +
            '}';
  }

  public int getTotalSizeKb() {
    return totalSizeKb;
  }

  /**
   * Overwrites the derived total directly; nothing checks that it still equals sizeKb times count.
   */
  public void setTotalSizeKb(int totalSizeKb) {
    this.totalSizeKb = totalSizeKb;
  }

  public int getLineSizeBytes() {
    return lineSizeBytes;
  }

  public void setLineSizeBytes(int lineSize) {
    this.lineSizeBytes = lineSize;
  }

  public int getAssociativity() {
    return associativity;
  }

  public void setAssociativity(int associativity) {
    this.associativity = associativity;
  }

  public int getSizeKb() {
    return sizeKb;
  }

  public void setSizeKb(int size) {
    this.sizeKb = size;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public CacheType getType() {
    return type;
  }

  public void setType(CacheType type) {
    this.type = type;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }
}
