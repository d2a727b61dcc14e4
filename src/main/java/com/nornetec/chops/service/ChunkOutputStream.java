package com.nornetec.chops.service;

import com.nornetec.chops.values.ChunkHash;

import java.io.IOException;

/**
 * Output stream for download chunks. This is not like ordinary output stream
 * because whole chunk should be written in one write-operation. This makes it
 * easy to dispose chunks on failures and to do error handling up in the
 * execution line.
 * <p>
 * One chunk output stream instance is intended to write only one chunk.
 * Therefore, it supports only one write.
 */
public interface ChunkOutputStream {

  /**
   * Write byte array to chunk stream.
   *
   * @param bytes          buffer that contains data to be written.
   * @param length         length of data in the buffer.
   * @param expectedHash   expected hash of the chunk.
   * @param expectedLength expected length of the chunk.
   * @param chunkNumber    chunk number.
   * @param estMBPerSecond estimated download speed.
   */
  public boolean write(byte[] bytes, int length, ChunkHash expectedHash,
                       int expectedLength, int chunkNumber, double estMBPerSecond);

  /**
   * Called when chunk download or decode did fail.
   *
   * @param ex exception that caused failure.
   */
  public void registerFetchFailure(IOException ex);

  /**
   * Called when chunk verification did fail.
   */
  public void registerHashFailure();

  /**
   * Called when downloaded chunk is not expected length.
   */
  public void registerLengthFailure();

  /**
   * Called when downloading of chunks has been stopped because of an interrupt.
   */
  void registerInterrupt(InterruptedException e);

}
