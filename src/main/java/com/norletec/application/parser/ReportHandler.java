/*
 * Fills one TransferDetails from a SAX stream, keyed by element local names. characters appends to
 * buffer and startElement clears it, so each end tag sees the text written since the most recent
 * start tag. endElement matches the name case-sensitively and hands the text to one setter. Dotted
 * names such as tabv2.3.2 go to setters with underscores in place of the dots. Unknown names are
 * ignored, and a repeated name leaves its last text in report.
 */
package com.norletec.application.parser;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReportHandler extends DefaultHandler {
    /**
     * Because it is cleared at every start tag, a parent element's text here is only what follows
     * its last child's start. Only leaf elements give their whole content.
     */
    CharArrayWriter buffer = new CharArrayWriter();
    /**
     * Result of the parse; read it after the parser has finished with this handler.
     */
    public com.norletec.application.model.TransferDetails report = new com.norletec.application.model.TransferDetails();

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        buffer.write(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("tabfn2")) {

        }
        // companyId and key are checked by standalone ifs, outside the else-if chain below. Each
        // name still matches at most one branch, since the names all differ.
        if (localName.equals("companyId")) {
            // Text is stored as read, untrimmed, so whitespace and line breaks inside the element
            // stay in the value.
            report.setCompanyId(buffer.toString());
        }
        if (localName.equals("key")) {
            report.setKey(buffer.toString());
        }
        // Each test is an exact equals, so tabv2 and tabv2.3 never match each other and the order
        // of branches does not change the result.
        if (localName.equals("header")) {
            report.setHeader(buffer.toString());
        } else if (localName.equals("tabv1")) {
            report.setTabv1(buffer.toString());
        } else if (localName.equals("tabv1.3")) {
            report.setTabv1_3(buffer.toString());
        } else if (localName.equals("tabv2")) {
            report.setTabv2(buffer.toString());
        } else if (localName.equals("tabv2.3")) {
            report.setTabv2_3(buffer.toString());
        } else if (localName.equals("tabv3")) {
            report.setTabv3(buffer.toString());
        } else if (localName.equals("tabv3.1")) {
            report.setTabv3_1(buffer.toString());
        } else if (localName.equals("tabfn4")) {
            report.setTabfn4(buffer.toString());
        }
        else if (localName.equals("tabv4")) {
            report.setTabv4(buffer.toString());
        }
        else if (localName.equals("tabv5")) {
            report.setTabv5(buffer.toString());
        }
        else if (localName.equals("tabv6")) {
            report.setTabv6(buffer.toString());
        }
        else if (localName.equals("tabv7")) {
            report.setTabv7(buffer.toString());
        }
        else if (localName.equals("tabv8")) {
            report.setTabv8(buffer.toString());
        }
        else if (localName.equals("tabv7.1")) {
            report.setTabv7_1(buffer.toString());
        }
        else if (localName.equals("tabv9")) {
            report.setTabv9(buffer.toString());
        }
        else if (localName.equals("tabv11")) {
            report.setTabv11(buffer.toString());
        }
        else if (localName.equals("tabv12")) {
            report.setTabv12(buffer.toString());
        }
        else if (localName.equals("tabv13")) {
            report.setTabv13(buffer.toString());
        }
        else if (localName.equals("tabv14")) {
            report.setTabv14(buffer.toString());
        }
        else if (localName.equals("tabv15")) {
            report.setTabv15(buffer.toString());
        }
        else if (localName.equals("tabv16")) {
            report.setTabv16(buffer.toString());
        }
        else if (localName.equals("tabv17")) {
            report.setTabv17(buffer.toString());


        }
        else if (localName.equals("tabv18")) {
            report.setTabv18(buffer.toString());
        }
        else if (localName.equals("tabv19")) {
            report.setTabv19(buffer.toString());
        }
        else if (localName.equals("tabv20")) {
            report.setTabv20(buffer.toString());
        }
        else if (localName.equals("tabv21")) {
            report.setTabv21(buffer.toString());
        }
        else if (localName.equals("tabv23")) {
            report.setTabv23(buffer.toString());
        }
        else if (localName.equals("tabv24")) {
            report.setTabv24(buffer.toString());
        }
        else if (localName.equals("tabv25")) {
            report.setTabv25(buffer.toString());
        }
        else if (localName.equals("tabv26")) {
            report.setTabv26(buffer.toString());
        }
        else if (localName.equals("tabv10")) {
            report.setTabv10(buffer.toString());
        }
        else if (localName.equals("tabv10.1")) {
            report.setTabv10_1(buffer.toString());
        } else if (localName.equals("tabv2.1.2")) {
            // Example: a tabv2.1.2 element with text 12 ends here and calls setTabv2_1_2 with
            // "12".
            report.setTabv2_1_2(buffer.toString());
        } else if (localName.equals("tabv2.2.2")) {
            report.setTabv2_2_2(buffer.toString());
        } else if (localName.equals("tabv2.3.2")) {
            report.setTabv2_3_2(buffer.toString());
        } else if (localName.equals("tabv2.4.2")) {
            report.setTabv2_4_2(buffer.toString());
        } else if (localName.equals("tabv2.5.2")) {
            report.setTabv2_5_2(buffer.toString());
        } else if (localName.equals("tabv2.6.2")) {
            report.setTabv2_6_2(buffer.toString());
        } else if (localName.equals("tabv2.7.2")) {
            report.setTabv2_7_2(buffer.toString());
        } else if (localName.equals("tabv2.8.2")) {
            report.setTabv2_8_2(buffer.toString());
        } else if (localName.equals("tabv3.1.2")) {
            report.setTabv3_1_2(buffer.toString());
        } else if (localName.equals("tabv3.2.2")) {
            report.setTabv3_2_2(buffer.toString());
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Clearing here limits buffer to the text of the element just opened and whatever follows
        // it.
        buffer.reset();
    }
}
