/*
 * Lists the saved favourite articles ten titles per page and either opens the tapped article or,
 * in delete mode, removes it from the Favor table. onCreate wires the buttons and calls Init,
 * which loads every favourite's ContentID and Title into the parallel ids and list arrays and then
 * calls ShowPage to render the current page. The page, pageCount, recordCount, ids and list fields
 * are shared by the paging buttons, ShowPage and the item listener. After each deletion, Init runs
 * again so the arrays and page count match the table.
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

public class ShowFavor extends Activity {
	TextView lblPager=null;
	TextView lblDelete=null;
	/**
	 * One-based index of the page being shown; Init clamps it when the favourites shrink.
	 */
	int page=1;
	int recordCount=0;
	ListView lv=null;
	/**
	 * When true, the next list tap deletes that favourite instead of opening it; it is cleared
	 * after one deletion.
	 */
	boolean isDelete=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showfavor);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		LinearLayout btnHome=(LinearLayout)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ShowFavor.this.finish();
					}
		});
		lblPager=(TextView)findViewById(R.id.lblPager);
		lblDelete=(TextView)findViewById(R.id.lblDelete);
		lv=(ListView)findViewById(R.id.lvList);
		// The listener maps a row back through ids, so it relies on Init having filled ids for the
		// current page.
		lv.setOnItemClickListener(new ItemClickListener());  
		this.Init();
		
		LinearLayout btnNext=(LinearLayout)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(page==pageCount){
							Toast.makeText(ShowFavor.this, "已是最后一页！",Toast.LENGTH_SHORT).show();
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
							Toast.makeText(ShowFavor.this, "已是第一页！",Toast.LENGTH_SHORT).show();
						}
						else{
							page--;
							ShowPage();
						}
					}
		});
		LinearLayout btnDelete=(LinearLayout)findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The label text itself holds the mode: it reads 删除收藏 while not deleting
						// and 结束删除 while delete mode is on.
						if(lblDelete.getText().toString().equals("删除收藏")){
							isDelete=true;
							Toast.makeText(ShowFavor.this, "请点击您要删除的文章\n每次只会删除一篇文章", Toast.LENGTH_SHORT).show();
							lblDelete.setText("结束删除");
						}
						else{
							isDelete=false;
							Toast.makeText(ShowFavor.this, "已结束删除", Toast.LENGTH_SHORT).show();
							lblDelete.setText("删除收藏");
						}
					}
		});
	}
	
	int pageCount=1;
	int[] ids=null;
	String[] list=null;
	private void Init(){
		recordCount=DBHelper.helper.getCountFavor();
		// Ceiling division: for example, 23 records give 23/10+1 = 3 pages and 20 records give 2.
		this.pageCount=(this.recordCount%10==0)?this.recordCount/10:this.recordCount/10+1;
		// Pulls page back when it now points past the last page, for example after deleting the
		// only item on the last page.
		if(this.pageCount<=this.page){
			this.page=this.pageCount;
		}
		SQLiteDatabase db=DBHelper.helper.getReadableDatabase();
		String sql="select ContentID,Title from Favor";
		Cursor result=db.rawQuery(sql, null);
		// recordCount is replaced by the cursor's row count, which sizes the arrays and drives
		// paging.
		this.recordCount=result.getCount();
		if(this.recordCount>0){
			list=new String[this.recordCount];
			ids=new int[this.recordCount];
			for(int i=0;i<this.recordCount;i++){
				result.moveToNext();
				ids[i]=result.getInt(0);
				list[i]=result.getString(1);
			}
			result.close();
			db.close();
			this.ShowPage();
		}
		else{
			result.close();
			db.close();
			// With no rows, clearing the adapter empties the list left over from before the last
			// deletion.
			lv.setAdapter(null);
			Toast.makeText(this, "尚无数据", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Builds the rows for the current page; for example, with 23 records on page 3, start is 20
	 * and length is 23-20 = 3, so temp holds entries 21 to 23.
	 */
	private void ShowPage(){
		int start=(this.page-1)*10;
		int end=this.page*10;
		int length=10;
		if(this.page==this.pageCount){
			length=this.recordCount-start;
		}
		String[] temp=new String[length];
		int k=0;
		for(int i=start;i<end;i++){
			if(i<=this.recordCount-1){
				// Rows are numbered across the whole list, so page 2 begins at 11.
				temp[k]=((this.page-1)*10+k+1)+". "+this.list[i];
			}
			k++;
		}
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.listview_item,temp);
		lv.setAdapter(adapter);
		lblPager.setText(this.page+"/"+this.pageCount+"|"+this.recordCount);
	}
	
	public class ItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Converts the row position on this page to an index into ids; for example, page 2 and
			// position 4 give index 14.
			int index=(ShowFavor.this.page-1)*10+position;
			int ContentID=ShowFavor.this.ids[index];
			if(!isDelete){
				ShowContent.ContentID=ContentID;
				Intent intent=new Intent();
				intent.setClass(ShowFavor.this, ShowContent.class);
				startActivity(intent);
			}
			else{
				SQLiteDatabase db=DBHelper.helper.getWritableDatabase();
				String sql="delete from Favor where ContentID="+ContentID;
				db.execSQL(sql);
				// Delete mode ends after one removal, which matches the toast shown when the mode
				// starts.
				isDelete=false;
				Toast.makeText(ShowFavor.this, "删除成功", Toast.LENGTH_SHORT).show();
				lblDelete.setText("删除收藏");
				// Reloads the arrays and page count from the Favor table so the deleted title
				// disappears.
				Init();
			}
		}
		
	}
}
