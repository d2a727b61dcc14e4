/*
 * Holds the variables of one score calculation in two stores. One is a global map keyed by result
 * type, used for all-uppercase names. The other is a set of per-context maps of local variables,
 * with one context made current by enterContext. store and dereferenceVariable send each name to
 * one of the two stores by its case. Writes go through check, which rejects any write to an
 * immutable state and any change to an existing value. The regex lookups walk the states given to
 * setRunStates and then this one, entering each context and restoring the saved one afterwards,
 * and gather the matches into array variables.
 */
package com.nornetec.arielle.model.scores;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The memory of FmVM. Contains the result of a benchmark run and the variables
 * computed during the calculation of the score.
 */
public class VirtualMachineState {

  private static final Logger logger =
      LoggerFactory.getLogger(VirtualMachineState.class);

  // immutable memory states can not be changed
  private final boolean immutable;

  // context -> {name -> value}
  protected Map<String, Map<String, FmVariable>> contextualMemory = new HashMap<>();
  // resultType -> value
  protected Map<ResultType, ContextAndNumber> globalMemory = new HashMap<>();

  // current state of this vm
  protected Map<String, FmVariable> currentContext;
  /**
   * Stays null until enterContext is first called; storeGlobal records it as the context of each
   * global it writes.
   */
  protected String currentContextName;

  // states of earlier runs, searched before this one by the regex lookups
  protected ImmutableList<VirtualMachineState> runStates = ImmutableList.of();

  private BenchmarkRunState originalRunState;

  /**
   * In STRICT mode, reading an unknown local or storing null throws IllegalStateException; in
   * other modes the read returns null and the store is ignored.
   */
  private final EvaluationMode vmMode;

  public VirtualMachineState(EvaluationMode vmMode) {
    this(false, vmMode);
  }

  /**
   * An immutable state rejects every store, and it can enter only contexts that already exist in
   * its memory.
   */
  public VirtualMachineState(boolean immutable, EvaluationMode vmMode) {
    this.immutable = immutable;
    this.vmMode = vmMode;
  }

  /**
   * The copy is always immutable and keeps the source's mode. Each context map is copied into a
   * new HashMap, so later stores into the source do not appear in the copy. Run states, the
   * original run state and the current context are not carried over, so the copy starts with no
   * current context.
   */
  public VirtualMachineState(VirtualMachineState vmState) {
    this(true, vmState.vmMode);
    for (String k : vmState.contextualMemory.keySet()) {
      contextualMemory.put(k, new HashMap<>(vmState.contextualMemory.get(k)));
    }
    globalMemory = new HashMap<>(vmState.globalMemory);
  }

  /**
   * copyOf takes a snapshot, so later changes to the caller's list are not seen; a null element
   * makes Guava throw.
   */
  public void setRunStates(List<VirtualMachineState> runStates) {
    this.runStates = ImmutableList.copyOf(runStates);
  }

  public Set<ResultType> getGlobalVariables() {
    return globalMemory.keySet();
  }

  /**
   * Throws NullPointerException when gvar has never been stored, because get then returns null.
   */
  public boolean isInitialValue(ResultType gvar) {
    return globalMemory.get(gvar).isInitialValue;
  }

  public EvaluationMode getVmMode() {
    return vmMode;
  }


  /**
   * A mutable state creates an empty map the first time a context is entered. An immutable state
   * cannot enter an unknown context, and checkNotNull throws NullPointerException.
   */
  public void enterContext(String context) {
    currentContextName = context;
    currentContext = contextualMemory.get(context);
    if (!immutable) {
      if (currentContext == null) {
        currentContext = new HashMap<String, FmVariable>();
      }
      contextualMemory.put(context, currentContext);
    }
    Preconditions.checkNotNull(currentContext);
  }

