/*
 * Lexer for the SysML v2 textual notation read by the Sysml2Text generator
 * (elsano.codegen.CppGenerator). The parser is statediagram.grammar.ExpressionParser.
 *
 * The rule order fixes the token types. SysmlV2ModelBuilder binds an enum def to a part
 * through a "// @Part" comment and recognises the comment tokens as LINE_COMMENT and
 * BLOCK_COMMENT. Add keywords before ID.
 */
lexer grammar StateDiagramLexer;

// Keywords (types 1-54)
PACKAGE     : 'package' ;
PART        : 'part' ;
DEF         : 'def' ;
ATTRIBUTE   : 'attribute' ;
ITEM        : 'item' ;
PORT        : 'port' ;
ENUM        : 'enum' ;
INTERFACE   : 'interface' ;
CONNECT     : 'connect' ;
TO          : 'to' ;
ACTION      : 'action' ;
STATE       : 'state' ;
PARALLEL    : 'parallel' ;
TRANSITION  : 'transition' ;
ENTRY       : 'entry' ;
EXIT        : 'exit' ;
DO          : 'do' ;
FIRST       : 'first' ;
THEN        : 'then' ;
ACCEPT      : 'accept' ;
AFTER       : 'after' ;
VIA         : 'via' ;
SEND        : 'send' ;
NEW         : 'new' ;
IF          : 'if' ;
ELSE        : 'else' ;
WHILE       : 'while' ;
LOOP        : 'loop' ;
UNTIL       : 'until' ;
DECIDE      : 'decide' ;
MERGE       : 'merge' ;
DONE        : 'done' ;
TERMINATE   : 'terminate' ;
ASSIGN      : 'assign' ;
IN          : 'in' ;
OUT         : 'out' ;
INOUT       : 'inout' ;
IMPORT      : 'import' ;
PRIVATE     : 'private' ;
PUBLIC      : 'public' ;
PROTECTED   : 'protected' ;
REF         : 'ref' ;
PERFORM     : 'perform' ;
EXHIBIT     : 'exhibit' ;
SPECIALIZES : 'specializes' ;
DEFAULT     : 'default' ;
TRUE        : 'true' ;
FALSE       : 'false' ;
AND         : 'and' ;
OR          : 'or' ;
NOT         : 'not' ;
DOC         : 'doc' ;
COMMENT     : 'comment' ;
ABOUT       : 'about' ;

// Punctuation (types 55-82)
COLON_GT    : ':>' ;
COLON_EQ    : ':=' ;
COLONCOLON  : '::' ;
COLON       : ':' ;
SEMI        : ';' ;
COMMA       : ',' ;
DOTDOT      : '..' ;
DOT         : '.' ;
LBRACE      : '{' ;
RBRACE      : '}' ;
LPAREN      : '(' ;
RPAREN      : ')' ;
LBRACK      : '[' ;
RBRACK      : ']' ;
EQ          : '==' ;
NEQ         : '!=' ;
LE          : '<=' ;
GE          : '>=' ;
LT          : '<' ;
GT          : '>' ;
EQUALS      : '=' ;
PLUS        : '+' ;
MINUS       : '-' ;
STAR        : '*' ;
SLASH       : '/' ;
PERCENT     : '%' ;
TILDE       : '~' ;
HASH        : '#' ;

// Literals (types 83-85). REAL needs digits after the '.', so "1..5" is INTEGER DOTDOT INTEGER.
REAL        : DIGIT+ '.' DIGIT+ EXPONENT? | DIGIT+ EXPONENT ;
INTEGER     : DIGIT+ ;
STRING      : '"' ( '\\' . | ~["\\\r\n] )* '"' ;

WS          : [ \t\r\n\f]+ -> skip ;   // type 86

// Comments (types 87 and 88), kept on the hidden channel for the enum binding
LINE_COMMENT  : '//' ~[\r\n]* -> channel(HIDDEN) ;
BLOCK_COMMENT : '/*' .*? '*/' -> channel(HIDDEN) ;

// Names come after all keywords: for the same text the earlier rule wins
ID          : [a-zA-Z_] [a-zA-Z_0-9]* ;

fragment DIGIT    : [0-9] ;
fragment EXPONENT : [eE] [+-]? DIGIT+ ;
