package statediagram.grammar;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link StateDiagramParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface StateDiagramVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext01 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext02 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext03 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext04 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext05 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext06 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext07 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext08 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext09 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext10 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext11 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext12 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext13 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext14 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext15 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext16 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext17 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext18 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext19 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext20 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext21 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext22 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext23 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext24 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext25 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext26 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext27 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext28 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext29 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext30 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext31 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext32 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext33 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext34 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext35 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext36 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext37 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext38 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext39 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext40 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext41 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext42 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext43 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext44 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext45 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext46 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext47 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext48 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext49 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext50 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext51 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext52 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext53 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext54 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext55 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext56 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext57 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext58 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext59 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext60 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext61 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext62 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext63 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext64 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext65 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext66 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext67 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext68 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext69 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext70 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext71 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext72 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext73 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext74 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext75 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext76 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext77 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext78 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext79 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext80 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext81 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext82 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext83 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext84 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext85 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext86 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext87 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext88 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext89 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext90 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext91 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext92 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext93 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext94 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext95 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext96 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext97 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext98 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext99 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext100 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext101 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext102 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext103 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext104 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext105 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext106 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext107 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext108 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext109 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext110 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext111 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext112 ctx);
	/**
	 * Visit a parse tree produced by {@link StateDiagramParser}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNode(StateDiagramParser.StateDiagramContext113 ctx);
}
