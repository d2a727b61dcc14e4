/*
 * Registers socket handlers that activate, release, report and fetch license keys, each replying
 * on the same socket with message id 0. Activation and release go through the license key service,
 * then refresh client settings from the overall license type and push the changed client state. A
 * failed validation sends the validation result instead. Key fetching asks the service for a
 * Steam-based key using the current Steam ticket and pushes client state whatever the outcome.
 */
package com.nornetec.choros.apis;

import com.nornetec.choros.model.license.LicenseClass;
import com.nornetec.choros.model.online.LicenseValidationResult;
import com.nornetec.choros.model.state.ClientState;
import com.nornetec.choros.model.state.LicenseState;
import com.nornetec.choros.model.type.ChorosMessageType;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.server.SocketRequest;
import com.nornetec.choros.service.ClientStateService;
import com.nornetec.choros.service.LicenseKeyService;
import com.nornetec.choros.service.ProductStateService;
import com.nornetec.choros.steam.service.SteamService;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.LicenseUtil;

import fi.iki.elonen.NanoWebSocketServer;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicenseApi extends BaseApi {

    @Autowired
    LicenseKeyService licenseKeyService;
    @Autowired
    ClientStateService clientStateService;
    @Autowired
    ProductStateService productStateService;
    @Autowired
    SteamService steamService;

    /**
     * Used only in register, to resend product state after a developer-license change.
     */
    @Autowired
    ProductStateApi productStateApi;

    @PostConstruct
    public void registerApi() {
        // In paths such as /{licenseKey:text}/register, each braced segment is bound as text under
        // its name in the path parameter map.
        addApi(this::status, "/status");
        addApi(this::register, "/{licenseKey:text}/register");
        addApi(this::unregister, "/{licenseClass:text}/{licenseKey:text}/unregister");
        addApi(this::getKey, "/{licenseClass:text}/getkey");
    }

    public void register(final NanoWebSocketServer.WebSocket webSocket, final SocketRequest socketRequest, final PathParamMap<String, Object> pathParams) {
        // A map without licenseKey gets a bad-request reply, and nothing is activated.
        if (!pathParams.containsKey("licenseKey")) {
            log.error("invalid license register request, licenseKey or licenseClass missing");
            badRequest(webSocket);
        } else {
            // Whitespace is trimmed before activation, so a pasted key with stray spaces still
            // matches.
            String licenseKey = ((String) pathParams.get("licenseKey")).trim();

            // Captured before activation so that a move away from developer licensing can be
            // detected afterwards.
            boolean wasDevKey = licenseKeyService.getOverallLicenseType() == LicenseType.DEVELOPER;

            // Only a scrambled form of the key is logged.
            log.trace("license register request for key {}", LicenseUtil.getScrambledMessage(licenseKey));
            String installationId = ApplicationData.getInstallationId();
            LicenseValidationResult validationResult = licenseKeyService.activateLicenseKey(licenseKey, installationId);

            if (validationResult.isValid()) {
                // Settings are updated before the client state is read, so the pushed state
                // reflects the new license.
                clientStateService.updateSettingsByLicenseType(licenseKeyService.getOverallLicenseType());

                ClientState newClientState = clientStateService.getClientState().change(licenseKeyService.getLicenseState());
                jsonResult(webSocket, 0, ChorosMessageType.CLIENT_STATE, newClientState);

                LicenseType licenseType = licenseKeyService.getOverallLicenseType();
                // Product state is resent whenever developer licensing applies before or after.
                // For example, developer before and any other type after still triggers it, while
                // a change between two non-developer types does not.
                if (wasDevKey || licenseType == LicenseType.DEVELOPER) {
                    jsonResult(webSocket, 0, ChorosMessageType.PRODUCT_STATE, productStateApi.getProductState());
                }

            } else {
                // On an invalid key the client state is left alone, and the client receives the
                // validation result to show why.
                jsonResult(webSocket, 0, ChorosMessageType.LICENSE_VALIDATION, validationResult);
            }
        }
    }

    public void unregister(final NanoWebSocketServer.WebSocket socket, final SocketRequest socketRequest,
            final PathParamMap<String, Object> pathParams) {
        String installationId = ApplicationData.getInstallationId();
        // Stays null when the segment is missing or is not an exact enum constant name, since
        // valueOf is case-sensitive.
        LicenseClass licenseClass = null;
        if (pathParams.containsKey("licenseClass")) {
            try {
                licenseClass = LicenseClass.valueOf((String) pathParams.get("licenseClass"));
            } catch (Exception e) {
                log.error("could not parse license class from value {}",
                        LicenseUtil.getScrambledMessage(pathParams.get("licenseKey").toString()));
            }
        }
        String licenseKey = (String) pathParams.get("licenseKey");

        log.trace("license unregister request for key {}", LicenseUtil.getScrambledMessage(licenseKey));

        LicenseValidationResult validationResult = null;

        // APPLICATION releases every license type the service lists, looking up each type's class
        // and stored key and ignoring the key in the path. Only the last result is kept for the
        // check below.
        if (licenseClass == LicenseClass.APPLICATION) {
            for (LicenseType licenseType : licenseKeyService.getLicenseTypes()) {
                LicenseClass lc = licenseKeyService.getLicenseClassFromType(licenseType);
                String key = licenseKeyService.getLicenseKey(lc);
                validationResult = licenseKeyService.unregisterKey(lc, key, installationId);
            }
        } else {
            // Any other class, including null from a failed parse, releases only the key given in
            // the path.
            validationResult = licenseKeyService.unregisterKey(licenseClass, licenseKey, installationId);
        }
        
        // Same success and failure handling as register, without the developer product-state
        // check.
        if (validationResult.isValid()) {
            clientStateService.updateSettingsByLicenseType(licenseKeyService.getOverallLicenseType());

            ClientState newClientState = clientStateService.getClientState().change(licenseKeyService.getLicenseState());
            jsonResult(socket, 0, ChorosMessageType.CLIENT_STATE, newClientState);

        } else {
            jsonResult(socket, 0, ChorosMessageType.LICENSE_VALIDATION, validationResult);
        }
    }

    public void status(final NanoWebSocketServer.WebSocket socket, final SocketRequest socketRequest,
            final PathParamMap<String, Object> pathParams) {
        // Reports the current license state as the service holds it, without changing anything.
        LicenseState licenseState = licenseKeyService.getLicenseState();
        jsonResult(socket, 0, ChorosMessageType.LICENSE_STATE, licenseState);
    }

    public void getKey(final NanoWebSocketServer.WebSocket socket, final SocketRequest socketRequest,
            final PathParamMap<String, Object> pathParams) {

        // A missing or unknown class leaves null, which is still passed to the service.
        LicenseClass licenseClass = null;
        if (pathParams.containsKey("licenseClass")) {
            try {
                licenseClass = LicenseClass.valueOf((String) pathParams.get("licenseClass"));
            } catch (Exception e) {
                log.error("could not parse license class from value {}", pathParams.get("licenseClass"));
            }
        }

        log.debug("new {} licensekey request", licenseClass);
        // A fresh ticket is fetched on every request, and the installation flag tells the service
        // whether this runs as a Steam install. The boolean result is only logged.
        boolean updated = licenseKeyService.getOrCreateSteamKey(licenseClass, steamService.getTicket(), ApplicationData.isSteamInstallation());
        log.debug("new key was received = {}", updated);

        // Client state is pushed whether or not a new key arrived.
        ClientState newClientState = clientStateService.getClientState().change(licenseKeyService.getLicenseState());
        jsonResult(socket, 0, ChorosMessageType.CLIENT_STATE, newClientState);
    }
}
