/*
 * Downloads resource archives on its own thread and reports an integer result code through a
 * Handler. run needs mounted external storage and makes sure the shared UI package is unpacked. It
 * then walks DownloadDao entries for the current module, skips those already on disk, and
 * downloads and unpacks the first pending one. extractArchive unpacks a .tar.gz with every file
 * renamed to .dat and deletes the archive afterwards. postResult sets working, so the next
 * getInstance call builds a fresh instance, since a Thread can be started only once.
 */
package com.dorretec.media.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * @Description: 下载资源的类
 */
public class ResourceDownloader extends Thread {

	public static ResourceDownloader instance = null;

	public boolean working;
	/**
	 * Guards startDownload, because a second Thread.start on the same object throws
	 * IllegalThreadStateException.
	 */
	public boolean started;

	public boolean force;

	Context context;
	DownloadListener listener = null;
	
	public ResourceDownloader(Context context){
		this.context = context;
		// new Handler() binds to the constructing thread's Looper, so this must be built on a
		// thread that has one; posted results run there.
		this.handler = new Handler();
	}
	
	public static ResourceDownloader getInstance(Context context) {
		// 已有实例且已回调过结果时，重新创建
		if (instance == null || instance.working) {
			instance = new ResourceDownloader(context);
		}
		return instance;
	}
	
	public static String toDatName(String path){
		// Keeps the text before the first dot, e.g. voice1.png becomes voice1.dat and a.b.png
		// becomes a.dat; a name without a dot makes substring throw.
		return path.substring(0,path.indexOf(".")) + ".dat";
	}

	private static File resolveInside(String baseDir, String name) throws IOException {
		File base = new File(baseDir);
		File f = new File(baseDir, name);
		String basePath = base.getCanonicalPath();
		String filePath = f.getCanonicalPath();
		// The canonical path must equal baseDir or start with it plus a separator, so a sibling
		// such as ui2 does not pass as lying inside ui.
		if (!filePath.equals(basePath) && !filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new IOException("Entry outside target directory: " + name);
		}
		return f;
	}
	
