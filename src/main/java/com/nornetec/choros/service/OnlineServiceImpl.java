/*
 * Talks to a results and licensing web server. It builds GET and POST requests from a base URL and
 * sends them with HttpURLConnection, wrapping each outcome in an OnlineResult inside a
 * call-specific result object. Each endpoint URL is baseUrl plus a path template, and createUrl
 * then appends whitelisted, URL-encoded parameters. Three low-level helpers do the network work:
 * doGet reads a text or byte body, the stream variant of writeToConnection sends a multipart file
 * upload, and the string variant posts a JSON body. URL and I/O failures are mostly caught and
 * turned into ERROR results instead of being thrown, so callers check the status. baseUrl and
 * licenseValidatorUrl are the shared state, and useServerSetting may replace both once after the
 * bean is built.
 */
package com.nornetec.choros.service;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.choros.model.ApiContext;
import com.nornetec.choros.model.license.LicenseClass;
import com.nornetec.choros.model.online.AchievementSubmitResult;
import com.nornetec.choros.model.online.LicenseCreationResult;
import com.nornetec.choros.model.online.LicenseCreationStatus;
import com.nornetec.choros.model.online.LicenseValidationResult;
import com.nornetec.choros.model.online.LicenseValidationWrapper;
import com.nornetec.choros.model.online.OnlineResult;
import com.nornetec.choros.model.online.OnlineStatusType;
import com.nornetec.choros.model.online.UrlParameter;
import com.nornetec.choros.model.online.UrlParameterType;
import com.nornetec.choros.model.online.VersionCheckResult;
import com.nornetec.choros.model.online.proxycon.SteamAchievementType;
import com.nornetec.choros.model.online.resultvalidation.MonitoringDataResult;
import com.nornetec.choros.model.online.resultvalidation.ResultValidationResponse;
import com.nornetec.choros.model.online.resultvalidation.ResultValidationResult;
import com.nornetec.choros.util.ApplicationData;
import com.nornetec.choros.util.ParserUtil;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service("onlineService")
public class OnlineServiceImpl implements OnlineService {

