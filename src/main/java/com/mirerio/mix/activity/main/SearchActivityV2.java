/*
 * A search screen where the user types a keyword and picks a result kind: courses, exams or
 * resources, coded "1", "2" and "5". The chosen code is kept in searchType and copied into the
 * adapter's type. A pull to refresh or a load-more sets the matching static page index in
 * WebserviceMethodFactory and runs AsyncLoadSearch. That task calls a manager, then copies the
 * shared GlobalData list of that kind into the adapter, which builds each row with one of three
 * handler methods. A receiver is registered in onCreate and unregistered in onDestroy; on each
 * "uploadSection" broadcast it uploads a resource ID and play time in the background.
 */
package com.mirerio.mix.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.resource.ResourceActivity;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.entity.EntityExam;
import com.mirerio.mix.entity.EntityResource;
import com.mirerio.mix.service.DownloadTools;
import com.mirerio.mix.util.AppUtil;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateUtil;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerExam;
import com.mirerio.mix.webservice.ManagerResource;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

public class SearchActivityV2 extends BaseActivity implements View.OnClickListener  {
	/**
	 * Type code for the current search: "1" course, "2" exam, "5" resource. With any other value
	 * every branch below is skipped, so a load returns "" and takes the failure path.
	 */
	private String searchType = "1";
	/**
	 * Keyword last searched. It is set from the intent extras in init and from the trimmed text
	 * field when a type row is tapped, and AsyncLoadSearch reads it on its background thread.
	 */
	private String keyword = "";
	private SearchAdapter mAdapter;
	private PullRefreshListView listSearch;
	private LinearLayout layout_no_result;
	private EditText et_search_keyword;
	private ImageView btn_search_clear;
	//搜索结果确认布局
	private LinearLayout layout_search_confirm;
	/**
	 * The three type-choice rows. Their tags hold the type codes that onClick copies into
	 * searchType.
	 */
	private TextView tv_search_course,tv_search_exam,tv_search_resource;
	private TextView tv_cancel;
	LinearLayout loading;
	   private DownloadTools obs;
	private DownloadTools.DownloadChangeObserver downloadObserver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_v2);
		init();
		// 接收资源播放返回的资源ID和播放时长
		IntentFilter filter = new IntentFilter("uploadSection");
		// From API 33 (TIRAMISU) a receiver registered at runtime must state whether it is
		// exported. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; older
		// versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mRefreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mRefreshReceiver, filter);
		}
		FontUtil.SET_TYPEFACE(this);
	}

	private void init() {
		// getExtras returns null when the starting intent carries no extras, so callers are
		// expected to pass at least one extra.
		Bundle extras = getIntent().getExtras();
		// A missing "keyword" becomes "" and a missing "searchtype" becomes "1", the course
		// search.
		keyword = extras.getString("keyword","");
		searchType = extras.getString("searchtype","1");
		// Stored globally because the network check in onClick, toasts and inflaters elsewhere in
		// this class use Constant.mContext rather than this.
		Constant.mContext = this;
		
		listSearch = (PullRefreshListView) findViewById(R.id.list_search);
		layout_no_result = (LinearLayout) findViewById(R.id.layout_no_result);
		et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
		btn_search_clear = (ImageView) findViewById(R.id.btn_search_clear);
		
		layout_search_confirm = (LinearLayout) findViewById(R.id.layout_search_confirm);
		tv_search_course = (TextView) findViewById(R.id.tv_search_course);
		tv_search_exam = (TextView) findViewById(R.id.tv_search_exam);
		tv_search_resource = (TextView) findViewById(R.id.tv_search_resource);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		 loading = (LinearLayout) findViewById(R.id.loading);
		
		tv_cancel.setOnClickListener(this);
		
		// These tags are read back in onClick as the new searchType, so changing one changes which
		// web service is queried.
		tv_search_course.setTag("1");
		tv_search_exam.setTag("2");
		tv_search_resource.setTag("5");
		
		tv_search_course.setOnClickListener(this);
		tv_search_exam.setOnClickListener(this);
		tv_search_resource.setOnClickListener(this);
		
		et_search_keyword.addTextChangedListener(watcher);
		
		btn_search_clear.setOnClickListener(this);
		et_search_keyword.setOnClickListener(this);
		
		// setText fires the watcher, which shows the choice rows when the passed keyword is
		// non-empty. The selection then puts the cursor after the last character.
		et_search_keyword.setText(keyword);
		et_search_keyword.setSelection(keyword.length());
		
		mAdapter = new SearchAdapter();
		mAdapter.type = searchType;
		listSearch.setAdapter(mAdapter);
		
		listSearch.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh turns load-more back on, because an earlier load-more may have turned
				// it off. Only the page index of the current type is reset to 1.
				listSearch.setCanLoadMore(true);
				
				if(searchType.equals("1"))
				{
					WebserviceMethodFactory.PAGEINDEX_COURSE = 1;
				}
				else if(searchType.equals("2"))
				{
					WebserviceMethodFactory.PAGEINDEX_EXAM_DOING = 1;
				}
				else if(searchType.equals("5"))
				{
					WebserviceMethodFactory.PAGEINDEX_RESOURCE_99XB = 1;
				}
				
				// A new task is made for each load because an AsyncTask instance can run only
				// once. isRefresh is handed to the managers and decides which completion call the
				// list gets.
				asyncLoadSearch = new AsyncLoadSearch();
				asyncLoadSearch.isRefresh = true;
				asyncLoadSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	
		listSearch.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				
				if(searchType.equals("1"))
				{
					// Load-more moves the page index up first. If the load fails, onPostExecute
					// steps it back: for example 3 becomes 4, then returns to 3.
					WebserviceMethodFactory.PAGEINDEX_COURSE += 1;
				}
				else if(searchType.equals("2"))
				{
					WebserviceMethodFactory.PAGEINDEX_EXAM_DOING += 1;
				}
				else if(searchType.equals("5"))
				{
					WebserviceMethodFactory.PAGEINDEX_RESOURCE_99XB += 1;
				}
				
				asyncLoadSearch = new AsyncLoadSearch();
				asyncLoadSearch.isRefresh = false;
				asyncLoadSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		
		listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try
				{
					if(searchType.equals("1"))
					{
						// Positions are shifted by one, so list position 1 is adapter index 0. An
						// index out of range is swallowed by the empty catch. Resource rows ("5")
						// do nothing on tap; they are opened with the button inside the row.
						GlobalData.curCourseID = mAdapter.listCourse.get(position-1).getCourseID();
						Util.startActivity(SearchActivityV2.this, CourseInfoActivity_2016_V1.class, false);
					}
					else if(searchType.equals("2"))
					{
						GlobalData.curExamID = mAdapter.listExam.get(position-1).getTestingID();
						Util.startActivity(SearchActivityV2.this, ExamDetailActivity.class, false);
					}
					else if(searchType.equals("5"))
					{
					}
				}catch(Exception ex)
				{
					
				}
			}
		});
		
		listSearch.setCanLoadMore(true);
		listSearch.setCanRefresh(true);
		listSearch.setAutoLoadMore(true);
		listSearch.setMoveToFirstItemAfterRefresh(true);
		listSearch.setDoRefreshOnUIChanged(false);
		// The footer's end view stays hidden until a finished load calls changeEndViewByState.
		listSearch.mEndRootView.setVisibility(View.GONE);
		//带入关键字时自动搜索
		if(!keyword.equals(""))
		{
			// Starts the same onRefresh path a user pull would, so a keyword passed in is searched
			// as soon as the screen opens.
			listSearch.pull2RefreshManually();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mRefreshReceiver);
		if(mAdapter != null) {
			// These are the adapter's own lists, shallow copies made by ArrayList.clone, so
			// clearing them leaves the GlobalData lists as they are.
			mAdapter.listCourse.clear();
			mAdapter.listExam.clear();
			mAdapter.listResource.clear();
			
			mAdapter = null;
			System.gc();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			// Zero animation IDs close the screen with no transition; tv_cancel does the same.
			overridePendingTransition(0,0);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Records a statistics event with a count of 1 each time the screen resumes.
		StatService.onEvent(this, "tap_search", "\u934f\u3125\u772c\u93bc\u6ec5\u50a8", 1);
	}
	@Override
	public void onClick(View v) {
		
		// The network check runs before every click, including clear and cancel, so while offline
		// each tap only shows the toast.
		if (!Util.hasInternet(Constant.mContext)) {
			Util.createToast(this, R.string.common_network_error, 3000).show();
			return;
		}
		
		if(v.getId() == tv_search_course.getId() 
				|| v.getId() == tv_search_exam.getId()
				|| v.getId() == tv_search_resource.getId())
		{
			//强制隐藏键盘
			collapseSoftInputMethod(et_search_keyword);
			
			//重新设置搜索类型关键字
			searchType = v.getTag().toString();
			keyword = et_search_keyword.getText().toString().trim();
			
			// All three page indexes are reset, not only the chosen one, so any type searched next
			// starts at page 1.
			WebserviceMethodFactory.PAGEINDEX_COURSE = 1;
			WebserviceMethodFactory.PAGEINDEX_EXAM_DOING = 1;
			WebserviceMethodFactory.PAGEINDEX_RESOURCE_99XB = 1;
			
			// Empties the rows before the type changes, so rows of the old type are not drawn
			// under the new type.
			mAdapter.clear();
			
			// getCount and getView branch on the adapter's type, so it must match searchType
			// before the refresh starts.
			mAdapter.type = searchType;
			listSearch.pull2RefreshManually();
			
			layout_search_confirm.setVisibility(View.GONE);
		}
		else if(v.getId() == btn_search_clear.getId())
		{
			// Clearing the text fires the watcher, which hides the choice rows.
			et_search_keyword.setText("");
		}
		else if(v.getId() == et_search_keyword.getId())
		{
			//显示搜索类型选择
			if(!et_search_keyword.getText().toString().trim().isEmpty()) {
				// Tapping the field brings the choice rows back after a search hid them, but only
				// when the trimmed text is non-empty.
				layout_search_confirm.setVisibility(View.VISIBLE);
				
			}
			
		}
		else if(v.getId() == tv_cancel.getId())
		{
			finish();
			overridePendingTransition(0, 0);
		}
	}
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// This check is not trimmed, so text of spaces only still shows the rows, formatted
			// with an empty keyword.
			if(et_search_keyword.getText().toString().isEmpty()) {
				layout_search_confirm.setVisibility(View.GONE);
			} else {
				// This local copy shadows the field. The field keyword changes only when a type
				// row is tapped.
				String keyword = et_search_keyword.getText().toString().trim();
				if(layout_search_confirm.getVisibility() == View.GONE) {
					layout_search_confirm.setVisibility(View.VISIBLE);
				}
				// Each row is str_search_item formatted with a kind label and the current keyword.
				tv_search_course.setText(getResources().getString(R.string.str_search_item,
						"课程", keyword));
				tv_search_exam.setText(getResources().getString(R.string.str_search_item,
						"考试", keyword));
				tv_search_resource.setText(getResources().getString(R.string.str_search_item,
						"学习超市", keyword));
			}
		}
	};
	
	/**
	 * Points to the most recently started load; each refresh or load-more replaces it.
	 */
	private AsyncLoadSearch asyncLoadSearch;
	
	//加载搜索结果
	class AsyncLoadSearch extends AsyncTask<Void, Void, String> {
		/**
		 * Must be set before executing: it picks the completion call, the load-more rule and the
		 * failure handling.
		 */
		boolean isRefresh = false;
		/**
		 * Size of the shared GlobalData list before the fetch. After a load-more it is compared
		 * with the new size to tell whether anything was added.
		 */
		int preLoadDataCount = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			try{
				//滚动至首位
				if(isRefresh) {
					// A refresh scrolls back to the first row; an exception here is only printed.
					listSearch.setSelection(0);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// Each load starts with the list shown and the empty view hidden, so the result
			// handling can switch them again.
			listSearch.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}
		@Override
		protected String doInBackground(Void... params) {
			String strResult = "";
			// Runs off the UI thread. onPostExecute reads the GlobalData list of the same type
			// after a "success" result, so each manager call here is relied on to fill that list.
			if(searchType.equals("1"))
			{
				preLoadDataCount = GlobalData.listCourse.size();
				// The arguments 0, 5, UUID_EMPTY, PASS_COURSE and the empty strings are passed as
				// they stand.
				strResult = ManagerResource.GetCourseList(SearchActivityV2.this, 0, 5, WebserviceMethodFactory.UUID_EMPTY,isRefresh, keyword,"", WebserviceMethodFactory.PASS_COURSE, "");
			}
			else if(searchType.equals("2"))
			{
				preLoadDataCount = GlobalData.listExamDoing.size();
				strResult = ManagerExam.GetExamList(SearchActivityV2.this, isRefresh, keyword);
			}
			else if(searchType.equals("5"))
			{
				preLoadDataCount = GlobalData.listResource.size();
				strResult = ManagerResource.GetResourceList(SearchActivityV2.this, 0, 5, WebserviceMethodFactory.UUID_EMPTY,isRefresh, keyword, 0);
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try
			{
				if(isRefresh) {
					// The list leaves its refreshing or loading state first, so it still does so
					// if a later step throws into the catch below.
					listSearch.onRefreshComplete();
				}
				else {
					listSearch.onLoadMoreComplete();	
				}
				
				// Anything but the exact string "success" counts as a failure: a refresh hides the
				// list, a load-more steps its page index back, and a toast is shown.
				if(result.equals("success")) {
					int size = 0;
					
					if(searchType.equals("1"))
					{
						size = GlobalData.listCourse.size();
						// The adapter gets its own list, a shallow copy whose entries are shared,
						// so later changes to the GlobalData list do not change the rows until the
						// next copy.
						mAdapter.listCourse = (ArrayList<EntityCourseNew>) GlobalData.listCourse.clone();
					}
					else if(searchType.equals("2"))
					{
						size = GlobalData.listExamDoing.size();
						mAdapter.listExam = (ArrayList<EntityExam>) GlobalData.listExamDoing.clone();
					}
					else if(searchType.equals("5"))
					{
						size = GlobalData.listResource.size();
						mAdapter.listResource = (ArrayList<EntityResource>) GlobalData.listResource.clone();
					}
					
					if(isRefresh) {
						// A refresh that returns less than a full page turns load-more off. If
						// PAGESIZE_COURSE were 10, 7 results would turn it off and 10 would keep
						// it on. The same constant is used for all three types.
						if(size < WebserviceMethodFactory.PAGESIZE_COURSE) {
							listSearch.setCanLoadMore(false);
						}
						else {
							listSearch.setCanLoadMore(true);
						}
					}else{
						// A load-more that leaves the list size unchanged, for example 20 before
						// and 20 after, means there are no more pages. Any growth keeps load-more
						// on.
						if(preLoadDataCount == size) {
							listSearch.setCanLoadMore(false);
						}else{
							listSearch.setCanLoadMore(true);
						}
					}
					
					// Updates the footer to match the load-more flag just set.
					listSearch.changeEndViewByState();
					mAdapter.notifyDataSetChanged();
					
					// size counts the whole accumulated list, so after a load-more it stays above
					// zero if earlier pages had rows.
					if(size>0)
					{
						if(listSearch.getVisibility() == View.GONE) {
							listSearch.setVisibility(View.VISIBLE);
						}
						layout_no_result.setVisibility(View.GONE);
					}
					else
					{
						listSearch.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// A failed refresh shows the empty view. A failed load-more keeps the rows
					// already shown and only steps the page index back.
					if(isRefresh)
					{
						listSearch.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
					else if(searchType.equals("1"))
					{
						WebserviceMethodFactory.PAGEINDEX_COURSE -= 1;
					}
					else if(searchType.equals("2"))
					{
						WebserviceMethodFactory.PAGEINDEX_EXAM_DOING -= 1;
					}
					else if(searchType.equals("5"))
					{
						WebserviceMethodFactory.PAGEINDEX_RESOURCE_99XB -= 1;
					}
					Util.createToast(Constant.mContext,R.string.msg_load_failed,3000).show();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	//资源上传
	   public BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            // Checked against the same action the IntentFilter in onCreate registers.
	            if ("uploadSection".equals(intent.getAction())) {//做资源上传
	                // With no connection the broadcast is only logged and its upload is dropped.
	                if (!Util.hasInternet(SearchActivityV2.this)) {
	                    Util.LogE("无法联网");
	                } else {
	                    Toast.makeText(SearchActivityV2.this, R.string.offline_uplaoding_runtime, 2000).show();
	                    try{
	                        Util.LogD("");
	                        // Each broadcast starts its own upload. A missing "play_time" extra
	                        // uploads 0, and a missing "resourceID" becomes null.
	                        AsyncUploadProgressFor99XB task = new AsyncUploadProgressFor99XB();
	                        task.resourceID = intent.getStringExtra("resourceID");
	                        task.playTime = intent.getIntExtra("play_time", 0);
	                        // execute runs on AsyncTask's default serial executor, so uploads from
	                        // several broadcasts run one after another.
	                        task.execute();
	                    }catch(Exception ex){
	                        ex.printStackTrace();
	                    }
	                }
	            }
	        }
	    };
		//资源上传
	    class AsyncUploadProgressFor99XB extends AsyncTask<Void, Void, String>{
	        int playTime = 0;
	        String resourceID = "";
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	                // The loading view shows for the whole upload and is hidden in onPostExecute
	                // whatever the outcome.
	                loading.setVisibility(View.VISIBLE);
	        }
	        @Override
	        protected String doInBackground(Void... params) {
	            // The service result is only logged; null is returned, so onPostExecute always
	            // gets null.
	            String result = ManagerResource.UploadResourceInfo(Constant.mContext, resourceID, playTime);
	            Util.LogD(result);
	            return null;
	        }
	        @Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            loading.setVisibility(View.GONE);
	        }
	    }
		/**
		 * Builds one resource row from mList at position and returns null if any step throws. A
		 * null inflater is replaced by one built from Constant.mContext.
		 */
		private View handlerAdapterGetResource(LayoutInflater mInflater,
			int position, View convertView, ArrayList<EntityResource> mList) {
		try
		{
			ViewHolderResource holder;
	    	if(mInflater == null)
	    	{
	    		mInflater = LayoutInflater.from(Constant.mContext);
	    	}
	    	if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_resource, null);
				holder = new ViewHolderResource();
		        
		        try
		        {
		        	holder.txt_resource_item_filetype = (TextView)convertView.findViewById(R.id.txt_resource_item_filetype);
		        	holder.img_resource_item_open_download_file = (ImageView)convertView.findViewById(R.id.img_resource_item_open_download_file);
		        	holder.txt_resource_item_title = (TextView)convertView.findViewById(R.id.txt_resource_item_title);
		        	holder.txt_resource_item_viewcount = (TextView)convertView.findViewById(R.id.txt_resource_item_viewcount);
		        	holder.txt_resource_item_filesize = (TextView)convertView.findViewById(R.id.txt_resource_item_filesize);
		        	holder.img_resource_item = (ImageView)convertView.findViewById(R.id.img_resource_item);
		        	convertView.setTag(holder);
		        }
		        catch(Exception ex)
		        {
		        	return null;
		        }
	    	}else {
				holder = (ViewHolderResource) convertView.getTag();
			}
	        holder.txt_resource_item_title.setText(mList.get(position).ResourceName);
	        holder.txt_resource_item_filetype.setText(mList.get(position).Extension);
	        holder.txt_resource_item_viewcount.setText(
					getResources().getString(R.string.item_resource_viewcount,
					mList.get(position).BrowseCount+""));
	        // The icon is picked from the trimmed, lowercased extension together with CanBrowse.
	        holder.img_resource_item.setImageResource(ResourceActivity.getExtensionIcon(mList.get(position).Extension.trim().toLowerCase(),mList.get(position).CanBrowse));
	        
	        // 1048576 bytes is 1 MiB. A size of 2097152 uses the MB text, and 512000 uses the KB
	        // text.
	        if(mList.get(position).getResourceSize() >= 1048576) { //大于1M
				holder.txt_resource_item_filesize.setText(Util.GetFileSizeForMB(mList.get(position).getResourceSize()));
			}  else {
				holder.txt_resource_item_filesize.setText(Util.GetFileSizeForKB(mList.get(position).getResourceSize()));
			}

	        //按扩展名打开视频或文档
	        holder.img_resource_item_open_download_file.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v) {
	                // The lowercased extension is matched by substring against the joined lists.
	                // ".mp4" is found in ".mp4.mp3" and opens video; ".pdf" opens the web view;
	                // other extensions do nothing.
	                EntityResource er = (EntityResource) mList.get(position);
	                String extension_video = ".mp4.mp3";
	                String extension_doc = ".doc.docx.xls.xlsx.pdf.txt.bmp.png.jpg";
	                String extension = er.Extension.toLowerCase();
	                if (extension_video.contains(extension)) {

	                    AppUtil.StartVideoActivityFor99XB(er.ResourceID, er.FileUrl,
	                            er.ResourceName, SearchActivityV2.this);
	                } else if (extension_doc.contains(extension)) {
	                    AppUtil.StartWebviewFor99XBResource(er.ResourceID,
	                            er.ResourceName, SearchActivityV2.this);
	                }
	            }
	        });
	        // The open button is shown only when the resource can be browsed.
	        if(mList.get(position).CanBrowse) {
	            holder.img_resource_item_open_download_file.setVisibility(View.VISIBLE);
	        }else {
	            holder.img_resource_item_open_download_file.setVisibility(View.GONE);
	        }
	        return convertView;
		}catch(Exception e){}
		return null;
	}

	/**
	 * Builds one course row from mList at position, using the same null-inflater fallback and
	 * returning null on any exception.
	 */
	private View handlerAdapterGetCourse(LayoutInflater mInflater, int position,
			View convertView, ArrayList<EntityCourseNew> mList) {
		try
		{
			ViewHolderCourse holder;
			if (mInflater == null)
			{
				mInflater = LayoutInflater.from(Constant.mContext);
			}
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_course_v2, null);
				holder = new ViewHolderCourse();
				try {
					holder.img_course_item = (ImageView) convertView.findViewById(R.id.img_course_item);
					holder.img_course_item_ismobile = (ImageView) convertView.findViewById(R.id.img_course_item_ismobile);
					holder.ratingbar_course_item = (RatingBar) convertView.findViewById(R.id.ratingbar_course_item);
					holder.txt_course_item_people = (TextView) convertView.findViewById(R.id.txt_course_item_people);
					holder.txt_course_item_time = (TextView) convertView.findViewById(R.id.txt_course_item_time);
					holder.txt_course_item_title = (TextView) convertView.findViewById(R.id.txt_course_item_title);
					holder.txt_course_item_schedule = (TextView) convertView.findViewById(R.id.txt_course_item_schedule);
					holder.txt_course_item_latest = (TextView) convertView.findViewById(R.id.txt_course_item_latest);
					holder.txt_course_item_recommend = (TextView) convertView.findViewById(R.id.txt_course_item_recommend);
					holder.txt_course_item_top = (TextView) convertView.findViewById(R.id.txt_course_item_top);
					holder.iv_complete=(ImageView)convertView.findViewById(R.id.iv_complete);
					holder.txt_study_time=(TextView)convertView.findViewById(R.id.txt_study_time);
					convertView.setTag(holder);
				} catch (Exception e) {
					return null;
				}
			}
			else 
			{
				holder = (ViewHolderCourse) convertView.getTag();
			}
	   //*************************显示完成标识***********************************
			if(mList.get(position).isIsPass()){
				holder.iv_complete.setVisibility(View.VISIBLE);
			}else{
				holder.iv_complete.setVisibility(View.GONE);
			}
		//************************显示学习时间****************
			holder.txt_study_time.setText(
					getResources().getString(R.string.course_study_time,
							mList.get(position).getStudyTime() + ""));

			// The top label is hidden only when IsTop is 0; any other value shows it.
			if (mList.get(position).getIsTop() == 0)
			{
				holder.txt_course_item_top.setVisibility(View.GONE);
			}
			else
			{
				holder.txt_course_item_top.setVisibility(View.VISIBLE);
			}

			// The average score is cut to an int before it becomes the rating progress, so 4.7
			// becomes 4.
			holder.ratingbar_course_item.setProgress((int) mList.get(position).getCommentAvgScore());
			holder.txt_course_item_title.setText(mList.get(position).getCourseName());
			holder.txt_course_item_people.setText(mList.get(position).getStudyCount() + "");
			holder.txt_course_item_schedule.setText(mList.get(position).getProgress() + "%");
			holder.txt_course_item_time.setText(DateUtil.getDateAndTimeByString(
							mList.get(position).getAddTime(), "yyyy-MM-dd", "--"));

			String imageUrl = mList.get(position).getCoursePicture();

			ImageView imageView = holder.img_course_item;
			// The image view is tagged with its URL and given the default picture first. The
			// loader callback later finds the view by that tag inside listSearch, and sets the
			// bitmap only if both the view and the bitmap exist.
			imageView.setTag(imageUrl);
			imageView.setImageDrawable(getResources().getDrawable(
							R.drawable.img_course_default));
			// The load is skipped when FileUtil finds no file name in the URL, which leaves the
			// default picture.
			if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
				Bitmap cacheImage = asyncImageLoader.loadDrawable(imageUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageDrawable,
													String imageUrl) {
								ImageView imageViewByTag = (ImageView) listSearch
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null && imageDrawable != null) {
									imageViewByTag.setImageBitmap(imageDrawable);
								}
							}
						});
				// A bitmap returned at once is applied now; otherwise the callback above sets it
				// when the image arrives.
				if (cacheImage != null) {
					imageView.setImageBitmap(cacheImage);
				}
			}
			return convertView;
		}catch(Exception e){}
		return null;
	}

	/**
	 * Builds one exam row from mList at position, using the same inflater fallback and returning
	 * null on any exception.
	 */
	private View handlerAdapterGetExam(LayoutInflater mInflater, int position,
			View convertView, ArrayList<EntityExam> mList) {
		try
		{
	    	ViewHolderExamDoing holder;
	    	if(mInflater == null)
	    	{
	    		mInflater = LayoutInflater.from(Constant.mContext);
	    	}
	    	if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_exam_doing, null);
				holder = new ViewHolderExamDoing();
		        
		        try
		        {
		        	holder.img_exam_item = (ImageView)convertView.findViewById(R.id.img_exam_item);
		        	holder.txt_exam_date = (TextView)convertView.findViewById(R.id.txt_exam_date);
		        	holder.txt_exam_name = (TextView)convertView.findViewById(R.id.txt_exam_name);
		        	holder.txt_exam_time = (TextView)convertView.findViewById(R.id.txt_exam_time);
		        	holder.txt_exam_week = (TextView)convertView.findViewById(R.id.txt_exam_week);
		        	convertView.setTag(holder);
		        }
		        catch(Exception ex)
		        {
		        	return null;
		        }
	    	}else {
				holder = (ViewHolderExamDoing) convertView.getTag();
			}
	        holder.txt_exam_name.setText(mList.get(position).getTestingName());
	        
	        // An exam with no week shows begin and end as date plus time, clears the week text and
	        // hides the time row; INVISIBLE keeps its space. With a week, dates and times go on
	        // separate rows.
	        if(TextUtils.isEmpty(mList.get(position).getWeek().trim())){//否
	            holder.txt_exam_date.setText(String.format(getString(R.string.item_exam_doing_date), 
	                    mList.get(position).getBeginDate()+" "+mList.get(position).getBeginTime(),
	                    mList.get(position).getEndDate()+" "+mList.get(position).getEndTime()));
	            holder.txt_exam_week.setText("");
	            holder.txt_exam_time.setVisibility(View.INVISIBLE);
	        }else{//是
	            holder.txt_exam_date.setText(String.format(getString(R.string.item_exam_doing_date), 
	                    mList.get(position).getBeginDate(),mList.get(position).getEndDate()));
	            holder.txt_exam_week.setText(AppUtil.GetWeek(mList.get(position).getWeek(),this));
	            holder.txt_exam_time.setVisibility(View.VISIBLE);
	            holder.txt_exam_time.setText(String.format(getString(R.string.item_exam_doing_time), 
	                    mList.get(position).getBeginTime(),mList.get(position).getEndTime()));
	        }
	        
	        // Statuses 1 to 5 each pick an icon. Any other value leaves the background the layout
	        // gives the freshly inflated row.
	        if(mList.get(position).getExamStatus() == 1) {
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_registration);
			} else if(mList.get(position).getExamStatus() == 2) {
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_begin);
			}else if(mList.get(position).getExamStatus() == 3) {
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_doing);
			}else if(mList.get(position).getExamStatus() == 4) {
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_delayed);
			}else if(mList.get(position).getExamStatus() == 5) {
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_complete);
			}
	        
	        return convertView;
		}catch(Exception e){}
		return null;
	}

	/**
	 * Shows one of three lists, chosen by type, which matches searchType. onPostExecute replaces
	 * the lists with fresh copies after each successful load.
	 */
	private class SearchAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public boolean SCROLL_STATE_FLING = false;
		private ArrayList<EntityCourseNew> listCourse = new ArrayList<EntityCourseNew>();
		private ArrayList<EntityExam> listExam = new ArrayList<EntityExam>();
		private ArrayList<EntityResource> listResource = new ArrayList<EntityResource>();
		
		private final SparseBooleanArray mExpanded = new SparseBooleanArray();
		private String type = "1";
		
		/**
		 * Empties all three lists, whatever the current type, and redraws.
		 */
		public void clear() {
			listCourse.clear();
			listResource.clear();
			listExam.clear();
			
			notifyDataSetChanged(); 
		}
		
		@Override
		public int getCount() {
			// Counts only the list of the current type; an unknown type counts 0.
			int count = 0;
			if(type.equals("1"))
			{
				count = listCourse.size();
			}
			else if(type.equals("2"))
			{
				count = listExam.size();
			}
			else if(type.equals("5"))
			{
				count = listResource.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an unknown type; positions follow the same list getCount uses.
			Object o = null;
			if(type.equals("1"))
			{
				o = listCourse.get(position);
			}
			else if(type.equals("2"))
			{
				o = listExam.get(position);
			}
			else if(type.equals("5"))
			{
				o = listResource.get(position);
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rtnView = null;
			// When empty, null is returned before any handler is called.
			if(getCount() == 0) return rtnView;
			
			//不复用convertView，每次重新生成
			try
			{
				if(type.equals("1"))
				{
					rtnView = handlerAdapterGetCourse(mInflater, position, null,listCourse);
				}
				else if(type.equals("2"))
				{
					Util.LogE("考试getview");
	
					rtnView = handlerAdapterGetExam(mInflater, position, null,listExam);
				}
				else if(type.equals("5"))
				{
					rtnView = handlerAdapterGetResource(mInflater, position, null,listResource);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return rtnView;
		}
	}

	/**
	 * Hold the child views of a row on its tag. getView always passes a null convertView, so each
	 * row gets a new holder.
	 */
	private static class ViewHolderResource{
		private TextView txt_resource_item_title;
		private TextView txt_resource_item_filetype;
		private TextView txt_resource_item_filesize;
		private TextView txt_resource_item_viewcount;
		private ImageView img_resource_item;
		private ImageView img_resource_item_open_download_file;
	}

	private static class ViewHolderCourse{
		private RatingBar ratingbar_course_item;
		private TextView txt_course_item_title;
		private TextView txt_course_item_people;
		private TextView txt_course_item_schedule;
		private TextView txt_course_item_time;
		private ImageView img_course_item;
		private ImageView img_course_item_ismobile;
		private TextView txt_course_item_latest;
		private TextView txt_course_item_recommend;
		private TextView txt_course_item_top;
		private ImageView iv_complete;
		private TextView txt_study_time;
	}

	private static class ViewHolderExamDoing{
		private ImageView img_exam_item;
		private TextView txt_exam_date;
		private TextView txt_exam_name;
		private TextView txt_exam_time;
		private TextView txt_exam_week;
	}

	private int[] arrBg = new int[]{R.drawable.live_begin,R.drawable.live_playing,R.drawable.live_end};
	/**
	 * Loads course pictures for handlerAdapterGetCourse and hands back a bitmap at once when it
	 * has one.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
}
