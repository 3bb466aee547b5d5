/*
 * Serves the app's bundled web pages over Wi-Fi so they can be opened from a browser on a
 * computer. onCreate checks external storage, creates the app folders, clears the old web root and
 * copies the httpserver asset tree into Server.webRoot. The toggle button then starts a Server
 * thread on port 8080 bound to the device's Wi-Fi address, which is also shown as a URL, or stops
 * that thread. Leaving the screen, by Back or by destruction, stops the server.
 */
package net.fenvofen.exam.gaokaopaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.fenvofen.exam.gaokaopaper.wifi.Server;

public class ShowInComputer extends Activity {
	private ToggleButton mToggleButton;
	/**
	 * Holds the URL label, which is set when the server starts and cleared when it stops.
	 */
	private static TextView urlText;
	private Server server;
	private int port=8080; 
	@SuppressLint("HandlerLeak")
	final Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
		}
	};
	
	@SuppressLint("SdCardPath")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showincomputer);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mToggleButton=(ToggleButton)findViewById(R.id.toggleBtn);
		urlText=(TextView)findViewById(R.id.urlText);
		try{
			boolean mounted=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (!mounted) {
				Toast.makeText(this, "请插入SD卡！", Toast.LENGTH_LONG).show();
				// Returning here ends onCreate early, so the folders are not made, no files are
				// copied and the toggle gets no click listener.
				return;
			}
			File appDir=new File("/sdcard/.fenvofen");
	    	File reciteDir=new File("/sdcard/.fenvofen/recite");
	    	if(appDir.exists()==false||appDir.isDirectory()==false){
	    		appDir.mkdir();
	    	}
	    	if(reciteDir.exists()==false||reciteDir.isDirectory()==false){
	    		reciteDir.mkdir();
	    	}
	    	File webDir=new File(Server.webRoot);
	    	// Deletes the previous copy so the web root holds only what the following assetsCopy
	    	// writes.
	    	if(webDir.exists()==true){
	    		DBHelper.helper.deleteFile(webDir);
	    	}
		}
		catch(Exception e){
			
		}
    	try {
			assetsCopy("httpserver", Server.webRoot);
		} catch (IOException e1) {
			e1.printStackTrace();
			Toast.makeText(this, "网页文件复制出错！", Toast.LENGTH_LONG).show();
		}
		mToggleButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mToggleButton.isChecked())
				{
					startServer(port);
				}
				else
				{
					urlText.setText("");
					stopServer();
				}
			}
		});
	}

	private void stopServer(){
		if (server!=null) {
			server.stopServer();
			server.interrupt();
		}
	}

	/**
	 * WifiInfo gives the IPv4 address with its first octet in the lowest byte, so bytes are read
	 * from low to high to build the dotted string.
	 */
	public static String intToIp(int i) {
		return ( i & 0xFF)+ "." + ((i >> 8 ) & 0xFF) + "." + ((i >> 16 ) & 0xFF) + "." + ( i >> 24 & 0xFF);
	}

	private void startServer(int port){
		try {
			WifiManager wifi=(WifiManager) this.getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo=wifi.getConnectionInfo();
			String ipAddress=intToIp(wifiInfo.getIpAddress());
			SupplicantState supState = wifiInfo.getSupplicantState();
			// Wi-Fi counts as connected only once the supplicant reaches COMPLETED.
			if (supState!= SupplicantState.COMPLETED) {
				new AlertDialog.Builder(this).setTitle("Error").setMessage("请先连接WIFI，再点开始！").setPositiveButton("OK", null).show();
				// Throwing jumps to the catch below, which unchecks the toggle so its state
				// matches the stopped server.
				throw new Exception("请连接WIFI");
			}
			urlText.setText("http://" + ipAddress + ":" + port);
			server= new Server(ipAddress,port,mHandler);
			server.start();
		} catch (Exception e) {
			mToggleButton.setChecked(false);
			Toast.makeText(this, "系统错误！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies assetsPath to dirPath recursively, keeping the same relative layout below dirPath.
	 */
	public void assetsCopy(String assetsPath,String dirPath) throws IOException{
    	AssetManager assets=getAssets();
    	//copy an asset file or directory to sdcard, recursively
    	String children[]  = assets.list(assetsPath);
    	//no children: it is a file
    	if(children.length==0){
    		InputStream in = assets.open(assetsPath);
    		try(in){
    		File file = new File(dirPath);
    		// Creates any missing parent folders so that createNewFile and the output stream can
    		// open the target.
    		file.getParentFile().mkdirs(); 
    		file.createNewFile();

    		try(FileOutputStream fout = new FileOutputStream(file)){
    		byte buf[] = new byte[1024];
    		int c;
    		while((c=in.read(buf))!=-1){
    			fout.write(buf,0,c);
    			fout.flush();
    		}
    		}
    		}
    	}
    	else{
    		// Recurses into each child, adding its name to both the asset path and the target
    		// path.
    		for(String child:children){
    			assetsCopy(assetsPath+"/"+child,dirPath+"/"+child);
    		}
    	}
    }
	
	/**
	 * Stops the server before the screen closes so the thread does not keep serving after Back.
	 */
	public void onBackPressed() {
		if(server!=null){
			this.stopServer();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		this.stopServer();
		super.onDestroy();
	}
	
}
