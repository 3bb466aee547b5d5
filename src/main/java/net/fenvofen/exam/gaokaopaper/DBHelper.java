/*
 * Keeps the app's SQLite data: onCreate builds Favor, Content, Subject and choiceIndex and seeds
 * six subjects. choiceIndex doubles as a small key-value table: rows 1 to 6 start at qid -1, row
 * 20 holds the font size, and rows SubjectID*100 hold the last content per subject. Most readers
 * open the database, read column 0 of the first row, close it, and return a default when anything
 * throws. The class also carries helpers unrelated to the database: an emulator check, recursive
 * file deletion and a MIME lookup by file extension.
 */
package net.fenvofen.exam.gaokaopaper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.TelephonyManager;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "net.fenvofen.exam.gaokaopaper.db"; 
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	private static final int Version = 2;
	public static DBHelper helper = null;
	public static int SubjectID=-1;
	
	public static String backColor="#ffffff";
	public static String foreColor="#000000";

	/**
	 * Rows are index, extension with its leading dot, MIME type; getMIMEType matches column 1 and
	 * returns column 2, and never reads column 0.
	 */
	String MIME_MapTable[][]= 
	{ 
		 {"1",".3gp",        "video/3gpp"},
         {"2",".apk",        "application/vnd.android.package-archive"},
         {"3",".asf",        "video/x-ms-asf"},
         {"4",".avi",        "video/x-msvideo"},
         {"5",".bin",        "application/octet-stream"},
         {"6",".bmp",         "image/bmp"},
         {"7",".c",        "text/plain"},
         {"8",".class",      "application/octet-stream"},
         {"9",".conf",       "text/plain"},
         {"10",".cpp",        "text/plain"},
         {"11",".doc",        "application/msword"},
         {"12",".docx",       "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
         {"13",".xls",        "application/vnd.ms-excel"}, 
       	 {"14",".xlsx",      "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
         {"15",".exe",        "application/octet-stream"},
         {"16",".gif",        "image/gif"},
         {"17",".gtar",       "application/x-gtar"},
         {"18",".gz",         "application/x-gzip"},
         {"19",".h",        "text/plain"},
         {"20",".htm",        "text/html"},
         {"21",".html",       "text/html"},
         {"22",".jar",        "application/java-archive"},
         {"23",".java",       "text/plain"},
         {"24",".jpeg",       "image/jpeg"},
         {"25",".jpg",        "image/jpeg"},
         {"26",".js",         "application/x-javascript"},
         {"27",".log",        "text/plain"},
         {"28",".m3u",        "audio/x-mpegurl"},
         {"29",".m4a",        "audio/mp4a-latm"},
         {"30",".m4b",        "audio/mp4a-latm"},
         {"31",".m4p",        "audio/mp4a-latm"},
         {"32",".m4u",        "video/vnd.mpegurl"},
         {"33",".m4v",        "video/x-m4v"}, 
         {"34",".mov",        "video/quicktime"},
         {"35",".mp2",        "audio/x-mpeg"},
         {"36",".mp3",        "audio/x-mpeg"},
         {"37",".mp4",        "video/mp4"},
         {"38",".mpc",        "application/vnd.mpohun.certificate"},        
         {"39",".mpe",        "video/mpeg"},  
         {"40",".mpeg",       "video/mpeg"},
         {"41",".mpg",        "video/mpeg"},
         {"42",".mpg4",       "video/mp4"},
         {"43",".mpga",       "audio/mpeg"},
         {"44",".msg",        "application/vnd.ms-outlook"},
         {"45",".ogg",        "audio/ogg"},
         {"46",".pdf",        "application/pdf"},
         {"47",".png",        "image/png"},
         {"48",".pps",        "application/vnd.ms-powerpoint"},
         {"49",".ppt",        "application/vnd.ms-powerpoint"},
         {"50",".pptx",      "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
         {"51",".prop",       "text/plain"},
         {"52",".rc",         "text/plain"},
         {"53",".rmvb",       "audio/x-pn-realaudio"},
         {"54",".rtf",        "application/rtf"},
         {"55",".sh",         "text/plain"},
         {"56",".tar",        "application/x-tar"},      
         {"57",".tgz",        "application/x-compressed"}, 
         {"58",".txt",        "text/plain"},
         {"59",".wav",        "audio/x-wav"},
         {"60",".wma",        "audio/x-ms-wma"},
         {"61",".wmv",        "audio/x-ms-wmv"},
         {"62",".wps",        "application/vnd.ms-works"},
         {"63",".xml",        "text/plain"},
         {"64",".z",          "application/x-compress"},
         {"65",".zip",        "application/x-zip-compressed"},
         {"66","",          "*/*"}
	};

	public Context con;
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, Version);
		con= context;
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Favor alone uses if not exists, so onUpgrade can keep it and call onCreate again; the
		// other tables are created plainly and must be dropped first.
		String sql="create table if not exists  Favor (ContentID int  primary key,title text);";
		db.execSQL(sql); 
		sql="Create table Content (ContentID int primary key,title text,remark text,SubjectID int,sorting int,ScrollTop int);";
		db.execSQL(sql);
		sql="Create table Subject (SubjectID int  primary key,[Name] text);";
		db.execSQL(sql);
		sql="insert into Subject (SubjectID,[Name]) values (1,'语文')";
		db.execSQL(sql);
		sql="insert into Subject (SubjectID,[Name]) values (2,'数学(理科)')";
		db.execSQL(sql);
		sql="insert into Subject (SubjectID,[Name]) values (3,'数学(文科)')";
		db.execSQL(sql);
		sql="insert into Subject (SubjectID,[Name]) values (4,'英语')";
		db.execSQL(sql);
		sql="insert into Subject (SubjectID,[Name]) values (5,'文综')";
		db.execSQL(sql);
		sql="insert into Subject (SubjectID,[Name]) values (6,'理综')";
		db.execSQL(sql);
		sql="Create table choiceIndex (SubjectID integer primary key ,qid integer);";
		db.execSQL(sql);
		
	
		// Seeds rows 1 to 6, one per seeded subject, each with qid -1.
		for(int i=1;i<7;i++){
			sql="insert into choiceIndex (SubjectID,qid) values ("+i+",-1)";
			db.execSQL(sql);
		}
		// Row 20 is not a subject: it stores the font size read by getFontSize, starting at 16.
		sql="insert into choiceIndex (SubjectID,qid) values (20,16)";
		db.execSQL(sql);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Subject, Content and choiceIndex are dropped and rebuilt, so content, scroll positions,
		// saved positions and the font size reset, while Favor rows survive.
		String sql=" DROP TABLE IF EXISTS Subject";
		db.execSQL(sql);
		sql=" DROP TABLE IF EXISTS Content";
		db.execSQL(sql);
		sql=" DROP TABLE IF EXISTS choiceIndex";
		db.execSQL(sql);
	

		onCreate(db);
	}
	public void setFontSize(int sp) {
		SQLiteDatabase dbs=this.getWritableDatabase();
		// The size is stored as qid of row 20; if that row is gone the update changes nothing.
		String sql="update choiceIndex set qid="+sp+" where SubjectID=20";
		dbs.execSQL(sql);
	}
	public int getFontSize() {
		SQLiteDatabase dbs=this.getReadableDatabase();
		// Unlike the count readers this has no catch, so a missing row 20 makes getInt throw to
		// the caller.
		String sql="select qid from choiceIndex where SubjectID=20";
		
		Cursor res= dbs.rawQuery(sql, null);
		res.moveToFirst();
		int sp=res.getInt(0);
		res.close();
		dbs.close();
		return sp;
	}
	public int getCount() {
		int count=0;
		try
		{
			// Returns 0 both for an empty table and for any failure, so callers cannot tell them
			// apart.
			String sql="select count(*) from Content";
			SQLiteDatabase dbs=this.getReadableDatabase();
			Cursor res= dbs.rawQuery(sql, null);
			res.moveToFirst();
			count=res.getInt(0);
			res.close();
			dbs.close();
		}
		catch(Exception e){
			count=0;
		}
		return count;
	}
	public int getCountSubject(int subjectID) {
		int count=0;
		try
		{
			// subjectID is concatenated into the SQL; e.g. 4 counts the Content rows of subject 4.
			String sql="select count(*) from Content where subjectID="+subjectID;
			SQLiteDatabase dbs=this.getReadableDatabase();
			Cursor res= dbs.rawQuery(sql, null);
			res.moveToFirst();
			count=res.getInt(0);
			res.close();
			dbs.close();
		}
		catch(Exception e){
			count=0;
		}
		return count;
	}
	public String getSubjectName(int subjectID) {
		String name="未知";
		try
		{
			String sql="select [Name] from Subject where subjectID="+subjectID;
			SQLiteDatabase dbs=this.getReadableDatabase();
			Cursor res= dbs.rawQuery(sql, null);
			// For an id with no Subject row, moveToFirst fails, getString throws and the catch
			// returns the default 未知; ids 1 to 6 are seeded.
			res.moveToFirst();
			name=res.getString(0);
			res.close();
			dbs.close();
		}
		catch(Exception e){
			name="未知";
		}
		return name;
	}
	public int getCountFavor() {
		int count=0;
		try
		{
			String sql="select count(*) from Favor";
			SQLiteDatabase dbs=this.getReadableDatabase();
			Cursor res= dbs.rawQuery(sql, null);
			res.moveToFirst();
			count=res.getInt(0);
			res.close();
			dbs.close();
		}
		catch(Exception e){
			count=0;
		}
		return count;
	}
	/**
	 * Runs any caller-supplied query and returns the first column of its first row as an int, or 0
	 * on failure or an empty result.
	 */
	public int getCount(String sql) {
		int count=0;
		try
		{
			SQLiteDatabase dbs=this.getReadableDatabase();
			Cursor res= dbs.rawQuery(sql, null);
			res.moveToFirst();
			count=res.getInt(0);
			res.close();
			dbs.close();
		}
		catch(Exception e){
			count=0;
		}
		return count;
	}
	public void setScrollTop(int top,int ContentID){
		SQLiteDatabase dbs=this.getWritableDatabase();
		// Only an existing Content row changes; an unknown ContentID leaves the table untouched.
		String sql="update Content set ScrollTop="+top+" where ContentID="+ContentID;
		dbs.execSQL(sql);
	}
	/**
	 * The row key is SubjectID*100, so subject 3 uses row 300. These rows are separate from rows 1
	 * to 6 created in onCreate, and the first save for a subject inserts its row.
	 */
	public void setContentOnSort(int SubjectID,int ContentID){
		SQLiteDatabase dbs=this.getWritableDatabase();
		String sql="insert or replace into choiceIndex (SubjectID,qid) values (?,?)";
		dbs.execSQL(sql,new Object[]{SubjectID*100,ContentID});
	}
	public int getContentOnSort(int SubjectID){
		int cid=-1;
		try
		{	SQLiteDatabase dbs=this.getReadableDatabase();
		  // Example: subject 5 reads row 500; with no row yet the count check keeps -1, which is
		  // also returned if anything throws.
		  String sql="select qid from choiceIndex where SubjectID="+SubjectID*100;
		  Cursor res= dbs.rawQuery(sql, null);
		  if(res.getCount()>0)
		  {
		  res.moveToFirst();
		  cid=res.getInt(0);
		  }
		  res.close();
		  dbs.close();
		}
		catch(Exception e){
		}
		return cid;
	}
	public static boolean isEmulator(Context context) {
		// Counts as an emulator when TelephonyManager reports no device id or the fixed id
		// compared below; getDeviceId needs the phone-state permission, and any exception reaches
		// the caller.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if (imei == null || imei.equals("000000000000000")) {
			return true;
		}
		return false;
	}

	public void deleteFile(File file) {

		if (file.exists()) {// 判断文件是否存在
			if (file.isFile()) {// 判断是否是文件
				file.delete();// 删除文件
			} else if (file.isDirectory()) {// 否则如果它是一个目录
				File[] files = file.listFiles();// 声明目录下所有的文件 files[];
				// Children are deleted first because File.delete fails on a non-empty directory;
				// the delete after the branch then removes the emptied directory.
				for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
					deleteFile(files[i]);// 把每个文件用这个方法进行迭代
				}
			}
			file.delete();// 删除文件夹
		}
	}
	public String getMIMEType(String filename){
		String MIME_DefaultType = "*/*";
		   String type = MIME_DefaultType;
		    //获取后缀名前的分隔符"."在filename中的位置。
		  int dotIndex = filename.lastIndexOf(".");
		  if(dotIndex < 0){
		    return type;
		  }
		  /* 获取文件的后缀名*/
		  String end=filename.substring(dotIndex,filename.length()).toLowerCase();
		  // The suffix keeps its dot and is lowercased, e.g. Report.PDF gives .pdf and then
		  // application/pdf; a name ending in a dot gives . which matches no row.
		  if(end=="")return type;
		  //在MIME和文件类型的匹配表中找到对应的MIME类型。
		  for(int i=0;i<MIME_MapTable.length;i++){
		    // The loop does not stop at a match, so a later row with the same extension would win;
		    // the last row's empty extension never matches because the suffix always starts with a
		    // dot.
		    if(end.equals(MIME_MapTable[i][1]))
		      type = MIME_MapTable[i][2];
		  }  
		  return type;
	}
	
}
