/*
 * Holds up to eleven groups of four register values, keyed by an integer slot, and flattens them
 * into 44 separate int properties, eax0 through edx10, for JSON output. Callers fill slots with
 * addRegistryIds, and each getter then looks up its own fixed slot in the shared map and reads one
 * of the group's four values. A slot that was never filled gives 0 for all four of its properties,
 * so the output has the same shape however many groups were added.
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes the four values of each slot together, slot 0 first, then slot 1 and so on, whereas the
 * getters below are declared grouped by register name. A new getter's name must be added here in
 * its slot's place to appear inside that group.
 */
@JsonPropertyOrder({
        "eax0", "ebx0", "ecx0", "edx0",
        "eax1", "ebx1", "ecx1", "edx1",
        "eax2", "ebx2", "ecx2", "edx2",
        "eax3", "ebx3", "ecx3", "edx3",
        "eax4", "ebx4", "ecx4", "edx4",
        "eax5", "ebx5", "ecx5", "edx5",
        "eax6", "ebx6", "ecx6", "edx6",
        "eax7", "ebx7", "ecx7", "edx7",
        "eax8", "ebx8", "ecx8", "edx8",
        "eax9", "ebx9", "ecx9", "edx9",
        "eax10", "ebx10", "ecx10", "edx10"
})
public class CpuExtendedRegistryIds {

    // Maps slot number to group. Only keys 0 through 10 are read by a getter, so a group stored
    // under any other key stays in the map but never reaches the output.
    private Map<Integer, CpuRegistryId> ids = new HashMap<>();

    // Stores the group under slot order and replaces any group already there, so adding slot 2
    // twice keeps only the second. The group should be non-null, because getOrDefault returns a
    // stored null instead of the default and the getter's call on it would then throw.
    public void addRegistryIds(int order, CpuRegistryId registryIds) {
        ids.put(order, registryIds);
    }

    // Each getter follows one pattern: fetch its fixed slot, fall back to an all-zero group when
    // the slot is absent, and read one value. The fallback object is built on every call even when
    // the slot is present, because Java evaluates the getOrDefault argument before the lookup
    // runs.
    @JsonProperty("eax0")
    public int getEax0() {
        return ids.getOrDefault(0, new CpuRegistryId(0, 0, 0, 0)).getEax();
    }

    @JsonProperty("eax1")
    public int getEax1() {
        return ids.getOrDefault(1, new CpuRegistryId(0, 0, 0, 0)).getEax();
    }

    @JsonProperty("eax2")
    public int getEax2() {
        return ids.getOrDefault(2, new CpuRegistryId(0, 0, 0, 0)).getEax();
    }

    @JsonProperty("eax3")
    public int getEax3() {
        return ids.getOrDefault(3, new CpuRegistryId(0, 0, 0, 0)).getEax();
    }

    @JsonProperty("eax4")
    public int getEax4() {
        return ids.getOrDefault(4, new CpuRegistryId(0, 0, 0, 0)).getEax();
    }

    @JsonProperty("eax5")
    public int getEax5() {
        // Example: after addRegistryIds(0, a) and addRegistryIds(1, b), key 5 is absent, so this
        // returns 0 from the fallback group.
        return ids.getOrDefault(5, new CpuRegistryId(0, 0, 0, 0)).getEax();
    }

    @JsonProperty("eax6")
    public int getEax6() {
        return ids.getOrDefault(6, new CpuRegistryId(0, 0, 0, 0)).getEax();
    }

    @JsonProperty("eax7")
    public int getEax7() {
        return ids.getOrDefault(7, new CpuRegistryId(0, 0, 0, 0)).getEax();
    }

    @JsonProperty("eax8")
    public int getEax8() {
        return ids.getOrDefault(8, new CpuRegistryId(0, 0, 0, 0)).getEax();
    }

    @JsonProperty("eax9")
    public int getEax9() {
        return ids.getOrDefault(9, new CpuRegistryId(0, 0, 0, 0)).getEax();
    }

    @JsonProperty("eax10")
    public int getEax10() {
        return ids.getOrDefault(10, new CpuRegistryId(0, 0, 0, 0)).getEax();
    }

    // The ebx getters read the same slots as the eax getters, so eax3 and ebx3 come from one group
    // and are both 0 when slot 3 is empty.
    @JsonProperty("ebx0")
    public int getEbx0() {
        return ids.getOrDefault(0, new CpuRegistryId(0, 0, 0, 0)).getEbx();
    }

    @JsonProperty("ebx1")
    public int getEbx1() {
        return ids.getOrDefault(1, new CpuRegistryId(0, 0, 0, 0)).getEbx();
    }

    @JsonProperty("ebx2")
    public int getEbx2() {
        return ids.getOrDefault(2, new CpuRegistryId(0, 0, 0, 0)).getEbx();
    }

    @JsonProperty("ebx3")
    public int getEbx3() {
        return ids.getOrDefault(3, new CpuRegistryId(0, 0, 0, 0)).getEbx();
    }

    @JsonProperty("ebx4")
    public int getEbx4() {
        return ids.getOrDefault(4, new CpuRegistryId(0, 0, 0, 0)).getEbx();
    }

