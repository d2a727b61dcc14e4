/*
 * Immutable set of six memory timing and clock values kept as strings, so any formatting is left
 * to whoever reads the getters.
 */
package com.nornetec.arielle.model.si;

public class CpuIdMemoryXmlModel {
    private final String clockFrequency;
    private final String casLatency;
    private final String rasToCasDelay;
    private final String rasPrecharge;
    private final String tras;
    private final String commandRate;

    /**
     * Argument order follows the field order, with clock frequency first and command rate last.
     * All six are strings, so a swap still compiles.
     */
    public CpuIdMemoryXmlModel(String clockFrequency, String casLatency, String rasToCasDelay, String rasPrecharge, String tras, String commandRate) {
        this.clockFrequency = clockFrequency;
        this.casLatency = casLatency;
        this.rasToCasDelay = rasToCasDelay;
        this.rasPrecharge = rasPrecharge;
        this.tras = tras;
        this.commandRate = commandRate;
    }

    /**
     * Every value defaults to an empty string rather than null.
     */
    public CpuIdMemoryXmlModel() {
        this("", "", "", "", "", "");
    }

    public String getClockFrequency() {
        return clockFrequency;
    }

    public String getCasLatency() {
        return casLatency;
    }

    public String getRasToCasDelay() {
        return rasToCasDelay;
    }

    public String getRasPrecharge() {
        return rasPrecharge;
    }

    public String getTras() {
        return tras;
    }

    public String getCommandRate() {
        return commandRate;
    }
}