  /**
   * Returns to the context saved before a walk over all contexts. If no context had been entered,
   * the saved name is null: a mutable state then gets a fresh empty context under the null key,
   * and an immutable one is left with no current context.
   */
  private void restoreContext(String context) {
    if (immutable && context == null) {
      currentContextName = null;
      currentContext = null;
    } else {
      enterContext(context);
    }
  }

  /**
   * Digits and underscores do not change under toUpperCase, so "CPU_1" is global while "cpu_1" and
   * "x1" are local. The local branch needs a prior enterContext, because currentContext is null
   * until then.
   */
  public boolean hasVariable(String variable) {
    if (isAllUpperCase(variable)) {
      ResultType rtype = TestDb.getResultTypeByJavaConstantName(variable);
      return globalMemory.containsKey(rtype);
    } else {
      return currentContext.containsKey(variable);
    }
  }

  public boolean hasVariable(ResultType variable) {
    return globalMemory.containsKey(variable);
  }

  public FmVariable dereferenceVariable(ResultType variable) {
    return dereferenceVariable(variable.getJavaConstantName());
  }

  /**
   * A missing global yields a NaN typed variable instead of null, so arithmetic on it keeps going
   * and produces NaN.
   */
  public FmVariable dereferenceVariable(String variable) {
    if (isAllUpperCase(variable)) {
      ResultType resultType = TestDb.getResultTypeByJavaConstantName(variable);
      ContextAndNumber gvar = globalMemory.get(resultType);
      return gvar == null ? new FmTypedVariable(Double.NaN, resultType) : gvar.number;
    } else {
      FmVariable value = currentContext.get(variable);
      if (value == null && vmMode == EvaluationMode.STRICT) {
        logger.error("unknown variable '" + variable + "'");
        throw new IllegalStateException("unknown variable '" + variable + "'");
      }
      return value;
    }
  }

  public FmVariable dereferenceAllOf(String variable) {
    return dereferenceAllMatchingRegex(variable);
  }

  /**
   * The pattern text itself decides the branch, and matches() must cover the whole name: "load_.*"
   * matches "load_1" but not "xload_1". Results come from the earlier run states first and this
   * state last. Within each map, the order follows HashMap iteration and is unspecified.
   */
  public FmVariable dereferenceAllMatchingRegex(String variable) {

    ImmutableList.Builder<FmVariable> numbers = ImmutableList.builder();
    Pattern regex = Pattern.compile(variable);

    ImmutableList<VirtualMachineState> vms = ImmutableList.<VirtualMachineState>builder()
        .addAll(runStates).add(this).build();

    // The test uses the raw pattern text, so a pattern containing \d upper-cases to \D and goes to
    // the local branch, while "CPU_.*" goes to the global branch.
    if (isAllUpperCase(variable)) {
      for (VirtualMachineState vm : vms) {
        for (Map.Entry<ResultType, ContextAndNumber> entry : vm.globalMemory.entrySet()) {
          if (regex.matcher(entry.getKey().getJavaConstantName()).matches()) {
            FmVariable fmVariable = vm.dereferenceVariable(entry.getKey().getJavaConstantName());
            numbers.add(fmVariable);
          }
        }
      }
      return new FmArrayVariable(numbers.build());
    } else {
      for (VirtualMachineState vm : vms) {
        // The name is saved first because entering each context below replaces the state's current
        // context, and dereferenceVariable reads from whatever context is current.
        String currentContext = vm.currentContextName;
        for (String context : vm.getContexts()) {
          vm.enterContext(context);
          for (Map.Entry<String, FmVariable> entry : vm.contextualMemory.get(context).entrySet()) {
            if (regex.matcher(entry.getKey()).matches() && entry.getValue() != null) {
              FmVariable fmVariable = vm.dereferenceVariable(entry.getKey());
              numbers.add(fmVariable);
            }
          }
        }
        vm.restoreContext(currentContext); // change back to the saved context
      }
      return new FmArrayVariable(numbers.build());
    }
  }