    @JsonProperty("ebx5")
    public int getEbx5() {
        return ids.getOrDefault(5, new CpuRegistryId(0, 0, 0, 0)).getEbx();
    }

    @JsonProperty("ebx6")
    public int getEbx6() {
        return ids.getOrDefault(6, new CpuRegistryId(0, 0, 0, 0)).getEbx();
    }

    @JsonProperty("ebx7")
    public int getEbx7() {
        return ids.getOrDefault(7, new CpuRegistryId(0, 0, 0, 0)).getEbx();
    }

    @JsonProperty("ebx8")
    public int getEbx8() {
        return ids.getOrDefault(8, new CpuRegistryId(0, 0, 0, 0)).getEbx();
    }

    @JsonProperty("ebx9")
    public int getEbx9() {
        return ids.getOrDefault(9, new CpuRegistryId(0, 0, 0, 0)).getEbx();
    }

    @JsonProperty("ebx10")
    public int getEbx10() {
        return ids.getOrDefault(10, new CpuRegistryId(0, 0, 0, 0)).getEbx();
    }

    @JsonProperty("ecx0")
    public int getEcx0() {
        return ids.getOrDefault(0, new CpuRegistryId(0, 0, 0, 0)).getEcx();
    }

    @JsonProperty("ecx1")
    public int getEcx1() {
        return ids.getOrDefault(1, new CpuRegistryId(0, 0, 0, 0)).getEcx();
    }

    @JsonProperty("ecx2")
    public int getEcx2() {
        return ids.getOrDefault(2, new CpuRegistryId(0, 0, 0, 0)).getEcx();
    }

    @JsonProperty("ecx3")
    public int getEcx3() {
        return ids.getOrDefault(3, new CpuRegistryId(0, 0, 0, 0)).getEcx();
    }

    @JsonProperty("ecx4")
    public int getEcx4() {
        return ids.getOrDefault(4, new CpuRegistryId(0, 0, 0, 0)).getEcx();
    }

    @JsonProperty("ecx5")
    public int getEcx5() {
        return ids.getOrDefault(5, new CpuRegistryId(0, 0, 0, 0)).getEcx();
    }

    @JsonProperty("ecx6")
    public int getEcx6() {
        return ids.getOrDefault(6, new CpuRegistryId(0, 0, 0, 0)).getEcx();
    }

    @JsonProperty("ecx7")
    public int getEcx7() {
        return ids.getOrDefault(7, new CpuRegistryId(0, 0, 0, 0)).getEcx();
    }

    @JsonProperty("ecx8")
    public int getEcx8() {
        return ids.getOrDefault(8, new CpuRegistryId(0, 0, 0, 0)).getEcx();
    }

    @JsonProperty("ecx9")
    public int getEcx9() {
        return ids.getOrDefault(9, new CpuRegistryId(0, 0, 0, 0)).getEcx();
    }

    @JsonProperty("ecx10")
    public int getEcx10() {
        return ids.getOrDefault(10, new CpuRegistryId(0, 0, 0, 0)).getEcx();
    }

    // edx is the fourth value of each group, completing the four properties written for a slot.
    @JsonProperty("edx0")
    public int getEdx0() {
        return ids.getOrDefault(0, new CpuRegistryId(0, 0, 0, 0)).getEdx();
    }

    @JsonProperty("edx1")
    public int getEdx1() {
        return ids.getOrDefault(1, new CpuRegistryId(0, 0, 0, 0)).getEdx();
    }

    @JsonProperty("edx2")
    public int getEdx2() {
        return ids.getOrDefault(2, new CpuRegistryId(0, 0, 0, 0)).getEdx();
    }

    @JsonProperty("edx3")
    public int getEdx3() {
        return ids.getOrDefault(3, new CpuRegistryId(0, 0, 0, 0)).getEdx();
    }

    @JsonProperty("edx4")
    public int getEdx4() {
        return ids.getOrDefault(4, new CpuRegistryId(0, 0, 0, 0)).getEdx();
    }

    @JsonProperty("edx5")
    public int getEdx5() {
        return ids.getOrDefault(5, new CpuRegistryId(0, 0, 0, 0)).getEdx();
    }

    @JsonProperty("edx6")
    public int getEdx6() {
        return ids.getOrDefault(6, new CpuRegistryId(0, 0, 0, 0)).getEdx();
    }

    @JsonProperty("edx7")
    public int getEdx7() {
        return ids.getOrDefault(7, new CpuRegistryId(0, 0, 0, 0)).getEdx();
    }

    @JsonProperty("edx8")
    public int getEdx8() {
        return ids.getOrDefault(8, new CpuRegistryId(0, 0, 0, 0)).getEdx();
    }

    @JsonProperty("edx9")
    public int getEdx9() {
        return ids.getOrDefault(9, new CpuRegistryId(0, 0, 0, 0)).getEdx();
    }

    // Slot 10 is the highest slot read, and edx10 is the last name in the property order.
    @JsonProperty("edx10")
    public int getEdx10() {
        return ids.getOrDefault(10, new CpuRegistryId(0, 0, 0, 0)).getEdx();
    }

}
