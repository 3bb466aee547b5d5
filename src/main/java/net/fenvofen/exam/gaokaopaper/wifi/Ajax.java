/*
 * Answers requests given as URL query strings. GetAjax reads subjects and content from the SQLite
 * database reached through DBHelper.helper and returns JavaScript object-literal text. GetAjaxFile
 * returns either a 48x48 JPEG thumbnail or the raw bytes of a file, but only for paths that
 * isInSdCardPath places under the static sdCardPath. Each database branch opens its own readable
 * database and closes it before returning. Article bodies go through getContentHtml, which turns
 * "{n}" image references into img tags and escapes the result for a double-quoted string.
 */
package net.fenvofen.exam.gaokaopaper.wifi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenvofen.exam.gaokaopaper.DBHelper;

public class Ajax
{
    /// <summary>
    /// 手机存储卡路径
    /// </summary>	
    public static String sdCardPath  = "/";
    
    /// <summary>
    /// 获取AJax提交参数的数据
    /// </summary>
    public static String GetAjax(String param)
    {   	
    	// Keeps only the text after the first '?'; with no '?', indexOf gives -1 and the whole
    	// string is kept.
    	param = param.substring(param.indexOf('?') + 1);
    	param = URLDecoder.decode(param);  
        // Branches match on the leading parameter, so order matters: "showtitle=yes&subjectid=3"
        // is handled here, with "3" taken from the second &-part.
        if (param.startsWith("subject=yes"))   //科目列表
        {
            StringBuilder json = new StringBuilder("[");
            String sql = "select SubjectID,[Name] from Subject";
    		SQLiteDatabase db = DBHelper.helper.getReadableDatabase();
    		Cursor result = db.rawQuery(sql, null);
            while (result.moveToNext()) {
            	json.append("{SubjectID:" + result.getInt(0) + ",Name:\"" + result.getString(1) + "\"},");
            }
            result.close();
            db.close();
            json.append("]");
            // Removes the trailing comma in "...},]"; an empty result "[]" has length 2 and is
            // left as it is.
            if (json.length() > 3)
                json.deleteCharAt(json.length() - 2);
            return json.toString();
        }
        else if (param.startsWith("showtitle=yes"))   //显示标题
        {
            // Needs at least two &-separated parameters, or indexing [1] throws.
            String subjectID = param.split("&")[1].replace("subjectid=", "");
            String sql = "select ContentID,title from Content where SubjectID=? order by Sorting desc,ContentID asc";
            StringBuilder json = new StringBuilder("[");
    		SQLiteDatabase db = DBHelper.helper.getReadableDatabase();
    		Cursor result = db.rawQuery(sql, new String[] { subjectID });
            while (result.moveToNext()) {
            	json.append("{ContentID:" + result.getInt(0) + ",Title:\"" + jsString(result.getString(1).replace("\r", "")) + "\"},");
            }
            result.close();
            db.close();
            json.append("]");
            if (json.length() > 3)
                json.deleteCharAt(json.length() - 2);
            return json.toString(); 
        }
        else if (param.startsWith("contentid="))   //显示试卷精华内容
        {
            // Gives "" when no row matches, otherwise a one-element array.
            StringBuilder json = new StringBuilder("");
            String contentID = param.split("&")[0].replace("contentid=", "");
            String sql = "select ContentID,Title,Remark from Content where ContentID=?";
    		SQLiteDatabase db = DBHelper.helper.getReadableDatabase();
    		Cursor result = db.rawQuery(sql, new String[] { contentID });
			if (result.moveToNext()) {
				// getContentHtml has already escaped the body, so it is not passed through
				// jsString.
				String remark = getContentHtml(result.getString(2));
				// Line breaks are stripped so the title fits on one line inside the string
				// literal.
				String title = result.getString(1).replace("\r\n","").replace("\r","").replace("\n","");
                json.append("[{Title:\"" + jsString(title) + "\",Remark:\"" + remark + "\"}]");
            }
            result.close();
            db.close();           
            return json.toString(); 
        }
        return "";
    }

    /// <summary>
    /// 获取AJax提交参数的数据,二进制图片或文件
    /// </summary>
    public static byte[] GetAjaxFile(String param)
    {  
    	param = param.substring(param.indexOf('?') + 1);
    	param = URLDecoder.decode(param); 
        if (param.startsWith("smallImage="))   //小图片，48x48 
        {           	
            // Uses the rest of the decoded query as the path; null is returned if the file is
            // missing, outside sdCardPath, or cannot be decoded.
            String filePath = param.replace("smallImage=", "");
            File file = new File(filePath);
            if (file.exists() && isInSdCardPath(file))
            {
            	Bitmap bmp = BitmapFactory.decodeFile(filePath);
            	if (bmp == null)
            		return null;
            	Matrix matrix = new Matrix();
				// Width and height are scaled separately to exactly 48 pixels, so a 96x48 image
				// gets factors 0.5 and 1.0 and its aspect ratio is not kept.
				float scaleWidth = 48f / bmp.getWidth();
				float scaleHeight = 48f / bmp.getHeight();
				matrix.postScale(scaleWidth, scaleHeight); //长和宽放大缩小的比例   
            	Bitmap resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
				resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				return baos.toByteArray();
            }
        }
        else if (param.startsWith("filepath=")) //小于10M的文件下载
        {
            String filePath = param.replace("filepath=", "");          
            File file = new File(filePath);
            // 10485760 bytes is 10 × 1024 × 1024, so files of 10 MB or more are refused.
            if (!file.exists() || file.length()>=10485760L || !isInSdCardPath(file))
                return null;
            // The stream is closed by try-with-resources, and any read error falls through to the
            // final null.
            try(BufferedInputStream in = new BufferedInputStream(new FileInputStream(filePath))){  
	            ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
	            byte[] buf = new byte[4096]; // 4K buffer
	            int bytesRead;
	            while ((bytesRead = in.read(buf)) != -1) {
	            	tempOut.write(buf, 0, bytesRead);
	            }
	            tempOut.flush();	           
	            return tempOut.toByteArray();
            }catch(Exception e){
            }
        }
        return null;
    }

