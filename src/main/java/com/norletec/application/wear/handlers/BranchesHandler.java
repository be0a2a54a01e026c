/*
 * SAX callback handler that turns a document of grouped branch records into a list of CasasBean
 * objects, each with its BranchesBean list. characters collects text into writer, startElement
 * clears it and notes when an lst element opens, and endElement sends the collected text by tag
 * name and the isCasa flag to either the current group or the current branch. Closing item files
 * the branch into the pending list; closing mouhafaza attaches that list to the group and appends
 * the group to casa_array, which callers read after parsing.
 */
package com.norletec.application.wear.handlers;

import com.norletec.application.wear.beans.BranchesBean;
import com.norletec.application.wear.beans.CasasBean;

import java.io.CharArrayWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BranchesHandler extends DefaultHandler {


    // false while parsing inside an "lst" (branch list) element
    boolean isCasa = true;
    /**
     * Text received since the last start tag; endElement reads it as the closing element's
     * content.
     */
    CharArrayWriter writer = new CharArrayWriter();
    CasasBean casasBean = new CasasBean();
    public ArrayList<CasasBean> casa_array = new ArrayList<CasasBean>();

    BranchesBean branchesBean = new BranchesBean();
    ArrayList<BranchesBean> branches_array = new ArrayList<BranchesBean>();

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        writer.write(ch, start, length);


    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        writer.reset();




        if (localName.equals("lst")){



            isCasa = false;
        }



    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);




       // Trace: <mouhafaza><name>A</name><lst><item><name>B</name></item></lst></mouhafaza> yields
       // one CasasBean named A holding one branch named B, because the first name closes while
       // isCasa is true and the second while it is false.
       if (localName.equals("name") && isCasa){




            casasBean.setCasaName(writer.toString());



        }else if (localName.equals("lst")){


            // Leaving the list makes later name tags apply to the group again.
            isCasa = true;

        }else if (localName.equals("name") && !isCasa){


            branchesBean.setBranch_name(writer.toString());
        }else if (localName.equals("type") && !isCasa){

            branchesBean.setBranch_type(writer.toString());

        }else if (localName.equals("x") && !isCasa){

            branchesBean.setBranch_latitude(writer.toString());

        }else if (localName.equals("y") && !isCasa){

            branchesBean.setBranch_longitude(writer.toString());

        }else if (localName.equals("adr") && !isCasa){

            branchesBean.setBranch_address(writer.toString());

        }else if (localName.equals("manager") && !isCasa){


            branchesBean.setBranch_manager(writer.toString());



        }else if (localName.equals("tel") && !isCasa){



            branchesBean.setBranch_tel(writer.toString());


        }else if (localName.equals("fax") && !isCasa){

            branchesBean.setBranch_fax(writer.toString());


        }else if (localName.equals("URL") && !isCasa){

            branchesBean.setBranch_URL(writer.toString());

        }else if (localName.equals("LineExtension") && !isCasa){

            branchesBean.setBranch_Line(writer.toString());


        }else if (localName.equals("ATMservice") && !isCasa){

            branchesBean.setBranch_atm(writer.toString());

        }else if (localName.equals("item") && !isCasa){


            // A fresh bean follows because the list stores this very object; filling it again
            // would change the branch already added.
            branches_array.add(branchesBean);

            branchesBean = new BranchesBean();

        }else if (localName.equals("mouhafaza") && isCasa){

            // Branches closed since the previous group end go to this group; a group with no items
            // gets an empty list rather than null.
            casasBean.setBranches_array(branches_array);
            casa_array.add(casasBean);
            branches_array = new ArrayList<BranchesBean>();


            casasBean = new CasasBean();

        }


    }





}
