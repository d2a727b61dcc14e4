/*
 * Represents one validation message as read from JSON: a message code, a warning flag, a locale
 * and the localized text, all fixed by the Jackson constructor, with unknown JSON properties
 * ignored. It also derives a support-page URI from the message code. It defines equality and
 * hashing over its fields so items can be held in sets.
 */
package com.nornetec.choros.model.online.proxycon;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidationMessageItem {

    private final String messageCode;

    private final boolean warning;

    private final Locale locale;

    private final String localizedMessage;

    /**
     * Each parameter is bound to the JSON property of the same name; a missing property leaves an
     * object field null and warning false.
     */
    @JsonCreator
    public ValidationMessageItem(@JsonProperty("warning") boolean warning,
            @JsonProperty("messageCode") String messageCode, @JsonProperty("locale") Locale locale,
            @JsonProperty("localizedMessage") String localizedMessage) {
        this.messageCode = messageCode;
        this.warning = warning;
        this.locale = locale;
        this.localizedMessage = localizedMessage;
    }

    public String getMessageCode() {
        return messageCode;
    }

    /**
     * Appends the message code as the fragment of a fixed support address, so code ABC gives that
     * address ending in #ABC. A null code gives #null. A code the URI parser rejects turns the
     * checked URISyntaxException into a RuntimeException.
     */
    public URI getSupportUri() {
        try {
            return new URI("http://www.support-site.example/support/troubleshooting-my-results/#" + messageCode);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isWarning() {
        return warning;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getLocalizedMessage() {
        return localizedMessage;
    }

    @Override
    public int hashCode() {
        // Mixes locale, localizedMessage and messageCode with the usual 31-multiplier scheme,
        // treating null as 0. warning is left out, which keeps hashes consistent with equals,
        // since equal items share all three fields.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((locale == null) ? 0 : locale.hashCode());
        result = prime * result + ((localizedMessage == null) ? 0 : localizedMessage.hashCode());
        result = prime * result + ((messageCode == null) ? 0 : messageCode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // ValidationMessageItem.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ValidationMessageItem other = (ValidationMessageItem) obj;
        if (locale == null) {
            if (other.locale != null) {
                return false;
            }
        } else if (!locale.equals(other.locale)) {
            return false;
        }
        if (localizedMessage == null) {
            if (other.localizedMessage != null) {
                return false;
            }
        } else if (!localizedMessage.equals(other.localizedMessage)) {
            return false;
        }
        if (messageCode == null) {
            if (other.messageCode != null) {
                return false;
            }
        } else if (!messageCode.equals(other.messageCode)) {
            return false;
        }
        if (warning != other.warning) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ValidationMessageItem [messageCode=" + messageCode + ", warning=" + warning + ", locale=" + locale
                + ", localizedMessage=" + localizedMessage + "]";
    }
}
