/*
 * When the mapper in DeviceListServiceImpl registers this Jackson module, it attaches
 * ResultTypeMixin to ResultType, so ResultType values are built from a single JSON string through
 * the mixin's @JsonCreator factory.
 */
package com.nornetec.sereia.service.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.nornetec.arielle.model.types.ResultType;

public class SereiaJsonDeserializeModule extends SimpleModule {
    @Override
    public void setupModule(Module.SetupContext context) {
        context.setMixInAnnotations(ResultType.class, ResultTypeMixin.class);
    }

    private static class ResultTypeMixin {
        @JsonCreator
        static ResultType getByJavaConstantName(String javaConstantName) {
            return null;
        }
    }
}
