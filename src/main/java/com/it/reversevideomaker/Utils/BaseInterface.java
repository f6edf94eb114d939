/*
 * Shared constants: drawer item and menu action codes, package ids of related apps, item keys and
 * check and uncheck markers.
 */
package com.it.reversevideomaker.Utils;

public interface BaseInterface {

    //Drawer navigation view
    int NAV_DRAWER_ITEM1 = 1;
    int NAV_DRAWER_ITEM2 = 2;


    String APPID_BANKFINDER = "com.iit.bankfinder";
    String APPID_ATMFINDER = "com.iit.atmfinder";
    String APPID_VOTERONLINE = "com.it.voteronlineservice";
    String APPID_RTO = "com.it.rtovehicleinfo";
    String APPID_GST_GUIDE="com.it.gstguide";

    String AAP_ID_BANK_INFORMATION = "com.it.bankinformation";

    String AAP_ID_PIN_CODE_INFORMATION="com.it.pincodeinformation";
    String AAP_ID_GST_CALCULATOR = "com.it.gstcalculator";
    String GST_HSN_CODE = "com.it.gsthsncode";

    String ITEM = "item";
    String ITEM_VIEW = "item_view";
    int CODE = 0;
    String CHECK = "check";
    String UNCHECK = "uncheck";

    /**
     * The six menu action codes take each value from 1 to 6 once; NAV_DRAWER_ITEM1 and
     * NAV_DRAWER_ITEM2 reuse 1 and 2.
     */
    int CONTACT_US = 3;
    int CALCULATOR=5;
    int RATE_APP=1;
    int SHARE =2;
    int FAVORITES =4;
    int PRIVACY_POLICCY=6;



}
