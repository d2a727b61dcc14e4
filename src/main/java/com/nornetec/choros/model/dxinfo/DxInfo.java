/*
 * Collects detected GPUs and answers hardware questions about them and the host machine. It picks
 * the GPU with the most memory, decides whether a GPU is integrated, and estimates usable DX12
 * memory by combining GPU memory with host RAM from getMemory and the Haswell check. It also
 * matches GPU names against the Haswell and Ivy Bridge lists and shrinks desktop sizes by a
 * percentage. The JsonIgnore marks keep the computed getters out of Jackson output, so serializing
 * does not query the operating system.
 */
package com.nornetec.choros.model.dxinfo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.util.Pair;
import com.nornetec.izzy.results.systeminfo.BlacklistedGpu;
import com.nornetec.izzy.results.systeminfo.D3dFeatureLevel;
import com.nornetec.izzy.results.systeminfo.DisplayDevice;
import com.nornetec.izzy.results.systeminfo.DisplayResolution;
import com.nornetec.izzy.results.systeminfo.GpuType;
import com.nornetec.izzy.results.systeminfo.GraphicsProcessingUnit;
import com.nornetec.izzy.results.systeminfo.Memory;
import com.google.common.collect.ImmutableList;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Optional;

public class DxInfo {
    public static final DxInfo NO_DX_INFO = new DxInfo();

    /**
     * addGpu replaces this list instead of changing it, so a list returned earlier by getGpus
     * keeps its contents.
     */
    private ImmutableList<GraphicsProcessingUnit> gpus = ImmutableList.of();

    public static final int HASWELL_WIDTH = 1920;
    public static final int HASWELL_HEIGHT = 1080;
    /**
     * Any GPU with more VRAM than this is save to consider as a discrete card,
     * i.e. not a part of the HSA/shared system memory.
     */
    public static final int INTEGRATED_VRAM_LIMIT = 150;
    /**
     * Used as a megabyte multiplier: GB * 6 = 5940 MB is the host RAM floor in
     * getUsableDx12Memory.
     */
    public static final int GB = 990;
    /**
     * Percentage removed from each dimension by getUsableAreaOfDesktop.
     */
    public static final int SCALING_FACTOR = 10;

    /**
     * Copies the current list into a builder and appends the new GPU at the end, so GPUs stay in
     * the order they were added.
     */
    public void addGpu(GraphicsProcessingUnit gpu) {
        final ImmutableList.Builder<GraphicsProcessingUnit> newGpus = ImmutableList.builder();
        newGpus.addAll(gpus);
        newGpus.add(gpu);
        gpus = newGpus.build();
    }

    public ImmutableList<GraphicsProcessingUnit> getGpus() {
        return gpus;
    }

    @JsonIgnore
    public Optional<GraphicsProcessingUnit> getGpuWithMaxMemory(D3dFeatureLevel lowerBound) {
        if (lowerBound == null) {
            return Optional.empty();
        }

        return getGpus().stream()
                .filter(gpu -> !gpu.getName().equalsIgnoreCase("microsoft basic render driver"))
                .filter(gpu -> gpu.getFeatureLevel().getDxFeatureLevel().getDxConstant() >= lowerBound.getDxConstant())
                .max((gpu1, gpu2) -> Integer.compare(gpu1.getMemory().getMemoryAmountMb(), gpu2.getMemory().getMemoryAmountMb()));
    }

    @JsonIgnore
    public Optional<GraphicsProcessingUnit> getGpuWithMaxMemory() {
        return getGpus().stream()
                .filter(gpu -> !gpu.getName().equalsIgnoreCase("microsoft basic render driver"))
                .max((gpu1, gpu2) -> Integer.compare(gpu1.getMemory().getMemoryAmountMb(), gpu2.getMemory().getMemoryAmountMb()));
    }

    /**
     * An empty GPU gives 0. For example, 128 MB of VRAM with 16384 MB of host RAM on a non-Haswell
     * GPU returns 16384, while 2048 MB of VRAM is returned unchanged.
     */
    public int getUsableDx12Memory(final Optional<GraphicsProcessingUnit> gpu) {
        if(gpu.isPresent()) {
            int dedicatedVideoRam = gpu.get().getMemory().getMemoryAmountMb();
            // The VRAM test comes first, so getMemory queries the OS only for GPUs under the
            // limit.
            if(dedicatedVideoRam < INTEGRATED_VRAM_LIMIT && (getMemory().getTotalSizeMb() >= (GB * 6)) && !isDeviceHaswell(gpu)) {
                dedicatedVideoRam = getMemory().getTotalSizeMb();
            }
            return dedicatedVideoRam;
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 for a null GPU instead of throwing.
     */
    public int getWddmLevel(GraphicsProcessingUnit gpu) {
        if (gpu == null) {
            return 0;
        }

        return gpu.getWddm();
    }

    /**
     * A null GPU counts as not integrated. An UNKNOWN type falls back to the VRAM limit, so 128 MB
     * counts as integrated.
     */
    public boolean isIntegrated(GraphicsProcessingUnit gpu) {
        if (gpu == null) {
            return false;
        }

        if (gpu.getGpuType() == GpuType.UNKNOWN) {
            final int dedicatedVideoRam = gpu.getMemory().getMemoryAmountMb();
            return dedicatedVideoRam < INTEGRATED_VRAM_LIMIT;
        } else {
            return gpu.getGpuType() == GpuType.INTEGRATED;
        }
    }

    @JsonIgnore
    public DisplayDevice getPrimaryDisplaydevice(final ImmutableList<GraphicsProcessingUnit> gpus) {
        for (GraphicsProcessingUnit gpu : gpus) {
            for (DisplayDevice display : gpu.getDisplays()) {
                return display;
            }
        }
        DisplayDevice disp = new DisplayDevice();
        disp.setResolution(new DisplayResolution(0, 0));
        return disp;
    }

    @JsonIgnore
    public OperatingSystemMXBean getOperatingSystemMXBean() {
        // The cast needs the JVM's bean to be the com.sun variant and throws ClassCastException
        // otherwise.
        return (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    }

    @JsonIgnore
    public long getPhysicalMemorySize(OperatingSystemMXBean bean) {
        return bean.getTotalPhysicalMemorySize();
    }

    @JsonIgnore
    public Memory getMemory() {
        final OperatingSystemMXBean bean = getOperatingSystemMXBean();
        final long ramSize = getPhysicalMemorySize(bean);

        final Memory memory = new Memory();
        // Bytes become MB, so 17179869184 bytes gives 16384.
        memory.setTotalSizeMb((int) (ramSize / 1024 / 1024));
        return memory;
    }

    @JsonIgnore
    public boolean isDeviceHaswell(final Optional<GraphicsProcessingUnit> gpu) {
        if (gpu.isPresent()) {
            for (BlacklistedGpu haswell : BlacklistedGpu.listOfHaswellDevices) {
                if (gpu.get().getName().contains(haswell.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @JsonIgnore
    public boolean isDeviceIvyBridge(final Optional<GraphicsProcessingUnit> gpu) {
        if (gpu.isPresent()) {
            for (BlacklistedGpu ivybridge : BlacklistedGpu.listOfIvyBridgeDevices) {
                if (gpu.get().getName().contains(ivybridge.getName())) {
                    return true;
                }
            }
        }
        return false;
    }


    @JsonIgnore
    public Pair<Double, Double> getUsableAreaOfDesktop(double x, double y) {
        double finalX = x - (x/100*SCALING_FACTOR);
        double finalY = y - (y/100*SCALING_FACTOR);
        return Pair.makePair(finalX, finalY);
    }

}
