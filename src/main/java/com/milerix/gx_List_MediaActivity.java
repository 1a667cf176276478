/*
 * Lists the video files, or images when a subclass's Type() returns 1, that sit directly in
 * external storage's DCIM folder, grouped under each file's last-modified day. group holds the day
 * strings, and child holds one file list per group at the same index. FileAdapter shows both
 * lists, every group is expanded, and group clicks are consumed so none collapse. Tapping a row
 * opens the file in a viewer app, a long press asks before deleting the file from the list and the
 * disk, and Back returns to gx_Select_ListActivity.
 */
package com.milerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvaVik.FileAdapter;
import com.smart_fly.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/*********************************************************************************************
 *
 *说明：
 *      媒体列表
 *
 *
 *********************************************************************************************/
public class gx_List_MediaActivity extends Activity{
	 private Date DT;
	 public final static int MENU_ADD		= Menu.FIRST;
	 public final static int MENU_DELETE	= Menu.FIRST + 1;
	 ExpandableListView expandList;
	 Activity activity;
	 FileAdapter adapter = null;
	 private TextView notice = null;
	
	 List<String> group;
	 List<List<File>> child;
	 /**
	  * Scratch reference that ChildAdd and ChildDelete set to the list the adapter returns for one
	  * group.
	  */
	 List<File> temp;
	 // 2: videos; gx_List_PhotoActivity returns 1 for photos (filter, row image, viewer type).
	 protected int Type() {
	  return 2;
	 }
	 public void initialData() {
	  group = new ArrayList<String>();
	  child = new ArrayList<List<File>>();
	 }
	 /**
	  * Starts a new group by appending the title and a one-file list at the same index, which
	  * keeps group and child aligned.
	  */
	 public void addInfo(String title, File filepath) {
	  group.add(title);
	  List<File> item = new ArrayList<File>();
	  item.add(filepath);
	  child.add(item);
	 }
	 /**
	  * A file already in item is skipped; otherwise it is added, and item is appended to child
	  * unless child already holds it.
	  */
	 public void addInfo(File filepath,List<File> item) {
	  if(item.indexOf(filepath)==-1){
		  item.add(filepath);
		  if(child.indexOf(item)==-1)
		  child.add(item);
	  }
	 }
	 private void ChildAdd(int grouplocation,File filepath)
	 {
			 // Takes the group's list from adapter rather than child, so adapter must be the one
			 // built over the current group and child lists.
			 temp = adapter.GetTmp(grouplocation);
			 group.set(grouplocation, group.get(grouplocation));
			 addInfo(filepath, temp);
	 }
	 private void ChildDelete(int grouplocation,int childlocation)
	 {
		 temp = adapter.GetTmp(grouplocation);
		 group.set(grouplocation, group.get(grouplocation));
		 // childlocation must be a valid index in this group's list. If the list empties, the
		 // group and its child entry are removed together so the indexes stay aligned. With no
		 // groups left, the "No File!" toast and notice are shown.
		 temp.remove(childlocation);
		 if(temp.size()==0){
			group.remove(grouplocation);
			child.remove(grouplocation);
			if(group.size()==0&&child.size()==0){
				Toast.makeText(getApplicationContext(), "No File!", 2000).show();
				notice.setVisibility(View.VISIBLE);
			}
		 }
		 else if(child.indexOf(temp)==-1){
			 child.add(temp);
		 }
		 adapter.notifyDataSetChanged();
		 
	 }
	 
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  setContentView(R.layout.gx_list_media);  //加载显示界面
	  activity = this;
	  notice = (TextView)this.findViewById(R.id.mnotice);
	  expandList = (ExpandableListView)findViewById(R.id.LMedia);
	  expandList.setGroupIndicator(null);  //设置group不显示指示图标
	  expandList.setOnGroupClickListener(new GroupClicked());  //组监听器注册
	  expandList.setOnChildClickListener(new ChildClicked());     //子列表项监听器注册
	  expandList.setOnItemLongClickListener(new ItemLongClicked());
	  initialData();      //expandListView的数据
	  // This adapter is built over empty lists, and initData replaces it once files are found.
	  adapter = new FileAdapter(this,group,child,Type());    //定制expandListView的适配器
	  expandList.setAdapter(adapter);   //绑定adapter
	  initView();    
	  // Counted before any group is expanded, so count equals the number of groups and each one is
	  // expanded.
	  int count = expandList.getCount();
	  
