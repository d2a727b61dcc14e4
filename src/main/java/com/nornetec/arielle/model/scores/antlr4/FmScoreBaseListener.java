package com.nornetec.arielle.model.scores.antlr4;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class provides an empty implementation of {@link FmScoreListener},
 * which can be extended to create a listener which only needs to handle a subset
 * of the available methods.
 */
public class FmScoreBaseListener implements FmScoreListener {
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterImport_declarations(FmScoreParser.Import_declarationsContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitImport_declarations(FmScoreParser.Import_declarationsContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterImport_declaration(FmScoreParser.Import_declarationContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitImport_declaration(FmScoreParser.Import_declarationContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterProgram(FmScoreParser.ProgramContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitProgram(FmScoreParser.ProgramContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterContext(FmScoreParser.ContextContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitContext(FmScoreParser.ContextContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterContextDeclaration(FmScoreParser.ContextDeclarationContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitContextDeclaration(FmScoreParser.ContextDeclarationContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterStatements(FmScoreParser.StatementsContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitStatements(FmScoreParser.StatementsContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterStatement(FmScoreParser.StatementContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitStatement(FmScoreParser.StatementContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterParameterDeclarations(FmScoreParser.ParameterDeclarationsContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitParameterDeclarations(FmScoreParser.ParameterDeclarationsContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterParens(FmScoreParser.ParensContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitParens(FmScoreParser.ParensContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterPlusMinus(FmScoreParser.PlusMinusContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitPlusMinus(FmScoreParser.PlusMinusContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterIndirect(FmScoreParser.IndirectContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitIndirect(FmScoreParser.IndirectContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterRegexTree(FmScoreParser.RegexTreeContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitRegexTree(FmScoreParser.RegexTreeContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterReal(FmScoreParser.RealContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitReal(FmScoreParser.RealContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterInteger(FmScoreParser.IntegerContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitInteger(FmScoreParser.IntegerContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterMulDiv(FmScoreParser.MulDivContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitMulDiv(FmScoreParser.MulDivContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterSetting(FmScoreParser.SettingContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitSetting(FmScoreParser.SettingContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterTimeSeries(FmScoreParser.TimeSeriesContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitTimeSeries(FmScoreParser.TimeSeriesContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterRegex(FmScoreParser.RegexContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitRegex(FmScoreParser.RegexContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterFunctionCall(FmScoreParser.FunctionCallContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitFunctionCall(FmScoreParser.FunctionCallContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterVariable(FmScoreParser.VariableContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitVariable(FmScoreParser.VariableContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterTernary(FmScoreParser.TernaryContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitTernary(FmScoreParser.TernaryContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterExponent(FmScoreParser.ExponentContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitExponent(FmScoreParser.ExponentContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void enterEveryRule(ParserRuleContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void exitEveryRule(ParserRuleContext ctx) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void visitTerminal(TerminalNode node) { }
  /**
   * {@inheritDoc}
   * <p/>
   * <p/>
   * The default implementation does nothing.
   */
  @Override
  public void visitErrorNode(ErrorNode node) { }
}
