/*
 * Stores a titled table column by column and turns it into a row-major String matrix. Callers
 * register each header with addHeader before adding cells to it with addCell. Each header owns a
 * list of cell values, and maxRows tracks the longest list. toArray reads the columns in header
 * order into rows, pads short columns with null, then shifts each row whose last cell is null one
 * place right.
 */
package com.norletec.application.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class DataTable {
    /**
     * Length of the longest column. It stays -1 until the first cell arrives, which is why the
     * array builders clamp it to 0.
     */
    private int maxRows = -1;
    private String title;
    public ArrayList<String> headers;
    private HashMap<String, ArrayList<String>> columns;
    ArrayList<String> currentColumn;

    public DataTable(String title) {
        this.title = title;
        headers = new ArrayList<>();
        columns = new HashMap<>();
    }

    /**
     * A repeated header is listed twice, and its map entry is replaced by a fresh empty list.
     * Cells already added under it are lost, and both positions read the new list.
     */
    public void addHeader(String header) {
        headers.add(header);
        columns.put(header, new ArrayList<String>());
    }

    /**
     * The header must already be registered, or get returns null and add throws. Columns may
     * differ in length, and shorter ones become null cells at the bottom of the matrix.
     */
    public void addCell(String header, String value) {
        ArrayList<String> column = columns.get(header);
        column.add(value);
         maxRows = Math.max(maxRows, column.size());
    }

    /**
     * Acts on currentColumn, which is null until toArray or toArrayRightAligned has run. After
     * that it points at the last header's column.
     */
    public void removeAt(int index) {
        currentColumn.remove(index);
    }
    public ArrayList<String> getColumn(String header) {

        return columns.get(header);
    }

    public String[][] toArray() {
        // Example: headers A, B and C with 2, 2 and 1 cells give a 2x3 matrix, whose row 1 is [a2,
        // b2, null]. The shift below turns it into [null, a2, b2]. Only one shift happens, so [x,
        // null, null] becomes [null, x, null].
        String[][] vals = new String[Math.max(maxRows, 0)][headers.size()];
        int j = 0;


        for (String header : headers) {
            currentColumn = columns.get(header);
            for (int i = 0; i < currentColumn .size(); i++) {
                vals[i][j] = currentColumn .get(i);
            }

            j++;
        }
        try {
            // rows whose last cell is empty are shifted one column to the right
            for (int i = 0; i < vals.length; i++) {
                if (vals[i].length > 1)
                    if(vals[i][vals[i].length - 1] == null)
                    {
                        for(int k = vals[i].length - 2; k >= 0 ;k--) {
                            vals[i][k + 1] = vals[i][k];
                        }
                        vals[i][0] = null;
                    }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return vals;
    }
    public String[][] toArrayRightAligned() {
        // Built by the same steps as toArray, so both return equal matrices.
        String[][] vals = new String[Math.max(maxRows, 0)][headers.size()];
        int j = 0;


        for (String header : headers) {
            currentColumn = columns.get(header);
            for (int i = 0; i < currentColumn .size(); i++) {
                vals[i][j] = currentColumn .get(i);
            }

            j++;
        }
        try {
            for (int i = 0; i < vals.length; i++) {
                if (vals[i].length > 1)
                    if(vals[i][vals[i].length - 1] == null)
                    {
                        for(int k = vals[i].length - 2; k >= 0 ;k--) {
                            vals[i][k + 1] = vals[i][k];
                        }
                        vals[i][0] = null;
                    }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return vals;
    }



    public Set<String> getColumnNames() {
        return columns.keySet();
    }




    public String getTitle() {
        return title;
    }

    public void scan() {
        for (String[] vals : toArray()) {
            for (int i = 0; i < vals.length; i++) {
            }
        }
    }
}
