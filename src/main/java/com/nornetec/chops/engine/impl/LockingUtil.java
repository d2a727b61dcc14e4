/*
 * Keeps a single process-wide set of named locks that guards discovery and per-DLC update work.
 * All methods that read or change the set are synchronized on the class, so checking for overlap
 * and then adding happen as one atomic step. globalChopsLock takes a group all or nothing: if any
 * lock in it is already held, nothing is added. globalChopsUnlock releases a group lock by lock.
 * Matching depends on ChopsLock equality.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LockingUtil {

    private static final Logger log = LoggerFactory.getLogger(LockingUtil.class);

    public static final ImmutableList<ChopsLock> DISCOVERY = ImmutableList.of(new ChopsLock("<DISCOVERY>"));

    /**
     * All locks across all on going operations
     */
    private static final Set<ChopsLock> ON_GOING_UPDATES = Collections.newSetFromMap(
            new ConcurrentHashMap<ChopsLock, Boolean>());


    /**
     * Get currently held locks
     */
    public static synchronized ImmutableSet<ChopsLock> getCurrentLocks() {
        // Returns a copy, so later locking or unlocking does not change the returned set.
        return ImmutableSet.copyOf(ON_GOING_UPDATES);
    }

    /**
     * Throw if any of supplied locks are on
     */
    public static synchronized void throwIfLocked(Collection<ChopsLock> lockNames) {
        ImmutableSet<ChopsLock> intersection = getCurrentOverlappingLocks(lockNames);
        boolean locked = intersection.size() > 0;
        if (locked) {
            throw new RuntimeException(intersection.toString() + " is locked when it shouldn't be in lock container instance {}");
        }
    }

    public static synchronized ImmutableSet<ChopsLock> getCurrentOverlappingLocks(Collection<ChopsLock> lockNames) {
        return ImmutableSet.copyOf(Sets.intersection(ImmutableSet.copyOf(lockNames), ON_GOING_UPDATES));
    }

    public static synchronized void throwIfAnyLocks() {
        if (ON_GOING_UPDATES.size() > 0) {
            throw new RuntimeException(ON_GOING_UPDATES + " is locked when no locks should be present");
        }
    }


    public static synchronized void globalChopsLockIfNoOtherLocksOrThrow(ImmutableList<ChopsLock> discovery) {
        // Succeeds only when no lock at all is held, so the given group must be the only thing
        // locked.
        throwIfAnyLocks();
        globalChopsLockOrThrow(discovery);
    }

    /**
     * Fails without locking when any lock in mustBeUnlocked is held, even if toLock itself is
     * free; otherwise behaves like globalChopsLock.
     */
    public static synchronized boolean globalChopsLockCheckNotLockedAndLock(Collection<ChopsLock> mustBeUnlocked, Collection<ChopsLock> toLock) {
        ImmutableSet<ChopsLock> intersection = getCurrentOverlappingLocks(mustBeUnlocked);
        boolean locked = intersection.size() > 0;
        if (locked) {
            log.warn("Can't lock {}, because {} is locked in lock container instance {}", toLock, intersection, System.identityHashCode(ON_GOING_UPDATES));
            return false;
        }
        return globalChopsLock(toLock);
    }

    public static synchronized void globalChopsUnlock(Collection<ChopsLock> locksAnyContainer) {
        ImmutableList<ChopsLock> locks = ImmutableList.copyOf(locksAnyContainer);
        log.trace("Unlocking {} in lock container instance {}", locks, System.identityHashCode(ON_GOING_UPDATES));
        for (ChopsLock lock : locks) {
            // A lock that is not held, or that appears twice in the input, is only warned about;
            // the remaining locks are still released.
            if (!ON_GOING_UPDATES.remove(lock)) {
                log.warn("Could not clear on going flag {}", lock);
            }
        }
    }

    public static synchronized boolean globalChopsLock(Collection<ChopsLock> locksAnyCollection) {
        ImmutableList<ChopsLock> locks = ImmutableList.copyOf(locksAnyCollection);
        ImmutableSet<ChopsLock> intersection = getCurrentOverlappingLocks(locks);
        boolean locked = intersection.size() > 0;
        if (locked) {
            log.warn("Failed to lock {}, already locked {}, in lock container instance {}", locks, intersection, System.identityHashCode(ON_GOING_UPDATES));
            return false;
        } else {
            // Nothing is added unless no requested lock is held, so a failed call leaves the set
            // unchanged.
            ON_GOING_UPDATES.addAll(locks);
            log.trace("Locked {} in lock container instance {}", locks, System.identityHashCode(ON_GOING_UPDATES));
            return true;
        }
    }

    public static ImmutableList<ChopsLock> getLocksForDlcKeys(Collection<ChopsDlcKey> dlcKeys) {
        ImmutableList.Builder<ChopsLock> locks = new ImmutableList.Builder<>();
        for (ChopsDlcKey key : dlcKeys) {
            // Each key's lock is named after its binding key's string, so two keys with equal
            // binding keys share one lock.
            locks.add(new ChopsLock(key.getChopsDlcToProductBindingKey().toString()));
        }
        return locks.build();
    }

    /**
     * Not synchronized itself, but the check and the add happen inside the synchronized
     * globalChopsLock, so they remain atomic.
     */
    public static void globalChopsLockOrThrow(Collection<ChopsLock> locks) {
        if (!globalChopsLock(locks)) {
            throw new RuntimeException("Failed to lock " + locks);
        }
    }
}
