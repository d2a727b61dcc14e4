/*
 * Exposes WeGame store, asset, DLC, license, EULA and leaderboard operations as websocket routes.
 * Most routes delegate to the injected WegameServiceImpl and broadcast results or errors as JSON
 * messages. During post-construct the same service object is copied into a static field, so other
 * modules can reach it through the static helpers at the end without injection. A purchase chains
 * several steps: count runs, buy, refresh assets from the server, then push license and run-count
 * updates to the UI. Leaderboards are fetched in up to two pages, merged into the service's
 * currentLeaderboard field and then broadcast.
 */
package com.nornetec.choros.apis;

import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.server.SocketRequest;
import com.nornetec.choros.wegame.model.WegameDlcId;
import com.nornetec.choros.wegame.model.WegameDlcInstallResult;
import com.nornetec.choros.wegame.model.WegameDlcList;
import com.nornetec.choros.wegame.model.WegameDlcUninstallResult;
import com.nornetec.choros.wegame.model.WegameLeaderboard;
import com.nornetec.choros.wegame.model.WegameLeaderboardItem;
import com.nornetec.choros.wegame.model.WegameMessage;
import com.nornetec.choros.wegame.model.WegameProductItem;
import com.nornetec.choros.wegame.model.WegameProductsList;
import com.nornetec.choros.wegame.service.WegameServiceImpl;
import com.google.common.collect.ImmutableMap;

import fi.iki.elonen.NanoWebSocketServer;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Singleton;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Singleton
public class WegameApi extends BaseApi {
	//Fields - Start-------------------------
	private static com.nornetec.choros.wegame.service.WegameServiceImpl component;
    /**
     * The route handlers use this injected instance; init copies it into the static component that
     * the static helpers read.
     */
    @Autowired
	@javax.inject.Singleton
    private WegameServiceImpl wegameServiceImpl;
	//Fields - End-------------------------

	//Functions of this class Start-------------------------
	@PostConstruct
	private void init() {
		// Until this runs, component is null and every static helper below throws
		// NullPointerException.
		component  = wegameServiceImpl;
	}

	//Definition of APIs - START
	@PostConstruct
	public void registerApis() {
		addApi(this::useItem, "/useItem");
		addApi(this::getItemList, "/getItemList");
		addApi(this::buyItem, "/buyItem");
		// The last path segment is captured as text under type, e.g. /getUserAssets/run gives
		// "run", and selects which assets are sent.
		addApi(this::getUserAssets, "/getUserAssets/{type:text}");

		addApi(this::dlcList, "/dlcList");
		addApi(this::dlcInstall, "/dlcInstall");
		addApi(this::dlcUninstall, "/dlcUninstall");
		addApi(this::buyDlc, "/buyDlc");

		addApi(this::updateUiLicense, "/updateUiLicense");
		addApi(this::removePerpetualLicense, "/removePerpetualLicense");
		addApi(this::updateAsset, "/updateAsset");
		addApi(this::acceptEula, "/acceptEula");
		addApi(this::wegameInit, "/wegameInit");
		addApi(this::requestLeaderboard, "/requestLeaderboard");
		addApi(this::openStoreWindow, "/openStoreWindow");
	}
	//Definition of APIs - END

	//API bodies - START
	public void openStoreWindow(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) {
		log.trace("WeGame API openStoreWindow");
		wegameServiceImpl.openStoreWindow();
	}

	public void getItemList(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) {
		log.trace("WeGame API getItemList call");
		WegameProductsList wegameProductsList = null;
		wegameProductsList = wegameServiceImpl.getProductsListFromServer();
	    // A null list from the server means nothing is broadcast, so the UI gets no reply.
	    if (wegameProductsList != null)
	    {
	    	broadcastJsonResult(ChorosMessageType.WEGAME_PRODUCTLIST, wegameProductsList.getProducts_list());
	    }
	}

