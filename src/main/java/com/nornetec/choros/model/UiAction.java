/*
 * Pairs a UI action type with a URL string. Jackson writes the properties in alphabetical order
 * because of the class annotation.
 */
package com.nornetec.choros.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.nornetec.choros.model.type.UiActionType;

@JsonPropertyOrder(alphabetic = true)
public class UiAction {

    private final UiActionType type;
    private final String actionUrl;

    public UiAction(UiActionType type, String actionUrl) {
        this.type = type;
        this.actionUrl = actionUrl;
    }

    public UiActionType getType() {
        return type;
    }

    /**
     * The field is actionUrl, but this getter makes Jackson name the JSON property "url", while
     * toString still prints "actionUrl".
     */
    public String getUrl() {
        return actionUrl;
    }

    @Override
    public String toString() {
        return "UiAction{" +
                "type=" + type +
                ", actionUrl='" + actionUrl + '\'' +
                '}';
    }
}
