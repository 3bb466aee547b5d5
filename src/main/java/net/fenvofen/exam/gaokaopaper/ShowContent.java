/*
 * Shows one article from the Content table in a WebView, chosen by the static ContentID that must
 * be set before the activity starts. onCreate reads the article's title, body and saved scroll
 * offset, then finds the neighbouring articles of the same subject to fill PreID and NextID. After
 * that, LoadContent renders the body as HTML, turning {digits} placeholders into asset images.
 * Touches toggle the bottom bar or save the scroll offset on a MarkThread, and a one-shot timer
 * restores the offset after loading. The font, mode and navigation buttons change shared DBHelper
 * state or ContentID and restart the activity. The export button writes the article as HTML, plus
 * copied images, to external storage.
 */
package net.fenvofen.exam.gaokaopaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SetJavaScriptEnabled")
public class ShowContent extends Activity {
	/**
	 * Shared input to every new instance: callers and the previous/next buttons set it before
	 * starting ShowContent, and it persists across the restarts the buttons trigger. -1 is its
	 * initial value.
	 */
	public static int ContentID = -1;
	String title="";
	String content="";
	/**
	 * -1 means there is no neighbour in that direction; the navigation buttons test for exactly -1
	 * before moving.
	 */
	int PreID=-1,NextID=-1;
	ImageView imgMode=null;
	TextView lblMode=null;
	LinearLayout down=null;

