/*
 * Models one benchmark event as a type, workload set, workload, set index, repeat index and
 * optional name, and converts it to and from a colon-separated string. toString writes five
 * fields, or six with the name second when a name is present, and the string constructor accepts
 * exactly those two layouts. equals and hashCode cover every field, so events can serve as map
 * keys or set members.
 */
package com.nornetec.arielle.monitoring;

import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;

public class Event
{

	public final String name;
	public final BenchmarkEventType type;
	public final WorkloadType workload;
	public final WorkloadSetType workloadSet;
	public final int setIndex;
	public final int repeatIndex;

	/**
	 * Shared by parsing and toString, so a name containing a colon changes the field count and no
	 * longer parses back into the same event.
	 */
	private static final String SEPARATOR = ":";
	private static final char[] separatorInCharArray = SEPARATOR.toCharArray();

	/**
	 * Placeholder event: UNKNOWN type, set and workload, zero indices and no name.
	 */
	public static final Event EMPTY_EVENT = new Event(BenchmarkEventType.UNKNOWN, WorkloadSetTypeEnum.UNKNOWN, WorkloadType.UNKNOWN, 0, 0);

	public Event(BenchmarkEventType type, WorkloadSetType workloadSet, WorkloadType workload, int setIndex, int repeatIndex, String name)
	{
		this.type = type;
		this.workloadSet = workloadSet;
		this.workload = workload;
		this.setIndex = setIndex;
		this.repeatIndex = repeatIndex;
		this.name = name;
	}

	public Event(BenchmarkEventType type, WorkloadSetType workloadSet, WorkloadType workload, int setIndex, int repeatIndex)
	{
		// Leaves the name null, which selects the five-field string layout.
		this(type, workloadSet, workload, setIndex, repeatIndex, null);
	}

	public Event(String eventString)
	{
		// The -1 limit keeps trailing empty fields, so "x:y:z::" still splits into five parts and
		// both empty indices become 0.
		String[] parts = eventString.split(SEPARATOR, -1);
		// Any count other than five or six is rejected; a non-numeric index field throws
		// NumberFormatException from parseInt.
		if (parts == null || !(parts.length == 5 || parts.length == 6))
		{
			throw new IllegalArgumentException("String can not be parsed as monitoring event " + eventString);
		}
		else if (parts.length == 5)
		{
			// An unrecognised type name leaves type null, because getByName returns null;
			// getEventTypeString later substitutes UNKNOWN.
			this.type = BenchmarkEventType.getByName(parts[0]);
			this.workloadSet = WorkloadSetTypeUtil.safeFindByName(parts[1]);
			this.workload = WorkloadType.get(parts[2]);
			this.setIndex = parts[3].length() > 0 ? Integer.parseInt(parts[3]) : 0;
			this.repeatIndex = parts[4].length() > 0 ? Integer.parseInt(parts[4]) : 0;
			this.name = null;
		}
		else
		{
			this.type = BenchmarkEventType.getByName(parts[0]);
			// In the six-field layout the name sits between the type and the workload set,
			// mirroring what toString writes.
			this.name = parts[1];
			this.workloadSet = WorkloadSetTypeUtil.safeFindByName(parts[2]);
			this.workload = WorkloadType.get(parts[3]);
			this.setIndex = parts[4].length() > 0 ? Integer.parseInt(parts[4]) : 0;
			this.repeatIndex = parts[5].length() > 0 ? Integer.parseInt(parts[5]) : 0;
		}
	}

	public BenchmarkEventType getType()
	{
		return type;
	}

	public String getEventTypeString()
	{
		// Falls back to UNKNOWN's name, so an event whose type failed to parse still produces a
		// string.
		return type != null ? type.getName() : BenchmarkEventType.UNKNOWN.getName();
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		// Named events emit the six-field layout and unnamed ones the five-field layout, so the
		// output parses back through the string constructor.
		if (name != null)
		{
			return getEventTypeString() + SEPARATOR + name + SEPARATOR + workloadSet.getName() + SEPARATOR + workload.getName() + SEPARATOR + setIndex + SEPARATOR + repeatIndex;
		}

		return getEventTypeString() + SEPARATOR + workloadSet.getName() + SEPARATOR + workload.getName() + SEPARATOR + setIndex + SEPARATOR + repeatIndex;
	}

	public WorkloadSetType getWorkloadSet()
	{
		return workloadSet;
	}

	public WorkloadType getWorkloadType()
	{
		return workload;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Event event = (Event) o;

		if (repeatIndex != event.repeatIndex) return false;
		if (setIndex != event.setIndex) return false;
		if (type != event.type) return false;
		if (workload != event.workload) return false;
		if (workloadSet != null ? !workloadSet.equals(event.workloadSet) : event.workloadSet != null)
			return false;

		// Names are compared whenever either is non-null, so an event with a null name differs from
		// an otherwise identical named one.
		if (name != null || event.getName() != null)
		{
			if (name != null ? !name.equals(event.getName()) : event.getName() != null)
				return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		// Combines the same six fields that equals compares, with the name last; a null field
		// contributes 0.
		int result = type != null ? type.hashCode() : 0;
		result = 31 * result + (workload != null ? workload.hashCode() : 0);
		result = 31 * result + (workloadSet != null ? workloadSet.hashCode() : 0);
		result = 31 * result + setIndex;
		result = 31 * result + repeatIndex;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}
}
