package com.garralin.atlas.function.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link FunctionDSLBaseParser}.
 */
public interface FunctionDSLBaseListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link FunctionDSLBaseParser#singleStatement}.
	 * @param ctx the parse tree
	 */
	void enterSingleStatement(FunctionDSLBaseParser.SingleStatementContext ctx);
	/**
	 * Exit a parse tree produced by {@link FunctionDSLBaseParser#singleStatement}.
	 * @param ctx the parse tree
	 */
	void exitSingleStatement(FunctionDSLBaseParser.SingleStatementContext ctx);
	/**
	 * Enter a parse tree produced by {@link FunctionDSLBaseParser#functionCall}.
	 * @param ctx the parse tree
	 */
	void enterFunctionCall(FunctionDSLBaseParser.FunctionCallContext ctx);
	/**
	 * Exit a parse tree produced by {@link FunctionDSLBaseParser#functionCall}.
	 * @param ctx the parse tree
	 */
	void exitFunctionCall(FunctionDSLBaseParser.FunctionCallContext ctx);
	/**
	 * Enter a parse tree produced by {@link FunctionDSLBaseParser#functionName}.
	 * @param ctx the parse tree
	 */
	void enterFunctionName(FunctionDSLBaseParser.FunctionNameContext ctx);
	/**
	 * Exit a parse tree produced by {@link FunctionDSLBaseParser#functionName}.
	 * @param ctx the parse tree
	 */
	void exitFunctionName(FunctionDSLBaseParser.FunctionNameContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.QualifiedNameValContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterQualifiedNameVal(FunctionDSLBaseParser.QualifiedNameValContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.QualifiedNameValContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitQualifiedNameVal(FunctionDSLBaseParser.QualifiedNameValContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.ConstantValContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterConstantVal(FunctionDSLBaseParser.ConstantValContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.ConstantValContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitConstantVal(FunctionDSLBaseParser.ConstantValContext ctx);
	/**
	 * Enter a parse tree produced by {@link FunctionDSLBaseParser#qualifiedName}.
	 * @param ctx the parse tree
	 */
	void enterQualifiedName(FunctionDSLBaseParser.QualifiedNameContext ctx);
	/**
	 * Exit a parse tree produced by {@link FunctionDSLBaseParser#qualifiedName}.
	 * @param ctx the parse tree
	 */
	void exitQualifiedName(FunctionDSLBaseParser.QualifiedNameContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.UnquotedIdentifierContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterUnquotedIdentifier(FunctionDSLBaseParser.UnquotedIdentifierContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.UnquotedIdentifierContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitUnquotedIdentifier(FunctionDSLBaseParser.UnquotedIdentifierContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.QuotedIdentifierAlternativeContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterQuotedIdentifierAlternative(FunctionDSLBaseParser.QuotedIdentifierAlternativeContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.QuotedIdentifierAlternativeContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitQuotedIdentifierAlternative(FunctionDSLBaseParser.QuotedIdentifierAlternativeContext ctx);
	/**
	 * Enter a parse tree produced by {@link FunctionDSLBaseParser#quotedIdentifier}.
	 * @param ctx the parse tree
	 */
	void enterQuotedIdentifier(FunctionDSLBaseParser.QuotedIdentifierContext ctx);
	/**
	 * Exit a parse tree produced by {@link FunctionDSLBaseParser#quotedIdentifier}.
	 * @param ctx the parse tree
	 */
	void exitQuotedIdentifier(FunctionDSLBaseParser.QuotedIdentifierContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.NullLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterNullLiteral(FunctionDSLBaseParser.NullLiteralContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.NullLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitNullLiteral(FunctionDSLBaseParser.NullLiteralContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.NumericLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterNumericLiteral(FunctionDSLBaseParser.NumericLiteralContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.NumericLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitNumericLiteral(FunctionDSLBaseParser.NumericLiteralContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.BooleanLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterBooleanLiteral(FunctionDSLBaseParser.BooleanLiteralContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.BooleanLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitBooleanLiteral(FunctionDSLBaseParser.BooleanLiteralContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.StringLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterStringLiteral(FunctionDSLBaseParser.StringLiteralContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.StringLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitStringLiteral(FunctionDSLBaseParser.StringLiteralContext ctx);
	/**
	 * Enter a parse tree produced by {@link FunctionDSLBaseParser#stringLit}.
	 * @param ctx the parse tree
	 */
	void enterStringLit(FunctionDSLBaseParser.StringLitContext ctx);
	/**
	 * Exit a parse tree produced by {@link FunctionDSLBaseParser#stringLit}.
	 * @param ctx the parse tree
	 */
	void exitStringLit(FunctionDSLBaseParser.StringLitContext ctx);
	/**
	 * Enter a parse tree produced by {@link FunctionDSLBaseParser#booleanValue}.
	 * @param ctx the parse tree
	 */
	void enterBooleanValue(FunctionDSLBaseParser.BooleanValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link FunctionDSLBaseParser#booleanValue}.
	 * @param ctx the parse tree
	 */
	void exitBooleanValue(FunctionDSLBaseParser.BooleanValueContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.ExponentLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterExponentLiteral(FunctionDSLBaseParser.ExponentLiteralContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.ExponentLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitExponentLiteral(FunctionDSLBaseParser.ExponentLiteralContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.DecimalLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterDecimalLiteral(FunctionDSLBaseParser.DecimalLiteralContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.DecimalLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitDecimalLiteral(FunctionDSLBaseParser.DecimalLiteralContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.IntegerLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterIntegerLiteral(FunctionDSLBaseParser.IntegerLiteralContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.IntegerLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitIntegerLiteral(FunctionDSLBaseParser.IntegerLiteralContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.BigIntLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterBigIntLiteral(FunctionDSLBaseParser.BigIntLiteralContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.BigIntLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitBigIntLiteral(FunctionDSLBaseParser.BigIntLiteralContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.DoubleLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterDoubleLiteral(FunctionDSLBaseParser.DoubleLiteralContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.DoubleLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitDoubleLiteral(FunctionDSLBaseParser.DoubleLiteralContext ctx);
	/**
	 * Enter a {@link FunctionDSLBaseParser.FloatLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void enterFloatLiteral(FunctionDSLBaseParser.FloatLiteralContext ctx);
	/**
	 * Exit a {@link FunctionDSLBaseParser.FloatLiteralContext} parse tree.
	 * @param ctx the parse tree
	 */
	void exitFloatLiteral(FunctionDSLBaseParser.FloatLiteralContext ctx);
}
