/*
 * Describes how a series was sampled as a type plus a millisecond interval, and converts to and
 * from a compact string: "I<ms>", "S<ms>", "E", or empty for UNKNOWN. The public typed
 * constructors check that an interval is given exactly for INTERVAL and SLEEP, then delegate to a
 * private one. The string constructor parses what toString writes. equals and hashCode use both
 * fields, so e.g. "I500" parsed twice yields equal objects.
 */
package com.nornetec.arielle.monitoring;

public class SamplingInfo {

    /**
     * The sampling interval. Applicable only when type is INTERVAL or SLEEP.
     */
    public final int intervalMs;
    public final SamplingInfoTypeEnum type;

    public SamplingInfo(int intervalMs) {
        this(SamplingInfoTypeEnum.INTERVAL, intervalMs, true);
    }

    public SamplingInfo(SamplingInfoTypeEnum type) {
        this(type, 0, true);
        // Accepts only EVENT and UNKNOWN here, with interval 0; INTERVAL or SLEEP throws after the
        // delegated construction.
        if (type != SamplingInfoTypeEnum.INTERVAL && type != SamplingInfoTypeEnum.SLEEP) {
            return;
        }
        throw new IllegalArgumentException("Wrong constructor for using SamplingInfoTypeEnum.INTERVAL or SLEEP");
    }

    public SamplingInfo(SamplingInfoTypeEnum type, int intervalMs) {
        this(type, intervalMs, true);
        if (type != SamplingInfoTypeEnum.INTERVAL && type != SamplingInfoTypeEnum.SLEEP) {
            throw new IllegalArgumentException("Wrong constructor for type " + type);
        }
    }

    /**
     * The unused boolean only gives this constructor a signature distinct from the public (type,
     * intervalMs) one.
     */
    private SamplingInfo(SamplingInfoTypeEnum type, int intervalMs,
                         boolean setApartFromOtherConstructors) {
        this.intervalMs = intervalMs;
        this.type = type;
    }

    public SamplingInfo(String parse) {
        // Null or empty gives UNKNOWN with interval 0, which toString writes back as the empty
        // string.
        if (parse == null || parse.length() == 0) {
            this.type = SamplingInfoTypeEnum.UNKNOWN;
            this.intervalMs = 0;
        } else {
            switch(parse.charAt(0)) {
                case 'I':
                    this.type = SamplingInfoTypeEnum.INTERVAL;
                    // E.g. "I500" gives INTERVAL 500; a non-numeric or missing number throws
                    // NumberFormatException.
                    this.intervalMs = Integer.parseInt(parse.substring(1));
                    break;
                case 'S':
                    this.type = SamplingInfoTypeEnum.SLEEP;
                    this.intervalMs = Integer.parseInt(parse.substring(1));
                    break;
                case 'E':
                    this.type = SamplingInfoTypeEnum.EVENT;
                    // Any characters after 'E' are ignored.
                    this.intervalMs = 0;
                    break;
                default:
                    throw new IllegalStateException("Unknown SamplingInfoType " + parse);
            }
        }
    }

    @Override
    public String toString() {
        switch (this.type) {
            case SLEEP:
                return "S" + intervalMs;
            case INTERVAL:
                return "I" + intervalMs;
            case EVENT:
                return "E";
            case UNKNOWN:
                return "";
            default:
                throw new IllegalStateException("Unknown SamplingInfoType " + this.type);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SamplingInfo that = (SamplingInfo) o;
        if (intervalMs != that.intervalMs) {
            return false;
        }
        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + intervalMs;
        return result;
    }
}
