/*
 * Static helpers over DLC manifests. They rebuild a manifest with every chunk converted to
 * DisembodiedChunk, flatten chunks into a list, and collect keys, names or a key-to-manifest map.
 * The two map builders treat duplicates differently. toMapFilteringDupes skips equal manifests
 * that share a name and rejects unequal ones. toMap leaves duplicate keys to Guava's builder,
 * which throws when build is called.
 */
package com.nornetec.chops.util;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ManifestUtil {

    /**
     * Returns a copy of parameter manifest with correct chunk types
     *
     * @param dlcWithWrongChunkType manifest with chunk type that isn't the correct chunk type
     * @return manifest with correct chunk type
     */
    public static ChopsDlcManifest<DisembodiedChunk> convertToDisembodiedChunks(
            ChopsDlcManifest<? extends Chunk> dlcWithWrongChunkType) {
        // A new manifest and new files are built from the originals, and each chunk is wrapped
        // anew. The result therefore holds only DisembodiedChunk, whatever chunk type came in,
        // with file and chunk order kept from the source.
        final ChopsDlcManifest<DisembodiedChunk> uknownChunkType = new ChopsDlcManifest<>(dlcWithWrongChunkType);
        for (ChopsFile<? extends Chunk> fileWithWrongTypeChunks : dlcWithWrongChunkType.getChopsFiles()) {
            final ChopsFile<DisembodiedChunk> fileWithMatchingChunkType = new ChopsFile<>(fileWithWrongTypeChunks);
            for (Chunk chunk : fileWithWrongTypeChunks.getChunks()) {
                fileWithMatchingChunkType.addChunk(new DisembodiedChunk(chunk));
            }
            uknownChunkType.addFile(fileWithMatchingChunkType);
        }
        return uknownChunkType;
    }

    /**
     * Concatenates chunks file by file, then chunk by chunk within each file; a manifest without
     * files gives an empty list.
     */
    public static <T extends Chunk> ArrayList<T> getChunksInArrayList(ChopsDlcManifest<T> manifest) {
        final ArrayList<T> chunks = new ArrayList<>();
        for (ChopsFile<T> file : manifest.getChopsFiles()) {
            for (T chunk : file.getChunks()) {
                chunks.add(chunk);
            }
        }
        return chunks;
    }

    /**
     * The set keeps first-seen order and drops equal keys, so manifests sharing a key give one
     * entry.
     */
    public static ImmutableSet<ChopsDlcKey> getKeys(Iterable<ChopsDlcManifest<DisembodiedChunk>> files) {
        ImmutableSet.Builder<ChopsDlcKey> keys = new ImmutableSet.Builder<>();
        for (ChopsDlcManifest<DisembodiedChunk> file : files) {
            keys.add(file.getKey());
        }
        return keys.build();
    }

    public static ImmutableSet<ChopsDlcKey> getKeys(ChopsDlcManifest<DisembodiedChunk> manifest) {
        return ImmutableSet.of(manifest.getKey());
    }

    /**
     * Conflicts are detected by DLC name, not by key. E.g. [a, a, b] with the two a manifests
     * equal gives two entries, while two unequal manifests named a throw IllegalArgumentException
     * listing both.
     */
    public static ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> toMapFilteringDupes(Iterable<ChopsDlcManifest<DisembodiedChunk>> dlcManifests) {
        // Checker structure to check if we are trying to add 2 different versions of
        // same dlc into map - that would result in error
        HashMap<String, ChopsDlcManifest<DisembodiedChunk>> dlcVersionConflictCheck = new HashMap<>();

        ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableMap.Builder<>();
        for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
            if (dlcVersionConflictCheck.containsKey(dlcManifest.getDlcName())) {
                ChopsDlcManifest<DisembodiedChunk> prevVersion = dlcVersionConflictCheck.get(dlcManifest.getDlcName());
                if (prevVersion.equals(dlcManifest)) {
                    // We have duplicate DLCs in the list. Skip adding it, keep going.
                    continue;
                } else {
                    throw new IllegalArgumentException("Can't store 2 different dlcs with same name " + dlcManifest.getDlcName() + " to map.\n"  + prevVersion + "\n  vs\n" + dlcManifest);
                }
            } else {
                dlcVersionConflictCheck.put(dlcManifest.getDlcName(), dlcManifest);
            }
            // Only the first manifest seen for each name reaches the builder.
            builder.put(dlcManifest.getKey(), dlcManifest);
        }
        return builder.build();
    }

    /**
     * There is no duplicate handling here: two manifests with equal keys make build throw
     * IllegalArgumentException.
     */
    public static ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> toMap(Collection<ChopsDlcManifest<DisembodiedChunk>> files) {
        ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableMap.Builder<>();
        for (ChopsDlcManifest<DisembodiedChunk> file : files) {
            builder.put(file.getKey(), file);
        }
        return builder.build();
    }

    /**
     * Names come out in first-seen order, and manifests sharing a name contribute it once.
     */
    public static ImmutableSet<String> getDlcNames(Collection<ChopsDlcManifest<DisembodiedChunk>> dlcManifests) {
        ImmutableSet.Builder<String> names = ImmutableSet.builder();
        for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
            names.add(dlcManifest.getDlcName());
        }
        return names.build();
    }

    /**
     * This returns a list, not a set, so repeated names are kept in the collection's iteration
     * order.
     */
    public static ImmutableList<String> getDlcNamesFromKeys(Collection<ChopsDlcKey> dlcsKeys) {
        ImmutableList.Builder<String> names = ImmutableList.builder();
        for (ChopsDlcKey dlcKey : dlcsKeys) {
            names.add(dlcKey.getName());
        }
        return names.build();
    }
}
