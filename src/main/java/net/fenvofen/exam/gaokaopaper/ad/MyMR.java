/*
 * Broadcast receiver that adds nothing to MR: each broadcast is passed to the superclass before
 * any code added below that call.
 */
package net.fenvofen.exam.gaokaopaper.ad;

import android.content.Context;
import android.content.Intent;

import com.dorretec.m.MR;

public class MyMR extends MR {
	//如果有代码需要放在 onReceive 里，请增加 super.onReceive(context, intent); 放在代码的首行

	@Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);
        
	}
}
