/*
 * Parser for the SysML v2 textual notation read by the Sysml2Text generator: packages, part,
 * attribute, item, port and enum definitions, actions with their flows, and state machines.
 * The start rule is model. Only the constructs SysmlV2ModelBuilder and ExpressionTranslator
 * handle are accepted.
 *
 * The consumers visit the tree through statediagram.grammar.StateDiagramVisitor, so the
 * context names, alternative labels and element labels below are read by name in
 * elsano.codegen: rename them only together with their visitNode overloads.
 */
parser grammar ExpressionParser;

options { tokenVocab = StateDiagramLexer; }

model
    : modelElement* EOF
    ;

modelElement
    : packageDeclaration
    | definitionMember
    ;

packageDeclaration
    : PACKAGE name=ID LBRACE modelElement* RBRACE                                  # Package
    ;

definitionMember
    : partDef
    | partDefinition
    | itemDef
    | attributeDefinition
    | portDef
    | enumDef
    | importDeclaration
    | annotation
    ;

importDeclaration
    : visibility? IMPORT qualifiedName (COLONCOLON STAR)? SEMI
    ;

visibility
    : PRIVATE | PUBLIC | PROTECTED
    ;

// doc and comment bodies are block comments, which the lexer hides
annotation
    : DOC
    | COMMENT ID? (ABOUT qualifiedName (COMMA qualifiedName)*)?
    ;

specialization
    : SPECIALIZES | COLON_GT
    ;

// ---------------------------------------------------------------- parts

partDef
    : PART DEF name=ID (specialization superType=qualifiedName)? LBRACE partBodyItem* RBRACE
    ;

partDefinition
    : PART DEF name=ID (specialization superType=qualifiedName)? SEMI
    ;

partBodyItem
    : attributeUsage
    | partUsage
    | partUsageWithBody
    | portUsage
    | interfaceConnection
    | actionDef
    | actionUsage
    | stateDef
    | itemDef
    | attributeDefinition
    | portDef
    | enumDef
    | importDeclaration
    | annotation
    ;

partUsage
    : PART name=ID (COLON type=qualifiedName)? multiplicity=multiplicityRange? SEMI
    ;

partUsageWithBody
    : PART name=ID (COLON type=qualifiedName)? multiplicityRange? LBRACE partBodyItem* RBRACE
    ;

itemDef
    : ITEM DEF name=ID (LBRACE attributeUsage* RBRACE | SEMI)
    ;

// ---------------------------------------------------------------- attributes

attributeDefinition
    : ATTRIBUTE DEF name=ID LBRACE attributeUsage* RBRACE                          # TypedAttributeDef
    | ATTRIBUTE DEF name=ID SEMI                                                   # TypedAttributeDefNoCurly
    | ATTRIBUTE DEF name=ID
      ( COLON type=qualifiedName | specialization superType=qualifiedName )
      ( EQUALS defaultValue=expression )? SEMI                                     # TypedAttributeDefWithoutChild
    ;

attributeUsage
    : (ATTRIBUTE | ITEM) name=ID (COLON (type=ID | qualifiedType=qualifiedName))?
      multiplicity=multiplicityRange?
      ((EQUALS | DEFAULT EQUALS? | COLON_EQ) defaultValue=expression (LBRACK unit=qualifiedName RBRACK)?)?
      SEMI
    ;

multiplicityRange
    : LBRACK lower=(INTEGER | STAR) (DOTDOT upper=(INTEGER | STAR))? RBRACK      # Multiplicity
    ;

// ---------------------------------------------------------------- ports and connections

portDef
    : PORT DEF name=ID (specialization conjugatedType=conjugatedName)?
      ( LBRACE ((IN | OUT | INOUT)? attributeUsage)* RBRACE | SEMI )
    ;

portUsage
    : (IN | OUT | INOUT)? PORT name=ID (COLON type=conjugatedName)? (EQUALS value=expression)? SEMI
    ;

conjugatedName
    : TILDE? qualifiedName
    ;

interfaceConnection
    : INTERFACE name=ID? (COLON type=qualifiedName)? CONNECT from=featureChain TO to=featureChain SEMI
    | CONNECT from=featureChain TO to=featureChain SEMI
    ;

featureChain
    : ID (DOT ID)*
    ;

// ---------------------------------------------------------------- enums

