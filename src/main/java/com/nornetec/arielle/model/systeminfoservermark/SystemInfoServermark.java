/*
 * Holds the lists of servers, datastores and virtual machines that make up one system snapshot.
 * Each list starts empty; setters copy the input into a new ArrayList, and getters hand out an
 * ImmutableList snapshot. Callers therefore never share the stored list and cannot modify it
 * through a returned value.
 */
package com.nornetec.arielle.model.systeminfoservermark;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class SystemInfoServermark {
    private List<ServerServermark> servers = ImmutableList.of();
    private List<DatastoreServermark> datastores = ImmutableList.of();
    private List<VirtualMachineServermark> virtualmachines = ImmutableList.of();

    public List<ServerServermark> getServers() {
        // ImmutableList.copyOf builds a new list on each call and throws NullPointerException if
        // any stored element is null, so null entries passed to the setter only fail when read
        // back.
        return ImmutableList.copyOf(servers);
    }

    public void setServers(List<ServerServermark> servers) {
        // Copying detaches this object from the caller's list; a null argument throws
        // NullPointerException from the ArrayList constructor.
        this.servers = new ArrayList<>(servers);
    }

    public List<DatastoreServermark> getDatastores() {
        return ImmutableList.copyOf(datastores);
    }

    public void setDatastores(List<DatastoreServermark> datastores) {
        this.datastores = new ArrayList<>(datastores);
    }

    public List<VirtualMachineServermark> getVirtualmachines() {
        return ImmutableList.copyOf(virtualmachines);
    }

    public void setVirtualmachines(List<VirtualMachineServermark> virtualmachines) {
        this.virtualmachines = new ArrayList<>(virtualmachines);
    }
}
