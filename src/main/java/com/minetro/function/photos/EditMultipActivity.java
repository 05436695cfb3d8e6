/*
 * Lets the user write or edit a picture story: a text description, a date, and a grid of up to
 * nine pictures followed by an empty "add" tile. The caller sets the mode through the intent extra
 * story_action ("add_story", "edit_story" or "insert_story"), and onCreate uses it to pick the
 * allowed date window. Grid taps open the picture picker or the single-picture editor, and their
 * results come back through onActivityResult into imageArr and changeArr. Save works out a
 * timestamp, stamps every picture's state in uploadPicture, and then either uploads a multipart
 * request or stores the pictures locally when there is no network. Upload results go to mHandler,
 * which updates the local gallery database, prefetches thumbnails and refreshes the gallery from
 * the server; message 444 finishes the screen after a delay.
 */
package com.minetro.function.photos;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.R;
import com.minetro.blcomm.BlJSON;
import com.minetro.constant.BolaawApplication;
import com.minetro.constant.Const;
import com.minetro.function.syspermission.PermissionActivity;
import com.minetro.function.syspermission.PermissionUtil;
import com.minetro.main.BaseActivity;
import com.minetro.main.UserManager;
import com.minetro.main.dao.GalleryDAO;
import com.minetro.main.dao.UserDAO;
import com.minetro.main.model.Event;
import com.minetro.main.model.Gallery;
import com.minetro.main.model.User;
import com.minetro.service.CalawaService;
import com.minetro.thread.ThreadManager;
import com.minetro.util.DateUtil;
import com.minetro.util.EmojiFilter;
import com.minetro.util.ImageUtils;
import com.minetro.util.NetUtil;
import com.minetro.util.ToastUtil;
import com.minetro.util.Utils;
import com.minetro.util.XFileUpload;
import com.minetro.util.wheel.impl.ChoiceDate;
import com.minetro.view.InfoItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds two lists. imageArr backs the grid: every picture, plus one empty Gallery placeholder at
 * the end whenever there are fewer than nine. changeArr holds only pictures that were newly picked
 * or edited here, and in edit mode it is the only list uploaded.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class EditMultipActivity extends BaseActivity{

	private ImageView img_back;
	private EditText etContent;
	private ImageAdapter imageAdapter;
	private TextView tvSend;
	private GridView gridView;
	private ProgressDialog mPbSubmit = null;
	private InfoItemView insertDateView;
	/**
	 * When this intent extra is "photo", the request also carries photo_type and title.
	 */
	private String type = "";
	private String photo_from = "";
	private String story_action = "add_story";
	private int photo_type = 0;
	private String title = "";
	private String content = "";
	private String time = "";
	private String photo_id = "";
	/**
	 * Comma-terminated list of the server file paths of removed pictures, for example
	 * "a.jpg,b.jpg,". The trailing comma is dropped when the list is sent.
	 */
	private String del_filePaths = "";	
	private int inc = 0;
	private DisplayImageOptions options;
	private ArrayList<Gallery> imageArr;
	private ArrayList<Gallery> changeArr;
	private boolean insert_story;
	/**
	 * lastStr is the last accepted text. isText set to false marks the next text change as the
	 * restore made by the watcher itself, so that change is not checked again.
	 */
	private String lastStr = "";
	private boolean isText=true;
    /**
     * begin_time and end_time bound the selectable date, and show_time is the date shown first.
     * All three are set in onCreate according to story_action.
     */
    private long begin_time;
	private long end_time;
	private long show_time;
    private TextView tvTitle;

	
	/**
	 * Reached from the worker thread started for message 444. It tells listeners which story time
	 * changed, hides the spinner and closes the screen.
	 */
	private void storyUpOver(){
		EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY", time));				
		closeDialog();
		finish();
	}	
	/**
	 * Any exception from dismiss is printed and ignored, so the finish() that follows each call
	 * still runs.
	 */
	private void closeDialog()
	{
		if(mPbSubmit != null)
		{
			try
			{
				mPbSubmit.dismiss();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created as a field of the activity with the default looper, so messages are handled on the
	 * main thread. 0 means the server accepted the save (obj is the raw JSON), 1 means the save
	 * failed or was stored offline, and 2 means a network error. Any other unlisted code just
	 * hides the spinner.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{			
			case 0:
				BlJSON blJson = new BlJSON(msg.obj.toString());
				String type = blJson.getString("type");	
				String bTitle = blJson.getString("title");					
				String photo_ids = blJson.getString("photo_ids");
				final String filePaths = blJson.getString("filePaths");
				// photo_ids and filePaths are parallel comma lists read by the same index, so
				// filePaths needs at least as many entries as photo_ids.
				if(!photo_ids.equals("")){
				    final String[] photo_idArr = photo_ids.split(",");
				    final String[] filePathArr = filePaths.split(",");
				    // Each uploaded picture is loaded synchronously at 150x150 on a pool thread
				    // only to fill the image loader's cache. The bitmaps are discarded.
				    ThreadManager.getLongPool().execute(new Runnable() {
					    public void run() {
							for(int i=0;i<photo_idArr.length;i++){										
								ImageSize imageSize = new ImageSize(150, 150, 0);									
								String photoPath = "http://app.photostory.example/images" +filePathArr[i];
								ImageLoader.getInstance().loadImageSync(photoPath,imageSize,BolaawApplication.ChatImgOptions());					
							}
							
						}
					});
				}
				
					
				
				// For a new story, the events carry the file paths and the description joined by
				// Const.MARK. photo_type 1 selects the "inside" event and any other value the
				// "center" event.
				if(type.equals("saveFile")){
					User user = UserDAO.getInstance().findByUsername(CalawaService.USER_NAME);
					if(user!=null){
						if(photo_type==1){
							EventBus.getDefault().post(new Event("action_upload_inside_pic_to_msg",filePaths + Const.MARK + etContent.getText().toString()));						
						}else{
							EventBus.getDefault().post(new Event("action_upload_pic_to_center_msg",filePaths + Const.MARK + etContent.getText().toString()));								
						}
					}
					
				}
				
				// For an edit, the local row gets the new title, content and time, rows for
				// deleted paths are removed, and cached copies of edited paths are evicted so the
				// new versions load.
				if(type.equals("editFile")){
					String bContent = blJson.getString("content");						
					String bTime = blJson.getString("time");
					GalleryDAO.getInstance().updateTitleAndContent(CalawaService.USER_NAME, photo_id, bTitle, bContent, bTime);					
					String del_filePaths = blJson.getString("del_filePaths");
					if(del_filePaths.length()>0){
						String[] delArr = del_filePaths.split(",");
						for(String path:delArr){
						    GalleryDAO.getInstance().delPhotoForFilePath(path);						
						}
					}
					String edit_filePaths = blJson.getString("edit_filePaths");
					if(edit_filePaths.length()>0){
						String[] editArr = edit_filePaths.split(",");
						for(String path:editArr){
							ImageUtils.delFormCache("http://app.photostory.example/images" + path);	
						}
					}
					
				}

				// Runs for both save types and hands mHandler to the gallery refresh, so its reply
				// arrives as a message here.
				ThreadManager.getLongPool().execute(new Runnable() {
					public void run() {
						UserManager.getInstance().getGalleryFromServer(CalawaService.USER_NAME, mHandler,true);													
					}
				});	
			    break;
			case 1:
				ToastUtil.toast(Utils.getAppString("toast_save_failed"));
				closeDialog();
				// Result code 2001 tells the caller that the save did not reach the server.
				setResult(2001);
				finish();
				break;
			case 2:
				closeDialog();
				ToastUtil.toast(Utils.getAppString("toast_network_anomaly"));
				finish();
				break;
			case 444:
				if(imageArr.size()>1){
					ToastUtil.showLongToast(Utils.getContext(),
							Utils.getAppString("toast_wait_will_complete"));							    
				}
				// Wait longer the more pictures there are before finishing
				Thread  mThread = new Thread()  {
					public void run() {
						super.run();		
						// Delay in seconds by imageArr size: 2 gives 2, 3 to 5 give 4, 6 to 8 give
						// 5, 9 gives 6, and any other size gives 0. For example, four entries
						// sleep 4000 ms before storyUpOver.
						int dd=0;
			    		if(imageArr.size()==2){
			    			dd=2;
			    		}
			            if(imageArr.size()>2 && imageArr.size()<6){
			            	dd=4;
			    		}
			            if(imageArr.size()>5 && imageArr.size()<9){
			            	dd=5;
			    		}
			            if(imageArr.size()==9){
			            	dd=6;
			    		}		
			    		
						try {
							Thread.sleep(dd*1000);			
							storyUpOver();
						} catch (InterruptedException e) {
							e.printStackTrace();															
						}
					}
				};
				mThread.start();							    
				break;
			default:
				closeDialog();
				break;
			}
		}
	};
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multip_image_grid);
		initProgressBar();
		
		// story_action is compared with equals below, so the intent must supply it.
		story_action = getIntent().getStringExtra("story_action");		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tvSend  = (TextView) findViewById(R.id.tv_send);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		if (story_action.equals("add_story")) {
			tvTitle.setText(Utils.getAppString("add_bolaaw_story"));
		}
		if (story_action.equals("edit_story")) {
			tvTitle.setText(Utils.getAppString("edit_bolaaw_story"));
		}
		if (story_action.equals("insert_story")) {
			tvTitle.setText(Utils.getAppString("insert_bolaaw_story"));
		}		
		
		etContent = (EditText)this.findViewById(R.id.et_content);
		etContent.setVisibility(View.VISIBLE);
		// EmojiFilter.checkEmoji returning true accepts the text. On rejection the last accepted
		// text is restored with the cursor at its end. That setText fires onTextChanged again,
		// where the else branch only resets isText.
		etContent.addTextChangedListener(new TextWatcher() {
			@Override			
			public void onTextChanged(CharSequence str, int start, int before, int count) {
				String currStr = str.toString();
				if(isText){
					if(EmojiFilter.checkEmoji(currStr)){
						isText=true;
						lastStr = currStr;
					}else{
						isText = false;
						ToastUtil.toast(Utils.getAppString("chick_emoji"));
						etContent.setText(lastStr);
						etContent.setSelection(lastStr.length());                                
					}
				}else{
					isText=true;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});	

		tvSend.setText(Utils.getAppString("save"));
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A size of 1 means only the placeholder is present, because a placeholder is
				// added whenever there are fewer than nine entries, so one real picture already
				// gives a size of 2.
				if(etContent.getText().toString().equals("")){
					Toast.makeText(EditMultipActivity.this, Utils.getAppString("content_is_null"), Toast.LENGTH_SHORT).show();
				}else if(imageArr.size()==1){
					Toast.makeText(EditMultipActivity.this, Utils.getAppString("not_select_picture"), Toast.LENGTH_SHORT).show();
				}else{
				mPbSubmit.show();	
				tvSend.setEnabled(false);
					
				String insertDate = insertDateView.getValue();
		        // The shown date string is converted back to a timestamp in the same "yyyy-MM-dd
		        // HH:mm:ss" format the date view is filled with.
		        long insert_time = Long.parseLong(DateUtil.date2TimeStamp(insertDate, "yyyy-MM-dd HH:mm:ss"));
				if(!story_action.equals("edit_story")){
					// Placeholder tiles, which have neither a disk path nor a file path, are
					// removed before upload.
					Iterator<Gallery> iterator = imageArr.iterator();
					while(iterator.hasNext()){
						Gallery item = iterator.next();
						if(item.diskPath.equals("") && item.filePath.equals("")){
							iterator.remove();
						}
					}
					if(story_action.equals("add_story")){
						time =  String.valueOf(insert_time + 1);
					}	
					
					// The chosen time is clamped inside the window. With begin 5000 and end 9000,
					// 4000 becomes 6001, 9500 becomes 8001, and 7000 becomes 7001.
					if(story_action.equals("insert_story")){
						if(insert_time<begin_time){
							time = String.valueOf(begin_time + 1001);
						}else if(insert_time>end_time){
							time = String.valueOf(end_time - 999);
						}else{
							time =  String.valueOf(insert_time + 1);
						}
					}
					
					uploadPicture(imageArr);	
				}else{
					// In edit mode only changeArr is uploaded, but uploadPicture still stamps
					// every entry of imageArr.
					time =  String.valueOf(insert_time + 1);
					uploadPicture(changeArr);	
				}
				
				}
			}
		});

		type = getIntent().getStringExtra("type");
		// photo_type must arrive as a numeric string, or parseInt throws. In edit mode it is then
		// replaced by the story's own value.
		photo_type = Integer.parseInt(getIntent().getStringExtra("photo_type"));		
		ArrayList<Gallery> dataList =  getIntent().getParcelableArrayListExtra("dataList");
				
		
		imageArr = new ArrayList<Gallery>();
		changeArr = new ArrayList<Gallery>();
	
		if (dataList != null) {
			imageArr.addAll(dataList);	
		}	
			
		if(story_action.equals("edit_story")){
			// In edit mode dataList must be present and non-empty. Its last element supplies the
			// story's content, title, time, id and type.
			Gallery gallery = dataList.get(dataList.size()-1);
			content = gallery.content;	
			etContent.setText(content);
			title = gallery.title;
			time = gallery.time;
			photo_id = gallery.photo_id;
			photo_type = gallery.photo_type;
			// A leading "00" is cut from the stored time, so "001234" becomes "1234". The value
			// "0" is skipped because it has no such prefix to cut.
			if(!time.equals("0") && time.substring(0, 2).equals("00")){
				time = time.substring(2);
			}
			show_time = Long.parseLong(time);	
			begin_time = 10000L;
			end_time = Const.getNowTime();
		}else{
			if(story_action.equals("add_story")){
				begin_time = 10000L;
				end_time = Const.getNowTime();				
				show_time = end_time;				
			}			
            if(story_action.equals("insert_story")){
            	// The insertion window comes from the caller, defaulting to 0 when an extra is
            	// missing. The date starts at the window's end.
            	begin_time = getIntent().getLongExtra("begin_time", 0);
				end_time = getIntent().getLongExtra("end_time", 0);
				show_time = end_time;				
			}
		}	
		
		insertDateView = (InfoItemView) findViewById(R.id.insert_date);
		insertDateView.setVisibility(View.VISIBLE);
		insertDateView.setValue(Utils.longTimeToDateStr(show_time));
		insertDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is limited to [begin_time, end_time] and opens at the date currently
				// shown. Confirming writes the chosen string back to the view.
				ChoiceDate cb = new ChoiceDate(EditMultipActivity.this, begin_time, end_time,
						Long.parseLong(DateUtil.date2TimeStamp(insertDateView.getValue(), "yyyy-MM-dd HH:mm:ss")),
						true);
				cb.setOnButtonClickListener(new ChoiceDate.OnButtonClickListener() {
					
					@Override
					public void onConfirm(String content) {
						insertDateView.setValue(content);
					}
				});
				cb.openDialog();
			}
		});
		
		
		// Appends the "add" tile unless nine pictures are already present.
		if (imageArr.size() <9) {
			imageArr.add(new Gallery());
		}
		initGallery();
	}
	
	private void initGallery(){
		imageAdapter = new ImageAdapter(this, imageArr);
		gridView = (GridView) findViewById(R.id.gridview);
		int screenWight = Utils.getScreenWight(this);
		// The column width is a quarter of the screen width, while getView sizes each tile to a
		// third of it.
		int length = screenWight/4;
		gridView.setColumnWidth(length);
		gridView.setAdapter(imageAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Picker result: the placeholder is removed, new pictures are appended to both lists, and
		// a placeholder is added again while under nine. For example, three pictures plus the
		// placeholder, with two picked, end as five plus a placeholder.
		case 6001:
			if (resultCode == 7001) {
				imageArr.remove(imageArr.size()-1);						
				ArrayList<Gallery> tmpArr =  data.getParcelableArrayListExtra("dataList");
				imageArr.addAll(tmpArr);
				changeArr.addAll(tmpArr);
				if (imageArr.size() <9) {
					imageArr.add(new Gallery());
				}
				imageAdapter.notifyDataSetChanged();
			}
			break;
		case 6003:
			if (resultCode == 7002) {
				Gallery mGallery = data.getParcelableExtra("gallery");
				// position was stored on the Gallery before EditPhotoActivity was started, so the
				// edited copy replaces the same tile, in changeArr too.
				changeArr.remove(imageArr.set(mGallery.position,mGallery));
				changeArr.add(mGallery);
				// Repaints only the edited tile rather than reloading the whole grid.
				setBitmap(mGallery);
			}
			break;
		default:
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setBitmap(Gallery mGallery){
		Bitmap bitmap = null;
		if (mGallery.filePath.equals("") && mGallery.diskPath.equals("")) {
			bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.add_picture_tile);
		}else{
			if(!mGallery.filePath.equals("")){
				bitmap = ImageLoader.getInstance().loadImageSync("http://app.photostory.example/images" +mGallery.filePath);
			}
			if(!mGallery.diskPath.equals("")){
				bitmap = ImageLoader.getInstance().loadImageSync("file://" + mGallery.diskPath);			
			}
		}
		
	    ImageView imgView = (ImageView) gridView.getChildAt(mGallery.position - gridView.getFirstVisiblePosition()).findViewById(R.id.imageView1);
		Matrix matrix = new Matrix();
		matrix.postRotate(mGallery.angle);
	    matrix.postScale(mGallery.mirrorX,mGallery.mirrorY);	
   	    Bitmap mBitmap = Bitmap.createBitmap(bitmap,
   			0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// A load the grid started for this tile must not replace the edited picture.
		ImageLoader.getInstance().cancelDisplayTask(imgView);
		imgView.setImageBitmap(mBitmap);
	}	
	
	/**
	 * Created in onCreate before any click handler can call show(). It is not cancelable, so the
	 * spinner stays until closeDialog.
	 */
	private void initProgressBar()
	{
		mPbSubmit = new ProgressDialog(this);
		mPbSubmit.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPbSubmit.setTitle(null);
		mPbSubmit.setMessage(Utils.getAppString("uploading"));
		mPbSubmit.setCancelable(false);
	}		

	
	/**
	 * Stamps each picture's state: 1 for a picture without photo_id, which gets the id localTitle
	 * plus index (for example localTitle 1000 at index 2 gives "10002"); 3 for an existing picture
	 * that is rotated or mirrored; 4 for an unchanged existing picture whose path occurs in
	 * del_filePaths; 2 otherwise.
	 */
	private void uploadPicture(ArrayList<Gallery> galleryList){
		content = etContent.getText().toString();
		if (!TextUtils.isEmpty(content)) {	

		    String localTitle = String.valueOf(System.currentTimeMillis());
		    for (int i = 0; i < imageArr.size(); i++) {
		        Gallery g = imageArr.get(i);
		        int state = 2;
		        if(galleryList.size()==0 && del_filePaths.equals("")){
		        	 state = 2;
		        }	
				if(g.filePath.equals("") && g.diskPath.equals("")){		
					imageArr.remove(i);
				}else{
				    if(g.photo_id.equals("")){
				        state = 1;									
						g.photo_id = localTitle +i;	
						// This checks the activity's photo_id. A new story titles its pictures
						// with localTitle, while an edited story keeps its own title.
						if(photo_id.equals("")){
							g.title = localTitle;									
						}else{
							g.title = title;
						}					    	
					}else{
						if(g.angle==0 && g.mirrorX==1 && g.mirrorY==1){
							// contains is a substring test on the whole comma list, not a match
							// against single entries.
							if(del_filePaths.contains(g.filePath)){
								state = 4;
							}
						}else{
							state = 3;
						}				        
				    }
				    
			    	g.state = state;
				    g.content = content;
				    g.time = time;
				    g.photo_type = photo_type;
				    g.username = CalawaService.USER_NAME;
					imageArr.set(i, g);
				}				                				
			}
		    
	        if(NetUtil.isNetConned()){
				Map<String, Object> argMap = new HashMap<String, Object>();
				argMap.put("content", content);
				// An empty title or the literal "null" is replaced with the current time in
				// milliseconds.
				if(type.equals("photo")){
					argMap.put("photo_type", photo_type);
					if(title.equals("") || title.equals("null")){
						title = String.valueOf(System.currentTimeMillis());
					}
					argMap.put("title", title);
				}
				// A known story id makes this an "editFile" request, otherwise "saveFile".
				// mHandler branches on the same type value echoed by the server.
				if(!photo_id.equals("")){
					argMap.put("type", "editFile");
					argMap.put("photo_id", photo_id);
					if(del_filePaths.length()>0){
						// drop the trailing comma
						argMap.put("del_filePaths", del_filePaths.substring(0,del_filePaths.length()-1));
					}	
				}else{
					argMap.put("type", "saveFile");
				}
				argMap.put("time", time);
				argMap.put("username", CalawaService.USER_NAME);
				
				XFileUpload.uploadMultipFile(new XFileUpload.XFileCallback() {
					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
						super.onCancelled(arg0);
						System.out.println("----EditMultipActivity--uploadPicture--onCancelled----");
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						super.onError(arg0, arg1);
						System.out.println("----EditMultipActivity--uploadPicture--onError----");
						
						Gallery g = imageArr.get(0);	
					    boolean haveOffline = GalleryDAO.getInstance().checkOfflineByTitle(g.title, g.diskPath);						
						if(!haveOffline){
							GalleryDAO.getInstance().save(imageArr);
						}
			            EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY", time));						
						mHandler.sendEmptyMessage(1);									
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						System.out.println("----EditMultipActivity--uploadPicture--onSuccess----");
						BlJSON blJson = new BlJSON(result);	
						// Only a true "result" forwards the raw response to message 0.
						if(blJson.getBoolean("result")){
							Message msg = mHandler.obtainMessage(0, result);
							mHandler.sendMessage(msg);							
						}else{
							// Refused by the server: the save failed.
							mHandler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFinished() {
						super.onFinished();
						System.out.println("----EditMultipActivity--uploadPicture--onFinished----");
					}
				}, type, argMap, galleryList);
			}
	        else{
				// With no network, this takes the same local-save path as onError, without
				// contacting the server.
				Gallery g = imageArr.get(0);	
				boolean haveOffline = GalleryDAO.getInstance().checkOfflineByTitle(g.title, g.diskPath);						
				if(!haveOffline){
					GalleryDAO.getInstance().save(imageArr);
				}
	            EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY", time));					
				mHandler.sendEmptyMessage(1);
			}				
		}else{
			ToastUtil.showShortToast(this, Utils.getAppString("please_fill_in_the_description"));
		}
	}	

	@Override
	protected void onStop() {
		// Stops pending image loads while the screen is hidden.
		ImageLoader.getInstance().stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The tiles whose loads onStop stopped are loaded again.
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * Collects the checked tiles from the adapter, then toasts and logs them.
	 */
	public void btnChoosePhotosClick(View v) {
		ArrayList<Gallery> selectedItems = imageAdapter.getCheckedItems();
		Toast.makeText(this, "Total photos selected: " + selectedItems.size(), Toast.LENGTH_SHORT).show();
		Log.d(EditMultipActivity.class.getSimpleName(), "Selected Items: " + selectedItems.toString());
	}

	/**
	 * getCount and getView read the activity's imageArr directly. mList is the same list passed in
	 * and is used only by getCheckedItems.
	 */
	public class ImageAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		Context mContext;
ArrayList<Gallery> mList;
SparseBooleanArray mSparseBooleanArray;

		public ImageAdapter(Context context, ArrayList<Gallery> imageList) {
mContext = context;
mInflater = LayoutInflater.from(mContext);
// Maps a position to its checked state. A missing position reads as false.
mSparseBooleanArray = new SparseBooleanArray();
mList = new ArrayList<Gallery>();
this.mList = imageList;

		}

public ArrayList<Gallery> getCheckedItems() {
	ArrayList<Gallery> mTempArry = new ArrayList<Gallery>();

	for(int i=0;i<mList.size();i++) {
		if(mSparseBooleanArray.get(i)) {
			mTempArry.add(mList.get(i));
		}
	}

	return mTempArry;
}

@Override
public int getCount() {
return imageArr.size();
}

@Override
public Object getItem(int position) {
return null;
}

@Override
public long getItemId(int position) {
return position;
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
// Rows are reused when convertView is given, so every view setting below is applied again on each
// call.
if(convertView==null)
	convertView = mInflater.inflate(R.layout.row_multiphoto_item, null);

CheckBox mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox1);	
mCheckBox.setVisibility(View.GONE);
ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
ViewGroup.LayoutParams para;   
para = imageView.getLayoutParams();

// Each tile is a square one third of the screen width on a side.
int screenWight = Utils.getScreenWight(EditMultipActivity.this);
int length = screenWight/3;
para.height = length;
para.width = length;
imageView.setLayoutParams(para);

final Gallery mGallery = imageArr.get(position);

final Matrix matrix = new Matrix();
matrix.postRotate(mGallery.angle);
matrix.postScale(mGallery.mirrorX,mGallery.mirrorY);

String uri = null;
		
// The placeholder shows the "add" drawable. For real pictures a disk path overrides a server path.
if (mGallery.filePath.equals("") && mGallery.diskPath.equals("")) {
	uri = "drawable://" + R.drawable.add_picture_tile;
}else{
	if(!mGallery.filePath.equals("")){
		uri = "http://app.photostory.example/images" +mGallery.filePath;
	}
	if(!mGallery.diskPath.equals("")){
		uri = "file://" + mGallery.diskPath;
	}
}	

if (imageView!=null) {
// Loaded off the main thread, then rotated and mirrored. The view is cleared first, so a recycled
// tile shows no other picture while it loads or when loading fails.
ImageLoader.getInstance().displayImage(uri, imageView, new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
		.postProcessor(new BitmapProcessor() {
	@Override
	public Bitmap process(Bitmap bitmap) {
		// Applies the tile's rotation and then its mirror scale to the loaded bitmap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}).build());
}

imageView.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View arg0) {
	// The count taken before the tap, excluding the placeholder, tells the picker how many
	// pictures already exist.
	final int img_count = imageArr.size()-1;
	Gallery mGallery = imageArr.get(position);
	if (mGallery.filePath.equals("") && mGallery.diskPath.equals("")) {
		// The placeholder opens the picker once storage permission is granted. Otherwise the
		// missing permissions are passed to PermissionActivity.
		PermissionUtil.checkPermission(EditMultipActivity.this, PermissionUtil.WRITE_SD_CARD_PERMISSIONS, new PermissionUtil.permissionInterface() {
			@Override
			public void success() {
				Intent intent = new Intent();
				intent.setClass(EditMultipActivity.this, SelectMultipActivity.class);
				intent.putExtra("type", "Select");
				intent.putExtra("photo_type", String.valueOf(photo_type));
				intent.putExtra("photo_id", photo_id);
				intent.putExtra("img_count", String.valueOf(img_count));
				startActivityForResult(intent, 6001);
			}
			@Override
			public void fail(List<String> permission) {
				Intent intent = new Intent(EditMultipActivity.this, PermissionActivity.class);
				intent.putExtra("permission", permission.toArray(new String[permission.size()]));
				startActivity(intent);
			}
		});

	}else{
		Intent intent = new Intent();
		intent.setClass(EditMultipActivity.this, EditPhotoActivity.class);
		// A real picture opens the single-picture editor with request code 6003.
		mGallery.position = position;
		intent.putExtra("gallery", mGallery);
		intent.putExtra("photo_from", photo_from);
		startActivityForResult(intent, 6003);
	}
	
}
});	
		
imageView.setOnLongClickListener(new View.OnLongClickListener() {
@Override
public boolean onLongClick(View arg0) {
Gallery mGallery = imageArr.get(position);

// A long press only offers deletion for real pictures, not for the placeholder.
if(!mGallery.filePath.equals("") || !mGallery.diskPath.equals("")){
	new android.app.AlertDialog.Builder(EditMultipActivity.this).setTitle(Utils.getAppString("toast_delete_information"))
	.setIcon(android.R.drawable.ic_delete)
	.setNegativeButton(Utils.getAppString("cancel"),
			new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {}}).
			
			setPositiveButton(Utils.getAppString("sure"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					// A server path is queued in del_filePaths, and a local picture is dropped
					// from changeArr. The picture is then removed from the grid and saved with
					// state 4. If the last tile is now a real picture, as when nine were shown, a
					// placeholder is added back.
					Gallery mGallery = imageArr.get(position);
					if(!mGallery.filePath.equals("")){
						del_filePaths += mGallery.filePath + ",";
					}
					if(!mGallery.diskPath.equals("")){
						changeArr.remove(mGallery);
					}
					imageArr.remove(mGallery);	
					
					mGallery.state = 4;
					GalleryDAO.getInstance().save(mGallery);
					
					Gallery gallery = imageArr.get(imageArr.size()-1);
					if(!gallery.filePath.equals("") || !gallery.diskPath.equals("")){
						imageArr.add(new Gallery());
					}						
					notifyDataSetChanged();
			}
	}).show();
	}
	// Consumed, so the press does not also open the picture as a click.
	return true;
}
});


// The position stored in the tag is what the shared listener reads.
mCheckBox.setTag(position);
mCheckBox.setChecked(mSparseBooleanArray.get(position));
mCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);

return convertView;
}

/**
 * One listener serves every row and records the checked state under the tag's position.
 */
CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
@Override
public void onCheckedChanged(CompoundButton buttonView,
boolean isChecked) {
	mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
}
};
}

}
