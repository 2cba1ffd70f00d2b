/*
 * A StringWriter that puts one tab per indentation level in front of each printed line. indent and
 * outdent change the level for later writes, and every method returns the writer so that calls can
 * be chained.
 */
package elsano.codegen;

import java.io.StringWriter;

public class IndentWriter extends StringWriter {
   private int level = 0;
   private final String indentUnit = "\t";

   public IndentWriter indent() {
       level++;
       return this;
   }

   public IndentWriter outdent() {
       // Extra outdents at level zero are ignored, so the level never goes negative.
       if (level > 0) level--;
       return this;
   }

   /**
    * Adds indentation but no line end, so a second print on the same line inserts tabs again in
    * the middle of that line.
    */
   public IndentWriter print(String line) {
       super.write(indentUnit.repeat(level));
       super.write(line);
       return this;
   }

   public IndentWriter println(String line) {
       super.write(indentUnit.repeat(level));
       super.write(line);
       super.write(System.lineSeparator());
       return this;
   }

   public IndentWriter printAll(String... lines) {
       for (String line : lines) {
           println(line);
       }
       return this;
   }

   public IndentWriter newLine() {
       super.write(System.lineSeparator());
       return this;
   }
}
