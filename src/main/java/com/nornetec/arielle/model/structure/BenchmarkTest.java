/*
 * Read-only view of one benchmark test definition: its product, version and family, plus the
 * preset, workload-set, workload and settings templates that make it up. It is also a setting
 * source of SettingTemplate entries, and its include references are resolved against a
 * test-definition repository.
 */
package com.nornetec.arielle.model.structure;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.productdb.BenchmarkTestDefRepository;

import java.util.List;

public interface BenchmarkTest extends SettingSource<SettingTemplate> {

    Product getProduct();

    Version getBenchmarkTestVersion();

    BenchmarkTestFamily getBenchmarkTestFamily();

    List<PresetTemplate> getPresetTemplates();

    List<WorkloadSetTemplate> getWorkloadSetsTemplates();

    List<WorkloadTemplate> getWorkloadTemplates();

    PresetTemplate getPresetTemplate(TestAndPresetType testAndPreset);

    SettingsTemplate getSettingsTemplate();

    List<ResultType> getTopLevelResultTypes();

    /**
     * Takes the include path and the repository used to look up what the includes refer to.
     */
    @Override
    void resolveIncludes(String path, BenchmarkTestDefRepository testDefRepository);
}
