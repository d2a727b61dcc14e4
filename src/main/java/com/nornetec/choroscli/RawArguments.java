/*
 * Keeps the program arguments in a static array shared by every instance; both directions copy it,
 * and it starts empty.
 */
package com.nornetec.choroscli;

import java.util.Arrays;

import org.springframework.stereotype.Component;

@Component
public class RawArguments {
  private static String[] args = new String[] {};

  public String[] getArguments() {
    return Arrays.copyOf(args, args.length);
  }

  public static void programArguments(String[] _args) {
    args = Arrays.copyOf(_args, _args.length);
  }
}
