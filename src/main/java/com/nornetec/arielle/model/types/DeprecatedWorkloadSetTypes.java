/*
 * Links each deprecated workload set type to the newer types that replace it. The hand-written
 * table maps every replacement to the one type it supersedes. It is then re-read as a multimap and
 * inverted, so each deprecated type leads to all of its replacements. The key set of that inverse
 * is the set used to tell whether a workload set type is deprecated.
 */
package com.nornetec.arielle.model.types;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimaps;

public class DeprecatedWorkloadSetTypes {

    /**
     * As an ImmutableMap this allows one deprecated type per replacement; its builder rejects a
     * repeated key at build time, while values may repeat, as each deprecated type here does
     * twice.
     */
    public static final ImmutableMap<WorkloadSetType, WorkloadSetType> GOOD_WORKLOAD_SET_TYPES_TO_DEPRECATED_TYPES = ImmutableMap.<WorkloadSetType, WorkloadSetType>builder()
            .put(WorkloadSetTypeEnum.PCM8_VIDEO_GROUP_CHAT_CONVENTIONAL, WorkloadSetTypeEnum.PCM8_VIDEO_GROUP_CHAT)
            .put(WorkloadSetTypeEnum.PCM8_VIDEO_GROUP_CHAT_ACCELERATED, WorkloadSetTypeEnum.PCM8_VIDEO_GROUP_CHAT)

            .put(WorkloadSetTypeEnum.PCM8_VIDEO_CHAT_CONVENTIONAL, WorkloadSetTypeEnum.PCM8_VIDEO_CHAT)
            .put(WorkloadSetTypeEnum.PCM8_VIDEO_CHAT_ACCELERATED, WorkloadSetTypeEnum.PCM8_VIDEO_CHAT)

            .put(WorkloadSetTypeEnum.PCM8_BATCH_VIDEO_EDITING2_CONVENTIONAL, WorkloadSetTypeEnum.PCM8_BATCH_VIDEO_EDITING2)
            .put(WorkloadSetTypeEnum.PCM8_BATCH_VIDEO_EDITING2_ACCELERATED, WorkloadSetTypeEnum.PCM8_BATCH_VIDEO_EDITING2)

            .put(WorkloadSetTypeEnum.PCM85_VIDEO_CHAT_CONVENTIONAL, WorkloadSetTypeEnum.PCM85_VIDEO_CHAT)
            .put(WorkloadSetTypeEnum.PCM85_VIDEO_CHAT_ACCELERATED, WorkloadSetTypeEnum.PCM85_VIDEO_CHAT)

            .put(WorkloadSetTypeEnum.PCM85_VIDEO_GROUP_CHAT_CONVENTIONAL, WorkloadSetTypeEnum.PCM85_VIDEO_GROUP_CHAT)
            .put(WorkloadSetTypeEnum.PCM85_VIDEO_GROUP_CHAT_ACCELERATED, WorkloadSetTypeEnum.PCM85_VIDEO_GROUP_CHAT)

            .put(WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K1_CONVENTIONAL, WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K1)
            .put(WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K1_ACCELERATED, WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K1)

            .put(WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K2_CONVENTIONAL, WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K2)
            .put(WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K2_ACCELERATED, WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K2)

            .put(WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING1_CONVENTIONAL, WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING1)
            .put(WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING1_ACCELERATED, WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING1)

            .put(WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING2_CONVENTIONAL, WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING2)
            .put(WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING2_ACCELERATED, WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING2)

            .put(WorkloadSetTypeEnum.PCM85_LIBRE_OFFICE_CALC_CONVENTIONAL, WorkloadSetTypeEnum.PCM85_LIBRE_OFFICE_CALC)
            .put(WorkloadSetTypeEnum.PCM85_LIBRE_OFFICE_CALC_ACCELERATED, WorkloadSetTypeEnum.PCM85_LIBRE_OFFICE_CALC)

    .build();


    /**
     * A deprecated type is the value of two entries, so a one-to-one inverse would not fit; the
     * map is viewed as a multimap, copied and then inverted, e.g. PCM8_VIDEO_CHAT becomes a key
     * holding its CONVENTIONAL and ACCELERATED forms.
     */
    public static final ImmutableMultimap<WorkloadSetType, WorkloadSetType> DEPRECATED_WORKLOAD_SET_TYPES_TO_GOOD_TYPES =
            ImmutableMultimap.copyOf(Multimaps.forMap(GOOD_WORKLOAD_SET_TYPES_TO_DEPRECATED_TYPES)).inverse();

    /**
     * Relies on the inverse above already being assigned, which textual order of static
     * initialisation ensures.
     */
    public static final ImmutableSet<WorkloadSetType> DEPRECATED_WORKLOAD_SET_TYPES = DEPRECATED_WORKLOAD_SET_TYPES_TO_GOOD_TYPES.keySet();
}