	  for (int i = 0; i < count; i++) {
	   expandList.expandGroup(i);
	   
	  }
	 }
	 private class ItemLongClicked implements AdapterView.OnItemLongClickListener
	 {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				int childlocation;    //删除的是那个子
				int grouplocation;
				childlocation = adapter.Lw_Get_Child(arg1);
				grouplocation = adapter.Lw_Get_Group(arg1);
				// A result of -1 from Lw_Get_Child shows no dialog. Returning true consumes the
				// long click, so the row's click does not open the file as well.
				if(childlocation!=-1)
				{
					Delete_Dialog(childlocation,grouplocation);
				}

				return true;
				}
	 }
	 
	 private void Delete_Dialog(final int childlocation,final int grouplocation)
	 {
		 final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(gx_List_MediaActivity.this); 
	        alertBuilder.setTitle("提示！").setMessage("删除文件！");  
	        alertBuilder
	          .setNeutralButton("确定", new DialogInterface.OnClickListener() {   
	             public void onClick(DialogInterface dialog, int which) {  
	            	 // The File is fetched before ChildDelete removes it, because afterwards that
	            	 // index points at another file or at none. Only then is the file deleted from
	            	 // storage.
	            	 File file=(File)adapter.getChild(grouplocation,childlocation);
	            	 ChildDelete(grouplocation,childlocation);
	            	 file.delete(); 
	            	 adapter.notifyDataSetChanged();
	                }   
	            }) .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int which) {  
	                	dialog.dismiss();  
	                 } 
	               });
	         AlertDialog alert = alertBuilder.create();  
	       alert.show();
	 }
	 

	 
	 private void initView() {
	  final File sdcardDir = Environment.getExternalStorageDirectory();  
	  File fpath = new File(sdcardDir.getPath()+"/DCIM/"); 

	  initData(fpath);
	 }
	 
	 /**
	  * Runs command in a shell started with su by writing the command and then exit to the shell's
	  * input and waiting for it to end. Returns false if starting or writing throws, and true
	  * otherwise, whatever the command's exit status.
	  */
	 public static boolean RootCommand(String command){
		    Process process = null;
	        DataOutputStream os = null;
	        try { 
	            process = Runtime.getRuntime().exec("su");
	            os = new DataOutputStream(process.getOutputStream());
	            os.writeBytes(command + "\n");
	            os.writeBytes("exit\n");
	            os.flush();
	            process.waitFor();
	        } catch (Exception e) {
	            return false;
	        } finally {
	            try {
	                if (os != null) {
	                    os.close();
	                }
	                process.destroy();
	            
	            } catch (Exception e) {
	            	 e.printStackTrace();
	            }
	        }
	        return true;
	 }
	 
	 /**
	  * 获取指定目录下的所有视频文件
	  */
	 private void initData(File file) {
	  // Accepts only plain files. The path is lowercased, so extensions match in any case. Type 1
	  // keeps .png and .jpg, and any other type keeps the listed video extensions.
	  FileFilter fl = new FileFilter() {
		     public boolean accept(File file) {
			      if (file.isFile()&&(Type()==1?(file.getAbsolutePath().toLowerCase().endsWith(".png")||file.getAbsolutePath().toLowerCase().endsWith(".jpg")):file.getAbsolutePath().toLowerCase().endsWith(".avi")||file.getAbsolutePath().toLowerCase().endsWith(".m4v")||file.getAbsolutePath().toLowerCase().endsWith(".m4u")||file.getAbsolutePath().toLowerCase().endsWith(".mpe")||file.getAbsolutePath().toLowerCase().endsWith(".mpeg")||file.getAbsolutePath().toLowerCase().endsWith(".mpg")||file.getAbsolutePath().toLowerCase().endsWith(".3gp")||file.getAbsolutePath().toLowerCase().endsWith(".mpg4")||file.getAbsolutePath().toLowerCase().endsWith(".mp4")))
			      return true;
			 
			      return false;
		          }
		         };

	  // listFiles returns null if the folder is missing or unreadable, and the check below treats
	  // that like an empty folder. Subfolders are not searched.
	  File[] files = file.listFiles(fl);
	  if (null != files && files.length > 0) {
	   for (File f : files) {
		   // java.sql.Date prints as yyyy-mm-dd, so files from the same day share a group, and the
		   // first file of each day starts that group.
		   String date=new Date(f.lastModified()).toString();
			  if(group.indexOf(date)==-1){
				  addInfo(date, f); 
			  }
	   }
	   // The second pass needs an adapter over the filled lists, because ChildAdd reads each
	   // group's list through it. Example: with a and b on one day and c on another, the first
	   // pass gives groups [day1, day2]. In the pass below, b joins day1, while a and c are
	   // skipped because they are already present.
	   adapter = new FileAdapter(this,group,child,Type());    //定制expandListView的适配器
	   expandList.setAdapter(adapter);
	   for (File f : files) {
		   String date=new Date(f.lastModified()).toString();
		   for(int i=0;i<group.size();i++){
				if(date.equals(group.get(i))){
					ChildAdd(i,f);
				}
		   }
	   }
	  }
	  // With no matching files both lists stay empty, and the notice is shown.
	  if(group.size()==0&&child.size()==0)
	  {
		  notice.setVisibility(View.VISIBLE);
	  }

	 }
	 
	 /**
	  * 打开指定文件
	  */
	 private void openFile(File file) {
	  Intent it = new Intent(Intent.ACTION_VIEW);
	  Uri uri = Uri.fromFile(file);
	  it.setDataAndType(uri, Type()==1?"image/*":"video/*");
	  startActivity(it);
	 }
	 
	 /**
	  * 列表组的响应函数
	  */
	 private class GroupClicked implements ExpandableListView.OnGroupClickListener {
	  @Override
	  public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2,
	    long arg3) {
	   // Returning true consumes the click, so expanded groups cannot be collapsed.
	   return true;
	  }
	 }
	 
	 
	 /**
	  * group列表下面的子列表的响应函数
	  * 
	  */
	 private class ChildClicked implements ExpandableListView.OnChildClickListener {
	  @Override
	  public boolean onChildClick(ExpandableListView parent, View v,
	    int groupPosition, int childPosition, long id) {
	   File file = (File) adapter.getChild(groupPosition, childPosition);
	   // An unreadable file only shows a permission dialog. A folder is listed by initData, and
	   // anything else is opened.
	   if (!file.canRead()) {
	    new AlertDialog.Builder(gx_List_MediaActivity.this).setTitle("提示")
	      .setMessage("权限不足").setPositiveButton(android.R.string.ok,
	        new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog,
	           int which) {
	         }
	        }).show();
	   } else {
	    if (file.isDirectory()) {
	     initData(file);
	    } else {
	     openFile(file);
	    }
	   }
	   return false;
	  }
	 }
	     public boolean onKeyDown(int keyCode, KeyEvent event){
	  	       // Back finishes this screen, opens gx_Select_ListActivity, and still passes the key
	  	       // to super.
	  	       if(keyCode== KeyEvent.KEYCODE_BACK){
	  		        StartIntent(gx_List_MediaActivity.this,gx_Select_ListActivity.class);

	  	       }

	  	       return super.onKeyDown(keyCode, event);
	  		}
 	 private void StartIntent(Context packageContext, Class<?> cls){
		    finish();

			  	Intent i = new Intent(packageContext, cls);
		  		startActivity(i);

	  }
}