	public void getUserAssets(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) 
	{
		String type = targetMapping.get("type").toString();
		log.trace("WeGame API getUserAssets call");
		// When the service has recorded a server timeout, the error is broadcast with the message
		// as both type and description, and no assets are sent.
		if(wegameServiceImpl.isErrorServerTimout() ){
			log.error("Time out - User asset");
			WegameMessage wegameMessage = WegameMessage.WEGAME_SERVER_ERROR;
			ImmutableMap<String, Object> map = ImmutableMap.of("errorType", wegameMessage, "description", wegameMessage);
			broadcastJsonResult(ChorosMessageType.WEGAME_SERVER_ERROR, map);
		} else {
			// Assets are fetched from the server only until a first fetch has happened; later
			// calls skip the refresh. A failed refresh is only logged, and the send below still
			// runs.
			if(!wegameServiceImpl.isAssetFetchAtLeastOne()){
				WegameMessage wegameMessage = wegameServiceImpl.getAndUpdateAssetFromServer();
				if (wegameMessage.equals(WegameMessage.WEGAME_ASSET_OK)) {
					log.trace("UpdateAsset during getting user assets - OK");
				} else {
					log.error("UpdateAsset during getting user assets - ERROR");
				}
			}
			wegameServiceImpl.sendWegameUserAssetsByType(type);
		}
	}

	public void buyItem(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) 
	{
		Map<String, Object> parameters = request.getParameters();
		// Both values are parsed from their toString form, so "3" works while "3.0" or a missing
		// key throws before any purchase.
		Integer product_id = Integer.parseInt(parameters.get("id").toString());
		Integer quantity = Integer.parseInt(parameters.get("quantity").toString());
	    
		// Quantities from 1 to 100 inclusive go to the server; 0, negative values and anything
		// over 100 get a WEGAME_PURCHASE_ERROR broadcast instead.
		if (quantity > 0 && quantity <= 100)
		{
			//get the numbers of runs ************ BEFORE ************ the purchase to compare the run state
			Integer countRunsBeforePurchase = 0;
			// A count of zero here marks the buyer's first purchase, which later triggers the
			// license update.
			countRunsBeforePurchase = wegameServiceImpl.getNumberOfRuns();
			log.trace("Runs before purchase: " + countRunsBeforePurchase);
			
			WegameProductItem wegameProductItem = new WegameProductItem(product_id, quantity);
			WegameMessage wegameMessage = WegameMessage.WEGAME_ERROR;
			// Any result other than WEGAME_PURCHASE_OK goes to the error branch, with the message
			// used as both type and description.
			wegameMessage = wegameServiceImpl.buyItemContactingServer(wegameProductItem);
			if (wegameMessage == WegameMessage.WEGAME_PURCHASE_OK){
				// Assets are refreshed so that the run count read afterwards includes the
				// purchase; a failed refresh is only logged and the success steps continue.
				wegameMessage = wegameServiceImpl.getAndUpdateAssetFromServer();
				if (wegameMessage.equals(WegameMessage.WEGAME_ASSET_OK)) {
					log.trace("UpdateAsset during purchase item - OK");
				} else {
					log.error("UpdateAsset during purchase item - ERROR");
				}
				//get the numbers of runs ************ AFTER ************ the purchase to compare the run state
				Integer countRunsAfterPurchase = 0;
				countRunsAfterPurchase = wegameServiceImpl.getNumberOfRuns();
				log.trace("Runs after purchase: " + countRunsAfterPurchase);
				//UPDATE SINGLETON UI_LICENSE
				if (countRunsBeforePurchase == 0){
					// Only a buyer who had no runs before gets this update, e.g. 0 runs before
					// buying 5 triggers it, but 2 runs before does not.
					wegameServiceImpl.updateUiLicenseAfterBuy(true);
				}
				// At this point wegameMessage holds the asset-refresh result, which becomes the
				// payload of the purchase-OK broadcast.
				broadcastJsonResult(ChorosMessageType.WEGAME_PURCHASE_OK, wegameMessage);
				//UPDATE UI_LICENSE
				wegameServiceImpl.sendToUiLicenseType();
				//UPDATE RUN TEXT IN UI
				wegameServiceImpl.sendWegameUserAssetsByType("run");
			}
			else{
				ImmutableMap<String, Object> map = ImmutableMap.of("errorType", wegameMessage, "description", wegameMessage);
				broadcastJsonResult(ChorosMessageType.WEGAME_ERROR, map);
			}
		}	
		else//in case the quantity value is wrong 
		{
			WegameMessage wegameMessage = WegameMessage.WEGAME_PURCHASE_ERROR;
			ImmutableMap<String, Object> map = ImmutableMap.of("errorType", wegameMessage, "description", wegameMessage);
			broadcastJsonResult(ChorosMessageType.WEGAME_ERROR, map);
		}
	}

