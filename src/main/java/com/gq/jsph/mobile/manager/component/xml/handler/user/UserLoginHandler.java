/*
 * Fills one LoginInfo from a SAX parse of a login response. endElement copies the trimmed text
 * held in the inherited currentValue into the LoginInfo field chosen by the element's name, then
 * calls reset. getInfo returns that same object to the caller once parsing has finished.
 * startElement does nothing, so element attributes are never read.
 */
package com.gq.jsph.mobile.manager.component.xml.handler.user;

import com.gq.jsph.mobile.manager.bean.BaseInfo;
import com.gq.jsph.mobile.manager.bean.user.LoginInfo;
import com.gq.jsph.mobile.manager.component.xml.DataHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 描述:用户登录
 */
public class UserLoginHandler extends DataHandler {

    /**
     * The single result object, created in the constructor and filled in place, so one handler
     * instance holds the values of one parse.
     */
    private LoginInfo loginInfo;

    public UserLoginHandler() {
		loginInfo = new LoginInfo();
	}

    @Override
    public BaseInfo getInfo() {
        return loginInfo;
    }

    @Override
    public String getRequestWhat() {
        return null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attr)
            throws SAXException {
    }

    /**
     * 结束标签
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Only these six element names are stored; any other end tag changes nothing except for
        // the reset call below, and a repeated element overwrites the earlier value.
        if (localName.equals("Permissions")) {
            loginInfo.setmPermissions(currentValue.trim());
        } else if (localName.equals("DoctorName")) {
            loginInfo.setmUserName(currentValue.trim());
        }else if("IsNeedChangePwd".equals(localName)){
            loginInfo.setIsNeedChangePwd(currentValue.trim());
        }else if (localName.equals("ResultCode")) {
            loginInfo.resultCode = currentValue.trim();
        }else if (localName.equals("errorCode")) {
            loginInfo.errcode = currentValue.trim();
        }else if (localName.equals("errorDesc")) {
            loginInfo.errdesc = currentValue.trim();
        }
        reset();
    }

    /**
     * 结束文档标记
     */
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }
}
