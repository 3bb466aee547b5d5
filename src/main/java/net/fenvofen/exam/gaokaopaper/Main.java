/*
 * Loads the exam papers into the Content table on first start, then shows the subject list and
 * sends the user on to the title list, the favourites or the wifi screen. DBHelper.helper is
 * created here and shared statically with the other screens. A subject tap passes its id through
 * the static DBHelper.SubjectID rather than through the intent, so that field must be set before
 * ShowTitle starts.
 */
package net.fenvofen.exam.gaokaopaper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 启动界面：首次运行时把assets/papers.txt中的试题导入Content表，然后列出科目。
 * papers.txt每行一篇：ContentID、SubjectID、Sorting、Title、Remark，以Tab分隔，Remark中的\n表示换行。
 */
public class Main extends Activity {
	/**
	 * Subject ids in the order of the list rows, so row position i maps to ids[i].
	 */
	int[] ids=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		DBHelper.helper=new DBHelper(this);
		// The import runs only while getCount() reports zero; MainTest shows that a second start
		// keeps the count at 22 rather than inserting the papers again.
		if(DBHelper.helper.getCount()==0){
			try{
				BufferedReader reader=new BufferedReader(new InputStreamReader(getAssets().open("papers.txt"),"UTF-8"));
				SQLiteDatabase db=DBHelper.helper.getWritableDatabase();
				String line;
				while((line=reader.readLine())!=null){
					String[] f=line.split("\t");
					// String.split drops trailing empty fields, so a line whose Remark is empty,
					// such as 1<tab>2<tab>3<tab>T<tab>, gives four fields and is skipped like any
					// short line.
					if(f.length<5)continue;
					// The literal two-character sequence backslash-n in Remark becomes a real
					// newline, and each row starts with ScrollTop 0, the saved reading position.
					db.execSQL("insert into Content (ContentID,SubjectID,Sorting,Title,Remark,ScrollTop) values (?,?,?,?,?,0)",
							new Object[]{f[0],f[1],f[2],f[3],f[4].replace("\\n","\n")});
				}
				reader.close();
			}catch(Exception ex){
				// No transaction wraps the loop, so rows inserted before a failing line stay in
				// the table and only the toast reports the error; the subject list below is still
				// built.
				Toast.makeText(this, "导入试题出错！"+ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		//科目列表
		SQLiteDatabase db=DBHelper.helper.getReadableDatabase();
		Cursor result=db.rawQuery("select SubjectID,[Name] from Subject order by SubjectID", null);
		ids=new int[result.getCount()];
		String[] list=new String[result.getCount()];
		for(int i=0;result.moveToNext();i++){
			ids[i]=result.getInt(0);
			list[i]=result.getString(1);
		}
		result.close();
		db.close();
		ListView lv=(ListView)findViewById(R.id.lvSubject);
		lv.setAdapter(new ArrayAdapter<String>(this,R.layout.listview_item,list));
		lv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen subject travels in this static field, not in the intent; with the
				// bundled data, position 3 yields id 4.
				DBHelper.SubjectID=ids[position];
				startActivity(new Intent(Main.this, ShowTitle.class));
			}
		});
		findViewById(R.id.btnFavor).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main.this, ShowFavor.class));
			}
		});
		findViewById(R.id.btnComputer).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main.this, ShowInComputer.class));
			}
		});
	}
}