  /**
   * Each capture group must parse as an int. For example, "load_(\d+)_(\d+)" on the name
   * "load_2_7" gives the groups [2, 7]. Only untyped scalar values are kept, so array values that
   * match are skipped. A group that is absent from the match reaches parseInt as null, fails, and
   * is reported as an IllegalArgumentException.
   */
  public FmVariable dereferenceAllMatchingRegexToTreeStructure(String variable) {
    ImmutableList.Builder<FmGroupedVariable> numbers = ImmutableList.builder();
    Pattern regex = Pattern.compile(variable);
    ImmutableList<VirtualMachineState> vms = ImmutableList.<VirtualMachineState>builder()
        .addAll(runStates).add(this).build();

    for (VirtualMachineState vm : vms) {
      String currentContext = vm.currentContextName;
      for (String context : vm.getContexts()) {
        vm.enterContext(context);
        for (Map.Entry<String, FmVariable> entry : vm.contextualMemory.get(context).entrySet()) {
          String variableName = entry.getKey();
          Matcher matcher = regex.matcher(variableName);
          if (matcher.matches() && entry.getValue() != null) {
            FmVariable fmVariable = vm.dereferenceVariable(variableName);
            if (fmVariable instanceof FmUntypedVariable) {
              FmUntypedVariable untypedVariable = (FmUntypedVariable) fmVariable;

              List<Integer> groupsOfVariable = new ArrayList<>();
              // Groups are counted from 1, because group 0 is the whole match.
              for (int i = 1; i < matcher.groupCount() + 1; i++) {
                int groupValue;
                try {
                  groupValue = Integer.parseInt(matcher.group(i));
                } catch (NumberFormatException e) {
                  throw new IllegalArgumentException("Groups in the regex must be integers", e);
                }

                groupsOfVariable.add(groupValue);
              }

              numbers.add(new FmGroupedVariable(fmVariable.getNumber(),
                  untypedVariable.getName(),
                  ImmutableList.copyOf(groupsOfVariable)));
            }
          }
        }
      }
      vm.restoreContext(currentContext); // change back to the saved context
    }
    return new FmGroupedArrayVariable(numbers.build());
  }

  public void store(String id, FmVariable value) {
    if (isAllUpperCase(id)) {
      storeGlobal(id, value);
    } else {
      storeLocal(id, value);
    }
  }

  public void storeGlobal(String resultTypeId, FmVariable value) {
    storeGlobal(TestDb.getResultTypeByJavaConstantName(resultTypeId), value, false);
  }

  public void storeGlobal(ResultType resultType, FmVariable value) {
    storeGlobal(resultType, value, false);
  }

  /**
   * The value is rewrapped as a typed variable named after resultType, and its dependencies are
   * kept. check lets an equal value be stored again, and that store replaces the entry, so a later
   * plain storeGlobal call can clear the initial-value flag and change the recorded context.
   */
  public void storeGlobal(ResultType resultType,
                          FmVariable value,
                          boolean initialValue) {
    if (value == null) {
      if (vmMode == EvaluationMode.STRICT) {
        throw new IllegalStateException("not allowed to assign null to '" + resultType + "'");
      } else {
        return;
      }
    }

    check(globalMemory, resultType, value);

    logger.trace("[global] {} = {}", resultType.getJavaConstantName(), value);
    FmVariable variable = new FmTypedVariable(value.getNumber(), resultType);
    variable.setDependencies(value.getDependencies());
    globalMemory.remove(resultType);
    globalMemory.put(resultType, new ContextAndNumber(currentContextName, variable, initialValue));
  }