	public void useItem(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) 
	{
		// Goes through the static component rather than the injected field; once init has run,
		// both hold the same object. The returned message is discarded.
		useItemSingleton();
	}

	public void updateUiLicense(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) {
		wegameServiceImpl.updateUiLicenseAfterUseItem();
	}
	
	public void removePerpetualLicense(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) {
		wegameServiceImpl.removePerpetualLicense();
	}

	public void updateAsset(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) 
	{
	}
	
	public void dlcList(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) 
	{
		WegameDlcList dlcList = wegameServiceImpl.getDlcList();
		if (dlcList.getIs_response_ok()){
			log.info("WeGame API - DlcList - OK");
			// The list is broadcast with message id 0 rather than the request's id; a failed
			// response is only logged, and nothing is sent.
			broadcastJsonResult(0L, ChorosMessageType.WEGAME_DLCLIST, dlcList.getDlcs_list());
		}
		else{
			log.info("WeGame API - DlcList - ERROR");
		}

	}
	
	private WegameDlcId getWegameDlcIdFromParam(SocketRequest request){
		Map<String, Object> parameters = request.getParameters();
		// dlc_id must be present and its toString an integer; otherwise this throws before the
		// service is called.
		Integer dlc_id = Integer.parseInt(parameters.get("dlc_id").toString());
		return new WegameDlcId(dlc_id);
	}

	public void dlcInstall(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) 
	{
		// Only a successful result is broadcast, with message id 0; a failure is logged and the UI
		// gets no reply.
		WegameDlcInstallResult dlcInstallResult = wegameServiceImpl.dlcInstall(getWegameDlcIdFromParam(request));
		if (dlcInstallResult.getIs_response_ok()){
			log.info("WeGame API - DlcInstall - OK");
			broadcastJsonResult(0L, ChorosMessageType.WEGAME_DLCINSTALL, dlcInstallResult);
		}
		else{
			log.info("WeGame API - DlcInstall - ERROR");
		}
	}
	
	public void dlcUninstall(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) 
	{
		WegameDlcUninstallResult dlcUninstallResult = wegameServiceImpl.dlcUninstall(getWegameDlcIdFromParam(request));
		if (dlcUninstallResult.getIs_response_ok()){
			log.info("WeGame API - DlcUninstall - OK");
			broadcastJsonResult(0L, ChorosMessageType.WEGAME_DLCUNINSTALL, dlcUninstallResult);
		}
		else{
			log.info("WeGame API - DlcUninstall - ERROR");
		}
	}
	
	public void buyDlc(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) 
	{
		WegameMessage wegameMessage = WegameMessage.WEGAME_ERROR;
        // The result is only logged, and only on failure; nothing is broadcast either way.
        wegameMessage = wegameServiceImpl.buyDlc(getWegameDlcIdFromParam(request));
        if (wegameMessage != WegameMessage.WEGAME_OK){
        	log.trace("WeGame API buyDlc ERROR");
        }
	}
		
	public void acceptEula(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) 
	{
		// A relative path, so the file is created in the process working directory.
		String fileEulaAccepted = "EulaAccepted.txt";
		Writer writer = null;
		try {
		    // FileOutputStream truncates any existing file, so each call leaves only the two
		    // characters OK, encoded as UTF-8.
		    writer = new BufferedWriter(new OutputStreamWriter(
		          new FileOutputStream(fileEulaAccepted), "utf-8"));
		    writer.write("OK");
		} catch (IOException ex) {
			log.error("WeGame API - Not possible to create and write in " + fileEulaAccepted + " file." );
		} finally {
		   // If opening the file failed, writer is still null; the resulting exception is
		   // swallowed together with any close error.
		   try {writer.close();} catch (Exception ex) {/*ignore*/}
		}
	}
	