	/**
	 * Vertical offset in pixels, loaded from the Content row, overwritten by the touch handler,
	 * and read by both MarkThread and scrollHandler.
	 */
	int scrollTop=0;
	WebView web=null;
	/**
	 * Runs on the Timer's thread, so instead of touching the WebView it posts an empty message for
	 * scrollHandler to act on.
	 */
	TimerTask task=new TimerTask(){
		@Override
		public void run() {
			Message message=new Message();
			scrollHandler.sendMessage(message);
		}
	};
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the main looper, where the WebView may be used.
	 */
	private Handler scrollHandler=new Handler(){
		public void handleMessage(Message msg){
			web.scrollTo(0, scrollTop);
			Toast.makeText(ShowContent.this, "已跳至您上次阅读的地方！", Toast.LENGTH_SHORT).show();
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//不锁屏
        setContentView(R.layout.showcontent);
        
        
        //左右切换图标
        ImageView imgPre=(ImageView)findViewById(R.id.imgPre);
        ImageView imgNext=(ImageView)findViewById(R.id.imgNext);
        
        
        //网页浏览器
        web=(WebView)findViewById(R.id.web);
        
        //设置滚动触发
        web.setOnTouchListener(new OnTouchListener(){
        	// Compares the current offset with the last saved one on finger-up: no change counts
        	// as a tap, and a change of at least 2 pixels counts as a scroll.
        	public boolean onTouch(View v,MotionEvent event){
        		int y=web.getScrollY();
        		// A tap toggles the bottom bar. Because scrollTop is only updated on scrolls of 2
        		// pixels or more, a one-pixel drift (saved 300, now 301) neither toggles the bar
        		// nor saves.
        		if(event.getAction()==MotionEvent.ACTION_UP&&Math.abs(y-scrollTop)==0)
        		{
        			if(down.getVisibility()==View.VISIBLE)down.setVisibility(View.GONE);
        			else down.setVisibility(View.VISIBLE);
        		}
        		// Saves the new offset off the UI thread; MarkThread reads scrollTop when it runs,
        		// so this assignment must come before start().
        		if(event.getAction()==MotionEvent.ACTION_UP&&Math.abs(y-scrollTop)>=2)
        		{
        			scrollTop=y;
        			MarkThread mark=new MarkThread();
        			mark.start();
        		}
        		// Returning false leaves the event unconsumed, so the WebView still scrolls and
        		// zooms normally.
        		return false;
        	}
        });
        
        //读取背景
        imgMode=(ImageView)findViewById(R.id.imgMode);
        lblMode=(TextView)findViewById(R.id.lblMode);
        down=(LinearLayout)findViewById(R.id.down);
        // A white background means day mode is active, so the button offers night mode, and vice
        // versa; the same test decides the toggle in btnMode.
        if(DBHelper.backColor.equals("#ffffff"))
        {
        	imgMode.setImageDrawable(this.getResources().getDrawable(R.drawable.moon));
        	lblMode.setText("夜间");
        }else
        {
        	imgMode.setImageDrawable(this.getResources().getDrawable(R.drawable.sun));
        	lblMode.setText("白天");
        }
        
        //初始化数据
        try{
        	String sql="select SubjectID,Title,Remark,ScrollTop from Content where ContentID="+this.ContentID;
        	SQLiteDatabase db=DBHelper.helper.getReadableDatabase();
			Cursor result=db.rawQuery(sql,null);
			// The return value is not checked: if no row matches ContentID, getInt throws and the
			// catch below shows the error toast, leaving PreID/NextID at -1 and the WebView empty.
			result.moveToFirst();
			
			int SubjectID=result.getInt(0);
			this.title=result.getString(1).replace("\r","");
			this.content=result.getString(2);
			this.scrollTop=result.getInt(3);
			result.close();
			db.close();
			// Called before the neighbour query below, so that query's ordering sees whatever this
			// call changes.
			DBHelper.helper.setContentOnSort(SubjectID, this.ContentID);
			
        	db=DBHelper.helper.getReadableDatabase();
        	// Neighbours follow this same order: Sorting descending, ties broken by ascending
        	// ContentID.
        	sql="select ContentID from Content where SubjectID="+SubjectID+" order by Sorting desc,ContentID asc";
        	result=db.rawQuery(sql,null);
        	// 0 marks "no earlier row yet". For the ordered ids 7, 3, 9 with the current id 3, the
        	// loop leaves PreID=7, and the extra moveToNext gives NextID=9.
        	int previousRowID=0;
        	while(result.moveToNext())
        	{
        		int id=result.getInt(0);
        		if(id!=ContentID)
        		{
        			previousRowID=id;
        		}else
        		{
        			if(previousRowID!=0)
        			{
        				this.PreID=previousRowID;
        				imgPre.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_previous1));
        			}
        			// This step consumes the row after the current one, which is why the loop
        			// breaks right after it.
        			if(result.moveToNext())
        			{
        				this.NextID=result.getInt(0);
        				imgNext.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_next1));
        			}
        			break;
        		}
        	}
        	result.close();
        	db.close();
        	// Runs only after title, content and scrollTop are filled; because it sits inside the
        	// try, a failed query skips rendering entirely.
        	LoadContent();
        }catch(Exception ex)
        {
        	Toast.makeText(this, "出错了！"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        
        //按钮-字体
        LinearLayout btnFont=(LinearLayout)findViewById(R.id.btnFont);
        // Each choice stores a pixel size (20, 16 or 12) and restarts this activity. Since
        // ContentID is static, the same article reopens, and LoadContent reads the new size.
        btnFont.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view){
        		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		final View dialog=inflater.inflate(R.layout.fontdialog, null);
        		AlertDialog.Builder builder=new AlertDialog.Builder(ShowContent.this);
        		builder.setView(dialog);
        		builder.setTitle("设置字体大小：");
        		builder.setPositiveButton("大字体",new AlertDialog.OnClickListener(){
        			@Override
        			public void onClick(DialogInterface arg0, int arg1) {
        				DBHelper.helper.setFontSize(20);
        				Intent intent = new Intent();
						intent.setClass(ShowContent.this, ShowContent.class);
						startActivity(intent);
			            finish();
        			}	
        		});
        		builder.setNeutralButton("中字体",new AlertDialog.OnClickListener(){
        			@Override
        			public void onClick(DialogInterface arg0, int arg1) {
        				DBHelper.helper.setFontSize(16);
        				Intent intent = new Intent();
						intent.setClass(ShowContent.this, ShowContent.class);
						startActivity(intent);
			            finish();
        			}	
        		});
        		builder.setNegativeButton("小字体",new AlertDialog.OnClickListener(){
        			@Override
        			public void onClick(DialogInterface arg0, int arg1) {
        				DBHelper.helper.setFontSize(12);
        				Intent intent = new Intent();
						intent.setClass(ShowContent.this, ShowContent.class);
						startActivity(intent);
			            finish();
        			}	
        		}).show();
        	}
        });
        
        //按钮-收藏
        LinearLayout btnFavor=(LinearLayout)findViewById(R.id.btnFavor);
        btnFavor.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view){
        		try{
	        		//判断是否已收藏
	        		SQLiteDatabase db=DBHelper.helper.getWritableDatabase();
					// Counts the existing Favor rows for this article; any match stops before the
					// naming dialog opens.
					String sql="select * from Favor where ContentID="+ContentID;
					Cursor result=db.rawQuery(sql,null);
					int count=result.getCount();
					result.close();
					db.close();
					if(count>0)
					{
						Toast.makeText(ShowContent.this, "该文章已收藏过了！", Toast.LENGTH_SHORT).show();
						return;
					}
					
        		}catch(Exception ex)
        		{
        			Toast.makeText(ShowContent.this, "收藏出错了！", Toast.LENGTH_SHORT).show();
        		}
        		
        		//设置名称
        		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		final View dialog=inflater.inflate(R.layout.favordialog, null);
        		EditText txtTitle=(EditText)dialog.findViewById(R.id.txtFavorTitle);
        		// The dialog is pre-filled with the article title, but the user may edit it before
        		// it is stored.
        		txtTitle.setText(title);
        		AlertDialog.Builder builder=new AlertDialog.Builder(ShowContent.this);
        		builder.setView(dialog);
        		builder.setTitle("加入收藏：");
        		builder.setNegativeButton("取消",new AlertDialog.OnClickListener(){
        			@Override
        			public void onClick(DialogInterface arg0, int arg1) {}	
        		});
        		builder.setPositiveButton("确定",new AlertDialog.OnClickListener(){
        			@Override
        			public void onClick(DialogInterface arg0, int arg1) {
        				EditText txtTitle=(EditText)dialog.findViewById(R.id.txtFavorTitle);
        				try{
        					//加入数据库
        					SQLiteDatabase db=DBHelper.helper.getWritableDatabase();
        					String sql="insert into Favor (ContentID,Title) values (?,?)";
        					// Bound parameters store the id together with whatever title text is
        					// in the field when the user confirms.
        					db.execSQL(sql,new Object[]{ContentID,txtTitle.getText().toString()});
        					Toast.makeText(ShowContent.this, "收藏成功", Toast.LENGTH_SHORT).show();
        				}catch(Exception ex)
        				{
        					Toast.makeText(ShowContent.this, "收藏出错", Toast.LENGTH_SHORT).show();
        				}
        			}	
        		}).create().show();
        	}
        });
        
        //按钮-前进与后退
        LinearLayout btnPre=(LinearLayout)findViewById(R.id.btnPre);
        btnPre.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view){
        		// PreID stays -1 when the current article is first in the subject order or was not
        		// found in it.
        		if(PreID==-1)
        		{
        			Toast.makeText(ShowContent.this, "已是第一篇了！", Toast.LENGTH_SHORT).show();
        		}else
        		{
        			// The static id is changed before the restart so the new instance loads the
        			// neighbour, and finish() drops the current page from the back stack.
        			ShowContent.ContentID=PreID;
        			Intent intent = new Intent();
					intent.setClass(ShowContent.this, ShowContent.class);
					startActivity(intent);
		            finish();
        		}
        	}
        });
        LinearLayout btnNext=(LinearLayout)findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view){
        		if(NextID==-1)
        		{
        			Toast.makeText(ShowContent.this, "最后一篇了！", Toast.LENGTH_SHORT).show();
        		}else
        		{
        			ShowContent.ContentID=NextID;
        			Intent intent = new Intent();
					intent.setClass(ShowContent.this, ShowContent.class);
					startActivity(intent);
		            finish();
        		}
        	}
        });
        
        //按钮-白天与黑夜
        LinearLayout btnMode=(LinearLayout)findViewById(R.id.btnMode);
        btnMode.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view){
        		// The colours live in static DBHelper fields, so the restarted instance builds its
        		// page CSS from them in LoadContent; the icon and label updates are set here just
        		// before restarting.
        		if(DBHelper.backColor.equals("#ffffff"))
        		{
        			DBHelper.backColor="#000000";
        			DBHelper.foreColor="#5a5959";
        			imgMode.setImageDrawable(ShowContent.this.getResources().getDrawable(R.drawable.sun));
                	lblMode.setText("白天");
        		}else
        		{
        			DBHelper.backColor="#ffffff";
        			DBHelper.foreColor="#000000";
        			imgMode.setImageDrawable(ShowContent.this.getResources().getDrawable(R.drawable.moon));
                	lblMode.setText("夜间");
        		}
        		Intent intent = new Intent();
				intent.setClass(ShowContent.this, ShowContent.class);
				startActivity(intent);
	            finish();
        	}
        });
        
        //按钮-导出内容
        LinearLayout btnHome=(LinearLayout)findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view){
        		try{
        			// Export needs mounted external storage; otherwise the user is asked to insert
        			// a card and nothing is written.
        			boolean mounted=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        			if(!mounted)
        			{
        				Toast.makeText(ShowContent.this, "请插入SD卡！", Toast.LENGTH_LONG).show();
        				return;
        			}
        			// mkdir creates only one level, so the parent folder is made before the export
        			// folder inside it.
        			File file=new File("/sdcard/sampleapp");
        			if (!file.exists() || !file.isDirectory()) {
        				file.mkdir();
        			}
        			file=new File("/sdcard/sampleapp/导出的高考试题库");
        			if (!file.exists() || !file.isDirectory()) {
        				file.mkdir();
        			}
        			
        		}catch(Exception ex)
        		{
        			Toast.makeText(ShowContent.this, "文件夹创建出错：！"+ex.getMessage(), Toast.LENGTH_LONG).show();
        			return;
        		}
        		
        		String html="<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.0//EN\" \"http://www.wapforum.org/DTD/xhtml-mobile10.dtd\">"
        		+"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"application/vnd.wap.xhtml+xml;charset=utf-8\" />"
        		+"<meta http-equiv=\"Cache-Control\" content=\"must-revalidate,no-cache\" />"
        		+"<meta name='MobileOptimized' content='240' />"
        		+"<style>body{font-size:13px;font-family:宋体;margin:0px}\n"
        		+".center{text-align:center}\n"
        		+".text{padding:0px 5px 0px 5px}"
        		+"</style></head><body>"
        		+"<br/><br/><br/>";
        		// The title is inserted into the markup as is, and it is also used below as a
        		// folder and file name.
        		html+="<b>"+title+"</b><br/><br/>";
        		
        		try{
	        		//内容中的{数字}为图片占位符
	        		Pattern pattern=Pattern.compile("[{]\\d{1,6}[}]");
					Matcher matcher=pattern.matcher(content);
					List<String> placeholders=new ArrayList<String>();
					while(matcher.find())
					{
						placeholders.add(matcher.group());
					}
					// With images, export creates a folder named after the title holding one HTML
					// file plus one .png per placeholder. Without images it writes a single .html
					// file directly in the export folder.
					if(placeholders.size()>0)
					{
						File file=new File("/sdcard/sampleapp/导出的高考试题库/"+title);
						// An existing folder with that title is treated as a previous export, and
						// nothing is overwritten.
						if (file.exists()) {
							Toast.makeText(ShowContent.this, "该文章已导出过了！", Toast.LENGTH_SHORT).show();
							return;
						}else file.mkdir();
						int segmentStart=0;
						boolean copied=true;
						List<String> texts=new ArrayList<String>();
						// Split the text around placeholders. Each '{', and the last character (kept
						// in its segment), closes the segment that starts just after the previous '}'. Example:
						// "hello\n{12}" gives texts ["hello", ""], and image 12 goes after text 0.
						for(int i=0;i<content.length();i++)
						{
							char c=content.charAt(i);
							if(c=='{'||i==content.length()-1)
							{
								String text="";
								if(i>segmentStart)text=content.substring(segmentStart,c=='{'?i:i+1);
								// When the body ends with '}', the final segment after the last
								// placeholder is empty by definition, so any text the substring
								// picked up is discarded.
								if(c=='}'&&i==content.length()-1)text="";
								if(text.endsWith("\r\n"))
								{
									text=text.substring(0,text.length()-2);
								}
								if(text.endsWith("\n"))
								{
									text=text.substring(0,text.length()-1);
								}
								// Segments of two characters or fewer after trimming, such as
								// "a\r\n" trimmed to "a", are dropped as empty, leaving only the
								// image at that position.
								if(text.length()<=2)text="";
								texts.add(text);
							}
							else if(c=='}'){
								segmentStart=i+1;
							}
						}
						
						// Text i is followed by placeholder i. There can be one more text than
						// placeholders ("abc{5}def" gives ["abc","def"] and ["{5}"]), so the
						// trailing text gets no image.
						for(int i=0;i<texts.size();i++)
						{
							// Segments emptied above have length 0 and produce no div; only the
							// image for that index is emitted.
							if(texts.get(i).length()>1)
							{
								String text=texts.get(i).replace("\n", "<br/>");
								html+="<div class='text'>"+text+"<br/></div>";
							}
							if(placeholders.size()>i)
							{
								int picID=Integer.parseInt(placeholders.get(i).replace("{","").replace("}",""));
								html+="<div><img src='"+picID+".png'><br/></div>";
								String to="/sdcard/sampleapp/导出的高考试题库/"+title+"/"+picID+".png";
								// Each picture is read from the asset data2/<id>.db and written
								// under the .png name the exported HTML refers to.
								String from="data2/"+picID+".db";
								// The &= keeps false after the first failed copy, while later
								// images are still attempted; the final toast reports the failure.
								copied&=copyFile(from,to);
							}
						}
						html+="<br/><br/><br/><br/></body></html>";
						// Double spaces become the full-width ideographic space, so indentation
						// survives HTML whitespace collapsing.
						html=html.replace("  ", "　");
						try{
							if(html.length()>3)
							{
								File htmlFile=new File("/sdcard/sampleapp/导出的高考试题库/"+title+"/"+title+".html");
								FileWriter fw=new FileWriter(htmlFile);
								fw.write(html);
								fw.close();
							}
							Toast.makeText(ShowContent.this, copied?"导出成功！":"导出错误(3)！图片未能导出", Toast.LENGTH_SHORT).show();
							return;
						}catch(IOException ex){
							Toast.makeText(ShowContent.this, "导出错误(1)！"+ex.getMessage(), Toast.LENGTH_LONG).show();
							return;
						}
					}
					// Without placeholders, the whole body becomes one div with newlines turned
					// into <br/>.
					String text=content.replace("\n", "<br/>");
					html+="<div class='text'>"+text+"<br/></div>";
					html+="<br/><br/><br/><br/></body></html>";
					html=html.replace("  ", "　");
	        		// Only this single-file path replaces ':' with '-' in the file name; the image
	        		// path above uses the raw title.
	        		String newTitle=title.replace(':','-');
	        		File file=new File("/sdcard/sampleapp/导出的高考试题库/"+newTitle+".html");
	        		// An existing file with the same name counts as already exported, and the
	        		// method returns without writing.
	        		if (file.exists()) {
						Toast.makeText(ShowContent.this, "该文章已导出过了！", Toast.LENGTH_SHORT).show();
						return;
					}
	        		try{
	        			file.createNewFile();
	        			FileWriter fw=new FileWriter(file);
	        			fw.write(html);
	        			fw.close();
	        			Toast.makeText(ShowContent.this, "导出成功！", Toast.LENGTH_SHORT).show();
	        		}catch(IOException ex){
	        			Toast.makeText(ShowContent.this, "导出错误(2)！"+ex.getMessage(), Toast.LENGTH_LONG).show();
	        		}
				}catch(Exception ex)
				{
					Toast.makeText(ShowContent.this, "出错了！"+ex.getMessage(), Toast.LENGTH_SHORT).show();
				}
        	}
        });
    }
    
    public void LoadContent(){
    	//加载文章
        int fontSize=DBHelper.helper.getFontSize();
        web.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
        String html="<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.0//EN\" \"http://www.wapforum.org/DTD/xhtml-mobile10.dtd\">"
        		+"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"application/vnd.wap.xhtml+xml;charset=utf-8\" />"
        		+"<meta http-equiv=\"Cache-Control\" content=\"must-revalidate,no-cache\" />"
        		+"<meta name='MobileOptimized' content='240' />"
        		+"<style>body{font-size:"+fontSize+"px;font-family:宋体;margin:0px;background-color:"+DBHelper.backColor+";color:"+DBHelper.foreColor+"}\n"
        		+".center{text-align:center}\n"
        		+".text{padding:0px 5px 0px 5px}"
        		+"</style></head><body>";
        		
        	// The title is centred and bold above the body and is inserted without escaping.
        	html+="<div class='center' style='font-weight:bold;color:#FF9E21'><br/>"+title+"</div><br/><br/>";
        	try{
	        	Pattern pattern=Pattern.compile("[{]\\d{1,6}[}]");
				Matcher matcher=pattern.matcher(content);
				List<String> placeholders=new ArrayList<String>();
				while(matcher.find())
				{
					placeholders.add(matcher.group());
				}
				if(placeholders.size()>0)
				{
					int segmentStart=0;
					List<String> texts=new ArrayList<String>();
					for(int i=0;i<content.length();i++)
					{
						char c=content.charAt(i);
						if(c=='{'||i==content.length()-1)
						{
							String text="";
							if(i>segmentStart)text=content.substring(segmentStart,c=='{'?i:i+1);
							if(c=='}'&&i==content.length()-1)text="";
							if(text.endsWith("\r\n"))
							{
								text=text.substring(0,text.length()-2);
							}
							if(text.endsWith("\n"))
							{
								text=text.substring(0,text.length()-1);
							}
							if(text.length()<=2)text="";
							texts.add(text);
						}
						else if(c=='}'){
							segmentStart=i+1;
						}
					}
					
					for(int i=0;i<texts.size();i++)
					{
						if(texts.get(i).length()>1)
						{
							String text=texts.get(i).replace("\n", "<br/>");
							html+="<div class='text'>"+text+"<br/></div>";
						}
						if(placeholders.size()>i)
						{
							int picID=Integer.parseInt(placeholders.get(i).replace("{","").replace("}",""));
							html+="<div><img width='100%' src=\"file:///android_asset/data2/"+picID+".db\" /><br/></div>";
						}
					}
				}
				else		{
					String text=content.replace("\n", "<br/>");
					html+="<div class='text'>"+text+"<br/></div>";
				}
			}catch(Exception ex)
			{
				// A failure while splitting or parsing still lets the page be closed and loaded
				// with whatever HTML was built up to that point.
				Toast.makeText(ShowContent.this, "出错了！"+ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
        html+="<br/><br/><br/><br/></body></html>";
        html=html.replace("  ", "　");
        
        //加载完毕
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setUseWideViewPort(true);
		// The HTML is passed as a string with a null base URL, and images are addressed by
		// absolute android_asset URLs.
		web.loadDataWithBaseURL(null,html, "text/html","utf-8",null);
		
		//滚动到上一次位置
		if(this.scrollTop>100)
		{
			Timer timer=new Timer(true);
	        timer.schedule(task,1000);
		}
    }
    
    //从assets复制文件到指定路径
    public boolean copyFile(String from,String to){
    	// Both streams are closed by try-with-resources; any exception, including a missing asset,
    	// makes the method return false rather than throw.
    	try(InputStream inStream=this.getResources().getAssets().open(from); 
			OutputStream fs=new BufferedOutputStream(new FileOutputStream(to))){ 
			int byteread = 0; 
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the asset.
			while ((byteread = inStream.read(buffer)) != -1) { 
				fs.write(buffer, 0, byteread);
			} 
    	}catch(Exception ex){return false;}
    	return true;
    }

    /**
     * Saves the reading position in the background so the touch handler does not write the
     * database on the UI thread.
     */
    class MarkThread extends Thread
	{

		@Override
		public void run() {
			// Reads the outer fields when the thread runs, so it stores whatever scrollTop and
			// ContentID hold at that moment.
			DBHelper.helper.setScrollTop(scrollTop, ContentID);
		}
	}
    
}
