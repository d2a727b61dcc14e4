/*
 * Serves files over NanoHTTPD from the webroot, or from a mapped location for comparisonImages
 * paths. handleRequest rejects paths with a ".." segment. It then either sends the whole file with
 * its length or, when a Range header is present, skips to the requested start and limits the
 * stream to the requested span. getInputStream opens the file and returns its stream and size. It
 * rewrites view.html in memory so the #APP_NAME# placeholder carries the product name and license
 * edition. The MIME type comes only from the file suffix.
 */
package com.nornetec.choros.apis;

import com.nornetec.arielle.util.InnabyUtil;
import com.nornetec.arielle.util.Pair;
import com.nornetec.choros.model.license.LicenseClass;
import com.nornetec.choros.model.type.LicenseType;
import com.nornetec.choros.service.LicenseKeyService;
import com.nornetec.choros.util.ApplicationData;
import com.google.common.base.Charsets;
import com.google.common.collect.Range;
import com.google.common.io.ByteStreams;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides file input streams for static files in the webroot. Also responsible for serving
 * partial content fetches.
 */
@Component
public class StaticResourceApi extends BaseApi {

    /**
     * Used only for view.html, to pick the license edition shown in the application name.
     */
    @Autowired
    LicenseKeyService licenseKeyService;

