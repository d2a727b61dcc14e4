/*
 * Declares the operations a WeGame service must provide, plus the string names used for commands
 * and messages. DLC, item, asset, leaderboard and thread operations are all plain method
 * signatures with no shared state. installDlc and uninstallDlc take a listener, a WebSocket and a
 * request id, while the id-based DLC methods take a WegameDlcId. Several command and message
 * constants have identical values, such as both dlcList names.
 */
package com.nornetec.choros.wegame.service;

import com.nornetec.arielle.model.Version;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.choros.service.WegameInstallListener;
import com.nornetec.choros.wegame.model.WegameAsset;
import com.nornetec.choros.wegame.model.WegameDlcId;
import com.nornetec.choros.wegame.model.WegameDlcInstallResult;
import com.nornetec.choros.wegame.model.WegameDlcList;
import com.nornetec.choros.wegame.model.WegameDlcUninstallResult;
import com.nornetec.choros.wegame.model.WegameLeaderboard;
import com.nornetec.choros.wegame.model.WegameMessage;
import com.nornetec.choros.wegame.model.WegameProductItem;
import com.nornetec.choros.wegame.model.WegameProductsList;
import com.nornetec.choros.wegame.model.WegameState;
import com.nornetec.choros.wegame.model.WegameUserAsset;

import fi.iki.elonen.NanoWebSocketServer;

public interface WegameService {
    /**
     * Command names. Most have a message constant with the same value; getTicket, installDlc,
     * uninstallDlc and buyDlc have none.
     */
    String COMMAND_GETTICKET = "getTicket";
    String COMMAND_PRODUCTSLIST = "productsList";
    String COMMAND_ASSET = "asset";
    String COMMAND_BUYITEM = "buyItem";
    String COMMAND_USEITEM = "useItem";
    String COMMAND_INSTALL = "installDlc";
    String COMMAND_UNINSTALL = "uninstallDlc";
    String COMMAND_CHECKALLDLCSSTATEREADY = "dlcCheckAllDlcsStateReady";
    String COMMAND_DLCLIST = "dlcList";
    String COMMAND_DLCISOWNED = "dlcIsOwned";
    String COMMAND_DLCISINSTALLED = "dlcIsInstalled";
    String COMMAND_DLCINSTALL = "dlcInstall";
    String COMMAND_DLCUNINSTALL = "dlcUninstall";
    String COMMAND_BUYDLC = "buyDlc";
    String COMMAND_UPDATELEADERBOARD = "updateLeaderboard";
    String COMMAND_REQUESTLEADERBOARD = "requestLeaderboard";
    String COMMAND_RESUMEWEGAMETHREADS = "resumeWeGameThreads";
    String COMMAND_SUSPENDWEGAMETHREADS = "suspendWeGameThreads";
    String COMMAND_OPENWINDOW = "openWindow";

    /**
     * Message names. dlcCheckAllDlcsStateReady equals its command constant, so the value alone
     * does not tell the two apart. ticket, the three dlcInstall* progress names, quit and
     * choros_server_ok have no command counterpart.
     */
    String MESSAGE_TICKET = "ticket";
    String MESSAGE_CHECKALLDLCSSTATEREADY = "dlcCheckAllDlcsStateReady";
    String MESSAGE_DLCLIST = "dlcList";
    String MESSAGE_DLCISOWNED = "dlcIsOwned";
    String MESSAGE_DLCISINSTALLED = "dlcIsInstalled";
    String MESSAGE_DLCINSTALL = "dlcInstall";
    String MESSAGE_DLCINSTALLSTARTRESULT = "dlcInstallStartResult";
    String MESSAGE_DLCINSTALLPROGRESS = "dlcInstallProgress";
    String MESSAGE_DLCINSTALLFINISHED = "dlcInstallFinished";
    String MESSAGE_DLCUNINSTALL = "dlcUninstall";
    String MESSAGE_ASSET = "asset";
    String MESSAGE_BUYITEM = "buyItem";
    String MESSAGE_USEITEM = "useItem";
    String MESSAGE_UPDATELEADERBOARD = "updateLeaderboard";
    String MESSAGE_REQUESTLEADERBOARD = "requestLeaderboard";
    String MESSAGE_QUIT = "quit";
    String MESSAGE_PRODUCTSLIST = "productsList";
    String MESSAGE_SERVER_OK = "choros_server_ok";
    String MESSAGE_RESUMEWEGAMETHREADS = "resumeWeGameThreads";
    String MESSAGE_SUSPENDWEGAMETHREADS = "suspendWeGameThreads";
    String MESSAGE_OPENWINDOW = "openWindow";


    String getTicket();

    /**
     * Unlike dlcInstall, this takes a file path, and the caller passes the listener, socket and
     * request id on each call.
     */
    void installDlc(String dlcFilePath, WegameInstallListener listener, NanoWebSocketServer.WebSocket socket, long requestId);

    void uninstallDlc(String dlcFilePath, WegameInstallListener listener, NanoWebSocketServer.WebSocket socket, long requestId);

    WegameState getState();

    /**
     * Registers a listener separately from the per-call listener that installDlc and uninstallDlc
     * receive.
     */
    void setWegameStateListener(WegameInstallListener listener);

    InstallState getChopsInstallState(String sku);

    Version getVersion(String dlc);


    /**
     * Returns nothing despite its get prefix, so any result must reach the caller by some other
     * route; the same holds for getDlcIsOwned and getDlcIsInstalled.
     */
    void getCheckAllDlcsStateReady();

    WegameDlcList getDlcList();

    void getDlcIsOwned(WegameDlcId id);

    void getDlcIsInstalled(WegameDlcId id);

    /**
     * Returns a result object directly, unlike the void getDlcIsOwned and getDlcIsInstalled.
     */
    WegameDlcInstallResult dlcInstall(WegameDlcId id);

    WegameDlcUninstallResult dlcUninstall(WegameDlcId id);

    WegameMessage buyDlc(WegameDlcId id);


    /**
     * The methods from here to useItem return server-facing results, some as WegameMessage and one
     * as WegameProductsList.
     */
    WegameProductsList getProductsListFromServer();

    WegameMessage getAndUpdateAssetFromServer();

    WegameMessage buyItemContactingServer(WegameProductItem item);

    WegameMessage useItemContactingServer();

    WegameMessage usePerpetualLicenseContactingServer();

    WegameMessage useItem();

    WegameAsset getAsset();

    WegameUserAsset getUserAsset();

    /**
     * Pairs with suspendWeGameThreads; both have matching command and message names.
     */
    void resumeWeGameThreads();

    void suspendWeGameThreads();

    /**
     * Setter paired with isUsersLastRun below.
     */
    void setUsersLastRun(boolean value);

    boolean isUsersLastRun();

    WegameMessage updateLeaderboard(String leaderboardName, int score);

    /**
     * allowedCacheAgeSeconds is passed as an int limit on how old the leaderboard data may be.
     */
    WegameLeaderboard getLeaderboard(String leaderboardName, int allowedCacheAgeSeconds);

    void openStoreWindow();
}
