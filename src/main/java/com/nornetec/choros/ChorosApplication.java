/*
 * Starts the backend process: a static initializer shows an animated splash, then main parses
 * command-line flags, configures logback, records installation and hardware facts in
 * ApplicationData, runs the Arm check and an optional SystemInfo scan on background threads, and
 * loads the test database. After that it builds the Spring context, runs chops discovery and
 * starts the server. The volatile flags are written by main and read by the splash thread to pick
 * its status text, and disableSplash ends the animation. The order matters:
 * ChorosConfiguration.systemInfoDisabled must be set before the context is created, and except for
 * WeGame, main then blocks in waitForDeath until the server stops or stdin reports that the parent
 * is gone.
 */
package com.nornetec.choros;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestApiFamily;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.InnabyUtil;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.RecursiveFileUtil;
import com.nornetec.choros.apis.ChopsApi;
import com.nornetec.choros.apis.ResultStorageApi;
import com.nornetec.choros.server.ChorosServer;
import com.nornetec.choros.service.SystemInfoService;
import com.nornetec.choros.service.SystemInfoServiceImpl;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.ArgumentUtil;
import com.nornetec.choros.util.DebugSettingsUtil;
import com.nornetec.choros.util.ProcessUtil;
import com.nornetec.choros.util.SplashScreen;
import com.nornetec.choros.util.SystemInfoUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ChorosApplication {
	
    /**
     * Shared singleton that the background scan fills and main polls through
     * isInitialSystemInfoCollected; it is separate from the fresh instance main creates for its
     * quick hardware queries.
     */
    private static SystemInfoService mainSystemInfoService = SystemInfoServiceImpl.getInstance();
	/**
	 * These flags are volatile because main writes them while the splash thread reads them on
	 * every frame.
	 */
	private static volatile boolean waitingForSystemInfo = false;
	private static volatile boolean waitingForUi = false;
	private static volatile boolean showSplash = true;
	private static Logger logger;
	
	static {
		// If the resource is missing, in is null and ImageIO.read throws; the catch then leaves
		// image null.
		InputStream in = ChorosApplication.class.getClassLoader().getResourceAsStream("images/splash_3dm.jpg");
		Image image = null; 
		try {
			image =ImageIO.read(in);
		} catch (Exception e) {
			System.out.println("Cannot read splash image");
		}

		// The splash animation runs on its own thread from class initialization until
		// disableSplash() is called. The image may be null if reading it failed. Without a
		// display there is no splash.
		SplashScreen splash = GraphicsEnvironment.isHeadless() ? null : new SplashScreen(image);
		if (splash != null) {
			splash.show();
			Thread t = new Thread(() -> {
				int i = 0;
				// The loop redraws about every 33 ms. An exception in one frame is printed and the
				// loop carries on, so only showSplash going false ends the thread and closes the
				// window.
				while(true) {
					if(!showSplash) {
						splash.close();
						return;
					}
					try {
						renderSplash(splash, i++);
						Thread.sleep(33);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Clearing the flag does not close the window at once; the splash thread sees it on its next
	 * pass, closes the splash and returns.
	 */
	public static void disableSplash() {
		showSplash = false;
	}
	
	/**
	 * At one frame per 33 ms, 33 frames come to about one second, so the dot count grows by one
	 * per second: frame 99 gives seconds 3 and the text "Scanning SystemInfo...". The SystemInfo
	 * text takes priority over the UI text.
	 */
	private static void renderSplash(SplashScreen splashScreen, int renderFrame) {
		String text = "";
		int seconds = renderFrame/33;
		if (waitingForSystemInfo) {
			text = "Scanning SystemInfo" + String.join("", Collections.nCopies(seconds, "."));
		} else if (waitingForUi) {
			text = "Starting UI...";
		} else {
			text = "Initializing...";
		}
		splashScreen.update(text, renderFrame);
	}
	

	
	public static void main(String[] args) throws IOException, InterruptedException {
		ImmutableList<String> argumentList = ImmutableList.copyOf(args);

		// Flags must match a whole argument exactly. Valued flags go through ArgumentUtil with
		// defaults: 1000 ms pre-workload delay, 1 GPU, and 0 by 0 screen size.
		boolean inHostedMode = argumentList.contains("--hosted");
        boolean steamInstallation = argumentList.contains("--steam");
        boolean wegameExperienceInstallation = argumentList.contains("--wegame_experience");
        boolean wegameAdvanceInstallation = argumentList.contains("--wegame_advance");
		boolean arch64 = argumentList.contains("--64bit");
        // This is set early so that code running before the Arm check sees the flag. It is set
        // again later, once the Arm check may have turned arch64 off.
        ApplicationData.setRunning64Bit(arch64);
		boolean cmdLineSystemInfoOff = argumentList.contains("--systeminfo=off");
		long preWorkloadDelay = ArgumentUtil.getLongValue("--preWorkloadDelay=", argumentList, 1000L);
		int gpuCount = ArgumentUtil.getIntValue("--gpuCount=", argumentList, 1);
		int screenWidth = ArgumentUtil.getIntValue("--screenWidth=", argumentList, 0);
		int screenHeight = ArgumentUtil.getIntValue("--screenHeight=", argumentList, 0);
		boolean testRun = argumentList.contains("--testrun=on");
        boolean eng = argumentList.contains("--eng");
        String steamDlcDir = null;
        String steamUserDir = null;
        String wegameDlcDir = null;
        String wegameUserDir = null;
        String wegame_user_id = null;

		// The logger has to exist before anything below logs, including parseArgumentValue.
		Level loglevel = argumentList.contains("--trace") ? Level.TRACE : Level.INFO;
		logger = initLogger(inHostedMode, loglevel);

        if (steamInstallation) {
            try {
                // When the argument is absent, parseArgumentValue returns null and replaceAll
                // throws NullPointerException. The catch then leaves the directory null. When
                // present, quotes are stripped and the parsed pair is joined back with a space.
                String[]  steamTmp = ArgumentUtil.getCommandLineStringPair(parseArgumentValue(argumentList, "--steam_dlc_dir").replaceAll("\"", ""));
                steamDlcDir = String.join(" ", steamTmp);
            } catch(ParseException|NullPointerException e) {
                logger.error("getCommandLineStringPair(.. , steam_dlc_dir,  Exception=" + e.toString());
                steamDlcDir = null;
            }
            try {
                String[]  steamTmp = ArgumentUtil.getCommandLineStringPair(parseArgumentValue(argumentList, "--steam_data_dir").replaceAll("\"", ""));
                steamUserDir = String.join(" ", steamTmp);
            } catch(ParseException|NullPointerException e) {
                logger.error("getCommandLineStringPair(.., steam_data_dir,  Exception=" + e.toString());
                steamUserDir = null;
            }
        }

        // One try covers both values, so a failure on either the DLC directory or the user id
        // leaves wegameDlcDir null.
        if (wegameExperienceInstallation || wegameAdvanceInstallation) {
            try {
                String[]  wegameTmp = ArgumentUtil.getCommandLineStringPair(parseArgumentValue(argumentList, "--wegame_dlc_dir").replaceAll("\"", ""));
                wegameDlcDir  = String.join(" ", wegameTmp);
                logger.trace("wegameDlcDir: "+wegameDlcDir);
                String[] wegameUserIdTemp = ArgumentUtil.getCommandLineStringPair(parseArgumentValue(argumentList, "--wegame_user_id").replaceAll("\"", ""));
                wegame_user_id = String.join(" ", wegameUserIdTemp);
                logger.trace("wegame_user_id: "+wegame_user_id);
            } catch(ParseException|NullPointerException e) {
                logger.error("getCommandLineStringPair(.. , wegame_dlc_dir,  Exception=" + e.toString());
                wegameDlcDir = null;
            }
        }

        // If both Steam and WeGame flags are given, only the Steam settings are stored.
        if (steamInstallation) {
            ApplicationData.setSteamSettings(steamDlcDir, steamUserDir);
        } else if (wegameExperienceInstallation || wegameAdvanceInstallation) {
            logger.info("wegameDlcDir2 = "+wegameDlcDir);
            ApplicationData.setWeGameSettings(wegameDlcDir, wegameUserDir, wegameExperienceInstallation, wegameAdvanceInstallation);
            ApplicationData.setWeGameEnglishSettings(eng);
            ApplicationData.setWeGameUserId(wegame_user_id);
        }

        SystemInfoService localSystemInfoService = new SystemInfoServiceImpl();
		ApplicationData.setVrsTierLevel(localSystemInfoService.getVrsTierLevel());
		ApplicationData.setVulkanCompatible(localSystemInfoService.isVulkanCompatible());
		ApplicationData.setDriveData(localSystemInfoService.getDriveData());

		// The list holds [isArm, isWindows11]. If the check throws, the defaults are not Arm and
		// Windows 11, so arch64 is left as given. Joining the thread before reading the plain
		// ArrayList makes its writes visible to main.
		List<Boolean> archArmContainer = new ArrayList<>();
		printToStdOut("Checking for Arm architecture");
        Runnable armArchitectureScanner = () -> {
            try {
				archArmContainer.add(localSystemInfoService.isArmArchitecture());
				archArmContainer.add(localSystemInfoService.isWindows11());
            } catch (Exception e) {
				archArmContainer.add(false);
				archArmContainer.add(true);
                logger.info("Arm verification: {}", e);
            }
        };
		Thread armArchitectureThread = new Thread(armArchitectureScanner);
		armArchitectureThread.start();
		printToStdOut("Waiting for Arm architecture check to finish");
		armArchitectureThread.join();

		//on Arm devices that are not running Windows 11 we force 32-bit mode
		if(archArmContainer.get(0) && !archArmContainer.get(1)) {
			arch64 = false;
		}
		
		ApplicationData.setRunningArm(archArmContainer.get(0));

		// read the persisted UI setting for SystemInfo scanning

		boolean uiSystemInfoOn = isSystemInfoOn();

		printToStdOut("SystemInfo scan on: " + uiSystemInfoOn);

		// system information scanning is run in another thread to speed up load
		// only run if not disabled from command line or UI setting

		if (uiSystemInfoOn && !cmdLineSystemInfoOff) {
			Runnable systemInfoScanner = () -> {
				mainSystemInfoService.getSystemInfo();
			};
			new Thread(systemInfoScanner).start();
		}

		printToStdOut("Loading TestDB");
		ImmutableSet<BenchmarkTestFamily> tests = BenchmarkTestFamily.DM_TESTS;
		TestDb.load(tests);
		BenchmarkTestApiFamily.createGpuSelectorInfo();

		DebugSettingsUtil.initialize(ApplicationData.getDebugSettingsPath());
		ApplicationData.setScreenSize(screenWidth, screenHeight);
		ApplicationData.setUseDevChops(argumentList.contains("--dev-chops"));
		ApplicationData.setUseDevPromoMsgs(argumentList.contains("--dev-promo"));

		printToStdOut("Setting parsed values");
		ApplicationData.setPreWorkloadDelay(preWorkloadDelay);
		ApplicationData.setTrace(loglevel == Level.TRACE);
		ApplicationData.setRunning64Bit(arch64);
    	ApplicationData.setTestRun(testRun);

		// the first non-option argument that names an existing file
		// is opened automatically
		File fileToOpen = null;
		// Arguments starting with "--" are skipped, and relative paths resolve against the working
		// directory. For example, "--trace result.zip" opens result.zip if it exists.
		for(String argument : argumentList) {
			if(argument.startsWith("--")) {
				continue;
			}
			File file = new File(argument);
			if(file.exists()) {
				fileToOpen = file;
				break;
			}
		}
    	
    	ApplicationData.setGpuCount(gpuCount);
			
		removeOldVrsContent();
		
		//-------------------------------------------------------------------------------------------------------------------------------
		// Log starting messages and args
		//-------------------------------------------------------------------------------------------------------------------------------
		logHeader(ApplicationData.getLogLogo());
		logger.info("Starting {} v{}", ApplicationData.getProduct().getName(), ApplicationData.getVersion().getVersionString(3));
		logger.trace("launched with parameters {}", argumentList);
		logger.trace("using gpu count {}", gpuCount);

		//-------------------------------------------------------------------------------------------------------------------------------
		// Run discovery to see SystemInfo and installed chops
		//-------------------------------------------------------------------------------------------------------------------------------
		ChorosConfiguration.systemInfoDisabled = !uiSystemInfoOn || cmdLineSystemInfoOff;
		printToStdOut("Waiting for SystemInfo scanning to finish");
		// The wait polls every 100 ms for up to 30000 ms (300 polls). Startup continues even if
		// the scan is unfinished, and interruptions are ignored.
		if (uiSystemInfoOn && !cmdLineSystemInfoOff) {
			waitingForSystemInfo = true;
			int waitTime = 0; // waited time in milliseconds
			while(!mainSystemInfoService.isInitialSystemInfoCollected() && waitTime < 30000) {
				try {
					waitTime += 100;
					Thread.sleep(100);
				} catch (Exception e) {
					// discard catch
				}
			}
		}
		// Clearing this flag and setting waitingForUi switches the splash text to "Starting
		// UI...".
		waitingForSystemInfo = false;
		waitingForUi = true;

		printToStdOut("Creating application context");
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ChorosConfiguration.class);

		// A file named on the command line is loaded through the result storage bean before
		// discovery and server start.
		if(fileToOpen != null) {
			ResultStorageApi resultStorageApi = context.getBean(ResultStorageApi.class);
			resultStorageApi.loadWithBroadcast(fileToOpen);
		}
		
		ChopsApi chopsApi = context.getBean(ChopsApi.class);

		printToStdOut("Running chops discovery");
		chopsApi.runDiscovery();

        printToStdOut("Waiting for Chops discovery to finish");
		// Only non-Steam, non-WeGame installs wait, polling every 100 ms for up to 20000 ms. The
		// elapsed real time is logged at trace level.
		if(!ApplicationData.isWeGameInstallation() && !ApplicationData.isSteamInstallation()) {
			int waitTime = 0; // waited time in milliseconds
			long t0 = System.currentTimeMillis();
			while(!chopsApi.isChopsDiscoveryDone() && waitTime < 20000) {
				try {
					waitTime += 100;
					Thread.sleep(100);
				} catch (Exception e) {
					// discard catch
				}
			}

			long t1 = System.currentTimeMillis();
			logger.trace("waited for chops for {}ms", t1-t0);
		}

		printToStdOut("Starting server");
		ChorosServer chorosServer = context.getBean(ChorosServer.class);
		chorosServer.startServer(inHostedMode);


		//Waits for stdin from the parent; end of stream or byte 113 ('q') means the parent is gone,
		//so resources are cleaned up before exiting. A WeGame installation keeps its context open
		//while the server runs, as the launcher's quit message ends the process.
		if(!ApplicationData.isWeGameInstallation()) {
			// This blocks until the server is no longer alive; then the Spring context is closed.
			waitForDeath(chorosServer);
			context.close();
		}
	}

	/**
	 * The paths use backslash separators, so they name these entries only on Windows. A missing
	 * manifest is skipped without logging.
	 */
	private static void removeOldVrsContent() {
		File chopsPath = ApplicationData.getChopsPath();
		File oldlVrsPath = new File(chopsPath, "dlc\\vrs-test");
		RecursiveFileUtil.recursiveDelete(oldlVrsPath);

		File oldVrsManifest = new File(chopsPath, "dlc\\vrs-test.manifest");
		if (oldVrsManifest.exists()) {
			if (oldVrsManifest.delete()) {
				logger.info("Removed old vrs test content");
			} else {
				logger.info("Could not remove old vrs test content");
			}
		}
	}

	/**
	 * In hosted mode, events go to a file in the default result save folder. In console mode, they
	 * go to the console with the thread name. In both modes the threshold filter drops events
	 * below the requested level, so the root level of TRACE in console mode still shows nothing
	 * below INFO unless --trace was given.
	 */
	private static Logger initLogger(boolean inHostedMode, Level level) {
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(ch.qos.logback.classic.Logger.ROOT_LOGGER_NAME);
		final PatternLayoutEncoder ple = new PatternLayoutEncoder();

		ple.setContext(lc);
		final ThresholdFilter filter = new ThresholdFilter();
		filter.setLevel(level.levelStr);
		filter.start();


		if (inHostedMode) {
			//--------------------------------------------------------------------------------------------------
			//	use file logging when we are using IPC
			//--------------------------------------------------------------------------------------------------

			ple.setPattern("%d{HH:mm:ss.SSS} %5level %msg%n");
			ple.start();

			File logFile = new File(ApplicationData.getDefaultResultSavePath(), String.format("%s.log", ApplicationData.getProduct().getName()));

			// using stock logback appenders
			final RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<>();
			FixedWindowRollingPolicy policy = new FixedWindowRollingPolicy();
			policy.setContext(lc);
			policy.setParent(fileAppender);
			
			Path logs = Paths.get(ApplicationData.getTempDirPath(), "Logs");
			// A failure to create the Logs folder is only printed, and setup carries on.
			if (!Files.exists(logs)) {
				try {
					Files.createDirectories(logs);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Rolled files are zipped into the temp Logs folder as name.1.log.zip through
			// name.3.log.zip.
			policy.setFileNamePattern(Paths.get(logs.toString(),
					ApplicationData.getProduct().getName() + ".%i.log.zip").toString());
			// With a window of 1 to 3, at most three archives are kept, and each roll shifts them
			// up by one index.
			policy.setMaxIndex(3);
			policy.setMinIndex(1);

			@SuppressWarnings("rawtypes")
			SizeBasedTriggeringPolicy triggeringPolicy = new SizeBasedTriggeringPolicy<>("1MB");

			fileAppender.setFile(logFile.getAbsolutePath());
			fileAppender.setRollingPolicy(policy);
			fileAppender.setTriggeringPolicy(triggeringPolicy);
			fileAppender.addFilter(filter);
			fileAppender.setEncoder(ple);
			fileAppender.setContext(lc);

			// Removing the existing root appenders first keeps events from also reaching any
			// earlier default appender.
			logger.detachAndStopAllAppenders();
			logger.addAppender(fileAppender);
			logger.setLevel(level);
			logger.setAdditive(false);

			// The policies are started before the appender so that they are running when it
			// starts.
			policy.start();
			triggeringPolicy.start();
			fileAppender.start();
		} else {
			//--------------------------------------------------------------------------------------------------
			//	use console logging when we are not using IPC
			//--------------------------------------------------------------------------------------------------

			ple.setPattern("%-55(%d{HH:mm:ss.SSS} %-5level [%thread]) %msg%n");
			ple.start();

			ConsoleAppender<ILoggingEvent> fileAppender = new ConsoleAppender<>();
			fileAppender.setEncoder(ple);
			fileAppender.setContext(lc);
			fileAppender.addFilter(filter);

			logger.detachAndStopAllAppenders();
			logger.addAppender(fileAppender);
			logger.setLevel(Level.TRACE);
			fileAppender.start();
		}
		
		// log level for specific packages
		setLogLevel("org.springframework", Level.WARN);
		setLogLevel("com.github.oxo42", Level.WARN);
		setLogLevel("com.nornetec.choros", Level.TRACE);
		setLogLevel("com.nornetec.chops", Level.TRACE);
		setLogLevel("com.nornetec.choroscli", Level.ERROR);
		
		ple.setContext(lc);
		ple.start();

		return logger;
	}

	/**
	 * Returns the text after '=' for the last argument that starts with argumentName, for example
	 * "--steam_dlc_dir=D:\x" gives "D:\x". An argument without '=' or with more than one '='
	 * splits into a length other than 2 and is ignored, so "--a=b=c" yields null. Any exception
	 * also yields null.
	 */
	private static String parseArgumentValue(ImmutableList<String> arguments, String argumentName) throws ParseException {
		try {
			String value = null;
			for(String argument : arguments)
			{
				if (argument.startsWith(argumentName)) {
					String[] vals = argument.split("=");
					if (vals.length == 2) {
						value = vals[1];
					}
				}
			}

			if(value == null) {
				logger.info("Could not parse value for argument {}", argumentName);
			}

			return value;
		} catch (Exception e) {
			return null;
		}
	}
	
	private static void setLogLevel(String logName, Level level) {
		ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(logName);
	    logger.setLevel(level);
	}
	
	/**
	 * Each line of the multi-line logo is logged separately so that every line gets the timestamp
	 * prefix.
	 */
	private static void logHeader(String message) {
		BufferedReader reader = new BufferedReader(new StringReader(message)); 
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				logger.info(line);
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * Two waits run here. A daemon thread reads stdin and sleeps 1 s after each other byte.
	 * Because the cleanup and exit(1) sit after the catch, they run on end of stream, on 'q', or
	 * on a read failure. Meanwhile the calling thread checks the server every 5 s and returns once
	 * it is no longer alive. The thread is a daemon so that it does not keep the JVM running.
	 */
	private static void waitForDeath(final ChorosServer chorosServer) throws InterruptedException {
		Thread t = new Thread(() -> {
			try
			{
				logger.trace("waiting for parent death");

				while (true)
				{
					int b = System.in.read();

					if (b == -1 || b == 'q')
					{
						break;
					}

					Thread.sleep(1000);
				}
			}

			//Someone or something killed us and left resources running....
			catch(IOException | InterruptedException e)
			{
				e.printStackTrace();
			}
			InnabyUtil.deleteRootFolders();
			SystemInfoUtil.killHelper();
			ProcessUtil.cleanStorageWorkload();
			logger.warn("Parent process died, giving up");
			System.exit(1);
		});
		
		t.setDaemon(true);
		t.start();
		
		//now wait for server channel close
		logger.trace("waiting server death");
		while (chorosServer.isAlive()) {
			Thread.sleep(5000);
		}
		
		logger.trace("Choros server has closed");
	}
	
	private static void printToStdOut(String message) {
		System.out.println(message);
	}
	
	/**
	 * Returns true when the file is absent, unreadable, or has no SCAN_SYSTEM_INFO entry. When
	 * there are several such entries, the last one wins.
	 */
	private static boolean isSystemInfoOn() {
		boolean systemInfoOn = true;
		File persistedSettings = ApplicationData.getApplicationSettingsPath();
		if (persistedSettings.exists()) {
			try (FileInputStream fin = new FileInputStream(persistedSettings)) {
				ImmutableList<SettingTemplate> settings = ImmutableList.copyOf(JsonUtil.deserializeOrThrow(fin, SettingTemplate[].class));
		    	
		    	for (SettingTemplate setting : settings) {
		    		if (setting.getType() == SettingType.SCAN_SYSTEM_INFO) {
		    			systemInfoOn = setting.getBooleanValue();
		    		}
		    	}
			} catch (Exception e) {
				System.out.println("Could not read settings: " + e.getMessage());
			}
		}
		return systemInfoOn;
	}
}
