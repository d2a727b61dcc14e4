/*
 * Starts the command-line client. Arguments are parsed once up front to choose the log level, log
 * destination, bitness and screen size. Logging is then set up, the architecture is checked, test
 * and GPU data are loaded, and a Spring context built from CommandLineConfiguration supplies the
 * runner bean of the requested class, which runs before the context is closed. Shared state lives
 * in static ApplicationData, and the first parse also fills the static RawArguments copy. Failures
 * print the root cause and the help text instead of a log entry.
 */
package com.nornetec.choroscli;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestApiFamily;
import com.nornetec.choros.service.SystemInfoServiceImpl;
import com.nornetec.choros.util.ApplicationData;
import com.google.common.base.Throwables;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ChorosCommandLineApplication {
  private static Logger logger;
  /**
   * Process-wide flag, false until setTestRun changes it.
   */
  private static boolean testRun = false;

  public static void main(String[] args) {
    run(args, CommandLineRunner.class);
  }

  /**
   * Shared entry for both main methods; runnerClass picks which scanned runner bean is fetched,
   * e.g. CommandLineRunner from main here or VRMarkCommandLineRunner from the VR subclass.
   */
  public static void run(String[] args, Class<? extends AbstractCommandLineRunner> runnerClass) {
    boolean arch64 = false;
    ParsedArguments pa;
    try {

      pa = new ParsedArguments(args);
      arch64 = pa.isRunning64Bit();
    } catch (Throwable t) {
      Throwable rootCause = Throwables.getRootCause(t);
      System.out.println(rootCause.getMessage());
      System.out.println();
      System.out.println(new ArgumentsParser(new RawArguments()).getHelp());
      return;
    }

    // Logging must be configured before the logger below is used; the trace flag picks TRACE over
    // INFO, and a null log path means console output.
    initLogger(pa.isTrace() ? Level.TRACE : Level.INFO, pa.getLogPath());
    logger = (Logger) LoggerFactory.getLogger("command_line");

    SystemInfoServiceImpl systemInfoService = new SystemInfoServiceImpl();

    boolean archArm = false;
    try {
      archArm = systemInfoService.isArmArchitecture();
      boolean win11 = systemInfoService.isWindows11();
      // On ARM outside Windows 11 the parsed 64-bit flag is forced off, e.g. ARM on Windows 10
      // with the 64-bit option ends up false.
      if (archArm && !win11) {
        arch64 = false;
      }
    } catch (Exception e) {
      logger.info("Arm verification failed: {}", e);
    }

    // Stored statically so later code reads the adjusted values rather than the raw option.
    ApplicationData.setRunning64Bit(arch64);
    ApplicationData.setRunningArm(archArm);

    if (pa.getLogPath() != null) {
      logger.info("Logging to file {}", pa.getLogPath());
    }

    logHeader(ApplicationData.getLogLogo());

    logger.info(
            "{} Command Line Client version: {}",
            ApplicationData.getProduct().getName(),
            ApplicationData.getVersion());
    logger.info(
            "Nornetec Systeminfo version: {}", new SystemInfoServiceImpl().getSystemInfoVersion());
    logger.trace("launched with parameters {}", args);
    // Size options that were not given leave both values at 0.
    ApplicationData.setScreenSize(pa.getScreenWidth(), pa.getScreenHeight());
    try {
      TestDb.loadAllBenchmarkTests();
      BenchmarkTestApiFamily.createGpuSelectorInfo();

      // The context scans this package and builds its own ParsedArguments bean, which parses
      // again; pa is not handed to it.
      AnnotationConfigApplicationContext appContext =
              new AnnotationConfigApplicationContext(CommandLineConfiguration.class);

      // Fetching by class works because each runner subclass is its own component; run returns
      // before the context is closed.
      AbstractCommandLineRunner runner = appContext.getBean(runnerClass);
      runner.run();

      appContext.close();
    } catch (Throwable t) {
      Throwable rootCause = Throwables.getRootCause(t);
      rootCause.printStackTrace();
      System.out.println(t.getClass().getName() + ": " + rootCause.getMessage());
      System.out.println();
      System.out.println(new ArgumentsParser(new RawArguments()).getHelp());
    }
  }

  /**
   * Each line of the multi-line banner is logged as its own event, so every line gets the time
   * prefix from the encoder pattern. The catch exists only because readLine declares IOException.
   */
  private static void logHeader(String message) {
    BufferedReader reader = new BufferedReader(new StringReader(message));
    String line;
    try {
      while ((line = reader.readLine()) != null) {
        logger.info(line);
      }
    } catch (IOException ignored) {
    }
  }

  /**
   * Replaces the ROOT logger's appenders with either a rolling file appender or a console
   * appender, both filtered at the chosen level and formatted as time plus message.
   */
  private static org.slf4j.Logger initLogger(Level level, String logPath) {

    final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
    final Logger logger = (Logger) LoggerFactory.getLogger("ROOT");

    final ThresholdFilter filter = new ThresholdFilter();
    filter.setLevel(level.levelStr);
    filter.start();

    final PatternLayoutEncoder ple = new PatternLayoutEncoder();

    ple.setPattern("%d{HH:mm:ss} %msg%n");

    if (logPath != null) {

      File f = new File(logPath);
      // A path to an existing folder gets a fixed log file name appended inside it.
      if (f.isDirectory()) {
        logPath += "/3DMark.log";
      }

      File logFile = new File(logPath);

      final RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();

      FixedWindowRollingPolicy policy = new FixedWindowRollingPolicy();
      policy.setContext(lc);
      policy.setParent(rollingFileAppender);

      // Archives go to a Logs folder under the temp directory, not next to the live log; if
      // creating it fails, the trace is printed and setup carries on.
      Path logs = Paths.get(ApplicationData.getTempDirPath(), "Logs");

      if (!Files.exists(logs)) {

        try {
          Files.createDirectories(logs);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      // Rolled files are named after the product with indexes 1 to 3 and zipped, so at most three
      // archives are kept; rolling starts once the live file passes 1MB.
      policy.setFileNamePattern(
              Paths.get(logs.toString(), ApplicationData.getProduct().getName() + ".%i.log.zip")
                      .toString());
      policy.setMaxIndex(3);
      policy.setMinIndex(1);

      SizeBasedTriggeringPolicy triggeringPolicy = new SizeBasedTriggeringPolicy<>("1MB");
      rollingFileAppender.setFile(logFile.getAbsolutePath());
      rollingFileAppender.setRollingPolicy(policy);
      rollingFileAppender.setTriggeringPolicy(triggeringPolicy);

      rollingFileAppender.addFilter(filter);
      rollingFileAppender.setEncoder(ple);
      rollingFileAppender.setContext(lc);

      // Dropping the existing appenders makes the file the only destination for ROOT events.
      logger.detachAndStopAllAppenders();
      logger.addAppender(rollingFileAppender);
      logger.setLevel(level);
      logger.setAdditive(false);

      policy.start();
      triggeringPolicy.start();
      rollingFileAppender.start();
    } else {
      final ConsoleAppender<ILoggingEvent> fileAppender = new ConsoleAppender<>();

      fileAppender.setEncoder(ple);
      fileAppender.setContext(lc);
      fileAppender.addFilter(filter);
      fileAppender.start();
      logger.detachAndStopAllAppenders();
      logger.addAppender(fileAppender);
    }

    // These names override the ROOT level. Spring is silenced, and com.nornetec and command_line
    // pass TRACE to the appender filter, which still drops anything below the chosen level.
    setLogLevel("org.springframework", Level.OFF);
    setLogLevel("com.github.oxo42", Level.WARN);
    setLogLevel("com.nornetec", Level.TRACE);
    setLogLevel("command_line", Level.TRACE);

    ple.setContext(lc);
    ple.start();

    return logger;
  }

  /**
   * Sets the level on the named logback logger; loggers below it in the name hierarchy inherit it
   * unless they set their own.
   */
  private static void setLogLevel(String logName, Level level) {
    final Logger logger = (Logger) LoggerFactory.getLogger(logName);
    logger.setLevel(level);
  }

  public static void setTestRun(boolean isTestRun) {
    testRun = isTestRun;
  }

  public static boolean isTestRun() {
    return testRun;
  }
}
