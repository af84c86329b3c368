package com.garralin.atlas.function.parser.common;

/**
 * A function of the DSL: FunctionDSLParser picks the plan whose functionName is called and hands
 * it the arguments. Plans are found through ServiceLoader.
 */
public interface FunctionPlan {

    String functionName();

    /**
     * Each argument is a QualifiedName, a String, an Integer, Long, Double, Float, a Boolean or
     * null.
     */
    void setArgs(Object[] args);
}
