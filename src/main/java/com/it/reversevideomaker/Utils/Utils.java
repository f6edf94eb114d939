/*
 * Holds static state shared across the app: the current working video path, the last extracted
 * frame path, and four ContentInfo lists saved to data.db under OUT_FOLDER_PATH. initWorkspace
 * must run before the list helpers, since LoadInfos is what creates the lists. saveTempVideo moves
 * an edit result from temp.mp4 to work.mp4. saveWorkVideo then renames work.mp4 to a timestamped
 * name, writes a thumbnail from frame.jpg and appends an entry to m_videos, which rewrites
 * data.db.
 */
package com.it.reversevideomaker.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;

import com.it.reversevideomaker.MainActivity;
import com.it.reversevideomaker.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils
{
    /**
     * Fixed absolute folder that holds temp.mp4, work.mp4, frame.jpg, data.db and every saved
     * video and thumbnail.
     */
    public static final String OUT_FOLDER_PATH = "/sdcard/VideoReversePro";

    public static List<ContentInfo> m_videos;
    public static List<ContentInfo> m_audios;
    public static List<ContentInfo> m_images;
    public static List<ContentInfo> m_gifs;

    public static String m_strVideo = "";
    public static String m_strFrame = "";
    public static String m_keygalleryIndex = "GalleryIndex";
    public static void initWorkspace()
    {
        // crate folder if no exists

        File dumpFolder = new File(OUT_FOLDER_PATH);
        if ( !dumpFolder.exists() )
            dumpFolder.mkdirs();

        LoadInfos();
    }

    public static String IntToString(int nValue)
    {
        return String.format("%d", nValue);
    }
    /**
     * Returns 0 for null or non-numeric text and clamps negatives to 0: "42" gives 42, while "-5"
     * and "abc" both give 0.
     */
    public static int StringToInt(String strValue)
    {
        int myNum = 0;
        try
        {
            myNum = Integer.parseInt(strValue);
        }
        catch (NumberFormatException e)
        {
        }

        if ( myNum < 0 )
            myNum = 0;

        return myNum;
    }

    /**
     * Takes milliseconds and drops the fraction of a second. 3,725,000 ms is 3725 s, which gives 1
     * h, 62 - 60 = 2 min and 5 s, so 01:02:05; 65,000 ms has no hours and prints 01:05.
     */
    public static String getFormattedTime(long nDuration)
    {
        nDuration /= 1000;
        int hours = (int) (nDuration / 3600);
        int minutes = (int) ((nDuration / 60) - hours * 60);
        int seconds = (int) (nDuration - hours * 3600 - minutes * 60);
        String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        if ( hours == 0 )
            time = String.format("%02d:%02d", minutes, seconds);
        return time;
    }

    public static String getTempVideoName()
    {
        return String.format("%s/temp.mp4", OUT_FOLDER_PATH);
    }

    // Extracts a frame of the video into frame.jpg
    public static boolean prepareFrame(String strVideoPath)
    {
        // prepare frame
        boolean bResult = true;

        try
        {
            m_strFrame = String.format("%s/frame.jpg", OUT_FOLDER_PATH);
            File pFileData = new File(m_strFrame);
            if (pFileData.exists()) pFileData.delete();

            MainActivity.VideoThumb(strVideoPath, m_strFrame);
        }
        catch (Exception e)
        {
            bResult = false;
        }

        return bResult;
    }
    /**
     * Replaces any existing work.mp4 with temp.mp4 and points m_strVideo at work.mp4; returns true
     * in every case.
     */
    public static boolean saveTempVideo()
    {
        m_strVideo = String.format("%s/work.mp4", OUT_FOLDER_PATH);
        File tempFile = new File(String.format("%s/temp.mp4", OUT_FOLDER_PATH));
        File sourceFile = new File(m_strVideo);
        if ( sourceFile.exists() )
            sourceFile.delete();

        tempFile.renameTo(sourceFile);

        return true;
    }
    /**
     * The new name is the yyyyMMdd_HHmmss timestamp, so two saves in the same second share one
     * name, and the second deletes the first's file before renaming.
     */
    public static boolean saveWorkVideo()
    {
        boolean bResult = true;

        m_strVideo = String.format("%s/%s.mp4", OUT_FOLDER_PATH, getHashString());
        File tempFile = new File(String.format("%s/work.mp4", OUT_FOLDER_PATH));
        File sourceFile = new File(m_strVideo);
        if ( sourceFile.exists() )
            sourceFile.delete();

        tempFile.renameTo(sourceFile);

        String strDuration = getDuration(m_strVideo);
        // The thumbnail comes from the frame last written by prepareFrame, not from the saved
        // video.
        Bitmap bmp = BitmapFactory.decodeFile(m_strFrame);
        if ( bmp != null )
        {
            // getHashString is called again here, so the thumb name can differ from the video name
            // if the clock crosses a second between the two calls.
            String strThumb = String.format("%s/thumb_%s.jpg", OUT_FOLDER_PATH, getHashString());
            CreateThumb(bmp, strThumb);
            bmp.recycle();

            AddInfo(m_strVideo, strThumb, strDuration, m_videos);
        }
        else
        {
            // Without a decodable frame the video keeps its new name but is not added to m_videos,
            // and the method returns false.
            MainActivity.m_instance.ShowErrorMessage();
            bResult = false;
        }

        return bResult;
    }


    // workspace management
    static void AddInfo(String strPath, String strThumb, String strDuration, List<ContentInfo> array)
    {
        ContentInfo info = new ContentInfo();
        info.strFile = strPath;
        info.strDate = getCurTimeString();
        info.strDuration = strDuration;
        info.strThumb = strThumb;

        array.add(info);

        SaveInfos();
    }

    /**
     * nIndex must be a valid index into array; both the video and thumbnail files are deleted
     * before the entry is removed and data.db is rewritten.
     */
    public static void RemoveInfo(int nIndex, List<ContentInfo> array)
    {
        // file delete
        File filename = new File(array.get(nIndex).strFile);
        if (filename.exists()) filename.delete();

        filename = new File(array.get(nIndex).strThumb);
        if (filename.exists()) filename.delete();

        array.remove(nIndex);

        SaveInfos();
    }

    /**
     * The lists are created before reading, so they are empty rather than null when data.db is
     * missing or unreadable; any line past the fourth is ignored.
     */
    static void LoadInfos()
    {
        m_videos = new ArrayList<ContentInfo>();
        m_audios = new ArrayList<ContentInfo>();
        m_images = new ArrayList<ContentInfo>();
        m_gifs = new ArrayList<ContentInfo>();

        try
        {
            int nIndex = 0;
            String filename = String.format("%s/data.db", OUT_FOLDER_PATH);

            BufferedReader in = new BufferedReader(new FileReader(filename));
            String str;
            while ((str = in.readLine()) != null)
            {
                if ( nIndex == 0 ) SetReadInfo(str, m_videos);
                else if ( nIndex == 1 ) SetReadInfo(str, m_audios);
                else if ( nIndex == 2 ) SetReadInfo(str, m_images);
                else if ( nIndex == 3 ) SetReadInfo(str, m_gifs);

                nIndex++;
            }
            in.close();

        }
        catch (Exception e)
        {

        }
    }

    /**
     * Deletes and rewrites data.db with exactly four lines, one per list, with an empty line for
     * an empty list; write errors are ignored.
     */
    public static void SaveInfos()
    {
        String filename = String.format("%s/data.db", OUT_FOLDER_PATH);
        File file = new File(filename);
        if ( file.exists() )
            file.delete();

        try
        {
            BufferedWriter outputWriter = new BufferedWriter(new FileWriter(filename));

            String strWrite = GetWriteInfo(m_videos);
            outputWriter.write(strWrite);
            outputWriter.newLine();

            strWrite = GetWriteInfo(m_audios);
            outputWriter.write(strWrite);
            outputWriter.newLine();

            strWrite = GetWriteInfo(m_images);
            outputWriter.write(strWrite);
            outputWriter.newLine();

            strWrite = GetWriteInfo(m_gifs);
            outputWriter.write(strWrite);
            outputWriter.newLine();

            outputWriter.flush();
            outputWriter.close();
        }
        catch (Exception e)
        {

        }
    }
    /**
     * An empty line adds nothing; otherwise entries are split on #, so "a&d&t&p#b&e&u&q" adds two
     * entries.
     */
    static void SetReadInfo(String strData, List<ContentInfo> array )
    {
        if ( strData.equals("") )
            return;

        String strDatas[] = strData.split("#");
        for ( int i = 0; i < strDatas.length; i++ )
        {
            ContentInfo newInfo = new ContentInfo();
            newInfo.SetReadInfo(strDatas[i]);

            array.add(newInfo);
        }
    }
    static String GetWriteInfo(List<ContentInfo> array)
    {
        String strResult = "";

        for ( int i = 0; i < array.size(); i++ )
        {
            if (strResult.equals("") )
                strResult = array.get(i).GetWriteInfo();
            else
                strResult += "#" + array.get(i).GetWriteInfo();
        }

        return strResult;
    }

    public static String getHashString()
    {
        DateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        dateFormatter.setLenient(false);
        return dateFormatter.format(new Date());
    }
    public static String getCurTimeString()
    {
        DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        dateFormatter.setLenient(false);
        return dateFormatter.format(new Date());
    }


    /**
     * Scales to 320 x 240 whatever the source aspect ratio and writes a PNG, for which the quality
     * argument has no effect. Returns the size in whole kilobytes: 51,300 bytes gives 50, so
     * "50Kb"; on failure it reports 0Kb.
     */
    static String CreateThumb(Bitmap bitmap, String strOutPath)
    {
        Bitmap out = Bitmap.createScaledBitmap(bitmap, 320, 240, false);
        File file = new File(strOutPath);
        long nSize = 0;
        try
        {
            FileOutputStream fOut = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            bitmap.recycle();
            out.recycle();

            nSize = file.length();
        }
        catch (Exception e) { }

        out.recycle();

        // 키로바이트
        nSize /= 1024;

        return String.format("%dKb", nSize);
    }
    /**
     * nIndex indexes m_videos; the file is shared as a file Uri through a chooser titled from
     * resources.
     */
    public static void shareVideo(int nIndex)
    {
        String strVideo = m_videos.get(nIndex).strFile;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.m_instance.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TITLE, MainActivity.m_instance.getResources().getString(R.string.app_name));
        File media = new File(strVideo);
        Uri uri = Uri.fromFile(media);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        MainActivity.m_instance.startActivity(Intent.createChooser(shareIntent, MainActivity.m_instance.getResources().getString(R.string.tool_share_video)));
    }

    /**
     * Prepares a MediaPlayer synchronously only to read the length, and releases it in finally on
     * both paths; any failure gives 00:00.
     */
    public static String getDuration(String videoFile)
    {
        int millSec = 0;

        MediaPlayer mp = new MediaPlayer();
        try
        {
            mp.setDataSource(videoFile);
            mp.prepare();

            millSec = mp.getDuration();
        }
        catch (Exception e)
        {
            return getFormattedTime(0);
        }
        finally
        {
            mp.release();
        }

        return getFormattedTime(millSec);
    }
}