    public static final String PRODUCTION_URL = "https://www.benchmark-results.example/";
    public static final String DEVELOPMENT_URL = "http://dev.benchmark-results.example/";
    public static final String LOCAL_URL = "http://localhost:8800/";
    /**
     * In milliseconds and applied separately as connect and read timeout, so a call can wait up to
     * 60 s to connect and another 60 s on each blocking read.
     */
    public static final int HTTP_TIMEOUT = 60000;
    /** System property read at start: a base URL (e.g. http://127.0.0.1:8800/) that replaces every host this service calls. */
    public static final String SERVER_PROPERTY = "online.server";
    /**
     * Appended to the base URL only when the server property is set; otherwise licenseValidatorUrl
     * keeps its preset host.
     */
    private static final String LICENSE_VALIDATOR_PATH = "prod/LicenseValidator";
    private static final Logger logger = LoggerFactory.getLogger(OnlineServiceImpl.class);
    /**
     * Most %s templates below take the product short name from ApplicationData. The achievement
     * path takes the achievement type name instead, and the two monitoring paths take an integer
     * id through %d. No path has a leading slash because baseUrl keeps a trailing one.
     */
    private static final String RESULT_VALIDATION_URL = "proxycon/api/v0001/%s/benchmarkRun";
    private static final String RESULT_SUBMIT_URL = "receiver/%s";
    private static final String RESULT_ACHIEVEMENT_URL = "achievements/add/%s";
    private static final String LICENSE_VALIDATION_URL = "messaging/%s/activate_key_new";
    private static final String VERSION_CHECK_URL = "messaging/%s/application_update";
    private static final String TIME_SPY_LICENSE_FETCH_URL = "messaging/%s/fetch_time_spy_key";
    private static final String PORT_ROYAL_LICENSE_FETCH_URL = "messaging/%s/fetch_port_royal_key";
    private static final String STORAGE_LICENSE_FETCH_URL = "messaging/%s/fetch_storage_key";
    private static final String SPEED_WAY_LICENSE_FETCH_URL = "messaging/%s/fetch_speed_way_key";
    private static final String MONITORING_DATA_BY_BENCHMARK_DOWNLOAD_URL = "proxycon/result/monitoringdata/%d";
    private static final String MONITORING_DATA_BY_RESULT_DOWNLOAD_URL = "proxycon/result/monitoringdata/sw/%d";
    /**
     * Pieces of the multipart body: the part opens with "--*****" plus CRLF and the body closes
     * with "--*****--" plus CRLF, matching the boundary named in the Content-Type header.
     */
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final String BOUNDARY = "*****";
    /**
     * Caps each chunk copied from the upload stream to the connection at 1 MiB.
     */
    private static final int MAX_BUFFER_SIZE = 1024 * 1024;
    /**
     * Whitelist of the parameter types createUrl keeps for the result validation GET; any other
     * parameter in the caller's list is dropped from that URL.
     */
    private static final ImmutableList<UrlParameterType> VALIDATION_PARAMETERS = ImmutableList.of(UrlParameterType
            .RESULT_UUID, UrlParameterType.STEAM_AUTH_TICKET, UrlParameterType.WEGAME_ID, UrlParameterType
            .LOCALE);
    /**
     * Whitelist for the result upload URL. RESULT_UUID is not in it, so the upload URL never
     * carries the UUID.
     */
    private static final ImmutableList<UrlParameterType> SUBMIT_PARAMETERS = ImmutableList.of(UrlParameterType.HIDE,
            UrlParameterType.STEAM_AUTH_TICKET, UrlParameterType.WEGAME_ID, UrlParameterType.NAME,
            UrlParameterType.KEY, UrlParameterType.LOCALE);
    /**
     * Whitelist for the achievement POST URL.
     */
    private static final ImmutableList<UrlParameterType> ACHIEVEMENT_PARAMETERS = ImmutableList.of(UrlParameterType
            .STEAM_AUTH_TICKET, UrlParameterType.RESULT_UUID, UrlParameterType.TEST_TYPE);
    /**
     * Must end with "/" because every path is concatenated directly onto it.
     */
    private String baseUrl = "https://www.benchmark-results.example/";
    /**
     * Target of the JSON license check in validateKey(Product, ...). Only useServerSetting
     * rewrites it; setBaseUrl does not.
     */
    private String licenseValidatorUrl = "https://YOUR_API_ID.execute-api.us-west-2.amazonaws.com/" + LICENSE_VALIDATOR_PATH;

