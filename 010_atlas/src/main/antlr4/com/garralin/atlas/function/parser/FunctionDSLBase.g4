/*
 * Function calls of the overlay-assign DSL, e.g. agg_value(#1.area, 'sum(#2.value)', true).
 * The listener and visitor of this grammar are kept as committed; the build generates the lexer
 * and the parser only.
 */
grammar FunctionDSLBase;

singleStatement
    : functionCall EOF
    ;

functionCall
    : functionName '(' (argument (',' argument)*)? ')'
    ;

functionName
    : identifier
    ;

argument
    : qualifiedName     #qualifiedNameVal
    | constant          #constantVal
    ;

qualifiedName
    : identifier ('.' identifier)*
    ;

identifier
    : IDENTIFIER        #unquotedIdentifier
    | quotedIdentifier  #quotedIdentifierAlternative
    ;

quotedIdentifier
    : BACKQUOTED_IDENTIFIER
    ;

constant
    : NULL              #nullLiteral
    | number            #numericLiteral
    | booleanValue      #booleanLiteral
    | stringLit+        #stringLiteral
    ;

stringLit
    : STRING
    ;

booleanValue
    : TRUE | FALSE
    ;

number
    : MINUS? EXPONENT_VALUE   #exponentLiteral
    | MINUS? DECIMAL_VALUE    #decimalLiteral
    | MINUS? INTEGER_VALUE    #integerLiteral
    | MINUS? BIGINT_LITERAL   #bigIntLiteral
    | MINUS? DOUBLE_LITERAL   #doubleLiteral
    | MINUS? FLOAT_LITERAL    #floatLiteral
    ;

NULL: [nN] [uU] [lL] [lL];
TRUE: [tT] [rR] [uU] [eE];
FALSE: [fF] [aA] [lL] [sS] [eE];
MINUS: '-';

STRING
    : '\'' ( ~('\''|'\\') | ('\\' .) )* '\''
    | '"' ( ~('"'|'\\') | ('\\' .) )* '"'
    ;

BIGINT_LITERAL: DIGIT+ 'L';
FLOAT_LITERAL: (DIGIT+ | DECIMAL_DIGITS) 'F';
DOUBLE_LITERAL: (DIGIT+ | DECIMAL_DIGITS) 'D';
INTEGER_VALUE: DIGIT+;
EXPONENT_VALUE: (DIGIT+ | DECIMAL_DIGITS) 'E' '-'? DIGIT+;
DECIMAL_VALUE: DECIMAL_DIGITS;

IDENTIFIER: (LETTER | '_' | '#') (LETTER | DIGIT | '_')*;

BACKQUOTED_IDENTIFIER: '`' ( ~'`' | '``' )* '`';

fragment DECIMAL_DIGITS: DIGIT+ '.' DIGIT* | '.' DIGIT+;
fragment DIGIT: [0-9];
fragment LETTER: [a-zA-Z] | ~[\u0000-\u007F];

WS: [ \r\n\t]+ -> channel(HIDDEN);
