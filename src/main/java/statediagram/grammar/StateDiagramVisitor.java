package statediagram.grammar;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link ExpressionParser}.
 * <p>
 * It extends the ANTLR-generated {@link ExpressionParserVisitor}: each generated
 * {@code accept()} calls {@code visitX(XContext)}, and the default {@code visitX}
 * methods here pass the context on to the matching {@code visitNode(XContext)}
 * overload, so a visitor only overrides {@code visitNode}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface StateDiagramVisitor<T> extends ExpressionParserVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#model}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ModelContext ctx);
	@Override default T visitModel(ExpressionParser.ModelContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#modelElement}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ModelElementContext ctx);
	@Override default T visitModelElement(ExpressionParser.ModelElementContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code Package}
	 * labeled alternative in {@link ExpressionParser#packageDeclaration}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.PackageContext ctx);
	@Override default T visitPackage(ExpressionParser.PackageContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#definitionMember}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.DefinitionMemberContext ctx);
	@Override default T visitDefinitionMember(ExpressionParser.DefinitionMemberContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#importDeclaration}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ImportDeclarationContext ctx);
	@Override default T visitImportDeclaration(ExpressionParser.ImportDeclarationContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#visibility}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.VisibilityContext ctx);
	@Override default T visitVisibility(ExpressionParser.VisibilityContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#annotation}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.AnnotationContext ctx);
	@Override default T visitAnnotation(ExpressionParser.AnnotationContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#specialization}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.SpecializationContext ctx);
	@Override default T visitSpecialization(ExpressionParser.SpecializationContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#partDef}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.PartDefContext ctx);
	@Override default T visitPartDef(ExpressionParser.PartDefContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#partDefinition}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.PartDefinitionContext ctx);
	@Override default T visitPartDefinition(ExpressionParser.PartDefinitionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#partBodyItem}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.PartBodyItemContext ctx);
	@Override default T visitPartBodyItem(ExpressionParser.PartBodyItemContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#partUsage}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.PartUsageContext ctx);
	@Override default T visitPartUsage(ExpressionParser.PartUsageContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#partUsageWithBody}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.PartUsageWithBodyContext ctx);
	@Override default T visitPartUsageWithBody(ExpressionParser.PartUsageWithBodyContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#itemDef}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ItemDefContext ctx);
	@Override default T visitItemDef(ExpressionParser.ItemDefContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code TypedAttributeDef}
	 * labeled alternative in {@link ExpressionParser#attributeDefinition}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.TypedAttributeDefContext ctx);
	@Override default T visitTypedAttributeDef(ExpressionParser.TypedAttributeDefContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code TypedAttributeDefNoCurly}
	 * labeled alternative in {@link ExpressionParser#attributeDefinition}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.TypedAttributeDefNoCurlyContext ctx);
	@Override default T visitTypedAttributeDefNoCurly(ExpressionParser.TypedAttributeDefNoCurlyContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code TypedAttributeDefWithoutChild}
	 * labeled alternative in {@link ExpressionParser#attributeDefinition}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.TypedAttributeDefWithoutChildContext ctx);
	@Override default T visitTypedAttributeDefWithoutChild(ExpressionParser.TypedAttributeDefWithoutChildContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#attributeUsage}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.AttributeUsageContext ctx);
	@Override default T visitAttributeUsage(ExpressionParser.AttributeUsageContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code Multiplicity}
	 * labeled alternative in {@link ExpressionParser#multiplicityRange}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.MultiplicityContext ctx);
	@Override default T visitMultiplicity(ExpressionParser.MultiplicityContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#portDef}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.PortDefContext ctx);
	@Override default T visitPortDef(ExpressionParser.PortDefContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#portUsage}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.PortUsageContext ctx);
	@Override default T visitPortUsage(ExpressionParser.PortUsageContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#conjugatedName}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ConjugatedNameContext ctx);
	@Override default T visitConjugatedName(ExpressionParser.ConjugatedNameContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#interfaceConnection}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.InterfaceConnectionContext ctx);
	@Override default T visitInterfaceConnection(ExpressionParser.InterfaceConnectionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#featureChain}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.FeatureChainContext ctx);
	@Override default T visitFeatureChain(ExpressionParser.FeatureChainContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#enumDef}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.EnumDefContext ctx);
	@Override default T visitEnumDef(ExpressionParser.EnumDefContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#enumBody}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.EnumBodyContext ctx);
	@Override default T visitEnumBody(ExpressionParser.EnumBodyContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#enumEntry}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.EnumEntryContext ctx);
	@Override default T visitEnumEntry(ExpressionParser.EnumEntryContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#actionDef}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ActionDefContext ctx);
	@Override default T visitActionDef(ExpressionParser.ActionDefContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#actionUsage}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ActionUsageContext ctx);
	@Override default T visitActionUsage(ExpressionParser.ActionUsageContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#nestedActionDef}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.NestedActionDefContext ctx);
	@Override default T visitNestedActionDef(ExpressionParser.NestedActionDefContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#actionBody}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ActionBodyContext ctx);
	@Override default T visitActionBody(ExpressionParser.ActionBodyContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#actionBodyItem}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ActionBodyItemContext ctx);
	@Override default T visitActionBodyItem(ExpressionParser.ActionBodyItemContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code Parameter}
	 * labeled alternative in {@link ExpressionParser#parameterMember}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ParameterContext ctx);
	@Override default T visitParameter(ExpressionParser.ParameterContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code ParameterWithDefault}
	 * labeled alternative in {@link ExpressionParser#parameterMember}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ParameterWithDefaultContext ctx);
	@Override default T visitParameterWithDefault(ExpressionParser.ParameterWithDefaultContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code TypedParameter}
	 * labeled alternative in {@link ExpressionParser#parameterMember}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.TypedParameterContext ctx);
	@Override default T visitTypedParameter(ExpressionParser.TypedParameterContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#actionName}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ActionNameContext ctx);
	@Override default T visitActionName(ExpressionParser.ActionNameContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#assignment}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.AssignmentContext ctx);
	@Override default T visitAssignment(ExpressionParser.AssignmentContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#thenAssign}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ThenAssignContext ctx);
	@Override default T visitThenAssign(ExpressionParser.ThenAssignContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code SendAction}
	 * labeled alternative in {@link ExpressionParser#sendActionMember}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.SendActionContext ctx);
	@Override default T visitSendAction(ExpressionParser.SendActionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#initialNode}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.InitialNodeContext ctx);
	@Override default T visitInitialNode(ExpressionParser.InitialNodeContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#mergeNode}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.MergeNodeContext ctx);
	@Override default T visitMergeNode(ExpressionParser.MergeNodeContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#doneAction}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.DoneActionContext ctx);
	@Override default T visitDoneAction(ExpressionParser.DoneActionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#terminateAction}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.TerminateActionContext ctx);
	@Override default T visitTerminateAction(ExpressionParser.TerminateActionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#actionUsageNode}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ActionUsageNodeContext ctx);
	@Override default T visitActionUsageNode(ExpressionParser.ActionUsageNodeContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#flowNode}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.FlowNodeContext ctx);
	@Override default T visitFlowNode(ExpressionParser.FlowNodeContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#decideNode}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.DecideNodeContext ctx);
	@Override default T visitDecideNode(ExpressionParser.DecideNodeContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#decideBranch}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.DecideBranchContext ctx);
	@Override default T visitDecideBranch(ExpressionParser.DecideBranchContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#ifAction}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.IfActionContext ctx);
	@Override default T visitIfAction(ExpressionParser.IfActionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#guardExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.GuardExpressionContext ctx);
	@Override default T visitGuardExpression(ExpressionParser.GuardExpressionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#whileLoop}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.WhileLoopContext ctx);
	@Override default T visitWhileLoop(ExpressionParser.WhileLoopContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#loopUntil}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.LoopUntilContext ctx);
	@Override default T visitLoopUntil(ExpressionParser.LoopUntilContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#actionUseAndDef}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ActionUseAndDefContext ctx);
	@Override default T visitActionUseAndDef(ExpressionParser.ActionUseAndDefContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#actionNode}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ActionNodeContext ctx);
	@Override default T visitActionNode(ExpressionParser.ActionNodeContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#ignoredAction}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.IgnoredActionContext ctx);
	@Override default T visitIgnoredAction(ExpressionParser.IgnoredActionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#sendCall}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.SendCallContext ctx);
	@Override default T visitSendCall(ExpressionParser.SendCallContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#stateDef}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.StateDefContext ctx);
	@Override default T visitStateDef(ExpressionParser.StateDefContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#stateBody}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.StateBodyContext ctx);
	@Override default T visitStateBody(ExpressionParser.StateBodyContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#stateBodyItem}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.StateBodyItemContext ctx);
	@Override default T visitStateBodyItem(ExpressionParser.StateBodyItemContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#initialTransition}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.InitialTransitionContext ctx);
	@Override default T visitInitialTransition(ExpressionParser.InitialTransitionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#choiceTransition}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ChoiceTransitionContext ctx);
	@Override default T visitChoiceTransition(ExpressionParser.ChoiceTransitionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#choiceBranch}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ChoiceBranchContext ctx);
	@Override default T visitChoiceBranch(ExpressionParser.ChoiceBranchContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#entryAction}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.EntryActionContext ctx);
	@Override default T visitEntryAction(ExpressionParser.EntryActionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#doAction}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.DoActionContext ctx);
	@Override default T visitDoAction(ExpressionParser.DoActionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#exitAction}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ExitActionContext ctx);
	@Override default T visitExitAction(ExpressionParser.ExitActionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#stateUsage}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.StateUsageContext ctx);
	@Override default T visitStateUsage(ExpressionParser.StateUsageContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#simpleState}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.SimpleStateContext ctx);
	@Override default T visitSimpleState(ExpressionParser.SimpleStateContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#stateDeclaration}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.StateDeclarationContext ctx);
	@Override default T visitStateDeclaration(ExpressionParser.StateDeclarationContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#transition}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.TransitionContext ctx);
	@Override default T visitTransition(ExpressionParser.TransitionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#basicTransition}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.BasicTransitionContext ctx);
	@Override default T visitBasicTransition(ExpressionParser.BasicTransitionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#timeTrigger}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.TimeTriggerContext ctx);
	@Override default T visitTimeTrigger(ExpressionParser.TimeTriggerContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#expression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.ExpressionContext ctx);
	@Override default T visitExpression(ExpressionParser.ExpressionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code Or}
	 * labeled alternative in {@link ExpressionParser#orExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.OrContext ctx);
	@Override default T visitOr(ExpressionParser.OrContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code And}
	 * labeled alternative in {@link ExpressionParser#andExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.AndContext ctx);
	@Override default T visitAnd(ExpressionParser.AndContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code Equality}
	 * labeled alternative in {@link ExpressionParser#equalityExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.EqualityContext ctx);
	@Override default T visitEquality(ExpressionParser.EqualityContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#equalityOperator}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.EqualityOperatorContext ctx);
	@Override default T visitEqualityOperator(ExpressionParser.EqualityOperatorContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code Relational}
	 * labeled alternative in {@link ExpressionParser#relationalExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.RelationalContext ctx);
	@Override default T visitRelational(ExpressionParser.RelationalContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code Additive}
	 * labeled alternative in {@link ExpressionParser#additiveExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.AdditiveContext ctx);
	@Override default T visitAdditive(ExpressionParser.AdditiveContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code Multiplicative}
	 * labeled alternative in {@link ExpressionParser#multiplicativeExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.MultiplicativeContext ctx);
	@Override default T visitMultiplicative(ExpressionParser.MultiplicativeContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code Unary}
	 * labeled alternative in {@link ExpressionParser#unaryExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.UnaryContext ctx);
	@Override default T visitUnary(ExpressionParser.UnaryContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by the {@code Postfix}
	 * labeled alternative in {@link ExpressionParser#postfixExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.PostfixContext ctx);
	@Override default T visitPostfix(ExpressionParser.PostfixContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#indexExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.IndexExpressionContext ctx);
	@Override default T visitIndexExpression(ExpressionParser.IndexExpressionContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#atom}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.AtomContext ctx);
	@Override default T visitAtom(ExpressionParser.AtomContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#literal}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.LiteralContext ctx);
	@Override default T visitLiteral(ExpressionParser.LiteralContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#booleanToken}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.BooleanTokenContext ctx);
	@Override default T visitBooleanToken(ExpressionParser.BooleanTokenContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#numberToken}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.NumberTokenContext ctx);
	@Override default T visitNumberToken(ExpressionParser.NumberTokenContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#stringToken}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.StringTokenContext ctx);
	@Override default T visitStringToken(ExpressionParser.StringTokenContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#nameToken}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.NameTokenContext ctx);
	@Override default T visitNameToken(ExpressionParser.NameTokenContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#stringLiteral}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.StringLiteralContext ctx);
	@Override default T visitStringLiteral(ExpressionParser.StringLiteralContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#notToken}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.NotTokenContext ctx);
	@Override default T visitNotToken(ExpressionParser.NotTokenContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#plusToken}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.PlusTokenContext ctx);
	@Override default T visitPlusToken(ExpressionParser.PlusTokenContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#starToken}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.StarTokenContext ctx);
	@Override default T visitStarToken(ExpressionParser.StarTokenContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#slashToken}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.SlashTokenContext ctx);
	@Override default T visitSlashToken(ExpressionParser.SlashTokenContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#identifier}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.IdentifierContext ctx);
	@Override default T visitIdentifier(ExpressionParser.IdentifierContext ctx) { return visitNode(ctx); }
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#qualifiedName}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(ExpressionParser.QualifiedNameContext ctx);
	@Override default T visitQualifiedName(ExpressionParser.QualifiedNameContext ctx) { return visitNode(ctx); }
}
