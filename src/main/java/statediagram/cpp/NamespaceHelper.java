/*
 * Produces the namespace-related text of the generated C++ files. This covers opening and closing
 * the configured namespace, the header guard lines and a macro prefix derived from the namespace.
 * It also decides whether an empty parameter list is written as "void". The nesting depth is
 * counted once in the constructor from the configured namespace string, and closeNamespace writes
 * that many closing braces. Calls are meant to come in pairs: openNamespace before the content and
 * closeNamespace after it.
 */
package statediagram.cpp;

import codegen.CodegenConfig;
import text.CodeWriter;

public class NamespaceHelper {
    /**
     * Number of closing braces closeNamespace writes; zero when no namespace is configured.
     */
    private int namespaceDepth;

    public NamespaceHelper() {
        namespaceDepth = 0;

        if (CodegenConfig.getInstance().getNamespace().length() != 0) {
            // One level for the outer name plus one per nested "namespace" keyword: "a { namespace
            // b" gives 1 + 1 = 2, matching the two braces opened by "namespace a { namespace b {".
            namespaceDepth = countOccurrences(CodegenConfig.getInstance().getNamespace(), "namespace");
            namespaceDepth += 1;
        }
    }


    /**
     * Counts non-overlapping occurrences; an empty haystack or needle counts zero.
     */
    private int countOccurrences(String haystack, String needle) {
        if (haystack.isEmpty() || needle.isEmpty()) {
            return 0; // Return 0 if either string is empty
        }

        int count = 0;
        int index = 0;

        while ((index = haystack.indexOf(needle, index)) != -1) {
            count++;
            // Moving past the whole match keeps matches from overlapping.
            index = index + needle.length();
        }

        return count;
    }

    /**
     * With underlines, prefix "P" and guard "Door" give "#ifndef __PDoor_H__"; otherwise "#ifndef
     * PDoor_H". The closing #endif is not written here.
     */
    public void writeHeaderGuardStart(CodeWriter cw, String guardName) {
        String protectHeaderPrefixString = CodegenConfig.getInstance().getProtectHeaderPrefixString();
        if (CodegenConfig.getInstance().isUseUnderlineForIncludeProtection()) {
            cw.writeLine("#ifndef __" + protectHeaderPrefixString + guardName + "_H__");
            cw.writeLine("#define __" + protectHeaderPrefixString + guardName + "_H__");
        } else {
            cw.writeLine("#ifndef " + protectHeaderPrefixString + guardName + "_H");
            cw.writeLine("#define " + protectHeaderPrefixString + guardName + "_H");
        }
    }

    public String namespaceMacroPrefix() {
        // only when a namespace is set and the macro prefix option is on
        if ((CodegenConfig.getInstance().getNamespace().length() != 0) && CodegenConfig.getInstance().isIncludeNamespaceInHeaderProtection()) {
            //remove "namespace" from NAMESPACE_FOO:
            return ("_" + CodegenConfig.getInstance().getNamespace().replace("namespace", "").replace(" ", "").replace("{", "_").replace(":", "_")).toUpperCase();
        }

        return "";
    }

    /**
     * Returns the indent depth for the content, one deeper when a namespace was opened.
     */
    public int openNamespace(CodeWriter cw, int indentDepth) {

        if (CodegenConfig.getInstance().getNamespace().length() != 0) {
            cw.writeLine("");
            cw.writeLine("namespace " + CodegenConfig.getInstance().getNamespace() + " {");
            cw.writeLine("");
            indentDepth += 1;
        }
        return indentDepth;
    }

    public String voidKeyword() {
        // The result goes inside empty parameter lists, giving either "()" or "(void)".
        if (CodegenConfig.getInstance().isNotUseRedundantVoidArgument()) {
            return "";// no parameter
        } else {
            return "void";// void parameter
        }
    }

    /**
     * Writes all namespaceDepth braces on one line, followed by a comment naming the namespace. It
     * lowers the indent by one only, which undoes openNamespace's single increment.
     */
    public int closeNamespace(CodeWriter cw, int indentDepth) {
        if (CodegenConfig.getInstance().getNamespace().length() != 0) {
            cw.writeLine("");
            for (int i = 0; i < namespaceDepth; ++i) {
                cw.writeRaw("}");
            }
            cw.writeLine(" //namespace " + CodegenConfig.getInstance().getNamespace());
            cw.writeLine("");
            indentDepth -= 1;
        }
        return indentDepth;
    }
}
