/*
 * Bridges the application and a launcher process over the standard streams. Commands go out as
 * stdout lines prefixed "WEGAME COMMAND:". Replies come back as stdin lines, which a daemon
 * StreamReader thread dispatches on the text before the first ':'. Blocking calls register a name
 * in waitedCommands, send their command, then poll every waitTime until a reply handler stores the
 * line in waitedValues and removes the name, or until a round limit runs out. DLC state lives in
 * wegameState and wegameData; the reader-thread handlers update it and push it to the UI. Run
 * counts and the advance licence come from the asset list fetched from the server, and several
 * getters block until firstContactWithServer has fetched it once or flagged an error.
 */
package com.nornetec.choros.wegame.service;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.choros.apis.BaseApi;
import com.nornetec.choros.apis.ClientStateApi;
import com.nornetec.choros.apis.ProductStateApi;
import com.nornetec.choros.apis.ResultStorageApi;
import com.nornetec.choros.model.license.LicenseClass;
import com.nornetec.choros.model.state.ClientState;
import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.model.type.WegameDlcStateType;
import com.nornetec.choros.service.ClientStateService;
import com.nornetec.choros.service.LicenseKeyService;
import com.nornetec.choros.service.WegameInstallListener;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.wegame.WegameUtil;
import com.nornetec.choros.wegame.model.InstallListenerData;
import com.nornetec.choros.wegame.model.WegameAsset;
import com.nornetec.choros.wegame.model.WegameAssetInfo;
import com.nornetec.choros.wegame.model.WegameConstants;
import com.nornetec.choros.wegame.model.WegameData;
import com.nornetec.choros.wegame.model.WegameDlcCheckAllDlcsStateReady;
import com.nornetec.choros.wegame.model.WegameDlcData;
import com.nornetec.choros.wegame.model.WegameDlcId;
import com.nornetec.choros.wegame.model.WegameDlcInfo;
import com.nornetec.choros.wegame.model.WegameDlcInstallProgress;
import com.nornetec.choros.wegame.model.WegameDlcInstallResult;
import com.nornetec.choros.wegame.model.WegameDlcIsInstalled;
import com.nornetec.choros.wegame.model.WegameDlcList;
import com.nornetec.choros.wegame.model.WegameDlcOwned;
import com.nornetec.choros.wegame.model.WegameDlcState;
import com.nornetec.choros.wegame.model.WegameDlcUninstallResult;
import com.nornetec.choros.wegame.model.WegameGetState;
import com.nornetec.choros.wegame.model.WegameLeaderboard;
import com.nornetec.choros.wegame.model.WegameMessage;
import com.nornetec.choros.wegame.model.WegameProductInfo;
import com.nornetec.choros.wegame.model.WegameProductItem;
import com.nornetec.choros.wegame.model.WegameProductsList;
import com.nornetec.choros.wegame.model.WegameState;
import com.nornetec.choros.wegame.model.WegameUseItem;
import com.nornetec.choros.wegame.model.WegameUserAsset;
import com.nornetec.choros.wegame.model.WegameUserAssetItem;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;

import fi.iki.elonen.NanoWebSocketServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component. The constructor receives only the LicenseKeyService; the other
 * services arrive by field injection afterwards, so they can still be null when the threads
 * started from the constructor first run.
 */
@Component
public class WegameServiceImpl extends BaseApi implements WegameService {
   
    /**
     * Builds the ClientState from a run count and holds the force-result-load flag; used by
     * getClientStateWegame and updateUiLicenseAfterUseItem.
     */
    @Autowired ClientStateService clientStateServiceWegame;

	private static final Logger logger = LoggerFactory.getLogger(WegameServiceImpl.class);	
	
	/**
	 * Target of UrlOpener's URL updates. updateUiState uses it only as a gate, because its
	 * broadcast goes through broadcastJsonResult rather than through the listener.
	 */
	private WegameInstallListener wegameStateListener;
	/**
	 * Per-DLC state pushed to the UI. It is created only for a WeGame installation, so otherwise
	 * it stays null and getState returns null.
	 */
	private WegameState           wegameState;
	
	/**
	 * Internal install bookkeeping that the reply handlers update alongside wegameState. The
	 * WegameConstants lookups take it to map between chops DLC names, WeGame DLC names and DLC
	 * ids.
	 */
	private WegameData                        wegameData;
	
	/**
	 * Last asset list parsed from a successful fetch, null until then. getWegameRunAsset,
	 * isUserAdvanceLicense and isUserOwnApplication read it without a null check, so they need a
	 * completed fetch.
	 */
	private WegameAsset                       wegameAsset;
	/**
	 * Holds one item per asset entry and is rebuilt from wegameAsset on every successful fetch;
	 * useItem broadcasts it as the asset list.
	 */
	private WegameUserAsset                   wegameUserAsset = new WegameUserAsset();

	/**
	 * Names of requests still waiting for a reply. A caller adds the name before sending, and the
	 * reader's handler removes it; commandReady polls for that removal. It is touched only through
	 * the synchronized helpers below.
	 */
	private List<String>                      waitedCommands = new ArrayList<String>();
	/**
	 * Latest raw reply line per key, prefix included, written on the reader thread. Values stay
	 * after being read, so a key holds the most recent reply of its kind rather than one tied to a
	 * particular call.
	 */
	private Map<String, String>               waitedValues   = new HashMap<String, String>();
		
	private Map<String, InstallListenerData>  installListeners = new HashMap<String, InstallListenerData>(); 
	
	private LicenseKeyService                 licenseKeyService;
	/**
	 * Set once getTicket receives a non-empty ticket; while it is non-null, getTicket returns it
	 * without sending anything.
	 */
	private String                            authTicket     = null;
	private boolean                           updated = false;
   
    //communication routines
	private boolean                           wegamePurchaseInProgress  = false;
    private boolean                           wegameUseItemInProgress   = false;
    private boolean                           wegameAssetInProgress     = false; 
    private boolean                           wegameProductsListInProgress = false;
    /**
     * Most recent ownership reply, whichever DLC it was for; handleDlcIsInstalledMessage combines
     * it with the install reply that follows.
     */
    private WegameDlcOwned                    wegameDlcIsOwned         = null;
	private boolean                           wegameDLCListInProgress   = false;
    //counters for callbacks install/uninstall
    private int                               wegameDlcInstalls         = 0;
    /**
     * dlcInstall and dlcUninstall each raise their counter before sending and lower it after their
     * wait, clamped at zero.
     */
    private int                               wegameDlcUninstalls       = 0;
    //used begin of running choros for update license status
    private boolean                           is_license_updated_at_start = false;
    //true once the asset list has been fetched from the server
    private boolean                           isAssetFetchAtLeastOne     = false;
    //for synchronize choros and launcher - first contact with server
    private boolean                           isStreamReaderReady = false;
    //error > timout get information about items from server
    private boolean                           isErrorServerTimout = false;
    //is last run left for one user
    private boolean                           usersLastRun        = false;
    public WegameLeaderboard                  currentLeaderboard = null;

	//debug choros without wegame - debug mode for testing
	private boolean                           isWegameDebug = false;
	/**
	 * In debug mode these replace the server's asset data. debugCountRuns is the number of
	 * single-run assets that getAndUpdateAssetFromServer generates; buyItemContactingServer raises
	 * it and useItemContactingServer lowers it. debugIsAdvance adds one advance-licence asset.
	 */
	private int                               debugCountRuns = 0;
	private boolean                           debugIsAdvance = false;
	
	//flag for choros indicating single user license
    private final int   ASSET_SINGLERUN             = 1;
    //flag for choros indicating Advance user license
    private final int   ASSET_ADVANCELICENSE        = 1000;
 

	/**
	 * UrlOpener polls this for readiness before handing a URL to the listener.
	 */
	@Lazy
	@Autowired
	private ResultStorageApi resultStorageApi;

	/**
	 * This and productStateApi are notified by updateDLCLicense after an ownership reply confirms
	 * the licence; both are null-checked there.
	 */
	@Lazy
	@Autowired
	private ClientStateApi clientStateApi;

	@Lazy
	@Autowired
	private ProductStateApi productStateApi;

	private volatile WegameGetState wegameGetState;
	
	@Autowired
	public WegameServiceImpl(LicenseKeyService licenseKeyService) {
		this.licenseKeyService = licenseKeyService;
		
		wegameData  = new WegameData();

        if (ApplicationData.isWeGameInstallation()){
           wegameState = new WegameState();	    	
           initialize();
        }       
	}
	
	/**
	 * Try and wait sync with server
	 * Asset is not synchronize   
	 * Hold the process of connect with choros and update the state corectlly, also initialize of timeout 
	 */		
	public void firstContactWithServer() {
		//Init must wait for choros server
		//This sleep will wait for connect to choros server (wegame it can take to long)
		log.trace("WeGame: firstContactWithServer - Waiting for sync with Choros server");
		// Polls every 100 ms, with no time limit, until the reader thread has seen the launcher's
		// choros_server_ok line; debug mode skips the wait. If that line never comes, this thread
		// stays here, and so does every getter waiting on the fetch or error flags.
		while(!isStreamReaderReady && !isWegameDebug){
           try { Thread.sleep(100); } catch (Exception e) { };		
		}
		log.trace("WeGame: firstContactWithServer - Choros server ready and sync");
				
		// Only WEGAME_ASSET_OK counts as the first fetch. Timeout, asset error or any other result
		// sets the error flag instead, which lets getNumberOfRuns return -1 and the
		// advance-licence check return false.
		WegameMessage wegameMessage = getAndUpdateAssetFromServer();
		if (wegameMessage.equals(WegameMessage.WEGAME_ASSET_OK)) {
			isAssetFetchAtLeastOne = true;
			//if it is advance installation get state from server
			if (ApplicationData.isWeGameAdvanceInstallation()) {
				// Sends dlcCheckAllDlcsStateReady without waiting. The reply handler continues the
				// chain by asking ownership and install state for two DLC ids.
				getCheckAllDlcsStateReady();
			}
		} else {
			setIsErrorServerTimout(true);
			log.error("WeGame: firstContactWithServer - Error getting assets from server: " + wegameMessage.toString());
		}
	}

	/**
	 * Daemon thread that delays pushing a URL to the listener until resultStorageApi reports
	 * ready.
	 */
	class UrlOpener extends Thread{
		private String viewUrl;
		public UrlOpener(String url) {
			viewUrl = url;
		    setDaemon(true);
		}
		
		public void run() {
			int count = 0;
			// Checks readiness up to 26 times and sleeps 200 ms after each of the first 25 checks,
			// so it gives up after about 5 s. The 1.5 s sleep below runs either way, making about
			// 6.5 s the worst case before the URL is sent or dropped.
			while(resultStorageApi == null || !resultStorageApi.isReady()) {
				if (count < 25) {
					count++;
				} else {
					break;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					logger.error(e.getMessage());
				}
			}

			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				logger.error(e.getMessage());
			}
			
