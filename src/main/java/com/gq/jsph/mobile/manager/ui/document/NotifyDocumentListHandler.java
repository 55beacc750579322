/*
 * SAX handler that turns the notice-list XML into a BordInfoList. Each record start tag creates a
 * new BordInfo; each matching child end tag copies the trimmed text held in DataHandler's
 * currentValue into the matching field, and the record end tag appends the finished item. reset()
 * runs after every end tag, matched or not. Tags are matched on localName and case-sensitively, so
 * "attUrl" must keep its capital U while the others are lower case.
 */
package com.gq.jsph.mobile.manager.ui.document;

import com.gq.jsph.mobile.manager.bean.BaseInfo;
import com.gq.jsph.mobile.manager.bean.document.BordInfo;
import com.gq.jsph.mobile.manager.bean.document.BordInfoList;
import com.gq.jsph.mobile.manager.component.xml.DataHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotifyDocumentListHandler extends DataHandler {

    /**
     * One list per handler instance, so parsing twice with the same handler appends to the same
     * list.
     */
    private BordInfoList bordInfoList = new BordInfoList();

    /**
     * Set only between a record's start and end tags, and null outside them.
     */
    private BordInfo bordInfo;

    @Override
    public BaseInfo getInfo() {
        return bordInfoList;
    }

    @Override
    public String getRequestWhat() {
        return null;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if ("record".equals(localName)) {
            // A new record always starts a new BordInfo, so fields from the previous record cannot
            // carry over.
            bordInfo = new BordInfo();
        }
    }

    @Override
    public void endElement(String url, String localName, String name) throws SAXException {
        if ("title".equals(localName)) {
            bordInfo.setmTitle(currentValue.trim());
        } else if ("empname".equals(localName)) {
            bordInfo.setmEmpName(currentValue.trim());
        } else if ("cdate".equals(localName)) {
            bordInfo.setmCdate(currentValue.trim());
        } else if ("cdepname".equals(localName)) {
            bordInfo.setmCdepName(currentValue.trim());
        } else if ("content".equals(localName)) {
            bordInfo.setmContent(currentValue.trim());
        } else if ("attfile".equals(localName)) {
            bordInfo.setmAttfile(currentValue.trim());
        } else if("attUrl".equals(localName)) {
            bordInfo.setmAttUrl(currentValue.trim());
        } else if ("record".equals(localName)) {
            // The finished item is appended, then cleared so that a later record begins fresh.
            bordInfoList.getList().add(bordInfo);
            bordInfo = null;

        }

        // Runs after every end tag, including tags this handler ignores.
        reset();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }
}
