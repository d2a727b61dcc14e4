/*
 * Stand-in for the store launchers (the Steam and WeGame host programs), which can't be had here.
 * It starts the real server (ChorosApplication) as its child with the store's flags, forwards the
 * server's output and answers each "STEAM COMMAND:" / "WEGAME COMMAND:" line on the server's
 * standard input the way a store answers a user who has paid for nothing: no DLC owned or
 * installed, no assets, zero runs, purchases, installs and item use refused, an empty ticket and
 * no achievements. When its DLC state changes (an install or uninstall it refused, or a test's
 * call) it reports the DLC list to a Steam server unasked, as a store reports a change.
 *
 *   java -cp <classpath> com.nornetec.choros.launcher.StoreLauncher steam|wegame_experience|wegame_advance [server arguments]
 *
 * The launcher's own JVM options (-Duser.home=..., -Djava.awt.headless=true) are passed on to the
 * server. Only a test's own call (ownDlc, addRuns) makes it answer otherwise.
 */
package com.nornetec.choros.launcher;

import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.choros.ChorosApplication;
import com.nornetec.choros.steam.model.SteamConstants;
import com.nornetec.choros.steam.model.SteamDlcData;
import com.nornetec.choros.wegame.model.WegameAssetInfo;
import com.nornetec.choros.wegame.model.WegameDlcId;
import com.nornetec.choros.wegame.model.WegameUseItem;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class StoreLauncher implements AutoCloseable {

  public enum Store { STEAM, WEGAME_EXPERIENCE, WEGAME_ADVANCE }

  private static final String STEAM_COMMAND = "STEAM COMMAND:";
  private static final String WEGAME_COMMAND = "WEGAME COMMAND:";
  private static final String LISTENING = " listening at ";
  private static final String RUN_ASSET_ID = "run";
  private static final int SINGLE_RUN_PRODUCT = 1;

  private final Store store;
  private final File storeDir;
  private final List<String> jvmOptions;
  private final List<String> serverArguments;
  private final Set<String> ownedDlcs = ConcurrentHashMap.newKeySet();
  private final CompletableFuture<String> serverUrl = new CompletableFuture<>();
  private volatile int runs;
  private Process server;
  private OutputStream serverInput;

  /**
   * @param storeDir the store's folder: the DLC folder and the user data folder are made in it
   * @param jvmOptions options of the server's JVM
   */
  public StoreLauncher(Store store, File storeDir, List<String> jvmOptions, List<String> serverArguments) {
    this.store = store;
    this.storeDir = storeDir;
    this.jvmOptions = ImmutableList.copyOf(jvmOptions);
    this.serverArguments = ImmutableList.copyOf(serverArguments);
  }

  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.err.println("usage: StoreLauncher steam|wegame_experience|wegame_advance [server arguments]");
      System.exit(2);
    }
    Store store = Store.valueOf(args[0].toUpperCase(Locale.ROOT));
    File storeDir = new File(System.getProperty("user.home"), "store-launcher/" + args[0]);
    StoreLauncher launcher = new StoreLauncher(store, storeDir,
        ManagementFactory.getRuntimeMXBean().getInputArguments(), Arrays.asList(args).subList(1, args.length));
    launcher.start();
    System.exit(launcher.server.waitFor());
  }

  /** The store's DLC folder, the server's chops folder. */
  public File getDlcDir() {
    return new File(storeDir, "dlc");
  }

  public void start() throws IOException {
    File dlcDir = getDlcDir();
    File dataDir = new File(storeDir, "data");
    dlcDir.mkdirs();
    dataDir.mkdirs();
    List<String> command = new ArrayList<>();
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    command.addAll(jvmOptions);
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add(ChorosApplication.class.getName());
    command.add("--hosted");
    command.add("--64bit");
    if (store == Store.STEAM) {
      command.add("--steam");
      command.add("--steam_dlc_dir=" + encode(dlcDir.getAbsolutePath()));
      command.add("--steam_data_dir=" + encode(dataDir.getAbsolutePath()));
    } else {
      command.add(store == Store.WEGAME_EXPERIENCE ? "--wegame_experience" : "--wegame_advance");
      command.add("--wegame_dlc_dir=" + encode(dlcDir.getAbsolutePath()));
      command.add("--wegame_user_id=" + encode("0"));
    }
    command.addAll(serverArguments);
    server = new ProcessBuilder(command).start();
    serverInput = server.getOutputStream();
    Runtime.getRuntime().addShutdownHook(new Thread(this::close));
    forward(server.getInputStream(), System.out, true);
    forward(server.getErrorStream(), System.err, false);
  }

  /** A launcher argument: Base64 of the UTF-16 text, without the '=' padding the server's parser splits on. */
  private static String encode(String text) {
    return Base64.getEncoder().withoutPadding().encodeToString(text.getBytes(Charsets.UTF_16));
  }

  private void forward(InputStream from, PrintStream to, boolean commands) {
    Thread thread = new Thread(() -> {
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(from, Charsets.UTF_8))) {
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
          if (commands && line.startsWith(STEAM_COMMAND)) {
            answerSteam(line.substring(STEAM_COMMAND.length()));
          } else if (commands && line.startsWith(WEGAME_COMMAND)) {
            answerWegame(line.substring(WEGAME_COMMAND.length()));
          } else {
            to.println(line);
            if (!commands && line.contains(LISTENING) && !serverUrl.isDone()) {
              serverUrl.complete(line.substring(line.indexOf(LISTENING) + LISTENING.length()));
              if (store != Store.STEAM) {
                reply("choros_server_ok");
              }
            }
          }
        }
      } catch (IOException e) {
        // the server has ended
      }
      serverUrl.completeExceptionally(new IOException("the server ended"));
    });
    thread.setDaemon(true);
    thread.start();
  }

  private synchronized void reply(String... lines) {
    try {
      serverInput.write((String.join("\n", lines) + "\n").getBytes(Charsets.UTF_8));
      serverInput.flush();
    } catch (IOException e) {
      System.err.println("store launcher: the server's input is closed");
    }
  }

  private void answerSteam(String command) {
    String name = command.substring(command.indexOf(':') + 1);
    if (command.equals("getDlcs")) {
      reply(dlcsReport());
    } else if (command.startsWith("getProgress:")) {
      reply("progress:" + name + ":0");
    } else if (command.startsWith("installDlc:")) {
      reply("installed:" + name + ":false", dlcsReport());
    } else if (command.startsWith("uninstallDlc:")) {
      reply("uninstalled:" + name + ":false", dlcsReport());
    } else if (command.equals("getTicket")) {
      reply("ticket:");
    } else if (command.equals("getAchievements")) {
      reply("achievements:[]");
    }
  }

  /** "dlcs:<name>:<owned>,<installed>:..." for every DLC of the application; nothing is installed. */
  private String dlcsReport() {
    StringBuilder report = new StringBuilder("dlcs");
    for (SteamDlcData dlc : SteamConstants.STEAM_DLC_DATAS) {
      report.append(':').append(dlc.getSteamDlcName()).append(':')
          .append(ownedDlcs.contains(dlc.getSteamDlcName())).append(",false");
    }
    return report.toString();
  }

  private void answerWegame(String command) {
    int colon = command.indexOf(':');
    String name = colon < 0 ? command : command.substring(0, colon);
    String argument = colon < 0 ? "" : command.substring(colon + 1);
    switch (name) {
      case "asset":
        reply("asset:{wegameAsset:" + JsonUtil.serialize(runAssets()) + "}");
        break;
      case "useItem":
        reply("useItem:" + (useRun(JsonUtil.deserialize(argument, WegameUseItem.class)) ? "OK" : "ERROR"));
        break;
      case "buyItem":
        reply("buyItem:REFUSED");
        break;
      case "productsList":
        reply("productsList:{\"products_list\":[],\"products_number\":0}");
        break;
      case "dlcList":
        reply("dlcList:{\"dlcs_list\":[],\"dlcs_number\":0}");
        break;
      case "dlcCheckAllDlcsStateReady":
        reply("dlcCheckAllDlcsStateReady:{\"result\":0}");
        break;
      case "dlcIsOwned":
        reply("dlcIsOwned:{\"dlc_id\":\"" + dlcId(argument) + "\",\"isOwned\":false}");
        break;
      case "dlcIsInstalled":
        reply("dlcIsInstalled:{\"dlc_id\":\"" + dlcId(argument) + "\",\"isInstalled\":false,\"installed_path\":\"\"}");
        break;
      case "dlcInstall":
        reply("dlcInstall:{\"dlc_id\":\"" + dlcId(argument) + "\",\"result\":1}");
        break;
      case "installDlc":
        reply("dlcInstallFinished:{\"dlc_id\":\"" + dlcId(argument) + "\",\"result\":1}");
        break;
      case "dlcUninstall":
      case "uninstallDlc":
        reply("dlcUninstall:{\"dlc_id\":\"" + dlcId(argument) + "\",\"result\":1}");
        break;
      case "buyDlc":
        reply("buyDlc:REFUSED");
        break;
      case "getTicket":
        reply("ticket:");
        break;
      case "openWindow":
      case "updateLeaderboard":
      case "requestLeaderboard":
        reply(name + ":ERROR");
        break;
      case "resumeWeGameThreads":
      case "suspendWeGameThreads":
        reply(name + ":OK");
        break;
      default:
        break;
    }
  }

  private static Integer dlcId(String json) {
    return JsonUtil.deserialize(json, WegameDlcId.class).getDlc_id();
  }

  private List<WegameAssetInfo> runAssets() {
    int count = runs;
    return count == 0 ? ImmutableList.of() : ImmutableList.of(new WegameAssetInfo(RUN_ASSET_ID,
        SINGLE_RUN_PRODUCT, "Single Run", 0L, "", count, 1, 1, 2, 0, count));
  }

  private synchronized boolean useRun(WegameUseItem item) {
    int quantity = item.getQuantity() == null ? 0 : item.getQuantity();
    if (!RUN_ASSET_ID.equals(item.getAsset_id()) || quantity <= 0 || quantity > runs) {
      return false;
    }
    runs -= quantity;
    return true;
  }

  /** The address the server listens at, as it prints it. */
  public String awaitServerUrl(long timeout, TimeUnit unit) throws Exception {
    return serverUrl.get(timeout, unit);
  }

  /** Test only: the Steam user now owns the DLC; the store reports its DLC list to the server. */
  public void ownDlc(String steamDlcName) {
    ownedDlcs.add(steamDlcName);
    reply(dlcsReport());
  }

  /** Test only: the WeGame user now has this many more single runs. */
  public synchronized void addRuns(int count) {
    runs += count;
  }

  /** Ends the server as the store does: Steam closes the server's input, WeGame sends "quit:" (a line without a colon is dropped). */
  @Override
  public void close() {
    if (server != null && server.isAlive()) {
      try {
        if (store == Store.STEAM) {
          serverInput.close();
        } else {
          reply("quit:");
        }
      } catch (IOException e) {
        server.destroy();
      }
      try {
        if (!server.waitFor(10, TimeUnit.SECONDS)) {
          server.destroyForcibly();
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }
}
