/*
 * Turns a route template such as "/override/{licenseType:text}" into an anchored regex plus
 * parallel lists of parameter names and value converters. Later it turns a successful match back
 * into a name-to-value map. Each instance holds one handler, a SocketApi or an HttpApi, chosen by
 * which create overload built it; the other handler field is always null.
 */
package com.nornetec.choros.apis;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestApi {

    /**
     * Only parameter groups capture, while literal text and the query suffix use non-capturing
     * groups, so capture group i maps to index i-1 in parameterNames and parameterTypes.
     */
    public final Pattern pattern;
    public final ImmutableList<String> parameterNames;
    public final ImmutableList<StringToValueConverter> parameterTypes;
    public final SocketApi socketApi;
    public final HttpApi httpApi;

    private RestApi(Pattern pattern, ImmutableList<String> parameterNames, ImmutableList<StringToValueConverter> parameterTypes, SocketApi socketApi) {
        this.pattern = pattern;
        this.parameterNames = parameterNames;
        this.parameterTypes = parameterTypes;
        this.socketApi = socketApi;
        this.httpApi = null;
    }

    private RestApi(Pattern pattern, ImmutableList<String> parameterNames, ImmutableList<StringToValueConverter> parameterTypes, HttpApi httpApi) {
        this.pattern = pattern;
        this.parameterNames = parameterNames;
        this.parameterTypes = parameterTypes;
        this.socketApi = null;
        this.httpApi = httpApi;
    }

    public static RestApi create(String path, SocketApi socketApi) {
        List<String> parameterNames = new ArrayList<>();
        List<StringToValueConverter> parameterTypes = new ArrayList<>();
        String regex = getRegex(path, parameterNames, parameterTypes);
        return new RestApi(Pattern.compile(regex), ImmutableList.copyOf(parameterNames), ImmutableList.copyOf(parameterTypes), socketApi);
    }

    public static RestApi create(String path, HttpApi httpApi) {
        List<String> parameterNames = new ArrayList<>();
        List<StringToValueConverter> parameterTypes = new ArrayList<>();
        String regex = getRegex(path, parameterNames, parameterTypes);
        return new RestApi(Pattern.compile(regex), ImmutableList.copyOf(parameterNames), ImmutableList.copyOf(parameterTypes), httpApi);
    }

    /**
     * Worked example: "/override/{licenseType:text}" yields ^(?:\/override\/)([^\?]+)(?:\?.*)?$
     * with names [licenseType] and one String converter. Each {name:type} needs a closing brace
     * and a colon, or substring or the array access throws. Only '/' is escaped, so other literal
     * characters reach the regex as written.
     */
    private static String getRegex(String path, List<String> parameterNames, List<StringToValueConverter> parameterTypes) {
        // Lets any query string follow the path without affecting the match.
        String matchAnyGetParameters = "(?:\\?.*)?$";
        String startOfString = "^";
        StringBuilder sb = new StringBuilder();
        sb.append(startOfString);
        int indexInString = 0;
        int indexOfStartGroup = path.indexOf('{', indexInString);
        while (indexOfStartGroup != -1) {
            sb.append("(?:");
            sb.append(escape(path.substring(indexInString, indexOfStartGroup)));
            sb.append(')');
            int indexOfEndGroup = path.indexOf('}', indexOfStartGroup);
            String matcher = path.substring(indexOfStartGroup + 1, indexOfEndGroup);
            String[] keyAndType = matcher.split(":");
            String key = keyAndType[0];
            String type = keyAndType[1];
            // Names and converters are appended in the same step so the two lists stay
            // index-aligned.
            parameterNames.add(key);
            parameterTypes.add(converterForType(type));
            sb.append(matcherFor(type));
            indexInString = indexOfEndGroup + 1;
            indexOfStartGroup = path.indexOf('{', indexInString);
        }
        // Literal text after the last parameter, or the whole path when it has no parameters.
        if (indexInString < path.length()) {
            sb.append("(?:");
            sb.append(escape(path.substring(indexInString)));
            sb.append(')');
        }
        sb.append(matchAnyGetParameters);
        return sb.toString();
    }

    /**
     * Integer::new parses the captured digits, so a run of digits beyond int range matches the
     * regex but throws NumberFormatException when the map is built.
     */
    private static StringToValueConverter converterForType(String type) {
        switch (type) {
            case "integer":
                return Integer::new;
            case "text":
                return String::new;
            default:
                throw new RuntimeException("Unknown matcher type '" + type + "'");
        }
    }

    private static String matcherFor(String type) {
        switch (type) {
            case "integer":
                return "(\\d+)";
            case "text":
                // Text parameters take everything up to a '?', including '/'.
                return "([^\\?]+)";
            default:
                throw new RuntimeException("Unknown matcher type '" + type + "'");
        }
    }

    private static String escape(String substring) {
        return substring.replace("/", "\\/");
    }

    /**
     * Expects a matcher on which a match already succeeded. Each value is converted by its type;
     * for example, "42" under an integer parameter becomes Integer 42.
     */
    public PathParamMap<String, Object> getPathMatches(Matcher matcher) {
        PathParamMap<String, Object> matchesInPath = new HashPathParamMap();
        for (int i = 1; i <= matcher.groupCount(); ++i) {
            String parameter = matcher.group(i);
            String parameterName = parameterNames.get(i - 1);
            StringToValueConverter parameterConverter = parameterTypes.get(i - 1);
            matchesInPath.put(parameterName, parameterConverter.convert(parameter));
        }
        return matchesInPath;
    }

    private interface StringToValueConverter {

        Object convert(String value);

    }

    /**
     * Concrete map type, so handlers get PathParamMap's integer helper.
     */
    public static class HashPathParamMap extends HashMap<String, Object> implements PathParamMap<String, Object> {
    }

}