    @Override
    public NanoHTTPD.Response handleRequest(NanoHTTPD.IHTTPSession session, Map<String, String> headers, String path) {
        // Reject any ".." path segment so requests cannot leave the webroot
        if (path.startsWith("..") || path.matches("(?s)(.*[/\\\\])?\\.\\.([/\\\\].*)?")) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "application/json", "");
        }
        // A single pass: "a//b" becomes "a/b", but "a///b" still leaves "a//b".
        path = path.replace("//", "/");
        // Examine whether the underlying client supports range access and handle the request accordingly
        if (headers.containsKey("range")) {
            String range = headers.get("range");
            // Either bound may be empty, for example "bytes=500-" to read to the end; any other
            // form, including a list of several ranges, gets 400.
            String rangeRegex = "^bytes=(\\d*)?-(\\d*)?$";
            Pattern rangePattern = Pattern.compile(rangeRegex);
            Matcher matcher = rangePattern.matcher(range);
            if (!matcher.matches()) {
                log.error("invalid range header '{}'", range);
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "application/json", "");
            }
            // Fetch input stream or determine resulting http status
            Pair<InputStream, Long> resourceStream = getInputStream(path);
            long originalSize = resourceStream.second; // resource length
            Range<Long> requestRange = parseRange(matcher, originalSize); // user requested subrange
            NanoHTTPD.Response.Status status = resourceStream.first == null ? NanoHTTPD.Response.Status.NOT_FOUND
                    : NanoHTTPD.Response.Status.PARTIAL_CONTENT;
            // If inputstream is good, consume and return the requested subset
            InputStream stream = resourceStream.first;
            if (status != NanoHTTPD.Response.Status.NOT_FOUND) {
                // Skip requested amount of bytes first
                try {
                    log.trace("partial request, skipping {} bytes", requestRange.lowerEndpoint());
                    // InputStream.skip may skip fewer bytes than asked; a short skip or an
                    // IOException is only logged, and the stream is still sent.
                    if (requestRange.lowerEndpoint() != stream.skip(requestRange.lowerEndpoint())) {
                        log.warn("surprising skip amount");
                    }
                } catch (IOException e) {
                    log.error("failed to seek file position {}, on resource {}", requestRange.lowerEndpoint(), path, e);
                }
                // Read requested amount
                if (requestRange.upperEndpoint() > 0) {
                    log.trace("partial request, limiting read to {} bytes",
                            (requestRange.upperEndpoint() + 1) - requestRange.lowerEndpoint());
                    stream = ByteStreams.limit(stream, requestRange.upperEndpoint() + 1 - requestRange.lowerEndpoint());
                }
            }
            if (status != NanoHTTPD.Response.Status.PARTIAL_CONTENT) {
                log.warn("resource search for {} -> {}", path, status);
            }
            // Chunked, since the limited stream's length is not passed on; for a missing resource
            // the stream is null and the status is 404.
            NanoHTTPD.Response response = NanoHTTPD.newChunkedResponse(status, mimeTypeForResource(path), stream);
            // For example "bytes 100-199/1000"; the header is added to 404 responses too.
            String contentRange = String.format(Locale.ROOT, "bytes %s-%s/%s",
                    requestRange.lowerEndpoint(), requestRange.upperEndpoint(), originalSize);
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Range", contentRange);
            return response;
        } else {
            // Fetch input stream or determine resulting http status
            Pair<InputStream, Long> resourceStream = getInputStream(path);
            NanoHTTPD.Response.Status status = resourceStream.first == null ? NanoHTTPD.Response.Status.NOT_FOUND
                    : NanoHTTPD.Response.Status.OK;
            if (status != NanoHTTPD.Response.Status.OK) {
                log.warn("resource search for {} -> {}", path, status);
            }
            // A missing resource gives a 404 with a null stream and length 0.
            NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(status, mimeTypeForResource(path),
                    resourceStream.first, resourceStream.second);
            response.addHeader("Accept-Ranges", "bytes");
            return response;
        }
    }

    /**
     * Any IOException, including a missing file, is logged and turned into (null, 0), which
     * handleRequest reports as 404.
     */
    private Pair<InputStream, Long> getInputStream(String path) {
        try {
            Path webrootPath = null;
            // Paths starting with comparisonImages are resolved through InnabyUtil.getMappedPath;
            // a null mapping falls back to the webroot.
            if (path.startsWith("comparisonImages")) {
                String fullPath = InnabyUtil.getMappedPath(path);
                if (fullPath != null) {
                    webrootPath = new File(fullPath).toPath();
                }
            }
            if (webrootPath == null) {
                webrootPath = getWebrootPath(path);
            }

            // Replace "#APP_NAME#" in view.html with "<product name> <license edition> Edition"
            if (path.endsWith("view.html")) {
                // view.html is read whole so the placeholder can be replaced; the returned length
                // is that of the rewritten bytes, not the file size.
                byte[] bytes = Files.readAllBytes(webrootPath);

                String content = new String(bytes, Charsets.UTF_8);
                LicenseType licenseType = licenseKeyService.getLicenseType(LicenseClass.APPLICATION);
                String licenseName;
                // All three Advanced variants map to Advanced, all four Professional variants to
                // Professional, Developer to Developer, and every other type to Basic.
                switch (licenseType) {
                    case ADVANCED:
                    case ADVANCED_ICFT:
                    case ADVANCED_ICFTP:
                        licenseName = "Advanced";
                        break;
                    case PROFESSIONAL:
                    case PROFESSIONAL_DATED:
                    case PROFESSIONAL_ALL:
                    case PROFESSIONAL_DATED_ALL:
                        licenseName = "Professional";
                        break;
                    case DEVELOPER:
                        licenseName = "Developer";
                        break;
                    default:
                        licenseName = "Basic";
                        break;
                }
                String applicationName = String.format(Locale.ROOT, "%s %s Edition", ApplicationData.getProduct().getName(),
                        licenseName);
                bytes = content.replaceAll("#APP_NAME#", applicationName)
                        .getBytes(Charsets.UTF_8);
                return Pair.makePair(new ByteArrayInputStream(bytes), 0L + bytes.length);
            } else {
                return Pair.makePair(Files.newInputStream(webrootPath), Files.size(webrootPath));
            }
        } catch (IOException e) {
            log.info("resource missing '{}' ", path);
        }
        return Pair.makePair(null, 0L);
    }

    /**
     * Resolves against a webroot folder next to the running jar: a jar at <dir>/app.jar gives
     * <dir>/webroot/<relativePath>. URL decoding turns escapes such as %20 back into characters.
     * When not run from a jar, or when the location cannot be read, the path is relative to the
     * working directory.
     */
    public static Path getWebrootPath(String relativePath) {
        String currentDir = "";
        try {
            currentDir = URLDecoder
                    .decode(StaticResourceApi.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
        } catch (Exception e) {
            // fall back to the relative webroot path
        }
        if (currentDir.endsWith(".jar")) {
            String path = new File(new File(currentDir).getParent(), "webroot").getAbsolutePath();
            return Paths.get(path, relativePath);
        } else {
            return Paths.get("webroot", relativePath);
        }
    }

    /**
     * With size 1000, "100-199" gives [100, 199] and "500-" gives [500, 999]. Both bounds are
     * parsed as int.
     */
    private static Range<Long> parseRange(Matcher matcher, long originalSize) {
        String from = matcher.group(1);
        String to = matcher.group(2);
        long start = (from.length() == 0) ? -1 : Integer.parseInt(from);
        long end = (to.length() == 0) ? -1 : Integer.parseInt(to);
        if (start == -1) {
            start = originalSize - end; // (ie, start N bytes from EOF)
        }
        if (end == -1) {
            end = originalSize - 1;
        }
        return Range.closed(start, end);
    }

    /**
     * The suffix is matched case-sensitively, so "logo.PNG" is served as text/plain, as is any
     * unlisted suffix.
     */
    private String mimeTypeForResource(String path) {
        String suffix = getFileNameSuffix(path);
        switch (suffix) {
            case "html":
                return "text/html";
            case "css":
                return "text/css";
            case "js":
                return "application/javascript";
            case "jpeg":
            case "jpg":
                return "image/jpeg";
            case "mp4":
                return "video/mp4";
            case "webm":
                return "video/webm";
            case "png":
                return "image/png";
            case "bmp":
                return "image/bmp";
            case "svg":
                return "image/svg+xml";
            case "ico":
                return "image/vnd.microsoft.icon";
            case "pdf":
                return "application/pdf";
            case "zip":
                return "application/x-zip-compressed";
            case "gz":
            case "gzip":
                return "application/x-gzip";
            default:
                return "text/plain";
        }
    }

    /**
     * Takes the text after the last dot anywhere in the path: "js/app.min.js" gives "js", while
     * ".htaccess", "name." and "name" give "". A dot only in a directory, as in "v1.2/readme",
     * yields "2/readme".
     */
    public static String getFileNameSuffix(String fileName) {
        if (fileName == null)
            throw new IllegalArgumentException("file name == null");

        int pos = fileName.lastIndexOf('.');
        if (pos > 0 && pos < (fileName.length() - 1)) {
            return fileName.substring(pos + 1);
        }
        return "";
    }

}
