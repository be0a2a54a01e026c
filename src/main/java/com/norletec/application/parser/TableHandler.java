/*
 * Builds a DataTable and an AccountSummary from a SAX stream. A title element creates the table,
 * and columnheader elements register its headers in order. Within each row, the n-th cap is added
 * to the n-th header's column. Texts of results and caption go into result. The title must come
 * before the headers, since addHeader and addCell need table to exist.
 */
package com.norletec.application.parser;

import com.norletec.application.model.AccountSummary;

import java.io.CharArrayWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TableHandler extends DefaultHandler {
    public DataTable table;
    /**
     * Index of the next cap within the current row, reset at every row start.
     */
    private int column = 0;

    private CharArrayWriter buffer = new CharArrayWriter();
    /**
     * Header names used to map a cap's position to its column. The list is not cleared when a new
     * title replaces table.
     */
    private ArrayList<String> columnHeaders = new ArrayList<>();
    public AccountSummary result = new AccountSummary();

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        buffer.write(ch, start, length);
    }


    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        try {
            // If no title was read, table is null and the exception is printed rather than thrown.
            String[][] values = table.toArray();
            // rows whose last cell is empty are shifted one column to the right
            for (int i = 0; i < values.length; i++) {
                if (values[i].length > 1)
                       if(values[i][values[i].length - 1] == null)
                        {
                            for(int j = values[i].length - 2; j >= 0 ;j--) {
                                values[i][j + 1] = values[i][j];
                            }
                            values[i][0] = null;
                        }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        String data = buffer.toString();
        // Empty text is skipped, except for cap, which is stored as "N/A" so that column still
        // advances and later cells stay under their own headers.
        if (data != null && (!data.equalsIgnoreCase("") || localName.equalsIgnoreCase("cap"))) {
            if (localName.equalsIgnoreCase("title")) {
                table = new DataTable(buffer.toString());
            }
            else if (localName.equalsIgnoreCase("results")) {
                result.setResults(data.toString());
            }
            else if (localName.equalsIgnoreCase("caption")) {
                result.setCaption(buffer.toString());
            }

            else if (localName.equalsIgnoreCase("columnheader")) {
                // An empty columnheader never gets here, because the outer test drops empty text
                // for every name except cap, so only a single space becomes N/A. Two such headers
                // both become N/A, and DataTable keeps only the second one's list.
                String header =
                        (buffer.toString().equals(" ") || buffer.toString().equals(""))? "N/A" : buffer.toString();
                columnHeaders.add(header);
                table.addHeader(header);
            }
            else if (localName.equalsIgnoreCase("cap")) {
                String val = (buffer.toString().equals(" ") || buffer.toString().equals("")) ? "N/A" : buffer.toString();
                // More caps in a row than known headers makes columnHeaders.get throw.
                table.addCell(columnHeaders.get(column), val);
                column++;
            }
        }


    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        buffer.reset();
        // Matched case-sensitively, unlike the other names here.
        if (localName.equals("row")) {
           column = 0;
        }

    }
}
