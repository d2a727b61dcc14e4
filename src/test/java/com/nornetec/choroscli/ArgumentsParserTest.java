/*
 * Checks the command-line argument rules by running the program in a child JVM through
 * ChorosCommandLineApplicationTest.run, with a temporary home. LoopCounts is a separate main that
 * builds ParsedArguments for each argument line and prints the loop count or the parse error.
 */
package com.nornetec.choroscli;

import static com.nornetec.choroscli.ChorosCommandLineApplicationTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The argument rules, each through the program's own parsing in a child JVM (see
 * ChorosCommandLineApplicationTest).
 */
class ArgumentsParserTest {

  @TempDir
  File home;

  /** Prints the loop count that main's parsing gives each argument line, or the parse error. */
  public static class LoopCounts {
    /**
     * Each argument is one whole command line split on single spaces. An empty line gives no
     * arguments, because "".split(" ") would give one empty argument.
     */
    public static void main(String[] lines) {
      for (String line : lines) {
        try {
          System.out.println(new ParsedArguments(line.isEmpty() ? new String[0] : line.split(" ")).getLoopCount());
        } catch (Exception e) {
          System.out.println(e.getMessage());
        }
      }
    }
  }

  @Test
  void runOptionsAndRegisterOptionsAreMutuallyExclusive() throws Exception {
    // --definition and --in belong to one group, so the error names their short forms 'd' and 'i',
    // and the usage text follows.
    String run = run(home, ChorosCommandLineApplicationTest.CLI, "--definition", "a.xml", "--in", "b.zip");
    assertTrue(run.startsWith("The option 'i' was specified but an option from this group has already been selected: 'd'"), run);
    assertTrue(run.contains("usage: "), run);

    String register = run(home, ChorosCommandLineApplicationTest.CLI, "--register", "KEY", "--unregister");
    assertTrue(register.startsWith("The option 'unregister' was specified but an option from this group has already been selected: 'register'"), register);
  }

  @Test
  void loopCountIsOneWithoutTheOptionAndZeroWhenBare() throws Exception {
    // The lines give these results in order: no option gives 1, bare --loop gives 0, "--loop 3"
    // gives 3, "--loop=4" gives 4, "-l 2" beside -d gives 2, and "x" gives the integer error. The
    // output is split on any line break.
    String output = run(home, LoopCounts.class.getName(), "", "--loop", "--loop 3", "--loop=4", "-l 2 -d x.xml", "--loop x");
    assertEquals(Arrays.asList("1", "0", "3", "4", "2", "Failed to interpret value 'x' as integer."),
        Arrays.asList(output.trim().split("\\R")));
  }

  @Test
  void screenWidthAndHeightAreGivenTogether() throws Exception {
    // Width and height together parse without error, leaving the default loop count of 1.
    String output = run(home, LoopCounts.class.getName(), "--screenWidth 1920 --screenHeight 1080");
    assertEquals("1", output.trim());
  }
}
