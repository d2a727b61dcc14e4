/*
 * Builds the root layer of a template tree from a map of test-and-preset types to preset
 * templates, plus shared settings. The constructor passes the settings to TemplateLayer, then
 * gives every preset its map key as its type and makes this object its parent. Workload lookups
 * walk down one level at a time and flatten the result into fresh immutable lists: presets, then
 * workload sets, then workloads. Product, version, family and top-level result type are not
 * available here and throw IllegalAccessError.
 */
package com.nornetec.arielle.model.structure.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.structure.BenchmarkTest;
import com.nornetec.arielle.model.structure.PresetTemplate;
import com.nornetec.arielle.model.structure.SettingsTemplate;
import com.nornetec.arielle.model.structure.TemplateLayer;
import com.nornetec.arielle.model.structure.WorkloadSetTemplate;
import com.nornetec.arielle.model.structure.WorkloadTemplate;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;

public class BenchmarkTestImpl extends TemplateLayer implements BenchmarkTest
{
	private ImmutableMap<TestAndPresetType, PresetTemplate> tests;
	private SettingsTemplate settings;

	@JsonCreator
	public BenchmarkTestImpl(@JsonProperty("tests") ImmutableMap<TestAndPresetType, PresetTemplate> tests,
							 @JsonProperty("settings") SettingsTemplate settings) {
		super(settings);
		this.tests = tests;
		this.settings = settings;

		// Mutates each preset in place, so a preset belongs to exactly this root after
		// construction. A null tests map throws NullPointerException here; ImmutableMap itself
		// cannot hold null values.
		for (TestAndPresetType test : tests.keySet()) {
			PresetTemplate presetTemplate = tests.get(test);
			presetTemplate.setTestAndPresetType(test);
			presetTemplate.setParent(this);
		}
	}

	@Override
	public List<WorkloadSetTemplate> getWorkloadSetsTemplates() {
		ImmutableList.Builder<WorkloadSetTemplate> builder = ImmutableList.builder();

		for (PresetTemplate presetTemplate : getPresetTemplates()) {
			builder.addAll(presetTemplate.getWorkloadSets());
		}
		return builder.build();
	}

	@Override
	public List<WorkloadTemplate> getWorkloadTemplates() {
		ImmutableList.Builder<WorkloadTemplate> builder = ImmutableList.builder();

		for (WorkloadSetTemplate workloadSetTemplate : getWorkloadSetsTemplates()) {
			builder.addAll(workloadSetTemplate.getWorkloads());
		}
		return builder.build();
	}

	@Override
	public SettingsTemplate getSettingsTemplate() {
		return settings;
	}

	@Override
	public String getLoggingName() {
		return "shared-root";
	}

	@Override
	public Product getProduct() {
		throw new IllegalAccessError("na-na-naa, you did not say the magic word!");
	}

	@Override
	public Version getBenchmarkTestVersion() {
		throw new IllegalAccessError("na-na-naa, you did not say the magic word!");
	}

	@Override
	public BenchmarkTestFamily getBenchmarkTestFamily() {
		throw new IllegalAccessError("na-na-naa, you did not say the magic word!");
	}

	@Override public List<PresetTemplate> getPresetTemplates()
	{
		return ImmutableList.copyOf(tests.values());
	}

	@Override public PresetTemplate getPresetTemplate(TestAndPresetType test)
	{
		return tests.get(test);
	}

	@Override
	public List<ResultType> getTopLevelResultTypes() {
		throw new IllegalAccessError("na-na-naa, you did not say the magic word!");
	}
}