enumDef
    : ENUM DEF name=ID (specialization stateMachineRef=qualifiedName)? enumBody
    ;

enumBody
    : LBRACE entries+=enumEntry* RBRACE
    ;

enumEntry
    : ID SEMI
    ;

// ---------------------------------------------------------------- actions

actionDef
    : ACTION DEF name=ID (body=actionBody | SEMI)
    ;

// Part level: an action usage registered in the part's activities
actionUsage
    : ACTION name=ID (COLON type=qualifiedName)? (actionBody | SEMI)
    ;

nestedActionDef
    : REF ACTION name=ID actionBody
    ;

actionBody
    : LBRACE actionBodyItem* RBRACE
    ;

actionBodyItem
    : parameterMember
    | attributeUsage
    | actionDef
    | nestedActionDef
    | stateDef
    | assignment
    | thenAssign
    | sendActionMember
    | initialNode
    | mergeNode
    | doneAction
    | terminateAction
    | actionUsageNode
    | flowNode
    | decideNode
    | ifAction
    | whileLoop
    | loopUntil
    | actionUseAndDef
    | actionNode
    | ignoredAction
    | annotation
    ;

parameterMember
    : direction=(IN | OUT | INOUT) (ATTRIBUTE | ITEM)? name=ID SEMI                # Parameter
    | direction=(IN | OUT | INOUT) (ATTRIBUTE | ITEM)? name=ID
      (COLON type=qualifiedName)? EQUALS defaultValue=expression SEMI              # ParameterWithDefault
    | direction=(IN | OUT | INOUT) (ATTRIBUTE | ITEM)? name=ID
      COLON type=qualifiedName SEMI                                                # TypedParameter
    ;

// The called action of an entry, exit, do or transition action, with optional bindings
actionName
    : name=ID (LBRACE parameterMember* RBRACE)?
    ;

assignment
    : ASSIGN target=qualifiedName COLON_EQ value=expression SEMI
    ;

thenAssign
    : THEN ASSIGN target=qualifiedName COLON_EQ value=expression SEMI
    ;

sendActionMember
    : (ACTION name=ID)? sendCall SEMI                                              # SendAction
    ;

initialNode
    : FIRST name=ID (SEMI | LBRACE parameterMember* RBRACE)
    ;

mergeNode
    : THEN? MERGE name=ID SEMI
    ;

doneAction
    : THEN DONE SEMI
    ;

terminateAction
    : THEN? TERMINATE SEMI
    ;

actionUsageNode
    : THEN ACTION name=ID (COLON type=qualifiedName)? (actionBody | SEMI)
    ;

flowNode
    : THEN name=ID (SEMI | LBRACE parameterMember* RBRACE)
    ;

decideNode
    : THEN? DECIDE name=ID? SEMI branches+=decideBranch*
      (ELSE elseTarget=(ID | DONE | TERMINATE) SEMI)?
    ;

decideBranch
    : IF guard=expression THEN target=ID SEMI
    ;

ifAction
    : IF guard=guardExpression (ACTION name=ID?)? LBRACE thenBody+=actionBodyItem* RBRACE
      ( ELSE ( elseIf=ifAction
             | (ACTION elseName=ID?)? LBRACE elseBody+=actionBodyItem* RBRACE ) )?
    ;

// Exactly one child, so the default visit yields the translated expression
guardExpression
    : expression
    ;

whileLoop
    : WHILE whileGuard=expression? (ACTION (name=ID (COLON type=qualifiedName)?)?)?
      LBRACE actionBodyItem* RBRACE (UNTIL untilGuard=expression SEMI)?
    ;

loopUntil
    : LOOP (ACTION (name=ID (COLON type=qualifiedName)?)?)?
      LBRACE actionBodyItem* RBRACE UNTIL untilGuard=expression SEMI
    ;

actionUseAndDef
    : ACTION name=ID COLON type=qualifiedName (actionBody | SEMI)
    ;

actionNode
    : ACTION name=ID (actionBody | SEMI)
    ;

ignoredAction
    : (PERFORM | ACCEPT | EXHIBIT) ~(SEMI | LBRACE | RBRACE)* SEMI
    ;

sendCall
    : SEND NEW? payload=qualifiedName?
      (LPAREN (arguments+=expression (COMMA arguments+=expression)*)? RPAREN)?
      VIA port=ID (TO target=ID)?
    ;

