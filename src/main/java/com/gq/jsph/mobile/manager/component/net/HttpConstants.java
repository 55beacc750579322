/*
 * Shared constants for the networking layer: the three result codes that HttpDataUiListener
 * switches on as Message.what, process-wide connection flags, and the server endpoint URLs. Every
 * endpoint is built by appending an action path to SERVER_ADDRESS. SERVER_ADDRESS is read once
 * from the jsph.server.address system property when the class initializes, and falls back to the
 * built-in default. Some URLs are format templates with positional integer slots rather than
 * finished addresses.
 */
package com.gq.jsph.mobile.manager.component.net;

public class HttpConstants
{
    /** The constant which present the request is success. */
    public static final int SUCCESS = 0;
       
    /** The constant which present the request is failed because of connection failed. */
    public static final int ERROR_CONNECT_FAILED = 1;
    
    /** The constant which present the request is failed because of parsing xml failed. */
    public static final int ERROR_PARSEXML_FALIED = 2;

    public static final String IMAGE_SERVER_CONTEXT_PATH = "oapicture/";
    
    /**
     * These statics are not final and start false, so any assignment changes the value for every
     * reader in the process.
     */
    public static boolean isSIMNetConnected = false;
    public static boolean isWifiNetConnected = false;
    public static boolean isNeedProxy = false;
    
    /**
     * These stay null until some code assigns them, and they take no part in building
     * SERVER_ADDRESS.
     */
    public static String HOST_URL;
    public static String HOST_PORT;
    // Set -Djsph.server.address=http://host:port/ to point the app at another server.
    public static final String SERVER_ADDRESS = System.getProperty("jsph.server.address", "http://203.0.113.10:8078/");
    /**
     * Being static final, these values are fixed at class initialization, so changing the system
     * property afterwards does not move them.
     */
    public static final String OA_LOGIN = SERVER_ADDRESS + "OALogin.do";
	public static final String CHECK_UPDATE_URL = SERVER_ADDRESS + "CheckUpgrade.do";
    public static final String GET_BORD_INFO = SERVER_ADDRESS + "GetBordInfo.do";
    public static final String GET_FUNCTION_INDEX = SERVER_ADDRESS + "GetFuntionIndex.do";
    /**
     * Pass this template through String.format: String.format(GET_EMP_LIST, 20, 3) yields
     * ...GetEmpList.do?Rows=20&Page=3, because %1$d and %2$d take the first and second int
     * arguments.
     */
    public static final String GET_EMP_LIST = SERVER_ADDRESS + "GetEmpList.do?Rows=%1$d&Page=%2$d";
    public static final String GET_ORG_CONTACT_LIST = SERVER_ADDRESS + "GetOrgContactList.do?Rows=%1$d&Page=%2$d";
    public static final String GET_EMP_MODIFY_TIME= SERVER_ADDRESS + "GetEmpModifyTime.do";
    public static final String GET_ORG_MODIFY_TIME= SERVER_ADDRESS + "GetOrgModifyTime.do";
    
    public static final String USER_LOGIN_URL = SERVER_ADDRESS + "DoctorAccountLoginForMobile.do";
    public static final String USER_CHANGE_PWD_URL = SERVER_ADDRESS + "ChangeDoctorPassword.do";
    public static final String GET_DRUGSRATIO_URL = SERVER_ADDRESS + "GetDurgsRatio.do";
    public static final String GET_FINANCIALINCOME_URL = SERVER_ADDRESS + "GetFinancialIncome.do";
    public static final String GET_OUTPATIENTDEPT_URL = SERVER_ADDRESS + "GetOutpatientDeptList.do";
    public static final String GET_ZHUYUAN_WORK_URL = SERVER_ADDRESS + "GetHospitalizationWorkLoad.do";
    public static final String GET_MENZHEN_WORK_URL = SERVER_ADDRESS + "GetOutpatientWorkLoad.do";
    public static final String GET_HOSPITALIZATION_URL = SERVER_ADDRESS + "GetHospitalizationList.do";
    public static final String GET_HOSPITAL_WORK_URL = SERVER_ADDRESS + "GetHospitalWork.do";
    public static final String GET_HOME_PICTURES_INFO = SERVER_ADDRESS +
            "GetHomePictures.do?ApkType=2";
    public static final String DOWNLOAD_OA_FILE = SERVER_ADDRESS + "DownLoadOAFile.do";
    
}
