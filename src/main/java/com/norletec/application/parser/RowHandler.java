/*
 * Gathers a table's header texts, its rows of cell texts and a list of AccountSummary records, all
 * from SAX events. Text between tags builds up in buffer, which each start tag clears. At each end
 * tag, named tabv elements fill the current record and caption ends store it in results. cap ends
 * write the trimmed text into the current row array, and row ends file the row. headerCount grows
 * with each columnheader end and sizes every row array, so headers must be read before the rows
 * they describe.
 */
package com.norletec.application.parser;

import com.norletec.application.model.AccountSummary;

import java.io.CharArrayWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RowHandler extends DefaultHandler {
    CharArrayWriter buffer = new CharArrayWriter();
    /**
     * Assigned here and again in both constructors, so a new handler always starts with an empty
     * list.
     */
    public ArrayList<String[]> rows = new ArrayList<>();
    /**
     * Never reset during a parse. Headers from every header block in the document collect here,
     * and headerCount keeps counting across them.
     */
    public ArrayList<String> headers ;
    public AccountSummary result ;
    public ArrayList<AccountSummary> results ;
    /**
     * Every row in order, blank ones included. It shares its arrays with rows, so a non-blank row
     * appears in both lists.
     */
    public ArrayList<String []> allRows;

    /**
     * Set by the constructor, but the caption case below gives the same outcome for either value.
     */
    boolean inCaption;
    String[] row;
    int headerCount;
    int cellIndex;
    String lastTag;
    String lastValue;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        buffer.write(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // "columnheader", "row" and "cap" are matched case-sensitively, the other names ignoring
        // case. Each columnheader end adds its text to headers and bumps headerCount.
        if (localName.equals("columnheader")) {
            headerCount++;
            headers.add(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("results")) {
            result.setResults(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("key")) {
            result.setKey(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv3")) {
            result.setTabv3(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv1")) {
            result.setTabv1(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv4")) {
            result.setTabv4(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv5")) {
            result.setTabv5(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv7")) {
            result.setTabv7(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv7.1")) {
            result.setTabv7_1(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv8")) {
            result.setTabv8(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv8.1")) {
            result.setTabv8_1(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv9")) {
            result.setTabv9(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv10")) {
            result.setTabv10(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv10.1")) {
            result.setTabv10_1(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv12")) {
            result.setTabv12(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv6")) {
            result.setTabv6(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv14")) {
            result.setTabv14(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv15")) {
            result.setTabv15(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv16")) {
            result.setTabv16(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv18")) {
            result.setTabv18(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv21")) {
            result.setTabv21(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv2")) {
            result.setTabv2(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv11")) {
            result.setTabv11(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("caption")) {
            // A caption end closes the current record: it gets the caption, joins results and is
            // replaced by a new AccountSummary. Values read after the last caption stay in result
            // only.
            if (!inCaption) {

                result.setCaption(buffer.toString());
                results.add(result);
                result = new AccountSummary();
            }
            else {
                result.setCaption(buffer.toString());
                results.add(result);
                result = new AccountSummary();
            }
        }
        else if (localName.equals("cap")) {
            // row must exist and have room. A cap before the first row start, or more caps in a
            // row than headers seen, throws on the array access.
            row[cellIndex] = buffer.toString().trim();
            cellIndex++;
        }
        else if (localName.equals("row")) {
            // A row counts as blank when every slot is null or empty after trimming. Example: with
            // three headers and caps "" and " ", the row is ["", "", null] and goes only to
            // allRows.
            boolean hasValue = false;
            for (int i = 0; i < row.length; i++) {
                if (row[i] != null && !row[i].equals("")) {
                    hasValue = true;
                    break;
                }
            }
            if (hasValue)
                rows.add(row);
            allRows.add(row);

            // The fresh array receives any cap that comes before the next row start.
            row = new String[headerCount];
        }
    }

    /**
     * Leaves inCaption false.
     */
    public RowHandler() {
        buffer = new CharArrayWriter();
        rows = new ArrayList<>();
        headers = new ArrayList<>();
        result = new AccountSummary();
        results = new ArrayList<>();
        allRows = new ArrayList<>();
    }

    public RowHandler(boolean inCaption) {
        this.inCaption = inCaption;
        buffer = new CharArrayWriter();
        rows = new ArrayList<>();
        headers = new ArrayList<>();
        result = new AccountSummary();
        results = new ArrayList<>();
        allRows = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        buffer.reset();
        // Starting a row resets the cell position, so each row fills slots from 0. The array width
        // is the header count at this moment.
        if (localName.equals("row")) {
            cellIndex = 0;
            row = new String[headerCount];
        }
    }
}