    @PostConstruct
    public void useServerSetting() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            setBaseUrl(server.endsWith("/") ? server : server + "/");
            licenseValidatorUrl = baseUrl + LICENSE_VALIDATOR_PATH;
        }
    }

    /**
     * Runs on a Spring task executor, so the caller returns at once and gets the outcome only
     * through the listener. It first asks whether the server already knows the result. Only when
     * that check is ERROR does it upload the stream and then, if the upload parsed as "ok", check
     * again. If the first check succeeds, the stream is neither read nor closed here, so the
     * caller still owns it.
     */
    @Override
    @Async
    public void submitResult(InputStream inputStream, List<UrlParameter> parameters, ResultValidationListener listener,
            ApiContext apiContext) {
        ResultValidationResult result = validateResult(parameters);
        if (result.getOnlineResult().getStatus() == OnlineStatusType.ERROR) {
            result = postResult(inputStream, parameters);
            if (postWasSuccess(result.getOnlineResult())) {
                result = validateResult(parameters);
            }
        }
        // With a null listener the result is computed and then discarded.
        if (listener != null) {
            listener.resultValidated(apiContext, result);
        }
    }

    @Override
    @Async
    public AchievementSubmitResult submitAchievement(SteamAchievementType type, List<UrlParameter> parameters) {
        return postAchievement(type.name(), parameters);
    }

    /**
     * Success needs both a transport-level OK and a status of "ok" parsed from the XML body. An
     * exchange that completed but reported any other status counts as failure, so the revalidation
     * is skipped.
     */
    private boolean postWasSuccess(OnlineResult onlineResult) {
        return onlineResult.getStatus() == OnlineStatusType.OK
                && ParserUtil.parseStatusFromXmlResponse(onlineResult.getResponse())
                        .equals("ok");
    }

    @Override
    public MonitoringDataResult downloadMonitoringDataByBenchmark(int benchmarkRunId) {
        String url = baseUrl + String.format(MONITORING_DATA_BY_BENCHMARK_DOWNLOAD_URL, benchmarkRunId);
        return downloadMonitoringData(url);
    }

    @Override
    public MonitoringDataResult downloadMonitoringDataByResult(int resultId) {
        String url = baseUrl + String.format(MONITORING_DATA_BY_RESULT_DOWNLOAD_URL, resultId);
        return downloadMonitoringData(url);
    }

    /**
     * Shared by both download methods. content stays null unless the GET succeeded, so a malformed
     * URL or a failed GET yields null content with an ERROR OnlineResult. readAsBytes is true, so
     * the body is kept as raw bytes instead of being decoded as UTF-8 text.
     */
    private MonitoringDataResult downloadMonitoringData(String url) {
        OnlineResult onlineResult = null;
        URL urlObj = null;
        byte[] content = null;
        logger.debug("downloading monitoring data with url {}", url);
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException mue) {
            logger.error("url not valid", mue);
            onlineResult = new OnlineResult(OnlineStatusType.ERROR, mue.getMessage());
        }
        if (urlObj != null) {
            onlineResult = doGet(urlObj, false, true);
            if (onlineResult.getStatus() == OnlineStatusType.OK) {
                content = onlineResult.getByteResponse();
            }
        }
        return new MonitoringDataResult(content, onlineResult);
    }

    /**
     * Runs the same validate, upload, revalidate sequence as submitResult, but on the calling
     * thread, and returns the result. Unlike submitResult, it revalidates after any
     * transport-level OK upload without checking the XML status.
     */
    @Override
    public ResultValidationResult submitResultSynchronized(InputStream inputStream, List<UrlParameter> parameters) {
        ResultValidationResult result = validateResult(parameters);
        if (result.getOnlineResult().getStatus() == OnlineStatusType.ERROR) {
            result = postResult(inputStream, parameters);
            if (result.getOnlineResult().getStatus() == OnlineStatusType.OK) {
                result = validateResult(parameters);
            }
        }
        return result;
    }

    @Override
    public ResultValidationResult validateResult(List<UrlParameter> parameters) {
        // null when no RESULT_UUID parameter is present; it is passed through to the result
        // unchanged.
        String resultUuid = getUrlParameter(parameters, UrlParameterType.RESULT_UUID);
        String url = createUrl(baseUrl + String.format(RESULT_VALIDATION_URL, ApplicationData
                .getProduct().getShortName()), parameters, VALIDATION_PARAMETERS);
        OnlineResult onlineResult = null;
        URL urlObj = null;
        // Stays empty when the URL is malformed, the GET fails or the body deserializes to null.
        String landingUrl = "";
        logger.debug("validating result with url {}", url);
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException mue) {
            logger.error("url not valid", mue);
            onlineResult = new OnlineResult(OnlineStatusType.ERROR, mue.getMessage());
        }
        ResultValidationResponse validationResponse = null;
        if (urlObj != null) {
            // show404Error is false, so a 404 (the server does not know this result) is not logged
            // as an error, though it still yields an ERROR status.
            onlineResult = doGet(urlObj, false, false);
            if (onlineResult.getStatus() == OnlineStatusType.OK) {
                validationResponse = JsonUtil.deserialize(onlineResult.getResponse(),
                        ResultValidationResponse.class);
                // A body that deserializes to null becomes an ERROR, which makes the submit
                // methods go on to upload.
                if (validationResponse == null) {
                    onlineResult = new OnlineResult(OnlineStatusType.ERROR, "Result not found");
                } else {
                    landingUrl = validationResponse.getLandingUri();
                }
            }
        }
        return new ResultValidationResult(onlineResult, resultUuid, landingUrl, validationResponse);
    }

    @Override
    public LicenseValidationResult validateKey(String licenseKey, List<UrlParameter> parameters) {
        LicenseValidationResult result = new LicenseValidationResult();
        OnlineResult onlineResult = null;
        URL urlObj = null;
        String url = createUrl(baseUrl + String.format(LICENSE_VALIDATION_URL, ApplicationData
                .getProduct().getShortName()), parameters, null);
        logger.debug("validating licensekey with url {}", url);
        try {
            urlObj = new URL(url);
            onlineResult = doGet(urlObj, true, false);
            ParserUtil.parseLicenseValidation(result, onlineResult.getResponse());
        } catch (Exception mue) {
            logger.error("Problem with online validation: {}", mue.getMessage());
            onlineResult = new OnlineResult(OnlineStatusType.ERROR, mue.getMessage());
        }
        result.setOnlineResult(onlineResult);
        return result;
    }

    @Override
    public LicenseValidationResult validateKey(Product product, String licenseKey, String installId) {
        LicenseValidationResult result = new LicenseValidationResult();
        OnlineResult onlineResult = null;
        URL urlObj = null;
        String url = licenseValidatorUrl;
        logger.debug("validating licensekey with url {}", url);
        try {
            urlObj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            // The key is URL-encoded before it goes inside the JSON string, e.g. "AB+C/1" becomes
            // "AB%2BC%2F1". The product short name and install id are inserted unchanged.
            String requestBody = String.format("{ \"product\": \"%s\"," +
                    "\"key\": \"%s\"," +
                    "\"installid\": \"%s\" }",
                    product.getShortName(), URLEncoder.encode(licenseKey, "UTF-8"), installId);
            // licenseHandling is true, so the helper unwraps the JSON reply before
            // parseLicenseValidation reads it.
            onlineResult = writeToConnection(connection, requestBody, true);
            ParserUtil.parseLicenseValidation(result, onlineResult.getResponse());
        } catch (Exception mue) {
            logger.error("Problem with online validation: {}", mue.getMessage());
            onlineResult = new OnlineResult(OnlineStatusType.ERROR, mue.getMessage());
        }
        result.setOnlineResult(onlineResult);
        return result;
    }

    @Override
    public VersionCheckResult checkApplicationUpdate(List<UrlParameter> parameters) {
        VersionCheckResult result = new VersionCheckResult();
        OnlineResult onlineResult = null;
        URL urlObj = null;
        String url = createUrl(baseUrl + String.format(VERSION_CHECK_URL, ApplicationData
                .getProduct().getShortName()), parameters, null);
        logger.debug("checking software versions with url {}", url);
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException mue) {
            logger.error("url not valid", mue);
            onlineResult = new OnlineResult(OnlineStatusType.ERROR, mue.getMessage());
        }

        if (urlObj != null) {
            onlineResult = doGet(urlObj, true, false);
            ParserUtil.parseVersionCheckData(result, onlineResult.getResponse());
        }
        result.setOnlineResult(onlineResult);
        return result;
    }

    @Override
    public boolean openUrl(String url) {
        boolean success = false;
        URI uri = null;
        logger.debug("opening in browser {}", url);
        try {
            uri = new URI(url);
        } catch (URISyntaxException use) {
            logger.error("url not valid", use);
        }
        if (uri != null && Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                try {
                    desktop.browse(uri);
                    logger.debug("opened url in browser");
                    success = true;
                } catch (IOException ioe) {
                    logger.error("could not open url", ioe);
                }
            }
        }
        return success;
    }

    @Override
    public LicenseCreationResult getTimeSpyKey(String authenticationTicket) {
        // The four key-fetch methods differ only in their path. The empty parameter list makes
        // createUrl return base plus path with no query string, and the authentication ticket
        // travels as the POST body, not in the URL.
        String url = createUrl(baseUrl + String.format(TIME_SPY_LICENSE_FETCH_URL, ApplicationData
                .getProduct().getShortName()), new ArrayList<UrlParameter>(), null);
        logger.debug("getting time spy key with url {}", url);
        return getLicenseKey(authenticationTicket, url);
    }

    @Override
    public LicenseCreationResult getPortRoyalKey(String authenticationTicket) {
        String url = createUrl(baseUrl + String.format(PORT_ROYAL_LICENSE_FETCH_URL, ApplicationData
                .getProduct().getShortName()), new ArrayList<UrlParameter>(), null);
        logger.debug("getting port royal key with url {}", url);
        return getLicenseKey(authenticationTicket, url);
    }

    @Override
    public LicenseCreationResult getStorageKey(String authenticationTicket) {
        String url = createUrl(baseUrl + String.format(STORAGE_LICENSE_FETCH_URL, ApplicationData
                .getProduct().getShortName()), new ArrayList<UrlParameter>(), null);
        logger.debug("getting storage key with url {}", url);
        return getLicenseKey(authenticationTicket, url);
    }

    @Override
    public LicenseCreationResult getSpeedWayKey(String authenticationTicket) {
        String url = createUrl(baseUrl + String.format(SPEED_WAY_LICENSE_FETCH_URL, ApplicationData
                .getProduct().getShortName()), new ArrayList<UrlParameter>(), null);
        logger.debug("getting speed way key with url {}", url);
        return getLicenseKey(authenticationTicket, url);
    }

    /**
     * Posts the ticket and deserializes the JSON reply into a LicenseCreationResult. If opening
     * the connection throws, onlineResult stays null and the resulting NullPointerException from
     * getResponse lands in the catch below. Any deserialization failure also ends there, giving an
     * ERROR result with an empty key and the same fixed license class whichever fetch method
     * called.
     */
    private LicenseCreationResult getLicenseKey(String authenticationTicket, String url) {
        OnlineResult onlineResult = null;
        URL urlObj = null;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException mue) {
            logger.error("url not valid", mue);
            onlineResult = new OnlineResult(OnlineStatusType.ERROR, mue.getMessage());
        }

        if (urlObj != null) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) urlObj.openConnection();
                // licenseHandling is false, so the raw reply text is kept for JSON
                // deserialization.
                onlineResult = writeToConnection(connection, authenticationTicket, false);
            } catch (IOException ioe) {
                logger.error("could not get new key", ioe);
            }
        }

        LicenseCreationResult result = null;
        try {
            result = JsonUtil.deserialize(onlineResult.getResponse(), LicenseCreationResult.class);
        }
        catch (Exception e) {
            result = new LicenseCreationResult();
            result.setLicenseKey("");
            result.setLicenseClass(LicenseClass.TIME_SPY);
            result.setStatus(LicenseCreationStatus.ERROR);
        }
        return result;
    }

    /**
     * Changes only baseUrl; licenseValidatorUrl keeps its value. The argument should end with "/"
     * because paths are appended directly.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Uploads the result archive as multipart form data. The returned result has an empty UUID and
     * no validation response; callers use its OnlineResult, and the landing URL is parsed from the
     * XML reply. With a null stream nothing is sent, and onlineResult stays null unless the URL
     * was malformed.
     */
    private ResultValidationResult postResult(InputStream inputStream, List<UrlParameter> parameters) {
        OnlineResult onlineResult = null;
        String url = createUrl(baseUrl + String.format(RESULT_SUBMIT_URL, ApplicationData.getProduct()
                .getShortName()), parameters, SUBMIT_PARAMETERS);
        URL urlObj = null;
        String landingUrl = null;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException mue) {
            logger.error("url not valid", mue);
            onlineResult = new OnlineResult(OnlineStatusType.ERROR, mue.getMessage());
        }
        if (inputStream != null && urlObj != null) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) urlObj.openConnection();
            } catch (IOException ioe) {
                logger.error("could not open connection", ioe);
                onlineResult = new OnlineResult(OnlineStatusType.ERROR, ioe.getMessage());
            }

            if (connection != null) {
                try {
                    onlineResult = writeToConnection(inputStream, connection);
                    landingUrl = ParserUtil.parseLandingUrlFromXmlResponse(onlineResult.getResponse());
                } catch (IOException ioe) {
                    logger.error("connection error", ioe);
                    onlineResult = new OnlineResult(OnlineStatusType.ERROR, ioe.getMessage());
                }
            }
            // The stream is closed here whether or not the upload succeeded, so the caller must
            // not reuse it after a post.
            try {
                inputStream.close();
            } catch (IOException ioe) {
                logger.error("could not close stream", ioe);
            }
        }
        return new ResultValidationResult(onlineResult, "", landingUrl, null);
    }

    /**
     * type becomes a path segment without encoding. response defaults to "FAILURE" and is replaced
     * by the server's reply text only when the exchange completes.
     */
    private AchievementSubmitResult postAchievement(String type, List<UrlParameter> parameters) {
        OnlineResult onlineResult = null;
        String url = createUrl(baseUrl + String.format(RESULT_ACHIEVEMENT_URL, type), parameters,
                ACHIEVEMENT_PARAMETERS);
        URL urlObj = null;
        String response = "FAILURE";
        logger.trace("achievements submit url is " + url);
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException mue) {
            logger.error("Achievement submit: url not valid", mue);
            onlineResult = new OnlineResult(OnlineStatusType.ERROR, mue.getMessage());
        }

        // An empty body: the multipart helper copies nothing and sends only the part header and
        // boundaries.
        InputStream inputStream = new ByteArrayInputStream("".getBytes(Charsets.UTF_8));

        if (inputStream != null && urlObj != null) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) urlObj.openConnection();
            } catch (IOException ioe) {
                logger.error("could not open connection", ioe);
                onlineResult = new OnlineResult(OnlineStatusType.ERROR, ioe.getMessage());
            }

            if (connection != null) {
                try {
                    onlineResult = writeToConnection(inputStream, connection);
                    response = onlineResult.getResponse();
                } catch (IOException ioe) {
                    logger.error("connection error", ioe);
                    onlineResult = new OnlineResult(OnlineStatusType.ERROR, ioe.getMessage());
                }
            }
            try {
                inputStream.close();
            } catch (IOException ioe) {
                logger.error("could not close stream", ioe);
            }
        }
        return new AchievementSubmitResult(onlineResult, response);
    }

    /**
     * Joins lines with their terminators removed, so a body "a\nb" becomes "ab". For an HTTP
     * status of 400 or above, getInputStream throws IOException, which propagates to the caller.
     */
    private String readResponse(HttpURLConnection connection) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                "UTF-8"));
        StringBuffer response = new StringBuffer();
        String inputLine;
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException ioe) {
                logger.error("could not close stream", ioe);
            }
        }
        return response.toString();
    }

    /**
     * Reads the whole stream with commons-io and does no charset conversion.
     */
    private byte[] readByteResponse(HttpURLConnection connection) throws IOException {
        byte[] content = IOUtils.toByteArray(connection.getInputStream());
        connection.getInputStream().close();
        return content;
    }

    /**
     * The status is OK only when the body was read, which with HttpURLConnection means a status
     * below 400; otherwise it is ERROR with the exception message. httpStatus is the real code
     * when one was obtained, 0 when none was, and 503 after a socket timeout. If openConnection
     * throws, no HTTP status is set.
     */
    private OnlineResult doGet(URL urlObj, boolean show404Error, boolean readAsBytes) {
        OnlineResult result = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) urlObj.openConnection();
        } catch (IOException ioe) {
            logger.error("could not open connection", ioe);
            result = new OnlineResult(OnlineStatusType.ERROR, ioe.getMessage());
        }
        if (connection != null) {
            // The timeouts must be set before getResponseCode, which is the call that connects and
            // sends the GET.
            connection.setConnectTimeout(HTTP_TIMEOUT);
            connection.setReadTimeout(HTTP_TIMEOUT);
            int responseCode = 0;
            try {
                responseCode = connection.getResponseCode();
                logger.debug("response code: {}", responseCode);
                result = new OnlineResult(OnlineStatusType.OK, "");
                if (!readAsBytes) {
                    String response = readResponse(connection);
                    logger.debug("response: {}", response);
                    result.setResponse(response);
                } else {
                    byte[] response = readByteResponse(connection);
                    logger.debug("response length is: {}", response != null ? response.length : 0);
                    result.setByteResponse(response);
                }
            } catch (IOException ioe) {
                // A timeout may come from getResponseCode, leaving responseCode at 0, or from the
                // body read. Either way it is reported to callers as 503.
                if (ioe instanceof SocketTimeoutException) {
                    responseCode = 503;
                }
                // Only logging depends on show404Error; a 404 still produces an ERROR result.
                if (responseCode != 404 || show404Error) {
                    logger.error("connection error: {}", ioe.getMessage());
                }
                result = new OnlineResult(OnlineStatusType.ERROR, ioe.getMessage());
            }
            result.setHttpStatus(responseCode);
        }
        return result;
    }

    /**
     * Sends the stream as one multipart part named "upfile" with the file name result.zip. All
     * request properties must be set before getOutputStream, which opens the request. Each read is
     * sized from available(): with 2.5 MiB available, it writes 1 MiB, 1 MiB and 0.5 MiB, then
     * available() is 0, the zero-length read returns 0 or -1 and the loop ends. A stream reporting
     * 0 available at the start sends an empty part.
     */
    private OnlineResult writeToConnection(InputStream inputStream, HttpURLConnection connection)
            throws IOException {
        OnlineResult onlineResult = null;
        if (inputStream != null && connection != null) {
            DataOutputStream outputStream = null;
            try {
                connection.setConnectTimeout(HTTP_TIMEOUT);
                connection.setReadTimeout(HTTP_TIMEOUT);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
                outputStream.writeBytes(
                        "Content-Disposition: form-data; name=\"upfile\";filename=\"result.zip\"" + LINE_END);
                outputStream.writeBytes(LINE_END);
                int bytesAvailable = inputStream.available();
                int bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = inputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    bytesAvailable = inputStream.available();
                    bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                    bytesRead = inputStream.read(buffer, 0, bufferSize);
                }
                outputStream.writeBytes(LINE_END);
                outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
                // getResponseCode finishes sending the request and waits for the reply, so the
                // flush and close below run after the exchange is over.
                int responseCode = connection.getResponseCode();
                String responseMessage = connection.getResponseMessage();
                logger.debug("server response: {}, {}", responseCode, responseMessage);
                String responseJson = readResponse(connection);
                // The second argument is the HTTP reason phrase. The body read above is stored
                // separately through setResponse.
                onlineResult = new OnlineResult(OnlineStatusType.OK, responseMessage);
                onlineResult.setHttpStatus(responseCode);
                onlineResult.setResponse(responseJson);
                outputStream.flush();
                outputStream.close();
            } catch (IOException ioe) {
                logger.error("connection error", ioe);
                onlineResult = new OnlineResult(OnlineStatusType.ERROR, ioe.getMessage());
            }
        }
        return onlineResult;
    }

    /**
     * Posts requestBody as JSON with the same timeouts and keep-alive setting as the multipart
     * variant. With licenseHandling set, the stored response is the output of
     * parseLicenseValidationResponse rather than the raw reply.
     */
    private OnlineResult writeToConnection(HttpURLConnection connection, String requestBody, boolean licenseHandling)
            throws IOException {
        OnlineResult onlineResult = null;
        if (connection != null) {
            DataOutputStream outputStream = null;
            try {
                connection.setConnectTimeout(HTTP_TIMEOUT);
                connection.setReadTimeout(HTTP_TIMEOUT);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Length", Integer.toString(requestBody.length()));
                connection.addRequestProperty("Content-Type", "application/json");

                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.write(requestBody.getBytes("UTF-8"));

                int responseCode = connection.getResponseCode();
                String responseMessage = connection.getResponseMessage();
                logger.debug("server response: {}, {}", responseCode, responseMessage);
                String response = readResponse(connection);
                onlineResult = new OnlineResult(OnlineStatusType.OK, responseMessage);
                onlineResult.setHttpStatus(responseCode);
                onlineResult.setResponse(licenseHandling ? parseLicenseValidationResponse(response) : response);
                outputStream.flush();
                outputStream.close();
            } catch (IOException ioe) {
                logger.error("connection error", ioe);
                onlineResult = new OnlineResult(OnlineStatusType.ERROR, ioe.getMessage());
            }
        }
        return onlineResult;
    }

    /**
     * Expects a JSON wrapper whose message holds the validator's answer. A body that fails to
     * deserialize, deserializes to null or carries a message starting with "error" is replaced by
     * a fixed XML reply. Its "ok" status lets the XML parser read it, while the ERROR activation
     * status and zero remaining activations mark the activation as failed.
     */
    private String parseLicenseValidationResponse(String originalResponse) {
        String parsedResponse = null;

        LicenseValidationWrapper wrapper = null;
        try {
            wrapper = JsonUtil.deserialize(originalResponse, LicenseValidationWrapper.class);
        }
        catch (Exception e) { }

        if (wrapper != null && !wrapper.getMessage().startsWith("error")) {
            parsedResponse = wrapper.getMessage();
        }
        else {
            // fall back to a failed activation response in the XML format the parser expects
            logger.error("AWS Lambda returned error: {}", originalResponse);
            parsedResponse = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<response status=\"ok\">\n" +
                    "    <license_type>UNKNOWN</license_type>\n" +
                    "    <remaining_activation_count>0</remaining_activation_count>\n" +
                    "\t<ui_message_code>license.activation.failed.online.service</ui_message_code>\n" +
                    "    <activation_id><![CDATA[TtXQVMr5EkVu_bCOInAghA]]></activation_id>\n" +
                    "\t<url>http://www.vendor-site.example/</url>\n" +
                    "    <expiration_date></expiration_date>\n" +
                    "    <activation_status>ERROR</activation_status>\n" +
                    "</response>";
        }

        return parsedResponse;
    }

    /**
     * Appends "?" before the first kept parameter and "&" before each later one, with names added
     * as they are and values URL-encoded as UTF-8. A null type list keeps every parameter,
     * duplicates included. Example: with VALIDATION_PARAMETERS, a LOCALE value "en US" and a KEY
     * value, the URL gains "?", LOCALE's name, "=en+US", and the KEY is skipped. An empty
     * parameter list returns url unchanged.
     */
    private String createUrl(String url, List<UrlParameter> parameters,
            List<UrlParameterType> parameterTypesToAdd) {
        StringBuilder builder = new StringBuilder();
        boolean firstParameter = true;
        builder.append(url);
        for (UrlParameter parameter : parameters) {
            if (parameterTypesToAdd != null && !parameterTypesToAdd.contains(parameter.getType())) {
                continue;
            }
            if (firstParameter) {
                builder.append("?");
            } else {
                builder.append("&");
            }
            firstParameter = false;
            try {
                builder.append(parameter.getType().getName() + "=" + URLEncoder.encode(parameter.getValue(),
                        "UTF-8"));
            } catch (UnsupportedEncodingException uee) {
                logger.error("url creation failed", uee);
            }
        }
        return builder.toString();
    }

    /**
     * Linear scan in which the last matching parameter wins; returns null when none matches.
     */
    private String getUrlParameter(List<UrlParameter> parameters, UrlParameterType type) {
        String value = null;
        for (UrlParameter parameter : parameters) {
            if (parameter.getType() == type) {
                value = parameter.getValue();
            }
        }
        return value;
    }

}
