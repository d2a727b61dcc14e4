package com.nornetec.chops.engine.impl;

import com.google.common.base.Preconditions;

/**
 * A named lock held in LockingUtil's registry; two locks with the same name are the same lock.
 */
public final class ChopsLock {
    private final String name;

    public ChopsLock(String name) {
        // Null names are rejected here, so equals and hashCode can use the name without checks.
        this.name = Preconditions.checkNotNull(name);
    }

    @Override
    public boolean equals(Object o) {
        // Equal by name alone, so separately created locks with one name match in the registry.
        return this == o || (o instanceof ChopsLock && name.equals(((ChopsLock) o).name));
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