	public void wegameInit(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) 
	{
		wegameServiceImpl.sendToUiLicenseType();
	}
	
	public void requestLeaderboard(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> targetMapping) 
	{
	    Map<String, Object> parameters = request.getParameters();
	    // A missing id key throws NullPointerException before any server call.
	    String leaderboardId = parameters.get("id").toString();
		
	    // The shared field is cleared first, so a failed fetch leaves it null and takes the error
	    // branch below.
	    wegameServiceImpl.currentLeaderboard = null;
	    // Page 0 is fetched first; if getIsEnough is false, one more request fetches page 1.
	    wegameServiceImpl.currentLeaderboard = wegameServiceImpl.getLeaderboard(leaderboardId, 0);

	    if (wegameServiceImpl.currentLeaderboard != null)
	    {
		    if (wegameServiceImpl.currentLeaderboard.getIsEnough() == false) //not enough entries yet
		    {
		        //send request to retrieve the rest of results
		        WegameLeaderboard tmpLeaderboard = null;
			    tmpLeaderboard = wegameServiceImpl.getLeaderboard(leaderboardId, 1);
			    // Page 1 entries are appended to the page 0 list, e.g. 50 plus 20 entries give 70;
			    // a null or empty page 1 leaves page 0 as it was.
			    if (tmpLeaderboard != null && !tmpLeaderboard.getLeaderboard().isEmpty()){
			    	//fill the final leaderboard
			    	List<WegameLeaderboardItem> finalLeaderboard = wegameServiceImpl.currentLeaderboard.getLeaderboard();
			    	finalLeaderboard.addAll(tmpLeaderboard.getLeaderboard());
			    	wegameServiceImpl.currentLeaderboard.setLeaderboard(finalLeaderboard);
			    }
		    }
			// Broadcasts whatever the shared field now holds, either page 0 alone or both pages
			// merged.
			broadcastJsonResult(ChorosMessageType.WEGAME_LEADERBOARD, wegameServiceImpl.currentLeaderboard);
	    }
	    else
	    {
			// The payload is a message key string rather than a leaderboard object.
			broadcastJsonResult(ChorosMessageType.WEGAME_LEADERBOARD_ERROR, "wegame.leaderboards.error");
	    }
	}
	//API bodies - END
	
    //WeGameAPI information - called from other modules - Start--------------------------------------------------------
	public static WegameMessage useItemSingleton(){ return component.useItem(); }
	/**
	 * Each static helper reads the static component, so it can be used only after init has run.
	 */
	public static WegameMessage updateAssetSingleton(){ return component.getAndUpdateAssetFromServer(); }
	public static Integer getAssetRunSingleton(){ return component.getNumberOfRuns(); }
	public static Boolean getAssetAdvanceLicenseSingleton(){ return component.isWegameUserHasPerpetualAdvanceLicenseAsset(); }
	
	/**
	 * True only for a positive run count; 0 or a negative count gives false, and a null count
	 * would throw while unboxing.
	 */
	public static boolean isNumberOfRunLeftSingleton(){ return component.getNumberOfRuns() > 0; }
	public static LicenseType getWegameLicenceTypeSingleton(){ return component.getWegameLicenceType(); }
	public static boolean isPerpetualAdvanceLicenseSingleton(){ return component.isWegameUserHasPerpetualAdvanceLicenseAsset(); }
	public static boolean isUserOwnApplicationSingleton(){ return  component.isUserOwnApplication();}
	/**
	 * Returns the shared service object itself, so callers act on the same state as the routes
	 * above.
	 */
	public static WegameServiceImpl getWegmeServiceImplSingleton(){return component; }
	/**
	 * Passes the leaderboard id and score straight through and returns the service's message.
	 */
	public static WegameMessage updateLeaderboard(String id, int score) {return component.updateLeaderboard(id, score); }
	/**
	 * Resuming and suspending are separate calls, left to the caller to pair.
	 */
	public static void resumeWeGameThreadsSingleton(){ component.resumeWeGameThreads(); }
	public static void suspendWeGameThreadsSingleton(){ component.suspendWeGameThreads();	}
	//WeGameAPI information - called from other modules - End-----------------------------------------------------------
}