			// If the service is still not ready after both waits, the URL is dropped without a log
			// entry.
			if (resultStorageApi != null && resultStorageApi.isReady()) {
				wegameStateListener.updateUrl(viewUrl);
			}
		}
	}
	
	/**
	 * Sets the listener for Wegame state updates
	 *
	 * @param InstallListener listener to set
	 */	

	@Override
	public void setWegameStateListener(WegameInstallListener InstallListener){
		// Setting a listener also enables updateUiState broadcasts, which are skipped while this
		// field is null.
		wegameStateListener = InstallListener;
	}	

    /**
     * Initialize state of wegame dlcs same as chops dlcs
     */   	
	public void initialize() {
		// Seeds every configured DLC from the locally detected chops version before the launcher
		// is contacted. A version above VERSION_ZERO gives FIXED_INSTALL with that version;
		// anything else gives NOT_AVAILABLE. Launcher replies later replace the state of the DLCs
		// they name.
		wegameGetState = WegameUtil.getGetState();
		
		// Construct DLC states
		for (WegameDlcData wegameDlcData : WegameConstants.WEGAME_DLC_DATAS) {
			Version dlcVersion = WegameUtil.getDlcVersion(wegameDlcData.getChopsDlcName());
			
			if (dlcVersion.isGreaterThan(WegameConstants.VERSION_ZERO)) {
				wegameState.updateDlcState(wegameDlcData.getDlcId(), wegameDlcData.getWegameDlcName(), wegameDlcData.getChopsDlcName(), WegameDlcStateType.FIXED_INSTALL, dlcVersion);
			} else {
				wegameState.updateDlcState(wegameDlcData.getDlcId(), wegameDlcData.getWegameDlcName(), wegameDlcData.getChopsDlcName(), WegameDlcStateType.NOT_AVAILABLE, 0);
			}				
		}

	    // The reader must run before firstContactWithServer, because that method's wait ends only
	    // when the reader sees choros_server_ok.
	    new StreamReader().start();
	    
	    /**
	     * Asyn call for update the asset from server
	     * Make the stuff only one time for start application
	     * */

	    // eg get, DlcCheckAllDlcsStateReady, DlcIsOwned, DlcIsInstalled
	    new Thread(new Runnable() {
            @Override
            public void run() {                       
               // Skips the first-contact sequence if assets were already fetched; the sequence
               // runs on its own thread so the constructor is not held up by the launcher.
               if (!isAssetFetchAtLeastOne()) {
                   firstContactWithServer();
               }
            }
	    }).start(); 		
	}


    /**
     * Get Dlc owned and Installed for the base and speedway dlcs
     */   	
    private void getDlcOwnedIsInstalled(){
        // Just populate the state, logic in handleDlcIsOwnedMessage will handle final result.
        getDlcIsOwned(new WegameDlcId(2001453));
        // For each id the requests go in pairs, ownership then install state, both without
        // waiting. handleDlcIsInstalledMessage reads the latest ownership reply, so the combined
        // state relies on the launcher answering in this order.
        getDlcIsInstalled(new WegameDlcId(2001453));

        // Just populate the state, logic in handleDlcIsOwnedMessage will handle final result.
        getDlcIsOwned(new WegameDlcId(2001830));
        getDlcIsInstalled(new WegameDlcId(2001830));        
    }

    /**
     * Update state of dlc and notify UI (javascript) using method broadcastJsonResult
     */    
	private void updateUiState() {
		// Sends the whole wegameState as a CHOPS_STATE message with id 0, not a per-DLC change. It
		// is called after each DLC handler and after install or uninstall requests, on whichever
		// thread made the change.
		logger.trace("WeGame: updateUiState");		
		//UpdateUiState method is include a communication between choros and UI
		//The communication channel can be broken - wegameStateListener can be null
		//to prevent error state need to check if wegameStateListener not null
		if (wegameStateListener != null) { 
			logger.debug("WeGame: updateUiState - calling listener with new wegame dlc state {}", wegameState.toString());
			broadcastJsonResult(0L, ChorosMessageType.CHOPS_STATE, getState());
		} else {
			logger.debug("WeGame: updateUiState - no listener to call with new wegame dlc state");			
		}
	}
	
	/**
	 * get ticket for Wegame appID - new ticket before any connection with Wegame api
 	 * Ticket will be use for build signiture in choros server
	 *
	 */   	
	@Override
	public String getTicket() {
		// Makes up to five rounds; each resends getTicket and polls every 100 ms for 15 rounds
		// (1500 / 100). A launcher that never answers therefore costs about 5 × 1.5 s = 7.5 s. The
		// name is registered once before the loop, so once a reply clears it, later rounds read
		// the stored ticket at once.
		int maxRounds = 5;
		int round = 0;		
		String ticket = "";
		logger.debug("WeGame: getTicket - trying to get WeGame auth ticket");
		addWaitedCommand("getTicket");
		while (authTicket == null && round < maxRounds) {
			sendMessage("getTicket");
			
	        //sleep in while for waiting for answer
			int waitTime = 100;
			int maxRound  = 1500 / waitTime;
		    int waitRound = 0;		    
		    boolean wait  = true;
		    while (wait) {
		    	waitRound++;
			    if(commandReady("getTicket")){
				   wait = false;
				   ticket = waitedValues.get("ticket");		 
			    }		    
			    try {
				   Thread.sleep(waitTime);
				}catch(InterruptedException ie) {
					logger.error("WeGame: getTicket - thread interrupted", ie);
				}
			    if(waitRound >= maxRound){	    	   
				   wait = false;
			    }		    
		    }
		    // Only a non-empty ticket is cached. An empty payload, for example a reply line
		    // "ticket" with no ':', leaves authTicket null, and the next round tries again.
		    if(ticket.length() > 0) {
		        authTicket = ticket;
		    }
		    round++;
		}
		
		// Returns an empty string rather than null when no ticket was obtained.
		ticket = (authTicket != null) ? authTicket : "";
		logger.debug("WeGame: getTicket - returning authentication ticket of length {}", ticket.length());
		
		return ticket;
	}
	
	/**
	 * Order install dlc to wegame, change App state internally
	 * 
	 */   	
	@Override
	public void installDlc(String chopsDlcName, WegameInstallListener installListener, NanoWebSocketServer.WebSocket socket, long messageId) {
		// Both lookups must succeed before anything changes. The DLC is then set to INSTALLING
		// with progress 0 and shown to the UI before the command is sent, so the UI reflects the
		// request even without a reply.
		String wegameDlcName = WegameConstants.getWegameDlcNameFromChopsDlcName(wegameData, chopsDlcName);
		if (wegameDlcName == null) {
			logger.error("WeGame: installDlc - cannot install dlc {}, no Wegame dlc found for the name {}", chopsDlcName);
			return;
		}
		WegameDlcId wegameDlcId = WegameConstants.getWegameDlcIdFromChopsDlcName(wegameData, chopsDlcName);
		if (wegameDlcId == null) {
			logger.error("WeGame: installDlc - cannot install dlc {}, no Wegame dlc id found for the name {}", chopsDlcName);
			return;
		}
		

		wegameData.updateInternalInstallStateManuallyStarted(wegameDlcName, true);
		
		wegameState.updateDlcState(WegameConstants.getWegameDlcIdFromChopsDlcName(wegameData, wegameDlcName), wegameDlcName, WegameConstants.getChopsDlcNameFromWegameDlcName(wegameDlcName), WegameDlcStateType.INSTALLING, 0);
		updateUiState(); // update UI according to new modified state			
		logger.info("WeGame: installDlc - trying to install dlc {}", wegameDlcName);		
		// Sends installDlc:<serialized id> and does not wait. Any later state change comes only
		// from lines the reader thread handles.
		sendMessage("installDlc:" + JsonUtil.serialize(wegameDlcId));
	}
	
	/**
	 * Order uninstall dlc from  wegame, change App state internally
	 *
	 *
	 * @param String chopsDlcName 
	 * @param WegameInstallListener installListener
	 * @param WebSocket socket
	 * @param long messageID
	 */   	
	@Override
	public void uninstallDlc(String chopsDlcName, WegameInstallListener installListener, NanoWebSocketServer.WebSocket socket, long messageId) {
		// Mirrors installDlc: the two lookups, then UNINSTALL_PENDING with progress 0 and a UI
		// update before uninstallDlc:<json> is sent without waiting. A dlcUninstall reply with
		// result 0 later sets INSTALL_AVAILABLE in handleDlcUninstallMessage.
		String wegameDlcName = WegameConstants.getWegameDlcNameFromChopsDlcName(wegameData, chopsDlcName);
		if (wegameDlcName == null) {
			logger.error("WeGame: uninstallDlc - cannot uninstall dlc {}, no Wegame dlc matches the name");
			return;
		}	
		WegameDlcId wegameDlcId = WegameConstants.getWegameDlcIdFromChopsDlcName(wegameData, chopsDlcName);
		if (wegameDlcId == null) {
			logger.error("WeGame: installDlc - cannot install dlc {}, no Wegame dlc id found for the name {}", chopsDlcName);
			return;
		}		
		wegameData.updateInternalInstallStateUninstalling(wegameDlcName, true);
		wegameState.updateDlcState(WegameConstants.getWegameDlcIdFromChopsDlcName(wegameData, wegameDlcName), wegameDlcName, WegameConstants.getChopsDlcNameFromWegameDlcName(wegameDlcName), WegameDlcStateType.UNINSTALL_PENDING, 0);		
		updateUiState();
		logger.info("WeGame: uninstallDlc - trying to uninstall dlc {}", wegameDlcName);		
		sendMessage("uninstallDlc:" + JsonUtil.serialize(wegameDlcId));					
	}	

	/**
	 * return state of dlc's
	 *
	 *
	 * @return WegameState
	 */   	
	@Override
	public WegameState getState() {
		// Returns the live object that the handlers keep changing, not a snapshot; it is null
		// outside a WeGame installation.
		return wegameState;
	}

	//Thread boundary helpers
	private synchronized void addWaitedCommand(String command){
		// These helpers are synchronized on this instance because pollers run on their own threads
		// while the reader thread removes names and stores values. The list can hold a name twice,
		// and each removal drops one occurrence, so a name left behind by a timed-out call keeps
		// commandReady false after a single reply to a later call.
		waitedCommands.add(command);					
	}
	
	/**
	 * Removes the exact name and also the name without its first character, for example "uyItem"
	 * for "buyItem". Each remove drops at most one occurrence. All callers pass non-empty
	 * literals; an empty name would make substring(1) throw.
	 */
	private synchronized void removeCommand(String command) {
		logger.trace("WeGame: removeCommand - removeCommand functions");
		logger.trace("WeGame: removeCommand - waitedCommand list: ");
		for (String w: waitedCommands) {
			logger.trace("WeGame: removeCommand - waitedCommand = " + w);
		}
		logger.trace("WeGame: removeCommand - removeCommand >" + command) ;		
		logger.trace("WeGame: removeCommand - removeCommand >" + command.substring(1)) ;		
		
		waitedCommands.remove(command);
		waitedCommands.remove(command.substring(1));
	
		logger.trace("WeGame: removeCommand - waitedCommand list updated: ");
		for (String w: waitedCommands) {
			logger.trace("WeGame: removeCommand - waitedCommand = " + w);
		}
		if (waitedCommands.size() == 0) {
		    logger.trace("WeGame: removeCommand - Empty array");
		}				
		logger.trace("--------------------------------------------");		
	}		
	
	/**
	 * Returns true once the name is absent, which also holds for a name that was never added.
	 */
	private synchronized boolean commandReady(String command){		
		return !waitedCommands.contains(command);   // false means wait for answer
	}
	
	private synchronized void setWaitedValue(String key, String svalue){
		waitedValues.put(key, svalue);		
	}
	
	private synchronized String getWaitedValue(String key){		
		return waitedValues.get(key);
	}		
	
	@Override
	public InstallState getChopsInstallState(String chopsDlcName) {
		// Translates the WeGame state of a chops DLC name, case by case, into the chops
		// InstallState; an unknown name yields NOT_AVAILABLE. UPGRADE_REQUIRED falls into a
		// default that only breaks, so it still returns UPGRADE_REQUIRED. Any state not listed
		// keeps NOT_AVAILABLE.
		WegameDlcState wegameDlcState = wegameState.getDlcState(chopsDlcName);
		InstallState   installState   = InstallState.NOT_AVAILABLE;
		
		if (wegameDlcState == null) {
			log.trace("WeGame: getChopsInstallState - Could not get dlc state for dlc {}", chopsDlcName);
			return installState;
		}
		
		switch (wegameDlcState.getState()) {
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
			default:
				
				break;			
		}
		
		return installState;
	}
	
	@Override
	public Version getVersion(String dlcName) {
		// Reads the locally installed chops version, the same source initialize uses, rather than
		// anything in wegameState.
		return WegameUtil.getDlcVersion(dlcName);
	}


	/**
	 * Changes the status of the dlc internal - used for set performance dlc
	 *
	 * @param dlc_id   Wegame dlc id
	 * @param boolean isOwned
	 */   	
	private void updateDLCLicense(WegameDlcId dlc_id, boolean isOwned)
	{
		// Acts only when ownership is true, so a not-owned reply changes no licence here. For an
		// id that maps to a LicenseClass it asks checkDlcOwnershipFromWegameDlcId, and if that
		// returns true it notifies both state APIs so clients re-read the licence state. The two
		// getLicenseType lookups only feed the trace log.
		logger.trace("WeGame: updateDLCLicense - dlc_id: " + dlc_id.getDlc_id().toString() +  " owned: " + isOwned);

		if (isOwned && licenseKeyService != null)
		{
			LicenseClass       LicenseClass = getLicenseClassFromWegameDlcId(dlc_id);
			if (LicenseClass != null)
			{
				LicenseType lt = licenseKeyService.getLicenseType(LicenseClass);
				logger.trace("WeGame: updateDLCLicense - licenseKeyService.getLicenseType before update: " + lt.toString());
				if(checkDlcOwnershipFromWegameDlcId(dlc_id))
				{
					logger.trace("WeGame: updateDLCLicense - checkDlcOwnershipFromWegameDlcId returned true, updating!");
					lt = licenseKeyService.getLicenseType(LicenseClass);					
					logger.trace("WeGame: updateDLCLicense - licenseKeyService.getLicenseType after update: " + lt.toString());
					if (clientStateApi != null){
						logger.trace("WeGame: updateDLCLicense - clientStateApi updating!");
						clientStateApi.stateUpdated();
					}
					if (productStateApi != null) {
						logger.trace("WeGame: updateDLCLicense - productStateApi updating!");
						productStateApi.stateUpdated();
					}
				}
			} else {
				log.error("WeGame: updateDLCLicense - no LicenseClass found, dlc_id: " + dlc_id.getDlc_id().toString());
			}
		}	
	}

	/**
	 * Find match between LicenseClass and Wegame Dlc ID
	 *
	 * @param WegameDlcId dlc_id 
	 * @return LicenseClass name
	 */   	
	private LicenseClass getLicenseClassFromWegameDlcId(WegameDlcId dlc_id) {
		// Maps exactly two DLC ids: 2001453 to STORAGE and 2001830 to SPEED_WAY. Any other id
		// gives null, which updateDLCLicense logs as an error.
		LicenseClass       result = null;
		// compare for base dlc
		if(dlc_id.getDlc_id() == 2001453) {
			result = LicenseClass.STORAGE;
		} else {
			//conmpare for speedway dlc 
		    if(dlc_id.getDlc_id() == 2001830) {
		    	result = LicenseClass.SPEED_WAY;
		    }
		}
		return result;
	}

	
	/**
	 * Find match between LicenseType and Wegame Dlc ID
	 *
	 * @param WegameDlcId dlc_id 
	 * @return boolean licenseKeyService.checkStorageOwnership(LicenseType.ADVANCED)
	 */   		
	private boolean checkDlcOwnershipFromWegameDlcId(WegameDlcId dlc_id) {
		// Both known ids run the same check, ownership of an ADVANCED storage licence; any other
		// id gives false.
		boolean result = false;
		//compare for base dlc use getter service
		if(dlc_id.getDlc_id() == 2001453) {
			result = licenseKeyService.checkStorageOwnership(LicenseType.ADVANCED);
		} else {
			// Compare for speedway dlc use getter service		
		    if(dlc_id.getDlc_id() == 2001830) {
		    	result = licenseKeyService.checkStorageOwnership(LicenseType.ADVANCED); 
		    }
		}
		return result;
	}	
	
	/** 
	 * Handlers for messages received asynchronously from the launcher
	 */   		

	private void handleBuyItemMessage(String message){
		// Each plain reply handler stores the full line under its key before clearing the waited
		// name. The order matters: a poller that sees the name gone reads the value immediately,
		// so the value must already be in place.
		logger.info("WeGame: handleBuyItemMessage - Message in handleBuyItemMessage = " + message);
		setWaitedValue("buyItem", message);
		removeCommand("buyItem");
	}
	private void handleOpenWindowMessage(String openWindowResultMessage){
		logger.trace("WeGame: handleOpenWindowMessage - Message in handleOpenWindowMessage = " + openWindowResultMessage);
		setWaitedValue("openWindow", openWindowResultMessage);
		removeCommand("openWindow");
	}
	private void handleTicketMessage(String ticketMessage){
		logger.trace("WeGame: handleTicketMessage - ticket message of length {}", ticketMessage.length());
		// Keeps only the text after the first ':' and stores an empty string when there is none.
		// It stores under the key "ticket" but clears the name "getTicket", which is the name
		// getTicket polls.
		String[] parts = ticketMessage.split(":", 2);
		setWaitedValue("ticket", parts.length == 2 ? parts[1] : "");
		removeCommand("getTicket");
	}
	private void handleProductsListMessage(String message){
		logger.trace("WeGame: handleProductsListMessage - Message in handleProductsListMessage = " + message);
		setWaitedValue("productsList", message);
		removeCommand("productsList");
	}
	private void handleAssetMessage(String message){
		logger.trace("WeGame: handleAssetMessage - Message in handleAssetMessage = " + message);
	    setWaitedValue("asset", message);
		removeCommand("asset");
	}
	private void handleUseItemMessage(String message){
		logger.trace("WeGame: handleUseItemMessage - Message in handleUseItemMessage = " + message);
	    setWaitedValue("useItem", message);
		removeCommand("useItem");
	}			
	
	private void handleCheckAllDlcsStateReadyMessage(String StateReadyMessage) {
		logger.trace("WeGame: handleCheckAllDlcsStateReadyMessage - Message in handleCheckAllDlcsStateReadyMessage = " + StateReadyMessage);
		setWaitedValue("dlcCheckAllDlcsStateReady", StateReadyMessage);
		removeCommand("dlcCheckAllDlcsStateReady");
		// Unlike the plain handlers, this one acts on the reply. A parsed result of 0 starts the
		// ownership and install queries. Any other result, or a line with no ':' (parsed as 1), is
		// only logged.
		int result = parseCheckAllDlcsStateReadyMessage(StateReadyMessage);
		if (result == 0) {
			logger.trace("WeGame: handleCheckAllDlcsStateReadyMessage - CheckAllDlcsStateReady was successful, fetching DlcIsOwned and DlcIsInstalled");
			getDlcOwnedIsInstalled();
		} else {
			logger.error("WeGame: handleCheckAllDlcsStateReadyMessage - CheckAllDlcsStateReady failed");
	    }
	}
	
	private void handleDlcListMessage(String dlcListMessage) {
		logger.trace("WeGame: handleDlcListMessage - Message in handleDlcListMessage = " + dlcListMessage);
		setWaitedValue("dlcList", dlcListMessage);
		removeCommand("dlcList");
	}
	
	private void handleDlcIsOwnedMessage(String dlcIsOwnedMessage) {
		logger.trace("WeGame: handleDlcIsOwnedMessage - Message in handleDlcIsOwnedMessage = " + dlcIsOwnedMessage);
		// Overwrites the shared ownership reply that handleDlcIsInstalledMessage reads next, then
		// updates the licence. Ownership true sets INSTALL_AVAILABLE and false sets NOT_OWNED, for
		// the time being.
		wegameDlcIsOwned =  parseGetDlcIsOwnedMessage(dlcIsOwnedMessage);
		if (wegameDlcIsOwned != null) {
			// The id arrives as text and is parsed with Integer.parseInt. A non-numeric id throws,
			// and handleMessage's catch drops the line.
			WegameDlcId dlc_id           = new WegameDlcId(Integer.parseInt(wegameDlcIsOwned.getDlc_id()));
			String      chopsDlcName     = WegameConstants.getChopsDlcNameFromWegameDlcId(wegameData, dlc_id);
			String      wegameDlcName    = WegameConstants.getWegameDlcNameFromChopsDlcName(wegameData, chopsDlcName);		
			//update DLC license
			updateDLCLicense(dlc_id, wegameDlcIsOwned.getIsOwned());
			// Update wegame internal state; setInstalled was false here, the real state is determined in handleDlcIsInstalledMessage.
			wegameData.updateInternalInstallState(chopsDlcName, false, wegameDlcIsOwned.getIsOwned());			
			wegameState.updateDlcState(dlc_id, wegameDlcName, chopsDlcName, wegameDlcIsOwned.getIsOwned() ? WegameDlcStateType.INSTALL_AVAILABLE : WegameDlcStateType.NOT_OWNED, 0);					
		}
		updateUiState();
	}
	
	private void handleDlcIsInstalledMessage(String dlcIsInstalledMessage) {
		logger.trace("WeGame: handleDlcIsInstalledMessage - Message in handleDlcIsInstalledMessage = " + dlcIsInstalledMessage);
		// Doubles every backslash before parsing, so each single backslash in the launcher's text
		// reaches the JSON parser as an escaped literal backslash; for example a\b becomes a\\b.
		dlcIsInstalledMessage = dlcIsInstalledMessage.replace("\\", "\\\\");
		logger.trace("WeGame: handleDlcIsInstalledMessage - Message after replace in handleDlcIsInstalledMessage = " + dlcIsInstalledMessage);		
		WegameDlcIsInstalled dlcIsInstalled = parseDlcIsInstalled(dlcIsInstalledMessage);
		if (dlcIsInstalled != null) {
			WegameDlcId dlc_id           = new WegameDlcId(Integer.parseInt(dlcIsInstalled.getDlc_id()));
			String      chopsDlcName     = WegameConstants.getChopsDlcNameFromWegameDlcId(wegameData, dlc_id);
			String      wegameDlcName    = WegameConstants.getWegameDlcNameFromChopsDlcName(wegameData, chopsDlcName);					
	        wegameData.updateInternalInstallState(chopsDlcName, dlcIsInstalled.getIsInstalled(), true);			
			// Combines this reply with the latest ownership reply. Not owned gives NOT_OWNED
			// whatever the install flag; owned but not installed gives INSTALL_AVAILABLE; owned
			// and installed gives INSTALLED with progress 100.
			if(wegameDlcIsOwned.getIsOwned() == false){
				logger.trace("WeGame: handleDlcIsInstalledMessage - setting state to: NOT_OWNED");
			    wegameState.updateDlcState(dlc_id, wegameDlcName, chopsDlcName, WegameDlcStateType.NOT_OWNED, 0);
			} else {
				if(wegameDlcIsOwned.getIsOwned() == true && dlcIsInstalled.getIsInstalled() == false) {
				    logger.trace("WeGame: handleDlcIsInstalledMessage - setting state to: INSTALL_AVAILABLE");
					wegameState.updateDlcState(dlc_id, wegameDlcName, chopsDlcName, WegameDlcStateType.INSTALL_AVAILABLE, 0);
				} else {
					if(wegameDlcIsOwned.getIsOwned() == true && dlcIsInstalled.getIsInstalled() == true) {
						logger.trace("WeGame: handleDlcIsInstalledMessage - setting state to: INSTALLED");
						wegameState.updateDlcState(dlc_id, wegameDlcName, chopsDlcName, WegameDlcStateType.INSTALLED, 100);
					}
				}	
			}
		}		
		updateUiState();
	}	
	
	private void handleDlcInstallMessage(String dlcInstallMessage) {
		logger.trace("WeGame: handleDlcInstallMessage - Message in handleDlcInstallMessage = " + dlcInstallMessage);
		setWaitedValue("dlcInstall", dlcInstallMessage);
		removeCommand("dlcInstall");
	}	
	
	private void handleDlcInstallStartResultMessage(String dlcInstallResultMessage) {
		logger.trace("WeGame: handleDlcInstallStartResultMessage - Message in handleDlcInstallStartResultMessage = " + dlcInstallResultMessage);
		// Marks the install as manually started and sets INSTALLING for the DLC named by the
		// reply's id. updateUiState runs after it whether or not the reply parsed.
		WegameDlcInstallResult dlcInstallResult = parseDlcInstallResultMessage(dlcInstallResultMessage);
		if(dlcInstallResult != null) {			
			WegameDlcId dlc_id           = new WegameDlcId(Integer.parseInt(dlcInstallResult.getDlc_id()));
			String      chopsDlcName     = WegameConstants.getChopsDlcNameFromWegameDlcId(wegameData, dlc_id);
			String      wegameDlcName    = WegameConstants.getWegameDlcNameFromChopsDlcName(wegameData, chopsDlcName);	
			wegameData.updateInternalInstallStateManuallyStarted(chopsDlcName, true);
			wegameState.updateDlcState(dlc_id, wegameDlcName, chopsDlcName, WegameDlcStateType.INSTALLING, false);
		}
		updateUiState();
	}	
	

	private void handleDlcInstallProgressMessage(String dlcInstallProgressMessage) {
		logger.trace("WeGame: handleDlcInstallProgressMessage - Message in handleDlcInstallProgressMessage = " + dlcInstallProgressMessage);
		// Stores the reported progress as an int in both wegameData and wegameState. The state
		// stays INSTALLING until a finished reply with result 0 arrives.
		WegameDlcInstallProgress dlcInstallProgress = parseDlcInstallProgressMessage(dlcInstallProgressMessage);
		if (dlcInstallProgress != null) {
			WegameDlcId dlc_id = new WegameDlcId(Integer.parseInt(dlcInstallProgress.getDlc_id()));
			String chopsDlcName = WegameConstants.getChopsDlcNameFromWegameDlcId(wegameData, dlc_id);
			String wegameDlcName = WegameConstants.getWegameDlcNameFromChopsDlcName(wegameData, chopsDlcName);

			wegameData.updateInternalInstallState(WegameConstants.getChopsDlcNameFromWegameDlcId(wegameData, dlc_id), dlcInstallProgress.getProgress().intValue());
			wegameState.updateDlcState(dlc_id, wegameDlcName, chopsDlcName, WegameDlcStateType.INSTALLING, dlcInstallProgress.getProgress().intValue());		
			}
		updateUiState();
	}

	private void handleDlcInstallFinishedMessage(String dlcInstallResultMessage) {
		logger.trace("WeGame: handleDlcInstallFinishedMessage - Message in handleDlcInstallFinishedMessage = " + dlcInstallResultMessage);
		WegameDlcInstallResult dlcInstallResult = parseDlcInstallResultMessage(dlcInstallResultMessage);
		if (dlcInstallResult != null) {
			// Only result 0 counts as success and sets INSTALLED with 100, recording the DLC as
			// installed and owned. Any other code is logged, and the DLC keeps whatever state the
			// progress handler last set.
			if (dlcInstallResult.getResult().equals(0)) {
				WegameDlcId dlc_id           = new WegameDlcId(Integer.parseInt(dlcInstallResult.getDlc_id()));
				String      chopsDlcName     = WegameConstants.getChopsDlcNameFromWegameDlcId(wegameData, dlc_id);
				String      wegameDlcName    = WegameConstants.getWegameDlcNameFromChopsDlcName(wegameData, chopsDlcName);					
				//set installed as well as a confirmation.
				wegameData.updateInternalInstallState(chopsDlcName, true, true);
				wegameState.updateDlcState(dlc_id, wegameDlcName, chopsDlcName, WegameDlcStateType.INSTALLED, 100);						
			} else {
				logger.error("WeGame: handleDlcInstallFinishedMessage - error during install, code: " + dlcInstallResult.getResult().toString());	
			}			
		}
		updateUiState();
	}
	
	private void handleDlcUninstallMessage(String dlcUninstallResultMessage) {
		logger.trace("WeGame: handleDlcUninstallMessage - Message in handleDlcUninstallMessage = " + dlcUninstallResultMessage);
		WegameDlcUninstallResult dlcUninstallResult = parseDlcUninstallResultMessage(dlcUninstallResultMessage);
		if (dlcUninstallResult != null) {
			// Result 0 sets INSTALL_AVAILABLE with progress 0 and records the DLC as not installed
			// but owned; other codes are only logged.
			if (dlcUninstallResult.getResult().equals(0)) {
				WegameDlcId dlc_id           = new WegameDlcId(Integer.parseInt(dlcUninstallResult.getDlc_id()));
				String      chopsDlcName     = WegameConstants.getChopsDlcNameFromWegameDlcId(wegameData, dlc_id);
				String      wegameDlcName    = WegameConstants.getWegameDlcNameFromChopsDlcName(wegameData, chopsDlcName);									
				//set uninstalled as a confirmation.
				wegameData.updateInternalInstallState(chopsDlcName, false, true);
				wegameState.updateDlcState(dlc_id, wegameDlcName, chopsDlcName, WegameDlcStateType.INSTALL_AVAILABLE, 0);						
			} else {
				logger.error("WeGame: handleDlcUninstallMessage - error during uninstall, code: " + dlcUninstallResult.getResult().toString());	
			}			
		}
		updateUiState();
	}	

	private void handleUpdateLeaderboardMessage(String  updateLeaderboardResultMessage){
		logger.trace("WeGame: handleUpdateLeaderboardMessage - Message in handleUpdateLeaderboardMessage = " + updateLeaderboardResultMessage);
		setWaitedValue("updateLeaderboard", updateLeaderboardResultMessage);
		removeCommand("updateLeaderboard");
		
	}
	
	private void handleRequestLeaderboardMessage(String  requestLeaderboardResultMessage){
		logger.trace("WeGame: handleRequestLeaderboardMessage - Message in handleRequestLeaderboardMessage = " + requestLeaderboardResultMessage);
		setWaitedValue("requestLeaderboard", requestLeaderboardResultMessage);
		removeCommand("requestLeaderboard");
	}
	private void handleResumeWegameThreadsMessage(String  resumeWegameThreadsResultMessage){
		logger.trace("WeGame: handleResumeWegameThreadsMessage - Message in handleResumeWegameThreadsMessage = " + resumeWegameThreadsResultMessage);
		setWaitedValue("resumeWeGameThreads", resumeWegameThreadsResultMessage);
		removeCommand("resumeWeGameThreads");
	}	
	private void handleSuspendWegameThreadsMessage(String  suspendWegameThreadsResultMessage){
		logger.trace("WeGame: handleSuspendWegameThreadsMessage - Message in handleSuspendWegameThreadsMessage = " + suspendWegameThreadsResultMessage);
		setWaitedValue("suspendWeGameThreads", suspendWegameThreadsResultMessage);
		removeCommand("suspendWeGameThreads");
	}	
	/** Functions for sending commands to WeGame/Choros Server
	 *
	 *
	 */   		
	
	
	/**
	 * Order call for state ready from wegame server.
	 * 
	 */   	
	@Override
	public void getCheckAllDlcsStateReady() {
		// Sends without registering a waited name, so nothing polls for this reply; the reader's
		// handler acts on it directly.
		logger.info("WeGame: getCheckAllDlcsStateReady");
		sendMessage("dlcCheckAllDlcsStateReady");
	}	

	/**
	 * Requests the dlc list from the launcher and waits for the answer.
	 */   	
	@Override
	public WegameDlcList getDlcList() {
		logger.info("WeGame: getDlcList");
				
		// Polls once a second for up to 60 rounds (60000 / 1000), about a minute. It returns the
		// parsed list when a reply has a payload. A timeout or a reply without ':' gives an empty
		// WegameDlcList, and a call made while another getDlcList is waiting gives null.
		int     timeout   = 60000;
		int     waitTime  = 1000;
		int     maxRound  = timeout / waitTime;
	    int     waitRound = 0;	
		
		WegameDlcList wegameDlcList = null;
		// prevent caller-spam via this bool and keep control on concurrent calls
		if (!wegameDLCListInProgress) {				
			wegameDLCListInProgress = true;
			logger.trace("WeGame: getDlcList - wegameDlcList = new WegameDlcList()");
			wegameDlcList = new WegameDlcList();			
			addWaitedCommand("dlcList");
			sendMessage("dlcList:");
			boolean wait = true;
			
		    while (wait) {
		    	waitRound++;
			    if(commandReady("dlcList")){
			    	wait = false;
			    	String messageString = "";
			    	messageString = waitedValues.get("dlcList");			    	
			    	
			    	String[] parts;
					
			    	logger.trace("WeGame: getDlcList - messageString = " + messageString);
			    	logger.trace("WeGame: getDlcList - DLC list - Message from launcher: " + waitedValues.get("dlcList"));				
					parts = messageString.split(":", 2);
					logger.trace("WeGame: getDlcList - parts.length =  " + parts.length);
					int i = 0;					
				    for (String s : parts) {
				    	logger.trace("WeGame: getDlcList - parts[" + i + "]  =  " + s);
						i++;
					}
					// Splitting only on the first ':' keeps a JSON payload that itself contains
					// ':' intact. The parsed list is marked as a good response and broadcast as
					// WEGAME_DLCLIST.
					if(parts.length >= 2) {
					    String json = parts[1];
					    logger.trace("WeGame: getDlcList - parts[1] = " + json);
				        wegameDlcList =  JsonUtil.deserialize(json, WegameDlcList.class);		
					    wegameDlcList.setIs_response_ok(true);				
						List<WegameDlcInfo> newWegameDlcInfoList = wegameDlcList.getDlcs_list();
						wegameDlcList.setDlcs_list(newWegameDlcInfoList);
						broadcastJsonResult(ChorosMessageType.WEGAME_DLCLIST, wegameDlcList);	
					}
			    }		    
			    try {
				  Thread.sleep(waitTime);
				}catch(InterruptedException ie) {
					logger.error("WeGame: getDlcList - thread interrupted", ie);
				}
			    if(waitRound >= maxRound){	    	   
				   wait = false;
			    }		    
		    }
		    // Cleared after the loop whether or not a reply came, so the next call may send again.
		    wegameDLCListInProgress = false;
		} else {
			logger.info("WeGame: getDlcList - Aborted, getDlcList in progress");
		}		
		return wegameDlcList;	
	}
	
	/**
	 * Each parse helper splits on the first ':' only, so "dlcIsOwned:{...}" yields the prefix and
	 * the complete JSON. With no ':' it returns the freshly constructed object rather than null,
	 * so the handlers' null checks do not catch a missing payload.
	 */
	private WegameDlcOwned parseGetDlcIsOwnedMessage(String messageString) {
		String[]        parts;
		WegameDlcOwned wegameDlcIsOwned = new WegameDlcOwned();
		
		parts = messageString.split(":", 2);
		logger.trace("WeGame: parseGetDlcIsOwnedMessage - parts.length =  " + parts.length);				
	    if(parts.length >= 2) {
		    String json = parts[1];
		    logger.trace("WeGame: parseGetDlcIsOwnedMessage - parts[1] = " + json);
	        wegameDlcIsOwned =  JsonUtil.deserialize(json, WegameDlcOwned.class); 
	        // is_response_ok is set only when a payload was parsed; otherwise the object keeps
	        // whatever its constructor set.
	        wegameDlcIsOwned.setIs_response_ok(true);
	    }
		return wegameDlcIsOwned;	    
	}
	
	private WegameDlcIsInstalled parseDlcIsInstalled(String messageString) {
		String[]        parts;
		WegameDlcIsInstalled wegameDlcIsInstalled = new WegameDlcIsInstalled();
		parts = messageString.split(":", 2);
		logger.trace("WeGame: parseDlcIsInstalled - parts.length =  " + parts.length);				
	    if(parts.length >= 2) {
		    String json = parts[1];
		    logger.trace("WeGame: parseDlcIsInstalled - parts[1] = " + json);
	        wegameDlcIsInstalled =  JsonUtil.deserialize(json, WegameDlcIsInstalled.class); 
	        wegameDlcIsInstalled.setIs_response_ok(true);
	    }
		return wegameDlcIsInstalled;	    
	}	
	
	/**
	 * The install and uninstall result parsers do not set is_response_ok; their callers look at
	 * getResult instead.
	 */
	private WegameDlcInstallResult parseDlcInstallResultMessage(String messageString) {
		String[]        parts;
		WegameDlcInstallResult wegameDlcInstallResult = new WegameDlcInstallResult();
		parts = messageString.split(":", 2);
		logger.trace("WeGame: parseDlcInstallResultMessage - parts.length =  " + parts.length);				
	    if(parts.length >= 2) {
		    String json = parts[1];
		    logger.trace("WeGame: parseDlcInstallResultMessage - parts[1] = " + json);
	        wegameDlcInstallResult =  JsonUtil.deserialize(json, WegameDlcInstallResult.class); 
	    }
		return wegameDlcInstallResult;	    
	}	
	
	private WegameDlcInstallProgress parseDlcInstallProgressMessage(String messageString) {
		String[]        parts;
		WegameDlcInstallProgress wegameDlcInstallProgress = new WegameDlcInstallProgress();
		parts = messageString.split(":", 2);
		logger.trace("WeGame: parseDlcInstallProgressMessage - parts.length =  " + parts.length);				
	    if(parts.length >= 2) {
		    String json = parts[1];
		    logger.trace("WeGame: parseDlcInstallProgressMessage - parts[1] = " + json);
	        wegameDlcInstallProgress =  JsonUtil.deserialize(json, WegameDlcInstallProgress.class); 
	    }
		return wegameDlcInstallProgress;	    
	}		
	
	private WegameDlcUninstallResult parseDlcUninstallResultMessage(String messageString) {
		String[]        parts;
		WegameDlcUninstallResult wegameDlcUninstallResult = new WegameDlcUninstallResult();
		parts = messageString.split(":", 2);
		logger.trace("WeGame: parseDlcUninstallResultMessage - parts.length =  " + parts.length);				
	    if(parts.length >= 2) {
		    String json = parts[1];
		    logger.trace("WeGame: parseDlcUninstallResultMessage - parts[1] = " + json);
	        wegameDlcUninstallResult =  JsonUtil.deserialize(json, WegameDlcUninstallResult.class); 
	    }
		return wegameDlcUninstallResult;	    
	}	
	
    /**
     * Starts at 1 so a reply without a payload counts as failure; only a parsed result of 0 lets
     * the handler continue.
     */
    private int parseCheckAllDlcsStateReadyMessage(String messageString) {
    	String[]        parts;
    	int result = 1;
	    parts = messageString.split(":", 2);
	    logger.trace("WeGame: parseCheckAllDlcsStateReadyMessage - parts.length =  " + parts.length);				
        if(parts.length >= 2) {
	        String json = parts[1];
	        logger.trace("WeGame: parseCheckAllDlcsStateReadyMessage - parts[1] = " + json);
	        WegameDlcCheckAllDlcsStateReady wegameDlcCheckAllDlcsStateReady =  JsonUtil.deserialize(json, WegameDlcCheckAllDlcsStateReady.class); 
	        result = wegameDlcCheckAllDlcsStateReady.getResult();
        }
	   return result;       
    }    		
	/**
	* Get ownership state from wegame server for specific dlc from external call to wegameService
	*
	*
	 * @param WegameDlcId dlcId 
	 * @see WegameDlcId
	*/  
	@Override 
	public void getDlcIsOwned(WegameDlcId dlcId) {

       // No waited name is registered. The reply comes back as a dlcIsOwned line, which the reader
       // hands to handleDlcIsOwnedMessage.
       logger.info("WeGame: getDlcIsOwned");		
	   String jsonDlcId = "";
	   //convert dlcId to json object
	   jsonDlcId = JsonUtil.serializeObjectToJsonString(dlcId);
	   //call the sendMessage with command dlcIsOwned to server wegame with argument in json dlcId Object
	   sendMessage("dlcIsOwned:" + jsonDlcId);		
	}

	

	/**
	 * Find Dlc(Id) installation state 
	 *
	 *
	 * @param WegameDlcId dlcId 
	 */  		
	@Override 
	public void getDlcIsInstalled(WegameDlcId dlcId) {
       // Like getDlcIsOwned, this only sends. The dlcIsInstalled reply is combined with the latest
       // ownership reply in handleDlcIsInstalledMessage.
       logger.info("WeGame: getDlcIsInstalled");		
	   String jsonDlcId = "";
	   //convert dlcId to json object
	   jsonDlcId = JsonUtil.serializeObjectToJsonString(dlcId);
	   //call the sendMessage with command dlcIsInstalled to server wegame with argument in json dlcId Object
	   sendMessage("dlcIsInstalled:" + jsonDlcId);		
	}		
	
	/**
	 * Order install for performance dlc, add one instalation in the counter
	 *
	 * @param WegameDlcId dlcId 
	 * @return wegameDlcInstallResult
	 */  		
	@Override 
	public WegameDlcInstallResult  dlcInstall(WegameDlcId dlcId) {
		   // Registers "dlcInstall", sends dlcInstall:<json id> and polls once a second for up to
		   // 60 rounds. A reply with a payload is returned parsed, with is_response_ok set, and
		   // broadcast as WEGAME_DLCINSTALL. A timeout returns the empty result object.
		   logger.trace("WeGame: dlcInstall");
		 
		int     timeout   = 60000;
		int     waitTime  = 1000;
		int     maxRound  = timeout / waitTime;
	    int     waitRound = 0;	
		
		WegameDlcInstallResult wegameDlcInstallResult = null;			
		// prevent caller-spam and keep control on concurrent calls
		if(wegameDlcInstalls >= 0){
			wegameDlcInstalls++;
			wegameDlcInstallResult = new WegameDlcInstallResult();
			String  jsonDlcId  = JsonUtil.serializeObjectToJsonString(dlcId);			
			addWaitedCommand("dlcInstall");
			sendMessage("dlcInstall:" + jsonDlcId);					
			boolean wait = true;
		    while (wait) {
		    	waitRound++;
			    if(commandReady("dlcInstall")){
			    	wait = false;
			    	String messageString = "";
			    	messageString = waitedValues.get("dlcInstall");			    			    			    	
			    	String[] parts;
			    	parts = messageString.split(":", 2);
			    	logger.trace("WeGame: dlcInstall - messageString = " + messageString);
			    	logger.trace("WeGame: dlcInstall - Message from launcher: " + waitedValues.get("dlcList"));				
				    if(parts.length >= 2) {
						String json = parts[1];
						logger.trace("WeGame: dlcInstall - parts[1] = " + json);
						wegameDlcInstallResult =  JsonUtil.deserialize(json, WegameDlcInstallResult.class);		
						wegameDlcInstallResult.setIs_response_ok(true);				
						broadcastJsonResult(ChorosMessageType.WEGAME_DLCINSTALL, wegameDlcInstallResult);	
				    }
			    }		    
			    try {
				  Thread.sleep(waitTime);
				}catch(InterruptedException ie) {
					logger.error("WeGame: dlcInstall - thread interrupted", ie);
				}
			    if(waitRound >= maxRound){	    	   
				   wait = false;
			    }		    
		    }
		    // Lowered after the wait, whatever the outcome, and clamped so it cannot go below
		    // zero.
		    wegameDlcInstalls--;
		    //negative zero case
		    if(wegameDlcInstalls<0){
		    	wegameDlcInstalls=0;
		    }
		} else {
			logger.info("WeGame: dlcInstall - Aborted, dlcInstall in progress");
		}			
	    return wegameDlcInstallResult;
	}


	/**
	 * Order uninstall for performance dlc, add one uninstall in the counter of wegame
	 *
	 * @param WegameDlcId dlcId 
	 * @return wegameDlcUninstallResult
	 */  	
	@Override 
	public WegameDlcUninstallResult  dlcUninstall(WegameDlcId dlcId) {
		   // Same exchange as dlcInstall under the name "dlcUninstall": up to 60 rounds of 1 s. A
		   // parsed reply is returned and broadcast as WEGAME_DLCUNINSTALL; a timeout returns the
		   // empty result object.
		   logger.trace("WeGame: dlcUninstall");
		 
		int     timeout   = 60000;
		int     waitTime  = 1000;
		int     maxRound  = timeout / waitTime;
	    int     waitRound = 0;	
		
		WegameDlcUninstallResult wegameDlcUninstallResult = null;	
		// prevent caller-spam and keep control on concurrent calls
		if(wegameDlcUninstalls >= 0){
	        wegameDlcUninstalls++;
	        logger.trace("WeGame: dlcUninstall - wegameDlcUninstallResult = new WegameDlcUninstallResult()");
			wegameDlcUninstallResult = new WegameDlcUninstallResult();
			String  jsonDlcId  = JsonUtil.serializeObjectToJsonString(dlcId);			
			addWaitedCommand("dlcUninstall");
			sendMessage("dlcUninstall:" +jsonDlcId);
			logger.trace("dlcUninstall:" +jsonDlcId);
			boolean wait = true;
		    while (wait) {
		    	waitRound++;
			    if(commandReady("dlcUninstall")){
			    	wait = false;
			    	String messageString = "";
			    	messageString = waitedValues.get("dlcUninstall");			    			    			    	
			    	logger.trace("WeGame: dlcUninstall - messageString = " + messageString);
			    	logger.trace("WeGame: dlcUninstall - Message from launcher: " + waitedValues.get("dlcUninstall"));				
			    	String[] parts;
			    	parts = messageString.split(":", 2);
			    	logger.trace("WeGame: dlcUninstall - parts.length =  " + parts.length);
			    	int i = 0;						    			    				    	
			    	for (String s : parts) {
			    			logger.trace("WeGame: dlcUninstall - parts[" + i + "]  =  " + s);
						    i++;
					}
				    if(parts.length >= 2) {
						String json = parts[1];
						logger.trace("WeGame: dlcUninstall - parts[1] = " + json);
						wegameDlcUninstallResult =  JsonUtil.deserialize(json, WegameDlcUninstallResult.class);	
						wegameDlcUninstallResult.setIs_response_ok(true);				
						broadcastJsonResult(ChorosMessageType.WEGAME_DLCUNINSTALL, wegameDlcUninstallResult);	
				    }
			    }		    
			    try {
				  Thread.sleep(waitTime);
				}catch(InterruptedException ie) {
					logger.error("WeGame: dlcUninstall - thread interrupted", ie);
				}
			    if(waitRound >= maxRound){	    	   
				   wait = false;
			    }		    
		    }
		    wegameDlcUninstalls--;
		    //negative zero case
		    if(wegameDlcUninstalls<0){
		    	wegameDlcUninstalls=0;
            }
		} else {
			logger.trace("WeGame: dlcUninstall - Aborted, dlcUninstall in progress");
		}		
		logger.trace("WeGame: dlcUninstall - End of dlcUninstall function");
		return wegameDlcUninstallResult;
	}	
	

	/**
	 * Order show for Dlc(Id) store page.
	 *
	 * @param WegameDlcId dlcId 
	 * @return message
	 */  
	@Override 
	public WegameMessage buyDlc(WegameDlcId dlcId) {
		// Only sends buyDlc:<json id>. No reply is awaited, and the result is WEGAME_OK whatever
		// happens on the launcher side.
		WegameMessage message = WegameMessage.WEGAME_OK;
		String json = JsonUtil.serializeObjectToJsonString(dlcId);
		logger.trace("buyDlc:" + json);
		sendMessage("buyDlc:" + json);
		return message;
	}

	
	/**
	 * Exits the application when the launcher asks to quit
	 */    	
	private void handleQuitMessage() throws Exception{
		// Ends the JVM with status 1 directly from the reader thread when the launcher sends quit;
		// nothing in this class saves or closes state first.
		logger.info("WeGame: handleQuitMessage");
		System.exit(1);
	}

	@Override
	public void openStoreWindow() {
		// Waits up to 600 rounds of 1 s (600000 / 1000), about ten minutes, for the openWindow
		// reply. The outcome is only logged, so a caller learns only that the wait ended.
		int     timeout        = 600000;
		int     waitTime       = 1000;
		int     maxRound       = timeout / waitTime;
	    int     waitRound      = 0;
		addWaitedCommand("openWindow");
		sendMessage("openWindow");
		boolean wait = true;
		while (wait) {
	    	waitRound++;
		    if(commandReady("openWindow")){
		    	wait = false;
		    	String messageString = "";
		    	messageString = waitedValues.get("openWindow");
		    	logger.trace("WeGame: openStoreWindow - resumeWeGameThreads - Message from launcher: " + waitedValues.get("openWindow"));				
		    	String[] parts;
		    	parts = messageString.split(":", 2);
			    if(parts.length >= 2) {
					String response = parts[1];
					
					if (response.startsWith("OK")) {
						logger.trace("WeGame: openStoreWindow - MESSAGE_OPENWINDOW - OK");
					}else{
						logger.error("WeGame: openStoreWindow - MESSAGE_OPENWINDOW - ERROR: " + messageString);
					}				
				}	                   
		    }		    
		    try {
			  Thread.sleep(waitTime);
			}catch(InterruptedException ie) {
				logger.error("WeGame: openStoreWindow - thread interrupted", ie);
			}
		    if(waitRound >= maxRound){	    	   
			   wait = false;
		    }
		}
	}	
	@Override
	public WegameProductsList getProductsListFromServer() {		
		// Parses a fixed reply holding two products, ids 1 and 1000, in the same name:json form as
		// a launcher line, then broadcasts it and tags the types. No launcher is contacted.
		if (isWegameDebug) {			
			WegameProductsList wegameProductsList = new WegameProductsList();			
		    String response = "productList:{\"products_list\":[{\"product_id\":1,\"is_purchasable\":true,\"name\":\"Single Run\",\"description\":\"Test item for in-game purchase\"," +
          		"\"category\":\"\",\"product_thumbnail\":\"http://cdn.rail.tgp.qq.com/info/games/2000570/fffd5b8d54d3422be9123dbe5bf03f5e.png\",\"extra_info\":{\"exchange_rule\":\"\",\"bundle_rule\":\"\"}," +
          		"\"original_price\":88,\"currency\":\"CNY\",\"discount\":{\"type\":1,\"start_time\":2222223,\"off\":0.17,\"end_time\":1111311,\"discount_price\":77}}," +
          		"{\"product_id\":1000,\"is_purchasable\":true,\"name\":\"3DMark - test\",\"description\":\"\"," + 
          		"\"category\":\"\",\"product_thumbnail\":\"http://cdn.rail.tgp.qq.com/info/games/2000570/26562561b3406ae0df1c66f6d8765475.png\",\"extra_info\":{\"exchange_rule\":\"\"," + 
          		"\"bundle_rule\":\"\"},\"original_price\":0.1,\"currency\":\"CNY\",\"discount\":{\"type\":1,\"start_time\":null,\"off\":0,\"end_time\":null,\"discount_price\":0.1}}]}";
		
		    String[] parts;						 	
			parts = response.split(":", 2);
		    if(parts.length >= 2) {
				String json = parts[1];
			    wegameProductsList =  JsonUtil.deserialize(json, WegameProductsList.class);	
				broadcastJsonResult(ChorosMessageType.WEGAME_PRODUCTLIST, wegameProductsList.getProducts_list());			
		    }  
		    List<WegameProductInfo> newWegameProductInfoList = wegameProductsList.getProducts_list();
		    // Tags each product by id: ASSET_SINGLERUN (1) is "individual", ASSET_ADVANCELICENSE
		    // (1000) is "advance", and any other id is "bundle".
		    for (int i=0 ; i < newWegameProductInfoList.size() ; i++){
		    	if (newWegameProductInfoList.get(i).getProduct_id() == ASSET_SINGLERUN) {
		    		newWegameProductInfoList.get(i).setType("individual");
		    	} else {
		    		if (newWegameProductInfoList.get(i).getProduct_id() == ASSET_ADVANCELICENSE) {
		    			newWegameProductInfoList.get(i).setType("advance");
		    	    }else{
		    	    	newWegameProductInfoList.get(i).setType("bundle");
		    	    }
		    	}
		    }
		    wegameProductsList.setProducts_list(newWegameProductInfoList);
            return wegameProductsList;			
		    
		}else {		
			// Polls once a second for up to 60 rounds. It returns the tagged list on a reply with
			// a payload. A timeout gives an empty WegameProductsList, and a call made while
			// another is waiting gives null.
			int     timeout   = 60000;
			int     waitTime  = 1000;
			int     maxRound  = timeout / waitTime;
			int     waitRound = 0;			
	
			WegameProductsList wegameProductsList = null;
			// prevent caller-spam via this bool and keep control on concurrent calls
			if (!wegameProductsListInProgress) {				
				wegameProductsListInProgress = true;			
				wegameProductsList = new WegameProductsList();			
				addWaitedCommand("productsList");
				sendMessage("productsList:");		
		
				boolean wait = true;
			    while (wait) {
			    	waitRound++;
				    if(commandReady("productsList")){
				    	wait = false;
				    	String messageString = "";
				    	messageString = waitedValues.get("productsList");
				    	logger.trace("WeGame: getProductsListFromServer - Product list - Message from launcher: " + waitedValues.get("productsList"));				
				    	String[] parts;						 	
						parts = messageString.split(":", 2);
					    if(parts.length >= 2) {
							String json = parts[1];
							logger.trace("WeGame: getProductsListFromServer - Product list - json: " + json);
						    wegameProductsList =  JsonUtil.deserialize(json, WegameProductsList.class);	
						    List<WegameProductInfo> newWegameProductInfoList = wegameProductsList.getProducts_list();
						    for (int i=0 ; i < newWegameProductInfoList.size() ; i++){
						    	if (newWegameProductInfoList.get(i).getProduct_id() == ASSET_SINGLERUN) {
						    		newWegameProductInfoList.get(i).setType("individual");
						    	} else {
						    		if (newWegameProductInfoList.get(i).getProduct_id() == ASSET_ADVANCELICENSE) {
						    			newWegameProductInfoList.get(i).setType("advance");
						    	    }else{
						    	    	newWegameProductInfoList.get(i).setType("bundle");
						    	    }
						    	}
						    }
						    wegameProductsList.setProducts_list(newWegameProductInfoList);							    
							// The broadcast carries only the product list, while the method
							// returns the whole WegameProductsList.
							broadcastJsonResult(ChorosMessageType.WEGAME_PRODUCTLIST, wegameProductsList.getProducts_list());			
					    } 
				    }				
				    try {
					   Thread.sleep(waitTime);
					}catch(InterruptedException ie) {
						logger.error("WeGame: getProductsListFromServer - thread interrupted", ie);
					}
				    if(waitRound >= maxRound){	    	   
					   wait = false;
				    }		    
			    }
                wegameProductsListInProgress = false;
			} else {
				logger.info("WeGame: getProductsListFromServer - Aborted, getProductsList in progress");
	        }		
			return wegameProductsList;		
		}
	}
	
	@Override
    public WegameUserAsset getUserAsset() {
    	return wegameUserAsset;
    }

	@Override
    public WegameMessage getAndUpdateAssetFromServer() {
		// Builds the asset JSON from the debug counters: one product-1 entry per debug run, plus
		// one product-1000 entry when debugIsAdvance is set. With debugCountRuns 2 and
		// debugIsAdvance true the array holds three comma-joined entries; with 0 and false it is
		// empty.
		if (isWegameDebug) {
			logger.info("WeGame: Debug mode - getAndUpdateAssetFromServer !!!");
			WegameMessage wegameMessage = WegameMessage.WEGAME_ERROR;
			String response = "asset:";
			StringBuilder addAssetString = new StringBuilder();

			for (int i = 0; i < debugCountRuns; i++) {
				addAssetString.append("{\"asset_id\": \"002001\",\"product_id\": 1,\"product_name\": \"Test\",\"position\": 4294967295," +
						"\"progress\": \"\",\"quantity\": 1,\"state\": 1,\"flag\": 1,\"origin\": 2,\"expire_time\":0,\"usage_count\":1}");
				if ( i != debugCountRuns - 1) {
					addAssetString.append(",");
				}
			}
			if (debugIsAdvance) {
				if( debugCountRuns > 0 ) {
					addAssetString.append(",");
				}
				addAssetString.append("{\"asset_id\": \"002001\",\"product_id\": 1000,\"product_name\": \"Test\",\"position\": 4294967295," +
						"\"progress\": \"\",\"quantity\": 1,\"state\": 1,\"flag\": 1,\"origin\": 2,\"expire_time\":0,\"usage_count\":1}");
			}
			response = response + "{wegameAsset:[" + addAssetString.toString() + "]}";

			String[] parts;
			parts = response.split(":", 2);
			if (parts.length >= 2) {
				String json = parts[1];
				if (json.startsWith("{wegameAsset")) {
					// deserialize and set userOwnApplication explicitly.
					wegameAsset = JsonUtil.deserialize(json, WegameAsset.class);
					wegameAsset.setUserOwnApplication(ApplicationData.isWeGameAdvanceInstallation());
					wegameUserAsset.setWegameUserAsset(fromWegameAsset2wegameUserAsset(wegameAsset));
					// Only this debug branch marks the first fetch itself; the live branch leaves
					// that to firstContactWithServer.
					setIsAssetFetchAtLeastOne(true);
					wegameMessage = WegameMessage.WEGAME_ASSET_OK;
				} else {
					wegameMessage = WegameMessage.WEGAME_ASSET_ERROR;
				}
			}
			return wegameMessage;
		}else{

			WegameMessage wegameMessage = WegameMessage.WEGAME_ERROR;		
			// Waits up to 30 rounds of 1 s. A payload counts only if it starts with {wegameAsset;
			// any other payload gives WEGAME_ASSET_ERROR. A timeout gives WEGAME_ASSET_TIMEOUT and
			// leaves the previous asset data in place.
			int     timeout   = 30000;
			int     waitTime  = 1000;
			int     maxRound  = timeout / waitTime;
			int     waitRound = 0;			
			
			wegameAssetInProgress = true;
			addWaitedCommand("asset");
			sendMessage("asset:");		
	
			boolean wait = true;
		    while (wait) {
		    	waitRound++;
			    if(commandReady("asset")){
			    	wait = false;
			    	String messageString = "";
			    	messageString = waitedValues.get("asset");
			    	logger.trace("WeGame: getAndUpdateAssetFromServer - Asset - Message from launcher: " + waitedValues.get("asset"));				
			    	String[] parts;						 	
					parts = messageString.split(":", 2);
				    if(parts.length >= 2) {
					    String json = parts[1];
					    if(json.startsWith("{wegameAsset")) { 
					    	wegameAsset = JsonUtil.deserialize(json, WegameAsset.class);
					    	//instantiate UserOwn Application
					    	wegameAsset.setUserOwnApplication(ApplicationData.isWeGameAdvanceInstallation());
					    	// The user asset list is rebuilt from the new assets only after the
					    	// ownership flag has been set on them.
					    	wegameUserAsset.setWegameUserAsset(fromWegameAsset2wegameUserAsset(wegameAsset));
					    	wegameMessage = WegameMessage.WEGAME_ASSET_OK;	
					    	// A successful fetch clears an error flag left by a failed first
					    	// contact; isAssetFetchAtLeastOne is not changed here.
					    	setIsErrorServerTimout(false);
				        } else {
				        	wegameMessage = WegameMessage.WEGAME_ASSET_ERROR;
				        }	                   
			    	}	
			    }		    
			    try {
				  Thread.sleep(waitTime);
				}catch(InterruptedException ie) {
					logger.error("WeGame: getAndUpdateAssetFromServer - thread interrupted", ie);
				}
			    if(waitRound >= maxRound){	   
			    	logger.error("WeGame: getAndUpdateAssetFromServer - Time out Wegame Asset");
				    wait = false;
			    	wegameMessage = WegameMessage.WEGAME_ASSET_TIMEOUT;
			    }		    
		    }
		    wegameAssetInProgress = false;
			return wegameMessage;
		}
    }
  
	@Override
    public WegameAsset getAsset() {
    	return wegameAsset;
    }  
	/**
	 * Uses one single-run asset unless the user has the advance licence, meaning an advance asset
	 * or an owned application; in that case it returns WEGAME_USEITEM_NOTNOCESSARY without
	 * contacting anything. After a successful use it refetches assets, broadcasts the remaining
	 * runs and the asset list, and updates the licence UI. Any non-OK server result comes back as
	 * WEGAME_USEITEM_ERROR.
	 */
	@Override
    public WegameMessage useItem() {
		//check license flavor - the advance licence does not need meaning for success
		boolean isWegameAdvanceLicence =  isUserAdvanceLicense();
		//not do nothing, user have Advance licence he has not  to lost the position
		if (isWegameAdvanceLicence) {
			return  WegameMessage.WEGAME_USEITEM_NOTNOCESSARY;
		}
		
		// getNumberOfRuns blocks here until the first asset fetch has finished or failed; its
		// value is only logged.
		log.trace("WeGame: useItem - countRunsBeforeUsage = " + getNumberOfRuns()); 
		WegameMessage wegameMessageUseItem = useItemContactingServer();				
        //getAssetFromServer
        if (wegameMessageUseItem.equals(WegameMessage.WEGAME_USEITEM_OK)) {
        	log.trace("WeGame: useItem - OK in useItem");
	        WegameMessage wegameMessage = getAndUpdateAssetFromServer();
		    // A failed refetch is only logged; the broadcasts below then use the previous asset
		    // data.
		    if (wegameMessage.equals(WegameMessage.WEGAME_ASSET_OK)) { 
		    	log.trace("WeGame: UpdateAsset - OK in useItem");
		    }
		    else{
		    	log.info("WeGame: UpdateAsset - ERROR in useItem");
		    }
		    //prepare list of runs for sending to ui	    
	        WegameAsset       wegameAsset = getAsset();			
		    List<WegameAssetInfo> wegameAssetInfoList = new ArrayList<>();
            if (wegameAsset.getWegameAsset().size() != 0) {
		        wegameAssetInfoList = wegameAsset.getWegameAsset();
            }
		    // WEGAME_RUNS is skipped when the asset list is empty. The runs item is the sum of
		    // usage_count over the product-1 entries.
		    if (wegameAssetInfoList.size() != 0) {
		    	WegameUserAssetItem wegameUserAssetitem = getWegameUserAssetRuns(wegameAssetInfoList);
		        broadcastJsonResult(0L, ChorosMessageType.WEGAME_RUNS, wegameUserAssetitem);
		    }
		    WegameUserAsset wegameUserAsset = getUserAsset();
			broadcastJsonResult(0L, ChorosMessageType.WEGAME_ASSETLIST, wegameUserAsset);
			
			/********** if nesesarry update ui after buy item unlock app */
			updateUiLicenseAfterUseItem();
			return wegameMessageUseItem;
	    } 
        else {
        	log.info("WeGame: useItem - ERROR in useItem");
        	return  WegameMessage.WEGAME_USEITEM_ERROR;			
	    }	
    }
	
	/**
	 * Sends useItem with the first single-run asset and quantity 1, then waits up to 60 s. The
	 * reply is split on every ':', and only a second field equal to "OK" gives WEGAME_USEITEM_OK;
	 * "useItem:ERROR" leaves WEGAME_ERROR. A timeout gives WEGAME_USEITEM_TIMEOUT, and a call made
	 * while another use is waiting gives WEGAME_USEITEM_REFUSED.
	 */
	@Override
	public WegameMessage useItemContactingServer() {

		WegameMessage wegameMessage = WegameMessage.WEGAME_ERROR;

		if (isWegameDebug) {
            // Debug mode lowers the run counter and always reports OK, because the reply text is
            // fixed.
            debugCountRuns--;
            logger.info("WeGame: Debug mode - useItemContactingServer !!!");
			WegameUseItem wegameUseItem = getWegameRunAsset();
			logger.info("WeGame: useItemContactingServer - String json = JsonUtil.serializeObjectToJsonString(wegameUseItem)");
			String messageStringToSend = JsonUtil.serializeObjectToJsonString(wegameUseItem);
			logger.info(" > " + messageStringToSend );

			String messageString = "";					
			messageString = "useItem:OK";		
			logger.info("WeGame: useItemContactingServer - useItem () > " + messageString);
			String[] parts;
			parts = messageString.split(":", 2);
			String msg = parts[1];
			if (msg.equals("OK")) {
				wegameMessage = WegameMessage.WEGAME_USEITEM_OK;
			} else {
				wegameMessage = WegameMessage.WEGAME_USEITEM_ERROR;
			}
			return wegameMessage;

		} else {
		
		int     timeout   = 60000;
		int     waitTime  = 1000;
		int     maxRound  = timeout / waitTime;
	    int     waitRound = 0;
		
	    if (!wegameUseItemInProgress) { 	
			wegameUseItemInProgress = true;	    	
			addWaitedCommand("useItem");
			// With no single-run asset, the item sent has an empty asset id and quantity 0.
			WegameUseItem wegameUseItem = getWegameRunAsset();
			String json = JsonUtil.serializeObjectToJsonString(wegameUseItem);
			sendMessage("useItem:" + json);		
			logger.info("useItem:" + json);
			boolean wait = true;
		    while (wait) {
		    	waitRound++;
			    if(commandReady("useItem")){
			    	wait = false;
			    	String messageString = "";
			    	messageString = waitedValues.get("useItem");
			    	logger.trace("WeGame: useItemContactingServer - useItemString = " + messageString);
					String[] parts;
					parts = messageString.split(":");
				    if (parts.length >= 2) {
				        String msg = parts[1];
				    	if (msg.equals("OK")) {
				    		wegameMessage = WegameMessage.WEGAME_USEITEM_OK;
				    	}   		
				    }
			    }		    
			    try {
				   Thread.sleep(waitTime);
				} catch(InterruptedException ie) {
					logger.error("WeGame: useItemContactingServer - thread interrupted", ie);
				}
			    if (waitRound >= maxRound){	    	   
				   wait = false;
			    	wegameUseItemInProgress = false;
			    	wegameMessage = WegameMessage.WEGAME_USEITEM_TIMEOUT;
			    }		    
		    }
		    wegameUseItemInProgress = false;		
	    } else {
	    	wegameMessage = WegameMessage.WEGAME_USEITEM_REFUSED;
	    }
		return wegameMessage;
	  }
	}	
	
	/**
	 * Same protocol and busy flag as useItemContactingServer, but it sends the first
	 * advance-licence asset (product 1000). Both calls wait on the name "useItem", so while one is
	 * waiting the other returns REFUSED.
	 */
	@Override
	public WegameMessage usePerpetualLicenseContactingServer() {

		WegameMessage wegameMessage = WegameMessage.WEGAME_ERROR;

		if (isWegameDebug) {
			// Clearing the flag drops the advance entry from the next debug asset fetch.
			debugIsAdvance = false;
            logger.info("WeGame: Debug mode - usePerpetualLicenseContactingServer !!!");
            WegameUseItem wegameUsePerpetualLicense = getWegamePerpetualLicenseAsset();
			logger.info("WeGame: usePerpetualLicenseContactingServer - String json = JsonUtil.serializeObjectToJsonString(wegameUseItem)");
			String messageStringToSend = JsonUtil.serializeObjectToJsonString(wegameUsePerpetualLicense);
			logger.info(" > " + messageStringToSend );

			String messageString = "";
			messageString = "useItem:OK";
			logger.info("WeGame: usePerpetualLicenseContactingServer - useItem () > " + messageString);
			String[] parts;
			parts = messageString.split(":", 2);
			String msg = parts[1];
			if (msg.equals("OK")) {
				wegameMessage = WegameMessage.WEGAME_USEITEM_OK;
			} else {
				wegameMessage = WegameMessage.WEGAME_USEITEM_ERROR;
			}
			return wegameMessage;

		} else {
			int     timeout   = 60000;
			int     waitTime  = 1000;
			int     maxRound  = timeout / waitTime;
			int     waitRound = 0;

			if (!wegameUseItemInProgress) {
				wegameUseItemInProgress = true;
				addWaitedCommand("useItem");
				WegameUseItem wegameUsePerpetualLicense = getWegamePerpetualLicenseAsset();
				String json = JsonUtil.serializeObjectToJsonString(wegameUsePerpetualLicense);
				sendMessage("useItem:" + json);
				logger.info("useItem:" + json);
				boolean wait = true;
				while (wait) {
					waitRound++;
					if(commandReady("useItem")){
						wait = false;
						String messageString = "";
						messageString = waitedValues.get("useItem");
						logger.trace("WeGame: usePerpetualLicenseContactingServer - useItemString = " + messageString);
						String[] parts;
						parts = messageString.split(":");
						if (parts.length >= 2) {
							String msg = parts[1];
							if (msg.equals("OK")) {
								wegameMessage = WegameMessage.WEGAME_USEITEM_OK;
							}
						}
					}
					try {
						Thread.sleep(waitTime);
					} catch(InterruptedException ie) {
						logger.error("WeGame: usePerpetualLicenseContactingServer - thread interrupted", ie);
					}
					if (waitRound >= maxRound){
						wait = false;
						wegameUseItemInProgress = false;
						wegameMessage = WegameMessage.WEGAME_USEITEM_TIMEOUT;
					}
				}
				wegameUseItemInProgress = false;
			} else {
				wegameMessage = WegameMessage.WEGAME_USEITEM_REFUSED;
			}
			return wegameMessage;
		}
	}
	
	/**
	 * Sends the product item as buyItem:<json> and waits up to 600 rounds of 1 s, about ten
	 * minutes. The word after the first ':' maps to OK, CANCEL, ERROR, TIMEOUT or REFUSED. An
	 * unknown word gives WEGAME_PURCHASE_ERROR, and a reply without ':' leaves WEGAME_ERROR.
	 */
	@Override
	public WegameMessage buyItemContactingServer(WegameProductItem productItem) {
		WegameMessage wegameMessage = WegameMessage.WEGAME_ERROR;

		if (isWegameDebug) {
			// Debug purchases change the counters that getAndUpdateAssetFromServer turns into
			// assets. Product 1 and any other unknown product add their quantity to the run count,
			// and product 1000 sets the advance flag; buying 3 runs with 2 already held leaves
			// debugCountRuns at 5.
			if (productItem.getProduct_id() == ASSET_SINGLERUN) {
				debugCountRuns = debugCountRuns +  productItem.getQuantity();
			} else if (productItem.getProduct_id() == ASSET_ADVANCELICENSE) {
				debugIsAdvance = true;
			} else {
				debugCountRuns = debugCountRuns +  productItem.getQuantity();
			}
			logger.info("WeGame: Debug mode - buyItemContactingServer !!!");
			String messageString = "buyItem:OK";
			String[] parts;
			parts = messageString.split(":", 2);
			String msg = parts[1];
			// The reply text is fixed as OK, so the debug path returns WEGAME_PURCHASE_OK.
			switch (msg) {
				case "OK":
					wegameMessage = WegameMessage.WEGAME_PURCHASE_OK;
					break;
				case "ERROR":
					wegameMessage = WegameMessage.WEGAME_PURCHASE_ERROR;
					break;
				case "TIMEOUT":
					wegameMessage = WegameMessage.WEGAME_PURCHASE_TIMEOUT;
					break;
				case "REFUSED":
					wegameMessage = WegameMessage.WEGAME_PURCHASE_REFUSED;
					break;
				case "CANCEL":
					wegameMessage = WegameMessage.WEGAME_PURCHASE_CANCEL;
					break;
				default:
					wegameMessage = WegameMessage.WEGAME_ERROR;
					break;
			}
			return wegameMessage;

		} else {

			int timeout = 600000;
			int waitTime = 1000;
			int maxRound = timeout / waitTime;
			int waitRound = 0;

			WegameMessage message = WegameMessage.WEGAME_ERROR;

			// prevent caller-spam
			if (!wegamePurchaseInProgress) {
				wegamePurchaseInProgress = true;
				addWaitedCommand("buyItem");
				String json = JsonUtil.serializeObjectToJsonString(productItem);
				sendMessage("buyItem:" + json);
				logger.trace("buyItem:" + json);
				boolean wait = true;
				while (wait) {
					waitRound++;
					if (commandReady("buyItem")) {
						wait = false;
						String messageString = "";
						messageString = waitedValues.get("buyItem");
						logger.trace("WeGame: buyItemContactingServer - buyItem: " + messageString);
						String[] parts;
						parts = messageString.split(":");
						if (parts.length >= 2) {
							if (parts[1].equals("OK")) {
								message = WegameMessage.WEGAME_PURCHASE_OK;
							} else if (parts[1].equals("CANCEL")) {
								message = WegameMessage.WEGAME_PURCHASE_CANCEL;
							} else if (parts[1].equals("ERROR")) {
								message = WegameMessage.WEGAME_PURCHASE_ERROR;
							} else if (parts[1].equals("TIMEOUT")) {
								message = WegameMessage.WEGAME_PURCHASE_TIMEOUT;
							} else if (parts[1].equals("REFUSED")) {
								message = WegameMessage.WEGAME_PURCHASE_REFUSED;
							} else {
								message = WegameMessage.WEGAME_PURCHASE_ERROR;
							}
						}
					}
					try {
						Thread.sleep(waitTime);
					} catch (InterruptedException ie) {
						logger.error("WeGame: buyItemContactingServer - thread interrupted", ie);
					}
					if (waitRound >= maxRound) {
						logger.info("WeGame: buyItemContactingServer - Purchese, timeout");
						wegamePurchaseInProgress = false;
						wait = false;
						message = WegameMessage.WEGAME_PURCHASE_TIMEOUT;
					}
				}
				wegamePurchaseInProgress = false;
			} else {
				// A purchase requested while another is waiting is refused without sending
				// anything.
				logger.info("WeGame: buyItemContactingServer - Purchase refused!");
				message = WegameMessage.WEGAME_PURCHASE_REFUSED;
			}
			return message;
		}
	}

	/**
	 * Builds the payload by string concatenation, placing id unescaped between double quotes, so
	 * id must contain no quote or backslash for the JSON to stay valid. The call waits up to 600
	 * s: a payload starting with OK gives OK, any other payload gives ERROR, and a timeout leaves
	 * WEGAME_ERROR.
	 */
	@Override
    public WegameMessage updateLeaderboard(String id, int score) {
		if (isWegameDebug) {
			WegameMessage wegameMessageLocal = WegameMessage.WEGAME_ERROR;
			String responseLocal = "updateLeaderboard:OK";
			String[] parts;
			parts = responseLocal.split(":", 2);
			if (parts.length >= 2) {
				String response = parts[1];
				if (response.startsWith("OK")) {
					wegameMessageLocal = WegameMessage.WEGAME_UPDATE_LEADERBOARD_OK;
				} else {
					wegameMessageLocal = WegameMessage.WEGAME_UPDATE_LEADERBOARD_ERROR;
				}
			}
			return wegameMessageLocal;
		}
		WegameMessage wegameMessage = WegameMessage.WEGAME_ERROR;
		int timeout                 = 600000;
		int waitTime                = 1000;
		int maxRound                = timeout / waitTime;
	    int waitRound               = 0;
		addWaitedCommand("updateLeaderboard");
		String jsonMessage		  = "{\"leaderboardid\":\"" + id + "\", \"score\":" + score + "}";
        sendMessage("updateLeaderboard:" + jsonMessage);	
	    boolean wait = true;
	    while (wait) {
	    	waitRound++;
		    if(commandReady("updateLeaderboard")){
		    	wait = false;
		    	String messageString = "";
		    	messageString = waitedValues.get("updateLeaderboard");
		    	logger.trace("WeGame: updateLeaderboard - Message from launcher: " + waitedValues.get("updateLeaderboard"));				
		    	String[] parts;						 	
				parts = messageString.split(":", 2);
			    if(parts.length >= 2) {
					String response = parts[1];
					if (response.startsWith("OK")) {
						wegameMessage = WegameMessage.WEGAME_UPDATE_LEADERBOARD_OK;
					}else {
						wegameMessage = WegameMessage.WEGAME_UPDATE_LEADERBOARD_ERROR;
					}		                   
				}	
		    }		    
		    try {
			  Thread.sleep(waitTime);
			}catch(InterruptedException ie) {
				logger.error("WeGame: updateLeaderboard - thread interrupted", ie);
			}
		    if(waitRound >= maxRound){	   
			   wait = false;
		    }		    
	    }
	    return wegameMessage;
  }	

	/**
	 * The live path waits up to 60 s and parses the trimmed payload as JSON. A payload containing
	 * ERROR anywhere, a reply without ':', or a timeout returns null.
	 */
	@Override
	public WegameLeaderboard getLeaderboard(String id, int requestType) {
		WegameLeaderboard wegameLeaderboard = null;

		if (isWegameDebug) {

			// The debug path sleeps 5 s, decodes a fixed Base64 text with the MIME decoder, reads
			// the bytes as UTF-16, then trims and parses them. The live path below parses its
			// payload as JSON without decoding.
			try { Thread.sleep(5000); } catch (Exception e) { };

			String response = "requestLeaderboard: AHsAIgBsAGUAYQBkAGUAcgBiAG8AYQByAGQAaQBkACIAOgAiAEEAUABJAF8ATwBWAEUAUgBIAEUAQQBEACIALAAiAGkAcwBFAG4AbwB1AGcAaAAiADoAdAByAHUAZQAsACIAbABlAGEAZABlAHIAYgBvAGEAcgBkACIAOgBbAHsAIgBzAGMAbwByAGUAIgA6ACAAMQAwADAALAAgACIAcABvAHMAIgA6ACAAMQAsACAAIgBuAGEAbQBlACIAOgAgACJVrAAiAH0AXQB9";
			String[] parts;
			parts = response.split(":", 2);
			if (parts.length >= 2) {
				String json = parts[1];
				String decoded = new String(Base64.getMimeDecoder().decode(json), Charsets.UTF_16);
				String x = decoded.trim();
				wegameLeaderboard = new WegameLeaderboard();

				wegameLeaderboard = JsonUtil.deserialize(x, WegameLeaderboard.class); // deserialize and instantiate.
			}
			return wegameLeaderboard;

		} else {

			int timeout = 60000;
			int waitTime = 1000;
			int maxRound = timeout / waitTime;
			int waitRound = 0;

			addWaitedCommand("requestLeaderboard");
			// requestType goes into the payload as a bare number and id as a quoted string,
			// neither escaped.
			String jsonMessage = "{\"leaderboardid\":\"" + id + "\",\"requestType\":" + requestType + "}";
			sendMessage("requestLeaderboard:" + jsonMessage);
			boolean wait = true;
			while (wait) {
				waitRound++;
				if (commandReady("requestLeaderboard")) {
					wait = false;
					String messageString = waitedValues.get("requestLeaderboard");
					logger.trace("WeGame: getLeaderboard - Leaderboard - Message from launcher: " + messageString);
					String[] parts;
					parts = messageString.split(":", 2);

					if (parts.length >= 2) {
						String json = parts[1];
						if (!json.contains("ERROR")) {
							String jsonTrimmed = json.trim();
							logger.trace("WeGame: getLeaderboard - Leaderboard - json: " + jsonTrimmed);
							wegameLeaderboard = new WegameLeaderboard();

							wegameLeaderboard = JsonUtil.deserialize(jsonTrimmed, WegameLeaderboard.class); // deserialize and instantiate.
						}
					}
				}
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException ie) {
					logger.error("WeGame: getLeaderboard - thread interrupted", ie);
				}
				if (waitRound >= maxRound) {
					wait = false;
				}
			}
			return wegameLeaderboard;
		}
	}

    /**
     * Picks the first asset whose product id is ASSET_SINGLERUN and uses one of it. With none, the
     * asset id stays empty and the quantity 0. Needs wegameAsset from a completed fetch.
     */
    private WegameUseItem getWegameRunAsset() {
    	/**
		 rows: asset_id: 002481 product_id: 1 product_name: 3DMark Single Run position: 4294967295 progress: quantity: 1 state: 1 flag: 1 origin: 2 expire_time: 0 usage_count:1
     */
	    WegameUseItem wegameUseItem = new  WegameUseItem();
	    String asset_id  = "";
	    Integer usage_count = 0;
	    List<WegameAssetInfo> wegameAssetList = wegameAsset.getWegameAsset();
	    for (WegameAssetInfo wegameAssetItem : wegameAssetList) { 
	       if (wegameAssetItem.getProduct_id() == ASSET_SINGLERUN) {
	    	  asset_id     = wegameAssetItem.getAsset_id();   // from wegame asset
	    	  usage_count  = 1;  //run use 
	    	  break;
	       }
	    }
	    wegameUseItem.setAsset_id(asset_id);
	    wegameUseItem.setQuantity(usage_count);
	    return wegameUseItem;
    }
	
    /**
     * Same as getWegameRunAsset, but for the first ASSET_ADVANCELICENSE asset.
     */
    private WegameUseItem getWegamePerpetualLicenseAsset() {
	    WegameUseItem wegameUseItem = new  WegameUseItem();
	    String asset_id  = "";
	    Integer usage_count = 0;
	    List<WegameAssetInfo> wegameAssetList = wegameAsset.getWegameAsset();
	    for (WegameAssetInfo wegameAssetItem : wegameAssetList) {
	       if (wegameAssetItem.getProduct_id() == ASSET_ADVANCELICENSE) {
	    	  asset_id     = wegameAssetItem.getAsset_id();   // from wegame asset
	    	  usage_count  = 1;  //license use
	    	  break;
	       }
	    }
	    wegameUseItem.setAsset_id(asset_id);
	    wegameUseItem.setQuantity(usage_count);
	    return wegameUseItem;
    }	
    
    /**
     * Gives one item per asset entry, with its product id, usage count and name. Entries of the
     * same product are not merged, unlike in getWegameUserAssetItemByProductId.
     */
    private List<WegameUserAssetItem> fromWegameAsset2wegameUserAsset(WegameAsset wegameassets) {
    	List<WegameUserAssetItem> wegameUserAssetList = new ArrayList<>();
    	List<WegameAssetInfo> wegameAssetInfoList = wegameassets.getWegameAsset();
    	for (WegameAssetInfo wegameasset : wegameAssetInfoList) {
    		WegameUserAssetItem wegameUserAssetItem = new WegameUserAssetItem(wegameasset.getProduct_id(), wegameasset.getUsage_count(), wegameasset.getProduct_name());
    		wegameUserAssetList.add(wegameUserAssetItem);
    	}
    	return wegameUserAssetList;
    }

    /**
     * Counts single runs from the raw asset list as the sum of usage_count over product-1 entries.
     */
    public  WegameUserAssetItem getWegameUserAssetRuns(List<WegameAssetInfo> wegameAssetInfoList) {
        return this.getWegameUserAssetItemByProductId(wegameAssetInfoList, ASSET_SINGLERUN);
    }

    /**
     * Passes false as the UI-licence flag and keeps the caller's force-result-load choice.
     */
    public void updateUiLicense(boolean forceResultLoad) {
		updateUiLicense(false, forceResultLoad);
	}

	/** Update License after buy license from Wegame store.
	 *
	 * @param forceUpdateUiLicense - broadcast the client state even if the license is not basic.
	 */
    public void updateUiLicenseAfterBuy(Boolean forceUpdateUiLicense) {

		// Only a BASIC overall licence type, or the force flag, triggers the CLIENT_STATE
		// broadcast; the state is built without forcing a result reload.
		ClientState clientStateWegame = getClientStateWegame(false);
		if ( clientStateWegame.getLicenseState().getOverallType() == LicenseType.BASIC || forceUpdateUiLicense) {
			broadcastJsonResult(0L, ChorosMessageType.CLIENT_STATE, clientStateWegame);
		}

	}

	 /** Update License after end run place to get license from server. Force reload Result list, or not.
	  *
	  * @param forceUpdateUiLicense
	  * @param forceResultLoad
	  */
	public void updateUiLicense(boolean forceUpdateUiLicense, boolean forceResultLoad) {
		// Broadcasts CLIENT_STATE on every call; forceResultLoad goes into the state that
		// clientStateServiceWegame builds.
		ClientState clientStateWegame = getClientStateWegame( forceResultLoad );
		broadcastJsonResult(0L, ChorosMessageType.CLIENT_STATE, clientStateWegame);
	}

	/**
	 * Get current LicenseType value
	 * @return
	 */
	public LicenseType getWegameLicenceType() {
		// Builds a full ClientState from the current run count only to read its overall licence
		// type.
		ClientState clientStateWegame = getClientStateWegame(false);
		return clientStateWegame.getLicenseState().getOverallType();
	}

	/** Remove PerpetualLicense form wegame emulation.
	 *
	 */
	public void removePerpetualLicense() {
		// Uses the advance asset, refetches the assets, then re-evaluates the run count. The
		// refetch and the UI update run whatever the use call returned.
		usePerpetualLicenseContactingServer();
		getAndUpdateAssetFromServer();
		updateUiLicenseAfterUseItem();
	}


    /** Update uiLicense after a single run, depending on the number of runs left.
	  * When no runs are left, the last run flag is set and the result list is reloaded.
	  */

	public void updateUiLicenseAfterUseItem() {
		// getNumberOfRuns can block until the first fetch. After a server timeout it returns -1,
		// which takes the else branch like any count above zero. Zero runs marks the last run,
		// forces a result reload and broadcasts the client state.
		Integer countRunsAfterUsage = 0;
        countRunsAfterUsage = getNumberOfRuns();
		log.trace("WeGame: updateUiLicenseAfterUseItem - Number of runs after usage = " + countRunsAfterUsage);
		if (countRunsAfterUsage.equals(0)) {
			usersLastRun = true;
			clientStateServiceWegame.setForceResultLoad(true);
			updateUiLicense(true);
		} else {
			clientStateServiceWegame.setForceResultLoad(false);
			usersLastRun = false;
		}
	}

	/**
	 * Helpful for preventing repeat-spamming UI to get license state.
	 * @return - false on the first call, true afterwards
	 */
    public Boolean isLicenseUpdated() {

       if (!is_license_updated_at_start){
    	   is_license_updated_at_start = true;
    	   return false;
       }   
       return true;
    }
    

	/**
	 * Sums usage_count over the entries whose product id equals product_id, taking the name from
	 * the first match. Entries (1, usage 1), (1, usage 2) and (1000, usage 1) with id 1 give
	 * quantity 3. No match gives quantity 0 and an empty name.
	 */
	public WegameUserAssetItem getWegameUserAssetItemByProductId( List<WegameAssetInfo> wegameAssetInfoList, Integer product_id) {
        Integer itemQuantity = 0;
        String  product_name = "";
        Boolean match = false;
        for (WegameAssetInfo wegameAssetInfo : wegameAssetInfoList) {
    	    if (wegameAssetInfo.getProduct_id().equals(product_id)) {
    	        if (!match) {
    	        	product_id   = wegameAssetInfo.getProduct_id();
    	        	product_name = wegameAssetInfo.getProduct_name();
    	            match  =  true;
    	        }
    	        itemQuantity += wegameAssetInfo.getUsage_count();
    	    }
        }
		WegameUserAssetItem wegameUserAssetitem = new WegameUserAssetItem(product_id, itemQuantity, product_name);
        return wegameUserAssetitem;
	}

	/** Generates wegame clientState given the user's number of runs.
	 */
	public ClientState getClientStateWegame(boolean forceResultLoad) {

		// Before the first fetch the asset is null, so a run count of 0 is passed to
		// clientStateServiceWegame.
		Integer numberOfRuns =0;
        WegameAsset wegameAsset = getAsset();
		List<WegameAssetInfo> wegameAssetInfoList = new ArrayList<>();
		if (wegameAsset != null) {
			wegameAssetInfoList  = wegameAsset.getWegameAsset();
		}
        WegameUserAssetItem wegameUserAssetItem = getWegameUserAssetRuns(wegameAssetInfoList);
        numberOfRuns = wegameUserAssetItem.getQuantity();
 
        ClientState clientState =  clientStateServiceWegame.getClientStateWegame(numberOfRuns, forceResultLoad, true);
        return clientState;
	}
	
    public Boolean isAssetFetchAtLeastOne() {
    	return isAssetFetchAtLeastOne;
    }	
    public void setIsAssetFetchAtLeastOne(Boolean isAssetFetchAtLeastOne) {
    	this.isAssetFetchAtLeastOne = isAssetFetchAtLeastOne;
    }	
    public boolean isErrorServerTimout() {
    	return isErrorServerTimout;
    }
    public void setIsErrorServerTimout(boolean errorServerTimout) {
    	isErrorServerTimout = errorServerTimout;
    }
    
    /** Return number of runs from wegame server, -1 on server timeout */
	public Integer getNumberOfRuns() {
		Integer numberOfRuns = 0;
	    // Polls every 100 ms, with no limit, until firstContactWithServer has either fetched
	    // assets or set the timeout flag. The error case returns -1 so callers can tell it apart
	    // from zero runs.
	    while (!isAssetFetchAtLeastOne() && !isErrorServerTimout()) {
	        try { Thread.sleep(100); } catch (Exception e) { };	    	
	    }
		if (isErrorServerTimout()) {
			return -1;
		}
		WegameAsset wegameAsset =  getAsset();
		if (wegameAsset != null) {
			List<WegameAssetInfo> wegameAssetInfoList = null;
			wegameAssetInfoList = wegameAsset.getWegameAsset();
			WegameUserAssetItem wegameUserAssetitem = getWegameUserAssetRuns(wegameAssetInfoList);
			numberOfRuns = wegameUserAssetitem.getQuantity();
		}
		return numberOfRuns;
    }

	/** Returns wegame advance license state */
	public Boolean isWegameUserHasPerpetualAdvanceLicenseAsset(){
		// Waits the same way as getNumberOfRuns; after a server timeout it answers false rather
		// than checking the assets.
		while (!isAssetFetchAtLeastOne() && !isErrorServerTimout()) {
	        try { Thread.sleep(100); } catch (Exception e) { };	    	
	    }
		if (isErrorServerTimout()) {
			return false;
		}
		return isUserAdvanceLicense();
	}

	/** Returns true if the user has a perpetual advance license asset or owns the application.
	 *
	 * 	@return boolean isWegameAdvanceLicence;
	 */
	private Boolean isUserAdvanceLicense() {
		// True if any asset is product 1000, or if the asset's userOwnApplication flag is set;
		// each fetch sets that flag from the installation type. wegameAsset is read without a null
		// check, so a completed fetch is needed.
		WegameAsset wegameAsset = getAsset();
		Boolean isWegameAdvanceLicence = false;
		List<WegameUserAssetItem> wegameUserAssets = fromWegameAsset2wegameUserAsset(wegameAsset);
		isWegameAdvanceLicence = isWegameUserHasPerpetualAdvanceLicenseAsset( wegameUserAssets ) || wegameAsset.getUserOwnApplication();
		return isWegameAdvanceLicence;
	}

	/** Returns the userOwnApplication flag set in wegameAsset
	 * @return
	 */
	public Boolean isUserOwnApplication() {
		WegameAsset wegameAsset = getAsset();
		return wegameAsset.getUserOwnApplication();
	}
		
	/** Returns wegameUserRuns in the WegameUserAssetItem object, given list of assets of the user
	 *  user.
	 *
	 * @param wegameUserAssets list of assets
	 * @return
	 */	
	public WegameUserAssetItem getWegameUserRuns(List<WegameUserAssetItem> wegameUserAssets) {
		// Returns a product-1 item with an empty name whose quantity adds up every product-1 item;
		// items holding 1 and 2 runs give 3.
		WegameUserAssetItem wegameUserRuns = new WegameUserAssetItem(ASSET_SINGLERUN,0,"");
		if (wegameUserAssets.size() != 0) {
		   for (WegameUserAssetItem wegameUserAsset : wegameUserAssets) {
			  if ( wegameUserAsset.getProduct_id() == ASSET_SINGLERUN) {
				  wegameUserRuns.addQuantity(wegameUserAsset.getQuantity());
			  }
		    }
		}
		return wegameUserRuns;
	}
	
	public boolean isWegameUserHasPerpetualAdvanceLicenseAsset(List<WegameUserAssetItem> wegameUserAssets) {		
		if (wegameUserAssets.size() != 0) {
		   for (WegameUserAssetItem wegameUserAsset : wegameUserAssets) {
			  if ( wegameUserAsset.getProduct_id() == ASSET_ADVANCELICENSE) {
				  return true;
			  }
		   }
		}
		return false;
	}		
	
	/** Initiator of sending userAssets json to websocket.
	 *
	 * @param type Type of asset to fetch.
	 */
	
	public void sendWegameUserAssetsByType(String type) {

		// "run" broadcasts the summed single-run item as WEGAME_RUNS. Any other type, including an
		// unknown one, broadcasts the full per-entry list as WEGAME_ASSETLIST. A null type makes
		// the switch throw a NullPointerException.
		WegameAsset wegameAsset = getAsset();
		List<WegameUserAssetItem> wegameUserAssets = fromWegameAsset2wegameUserAsset(wegameAsset);
        switch(type) {
		    case "run": WegameUserAssetItem wegameUserAssetitem = getWegameUserRuns(wegameUserAssets);
			            broadcastJsonResult(0L, ChorosMessageType.WEGAME_RUNS, wegameUserAssetitem);
			            break;
		    default   : broadcastJsonResult(0L, ChorosMessageType.WEGAME_ASSETLIST, wegameUserAssets);  
		    	        break;
		}
		return;
	}

	/** Set latest run flag.
	 *
	 */
	@Override
	public void setUsersLastRun(boolean lastRun) {
		usersLastRun = lastRun;
	}

	/** returns true if it is the user's last run, false otherwise.
	 * @return
	 */
	@Override
	public boolean isUsersLastRun() {
		return usersLastRun;
	}

	/** send license through broadcast to ui - used for setting flavor
	 */
    public void sendToUiLicenseType() {
    	// Owning the application is checked first and reads wegameAsset directly. Only if that is
    	// false does it fall to the advance-asset check, which blocks until the first fetch and
    	// answers false after a server timeout, giving INDIVIDUAL.
    	String wegame_license_flavor ;
    	if (isUserOwnApplication()) {
    		wegame_license_flavor = "PERPETUAL";  
    	} else
    	if (isWegameUserHasPerpetualAdvanceLicenseAsset()) {
    		wegame_license_flavor = "PERPETUAL";
    	}else {
    		wegame_license_flavor = "INDIVIDUAL";
    	}
        ImmutableMap<String, Object> map =
        		ImmutableMap.of("wegame_license_flavor", wegame_license_flavor);            
                broadcastJsonResult(0L, ChorosMessageType.WEGAME_INIT, map);
	}


	@Override
	public void resumeWeGameThreads(){
		// Waits up to 600 rounds of 1 s for the resume reply and only logs the outcome; debug mode
		// sends nothing.
		if (!isWegameDebug) {
			WegameMessage wegameMessage = WegameMessage.WEGAME_ERROR;
			int timeout = 600000;
			int waitTime = 1000;
			int maxRound = timeout / waitTime;
			int waitRound = 0;
			addWaitedCommand("resumeWeGameThreads");
			sendMessage("resumeWeGameThreads");
			boolean wait = true;
			while (wait) {
				waitRound++;
				if (commandReady("resumeWeGameThreads")) {
					wait = false;
					String messageString = "";
					messageString = waitedValues.get("resumeWeGameThreads");
					logger.trace("WeGame: resumeWeGameThreads - Message from launcher: " + waitedValues.get("resumeWeGameThreads"));
					String[] parts;
					parts = messageString.split(":", 2);
					if (parts.length >= 2) {
						String response = parts[1];
						if (response.startsWith("OK")) {
							wegameMessage = WegameMessage.WEGAME_RESUMEWEGAMETHREADS_OK;
							logger.trace("WeGame: resumeWeGameThreads - OK");
						} else {
							wegameMessage = WegameMessage.WEGAME_RESUMEWEGAMETHREADS_ERROR;
							logger.error("WeGame: resumeWeGameThreads - ERROR");
						}
					}
				}
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException ie) {
					logger.error("WeGame: resumeWeGameThreads - thread interrupted", ie);
				}
				if (waitRound >= maxRound) {
					wait = false;
				}
			}
		}
	}
	@Override
	public void suspendWeGameThreads(){
		// Same exchange as resumeWeGameThreads, but the wait ends after 60 s.
		if (!isWegameDebug) {
			WegameMessage wegameMessage = WegameMessage.WEGAME_ERROR;
			int timeout = 60000;
			int waitTime = 1000;
			int maxRound = timeout / waitTime;
			int waitRound = 0;
			addWaitedCommand("suspendWeGameThreads");
			sendMessage("suspendWeGameThreads");
			boolean wait = true;
			while (wait) {
				waitRound++;
				if (commandReady("suspendWeGameThreads")) {
					wait = false;
					String messageString = "";
					messageString = waitedValues.get("suspendWeGameThreads");
					logger.trace("WeGame: suspendWeGameThreads - Message from launcher: " + waitedValues.get("suspendWeGameThreads"));
					String[] parts;
					parts = messageString.split(":", 2);
					if (parts.length >= 2) {
						String response = parts[1];
						if (response.startsWith("OK")) {
							wegameMessage = WegameMessage.WEGAME_SUSPENDWEGAMETHREADS_OK;
							logger.trace("WeGame: suspendWeGameThreads - OK");
						} else {
							wegameMessage = WegameMessage.WEGAME_SUSPENDWEGAMETHREADS_ERROR;
							logger.error("WeGame: suspendWeGameThreads - ERROR");
						}
					}
				}
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException ie) {
					logger.error("WeGame: suspendWeGameThreads - thread interrupted", ie);
				}
				if (waitRound >= maxRound) {
					wait = false;
				}
			}
		}
	}

	/**
	 * Reads launcher lines from stdin. The no-argument constructor used by initialize also makes
	 * the thread a daemon, while the one-argument constructor leaves the daemon flag as inherited
	 * from the creating thread. With handleMessages false, only the choros_server_ok line has an
	 * effect.
	 */
	class StreamReader extends Thread {
		private final boolean handleMessages;

		public StreamReader() {
			this(true);		
		    setDaemon(true);			
		}	
		public StreamReader(boolean handleMessages) {
			this.handleMessages = handleMessages;
		}

		public void run() {
			String line;		
			// Outside a WeGame installation the thread ends at once without reading stdin.
			if (ApplicationData.isWeGameInstallation()) {    
				int       sleepTime      = 100;			
				boolean   wait = true;
				
				BufferedReader br = new BufferedReader(new InputStreamReader(System.in, Charsets.UTF_8));
				
				// The loop has no exit. Once stdin is closed, readLine returns null and the loop
				// just keeps sleeping 100 ms per round. The sleep after each line also limits
				// handling to about ten lines per second, so a burst of 20 lines takes about 2 s
				// to drain.
				while (br != null && wait) {
	                line = null;
					try {
						line = br.readLine();
					} catch (IOException e) {
						logger.error("WeGame: StreamReader::run - failed to read launcher inputstream", e);
					}
					logger.trace("WeGame: StreamReader::run - " + line);
					
					if(line != null) {
	                    
						// Matched as a whole line, choros_server_ok only sets the ready flag that
						// firstContactWithServer waits on and never reaches handleMessage.
						if (line.equals("choros_server_ok")) {
							logger.trace("WeGame: StreamReader::run - WeGame ready!");
							isStreamReaderReady = true;
	                    } else {
							if (handleMessages) {
								handleMessage(line);
							}
						}
					}
					try {
						Thread.sleep(sleepTime);
					} catch(InterruptedException ie) {
						logger.error("WeGame: StreamReader::run - error when waiting for launcher message", ie);					
					}
				}
			}
		}
		
		private void handleMessage(String message) {
			logger.trace("WeGame: handleMessage - handleMessage = " + message);
			// Every branch below runs inside this try, so a bad line is logged and dropped and the
			// reader thread keeps going. A line with no ':' is compared whole in the dlc checks,
			// so it falls through to the later branches.
			try {	
			// messages may arrive without their first character, which is restored here
			//1		
			if (message.startsWith("buyItem") || message.startsWith("buyItem".substring(1))) {	
				// "buyItem".substring(1) is "uyItem", so a line "uyItem:OK" is restored to
				// "buyItem:OK" before the handler stores it.
				if (message.startsWith("buyItem".substring(1))) {
					message = "b" + message;
				}
				handleBuyItemMessage(message);				
			//2		
			} else if (message.startsWith("productsList") || message.startsWith("productsList".substring(1))) {	
				if (message.startsWith("productsList".substring(1))) {
					message = "p" + message;
				}
				handleProductsListMessage(message);
			//3		
			} else if ( message.startsWith("asset") || message.startsWith("asset".substring(1))) {	
				if (message.startsWith("asset".substring(1))) {
					message = "p" + message;
				}
				handleAssetMessage(message);
			//4	
			} else if (message.startsWith("useItem") || message.startsWith("useItem".substring(1))) {	
			    if (message.startsWith("useItem".substring(1))) {
					message = "p" + message;
				}		
				handleUseItemMessage(message);
			}
			//	Check dlc messages responses
			else if ((message.split(":", 2)[0]).equals("dlcCheckAllDlcsStateReady")) {
				// The DLC replies compare the whole text before the first ':' for equality. So
				// "dlcInstallProgress:..." reaches its own branch rather than the dlcInstall one,
				// whatever order the branches are in.
				handleCheckAllDlcsStateReadyMessage(message);
			} else if ((message.split(":", 2)[0]).equals("dlcList")) {
				handleDlcListMessage(message);
			} else if ((message.split(":", 2)[0]).equals("dlcIsOwned")) {
				handleDlcIsOwnedMessage(message);
			} else if ((message.split(":", 2)[0]).equals("dlcIsInstalled")) {
				handleDlcIsInstalledMessage(message);
			} else if ((message.split(":", 2)[0]).equals("dlcInstall")) {
				handleDlcInstallMessage(message);
			} else if ((message.split(":", 2)[0]).equals("dlcInstallStartResult")) {
				handleDlcInstallStartResultMessage(message);
			} else if ((message.split(":", 2)[0]).equals("dlcInstallProgress")) {
				handleDlcInstallProgressMessage(message);	
			} else if ((message.split(":", 2)[0]).equals("dlcInstallFinished")) {
				handleDlcInstallFinishedMessage(message);	
			} else if ((message.split(":", 2)[0]).equals("dlcUninstall")) {
				handleDlcUninstallMessage(message);	
			} else if ((message.split(":", 2)[0]).equals("ticket")) {
				handleTicketMessage(message);
			} else if (message.startsWith("updateLeaderboard")) {
				if (message.startsWith("updateLeaderboard".substring(1))) {
					message = "u" + message;
				}									
				handleUpdateLeaderboardMessage(message);
			} else if (message.startsWith("requestLeaderboard")) {
				if (message.startsWith("requestLeaderboard".substring(1))) {
					message = "r" + message;
				}									
				handleRequestLeaderboardMessage(message);
			} else if (message.startsWith("resumeWeGameThreads")) {
				if (message.startsWith("resumeWeGameThreads".substring(1))) {
					message = "u" + message;
				}									
				handleResumeWegameThreadsMessage(message);
			} else if (message.startsWith("suspendWeGameThreads")) {
				if (message.startsWith("suspendWeGameThreads".substring(1))) {
					message = "u" + message;
				}									
				handleSuspendWegameThreadsMessage(message);
			} else if (message.startsWith("openWindow")) {
				// openWindow and quit match by prefix only, so any line starting with either word
				// triggers its handler.
				handleOpenWindowMessage(message);
			} else if (message.startsWith("quit")) {
				handleQuitMessage();
			} else 
 			logger.debug("WeGame: handleMessage - handling message of unknown {}", message);			  	
			} catch (Exception e) { 
				logger.error("WeGame: handleMessage - message handling failed", e);
			}
		}
    } 
	
	public void sendMessage(String message){		
		logger.trace("WeGame: sendMessage: WEGAME COMMAND:" + message);
		// Writes each command to stdout as one line, "WEGAME COMMAND:<message>"; the extra \n plus
		// println's own line end leave a blank line after it. sendMessage("asset:") writes "WEGAME
		// COMMAND:asset:". flush pushes the line out right away.
		System.out.println("WEGAME COMMAND:" + message + "\n");
		System.out.flush();
	}
}
