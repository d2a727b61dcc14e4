/*
 * Holds a script's bytes together with the path it came from, copying the array when it goes in
 * and when it comes out, and turns import paths that are relative to that path into full paths.
 */
package com.nornetec.arielle.model.scores;

import java.util.Arrays;
import java.util.regex.Pattern;

public class ScriptSource {
  private final byte[] script;
  private final String source;
 
  public ScriptSource(byte[] script, String source) {
    this.script = Arrays.copyOf(script, script.length);
    this.source = source;
  }
  public byte[] getScript() {
    return Arrays.copyOf(script, script.length);
  }
  public String getSource() {
    return source;
  }

  public String resolveRelativePath(String relativePath) {
    StringBuilder pathBuilder = new StringBuilder(47);
    String[] pathTokens = source.split("/");
    String dotdot = Pattern.quote("..");
    // Example: with source "a/b/main.fm" and path "../lib.fm", the split gives 2 parts, so 2
    // tokens are peeled from the 3 in "a", "b", "main.fm". That leaves "a/", and removing "../"
    // gives "a/lib.fm"; with no ".." the result would be "a/b/lib.fm".
    String[] dotDots = relativePath.split(dotdot, -1);
    // there is always at least 1 element in this array
    int pathPeeling = 1 + dotDots.length - 1; // remove also source itself
    for(int i = 0 ; i < pathTokens.length - pathPeeling; i++) {
      pathBuilder.append(pathTokens[i]).append('/');
    }
    String dotdotSlash = Pattern.quote("../");
    pathBuilder.append(relativePath.replaceAll(dotdotSlash, ""));
    return pathBuilder.toString();

  }
}
