package statediagram.report;

import java.io.IOException;

import statediagram.model.StateChart;

/**
 * Creates the writers of the state tables (option -xls): a table of the chart's transitions in
 * a given layout and file format.
 */
public class StateTableWriter {

    /** The file format of a table. */
    public enum OutputFormat {
        /** An Excel workbook, &lt;outputModelName&gt;.xls. */
        EXCEL
    }

    /** The layout of a table. */
    public enum TableType {
        /**
         * Rows: source states, columns: target states, cells: the labels of the transitions
         * between them (choices resolved into their branches).
         */
        StateState
    }

    /** Writes a state table in one file format. */
    public interface TableWriter {
        /**
         * @param outputModelName the output path without extension
         * @param sheetName       the name of the table in the file, or null for the table type's name
         * @param chart           the chart whose transitions are written
         * @param type            the layout of the table
         */
        void write(String outputModelName, String sheetName, StateChart chart, TableType type) throws IOException;
    }

    public TableWriter createWriter(OutputFormat format) {
        // A switch expression over an enum must cover every constant, so a new OutputFormat does
        // not compile until it gets a case here.
        return switch (format) {
            case EXCEL -> new ExcelTableWriter();
        };
    }
}
