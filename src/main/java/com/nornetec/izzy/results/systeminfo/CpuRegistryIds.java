/*
 * Works like CpuExtendedRegistryIds but with four slots: groups added under keys 0 to 3 become
 * sixteen int properties, eax0 through edx3, and any empty slot reads as 0.
 */
package com.nornetec.izzy.results.systeminfo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes the four values of each slot together, slot 0 first, rather than in the order the getters
 * are declared.
 */
@JsonPropertyOrder({
        "eax0", "ebx0", "ecx0", "edx0",
        "eax1", "ebx1", "ecx1", "edx1",
        "eax2", "ebx2", "ecx2", "edx2",
        "eax3", "ebx3", "ecx3", "edx3"
})
public class CpuRegistryIds {

    // Keys above 3, or negative keys, are kept but never read, so a group stored under slot 4 does
    // not appear in the output.
    private Map<Integer, CpuRegistryId> ids = new HashMap<>();

    // Replaces any group already stored under the same order. A null group would be returned by
    // getOrDefault and make the getters throw.
    public void addRegistryIds(int order, CpuRegistryId registryIds) {
        ids.put(order, registryIds);
    }

    // Reads slot 0's first value, or 0 when slot 0 was never added. The all-zero fallback is
    // created on each call.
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

    // The ebx getters use the same slots as the eax getters, so ebx0 and eax0 come from one group.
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

    // Last of the sixteen properties, and also the last name in the property order.
    @JsonProperty("edx3")
    public int getEdx3() {
        return ids.getOrDefault(3, new CpuRegistryId(0, 0, 0, 0)).getEdx();
    }
}
