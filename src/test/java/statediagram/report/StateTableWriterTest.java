/*
 * Writes the state-to-state table of sm_ssc.xml as an Excel .xls file with StateTableWriter, then
 * reads it back with Apache POI to check a single cell. The header row gives the column named
 * Active and the row whose first cell is Idle gives the row, so the cell found is the one for the
 * transition from Idle to Active.
 */
package statediagram.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statediagram.model.ParsedModels;
import statediagram.model.StateChart;
import statediagram.parser.ScxmlParser;

class StateTableWriterTest {

    /** -xls: the cell of row Idle and column Active holds the label of the transition Idle -> Active. */
    @Test
    void cellOfSourceAndTargetHoldsTheTransitionLabel(@TempDir File dir) throws Exception {
        StateChart chart = ParsedModels.load(new ScxmlParser(), "sm_ssc.xml", false);
        String out = new File(dir, "ssc").getPath();
        new StateTableWriter().createWriter(StateTableWriter.OutputFormat.EXCEL).write(out, null, chart,
                StateTableWriter.TableType.StateState);

        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(out + ".xls"))) {
            Sheet sheet = workbook.getSheetAt(0);
            int column = -1;
            // Column 0 holds the row names, so the search starts at 1; if no header reads Active,
            // column stays -1.
            for (int c = 1; c < sheet.getRow(0).getLastCellNum(); c++) {
                if (sheet.getRow(0).getCell(c).getStringCellValue().equals("Active")) {
                    column = c;
                }
            }
            String cell = null;
            for (Row row : sheet) {
                if (row.getCell(0) != null && row.getCell(0).getStringCellValue().equals("Idle")) {
                    cell = row.getCell(column).getStringCellValue();
                }
            }
            // The label holds event and guard followed by a colon, then a newline and the action
            // after " / ".
            assertEquals("evStart[x > 0]:\n / start();", cell);
        }
    }
}
