/*
 * Registers and removes Windows Task Scheduler entries that start an executable at user logon, by
 * running the schtasks command line. Each add method fills the XML task template with the current
 * time, the current user, an end date one week ahead and the program to run. It writes the result
 * to one fixed file in the temp folder, passes that file to schtasks with /Create, and then
 * deletes it. The remove methods call schtasks with /Delete for one of two fixed task names. File
 * and process failures are logged rather than thrown, so callers get no signal when registration
 * or removal fails.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.util.XmlUtil;
import com.google.common.base.Joiner;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Service
public class SchedulerServiceImpl implements SchedulerService {
  
  private final static Logger logger = LoggerFactory.getLogger(SchedulerServiceImpl.class);

  // Parameters for scheduler command line
  private final static String SCHEDULER_EXE = "schtasks";

  /**
   * Task names passed to /TN; deletion matches by name alone, so each add method and its remove
   * method must use the same constant.
   */
  private final static String TASK_NAME = "PCMark 10 login task";
  private final static String TASK_NAME_STORAGE = "PCMark 10 Storage login task";

  private final static String COMMAND_CREATE = "/Create";
  private final static String COMMAND_DELETE = "/Delete";

  /**
   * Executable file names that addTask resolves against the process working directory.
   */
  private final static String CMDLINE_EXE = "PCMark10Cmd.exe";
  private final static String UI_EXE      = "PCMark10.exe";

  private final static String PARAMETER_TASK_NAME = "/TN";
  private final static String PARAMETER_DOCUMENT  = "/XML";
  private final static String PARAMETER_FORCE     = "/F";

  /**
   * Shared by both add methods: each writes this path, hands it to schtasks and deletes it
   * afterwards; the file name is appended directly to the java.io.tmpdir value.
   */
  private final static String XML_DOCUMENT_PATH = System.getProperty("java.io.tmpdir") + "pcm10_scheduler.xml";
  
  // Task scheduler template; the %s placeholders are the description and the task URI
  private final static String TEMPLATE =
    "<Task version=\"1.2\" xmlns=\"http://schemas.microsoft.com/windows/2004/02/mit/task\">%n" +
    "  <RegistrationInfo>%n" +
    "    <Date>[DATE]</Date>%n" +
    "    <Author>Acme Software</Author>%n" +
    "    <Version>1.0.0</Version>%n" +
    "    <Description>%s</Description>%n" +
    "    <URI>\\%s</URI>%n" +
    "  </RegistrationInfo>%n" +
    "  <Triggers>%n" +
    "    <LogonTrigger>%n" +
    "      <EndBoundary>[ENDBOUNDARY]</EndBoundary>%n" +
    "      <Enabled>true</Enabled>%n" +
    "      <UserId>[USER]</UserId>%n" +
    "      <Delay>PT20S</Delay>%n" +
    "    </LogonTrigger>%n" +
    "  </Triggers>%n" +
    "  <Principals>%n" +
    "    <Principal id=\"Author\">%n" +
    "      <RunLevel>HighestAvailable</RunLevel>%n" +
    "    </Principal>%n" +
    "  </Principals>%n" +
    "  <Settings>%n" +
    "    <MultipleInstancesPolicy>IgnoreNew</MultipleInstancesPolicy>%n" +
    "    <DisallowStartIfOnBatteries>false</DisallowStartIfOnBatteries>%n" +
    "    <StopIfGoingOnBatteries>false</StopIfGoingOnBatteries>%n" +
    "    <AllowHardTerminate>false</AllowHardTerminate>%n" +
    "    <StartWhenAvailable>false</StartWhenAvailable>%n" +
    "    <RunOnlyIfNetworkAvailable>false</RunOnlyIfNetworkAvailable>%n" +
    "    <IdleSettings>%n" +
    "      <StopOnIdleEnd>false</StopOnIdleEnd>%n" +
    "      <RestartOnIdle>false</RestartOnIdle>%n" +
    "    </IdleSettings>%n" +
    "    <AllowStartOnDemand>true</AllowStartOnDemand>%n" +
    "    <Enabled>true</Enabled>%n" +
    "    <Hidden>false</Hidden>%n" +
    "    <RunOnlyIfIdle>false</RunOnlyIfIdle>%n" +
    "    <WakeToRun>false</WakeToRun>%n" +
    "    <ExecutionTimeLimit>PT0S</ExecutionTimeLimit>%n" +
    "    <Priority>7</Priority>%n" +
    "  </Settings>%n" +
    "  <Actions Context=\"Author\">%n" + 
    "    <Exec>%n" +
    "      <Command>[COMMAND]</Command>%n" +
    "	  <Arguments>[ARGUMENTS]</Arguments>%n" +
    "      <WorkingDirectory>[WORKINGDIRECTORY]</WorkingDirectory>%n" +
    "	</Exec>%n" +
    "  </Actions>%n" +
    "</Task>";

  /**
   * String.format turns each %n in TEMPLATE into the platform line separator and fills the
   * description and URI, where the escaped backslash puts one backslash before the URI name.
   * Bracketed markers such as [DATE] are plain text that setDocumentProperty overwrites later.
   * cmdlineRun picks which of the two executables in the working directory the task launches.
   */
  @Override
  public void addTask(boolean cmdlineRun, List<String> applicationArguments) {

    // Get template document
    Document templateDocument = XmlUtil.stringToDocument(String.format(TEMPLATE, "Starts PCMark 10 on logon of user.", "PCMark 10 Restart"));
    // Parameter list for the scheduler call
    List<String> commands = new ArrayList<String>();
    
    // Get proper date format
    // Clamp timezone offset to two digits
    SimpleDateFormat sdf = null;
    // getRawOffset excludes daylight saving, and the division truncates toward zero: -18,000,000
    // ms gives -5 hours, sign "-" and the pattern yyyy-MM-dd'T'HH:mm:ss'-05:00'. The offset is a
    // quoted literal in the pattern, not a computed zone field.
    int timeZoneMillis = Calendar.getInstance().getTimeZone().getRawOffset();
    int timeZoneHours = Math.max(-99, Math.min(timeZoneMillis /(60 * 60 * 1000), 99));
    String sign = timeZoneHours >= 0 ? "+" : "-";
    sdf = new SimpleDateFormat(String.format("yyyy-MM-dd'T'HH:mm:ss'%s%02d:00'", sign, Math.abs(timeZoneHours)));

    // Get working folder and command line exe
    String workingFolder = System.getProperty("user.dir") + File.separator;
    String appPath = cmdlineRun ? (workingFolder + CMDLINE_EXE) : (workingFolder + UI_EXE);
    // Joins the arguments with single spaces; an empty list yields an empty string, and Guava's
    // Joiner throws NullPointerException on a null element.
    String arguments = Joiner.on(" ").join(applicationArguments);

    // Populate corresponding tags with correct content
    Date currentDate = new Date();
    setDocumentProperty(templateDocument, "Task/RegistrationInfo/Date", sdf.format(currentDate));
    setDocumentProperty(templateDocument, "Task/Triggers/LogonTrigger/UserId", System.getProperty("user.name"));
    // 1000L * 60 * 60 * 24 * 7 = 604,800,000 ms, so the logon trigger ends seven days after
    // registration; DateFormat.format accepts the resulting Long as epoch milliseconds.
    setDocumentProperty(templateDocument, "Task/Triggers/LogonTrigger/EndBoundary", sdf.format(currentDate.getTime() + 1000L * 60 * 60 * 24 * 7));
    setDocumentProperty(templateDocument, "Task/Actions/Exec/Command", appPath);
    setDocumentProperty(templateDocument, "Task/Actions/Exec/Arguments", arguments);
    setDocumentProperty(templateDocument, "Task/Actions/Exec/WorkingDirectory", workingFolder);

    // Store document to temporary folder
    boolean runScheduler = true;
    // schtasks reads the task definition from this file, so a failed write skips both the schtasks
    // call and the cleanup.
    try {
      storeParameterXml(templateDocument, new File(XML_DOCUMENT_PATH));
      logger.trace("Stored scheduler xml to {}", XML_DOCUMENT_PATH);
    } catch (IOException ioe) {
      runScheduler = false;
      logger.error("Could not store scheduler xml to {}:", XML_DOCUMENT_PATH, ioe);
    }

    if (runScheduler) {
      // Form command array and create scheduler
      commands.add(COMMAND_CREATE);
      commands.add(String.format("%s", PARAMETER_DOCUMENT));
      // The quote characters are part of the argument strings themselves, around the temp path and
      // around the task name, which contains spaces.
      commands.add(String.format("\"%s\"", XML_DOCUMENT_PATH));
      commands.add(String.format("%s", PARAMETER_TASK_NAME));
      commands.add(String.format("\"%s\"", TASK_NAME));

      // Only a failure to start the process reaches this catch; a non-zero schtasks exit code is
      // only logged at trace level inside callScheduler.
      try {
        callScheduler(SCHEDULER_EXE, commands);
      } catch (IOException ioe) {
        logger.error("Could not run scheduler {}:", SCHEDULER_EXE, ioe);
      }
      
      // After call to schtasks, remove xml file
      try {
        // Runs whether or not the scheduler call failed, so the temp file is removed in both
        // cases.
        deleteParameterXml(new File(XML_DOCUMENT_PATH));
      } catch (Exception e) {
        logger.error("Could not delete scheduler xml from {}", XML_DOCUMENT_PATH);
      }
    }
  }

  /**
   * /F makes schtasks delete without asking for confirmation; the outcome is visible only in the
   * trace log.
   */
  @Override
  public void removeTask() {
    List<String> commands = new ArrayList<String>();
    commands.add(COMMAND_DELETE);
    commands.add(String.format("%s", PARAMETER_TASK_NAME));
    commands.add(String.format("\"%s\"", TASK_NAME));
    commands.add(String.format("%s", PARAMETER_FORCE));

    try {
      callScheduler(SCHEDULER_EXE, commands);
    } catch (IOException ioe) {
      logger.error("Could not remove scheduler task: ", ioe);
    }
  }

  /**
   * Differs from removeTask only in the task name, so each kind of task can be removed on its own.
   */
  @Override
  public void removeStorageTask() {
    List<String> commands = new ArrayList<String>();
    commands.add(COMMAND_DELETE);
    commands.add(String.format("%s", PARAMETER_TASK_NAME));
    commands.add(String.format("\"%s\"", TASK_NAME_STORAGE));
    commands.add(String.format("%s", PARAMETER_FORCE));

    try {
      callScheduler(SCHEDULER_EXE, commands);
    } catch (IOException ioe) {
      logger.error("Could not remove scheduler task: ", ioe);
    }
  }

  /**
   * Same steps as addTask, but the task launches executablePath exactly as the caller gives it,
   * while WorkingDirectory is still set from user.dir.
   */
  @Override
  public void addStorageTask(String executablePath, List<String> applicationArguments) {

    // Get template document
    Document templateDocument = XmlUtil.stringToDocument(String.format(TEMPLATE, "Runs PCMark 10 Storage cleaning on logon of user.", "PCMark 10 Storage cleanup"));
    // Parameter list for the scheduler call
    List<String> commands = new ArrayList<>();

    // Get proper date format
    // Clamp timezone offset to two digits
    SimpleDateFormat sdf;
    int timeZoneMillis = Calendar.getInstance().getTimeZone().getRawOffset();
    int timeZoneHours = Math.max(-99, Math.min(timeZoneMillis /(60 * 60 * 1000), 99));
    String sign = timeZoneHours >= 0 ? "+" : "-";
    sdf = new SimpleDateFormat(String.format("yyyy-MM-dd'T'HH:mm:ss'%s%02d:00'", sign, Math.abs(timeZoneHours)));

    // Get working folder
    String workingFolder = System.getProperty("user.dir") + File.separator;
    String arguments = Joiner.on(" ").join(applicationArguments);

    // Populate corresponding tags with correct content
    Date currentDate = new Date();
    setDocumentProperty(templateDocument, "Task/RegistrationInfo/Date", sdf.format(currentDate));
    setDocumentProperty(templateDocument, "Task/Triggers/LogonTrigger/UserId", System.getProperty("user.name"));
    setDocumentProperty(templateDocument, "Task/Triggers/LogonTrigger/EndBoundary", sdf.format(currentDate.getTime() + 1000L * 60 * 60 * 24 * 7));
    setDocumentProperty(templateDocument, "Task/Actions/Exec/Command", executablePath);
    setDocumentProperty(templateDocument, "Task/Actions/Exec/Arguments", arguments);
    setDocumentProperty(templateDocument, "Task/Actions/Exec/WorkingDirectory", workingFolder);

    // Store document to temporary folder
    boolean runScheduler = true;
    try {
      storeParameterXml(templateDocument, new File(XML_DOCUMENT_PATH));
      logger.trace("Stored scheduler xml to {}", XML_DOCUMENT_PATH);
    } catch (IOException ioe) {
      runScheduler = false;
      logger.error("Could not store scheduler xml to {}:", XML_DOCUMENT_PATH, ioe);
    }

    if (runScheduler) {
      // Form command array and create scheduler
      commands.add(COMMAND_CREATE);
      commands.add(String.format("%s", PARAMETER_DOCUMENT));
      commands.add(String.format("\"%s\"", XML_DOCUMENT_PATH));
      commands.add(String.format("%s", PARAMETER_TASK_NAME));
      commands.add(String.format("\"%s\"", TASK_NAME_STORAGE));

      try {
        callScheduler(SCHEDULER_EXE, commands);
      } catch (IOException ioe) {
        logger.error("Could not run scheduler {}:", SCHEDULER_EXE, ioe);
      }
      
      // After call to schtasks, remove xml file
      try {
        deleteParameterXml(new File(XML_DOCUMENT_PATH));
      } catch (Exception e) {
        logger.error("Could not delete scheduler xml from {}", XML_DOCUMENT_PATH);
      }
    }
  }

  /**
   * Replaces the text of the element found at the XPath; when none is found it does nothing, and
   * the bracketed marker from TEMPLATE stays in the file.
   */
  private void setDocumentProperty(Document document, String elementPath, String value) {
    Element element = XmlUtil.findSingleElementXpath(document, elementPath);
    if (element != null) {
      element.setTextContent(value);
    }
  }

  /**
   * Strips a leading XML declaration before writing: '<?xml version="1.0"?><Task ...>' becomes
   * '<Task ...>'. Content with no declaration, or whose first '>' comes before it, is written
   * unchanged.
   */
  private void storeParameterXml(Document document, File file) throws IOException {
    String content = XmlUtil.documentToString(document);
    int xmlLineIndex = content.indexOf("<?xml");
    int firstLineEndIndex = content.indexOf(">");
    if (xmlLineIndex >= 0 && firstLineEndIndex > xmlLineIndex) {
      content = content.substring(firstLineEndIndex + 1);
    }
    FileUtils.writeStringToFile(file, content);
  }
  
  /**
   * Commons IO forceDelete throws an IOException when the file is missing or cannot be deleted,
   * rather than returning false.
   */
  private void deleteParameterXml(File file) throws IOException {
	  FileUtils.forceDelete(file);
  }

  /**
   * Puts the executable first, followed by the parameters, and starts it with ProcessBuilder; an
   * IOException from start propagates to the caller.
   */
  private void callScheduler(String command, List<String> parameters) throws IOException {
    List<String> commands = new ArrayList<String>();
    commands.add(command);
    parameters.stream().forEach(parameter -> commands.add(parameter));
    
    ProcessBuilder pb = new ProcessBuilder(commands);
    Process process = pb.start();
    try {
      // exitValue is read only after waitFor returns true within ten seconds, because
      // Process.exitValue throws IllegalThreadStateException while the process is still running.
      boolean success = process.waitFor(10, TimeUnit.SECONDS);
      if (success) {
        logger.trace("schtasks returned {}", process.exitValue());
      } else {
        logger.trace("schtasks did not succeed");
      }
    } catch (Exception e) {
      // Catches InterruptedException from waitFor, among others; it is logged and swallowed, so
      // callScheduler returns normally.
      logger.error("Running schtasks failed: {}", e);
    }
  }

}
