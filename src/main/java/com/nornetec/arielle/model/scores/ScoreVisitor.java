/*
 * Evaluates a parsed FmScore script by walking its ANTLR parse tree and turning each expression
 * node into an FmVariable. Assignments store their results in the shared VirtualMachineState, and
 * variable, regex and context nodes read from or change that same state, so a statement sees the
 * values stored by statements visited before it. Imports load another script as a classpath
 * resource through clazz and evaluate it into the same state using a new ScoreEvaluator. Function
 * calls are matched by name to static methods through FunctionCallUtil and invoked by reflection.
 * Settings come from the original run state, and time series come from the raw monitoring data
 * map.
 */
package com.nornetec.arielle.model.scores;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.scores.antlr4.FmScoreBaseVisitor;
import com.nornetec.arielle.model.scores.antlr4.FmScoreParser;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.monitoring.SeriesKeyUtil;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScoreVisitor extends FmScoreBaseVisitor<FmVariable> {
  private static final Logger logger = LoggerFactory.getLogger(ScoreVisitor.class);
  private static final Logger log = LoggerFactory.getLogger(ScoreVisitor.class);
  private final EvaluationMode vmMode;
  private final VirtualMachineState vmState;
  /**
   * Anchor for getResourceAsStream when imports are loaded, which is why the main constructor
   * rejects null.
   */
  private final Class<?> clazz;
  private ScriptSource scriptSource;
  /**
   * Maps series keys that SeriesKeyUtil can parse to their sample values; it may be null, and
   * time-series lookups then give empty arrays.
   */
  private final ImmutableMap<String, ImmutableList<Double>> rawMonitoringData;

  public  ScoreVisitor(EvaluationMode vmMode, VirtualMachineState vmState, Class<?> clazz,
                       ScriptSource scriptSource, ImmutableMap<String, ImmutableList<Double>> rawMonitoringData) {
    Preconditions.checkNotNull(clazz);
    this.vmMode = vmMode;
    this.vmState = vmState;
    this.clazz = clazz;
    this.scriptSource = scriptSource;
    this.rawMonitoringData = rawMonitoringData;
  }

  /**
   * Leaves vmState null and loads resources relative to ScoreVisitor itself.
   */
  public ScoreVisitor(EvaluationMode vmMode, ScriptSource scriptSource) {
    this(vmMode, null, ScoreVisitor.class, scriptSource);
  }

  public ScoreVisitor(EvaluationMode vmMode, VirtualMachineState vmState,
                         Class<?> clazz, ScriptSource scriptSource) {
    this(vmMode, vmState, clazz, scriptSource, null);
  }

  @Override
  public FmVariable visitTernary(FmScoreParser.TernaryContext ctx) {
    // Only the branch that is chosen gets visited, so the other branch's lookups and calls never
    // run. A condition above 0 picks left; 0, negative values and NaN pick right.
    FmVariable conditionVariable = visit(ctx.condition);
    return conditionVariable.doubleValue() > 0 ? visit(ctx.left) : visit(ctx.right);
  }

  /**
   * An absolute path is used as written, and a relative one is resolved against the current
   * script's source path. The imported script runs in the same vmState, so whatever it stores is
   * visible to later statements here, and the node itself yields ZERO.
   */
  @Override
  public FmVariable visitImport_declaration(@NotNull FmScoreParser.Import_declarationContext ctx) {
    String path = ctx.PATH().getText();
    ScoreEvaluator importEvaluator = new ScoreEvaluator(vmState.getVmMode());
    if (!path.startsWith("/")) {
      Preconditions.checkNotNull(scriptSource.getSource(), "it is illegal to have non-bound source with "
                                             + "relative import path");
      path = getScriptSource().resolveRelativePath(path);
    }
    logger.trace("importing fmscore {}", path);
    InputStream stream = clazz.getResourceAsStream(path);
    if ( stream == null ) {
      logger.error("could not find imported stream {}", path);
      throw new IllegalStateException("no such stream " + path);
    }
    importEvaluator.evaluateImport(new ScriptStream(stream, path),
                                   vmState, clazz, rawMonitoringData);
    return FmTemporaryVariable.ZERO;
  }

  @Override
  public FmVariable visitContextDeclaration(@NotNull FmScoreParser.ContextDeclarationContext ctx) {
    // The whole text of the declaration node, with all its tokens joined, is used as the context
    // name.
    String context = ctx.getText();
    vmState.enterContext(context);
    return FmTemporaryVariable.ZERO;
  }

  @Override
  public FmVariable visitStatement(@NotNull FmScoreParser.StatementContext ctx) {
    try {
      if ( ctx.getStart().getLine() != ctx.getStop().getLine() ) {
        logger.trace("visiting line {}-{}: {}", ctx.getStart().getLine(), ctx.getStop().getLine(),
                     ctx.getText());
      } else {
        logger.trace("visiting line {}: {}", ctx.getStop().getLine(), ctx.getText());
      }
      // A statement without an identifier is not assigned, so its expression is never evaluated.
      if ( ctx.IDENTIFIER() == null ) {
        return FmTemporaryVariable.ZERO;
      }
      String id = ctx.IDENTIFIER().getText();
      FmVariable value = visit(ctx.expression());
      vmState.store(id, value);
      return FmTemporaryVariable.ZERO;
    } catch (Throwable t) {
      logger.error("failed to calculate statement {}", ctx.getText(), t);
      throw t;
    }
  }

  @Override
  public FmVariable visitFunctionCall(@NotNull FmScoreParser.FunctionCallContext ctx) {
    String methodName = ctx.IDENTIFIER().getText();
    List<Method> methodNameMatches = FunctionCallUtil.getMethodNameMatches(methodName, false);
    List<Method> methodNameMatchesVarargs = FunctionCallUtil.getMethodNameMatches(methodName, true);
    // The call fails here if no non-varargs method has this name, even when a varargs method with
    // the name exists.
    if ( methodNameMatches.isEmpty() ) {
      throw new IllegalArgumentException("No such method " + methodName);
    }

    List<FmVariable> parameters = evaluateParameters(ctx);
    // First attempt: match against the numbers FunctionCallUtil derives from the evaluated
    // parameters.
    List<Number> flatParameters = FunctionCallUtil.evaluateNumbers(parameters);

    FunctionCallUtil.MethodMatch
        matchingMethod = FunctionCallUtil.searchForMatchingMethod(methodNameMatches, flatParameters);
    // Second attempt: one argument per parameter. A grouped array becomes an FmGroupedVariable[],
    // a parameter with one number becomes that Number, and one with several becomes a Number[];
    // for example [5.0] gives 5.0 and [1.0, 2.0] gives a two-element array. A parameter with no
    // numbers adds no argument at all.
    if ( matchingMethod == null ) {
      List<Object> callParamsGeneric = new ArrayList<>();
      for (FmVariable parameter : parameters) {
        if (parameter instanceof FmGroupedArrayVariable) {
          ImmutableList<? extends FmGroupedVariable>
              numbersGrouped = ((FmGroupedArrayVariable) parameter).getNumbersGrouped();
          callParamsGeneric.add(numbersGrouped.toArray(new FmGroupedVariable[numbersGrouped.size()]));
        } else {
          ImmutableList<? extends Number> callParameters = parameter.getCallParameters();
          if (callParameters.size() == 1) {
            callParamsGeneric.add(callParameters.get(0));
          } else if (callParameters.size() > 0) {
            callParamsGeneric.add(callParameters.toArray(new Number[callParameters.size()]));
          }
        }
      }
      matchingMethod = FunctionCallUtil.searchForMatchingMethod(methodNameMatches, callParamsGeneric);
    }

    if ( matchingMethod == null ) {
      // Search one more time for varargs methods
      matchingMethod = FunctionCallUtil.searchForMatchingVarArgsMethod(methodNameMatchesVarargs, flatParameters);
    }

    if ( matchingMethod != null ) {
      try {
        // The receiver is null, so only static methods can be invoked here. The result records its
        // non-null parameters as dependencies.
        FmVariable variable = (FmVariable) matchingMethod.getMethod().invoke(null, matchingMethod.getParametersArray());
        variable.setDependencies(FunctionCallUtil.setOfNonNulls(parameters));
        return variable;
      } catch (IllegalAccessException e) {
        // Reflection failures are wrapped unchecked; an exception thrown inside the called method
        // arrives as the cause of an InvocationTargetException.
        throw new RuntimeException(e);
      } catch (InvocationTargetException e) {
        throw new RuntimeException(e);
      }
    }

    logger.error("No matching method found for: {}", ctx.getText());
    throw new RuntimeException("no matching method found for function call " + ctx.getText());
  }

  private List<FmVariable> evaluateParameters(FmScoreParser.FunctionCallContext ctx) {
    List<FmVariable> variables = Lists.newArrayList();
    // The parameter list's children include the comma tokens between arguments, so those are
    // skipped and every other child is evaluated in order.
    for ( ParseTree p : ctx.parameterDeclarations().children ) {
      if ( p.getText().equals(",") ) {
        continue;
      }
      variables.add(visit(p));
    }
    return variables;
  }

  @Override
  public  FmVariable visitParens(@NotNull FmScoreParser.ParensContext ctx) {
    FmVariable value = visit(ctx.expression());
    logger.trace("eval {} = {}", ctx.getText(), value);
    return value;
  }

  @Override
  public FmVariable visitInteger(@NotNull FmScoreParser.IntegerContext ctx) {
    log.trace("method ScoreVisitor.visitReal({}) called", ctx.INT().getText());
    // Integer.valueOf throws NumberFormatException for a literal outside the int range.
    return new FmTemporaryVariable(Integer.valueOf(ctx.INT().getText()));
  }

  @Override
  public FmVariable visitReal(@NotNull FmScoreParser.RealContext ctx) {
    log.trace("method ScoreVisitor.visitReal({}) called", ctx.FLOAT().getText());
    return new FmTemporaryVariable(Double.valueOf(ctx.FLOAT().getText()));
  }

  @Override
  public FmVariable visitIndirect(@NotNull FmScoreParser.IndirectContext ctx) {
    String variable = ctx.IDENTIFIER().getText();
    return vmState.dereferenceAllOf(variable);
  }

  @Override
  public FmVariable visitRegex(FmScoreParser.RegexContext ctx) {
    // The first character of the token is dropped and the rest is passed on as the pattern.
    String variable = ctx.REGEX().getText().substring(1);
    return vmState.dereferenceAllMatchingRegex(variable);
  }

  @Override
  public FmVariable visitRegexTree(FmScoreParser.RegexTreeContext ctx) {
    String variable = ctx.REGEX_TREE().getText().substring(1);
    return vmState.dereferenceAllMatchingRegexToTreeStructure(variable);
  }

  @Override
  public  FmVariable visitSetting(@NotNull FmScoreParser.SettingContext ctx) {
    String variable = ctx.IDENTIFIER().getText();
    BenchmarkRunState runState = vmState.getOriginalRunState();
    // Without an original run state there are no workloads to read, so the value is 0.
    if ( runState == null ) {
      // TODO do not return a constant 0
      return new FmTemporaryVariable(0);
    }

    ImmutableSet.Builder<FmVariable> values = ImmutableSet.builder();
    for ( Workload workload : runState.getAllWorkloads() ) {
      // SettingType.valueOf throws IllegalArgumentException if the name matches no constant; this
      // happens outside the try block below, so the failure is not caught here.
      ConcreteSetting setting = workload.getSettingByType(SettingType.valueOf(variable));
      if (setting == null) {
        continue;
      }
      // Values that cannot be parsed as doubles are logged and skipped, so the array may have
      // fewer entries than there are workloads, or none.
      try {
        values.add(new FmTemporaryVariable(Double.valueOf(Double.parseDouble(setting.getStringValue()))));
      }
      catch (RuntimeException re) {
        log.error("failed to parse setting {}, skipping", variable);
      }
    }
    // ImmutableSet keeps insertion order and drops entries equal to ones already added, so
    // workloads sharing a value contribute it once.
    return new FmArrayVariable(values.build().asList());
  }

  @Override
  public FmVariable visitVariable(@NotNull FmScoreParser.VariableContext ctx) {
    TerminalNode node = ctx.IDENTIFIER();
    String variable = node.getText();
    FmVariable value = vmState.dereferenceVariable(variable);
    return value;
  }

  @Override
  public FmVariable visitTimeSeries(@NotNull FmScoreParser.TimeSeriesContext ctx) {
    String name = VariableType.findByName(ctx.IDENTIFIER().getText()).getName();
    ImmutableList.Builder<FmTemporaryVariable> builder = new ImmutableList.Builder<>();
    if ( rawMonitoringData != null ) {
      for (String key : rawMonitoringData.keySet()) {
        // Only the first key whose variable type name matches is used, in the map's iteration
        // order; values under any later matching key are ignored.
        if (SeriesKeyUtil.parseByName(key).getVariableType().getName().equals(name)) {
          for (Double value : rawMonitoringData.get(key)) {
            builder.add(new FmTemporaryVariable(value));
          }
          return new FmArrayVariable(builder.build());
        }
      }
    }
    return new FmArrayVariable(builder.build());
  }

  @Override
  public FmVariable visitExponent(@NotNull FmScoreParser.ExponentContext ctx) {
    // Both operands are evaluated before the operator is checked, so their errors and state
    // changes happen even when the operator turns out to be unknown; the same holds for the other
    // binary operators.
    FmVariable left = visit(ctx.left);
    FmVariable right = visit(ctx.right);

    // token type of the power operator
    if (ctx.op.getType() == 2) {
      return left.exponent(right);
    } else {
      throw new IllegalArgumentException("Unknown operation " + ctx.op.getText());
    }
  }

  @Override
  public FmVariable visitMulDiv(@NotNull FmScoreParser.MulDivContext ctx) {
    FmVariable left = visit(ctx.left);
    FmVariable right = visit(ctx.right);

    // token types of the multiply and divide operators
    if (ctx.op.getType() == 3) {
      return left.multiply(right);
    } else if (ctx.op.getType() == 4) {
      return left.divide(right);
    } else {
      throw new IllegalArgumentException("Unknown operation " + ctx.op.getText());
    }
  }


  @Override
  public FmVariable visitPlusMinus(@NotNull FmScoreParser.PlusMinusContext ctx) {
    FmVariable left = visit(ctx.left);
    FmVariable right = visit(ctx.right);

    // token types of the add and subtract operators
    if (ctx.op.getType() == 5) {
      return left.add(right);
    } else if (ctx.op.getType() == 6) {
      return left.subtract(right);
    } else {
      throw new IllegalArgumentException("Unknown operation " + ctx.op.getText());
    }
  }

  public VirtualMachineState getVirtualMachineState() {
    // Returns a new VirtualMachineState built from the current one rather than the visitor's own
    // instance.
    return new VirtualMachineState(vmState);
  }

  public ScriptSource getScriptSource() {
    return scriptSource;
  }
}
