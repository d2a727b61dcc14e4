/*
 * Stand-in for the product's workloads, the native renderer programs that its tests run and that
 * are installed as DLCs; they can't be had. It does a timed piece of work of its own: for a fixed
 * window per loop it renders frames of a software plasma at a quarter of the workload's screen size
 * and reports the frame rate it measured (TYPED_RESULT under the result type its fps_result_type
 * setting names, else its workload name; TYPED_LOOP_RESULTS with one value per loop when loop is
 * on; a per-second "fps" TIME_SERIES). It speaks both workload protocols:
 *   - with --in <settings.json> --out <result.json> (ProcessHandler): reads the settings, writes the
 *     result and exits; a "cancel" line on stdin stops the work and the result says CANCEL;
 *   - otherwise the line protocol over stdin/stdout (StdInOutProcessHandler, ids as in
 *     IpcMessageType); a cancelled run there ends by the product killing the process.
 *
 *   install: StandInWorkload install [<chops folder>]
 *     writes a launcher of this program (a shell script running this JVM on the folder or jar that
 *     holds this class; the workload needs nothing else) at each launch binary of the workloads of
 *     the product database's DLCs, under <chops folder>/dlc (default: the product's chops folder).
 */
package com.nornetec.choros.standin;

import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.structure.WorkloadTemplate;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestKey;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.productdb.DlcDefinition;
import com.nornetec.arielle.productdb.DlcProvidedBenchmarkTest;
import com.nornetec.choros.util.ApplicationData;
import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StandInWorkload {

  private static final long WINDOW_MS = 3000;
  private static final Pattern SETTING = Pattern.compile(".*<name>(.*)</name><value>(.*)</value>.*");
  private static final Pattern JSON_SETTING = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\]]*)");

  private final Map<String, String> settings = new HashMap<>();
  private final List<Double> loopFps = new ArrayList<>();
  private final List<Double> seriesTimes = new ArrayList<>();
  private final List<Double> seriesFps = new ArrayList<>();
  private final List<String> events = new ArrayList<>();
  private volatile boolean cancelled;
  private long startMs;

  public static void main(String[] args) throws Exception {
    List<String> arguments = Arrays.asList(args);
    if (!arguments.isEmpty() && arguments.get(0).equals("install")) {
      install(arguments.size() > 1 ? new File(arguments.get(1)) : ApplicationData.getChopsPath());
    } else if (arguments.contains("--in")) {
      new StandInWorkload().runWithFiles(new File(arguments.get(arguments.indexOf("--in") + 1)),
          new File(arguments.get(arguments.indexOf("--out") + 1)));
    } else {
      new StandInWorkload().runLineProtocol();
    }
    System.exit(0);
  }

  private void runWithFiles(File in, File out) throws IOException {
    // the settings file is one flat JSON object: "name": value, ...
    Matcher m = JSON_SETTING.matcher(new String(Files.readAllBytes(in.toPath()), StandardCharsets.UTF_8));
    while (m.find()) {
      settings.put(m.group(1), m.group(3) != null ? m.group(3).replace("\\/", "/").replace("\\\\", "\\") : m.group(2).trim());
    }
    Thread cancelReader = new Thread(() -> {
      try {
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = stdin.readLine()) != null; ) {
          if (line.trim().equals("cancel")) {
            cancelled = true;
          }
        }
      } catch (IOException e) {
        // stdin closed: nothing more to wait for
      }
    });
    cancelReader.setDaemon(true);
    cancelReader.start();
    work();
    Files.write(out.toPath(), result().getBytes(StandardCharsets.UTF_8));
  }

  private void runLineProtocol() throws IOException {
    reply(1, "READY");
    BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = stdin.readLine()) != null; ) {
      String command = line.trim().split(" ", 2)[0];
      switch (command) {
        case "watchdog":
          // ends this workload when the product that started it is gone
          ProcessHandle.of(Long.parseLong(line.trim().split(" ")[1]))
              .ifPresent(p -> p.onExit().thenRun(() -> System.exit(1)));
          reply(2, "WATCHDOG_OK");
          break;
        case "settings_more":
          Matcher m = SETTING.matcher(line);
          if (m.matches()) {
            settings.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
          }
          break;
        case "settings_end":
          reply(3, "SETTINGS_OK");
          break;
        case "singleinit":
          reply(10, "SINGLE_INIT_BEGIN");
          reply(11, "SINGLE_INIT_OK");
          break;
        case "init":
          reply(20, "INIT_BEGIN");
          reply(21, "INIT_OK");
          break;
        case "work":
          work();
          reply(31, "WORK_OK");
          break;
        case "results":
          reply(40, "RESULTS_BEGIN");
          reply(41, result());
          reply(42, "RESULTS_END");
          break;
        case "deinit":
          reply(50, "DEINIT_BEGIN");
          reply(51, "DEINIT_OK");
          break;
        case "exit":
          reply(60, "EXIT_OK");
          return;
        default:
          // finish needs no reply
      }
    }
  }

  private static void reply(int id, String content) {
    System.out.println(id + " " + content);
    System.out.flush();
  }

  /**
   * Renders for a window per loop and keeps the frame rate of each loop and of each second.
   */
  private void work() {
    int width = Math.max(16, intSetting("screen_width", 1280) / 4);
    int height = Math.max(16, intSetting("screen_height", 720) / 4);
    int loops = booleanSetting("loop") ? Math.max(1, intSetting("loop_count", 1)) : 1;
    int[] frame = new int[width * height];
    startMs = System.currentTimeMillis();
    events.add(event("WORKLOAD_STARTED", 0));
    int frameNumber = 0;
    for (int loop = 0; loop < loops && !cancelled; loop++) {
      if (loop > 0) {
        events.add(event("WORKLOAD_LOOPED", System.currentTimeMillis() - startMs));
      }
      long loopStart = System.currentTimeMillis();
      long secondStart = loopStart;
      int frames = 0;
      int secondFrames = 0;
      long now = loopStart;
      while (!cancelled && now - loopStart < WINDOW_MS) {
        render(frame, width, height, frameNumber++);
        frames++;
        secondFrames++;
        now = System.currentTimeMillis();
        if (now - secondStart >= 1000) {
          seriesTimes.add((now - startMs) / 1000.0);
          seriesFps.add(secondFrames * 1000.0 / (now - secondStart));
          secondStart = now;
          secondFrames = 0;
        }
      }
      loopFps.add(frames * 1000.0 / Math.max(1, now - loopStart));
    }
    events.add(event("WORKLOAD_COMPLETED", System.currentTimeMillis() - startMs));
  }

  private static void render(int[] frame, int width, int height, int frameNumber) {
    double t = frameNumber * 0.05;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        double v = Math.sin(x * 0.05 + t) + Math.sin(y * 0.07 - t) + Math.sin((x + y) * 0.03 + t * 0.5);
        int c = (int) ((v + 3) * 42.5);
        frame[y * width + x] = c << 16 | (255 - c) << 8 | (c ^ 0x55);
      }
    }
  }

  /**
   * The result JSON of the workload, on one line.
   */
  private String result() {
    String resultType = settings.getOrDefault("fps_result_type", settings.getOrDefault("workload_name", ""));
    double average = loopFps.stream().mapToDouble(Double::doubleValue).average().orElse(0);
    StringBuilder outputs = new StringBuilder(String.format(Locale.ROOT,
        "{\"outputType\":\"TYPED_RESULT\",\"resultType\":\"%s\",\"value\":%f,\"deviation\":0.0}", resultType, average));
    if (loopFps.size() > 1) {
      outputs.append(String.format(Locale.ROOT, ",{\"outputType\":\"TYPED_LOOP_RESULTS\",\"resultType\":\"%s\",\"values\":%s}",
          resultType, numbers(loopFps)));
    }
    outputs.append(String.format(Locale.ROOT, ",{\"outputType\":\"TIME_SERIES\",\"outputName\":\"fps\",\"unit\":\"fps\",\"times\":%s,\"values\":%s}",
        numbers(seriesTimes), numbers(seriesFps)));
    return String.format(Locale.ROOT, "{\"workload\":{\"name\":\"%s\",\"version\":\"1.0\"},\"status\":{\"statusCode\":\"%s\"},"
            + "\"startTime\":{\"msSinceEpoch\":%d,\"utcTime\":\"%s\"},\"events\":[%s],\"outputs\":[%s]}",
        settings.getOrDefault("workload_name", ""), cancelled ? "CANCEL" : "SUCCESS", startMs, Instant.ofEpochMilli(startMs),
        String.join(",", events), outputs);
  }

  private static String numbers(List<Double> values) {
    return values.stream().map(v -> String.format(Locale.ROOT, "%f", v)).collect(Collectors.joining(",", "[", "]"));
  }

  private static String event(String type, long msSinceStart) {
    return String.format(Locale.ROOT, "{\"eventType\":\"%s\",\"msSinceStart\":%d}", type, msSinceStart);
  }

  private int intSetting(String name, int defaultValue) {
    try {
      return Integer.parseInt(settings.get(name));
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  private boolean booleanSetting(String name) {
    return "1".equals(settings.get(name)) || "true".equalsIgnoreCase(settings.get(name));
  }

  /**
   * Writes the launcher at the x64 and x86 launch binary of every workload of every test the
   * product database's DLCs provide.
   */
  public static void install(File chopsFolder) throws IOException, URISyntaxException {
    TestDb.loadAllBenchmarkTests();
    ProductVersionKey product = new ProductVersionKey(ApplicationData.getProduct(), ApplicationData.getVersion());
    ClasspathBenchmarkTestDefRepository repository = new ClasspathBenchmarkTestDefRepository();
    // the workload itself needs nothing but the JDK and this class
    String classPath = Paths.get(StandInWorkload.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    String launcher = String.format("#!/bin/sh\nexec '%s' -cp '%s' %s \"$@\"\n",
        new File(System.getProperty("java.home"), "bin/java"), classPath, StandInWorkload.class.getName());
    Set<File> launchers = new LinkedHashSet<>();
    for (DlcDefinition dlc : repository.findDlcDefinitions(product)) {
      for (DlcProvidedBenchmarkTest test : dlc.getProvidedBenchmarkTests()) {
        BenchmarkTestKey key = new BenchmarkTestKey(product.getProduct(), product.getVersion(), test.getBenchmarkTest());
        for (WorkloadTemplate workload : repository.get(key).getWorkloadTemplates()) {
          Map<SettingType, String> values = new HashMap<>();
          for (SettingTemplate setting : workload.getSettings()) {
            values.put(setting.getType(), setting.getStringValue());
          }
          String dlcName = values.getOrDefault(SettingType.WORKLOAD_DLC_NAME, values.get(SettingType.DLC_NAME));
          for (SettingType binary : ImmutableList.of(SettingType.LAUNCH_BINARY_X64, SettingType.LAUNCH_BINARY_X86)) {
            if (dlcName != null && values.get(binary) != null) {
              launchers.add(new File(chopsFolder, "dlc/" + dlcName + "/" + values.get(binary)));
            }
          }
        }
      }
    }
    for (File file : launchers) {
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), launcher.getBytes(StandardCharsets.UTF_8));
      file.setExecutable(true);
      System.out.println("installed " + file);
    }
  }
}
