/*
 * Activity that adds nothing to MDActivity: its onCreate only forwards to the superclass, so any
 * added setup runs after it.
 */
package net.fenvofen.exam.gaokaopaper.ad;

import android.os.Bundle;

import com.dorretec.m.MDActivity;

public class MyActivity extends MDActivity {
	//如果有代码需要放在 onCreate 里，请增加 super.onCreate(savedInstanceState); 放在代码的首行

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
