package com.nornetec.izzy.results.systeminfo;

public enum InstructionSet {
  MMX("MMX"),            //  Multimedia Extensions
  EXTENDED_MMX("Extended_MMX"),
  _3DNOW("_3DNow"),          //  3DNow!
  EXTENDED_3DNOW("Extended_3DNow"),
  SSE("SSE"),             //  Streaming SIMD Extensions
  SSE2("SSE2"),            //  Streaming SIMD Extensions 2
  SSE3("SSE3"),            //  Streaming SIMD Extensions 3
  SSSE3("SSSE3"),          //  Supplemental Streaming SIMD Extensions 3
  SSE41("SSE41"),           //  Streaming SIMD Extensions 4.1
  SSE42("SSE42"),           //  Streaming SIMD Extensions 4.2
  SSE4A("SSE4A"),           //  Streaming SIMD Extensions 4a (AMD only)
  X86_64("X86_64"),          //  64-bit x86 instruction set ("x64")
  NX("NX"),
  VMX("VMX"),
  UNKNOWN("UNKNOWN");

  private final String constantName;

  InstructionSet(String constant) {
    this.constantName = constant;
  }

  /**
   * Matches case-sensitively against the stored names such as "SSE41", not against the enum names;
   * names it does not know map to UNKNOWN.
   */
  public static InstructionSet getBySetConstantName(String constantName) {
    for (InstructionSet instructionSetNode : values()) {
      if (instructionSetNode.constantName.equals(constantName)) {
        return instructionSetNode;
      }
    }
    return UNKNOWN;
  }
}
