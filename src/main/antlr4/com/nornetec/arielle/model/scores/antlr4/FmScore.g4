/*
 * Grammar of the score formula scripts (*.fmscore) evaluated by ScoreEvaluator and ScoreVisitor.
 *
 *   import /productdb/x/1.0/common.fmscore;   (a path without '/' is relative to the script)
 *   context SET.WORKLOAD;                      (switches the context of the local names)
 *   NAME = expression;                         (UPPER_CASE names are result types)
 *
 * Expressions: numbers, names, + - * / ^, cond ? a : b (cond > 0 picks a), f(a, b) calls into
 * FmScoreMath, $SETTING_TYPE, %VARIABLE_TYPE (monitoring series), &name (all values of a name),
 * ~regex (all values whose names match) and #regex(\d+) (grouped by the integer capture groups).
 */
grammar FmScore;

import_declarations : import_declaration* ;

import_declaration : IMPORT PATH SEMI ;

program : import_declarations statements EOF ;

context : CONTEXT contextDeclaration SEMI ;

contextDeclaration : IDENTIFIER (DOT IDENTIFIER)* ;

statements : (context | statement)* ;

statement : IDENTIFIER ASSIGN expression SEMI
          | SEMI
          ;

parameterDeclarations : expression (COMMA expression)* ;

expression
    : LPAREN expression RPAREN                                    # parens
    | IDENTIFIER LPAREN parameterDeclarations RPAREN              # functionCall
    | DOLLAR IDENTIFIER                                           # setting
    | PERCENT IDENTIFIER                                          # timeSeries
    | AMP IDENTIFIER                                              # indirect
    | REGEX                                                       # regex
    | REGEX_TREE                                                  # regexTree
    | FLOAT                                                       # real
    | INT                                                         # integer
    | IDENTIFIER                                                  # variable
    | <assoc=right> left=expression op=POW right=expression       # exponent
    | left=expression op=(MUL | DIV) right=expression             # mulDiv
    | left=expression op=(ADD | SUB) right=expression             # plusMinus
    | <assoc=right> condition=expression QUESTION left=expression COLON right=expression # ternary
    ;

// ScoreVisitor compares operator token types by number: these six rules come first (types 1 to 6)
// and the parser rules use no literals.
IMPORT : 'import' ;
POW : '^' ;
MUL : '*' ;
DIV : '/' ;
ADD : '+' ;
SUB : '-' ;

CONTEXT : 'context' ;
ASSIGN : '=' ;
SEMI : ';' ;
COMMA : ',' ;
LPAREN : '(' ;
RPAREN : ')' ;
QUESTION : '?' ;
COLON : ':' ;
DOT : '.' ;
DOLLAR : '$' ;
PERCENT : '%' ;
AMP : '&' ;

PATH : [A-Za-z0-9_./\-]+ '.fmscore' ;
FLOAT : [0-9]+ '.' [0-9]* EXPONENT? | '.' [0-9]+ EXPONENT? | [0-9]+ EXPONENT ;
INT : [0-9]+ ;
IDENTIFIER : [A-Za-z_] [A-Za-z0-9_]* ;
REGEX : '~' REGEX_PART+ ;
REGEX_TREE : '#' REGEX_PART+ ;

fragment REGEX_PART : ~[ \t\r\n,;()] | '(' REGEX_NESTED* ')' ;
fragment REGEX_NESTED : ~[()] | '(' REGEX_NESTED* ')' ;
fragment EXPONENT : [eE] [+\-]? [0-9]+ ;

LINE_COMMENT : '//' ~[\r\n]* -> skip ;
BLOCK_COMMENT : '/*' .*? '*/' -> skip ;
WS : [ \t\r\n]+ -> skip ;