// ---------------------------------------------------------------- state machines

stateDef
    : STATE DEF name=ID (body=stateBody | SEMI)
    ;

stateBody
    : LBRACE stateBodyItem* RBRACE
    ;

// initialTransition comes before entryAction: "entry action a; then S;" is an initial
// transition with an action.
stateBodyItem
    : initialTransition
    | choiceTransition
    | entryAction
    | doAction
    | exitAction
    | stateUsage
    | simpleState
    | stateDeclaration
    | transition
    | basicTransition
    | annotation
    ;

initialTransition
    : ENTRY (ACTION? action=actionName)? SEMI THEN target=ID SEMI
    ;

choiceTransition
    : ENTRY (ACTION? action=actionName)? SEMI THEN DECIDE LBRACE choiceBranch+ RBRACE
    ;

choiceBranch
    : IF guard=expression (DO ACTION? action=actionName)? THEN target=ID SEMI
    ;

entryAction
    : ENTRY ACTION? actionName SEMI
    ;

doAction
    : DO (ACTION? action=actionName | sendCall) SEMI
    ;

exitAction
    : EXIT ACTION? actionName SEMI
    ;

// A parallel state: its children become regions
stateUsage
    : STATE name=ID PARALLEL (body=stateBody | SEMI)
    ;

simpleState
    : STATE name=ID LBRACE stateBodyItem* RBRACE
    ;

stateDeclaration
    : STATE name=ID SEMI
    ;

transition
    : TRANSITION name=ID FIRST source=ID
      ( ACCEPT ( event=qualifiedName (VIA eventOrigin=ID)?
               | ID COLON signal=qualifiedName
               | timeTrigger ) )?
      (IF guard=expression)?
      (DO (ACTION? action=actionName | sendAction=sendCall))?
      THEN target=ID SEMI
    ;

// A transition from the enclosing state
basicTransition
    : ( ACCEPT ( event=qualifiedName (VIA eventOrigin=ID)?
               | ID COLON signal=qualifiedName
               | after=timeTrigger ) )?
      (IF guard=expression)?
      (DO (ACTION? action=actionName | sendAction=sendCall))?
      THEN target=ID SEMI
    ;

timeTrigger
    : AFTER (amount=(INTEGER | REAL) | variable=qualifiedName) LBRACK unit=qualifiedName RBRACK
    ;

// ---------------------------------------------------------------- expressions

expression
    : orExpression
    ;

orExpression
    : andExpression (OR andExpression)*                                            # Or
    ;

andExpression
    : equalityExpression (AND equalityExpression)*                                 # And
    ;

// The comparison levels take at most two operands, as ExpressionTranslator combines two;
// the arithmetic levels take any number.
equalityExpression
    : relationalExpression ((equalityOperator | NEQ) relationalExpression)?        # Equality
    ;

equalityOperator
    : EQ
    ;

relationalExpression
    : additiveExpression ((LT | LE | GT | GE) additiveExpression)?                 # Relational
    ;

additiveExpression
    : multiplicativeExpression ((plusToken | MINUS) multiplicativeExpression)*     # Additive
    ;

multiplicativeExpression
    : unaryExpression ((starToken | slashToken | PERCENT) unaryExpression)*        # Multiplicative
    ;

unaryExpression
    : ( (notToken | plusToken | MINUS) unaryExpression
      | postfixExpression )                                                        # Unary
    ;

// SysML indexing is #(i); brackets are kept for units
postfixExpression
    : atom (HASH LPAREN indexExpression RPAREN)? (DOT identifier)*                 # Postfix
    ;

indexExpression
    : expression
    ;

atom
    : literal
    | identifier
    | stringLiteral
    | LPAREN expression RPAREN
    ;

literal
    : booleanToken
    | numberToken
    | stringToken
    | nameToken
    ;

booleanToken : TRUE | FALSE ;
numberToken  : INTEGER | REAL ;
stringToken  : STRING ;
nameToken    : ID ;
stringLiteral : STRING ;
notToken     : NOT ;
plusToken    : PLUS ;
starToken    : STAR ;
slashToken   : SLASH ;

identifier
    : ID (COLONCOLON ID)*
    ;

qualifiedName
    : ID ((COLONCOLON | DOT) ID)*
    ;
