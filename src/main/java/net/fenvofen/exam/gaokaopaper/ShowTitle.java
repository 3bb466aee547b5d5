/*
 * Lists the article titles of the subject chosen in DBHelper.SubjectID ten per page and opens the
 * tapped article in ShowContent. onCreate loads ContentID and Title into the parallel ids and list
 * arrays and restores the last viewed page from the choiceIndex table. Each ShowPage call renders
 * that page and writes the page number back to choiceIndex, so the next visit to this subject
 * reopens the same page. The paging buttons and item listener share the page and pageCount fields.
 */
package net.fenvofen.exam.gaokaopaper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class ShowTitle extends Activity {
	TextView lblPager=null;
	TextView lblTitle=null;
	int page=1;
	int recordCount=0;
	ListView lv=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showtitle);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		LinearLayout btnHome=(LinearLayout)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ShowTitle.this.finish();
					}
		});
		lblPager=(TextView)findViewById(R.id.lblPager);
		lblTitle=(TextView)findViewById(R.id.lblTitle);
		lv=(ListView)findViewById(R.id.lvList);
		lv.setOnItemClickListener(new ItemClickListener());  
		recordCount=DBHelper.helper.getCountSubject(DBHelper.SubjectID);
		// Ceiling division into pages of ten: 35 titles give 35/10+1 = 4 pages.
		pageCount=(recordCount%10==0)?recordCount/10:recordCount/10+1;
		SQLiteDatabase db=DBHelper.helper.getReadableDatabase();
		// Titles with a higher Sorting come first; ties keep ContentID order.
		String sql="select ContentID,Title from Content where SubjectID="+DBHelper.SubjectID+" order by Sorting desc,ContentID asc";
		Cursor result=db.rawQuery(sql, null);
		recordCount=result.getCount();
		if(recordCount>0){
			list=new String[recordCount];
			ids=new int[recordCount];
			for(int i=0;i<recordCount;i++){
				result.moveToNext();
				ids[i]=result.getInt(0);
				list[i]=result.getString(1);
			}
			result.close();
			db.close();
			SQLiteDatabase db2=DBHelper.helper.getWritableDatabase();
			String sql1="select qid from choiceIndex where SubjectID="+DBHelper.SubjectID;
			Cursor result2=db2.rawQuery(sql1, null);
			result2.moveToFirst();
			// Expects a choiceIndex row for this subject; qid holds the page last saved by
			// ShowPage.
			int qid=result2.getInt(0);
			result2.close();
			db2.close();
			// A stored 0 keeps the default first page.
			if(qid>0)page=qid;
			lblTitle.setText(DBHelper.helper.getSubjectName(DBHelper.SubjectID));
			this.ShowPage();
			// The paging buttons are wired only when the subject has titles.
			LinearLayout btnNext=(LinearLayout)findViewById(R.id.btnNext);
			btnNext.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(page==pageCount){
								Toast.makeText(ShowTitle.this, "已是最后一页！",Toast.LENGTH_SHORT).show();
							}
							else{
								page++;
								ShowPage();
							}
						}
			});
			
			LinearLayout btnPrevious=(LinearLayout)findViewById(R.id.btnPrevious);
			btnPrevious.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(page<=1){
								Toast.makeText(ShowTitle.this, "已是第一页！",Toast.LENGTH_SHORT).show();
							}
							else{
								page--;
								ShowPage();
							}
						}
			});
		}
		else{
			Toast.makeText(this, "尚无数据", Toast.LENGTH_SHORT).show();
		}
	}
	int pageCount=1;
	int[] ids=null;
	String[] list=null;
	private void ShowPage(){
		int start=(this.page-1)*10;
		int end=this.page*10;
		int length=10;
		if(this.page==this.pageCount){
			// The last page holds only the remainder: with 35 titles, page 4 has 35-30 = 5 rows.
			length=this.recordCount-start;
		}
		String[] temp=new String[length];
		int k=0;
		for(int i=start;i<end;i++){
			if(i<=this.recordCount-1){
				// Numbers continue across pages, so page 3 starts at 21.
				temp[k]=((this.page-1)*10+k+1)+". "+this.list[i];
			}
			k++;
		}
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.listview_item,temp);
		lv.setAdapter(adapter);
		lblPager.setText("第"+this.page+"/"+this.pageCount+"页\n共 "+this.recordCount+" 条");
		SQLiteDatabase db=DBHelper.helper.getWritableDatabase();
		// Saves the page shown for this subject so onCreate can restore it next time.
		db.execSQL("update choiceIndex set qid="+page+" where SubjectID="+DBHelper.SubjectID);
	}
	
	public class ItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Turns the on-page position into an index into ids; page 3 and position 2 give index
			// 22.
			int index=(ShowTitle.this.page-1)*10+position;
			int ContentID=ShowTitle.this.ids[index];
			// ShowContent reads the article to show from this static field, so it is set before
			// the activity starts.
			ShowContent.ContentID=ContentID;
			Intent intent=new Intent();
			intent.setClass(ShowTitle.this, ShowContent.class);
			startActivity(intent);
		}
		
	}
}
