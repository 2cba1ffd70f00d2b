/*
 * Lays the chart's transitions out in a source-by-target grid and saves it in one pass. The
 * states, with initial states dropped, fix both axes: list index i is header column i + 1 and row
 * i + 1, so column 0 and row 0 can hold the names. Each transition is placed by the list index of
 * its target state, and labels that land on the same cell are joined there. The workbook and the
 * output file are both closed when the try block ends.
 */
package statediagram.report;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;
import statediagram.simulator.TransitionLabel;

/**
 * Writes a state table as Excel workbook &lt;outputModelName&gt;.xls (Apache POI, HSSF): the
 * first row names the target states, the first column the source states, and each cell holds
 * the labels (TransitionLabel) of the transitions from its row's state to its column's state,
 * one per line.
 */
class ExcelTableWriter implements StateTableWriter.TableWriter {

    @Override
    public void write(String outputModelName, String sheetName, StateChart chart, StateTableWriter.TableType type)
            throws IOException {
        // The copy lets removeIf drop initial states without touching the chart's list.
        List<State> states = new ArrayList<>(chart.getStates(true));
        states.removeIf(State::isInitial);
        try (HSSFWorkbook workbook = new HSSFWorkbook();
                FileOutputStream file = new FileOutputStream(outputModelName + ".xls")) {
            // With no sheet name, the sheet is named after the layout, e.g. "StateState".
            Sheet sheet = workbook.createSheet(sheetName != null ? sheetName : type.name());
            CellStyle wrap = workbook.createCellStyle();
            wrap.setWrapText(true);
            Row header = sheet.createRow(0);
            for (int column = 0; column < states.size(); column++) {
                header.createCell(column + 1).setCellValue(states.get(column).getName());
            }
            for (int r = 0; r < states.size(); r++) {
                State source = states.get(r);
                Row row = sheet.createRow(r + 1);
                row.createCell(0).setCellValue(source.getName());
                for (List<Transition> list : chart.getEventTransitions(source, true).values()) {
                    for (Transition t : list) {
                        // The same index + 1 offset as the header row puts the label under its
                        // target's name.
                        int column = states.indexOf(chart.getState(t.getTarget())) + 1;
                        Cell cell = row.getCell(column);
                        String label = new TransitionLabel(t, chart).getLabel();
                        // The first label creates the cell with the wrap style; later ones append
                        // after a newline, so transitions e1 and e2 from A to B show as two lines.
                        if (cell == null) {
                            cell = row.createCell(column);
                            cell.setCellStyle(wrap);
                            cell.setCellValue(label);
                        } else {
                            cell.setCellValue(cell.getStringCellValue() + "\n" + label);
                        }
                    }
                }
            }
            workbook.write(file);
        }
    }
}
