/*
 * Declares a service that hands out a ticket, installs and uninstalls DLCs by app id, and reports
 * state, install state, versions and whether an achievement is reached. The string constants pair
 * each command name with the name of its reply, e.g. getTicket is answered by ticket.
 */
package com.nornetec.choros.steam.service;

import com.nornetec.arielle.model.Version;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.choros.service.SteamInstallListener;
import com.nornetec.choros.steam.model.SteamState;

import fi.iki.elonen.NanoWebSocketServer;

public interface SteamService {
    /**
     * Command names
     */
    String COMMAND_GETTICKET = "getTicket";
    String COMMAND_INSTALL = "installDlc";
    String COMMAND_UNINSTALL = "uninstallDlc";
    String COMMAND_GETDLCS = "getDlcs";
    String COMMAND_GETPROGRESS = "getProgress";
    
    /**
     * Response names
     */
    String MESSAGE_TICKET = "ticket";
    String MESSAGE_INSTALLED = "installed";
    String MESSAGE_UNINSTALLED = "uninstalled";
    String MESSAGE_DLCS = "dlcs";
    String MESSAGE_PROGRESS = "progress";

    /**
     * The achievements pair is declared apart from the groups above but follows the same pairing,
     * getAchievements answered by achievements.
     */
    String COMMAND_GETACHIEVEMENTS = "getAchievements";
    String MESSAGE_ACHIEVEMENTS = "achievements";
    
    public String getTicket();
    /**
     * Install and uninstall return void, so any outcome can only reach the caller through the
     * listener or the websocket passed in.
     */
    public void installDlc(String appId, SteamInstallListener listener, NanoWebSocketServer.WebSocket caller, long callId);
    public void uninstallDlc(String appId, SteamInstallListener listener, NanoWebSocketServer.WebSocket caller, long callId);
    public SteamState getState();
    public void setSteamStateListener(SteamInstallListener listener);
    public void setGettingDlc(String dlcName, String messageForChops);
    public InstallState getChopsInstallState(String productId);
    public Version getVersion(String productId);
    public Version getInstalledVersion(String productId);
    public boolean getIsAchievedById(Integer achievementId);
}
