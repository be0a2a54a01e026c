/*
 * Collects an XML response, as SAX events, into several shapes at once. characters appends text to
 * buffer and startElement clears it, so at each end tag buffer holds the text since the most
 * recent start tag. endElement copies that text under the element's local name into json and
 * values, then routes it by name. Header texts go to headers, tabv elements fill the current
 * AccountSummary and caption closes it into results. cap texts fill the current row array, and row
 * ends keep the non-blank rows. A columnheaders element must come before the rows, because
 * headerCount sizes each row array.
 */
package com.norletec.application.parser;

import com.norletec.application.model.AccountSummary;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class JsonRowHandler extends DefaultHandler {
    /**
     * Cleared at every start tag. Read at an element's end, it gives a leaf element's full text,
     * but a parent's value is only the text after its last child began.
     */
    CharArrayWriter buffer = new CharArrayWriter();
    /**
     * Rows with at least one non-empty cell, in document order.
     */
    public ArrayList<String[]> rows ;
    public ArrayList<String> headers ;
    public ArrayList<String> captions ;
    public ArrayList<String> footers ;
    /**
     * Record being filled. It is replaced by a new AccountSummary each time a caption ends.
     */
    public AccountSummary result ;
    public ArrayList<AccountSummary> results ;
    /**
     * One entry per cap element, each being the current row array itself. A row with three caps
     * therefore appears three times, and every entry also shows cells written later.
     */
    public ArrayList<String []> tables ;
    /**
     * Maps each local name to the text of its latest occurrence, so earlier values of the same
     * name are overwritten. values works the same way.
     */
    public JSONObject json;
    public HashMap<String, String> values;

    boolean inCaption;
    String[] row;
    String[] columnNames;
    int headerCount;
    int cellIndex;
    int cellCount;
    String lastTag;
    String lastValue;
    int spareCount;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        buffer.write(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        try {
            // If put throws, the exception is printed and values is not updated for this element,
            // but the routing below still runs.
            json.put(localName, buffer.toString());
            values.put(localName, buffer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
        else if (localName.contains("tabfooter")) {
            footers.add(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("tabv11")) {
            result.setTabv11(buffer.toString());
        }
        else if (localName.equalsIgnoreCase("caption")) {
            captions.add(buffer.toString());

            // Both branches do the same thing, whatever inCaption holds. A caption end stores the
            // caption, appends the record to results and starts a fresh one. tabv values read
            // after the last caption stay in result and never reach results.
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
            // A cap must sit inside a row, where row exists and has headerCount slots. A cap
            // before any row, or more caps than headers, makes the array access throw.
            row[cellIndex] = buffer.toString().trim();
            cellIndex++;
            tables.add(row);
        }
        else if (localName.equals("row")) {
            boolean hasValue = false;
            // Text is trimmed at cap, so caps holding only spaces count as blank. Example: with
            // two headers, caps "" and " " give ["", ""], and that row is left out of rows.
            for (int i = 0; i < row.length; i++) {
                if (row[i] != null && !row[i].equals("")) {
                    hasValue = true;
                    break;
                }
            }
            if (hasValue)
                rows.add(row);

            // A fresh array is ready for any cap that arrives before the next row start.
            row = new String[headerCount];
        }
    }


    public JsonRowHandler() {
        buffer = new CharArrayWriter();
        rows = new ArrayList<>();
        headers = new ArrayList<>();
        result = new AccountSummary();
        results = new ArrayList<>();
        tables = new ArrayList<>();
        captions = new ArrayList<>();
        footers = new ArrayList<>();
        json = new JSONObject();
        values = new HashMap<>();
    }

    public JsonRowHandler(boolean inCaption) {
        this.inCaption = inCaption;
        buffer = new CharArrayWriter();
        rows = new ArrayList<>();
        headers = new ArrayList<>();
        footers = new ArrayList<>();
        result = new AccountSummary();
        results = new ArrayList<>();
        tables = new ArrayList<>();
        captions = new ArrayList<>();
        json = new JSONObject();
        values = new HashMap<>();

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        buffer.reset();
        // A new header block restarts the count and replaces headers, so later rows are sized to
        // that block alone. Rows already collected keep their old width.
        if (localName.equals("columnheaders")) {
            headerCount = 0;
            headers = new ArrayList<>();
        }
        else if (localName.equals("row")) {
            cellIndex = 0;
            cellCount = 0;
            // If no header has been read yet, the array has length 0.
            row = new String[headerCount];
        }
    }
}
