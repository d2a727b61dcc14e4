/*
 * Base class for quirk plugins that holds the serializing context, which stays CLIENT until
 * setSerializingContext replaces it.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.SerializingContext;

/**
 * All plugins should extend this.
 */
public abstract class AbstractQuirkPlugin implements QuirkPlugin {

  protected SerializingContext serializingContext = SerializingContext.CLIENT;

  @Override
  public void setSerializingContext(final SerializingContext serializingContext) {

    this.serializingContext = serializingContext;
  }
}