	/**
	 * 解压.tar.gz包的方法，成功后删除压缩包
	 */
	public static boolean extractArchive(String archivePath, String targetDir) {
		boolean extracted = true;
		CompressorInputStream input = null;
		TarArchiveInputStream reader = null;
		try {
		    File file = new File(archivePath);
			FileInputStream fis = new FileInputStream(file);
			// The true argument makes the gzip stream read concatenated members instead of
			// stopping after the first.
			input = new GzipCompressorInputStream(fis,true);
			reader = new TarArchiveInputStream(input);
			TarArchiveEntry entry = reader.getNextEntry();
			while (entry != null) {
				File entryFile = resolveInside(targetDir, entry.getName());
				entryFile.getParentFile().mkdirs();
				if (!entry.isDirectory()) {
					// Contents go to the .dat name, not the entry's own name; IOUtils.copy stops
					// at the current entry's end because the tar stream reports end of data there.
					try (OutputStream out = new FileOutputStream(resolveInside(targetDir,toDatName(entry.getName())))) {
						IOUtils.copy(reader, out);
					}
				} else {
					entryFile.mkdir();
				}
				entry = reader.getNextEntry();
			}
			// Reached only after every entry is written, so a failed run keeps the archive for the
			// next attempt.
			if(file.exists()){
				file.delete();
			}
		} catch (Exception ex) {
			// Any failure, including a rejected or dotless entry name, yields false; files already
			// written stay.
			ex.printStackTrace();
			extracted = false;
		}finally{
			if(input!=null){
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(reader!=null){
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return extracted;
	}

	public void setListener(Context context,DownloadListener listener){
		  this.context = context;
		  this.listener = listener;
	}
	private Handler handler;
	public void postResult(Context context,final DownloadItem item,final int msg){
		working = true;
		// Code 3 is also sent to StatsReporter, using this.context rather than the argument.
		if(msg==3){
			StatsReporter.report(this.context,item);
		}
		if(handler!=null){
			handler.post(new ResultRunnable(this,item,msg));
		}
	}
	
	public void downloadOverWifi(DownloadItem d){
		// Only items with wifiOnly == 1 are fetched, and only over an active network that NetUtil
		// reports as wifi.
		if (d.wifiOnly == 1 && ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null) {
			String curnet = NetUtil.getNetworkType(context);
			if ("wifi".equalsIgnoreCase(curnet)) {
				NetUtil.download(context, d, handler, true);
			}
		}
	}
	
	public void startDownload(boolean force) {
		if(!started){
			this.force = force;
			String[] idStr = ChannelInfo.getIds(context);
			Log.d("media__log", "cooId:" + idStr[0]);
			Log.d("media__log", "channelId:" + idStr[1]);
			if (100061 != ChannelInfo.getProjectId(context))
			  Log.d("media__log", "projectId:" + ChannelInfo.getProjectId(context));
			this.start();
			started = true;
		}
	}

	/**
	 * 下载资源，并且解压到指定目录下
	 */
	public boolean ensureDownloaded(String downloadURL,String path,String fileName) {
		// The markers are built by plain concatenation, so path must end with a separator; when
		// both dt and ic exist nothing is fetched.
		File dataFile = new File(path + "dt");
		File icFile = new File (path + "ic");
		if(dataFile.exists() && icFile.exists()){
			return true;
		}
		// extractArchive deletes the archive on success, so a present archive means extraction has
		// not yet succeeded and only that step is retried.
		boolean isDownloaded = new File(path + fileName).exists();
		if (!isDownloaded) {
			Downloader dc = Downloader.getInstance();
			boolean result = dc.download(downloadURL, FileUtil.tempFile(path + fileName + ".tmp"),
					FileUtil.targetFile(context,path, fileName));
			if (!result) {
				return false;
			}
		}
		return extractArchive(path + fileName, path);
	}
	
	public boolean downloadPackage(String downloadURL,String targetFileName){
		String path = Environment.getExternalStorageDirectory() + "/" + Config.baseDir+"ui/";
		File targetDir = new File(path+targetFileName);
		if (targetDir.exists() && targetDir.isDirectory()) {
			File closeFile = new File(path+targetFileName + "/close.dat");
			File downloadFile = new File(path+targetFileName + "/download.dat");
			File moreFile = new File(path+targetFileName + "/more.dat");
			File voice1file = new File(path+targetFileName + "/voice1.dat");
			File voice2file = new File(path+targetFileName + "/voice2.dat");
			File processFile = new File(path+targetFileName + "/process.dat");
			File tra_closeFile = new File(path+targetFileName + "/tra_close.dat");
			File tra_voice1file = new File(path+targetFileName + "/tra_voice1.dat");
			File tra_voice2file = new File(path+targetFileName + "/tra_voice2.dat");
			// If any of the nine .dat files is missing, the whole package is downloaded and
			// extracted again.
			if (closeFile.exists() && downloadFile.exists()
					&& moreFile.exists() && voice1file.exists()
					&& voice2file.exists() && processFile.exists()
					&& tra_closeFile.exists() && tra_voice1file.exists()
					&& tra_voice2file.exists()) {
				return true;
			}
		}
		Downloader dc = Downloader.getInstance();
		boolean result = dc.download(downloadURL, FileUtil.tempFile(path + targetFileName + ".tar.gz.tmp"),
				FileUtil.targetFile(context,path, targetFileName + ".tar.gz"));
		if (result) {
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			return extractArchive(path + targetFileName+ ".tar.gz", path + targetFileName);
		}
		return false;
	}
	
	@Override
	public void run(){
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			Log.d("media__log", "sdcard state erro");
			postResult(context,null,4);
			return;
		}
		try{
			boolean result = downloadPackage(Config.uiUrl, Config.uiName);
			if (!result) {
				Log.d("media__log", "tag 1 ");
				postResult(context,null,4);
				return;
			}
			
			if (FileUtil.needsRepair(context)) {
				FileUtil.repairFiles(context);
				FileUtil.repairDirs(context);
			}
			
			PrefStore.prepare(context,0);
			String moduleName = PrefStore.getModuleName(context,0);
			// Starts from id -1; the loop below passes each previous id, so entries are visited in
			// turn until one is null, not status 1, or not yet on disk.
			DownloadItem item = DownloadDao.getInstance(context).findNext(moduleName,0,-1);
			// 跳过已经下载过的条目
			while(item != null && item.status == 1 && FileUtil.isDownloaded(context,item.resName,item.id)){
				item = DownloadDao.getInstance(context).findNext(moduleName,0,item.id);
			}
			
			// A null item or one with another status ends the run with code 4, passing the item
			// along even if null.
			if (item == null || item.status!=1) {
				Log.d("media__log", "tag 3 ");
				postResult(context,item,4);
				return;
			}
			
			// For item id 7 with subDir img this is the storage root, /, Config.baseDir, then
			// 7/img/, ending in / as ensureDownloaded requires.
			String path = Environment.getExternalStorageDirectory() + "/" + Config.baseDir+item.id+"/"+item.subDir+"/";
			final String name = FileUtil.fileNameFromUrl(item.downloadUrl);
			
			boolean isDownloaded = ensureDownloaded(item.downloadUrl, path, name);
			if (!isDownloaded) {
				Log.d("media__log", "tag 2 ");
				postResult(context,null,4);
				return;
			}
			// Code 3 is posted before downloadOverWifi starts.
			postResult(context,item,3);
			
			downloadOverWifi(item);

		}catch(Exception ex){
			ex.printStackTrace();
			postResult(context,null, 4);
		}
	}
	
}
