package com.nornetec.arielle.model.scores;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

/**
 * A value of the score VM. Every value remembers the values it was computed from (its
 * dependencies), so a score can be broken down into the named values behind it. It is not a
 * Number itself: FunctionCallUtil treats any Number[] argument as a numeric array, which would
 * swallow the FmGroupedVariable[] that the tree functions take.
 */
public abstract class FmVariable {
  private final Number number;
  /**
   * Empty unless set. The arithmetic methods set it on every result they return.
   */
  private ImmutableSet<FmVariable> dependencies = ImmutableSet.of();

  protected FmVariable(Number number) {
    this.number = number;
  }

  public Number getNumber() {
    return number;
  }

  /**
   * The numbers this value adds to a function call's arguments.
   */
  public ImmutableList<? extends Number> getCallParameters() {
    // One number by default. Arrays override this to add all their elements.
    return ImmutableList.of(getNumber());
  }

  public int intValue() {
    return getNumber().intValue();
  }

  public double doubleValue() {
    return getNumber().doubleValue();
  }

  public FmVariable add(FmVariable other) {
    // Arithmetic is done in double, so integer operands lose their type: 7 / 2 gives 3.5. Division
    // by zero gives infinity or NaN, not an exception.
    return result(doubleValue() + other.doubleValue(), other);
  }

  public FmVariable subtract(FmVariable other) {
    return result(doubleValue() - other.doubleValue(), other);
  }

  public FmVariable multiply(FmVariable other) {
    return result(doubleValue() * other.doubleValue(), other);
  }

  public FmVariable divide(FmVariable other) {
    return result(doubleValue() / other.doubleValue(), other);
  }

  public FmVariable exponent(FmVariable other) {
    return result(Math.pow(doubleValue(), other.doubleValue()), other);
  }

  private FmVariable result(double value, FmVariable other) {
    FmVariable result = new FmTemporaryVariable(value);
    ImmutableSet<FmVariable> deps = ImmutableSet.of(this, other);
    // Two equal but distinct operands, such as temporaries 2 and 2.0, collapse into one set
    // element. The named values behind other are added so they are not lost.
    if (deps.size() == 1 && this != other) {
      ImmutableSet.Builder<FmVariable> merged = ImmutableSet.<FmVariable>builder().add(this);
      collectNamed(ImmutableList.of(other), merged);
      deps = merged.build();
    }
    result.setDependencies(deps);
    return result;
  }

  public ImmutableSet<FmVariable> getDependencies() {
    return dependencies;
  }

  public void setDependencies(ImmutableSet<FmVariable> dependencies) {
    this.dependencies = dependencies;
  }

  /**
   * The named (typed or untyped) values this value was computed from, looking through
   * temporaries and arrays.
   */
  public ImmutableSet<FmVariable> getAllDependencies() {
    ImmutableSet.Builder<FmVariable> all = ImmutableSet.builder();
    collectNamed(dependencies, all);
    return all.build();
  }

  private static void collectNamed(Iterable<? extends FmVariable> variables,
                                   ImmutableSet.Builder<FmVariable> all) {
    for (FmVariable variable : variables) {
      // A named value ends the walk, and its own dependencies are not followed.
      if (variable instanceof FmTypedVariable || variable instanceof FmUntypedVariable) {
        all.add(variable);
        continue;
      }
      if (variable instanceof FmArrayVariable) {
        collectNamed(((FmArrayVariable) variable).getNumbers(), all);
      }
      // Arrays contribute both their elements and their own dependencies.
      collectNamed(variable.getDependencies(), all);
    }
  }

  /**
   * Compares numerically; NaN equals NaN.
   */
  public static boolean valueEquals(Number a, Number b) {
    if (a == null || b == null) {
      // null equals only null.
      return a == b;
    }
    double x = a.doubleValue();
    double y = b.doubleValue();
    return x == y || (Double.isNaN(x) && Double.isNaN(y));
  }

  protected static int valueHashCode(Number n) {
    // Adding 0.0 turns -0.0 into 0.0, so the two hash alike, as valueEquals treats them as equal.
    return n == null ? 0 : Double.hashCode(n.doubleValue() + 0.0);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" + getNumber() + "}";
  }
}
