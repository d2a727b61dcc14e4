package com.nornetec.arielle.model.scores;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pairs an open script stream with the path it came from, and loadScript reads the rest of the
 * stream into a ScriptSource.
 */
public class ScriptStream {
  private static final Logger log = LoggerFactory.getLogger(ScriptStream.class);
  private final InputStream script;
  private final String source;

  public ScriptStream(InputStream script, String source) {
    this.script = script;
    this.source = source;
  }
  public String getSource() {
    return source;
  }
  public InputStream getScript() {
    return script;
  }

  /**
   * Any read failure is logged with the source path and then rethrown to the caller.
   */
  public ScriptSource loadScript() throws IOException{
    try {
      return new ScriptSource(ByteStreams.toByteArray(script), source);
    } catch (Throwable t) {
      log.error("unable to find relative path {}", source);
      throw t;
    }
  }
}
