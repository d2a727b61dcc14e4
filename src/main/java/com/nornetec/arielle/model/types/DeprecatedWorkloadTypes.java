/*
 * Maps deprecated workload types to the workload types that replace them. Each deprecated workload
 * in the table is replaced by two variants, a CONVENTIONAL and an ACCELERATED one. The table is
 * written from replacement to deprecated type and kept private. It is inverted into a public
 * lookup from a deprecated workload to its replacements, and the keys of that lookup form the
 * public set of deprecated workloads. All three fields are static and filled once when the class
 * loads.
 */
package com.nornetec.arielle.model.types;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

public class DeprecatedWorkloadTypes {
    /**
     * Built as a multimap from the start, so a replacement listed twice is not rejected; the
     * builder also keeps a repeated identical pair, which would then show up twice under its
     * deprecated key once inverted. Every entry pairs a CONVENTIONAL or ACCELERATED workload with
     * the base workload it supersedes, e.g. PCM8_BATCH_VIDEO_EDITING2_CONVENTIONAL with
     * PCM8_BATCH_VIDEO_EDITING2.
     */
    private static final ImmutableMultimap<WorkloadType, WorkloadType> GOOD_WORKLOAD_TYPES_TO_DEPRECATED_TYPES = ImmutableMultimap.<WorkloadType, WorkloadType>builder()

            .put(WorkloadType.PCM8_BATCH_VIDEO_EDITING2_CONVENTIONAL, WorkloadType.PCM8_BATCH_VIDEO_EDITING2)
            .put(WorkloadType.PCM8_BATCH_VIDEO_EDITING2_ACCELERATED, WorkloadType.PCM8_BATCH_VIDEO_EDITING2)

            .put(WorkloadType.PCM8_VIDEO_CHAT_VIDEO_PLAYBACK1_CONVENTIONAL, WorkloadType.PCM8_VIDEO_CHAT_VIDEO_PLAYBACK1)
            .put(WorkloadType.PCM8_VIDEO_CHAT_VIDEO_PLAYBACK1_ACCELERATED, WorkloadType.PCM8_VIDEO_CHAT_VIDEO_PLAYBACK1)

            .put(WorkloadType.PCM8_VIDEO_CHAT_VIDEO_ENCODING_CONVENTIONAL, WorkloadType.PCM8_VIDEO_CHAT_VIDEO_ENCODING)
            .put(WorkloadType.PCM8_VIDEO_CHAT_VIDEO_ENCODING_ACCELERATED, WorkloadType.PCM8_VIDEO_CHAT_VIDEO_ENCODING)

            .put(WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_CONVENTIONAL, WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1)
            .put(WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_ACCELERATED, WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1)

            .put(WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_CONVENTIONAL, WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2)
            .put(WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_ACCELERATED, WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2)

            .put(WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_CONVENTIONAL, WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3)
            .put(WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_ACCELERATED, WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3)

            .put(WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_ENCODING_CONVENTIONAL, WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_ENCODING)
            .put(WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_ENCODING_ACCELERATED, WorkloadType.PCM8_VIDEO_GROUP_CHAT_VIDEO_ENCODING)

            .put(WorkloadType.PCM85_VIDEO_CHAT_VIDEO_PLAYBACK1_CONVENTIONAL, WorkloadType.PCM85_VIDEO_CHAT_VIDEO_PLAYBACK1)
            .put(WorkloadType.PCM85_VIDEO_CHAT_VIDEO_PLAYBACK1_ACCELERATED, WorkloadType.PCM85_VIDEO_CHAT_VIDEO_PLAYBACK1)

            .put(WorkloadType.PCM85_VIDEO_CHAT_VIDEO_ENCODING_CONVENTIONAL, WorkloadType.PCM85_VIDEO_CHAT_VIDEO_ENCODING)
            .put(WorkloadType.PCM85_VIDEO_CHAT_VIDEO_ENCODING_ACCELERATED, WorkloadType.PCM85_VIDEO_CHAT_VIDEO_ENCODING)

            .put(WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_CONVENTIONAL, WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1)
            .put(WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_ACCELERATED, WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1)

            .put(WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_CONVENTIONAL, WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2)
            .put(WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_ACCELERATED, WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2)

            .put(WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_CONVENTIONAL, WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3)
            .put(WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_ACCELERATED, WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3)

            .put(WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_ENCODING_CONVENTIONAL, WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_ENCODING)
            .put(WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_ENCODING_ACCELERATED, WorkloadType.PCM85_VIDEO_GROUP_CHAT_VIDEO_ENCODING)

            .put(WorkloadType.PCM85_VIDEO_EDITING4K1_CONVENTIONAL, WorkloadType.PCM85_VIDEO_EDITING4K1)
            .put(WorkloadType.PCM85_VIDEO_EDITING4K1_ACCELERATED, WorkloadType.PCM85_VIDEO_EDITING4K1)

            .put(WorkloadType.PCM85_VIDEO_EDITING4K2_CONVENTIONAL, WorkloadType.PCM85_VIDEO_EDITING4K2)
            .put(WorkloadType.PCM85_VIDEO_EDITING4K2_ACCELERATED, WorkloadType.PCM85_VIDEO_EDITING4K2)

            .put(WorkloadType.PCM85_LIBRE_OFFICE_CALC_CONVENTIONAL, WorkloadType.PCM85_LIBRE_OFFICE_CALC)
            .put(WorkloadType.PCM85_LIBRE_OFFICE_CALC_ACCELERATED, WorkloadType.PCM85_LIBRE_OFFICE_CALC)

            .put(WorkloadType.PCM85_PHOTO_EDITING1_CONVENTIONAL, WorkloadType.PCM85_PHOTO_EDITING1)
            .put(WorkloadType.PCM85_PHOTO_EDITING1_ACCELERATED, WorkloadType.PCM85_PHOTO_EDITING1)

            .put(WorkloadType.PCM85_PHOTO_EDITING2_CONVENTIONAL, WorkloadType.PCM85_PHOTO_EDITING2)
            .put(WorkloadType.PCM85_PHOTO_EDITING2_ACCELERATED, WorkloadType.PCM85_PHOTO_EDITING2)
            .build();

    /**
     * Reverse lookup: a deprecated workload maps to both replacement variants, e.g.
     * PCM85_LIBRE_OFFICE_CALC gives PCM85_LIBRE_OFFICE_CALC_CONVENTIONAL and
     * PCM85_LIBRE_OFFICE_CALC_ACCELERATED. For a workload absent from the table, get returns an
     * empty collection, never null, so callers can iterate without a check.
     */
    public static final ImmutableMultimap<WorkloadType, WorkloadType> DEPRECATED_WORKLOAD_TYPES_TO_GOOD_TYPES = GOOD_WORKLOAD_TYPES_TO_DEPRECATED_TYPES.inverse();

    /**
     * Membership here is the test for deprecation. It must stay below the inverse, since static
     * fields are set in textual order and an earlier read would find null.
     */
    public static final ImmutableSet<WorkloadType> DEPRECATED_WORKLOAD_TYPES = DEPRECATED_WORKLOAD_TYPES_TO_GOOD_TYPES.keySet();
}
