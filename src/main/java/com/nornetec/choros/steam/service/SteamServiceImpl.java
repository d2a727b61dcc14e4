/*
 * Connects the application to Steam through a launcher process, writing each command as a "STEAM
 * COMMAND:" line to standard output and reading replies line by line from standard input on a
 * StreamReader thread. Handlers for each reply type update steamState, the per-DLC state the UI
 * shows, and steamData, the internal install bookkeeping, then notify the listener. On a Steam
 * installation the constructor seeds every DLC's state from the application license type; for
 * non-BASIC licenses it also requests DLC and achievement data and starts a StatePoller that asks
 * again every five seconds. getTicket blocks its caller while the reader thread fills
 * waitedValues; both threads reach waitedCommands and waitedValues only through methods
 * synchronized on this instance.
 */
package com.nornetec.choros.steam.service;

import com.nornetec.arielle.model.Version;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.choros.apis.ChopsApi;
import com.nornetec.choros.apis.ClientStateApi;
import com.nornetec.choros.apis.ProductStateApi;
import com.nornetec.choros.apis.ResultStorageApi;
import com.nornetec.choros.model.license.LicenseClass;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.model.type.SteamDlcStateType;
import com.nornetec.choros.service.LicenseKeyService;
import com.nornetec.choros.service.SteamInstallListener;
import com.nornetec.choros.steam.SteamAchievementsManager;
import com.nornetec.choros.steam.SteamUtil;
import com.nornetec.choros.steam.model.DlcData;
import com.nornetec.choros.steam.model.InstallListenerData;
import com.nornetec.choros.steam.model.SteamConstants;
import com.nornetec.choros.steam.model.SteamData;
import com.nornetec.choros.steam.model.SteamDlcData;
import com.nornetec.choros.steam.model.SteamDlcState;
import com.nornetec.choros.steam.model.SteamGetState;
import com.nornetec.choros.steam.model.SteamState;
import com.nornetec.choros.steam.model.StoreUrls;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.BenchmarkRunUtil;
import com.nornetec.choros.util.DlcUtil;
import com.google.common.base.Charsets;

