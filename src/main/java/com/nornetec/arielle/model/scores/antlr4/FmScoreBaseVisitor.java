package com.nornetec.arielle.model.scores.antlr4;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * This class provides an empty implementation of {@link FmScoreVisitor},
 * which can be extended to create a visitor which only needs to handle a subset
 * of the available methods.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public class FmScoreBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements FmScoreVisitor<T> {
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitImport_declarations(FmScoreParser.Import_declarationsContext ctx) {
    // The generated visitors below all delegate to visitChildren. Subclasses override only the
    // rules they evaluate, and every other node passes through to its children.
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitImport_declaration(FmScoreParser.Import_declarationContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitProgram(FmScoreParser.ProgramContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitContext(FmScoreParser.ContextContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitContextDeclaration(FmScoreParser.ContextDeclarationContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitStatements(FmScoreParser.StatementsContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitStatement(FmScoreParser.StatementContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitParameterDeclarations(FmScoreParser.ParameterDeclarationsContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitParens(FmScoreParser.ParensContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitPlusMinus(FmScoreParser.PlusMinusContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitIndirect(FmScoreParser.IndirectContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitRegexTree(FmScoreParser.RegexTreeContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitReal(FmScoreParser.RealContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitInteger(FmScoreParser.IntegerContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitMulDiv(FmScoreParser.MulDivContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitSetting(FmScoreParser.SettingContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitTimeSeries(FmScoreParser.TimeSeriesContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitRegex(FmScoreParser.RegexContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitFunctionCall(FmScoreParser.FunctionCallContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitVariable(FmScoreParser.VariableContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitTernary(FmScoreParser.TernaryContext ctx) {
    return visitChildren(ctx);
  }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation returns the result of calling
   * {@link #visitChildren} on {@code ctx}.
   */
  @Override
  public T visitExponent(FmScoreParser.ExponentContext ctx) {
    return visitChildren(ctx);
  }
}