  /**
   * This needs a current context from enterContext. A scalar is rewrapped under the name id, and
   * array kinds keep their numbers.
   */
  public void storeLocal(String id, FmVariable value) {
    if (value == null) {
      if (vmMode == EvaluationMode.STRICT) {
        throw new IllegalStateException("not allowed to assign null to '" + id + "'");
      } else {
        return;
      }
    }

    // check receives a null value here, so any existing local name throws, even if the new value
    // is equal. Globals, by contrast, accept an equal value.
    check(currentContext, id);
    logger.trace("[local] {} = {}", id, value);

    FmVariable variable;
    if (value instanceof FmGroupedArrayVariable) {
      variable = new FmGroupedArrayVariable(((FmGroupedArrayVariable) value).getNumbersGrouped());
    } else if (value instanceof FmArrayVariable) {
      variable = new FmArrayVariable(((FmArrayVariable) value).getNumbers());
    } else {
      variable = new FmUntypedVariable(value.getNumber(), id);
    }
    variable.setDependencies(value.getDependencies());
    currentContext.put(id, variable);
  }

  private void check(Map<?, ?> map, Object key) {
    check(map, key, null);
  }

  /**
   * Writing to an immutable state raises IllegalAccessError, which is an Error rather than an
   * exception. Stored entries can be ContextAndNumber objects or bare variables, so both are
   * unwrapped before comparing. Comparison uses valueEquals on the numbers only.
   */
  private void check(Map<?, ?> map, Object key, FmVariable value) {
    if (immutable) {
      throw new IllegalAccessError("Not allowed to change immutable state");
    }
    if (map.containsKey(key)) {
      String name = key.toString();
      if (key instanceof Enum) {
        name = ((Enum<?>) key).name();
      }
      Object o = map.get(key);
      FmVariable variable;
      if (o instanceof ContextAndNumber) {
        variable = ((ContextAndNumber) o).number;
      } else {
        variable = (FmVariable) o;
      }
      if (value == null
          || !FmVariable.valueEquals(variable.getNumber(), value.getNumber())) {
        logger.info("setting existing key {} with value {} to {}, equals {}", key, map.get(key),
            value, map.get(key).equals(value));
        throw new IllegalStateException(
            "Memory banks are immutable, not allowed to reset variable '"
            + name + "' in " + (map == globalMemory ? "global" : "local")
            + " memory (value change from " + o + " to " + value + " not allowed)");
      }
    }
  }

  /**
   * Equality and hashCode depend only on number and ignore the context and the flag. equals also
   * returns true against an FmVariable equal to number, which check uses when it logs the
   * comparison.
   */
  private static class ContextAndNumber {
    final String context;
    final FmVariable number;
    final boolean isInitialValue;

    private ContextAndNumber(String context, FmVariable number, boolean initialValue) {
      this.context = context;
      this.number = number;
      this.isInitialValue = initialValue;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o instanceof FmVariable) {
        return o.equals(this.number);
      } else if (!(o instanceof ContextAndNumber)) {
        return false;
      }

      ContextAndNumber that = (ContextAndNumber) o;

      return number != null ? number.equals(that.number) : that.number == null;

    }

    @Override
    public String toString() {
      return number.toString();
    }

    @Override
    public int hashCode() {
      int result = (number != null ? number.hashCode() : 0);
      return result;
    }
  }

  /**
   * Locale.ROOT keeps the result independent of the default locale's case rules; the method
   * returns true for any text without lowercase letters, such as "_1".
   */
  public static boolean isAllUpperCase(String txt) {
    return txt.toUpperCase(Locale.ROOT).equals(txt);
  }

  /**
   * The live key set of the memory, in HashMap order.
   */
  public Iterable<? extends String> getContexts() {
    return contextualMemory.keySet();
  }

  /**
   * Returns the live map, or null for an unknown context.
   */
  public Map<String, FmVariable> getContext(String context) {
    return contextualMemory.get(context);
  }

  public String getCurrentContextName() {
    return currentContextName;
  }

  public BenchmarkRunState getOriginalRunState() {
    return originalRunState;
  }

  public void setOriginalRunState(BenchmarkRunState originalRunState) {
    this.originalRunState = originalRunState;
  }

}
