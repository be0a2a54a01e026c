/*
 * Reads a stream of branch groups into regions. inList tells whether parsing is inside an lst
 * element. Outside lst, name fills the current BranchGroup; inside it, name and the other field
 * tags fill the current Branch, and each item end stores that Branch. A mouhafaza end hands the
 * collected branches to the group, appends the group to regions and starts a new group and list.
 */
package com.norletec.application.parser;

import java.io.CharArrayWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RegionHandler extends DefaultHandler {
    /**
     * Starts true, so tags before any lst apply to the group. startElement clears it at lst, and
     * endElement sets it again when lst ends.
     */
    boolean inList = true;

    CharArrayWriter buffer = new CharArrayWriter();
    com.norletec.application.model.BranchGroup region = new com.norletec.application.model.BranchGroup();
    public ArrayList<com.norletec.application.model.BranchGroup> regions = new ArrayList<>();


    com.norletec.application.model.Branch branch = new com.norletec.application.model.Branch();
    ArrayList<com.norletec.application.model.Branch> branches = new ArrayList<>();


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        buffer.write(ch, start, length);

    }


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Outside lst, name is the group's name; inside lst, it falls through to the Branch case
        // below.
        if (localName.equals("name") && inList) {
            region.setName(buffer.toString());
        } else if (localName.equals("lst")) {
            inList = true;
        } else if (localName.equals("name") && !inList) {
            branch.setName(buffer.toString());
        }
        else if (localName.equals("type") && !inList) {
            branch.setType(buffer.toString());
        }
        else if (localName.equals("x") && !inList) {
            branch.setX(buffer.toString());
        }
        else if (localName.equals("y") && !inList) {
            branch.setY(buffer.toString());
        }
        else if (localName.equals("adr") && !inList) {
            branch.setAddress(buffer.toString());
        }
        else if (localName.equals("manager") && !inList) {
            branch.setManager(buffer.toString());
        }
        else if (localName.equals("tel") && !inList) {
            branch.setTel(buffer.toString());
        }
        else if (localName.equals("fax") && !inList) {
            branch.setFax(buffer.toString());
        }
        else if (localName.equals("URL") && !inList) {
            branch.setUrl(buffer.toString());
        }
        else if (localName.equals("LineExtension") && !inList) {
            branch.setLineExtension(buffer.toString());
        }
        else if (localName.equals("ATMservice") && !inList) {
            branch.setAtmService(buffer.toString());
        }
        else if (localName.equals("item") && !inList) {
            // A Branch reaches branches only when its item closes. Fields set after the last item
            // stay in branch and carry into the next one.
            branches.add(branch);
            branch = new com.norletec.application.model.Branch();
        }
        else if (localName.equals("mouhafaza") && inList) {
            // The list is passed to the group and then replaced, so each group keeps its own
            // branches.
            region.setBranches(branches);
            regions.add(region);
            branches = new ArrayList<>();
            region = new com.norletec.application.model.BranchGroup();
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        buffer.reset();
        if (localName.equals("lst")) {
            inList = false;
        }
    }
}
