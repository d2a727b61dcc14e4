/*
 * Holds one workload in a settings tree whose parent is normally a WorkloadSet, with its type,
 * version, results, compound result and FPS log. The result and FPS lists are immutable and
 * replaced wholesale on each change, so a list already returned by a getter never changes.
 * findResultForPassIndex gathers the results for one pass, rejects repeats that collide and
 * averages several repeats into one virtual result. Equality covers the inherited state, compound
 * result, results and type, but not version or FPS values.
 */
package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.impl.CustomWorkloadResultItem;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.scores.FmScoreMath;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.structure.SettingSource;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Workload extends AbstractWorkloadSettingSource {

	private WorkloadType type;
	/**
	 * Starts empty rather than null so getFirstResult and the loops work before any result is
	 * added.
	 */
	private ImmutableList<WorkloadResult> results = ImmutableList.of();
	private CompoundResult compoundResult;
	private Version version;
	private ImmutableList<Float> fpsLogValues = ImmutableList.of();

	public Workload(WorkloadSet parent) {
		// Type stays null until setType is called.
		this(null, parent);
	}

	public Workload(WorkloadType type, WorkloadSet parent) {
		setParent(parent);
		this.type = type;
	}

	@JsonIgnore
	public WorkloadSet getParentWorkload() {
		final SettingSource<ConcreteSetting> parent = super.getParent();
		if (parent instanceof WorkloadSet) {
			return (WorkloadSet) parent;
		} else {
			return null;
		}
	}

	@JsonIgnore
	public boolean isDemo() {
		return type.isDemo();
	}

	public WorkloadType getType() {
		return type;
	}

	public void setType(WorkloadType type) {
		this.type = type;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * Copies the current list plus the new item into a fresh list; Guava's builder throws on a
	 * null element.
	 */
	public void addResult(WorkloadResult workloadResult) {
		final ImmutableList.Builder<WorkloadResult> builder = ImmutableList.builder();
		builder.addAll(getResults());
		builder.add(workloadResult);
		setResults(builder.build());
	}

	@JsonIgnore
	public WorkloadResult getFirstResult() {
		if (!results.isEmpty()) {
			return results.get(0);
		}
		return null;
	}

	@Deprecated
	public ImmutableList<Score> findCustomResults(int passIndex) {
		final WorkloadResult result = findResultForPassIndex(passIndex);
		if (result == null) {
			return ImmutableList.of();
		}
		final ImmutableList.Builder<Score> builder = ImmutableList.builder();
		Iterator iterator = result.getSecondaryResultItems().iterator();
		while (iterator.hasNext()) {
			WorkloadResultItem resultItem = (WorkloadResultItem) iterator.next();
			if (resultItem instanceof CustomWorkloadResultItem) {
				builder.add(resultItem.getAsScore());
			}
		}

		final WorkloadResultItem resultItem = result.getPrimaryResultItem();
		if (resultItem instanceof CustomWorkloadResultItem) {
			builder.add(resultItem.getAsScore());
		}

		return builder.build();
	}

	/**
	 * Returns the replaced first result, or null when the list was empty and the new one was
	 * simply added.
	 */
	public WorkloadResult replaceFirstResult(WorkloadResult workloadResult) {
		final ImmutableList.Builder<WorkloadResult> builder = ImmutableList.builder();
		WorkloadResult previousResult = null;
		if (results.isEmpty()) {
			builder.add(workloadResult);
		} else {
			for (int i = 0; i < results.size(); i++) {
				if (i == 0) {
					previousResult = results.get(i);
					builder.add(workloadResult);
				} else {
					builder.add(results.get(i));
				}
			}
		}
		setResults(builder.build());
		return previousResult;
	}

	public ImmutableList<WorkloadResult> getResults() {
		return results;
	}

	@JsonIgnore
	public WorkloadResult findResultForPassIndex(int passIndex) {
		List<WorkloadResult> foundResults = new ArrayList<>();
		for (WorkloadResult result : getResults()) {
			if (result.getPassIndex() == passIndex) {
				for (WorkloadResult foundResult : foundResults) {
					if (foundResult.getRepeat() == result.getRepeat()) {
						throw new IllegalStateException( //
								"Workload should never have more than 1 result with same passIndex. index:" //
										+ passIndex //
										+ " result 1:" //
										+ foundResult //
										+ " result 2:" //
										+ result);
					}
				}
				foundResults.add(result);
			}
		}

		if (foundResults.isEmpty()) {
			return null;
		} else if (foundResults.size() > 1) {
			Status status = Status.OK;
			double[] values = new double[foundResults.size()];
			for (int i = 0; i < foundResults.size(); i++) {
				WorkloadResult result = foundResults.get(i);
				values[i] = result.getPrimaryResultItem().getValue();
				// Keeps OK until the first non-OK status in list order, which then sticks.
				status = status == Status.OK ? result.getStatus() : status;
			}

			final double average = FmScoreMath.averageZero(values).doubleValue();
			final WorkloadResult firstResult = foundResults.get(0);

			// Virtual result standing for the repeats averaged; it has no repeat index since it
			// represents multiple ones.
			WorkloadResult virtualResult = new WorkloadResult(passIndex, status);
			// Outputs, result type, quantity and unit come from the first match; only the primary
			// value is averaged.
			virtualResult.setOutputs(firstResult.getOutputs());
			if (firstResult.getPrimaryResultItem() instanceof TypedWorkloadResultItem) {
				virtualResult.setPrimaryResultItem(new TypedWorkloadResultItem(firstResult.getPrimaryResultItem().getResultType(), average));
			} else {
				virtualResult.setPrimaryResultItem(new CustomWorkloadResultItem(
						firstResult.getPrimaryResultItem().getQuantity(),
						firstResult.getPrimaryResultItem().getUnit(),
						average));
			}
			return virtualResult;
		} else {
			return foundResults.get(0);
		}
	}

	public void setResults(ImmutableList<WorkloadResult> results) {
		this.results = results;
	}

	public CompoundResult getCompoundResult() {
		return compoundResult;
	}

	public void setCompoundResult(CompoundResult compoundResult) {
		this.compoundResult = compoundResult;
	}

	/**
	 * Prepends, so the newest value comes first: adding 30 then 60 gives [60, 30].
	 */
	public void addFpsLogValue(float fpsValue) {
		final ImmutableList.Builder<Float> builder = ImmutableList.builder();
		builder.add(fpsValue);
		builder.addAll(getFpsLogValues());
		this.setFpsLogValues(builder.build());
	}

	public void setFpsLogValues(ImmutableList<Float> values) {
		fpsLogValues = values;
	}

	public ImmutableList<Float> getFpsLogValues() {
		return fpsLogValues;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Version and FPS values are left out, matching equals.
		int result = super.hashCode();
		result = prime * result
				+ ((compoundResult == null) ? 0 : compoundResult.hashCode());
		result = prime * result + ((results == null) ? 0 : results.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Workload other = (Workload) obj;
		if (compoundResult == null) {
			if (other.compoundResult != null) {
				return false;
			}
		} else if (!compoundResult.equals(other.compoundResult)) {
			return false;
		}
		if (results == null) {
			if (other.results != null) {
				return false;
			}
		} else if (!results.equals(other.results)) {
			return false;
		}
		if (type != other.type) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "Workload [type=" + type + ", settings=" + StringUtils.countOrNull(getLocalSettings()) // To prevent recursing
														+ ", results=" + StringUtils.countOrNull(results) // To prevent recursing
														+ ", compoundResult=" + compoundResult + "]";
	}
}
