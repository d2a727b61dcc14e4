/*
 * Serves client-state requests arriving over a websocket: the constructor maps each route to a
 * handler, and each handler reads its inputs from the SocketRequest parameters. Handlers then call
 * the injected services or the static ApplicationData and usually answer with jsonResult, tagged
 * with a message type and the request's message id. Some handlers send no reply at all.
 * getDriveInfo stores fresh drive data in ApplicationData, and setDrive and setPath later read
 * that data back to record a selection. stateUpdated pushes the current client state without a
 * triggering request.
 */
package com.nornetec.choros.apis;

import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.FormatUtil;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.choros.model.DriveData;
import com.nornetec.choros.model.DriveInfo;
import com.nornetec.choros.model.state.ClientState;
import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.server.SocketRequest;
import com.nornetec.choros.service.ClientStateService;
import com.nornetec.choros.service.MessageService;
import com.nornetec.choros.service.SystemInfoService;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.ProcessUtil;
import com.google.common.collect.ImmutableList;

import fi.iki.elonen.NanoWebSocketServer;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ClientStateApi extends BaseApi {

    /**
     * These fields are injected by Spring after construction; the constructor only stores method
     * references, and the fields are read when a handler runs.
     */
    @Autowired
    private ClientStateService clientStateService;
    @Autowired
    private MessageService messageService;
    @Autowired
    private SystemInfoService systemInfoService;

    public ClientStateApi() {
        // Each route string is bound to a handler method reference through addApi.
        addApi(this::clientState, "/");
        addApi(this::resetSettings, "/reset");
        addApi(this::persistSettings, "/persist");
        addApi(this::enableHpet, "/enableHpet");
        addApi(this::disableHpet, "/disableHpet");
        addApi(this::setDrive, "/setDrive");
        addApi(this::setPath, "/setPath");
        addApi(this::ignoreMessageById, "/ignoreById");
        addApi(this::getDriveInfo, "/driveInfo");
        addApi(this::getDriveInfoForPath, "/driveInfoForPath");
        addApi(this::openFileExplorer, "/exploreFiles");
        addApi(this::checkInnabyRequirements, "/intelXessCheck");
    }

    public void clientState(
            NanoWebSocketServer.WebSocket socket,
            SocketRequest request,
            PathParamMap<String, Object> pathParams) {
        ClientState clientState = clientStateService.getClientState();
        jsonResult(socket, request.getMessageId(), ChorosMessageType.CLIENT_STATE, clientState);
    }

    public void persistSettings(
            NanoWebSocketServer.WebSocket socket,
            SocketRequest request,
            PathParamMap<String, Object> pathParams) {
        Map<String, Object> parameters = request.getParameters();
        // The parameter is serialized and then deserialized into SettingTemplate[] to turn the
        // loosely typed request data into typed settings.
        String json = JsonUtil.serialize(parameters.get("settings"));
        log.debug("persisting settings {}", json);
        ImmutableList<SettingTemplate> settings = ImmutableList.copyOf(JsonUtil.deserialize(json, SettingTemplate[].class));
        // The comparison must run before storeApplicationSettings, because afterwards the stored
        // settings already hold the new language and it would never differ.
        boolean languageChanged = !getLanguage(settings).equals(getLanguage(clientStateService.getClientState().getApplicationSettings()));
        clientStateService.storeApplicationSettings(settings);
        // A reply is sent only when the language changed; otherwise the request gets no answer.
        if (languageChanged) {
            jsonResult(socket, request.getMessageId(), ChorosMessageType.CLIENT_STATE, clientStateService.getClientState());
        }
    }

    public void openFileExplorer(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        Map<String, Object> parameters = request.getParameters();
        String path = (String) parameters.get("path");
        log.debug("exploring location {}", path);
        try {
            // The path is wrapped in quotes so that a path with spaces stays one argument.
            ProcessUtil.runProcess(String.format("explorer \"%s\"", path));
        } catch (Exception e) {
            // A failure to start the process is only logged, and no reply is sent either way.
            log.info("Can not run file explorer", e);
        }
    }

    public void checkInnabyRequirements(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        Map<String, Object> settings = (LinkedHashMap<String, Object>) request.getParameters().get("settings");
        // 2560 * 1440
        int pixels = 3686400;
        int workloadCount = 2;

        Optional<Map.Entry<String, Object>> sequenceLengthSetting = settings.entrySet().stream()
                .filter(e -> e.getKey().equals("FRAME_OUTPUT_SEQUENCE_LENGTH")).findFirst();
        // A missing sequence length counts as 0 frames; a present value must be an Integer or the
        // cast throws.
        long allFrames = sequenceLengthSetting.isPresent() ? (Integer) sequenceLengthSetting.get().getValue() : 0;

        long framesToSkip = 0;
        long framesToSave = allFrames - framesToSkip;
        // estimated size of one saved image
        long imageSizeBytes = Math.round(4.000040690104167 * pixels);
        // Two workloads are counted; with 100 frames this is 2 * 100 * imageSizeBytes.
        long spaceRequiredBytes = workloadCount * framesToSave * imageSizeBytes;

        long freeSpaceBytes = 0;
        Optional<Map.Entry<String, Object>> pathSetting = settings.entrySet().stream().filter(e -> e.getKey().equals("PATH")).findFirst();
        // Without a PATH setting, the JVM temp directory stands in as the image location.
        String path = pathSetting.isPresent() ? (String) pathSetting.get().getValue() : System.getProperty("java.io.tmpdir");
            // The first two characters give the drive root, for example "D:\\frames" gives "D:";
            // getUsableSpace returns 0 if that names no partition.
            File drive = new File(path.substring(0, 2));
            freeSpaceBytes = drive.getUsableSpace();

        double loadingTime = workloadCount * 40d / 60d;
        // Example with 100 frames: loading is 2 * 40 / 60 ≈ 1.33 and rendering is 2 * 100 / 60 ≈
        // 3.33.
        double renderingTime = 2l * allFrames * 1d / 60d;

        // Adding 0.5 before truncating rounds to the nearest minute, so 4.67 becomes 5.
        int totalTime = (int)(loadingTime + renderingTime + 0.5d);

        String status = "OK";
        // Zero required space, as when no frames are set, counts as an error before free space is
        // compared.
        if(spaceRequiredBytes == 0L) {
            status = "ERROR";
        } else if (freeSpaceBytes < spaceRequiredBytes) {
            status = "NOT_ENOUGH_DISK_SPACE";
        }

        Map<String, Object> message = new HashMap<String, Object>();
        message.put("estimatedRunTime", String.format("%d min", totalTime));
        message.put("estimatedDiskSpaceRequirement", FormatUtil.formatStorageSize(spaceRequiredBytes));
        message.put("freeDiskSpace", FormatUtil.formatStorageSize(freeSpaceBytes));
        message.put("imageLocation", path);
        message.put("status", status);


        jsonResult(socket, request.getMessageId(), ChorosMessageType.INTEL_XESS_CHECK_STATUS, message);
    }

    public void getDriveInfo(
            NanoWebSocketServer.WebSocket socket,
            SocketRequest request,
            PathParamMap<String, Object> pathParams) {
        DriveData driveData = systemInfoService.getDriveData();
        // The fresh data is kept in ApplicationData, where setDrive and setPath later select from
        // it.
        ApplicationData.setDriveData(driveData);
        jsonResult(socket, request.getMessageId(), ChorosMessageType.DRIVE_INFO, driveData);
    }

    public void getDriveInfoForPath(
            NanoWebSocketServer.WebSocket socket,
            SocketRequest request,
            PathParamMap<String, Object> pathParams) {
        String path = (String) request.getParameters().get("path");
        String regex = "([a-z]:)";
        Pattern pattern = Pattern.compile(regex);
        // Only the first two characters, lowercased, are tested, and the match must be exact:
        // "E:\\out" gives "e:", which matches, while a path starting "\\\\" or one shorter than
        // two characters does not.
        Matcher matcher = pattern.matcher(path.length() > 1 ? path.substring(0, 2).toLowerCase() : "");

        boolean isFixedPath = matcher.matches();

        DriveInfo foundDriveInfo = null;
        if (isFixedPath) {
            Optional<DriveInfo> driveInfo = systemInfoService.getDriveData().getDriveInfos().stream()
                    .filter(di -> di.getDriveLetter().substring(0, 1).equalsIgnoreCase(path.substring(0, 1)))
                    .findFirst();
            if (driveInfo.isPresent()) {
                foundDriveInfo = driveInfo.get();
            } else {
                // An unknown drive and a path without a drive letter both get the same placeholder
                // DriveInfo, with -1 and 0 in its numeric fields.
                foundDriveInfo = new DriveInfo(null, null, null, null, null, null, -1, null, 0, null, false, null);
            }
        }else {
            foundDriveInfo = new DriveInfo(null, null, null, null, null, null, -1, null, 0, null, false, null);
        }
        jsonResult(socket, request.getMessageId(), ChorosMessageType.SELECTED_DRIVE_INFO, foundDriveInfo);
    }

    public void resetSettings(
            NanoWebSocketServer.WebSocket socket,
            SocketRequest request,
            PathParamMap<String, Object> pathParams) {
        clientStateService.resetApplicationSettings();
        // After the reset, the resulting state is returned so the client can show the default
        // values.
        jsonResult(socket, request.getMessageId(), ChorosMessageType.CLIENT_STATE, clientStateService.getClientState());
    }

    public void enableHpet(
            NanoWebSocketServer.WebSocket socket,
            SocketRequest request,
            PathParamMap<String, Object> pathParams) {
       // Passes "--enable" to ApplicationData.openHpetHandler; no reply is sent.
       ApplicationData.openHpetHandler("--enable");
    }

    public void disableHpet(
            NanoWebSocketServer.WebSocket socket,
            SocketRequest request,
            PathParamMap<String, Object> pathParams) {
        ApplicationData.openHpetHandler("--disable");
    }

    public void stateUpdated() {
        // Message id 0 is used because this push answers no particular request.
        broadcastJsonResult(0, ChorosMessageType.CLIENT_STATE, clientStateService.getClientState());
    }

    public void ignoreMessageById(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        // The ignore list lives under the local app data folder, in "UL" and then the product
        // name.
        Path pathToIgnoredMessagesFile =
                Paths.get(ApplicationData.getLocalAppData(), "UL", ApplicationData.getProduct().getName(),
                        "ignored_messages.json");
        Map<String, Object> parameters = request.getParameters();
        String id = (String) parameters.get("id");
        messageService.addMessageToBeIgnored(id, pathToIgnoredMessagesFile);
        jsonResult(
                socket,
                request.getMessageId(),
                ChorosMessageType.IGNORED_MESSAGES_UPDATE,
                messageService.getIgnoredMessageIds(pathToIgnoredMessagesFile));
    }

    @Override public String toString() {
        return getClass().getName();
    }

    /**
     * Returns the string value of the first LANGUAGE setting, or "" if there is none, so two lists
     * with no language compare as unchanged.
     */
    private String getLanguage(Iterable<SettingTemplate> settings) {
        String settingValue = "";
        for (SettingTemplate setting : settings) {
            if (setting.getType() == SettingType.LANGUAGE) {
                settingValue = setting.getStringValue();
                break;
            }
        }
        return settingValue;
    }

    public void setDrive(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        Map<String, Object> parameters = request.getParameters();

        String serialNumber = (String) parameters.get("serialNumber");
        // The cast unboxes the value, so it must arrive as an Integer.
        int partitionNumber = (int) parameters.get("partitionNumber");

        // The selection goes through the drive data stored by getDriveInfo; an empty result only
        // leads to a log line, and no reply is sent in either case.
        Optional<DriveInfo> selectedDrive = ApplicationData.getDriveData().setSelectedDrive(serialNumber, partitionNumber);
        if(selectedDrive.isPresent()) {
            log.info("Selected drive {}", selectedDrive.get().toString());
        } else {
            log.info("Could not select drive [ {}, {} ], it does not exist", serialNumber, partitionNumber);
        }
    }

    public void setPath(NanoWebSocketServer.WebSocket socket, SocketRequest request, PathParamMap<String, Object> pathParams) {
        Map<String, Object> parameters = request.getParameters();

        String path = (String) parameters.get("path");
        if(path != null) {
            // A present path is recorded as the selection without any check; a missing one is only
            // logged.
            ApplicationData.getDriveData().setSelectedDrive(path);
            log.info("Selected path {}", path);
        } else {
            log.info("Set path: missing parameter");
        }
    }

}
