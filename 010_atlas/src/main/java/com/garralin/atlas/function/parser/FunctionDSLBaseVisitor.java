package com.garralin.atlas.function.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link FunctionDSLBaseParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface FunctionDSLBaseVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link FunctionDSLBaseParser#singleStatement}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSingleStatement(FunctionDSLBaseParser.SingleStatementContext ctx);
	/**
	 * Visit a parse tree produced by {@link FunctionDSLBaseParser#functionCall}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionCall(FunctionDSLBaseParser.FunctionCallContext ctx);
	/**
	 * Visit a parse tree produced by {@link FunctionDSLBaseParser#functionName}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionName(FunctionDSLBaseParser.FunctionNameContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.QualifiedNameValContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitQualifiedNameVal(FunctionDSLBaseParser.QualifiedNameValContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.ConstantValContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitConstantVal(FunctionDSLBaseParser.ConstantValContext ctx);
	/**
	 * Visit a parse tree produced by {@link FunctionDSLBaseParser#qualifiedName}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitQualifiedName(FunctionDSLBaseParser.QualifiedNameContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.UnquotedIdentifierContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnquotedIdentifier(FunctionDSLBaseParser.UnquotedIdentifierContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.QuotedIdentifierAlternativeContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitQuotedIdentifierAlternative(FunctionDSLBaseParser.QuotedIdentifierAlternativeContext ctx);
	/**
	 * Visit a parse tree produced by {@link FunctionDSLBaseParser#quotedIdentifier}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitQuotedIdentifier(FunctionDSLBaseParser.QuotedIdentifierContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.NullLiteralContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNullLiteral(FunctionDSLBaseParser.NullLiteralContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.NumericLiteralContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNumericLiteral(FunctionDSLBaseParser.NumericLiteralContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.BooleanLiteralContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBooleanLiteral(FunctionDSLBaseParser.BooleanLiteralContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.StringLiteralContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStringLiteral(FunctionDSLBaseParser.StringLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link FunctionDSLBaseParser#stringLit}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStringLit(FunctionDSLBaseParser.StringLitContext ctx);
	/**
	 * Visit a parse tree produced by {@link FunctionDSLBaseParser#booleanValue}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBooleanValue(FunctionDSLBaseParser.BooleanValueContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.ExponentLiteralContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExponentLiteral(FunctionDSLBaseParser.ExponentLiteralContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.DecimalLiteralContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDecimalLiteral(FunctionDSLBaseParser.DecimalLiteralContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.IntegerLiteralContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIntegerLiteral(FunctionDSLBaseParser.IntegerLiteralContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.BigIntLiteralContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBigIntLiteral(FunctionDSLBaseParser.BigIntLiteralContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.DoubleLiteralContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDoubleLiteral(FunctionDSLBaseParser.DoubleLiteralContext ctx);
	/**
	 * Visit a {@link FunctionDSLBaseParser.FloatLiteralContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFloatLiteral(FunctionDSLBaseParser.FloatLiteralContext ctx);
}
