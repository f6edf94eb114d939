/*
 * One saved media entry, holding a file path, date, duration and thumbnail path, stored as text
 * joined with &.
 */
package com.it.reversevideomaker.Utils;

public class ContentInfo
{
    public String strFile;
    public String strDate;
    public String strDuration;
    public String strThumb;

    ContentInfo()
    {
        strFile = "";
        strDate = "";
        strDuration = "";
        strThumb = "";
    }

    public String GetWriteInfo()
    {
        return strFile + "&" + strDate + "&" + strDuration + "&" + strThumb;
    }

    public void SetReadInfo(String strInfo)
    {
        // With fewer than four parts the fields stay as they were; split drops trailing empty
        // parts, so an empty thumb path leaves the whole entry unread.
        String infos[] = strInfo.split("&");
        if ( infos.length >= 4 )
        {
            strFile = infos[0];
            strDate = infos[1];
            strDuration = infos[2];
            strThumb = infos[3];
        }
    }
}