    private static boolean isInSdCardPath(File file)
    {
        try {
            // Canonical paths resolve ".." and links, so "/sdcard/../etc" is not counted as inside
            // "/sdcard".
            String base = new File(sdCardPath).getCanonicalPath();
            String path = file.getCanonicalPath();
            if (path.equals(base))
                return true;
            // The trailing separator stops a sibling such as "/sdcard2/x" from matching base
            // "/sdcard".
            if (!base.endsWith(File.separator))
                base += File.separator;
            return path.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /// <summary>
    /// 文件大小单位换算
    /// </summary>
    public static String getSizeString(long fileSize)
    {
    	DecimalFormat df = new DecimalFormat("#.00"); 
    	if (fileSize < 1024)
            return "<1KB";
        if (fileSize >= 1024 && fileSize < 1048576)
            return (fileSize / 1024) + "KB";
        if (fileSize >= 1048576 && fileSize < 1073741824)
            return df.format(fileSize / 1024.0 / 1024.0) + "MB";
        if (fileSize >= 1073741824 && fileSize < 1099511627776L)
            return df.format(fileSize / 1024.0 / 1024.0 / 1024.0) + "GB";
        return ">1TB";
    }
    
    // 转义放进JS双引号字符串里的文字
    private static String jsString(String text)
    {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // 解析文章内容,图片引用用{数字}表示
    private static String getContentHtml(String content)
    {
        String html = "";

        try
        {
        	// A placeholder is one to six digits in braces, such as "{12}".
        	Pattern pattern = Pattern.compile("[{]\\d{1,6}[}]");// 匹配
    		Matcher matcher = pattern.matcher(content);
    		List<String> placeholders = new ArrayList<String>();
    		while (matcher.find()) {
    			placeholders.add(matcher.group());
    		}
        	if(placeholders.size()>0)
        	{
            	int segmentStart=0;
            	List<String> texts = new ArrayList<String>();
                // Each '{' ends the text that began after the last '}', and the final character
                // ends the trailing text, so texts[i] is the text before placeholders[i]: "ab
                // cd{1}ef gh" gives texts ["ab cd","ef gh"] and placeholders ["{1}"].
                for(int i=0; i<content.length(); i++)
                {
                	char chr = content.charAt(i);
                	if(chr=='{' || i == content.length()-1)
                	{
                		String text = "";
                		if(i>segmentStart)
                			text = content.substring(segmentStart, chr=='{' ? i : i+1);
                		// When the content ends in '}', the slice would run from the last
                		// segmentStart through the placeholder, so it is blanked.
                		if(chr=='}' && i == content.length()-1)
                			text = "";
                		if(text.endsWith("\r\n"))
                			text = text.substring(0, text.length()-2);
                		if(text.endsWith("\n"))
                			text = text.substring(0, text.length()-1);
                		// Segments of two characters or fewer are dropped as empty.
                		if(text.length()<=2)
                			text = "";
                		texts.add(text);
                	}
                	else if(chr=='}')
                	{
                		segmentStart = i+1;     							
                	}
                }
            	
    			for(int i=0; i<texts.size(); i++)
    			{
    				if(texts.get(i).length()>1)
    				{
    					String text = texts.get(i).replace("\n", "<br/>");
    		            html += "<div class='text'>" + text + "<br/></div>";
    				}
	           		if(placeholders.size()>i)
	           		{
	           			// Leading zeros vanish when parsed: "{007}" becomes "7.png".
	           			int picID = Integer.parseInt(placeholders.get(i).replace("{", "").replace("}", ""));
	           			html += "<div><img src='"+picID+".png'><br/></div>";
	           		}
    			}
                html += "<br/>";
        	}
        	else
        	{
        		// With no placeholders, the text goes straight to the escaping step below.
        		html = content;
        	}
    		//替换网页特殊符号
    		html = html.replace("\\","\\\\").replace("\r\n","\n").replace("\r","\n").replace("\"","&quot;").replace("\n","<br/>").replace("  ", "\u3000");
    		  		
        }
        catch (Exception ex)
        {
           // Any exception, such as from null content, yields a fixed message in place of HTML.
           return "解析文章时出错";
        }
        return html;
    }
}