import fi.iki.elonen.NanoWebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SteamServiceImpl implements SteamService {

	private static final Logger logger = LoggerFactory.getLogger(SteamServiceImpl.class);

	/**
	 * Notified by updateUiState and handed store view URLs by UrlOpener; null until
	 * setSteamStateListener is called.
	 */
	private SteamInstallListener steamStateListener;
	/**
	 * Created only on a Steam installation, so getState can return null, and getChopsInstallState
	 * checks for that.
	 */
	private SteamState steamState;
	/**
	 * Internal install bookkeeping: manually started, uninstalling and progress flags, and the
	 * not-installed list that StatePoller polls progress for.
	 */
	private SteamData steamData;
	/**
	 * Commands awaiting a reply; a command counts as ready once the reader thread removes it.
	 */
	private List<String> waitedCommands = new ArrayList<>();
	private Map<String, String> waitedValues = new HashMap<>();
	private Map<String, InstallListenerData> installListeners = new HashMap<>();
	private LicenseKeyService licenseKeyService;
	/**
	 * Cached once a non-empty ticket arrives, after which getTicket sends no further requests.
	 */
	private String authTicket = null;
	/**
	 * Stays false until a dlcs message is handled while resultStorageApi is ready; until then
	 * every dlcs message forces a UI update.
	 */
	private boolean updated = false;
	private ResultStorageApi resultStorageApi;
	private ClientStateApi clientStateApi;
	/**
	 * Field-injected after the constructor runs, while the constructor may already have started
	 * reader and poller threads; handleDlcsMessage checks this field for null before use.
	 */
	@Autowired
	private ProductStateApi productStateApi;
	@Autowired
	private ChopsApi chopsApi;
	/**
	 * Pending request to get a DLC, read at initialization; volatile because startInstall clears
	 * it on the reader thread.
	 */
	private volatile SteamGetState steamGetState;

	@Autowired
	public SteamServiceImpl(LicenseKeyService licenseKeyService, ResultStorageApi resultStorageApi,
			ClientStateApi clientStateApi) {

		this.licenseKeyService = licenseKeyService;
		this.resultStorageApi = resultStorageApi;
		this.clientStateApi = clientStateApi;

		// steamData always exists, while steamState is created only on the Steam path.
		steamData = new SteamData();
		if ( ApplicationData.isSteamInstallation() ) {
			logger.info("initializing Steam service");
			steamState = new SteamState();
			initialize();
		} else {
			// This reader's run method returns immediately because the installation is not a Steam
			// one, so nothing is read.
			new StreamReader(false).start();
		}
	}

	/**
	 * Waits for the result storage API, then passes a store view URL to the listener on a daemon
	 * thread.
	 */
	class UrlOpener extends Thread {
		private String viewUrl;

		public UrlOpener(String viewUrl) {
			this.viewUrl = viewUrl;
			setDaemon(true);
		}

		@Override
		public void run() {
			// Polls at most 25 times at 200 ms, about 5 s, then waits another 1.5 s; if the API is
			// still not ready, the URL is dropped. Interrupts are only logged.
			int count = 0;
			// Wait until Api server http server is up
			while (resultStorageApi == null || !resultStorageApi.isReady()) {
				if (count++ >= 25) {
					break;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					logger.error(ie.getMessage());
				}
			}

			try {
				Thread.sleep(1500);
			} catch (InterruptedException ie) {
				logger.error(ie.getMessage());
			}

			if (resultStorageApi != null && resultStorageApi.isReady()) {
				steamStateListener.updateUrl(viewUrl);
			}
		}
	}

	@Override
	public void setSteamStateListener(SteamInstallListener listener) {
		this.steamStateListener = listener;
	}

	/**
	 * BASIC licenses mark every DLC FIXED_INSTALL, with its local version when above zero or a
	 * null version otherwise, and start the reader without polling. Other licenses mark every DLC
	 * NOT_AVAILABLE until the first dlcs reply; the reader is started before the first commands
	 * are written.
	 */
	private void initialize() {
		steamGetState = SteamUtil.getGetState();
		if ( licenseKeyService.getLicenseType(LicenseClass.APPLICATION) == LicenseType.BASIC ) {
			for (SteamDlcData steamDlcData : SteamConstants.STEAM_DLC_DATAS) {
				Version dlcVersion = SteamUtil.getDlcVersion(steamDlcData.getChopsDlcName());
				if ( dlcVersion.isGreaterThan(SteamConstants.VERSION_ZERO) ) {
					steamState.updateDlcState(steamDlcData.getSteamDlcName(), steamDlcData.getChopsDlcName(),
							SteamDlcStateType.FIXED_INSTALL, dlcVersion, steamDlcData.getStoreUrls().getFreeUrl(),
							steamDlcData.getStoreUrls().getGetUrl(), true);
				} else {
					steamState.updateDlcState(steamDlcData.getSteamDlcName(), steamDlcData.getChopsDlcName(),
							SteamDlcStateType.FIXED_INSTALL, null, steamDlcData.getStoreUrls().getFreeUrl(),
							steamDlcData.getStoreUrls().getGetUrl(), true);
				}
			}
			new StreamReader().start();
		} else {
			for (SteamDlcData steamDlcData : SteamConstants.STEAM_DLC_DATAS) {
				steamState.updateDlcState(steamDlcData.getSteamDlcName(), steamDlcData.getChopsDlcName(),
						SteamDlcStateType.NOT_AVAILABLE, null, steamDlcData.getStoreUrls().getGetUrl(),
						steamDlcData.getStoreUrls().getUpgradeUrl(), true);
			}
			new StreamReader().start();
			sendMessage("getDlcs");
			sendMessage("getAchievements");
			new StatePoller().start();
		}
	}

	/**
	 * After a 10 s pause, marks every DLC INSTALL_AVAILABLE at version 0.0, rechecks ADVANCED
	 * ownership of the first named upgrade, and notifies the client and product APIs and the
	 * listener.
	 */
	class UiUpdater extends Thread {
		public void run() {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException ignored) {}

			for (SteamDlcData steamDlcData : SteamConstants.STEAM_DLC_DATAS) {
				steamState.updateDlcState(steamDlcData.getSteamDlcName(), steamDlcData.getChopsDlcName(),
						SteamDlcStateType.INSTALL_AVAILABLE, new Version("0.0"));
			}

			licenseKeyService.checkTimeSpyOwnership(LicenseType.ADVANCED);
			clientStateApi.stateUpdated();
			productStateApi.stateUpdated();
			updateUiState();
		}
	}

	/**
	 * Without a listener, a state change is only logged.
	 */
	private void updateUiState() {
		if (steamStateListener != null) {
			logger.debug("calling listener with new steam dlc state {}", steamState.toString());
			steamStateListener.stateUpdated();
		} else {
			logger.debug("no listener to call with new steam dlc state");
		}
	}

	/**
	 * Acts only when the Steam DLC name matches the one derived from the pending store URL. An
	 * INSTALL_AVAILABLE state opens the view URL and starts the install; any match clears the
	 * pending request, so it is handled at most once.
	 */
	private void startInstall(String nameValue, SteamDlcStateType dlcState) {
		String storeUrl = steamGetState.getStoreUrl();
		if ( nameValue.equals(SteamConstants.getDlcNameFromStoreUrl(storeUrl)) ) {
			if (dlcState == SteamDlcStateType.INSTALL_AVAILABLE) {
				new UrlOpener(steamGetState.getViewUrl()).start();
				installDlc(SteamConstants.getChopsDlcNameFromSteamDlcName(nameValue), steamStateListener, null, 0);
			}
			steamGetState = null;
		}
	}

	/**
	 * Runs at most 5 rounds, each sending getTicket and polling for a reply every 100 ms. The
	 * command is registered once before the loop; after the first reply removes it, later rounds
	 * read the stored value on their first poll. Returns the empty string if no non-empty ticket
	 * arrives, after roughly 7.5 s at worst.
	 */
	@Override
	public String getTicket() {
		final int maxRounds = 5;
		int round = 0;
		int waitTime = 100;
		String ticket = "";

		logger.debug("trying to get steam auth ticket");

		addWaitedCommand("getTicket");
		while (authTicket == null && round < maxRounds) {
			round++;
			sendMessage("getTicket");

			// 1500 / 100 = 15 polls, so each round waits about 1.5 s.
			final int maxRound = 1500/waitTime;
			int waitRound = 0;
			boolean wait = true;
			// wait for ticket
			while (wait) {
				waitRound++;

				if (commandReady("getTicket")) {
					wait = false;
					ticket = getWaitedValue("ticket");
				}

				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException ie) {
					logger.error("thread interrupted", ie);
				}

				if (waitRound >= maxRound) {
					wait = false;
				}
			}

			// round changes if no ticket
			if (ticket.length() > 0) {
				authTicket = ticket;
			}
		}

		// A ticket cached by an earlier call is returned even when no round ran.
		if (authTicket != null) {
			ticket = authTicket;
		}

		logger.debug("returning authentication ticket");

		return ticket;
	}

	/**
	 * A linked child name is replaced by its parent before the Steam name is looked up. The DLC is
	 * shown as INSTALLING at 0 before the command is sent; real progress and completion arrive
	 * later as progress and installed messages.
	 */
	@Override
	public void installDlc(String chopsDlcName, SteamInstallListener installListener,
			NanoWebSocketServer.WebSocket socket, long messageId) {
		String parentDlcName = DlcUtil.getLinkedParentDlc(chopsDlcName);
		chopsDlcName = (parentDlcName != null ? parentDlcName : chopsDlcName);
		String steamDlcName = SteamConstants.getSteamDlcNameFromChopsDlcName(steamData, chopsDlcName);
		if (steamDlcName == null) {
			logger.error("cannot install dlc {}, no Steam dlc found for the name {}", chopsDlcName);
			return;
		}

		steamData.updateInternalInstallStateManuallyStarted(steamDlcName, true);
		steamState.updateDlcState(steamDlcName, SteamConstants.getChopsDlcNameFromSteamDlcName(steamDlcName),
				SteamDlcStateType.INSTALLING, 0);
		updateUiState();
		logger.info("trying to install dlc {}", steamDlcName);
		sendMessage("installDlc:" + steamDlcName);
	}

	/**
	 * Marking the DLC as uninstalling makes handleDlcsMessage skip overwriting its state and
	 * internal install flags while the uninstall runs.
	 */
	@Override
	public void uninstallDlc(String chopsDlcName, SteamInstallListener installListener,
			NanoWebSocketServer.WebSocket socket, long messageId) {
		String childDlcName = DlcUtil.getLinkedParentDlc(chopsDlcName);
		chopsDlcName = (childDlcName != null ? childDlcName : chopsDlcName);
		String steamDlcName = SteamConstants.getSteamDlcNameFromChopsDlcName(steamData, chopsDlcName);
		if (steamDlcName == null) {
			logger.error("cannot uninstall dlc {}, no Steam dlc matches the name", chopsDlcName);
			return;
		}

		steamData.updateInternalInstallStateUninstalling(steamDlcName, true);
		steamState.updateDlcState(steamDlcName, SteamConstants.getChopsDlcNameFromSteamDlcName(steamDlcName),
				SteamDlcStateType.UNINSTALL_PENDING, 0);
		updateUiState();
		logger.info("trying to uninstall dlc {}", steamDlcName);
		sendMessage("uninstallDlc:" + steamDlcName);
	}

	@Override
	public SteamState getState() {
		return steamState;
	}

	@Override
	public void setGettingDlc(String storeUrl, String viewUrl) {
		SteamUtil.setGettingDlc(storeUrl, viewUrl);
	}

	/**
	 * The reader thread and getTicket's caller share these collections, so every access locks this
	 * instance.
	 */
	private synchronized void setWaitedValue(String key, String value) {
		waitedValues.put(key, value);
	}

	private synchronized String getWaitedValue(String key) {
		return waitedValues.get(key);
	}

	private synchronized void addWaitedCommand(String command) {
		waitedCommands.add(command);
	}

	private synchronized boolean commandReady(String command) {
		return !waitedCommands.contains(command);
	}

	private synchronized void removeCommand(String command) {
		waitedCommands.remove(command);
	}

	/**
	 * Loops forever on a daemon thread: every 5 s it sends getDlcs unless a benchmark is running,
	 * and getProgress for each DLC that steamData lists as not installed.
	 */
	class StatePoller extends Thread {
		StatePoller() {
			setDaemon(true);
		}
		public void run() {
			int sleepTime = 5000;
			while (true) {
				if ( !BenchmarkRunUtil.isRunning() ) {
					sendMessage("getDlcs");

				}
				for (String dlcName : steamData.getNotInstalledDlcs()) {
					sendMessage("getProgress:" + dlcName);
				}

				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException ie) {
					logger.error("error when polling for Steam data", ie);
				}
			}
		}
	}

	class StreamReader extends Thread {

		private final boolean handleMessages;

		/**
		 * The no-argument form handles messages and runs as a daemon; the boolean constructor
		 * leaves the daemon flag unset.
		 */
		public StreamReader() {
			this(true);
			setDaemon(true);
		}

		public StreamReader(boolean handleMessages) {
			this.handleMessages = handleMessages;
		}

		/**
		 * Loops without end, sleeping 100 ms after each read attempt; a read error is logged and
		 * the loop goes on, and at end of input each read returns null.
		 */
		public void run() {
			if (ApplicationData.isSteamInstallation()) {
				int sleepTime = 100;
				boolean wait = true;
				while (wait) {
					String line = null;
					try {
						line = readLine();
					} catch (IOException e) {
						logger.error("failed to read launcher inputstream", e);
					}
					if (line != null) {
						if (!line.contains("lushing")) {
						}

						if (handleMessages) {
							handleMessage(line);
						}
					}

					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException ie) {
						logger.error("error when waiting for launcher message", ie);
					}
				}
			}
		}

		/**
		 * Reads one line of the launcher's input byte by byte. ChorosApplication's parent-death
		 * watch reads the same stream; a decoding reader would hold a line it has read while it
		 * waits on that watch for more input, until the launcher writes again.
		 */
		private String readLine() throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Collects bytes up to '\n' and decodes the whole line as UTF-8, so multibyte
			// characters are never split. '\r' is stripped, so "ticket:abc\r\n" yields
			// "ticket:abc". At end of input, a partial line is returned, or null if nothing was
			// read.
			for (int b = System.in.read(); b != '\n'; b = System.in.read()) {
				if (b == -1) {
					return bytes.size() == 0 ? null : new String(bytes.toByteArray(), Charsets.UTF_8);
				}
				bytes.write(b);
			}
			return new String(bytes.toByteArray(), Charsets.UTF_8).replace("\r", "");
		}

		/**
		 * Prefixes are tested in order, and each type also matches with its first character
		 * missing; achievement messages also match on "achievement" anywhere. Unmatched lines are
		 * ignored, and any handler exception is logged so the reader loop survives.
		 */
		private void handleMessage(String message) {
			String messageType;

			try {
				if (message.startsWith("dlcs") || message.startsWith("dlcs".substring(1))) {

					handleDlcsMessage(message);

				} else if (message.startsWith("ticket") || message.startsWith("ticket".substring(1))) {

					messageType = "ticket";
					logger.debug("handling message of type {}", messageType);
					handleTicketMessage(message);

				} else if (message.startsWith("installed") || message.startsWith("installed".substring(1))) {

					messageType = "installed";
					logger.debug("handling message of type {}", messageType);
					handleInstalledMessage(message);

				} else if (message.startsWith("uninstalled")) {

					messageType = "uninstalled";
					logger.debug("handling message of type {}", messageType);
					handleUninstalledMessage(message);

				} else if (message.startsWith("progress") || message.startsWith("progress".substring(1))) {

					handleProgressMessage(message);

				} else if (message.startsWith("achievements") || message.startsWith("achievements".substring(1)) || message.contains("achievement")) {
					handleAchievementMessage(message);
				}
			} catch (Exception e) {
				logger.error("Steam message handling failed", e);
			}
		}

	}

	/**
	 * Each command is one output line; its reply comes back on standard input to StreamReader.
	 */
	private void sendMessage(String message) {
		// Send STEAM COMMAND message to Steam App via launcher
		System.out.println("STEAM COMMAND:" + message);
	}

	/**
	 * Expects "ticket:<value>". split drops trailing empty strings, so "ticket:" gives one part
	 * and takes the error branch, storing an empty ticket.
	 */
	private void handleTicketMessage(String message) {
		String[] parts = message.split(":");
		String ticket = "";
		if (parts.length == 2) {
			ticket = parts[1];
			if (ticket.isEmpty()) {
				logger.error("got empty string as a Steam authentication ticket");
			} else {
				logger.info("got Steam authentication ticket");
			}
		} else {
			logger.error("not a valid message of type {}", "ticket");
		}
		// The value is stored before the command is removed, so a waiter that sees the command as
		// ready always finds the value.
		setWaitedValue("ticket", ticket);
		removeCommand("getTicket");
	}

	/**
	 * Expects "installed:<steam name>:<flag>" and acts only when the flag parses as true, ignoring
	 * case; any other flag value is ignored. After the state is updated, chopsApi is told about
	 * the DLC and each DLC linked to it.
	 */
	private void handleInstalledMessage(String message) {
		String[] parts = message.split(":");
		if (parts.length == 3) {

			// Updates state of dlc by calling steamState.updateDlcState.

			try {
				if ( Boolean.parseBoolean(parts[2]) ) {
					String steamDlcName = parts[1];
					String chopsDlcName = SteamConstants.getChopsDlcNameFromSteamDlcName(steamDlcName);
					steamData.updateInternalInstallState(steamDlcName, true, true);

					steamState.updateDlcState(steamDlcName, chopsDlcName, SteamDlcStateType.INSTALLED,
							SteamUtil.getDlcVersion(chopsDlcName));

					updateUiState();

					chopsApi.dlcInstalled(chopsDlcName);
					Collection<String> linkedDlcs = DlcUtil.getLinkedDlcs(chopsDlcName);
					for (String linkedDlcName : linkedDlcs) {
						chopsApi.dlcInstalled(linkedDlcName);
					}
				}
			} catch (Exception e) {
				// This message appears for any exception in the block, including failures in the
				// state updates or API calls.
				logger.error("could not parse dlc {} install success value {}", parts[1], parts[2]);
			}

		} else {
			logger.error("not a valid message of type {}", "installed");
		}
	}

	/**
	 * Expects "uninstalled:<steam name>:<flag>"; a true flag clears the internal installed flag
	 * and shows UNINSTALL_PENDING with progress 0.
	 */
	private void handleUninstalledMessage(String message) {
		String[] parts = message.split(":");
		if (parts.length == 3) {
			try {
				if ( Boolean.parseBoolean(parts[2]) ) {
					String steamDlcName = parts[1];
					steamData.updateInternalInstallState(steamDlcName, false, true);
					steamState.updateDlcState(steamDlcName, SteamConstants.getChopsDlcNameFromSteamDlcName(steamDlcName),
							SteamDlcStateType.UNINSTALL_PENDING, 0);
					updateUiState();
				}
			} catch (Exception e) {
				logger.error("could not parse dlc {} uninstall success value {}", parts[1], parts[2]);
			}
		} else {
			logger.error("not a valid message of type {}", "uninstalled");
		}
	}

	/**
	 * Expects "progress:<steam name>:<percent>"; other part counts are ignored, and an unparsable
	 * percent becomes 0. The internal progress is always recorded, but the shown state changes
	 * only for values 1–99 that differ by more than 4. For example, with 10 shown, 14 is skipped
	 * and 15 updates the DLC and its linked children to INSTALLING at 15.
	 */
	private void handleProgressMessage(String message) {
		String[] parts = message.split(":");

		if (parts.length != 3) {
			return;
		}

		int progress = 0;
		String dlcName = parts[1];
		try {
			progress = Integer.parseInt(parts[2]);
		} catch (Exception e) {
			logger.error("could not parse dlc {} progress value {}", dlcName, parts[2]);
		}

		int currentProgress = 0;
		SteamDlcState dlcState = steamState.getDlcState(SteamConstants.getChopsDlcNameFromSteamDlcName(dlcName));
		if (dlcState != null) {
			currentProgress = dlcState.getProgress();
		}
		if (currentProgress != progress) {
			logger.debug("progress: {} -> {}", currentProgress, progress);
		}
		steamData.updateInternalInstallState(dlcName, progress);

		if (progress > 0 && progress < 100 && Math.abs(progress - currentProgress) > 4) {
			String chopsDlcName = SteamConstants.getChopsDlcNameFromSteamDlcName(dlcName);
			steamState.updateDlcState(dlcName, chopsDlcName, SteamDlcStateType.INSTALLING, progress);
			Collection<String> linkedDlcs = DlcUtil.getLinkedChildDlcs(chopsDlcName);
			for (String linkedDlc : linkedDlcs) {
				steamState.updateDlcState(linkedDlc, linkedDlc, SteamDlcStateType.INSTALLING, progress);
			}
			updateUiState();
		}
	}

	/**
	 * The clone is a snapshot for detecting change. Each entry's state comes from the message when
	 * it is present, otherwise from steamData plus the entry's owned and installed flags.
	 */
	private void handleDlcsMessage(String message) {
		SteamState oldState = (SteamState) steamState.clone();
		Collection<DlcData> dlcDatas = SteamUtil.collectDlcData(message);
		boolean forceUiUpdate = false;

		for (DlcData dlcData : dlcDatas) {
			SteamDlcStateType type = dlcData.getDlcState() != null ?
					dlcData.getDlcState() : SteamUtil.getDlcStateFromResponse(steamData, dlcData.getDlcName(),
					dlcData.isOwned(), dlcData.isInstalled());

			StoreUrls storeUrls = SteamConstants.getStoreUrlsFromSteamDlcName(dlcData.getDlcName());
			Version dlcVersion = SteamUtil.getDlcVersion(dlcData.getChopsName());


			// A DLC with a local version above zero gets that version unless it is being
			// uninstalled; one without a local version is always updated, without a version.
			if ( dlcVersion.isGreaterThan(SteamConstants.VERSION_ZERO) ) {
				if ( !steamData.getUninstallingDlcs().contains(dlcData.getDlcName()) ) {
					steamState.updateDlcState(dlcData.getDlcName(), dlcData.getChopsName(), type, dlcVersion,
							storeUrls.getGetUrl(), storeUrls.getUpgradeUrl(), dlcData.isUpgradeable());
				}
			} else {
				steamState.updateDlcState(dlcData.getDlcName(), dlcData.getChopsName(), type, storeUrls.getGetUrl(),
						storeUrls.getUpgradeUrl(), dlcData.isUpgradeable());
			}

			// The named upgrade entries trigger license ownership checks; a true result forces
			// client, product and UI notification.
			if ( dlcData.getDlcName().equals("3DMark Time Spy upgrade") &&
					type != SteamDlcStateType.NOT_OWNED ) {
				if (licenseKeyService.checkTimeSpyOwnership(LicenseType.ADVANCED)) {
					forceUiUpdate = true;
				}
			} else if ( dlcData.getDlcName().equals("3DMark Time Spy benchmark") ) {
				if ( licenseKeyService.checkTimeSpyOwnership(LicenseType.BASIC) ) {
					forceUiUpdate = true;
				}
			} else if ( dlcData.getDlcName().equals("3DMark Port Royal upgrade") ) {
				// This entry checks ownership at BASIC level when not owned and at ADVANCED level
				// otherwise, whereas the other upgrade entries skip the check when not owned.
				if (licenseKeyService.checkPortRoyalOwnership(type == SteamDlcStateType.NOT_OWNED ?
						LicenseType.BASIC : LicenseType.ADVANCED)) {
					forceUiUpdate = true;
				}
			} else if ( dlcData.getDlcName().equals("3DMark Storage Benchmark") &&
					type != SteamDlcStateType.NOT_OWNED ) {
				if (licenseKeyService.checkStorageOwnership(LicenseType.ADVANCED)) {
					forceUiUpdate = true;
				}
			} else if ( dlcData.getDlcName().equals("3DMark Speed Way upgrade") &&
					type != SteamDlcStateType.NOT_OWNED ) {
				if (licenseKeyService.checkSpeedWayOwnership(LicenseType.ADVANCED)) {
					forceUiUpdate = true;
				}
			}

			// An INSTALLED entry counts internally as installed only when a local version above
			// zero exists.
			if ( !steamData.getUninstallingDlcs().contains(dlcData.getDlcName()) ) {
				if ( type == SteamDlcStateType.INSTALLED ) {
					if ( dlcVersion.isGreaterThan(SteamConstants.VERSION_ZERO) ) {
						steamData.updateInternalInstallState(dlcData.getDlcName(), true, dlcData.isOwned());
					} else {
						steamData.updateInternalInstallState(dlcData.getDlcName(), false, dlcData.isOwned());
					}
				} else if ( type == SteamDlcStateType.INSTALL_AVAILABLE ) {
					steamData.updateInternalInstallState(dlcData.getDlcName(), false, dlcData.isOwned());
				}
			}

			// Each entry is offered to startInstall until a matching one clears the pending
			// request.
			if ( steamGetState != null && steamStateListener != null ) {
				startInstall(dlcData.getDlcName(), type);
			}
		}

		if ( forceUiUpdate ) {
			clientStateApi.stateUpdated();
			if ( productStateApi != null ) {
				productStateApi.stateUpdated();
			}
		}
		forceUiUpdate = forceUiUpdate || !updated;

		if ( resultStorageApi != null && resultStorageApi.isReady() ) {
			updated = true;
		}

		// equals compares the state with the snapshot taken at entry.
		if ( !steamState.equals(oldState) || forceUiUpdate ) {
			updateUiState();
		}
	}

	/**
	 * The raw message goes to the achievements manager unchanged.
	 */
	private void handleAchievementMessage(String message) {
		SteamAchievementsManager.getInstance();
		SteamAchievementsManager.handleGetAchievements(message);
	}

	/**
	 * Linked DLC names resolve to their parent. A missing state, including on a non-Steam
	 * installation where steamState is null, gives NOT_AVAILABLE; each Steam state otherwise maps
	 * to the InstallState of the same name.
	 */
	@Override
	public InstallState getChopsInstallState(String chopsDlcName) {
		String parentDlcName = DlcUtil.getLinkedParentDlc(chopsDlcName);
		chopsDlcName = (parentDlcName != null ? parentDlcName : chopsDlcName);
		SteamDlcState steamDlcState = steamState != null ? steamState.getDlcState(chopsDlcName) : null;

		InstallState installState = InstallState.NOT_AVAILABLE;

		if ( steamDlcState == null ) {
			logger.info("Cannot find dlc state for dlc {}", chopsDlcName);
			return installState;
		}

		switch ( steamDlcState.getState() ) {
			case NOT_AVAILABLE:
				installState = InstallState.NOT_AVAILABLE;
				break;
			case NOT_OWNED:
				installState = InstallState.NOT_OWNED;
				break;
			case INSTALL_AVAILABLE:
				installState = InstallState.INSTALL_AVAILABLE;
				break;
			case INSTALLING:
				installState = InstallState.INSTALLING;
				break;
			case INSTALLED:
				installState = InstallState.INSTALLED;
				break;
			case UNINSTALL_PENDING:
				installState = InstallState.UNINSTALL_PENDING;
				break;
			case FIXED_INSTALL:
				installState = InstallState.FIXED_INSTALL;
				break;
			case UPGRADE_REQUIRED:
				installState = InstallState.UPGRADE_REQUIRED;
				break;
			default:
				break;
		}

		return installState;
	}

	@Override
	public Version getVersion(String dlcName) {
		return SteamUtil.getDlcVersion(dlcName);
	}

	/**
	 * A version is reported only for INSTALLED or FIXED_INSTALL; any other state gives 0.0.0.0.
	 */
	@Override
	public Version getInstalledVersion(String dlcName) {
		InstallState state = getChopsInstallState(dlcName);
		if ( state == InstallState.INSTALLED || state == InstallState.FIXED_INSTALL ) {
			return SteamUtil.getDlcVersion(dlcName);
		} else {
			return new Version(0, 0, 0, 0);
		}
	}

	/**
	 * Looks up the achievement flag in the achievements manager.
	 */
	@Override
	public boolean getIsAchievedById(Integer id) {
		SteamAchievementsManager.getInstance();
		return SteamAchievementsManager.getIsAchievedById(id);
	}
}
