/*
 * Holds every setting taken from the command line, filled in by ArgumentsParser.parseOptions
 * through the setters. Two routes build it. The array constructor stores the arguments in
 * RawArguments and parses at once, as the startup does before Spring exists. The no-argument
 * constructor serves the Spring component, whose injected parser runs from the @PostConstruct
 * setup. Options that are not set keep Java defaults: strings null, numbers 0, flags false, and
 * the operation list and extra arguments empty.
 */
package com.nornetec.choroscli;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ParsedArguments {
  private static final Logger logger = LoggerFactory.getLogger(ParsedArguments.class);

  /**
   * Injected by Spring on the component route or assigned by the array constructor; printHelp and
   * getHelp need it non-null.
   */
  @Autowired private ArgumentsParser cmdLineArgs;

  private int loopCount;
  private String runAllProfile;

  private boolean audioEnabled;
  private boolean systemInfoEnabled;
  private boolean systemInfoMonitoringEnabled;
  private boolean testRunEnabled;

  private String outputPath;

  private boolean onlineEnabled;
  private String exportPath;

  private String scalingMode;

  private String registrationLicenseKey;

  private String logPath;
  private String definitionFilePath;
  private String inputPath;
  /**
   * Null unless setError records a failure.
   */
  private CommandLineError error;
  private String installDlc;

  /**
   * Starts as the empty list and is replaced, never mutated, by addOperation.
   */
  private ImmutableList<CommandLineOperation> operations = ImmutableList.of();
  private int gpuCount;

  private int screenWidth;
  private int screenHeight;
  private String unrecognizedOption;

  private String directxFeatureLevel;
  private boolean debugLogEnabled;
  private String chopsPath;
  private String language;
  private boolean trace;
  private boolean running64Bit;
  private String driveLetter;
  /**
   * Starts as an empty array; both accessors copy it, so callers cannot change the stored one.
   */
  private String[] extraArguments = new String[0];

  public ParsedArguments() {}

  /**
   * The static RawArguments copy is set before the RawArguments handed to the parser is created,
   * so that instance returns these arguments. A ParseException here is caught by the startup,
   * which prints the root cause and the help text.
   */
  public ParsedArguments(String[] args) throws ParseException {
    RawArguments.programArguments(args);
    this.cmdLineArgs = new ArgumentsParser(new RawArguments());
    this.cmdLineArgs.parseOptions(this);
  }

  @PostConstruct
  public void setup() throws ParseException {
    cmdLineArgs.parseOptions(this);
  }

  /**
   * Prints to stdout the same text that getHelp returns.
   */
  public void printHelp() {
    System.out.println(cmdLineArgs.getHelp());
  }

  public int getLoopCount() {
    return loopCount;
  }

  public void setLoopCount(int loopCount) {
    this.loopCount = loopCount;
  }

  public String getHelp() {
    return cmdLineArgs.getHelp();
  }

  public String getRunAllProfile() {
    return runAllProfile;
  }

  public void setRunAllProfile(String runAllProfile) {
    this.runAllProfile = runAllProfile;
  }

  public boolean isAudioEnabled() {
    return audioEnabled;
  }

  public void setAudioEnabled(boolean audioEnabled) {
    this.audioEnabled = audioEnabled;
  }

  public boolean isTestRunEnabled() {
    return testRunEnabled;
  }

  public boolean isSystemInfoEnabled() {
    return systemInfoEnabled;
  }

  public void setSystemInfoEnabled(boolean systemInfoEnabled) {
    this.systemInfoEnabled = systemInfoEnabled;
  }

  public boolean isSystemInfoMonitoringEnabled() {
    return systemInfoMonitoringEnabled;
  }

  public void setSystemInfoMonitoringEnabled(boolean systemInfoMonitoringEnabled) {
    this.systemInfoMonitoringEnabled = systemInfoMonitoringEnabled;
  }

  public boolean isDebugLogEnabled() {
    return debugLogEnabled;
  }

  public void setDebugLogEnabled(boolean debugLogEnabled) {
    this.debugLogEnabled = debugLogEnabled;
  }

  public String getOutputPath() {
    return outputPath;
  }

  public void setOutputPath(String outputPath) {
    this.outputPath = outputPath;
  }

  public boolean isOnlineEnabled() {
    return onlineEnabled;
  }

  public void setOnlineEnabled(boolean onlineEnabled) {
    this.onlineEnabled = onlineEnabled;
  }

  public String getExportPath() {
    return exportPath;
  }

  public void setExportPath(String exportPath) {
    this.exportPath = exportPath;
  }

  public String getScalingMode() {
    return scalingMode;
  }

  public void setScalingMode(String scalingMode) {
    this.scalingMode = scalingMode;
  }

  public String getRegistrationLicenseKey() {
    return registrationLicenseKey;
  }

  public void setRegistrationLicenseKey(String registrationLicenseKey) {
    this.registrationLicenseKey = registrationLicenseKey;
  }

  public String getLogPath() {
    return logPath;
  }

  public void setLogPath(String logPath) {
    this.logPath = logPath;
  }

  public String getDefinitionFilePath() {
    return definitionFilePath;
  }

  public void setDefinitionFilePath(String definitionFilePath) {
    this.definitionFilePath = definitionFilePath;
  }

  /**
   * Null until setInputPath assigns it, as the annotation warns callers.
   */
  @Nullable
  public String getInputPath() {
    return inputPath;
  }

  public void setInputPath(String inputPath) {
    this.inputPath = inputPath;
  }

  public void setError(CommandLineError error) {
    this.error = error;
  }

  public CommandLineError getError() {
    return error;
  }

  public void setInstallDlc(String installDlc) {
    this.installDlc = installDlc;
  }

  public String getInstallDlc() {
    return installDlc;
  }

  /**
   * Copies the current list plus the new entry into a fresh immutable list. Order and duplicates
   * are kept, a list taken earlier from getOperations keeps its old contents, and the builder
   * rejects a null operation. Each call copies every prior entry.
   */
  public void addOperation(CommandLineOperation operation) {
    ImmutableList.Builder<CommandLineOperation> operations = ImmutableList.builder();
    operations.addAll(this.operations);
    operations.add(operation);
    this.operations = operations.build();
  }

  public ImmutableList<CommandLineOperation> getOperations() {
    return operations;
  }

  public int getGpuCount() {
    return gpuCount;
  }

  public void setGpuCount(int gpuCount) {
    this.gpuCount = gpuCount;
  }

  /**
   * 0 unless set; the startup passes both sizes to ApplicationData as they are.
   */
  public int getScreenWidth() {
    return screenWidth;
  }

  public void setScreenWidth(int screenWidth) {
    this.screenWidth = screenWidth;
  }

  public int getScreenHeight() {
    return screenHeight;
  }

  public void setScreenHeight(int screenHeight) {
    this.screenHeight = screenHeight;
  }

  public void setUnrecognizedOption(String option) {
    this.unrecognizedOption = option;
  }

  public String getUnrecognizedOption() {
    return unrecognizedOption;
  }

  public void setDirectxFeatureLevel(String directxFeatureLevel) {
    this.directxFeatureLevel = directxFeatureLevel;
  }

  public String getDirectxFeatureLevel() {
    return directxFeatureLevel;
  }

  public String getChopsPath() {
    return chopsPath;
  }

  public void setChopsPath(String chopsPath) {
    this.chopsPath = chopsPath;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setTrace(boolean trace) {
    this.trace = trace;
  }

  public boolean isTrace() {
    return trace;
  }

  public void setRunning64Bit(boolean running64Bit) {
    this.running64Bit = running64Bit;
  }

  /**
   * Raw option value; the startup may force it off for ARM before storing it in ApplicationData.
   */
  public boolean isRunning64Bit() {
    return running64Bit;
  }

  public String[] getExtraArguments() {
    return Arrays.copyOf(extraArguments, extraArguments.length);
  }

  /**
   * A null array throws NullPointerException when its length is read.
   */
  public void setExtraArguments(String[] extraArguments) {
    this.extraArguments = Arrays.copyOf(extraArguments, extraArguments.length);
  }

  public String getDriveLetter() {
    return driveLetter;
  }

  public void setDriveLetter(String driveLetter) {
    this.driveLetter = driveLetter;
  }
}
