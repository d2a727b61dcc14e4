/*
 * Engine contract in which discovery reports through a callback and yields a DiscoveryResult. The
 * uninstall and update starts each take such a result along with the DLC keys to act on and a
 * callback for their own events. The second update overload adds a flag for removing legacy files.
 */
package com.nornetec.chops.engine;

import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

public interface ChopsEngine {
    void startDiscovery(DiscoveryCallback callback);
    ImmutableSet<ChopsDlcKey> startUninstall(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcs, UninstallCallback callback);
    boolean isShutdown();
    boolean shutdown();
    ImmutableSet<ChopsDlcKey> startUpdate(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcs, UpdateCallback callback);
    ImmutableSet<ChopsDlcKey> startUpdate(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcs, UpdateCallback callback, boolean removeLegacyFiles);
}
