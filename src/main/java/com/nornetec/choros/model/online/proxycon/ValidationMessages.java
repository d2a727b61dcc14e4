/*
 * Pairs a set of ValidationMessageItem with a ValidationResult and derives message codes from
 * them; the no-argument constructor gives an empty set and a fresh ValidationResult.
 */
package com.nornetec.choros.model.online.proxycon;

import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.stream.Collectors;

public class ValidationMessages {

    private final ImmutableSet<ValidationMessageItem> items;

    private final ValidationResult validationResult;

    public ValidationMessages() {
        items = ImmutableSet.of();
        validationResult = new ValidationResult();
    }

    public ValidationMessages(final ImmutableSet<ValidationMessageItem> items, final ValidationResult validationResult) {
        this.items = items;
        this.validationResult = validationResult;
    }

    public String getDriverApprovalStateMessageCode() {
        // Appends whatever isDriverApproved returns to the prefix, so true gives
        // "validation.driver.approval.true".
        return "validation.driver.approval." + validationResult.isDriverApproved();
    }

    public List<String> getMessageCodes() {
        // Builds a new list on each call, in the set's iteration order, which for ImmutableSet is
        // insertion order.
        return getItems().stream().map(ValidationMessageItem::getMessageCode).collect(Collectors.toList());
    }

    public ValidationResult getValidationResult() {
        return validationResult;
    }

    public ImmutableSet<ValidationMessageItem> getItems() {
        return items;
    }

}
