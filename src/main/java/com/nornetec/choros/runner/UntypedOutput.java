/*
 * Marks a result with no typed payload, tagged UNTYPED_RESULT; any JSON field besides the type tag
 * is ignored on reading.
 */
package com.nornetec.choros.runner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.types.WorkloadType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UntypedOutput extends WorkloadOutput
{
    public UntypedOutput()
    {
        super(WorkloadOutputType.UNTYPED_RESULT);
    }

    @SuppressWarnings("unused")
    private static WorkloadType workloadType = WorkloadType.VRMARK_LATENCY_DISPLAY_DEFAULT;
}
