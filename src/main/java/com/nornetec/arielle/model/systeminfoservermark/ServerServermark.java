/*
 * Bean describing one server: an id and name, nested CPU, operating-system and memory objects, and
 * integer arrays for datastores and virtual machines. The nested objects are stored and returned
 * by reference, while both arrays are copied on every get and set, so changing an array a caller
 * passed in or got back never changes this object.
 */
package com.nornetec.arielle.model.systeminfoservermark;

import java.util.Arrays;

public class ServerServermark {

    private Integer id;
    private String name;

    private CpuServermark cpus;

    private OperationSystemServermark operationSystem;

    private MemoryServermark memory;
    private Integer[] datastores;
    private Integer[] virtualmachines;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CpuServermark getCpus() {
        return cpus;
    }

    public void setCpus(CpuServermark cpus) {
        this.cpus = cpus;
    }

    public OperationSystemServermark getOperationSystem() {
        return operationSystem;
    }

    public void setOperationSystem(OperationSystemServermark operationSystem) {
        this.operationSystem = operationSystem;
    }

    public MemoryServermark getMemory() {
        return memory;
    }

    public void setMemory(MemoryServermark memory) {
        this.memory = memory;
    }

    public Integer[] getDatastores() {
        // Returns null while the array has never been set; otherwise it returns a fresh copy, so
        // writing into the result leaves the stored array untouched.
        return datastores == null ? null : Arrays.copyOf(datastores, datastores.length);
    }

    /**
     * The argument must be non-null, because Arrays.copyOf reads its length and throws
     * NullPointerException on null; after a successful call the field can no longer go back to
     * null.
     */
    public void setDatastores(Integer[] datastores) {
        this.datastores = Arrays.copyOf(datastores, datastores.length);
    }

    public Integer[] getVirtualmachines() {
        // Same null-or-copy rule as getDatastores.
        return virtualmachines == null ? null : Arrays.copyOf(virtualmachines, virtualmachines.length);
    }

    /**
     * Same copy-on-set rule and non-null precondition as setDatastores.
     */
    public void setVirtualmachines(Integer[] virtualmachines) {
        this.virtualmachines = Arrays.copyOf(virtualmachines, virtualmachines.length);
    }
}
