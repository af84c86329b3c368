/*
 * Turns one DSL statement into a configured FunctionPlan. An ANTLR lexer and parser from the
 * generated FunctionDSLBase classes read the statement, and both report errors only through a
 * listener that throws. ArgumentVisitor then turns the function name and each argument into plain
 * Java values. The plan is chosen by a case-insensitive name match among the FunctionPlan
 * implementations found through ServiceLoader, and receives the arguments as an array.
 */
package com.garralin.atlas.function.parser.common;

import com.garralin.atlas.function.parser.FunctionDSLBaseBaseVisitor;
import com.garralin.atlas.function.parser.FunctionDSLBaseLexer;
import com.garralin.atlas.function.parser.FunctionDSLBaseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Parses one function call of the DSL into the FunctionPlan of that name, with its arguments set.
 */
public class FunctionDSLParser {

    /**
     * Returns the first loaded plan whose name matches. It throws IllegalArgumentException on any
     * lexing or syntax error, and when no plan matches.
     */
    public static FunctionPlan parser(String statement) {
        FunctionDSLBaseLexer lexer = new FunctionDSLBaseLexer(CharStreams.fromString(statement));
        FunctionDSLBaseParser parser = new FunctionDSLBaseParser(new CommonTokenStream(lexer));
        BaseErrorListener errorListener = new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
                // Throwing here ends parsing at the first error, instead of ANTLR's default of
                // printing the error and recovering.
                throw new IllegalArgumentException("无法解析函数表达式 " + statement + ": " + msg);
            }
        };
        // The default console listeners are removed first; otherwise each error would also be
        // printed before this listener throws.
        lexer.removeErrorListeners();
        lexer.addErrorListener(errorListener);
        parser.removeErrorListeners();
        parser.addErrorListener(errorListener);

        // Only the functionCall inside the entry rule singleStatement is used.
        FunctionDSLBaseParser.FunctionCallContext functionCall = parser.singleStatement().functionCall();
        // The name goes through the identifier visitors, so a backquoted name loses its backticks
        // before it is matched.
        String functionName = new ArgumentVisitor().visit(functionCall.functionName().identifier()).toString();
        List<Object> args = new ArrayList<>();
        // Arguments keep their written order; a null literal adds a null element.
        for (FunctionDSLBaseParser.ArgumentContext argument : functionCall.argument()) {
            args.add(new ArgumentVisitor().visit(argument));
        }

        // Each call to ServiceLoader.load makes a new loader with new provider instances, so
        // setArgs never changes a plan returned by an earlier parse.
        for (FunctionPlan functionPlan : ServiceLoader.load(FunctionPlan.class)) {
            // Letter case of the written name does not matter for picking the plan.
            if (functionPlan.functionName().equalsIgnoreCase(functionName)) {
                functionPlan.setArgs(args.toArray());
                return functionPlan;
            }
        }
        throw new IllegalArgumentException("不支持的函数: " + functionName);
    }

    /**
     * The value of an argument: names, strings, numbers, booleans and null.
     */
    private static class ArgumentVisitor extends FunctionDSLBaseBaseVisitor<Object> {

        @Override
        public Object visitQualifiedName(FunctionDSLBaseParser.QualifiedNameContext ctx) {
            // Each part goes through visit, so quoted parts lose their quotes: a.`b c` gives the
            // parts a and b c.
            return new QualifiedName(ctx.identifier().stream().map(id -> (String) visit(id)).collect(Collectors.toList()));
        }

        @Override
        public Object visitUnquotedIdentifier(FunctionDSLBaseParser.UnquotedIdentifierContext ctx) {
            return ctx.getText();
        }

        @Override
        public Object visitQuotedIdentifier(FunctionDSLBaseParser.QuotedIdentifierContext ctx) {
            String text = ctx.getText();
            // Strips the outer backticks and turns each doubled backtick into one: `a``b` gives
            // a`b.
            return text.substring(1, text.length() - 1).replace("``", "`");
        }

        @Override
        public Object visitNullLiteral(FunctionDSLBaseParser.NullLiteralContext ctx) {
            return null;
        }

        @Override
        public Object visitStringLiteral(FunctionDSLBaseParser.StringLiteralContext ctx) {
            StringBuilder value = new StringBuilder();
            // Adjacent string literals are joined into one string, each unquoted first.
            ctx.stringLit().forEach(stringLit -> value.append((String) visit(stringLit)));
            return value.toString();
        }

        @Override
        public Object visitStringLit(FunctionDSLBaseParser.StringLitContext ctx) {
            String text = ctx.getText();
            // Strips the outer quote characters, then replaces each backslash and the character
            // after it with that character alone. A backslash before n therefore gives a plain n,
            // not a line break, and two backslashes give one.
            return text.substring(1, text.length() - 1).replaceAll("\\\\(.)", "$1");
        }

        @Override
        public Object visitBooleanValue(FunctionDSLBaseParser.BooleanValueContext ctx) {
            // Boolean.parseBoolean gives true only for the text true in any letter case; anything
            // else gives false.
            return Boolean.parseBoolean(ctx.getText().toLowerCase());
        }

        @Override
        public Object visitExponentLiteral(FunctionDSLBaseParser.ExponentLiteralContext ctx) {
            // Exponent and decimal literals both become a Double.
            return Double.parseDouble(ctx.getText());
        }

        @Override
        public Object visitDecimalLiteral(FunctionDSLBaseParser.DecimalLiteralContext ctx) {
            return Double.parseDouble(ctx.getText());
        }

        @Override
        public Object visitIntegerLiteral(FunctionDSLBaseParser.IntegerLiteralContext ctx) {
            // A value outside the int range, such as 3000000000, makes Integer.parseInt throw
            // NumberFormatException.
            return Integer.parseInt(ctx.getText());
        }

        @Override
        public Object visitBigIntLiteral(FunctionDSLBaseParser.BigIntLiteralContext ctx) {
            // Drops the last character, the type suffix, before parsing, so 12 followed by its
            // suffix letter gives the Long 12.
            return Long.parseLong(ctx.getText().substring(0, ctx.getText().length() - 1));
        }

        @Override
        public Object visitDoubleLiteral(FunctionDSLBaseParser.DoubleLiteralContext ctx) {
            // The suffix is removed the same way, and the result is a Double.
            return Double.parseDouble(ctx.getText().substring(0, ctx.getText().length() - 1));
        }

        @Override
        public Object visitFloatLiteral(FunctionDSLBaseParser.FloatLiteralContext ctx) {
            // Same suffix handling, giving a Float.
            return Float.parseFloat(ctx.getText().substring(0, ctx.getText().length() - 1));
        }
    }
}
