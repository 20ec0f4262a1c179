/*
 * Shows a pull-to-refresh, paged list of courses for one catalog, with a drop-down panel of grid
 * selectors for course type, sort order, sub-catalog and pass status. Each selection is written
 * straight into static fields of WebserviceMethodFactory. Each AsyncLoadCourse task reads those
 * statics and the page index when it calls ManagerResource.GetCourseList. After a successful call
 * the adapter's list is replaced by a copy of GlobalData.listCourse, and the list sizes before and
 * after the call decide whether more pages may be loaded. init must run before any load, because
 * it resets the statics, clears GlobalData.listCourse and sets Constant.mContext, which both
 * adapters use to inflate rows.
 */
package com.mirerio.mix.activity.course;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.main.SearchActivityV2;
import com.mirerio.mix.activity.my.DownloadInfoActivity;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateUtil;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerResource;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

public class CourseActivityV2 extends BaseActivity implements View.OnClickListener{
	private final static String TAG="SingleLayoutActivity";
		
    /**
     * Header back area; its click finishes the activity through onClick.
     */
    private LinearLayout layout_widget_back;
    private ImageView btn_widget_filter,btn_widget_search,btn_widget_download;
    
    // ====== 顶部滤镜
    private PullRefreshListView mListView;
    /**
     * Drop-down filter panel; the filter button toggles it and the confirm button hides it and
     * reloads.
     */
    private RelativeLayout layout_filter_condition;
    /**
     * Labels that echo the current choice of each grid; the catalog label shows catalogName when
     * the first catalog cell is chosen.
     */
    private TextView tv_selected_filter,tv_selected_sort,tv_selected_catalog,tv_selected_passstatus;
    private GridView gv_filter_filter,gv_filter_sort,gv_filter_catalog,gv_filter_passstatus;
    private Button btn_reset,btn_confirm;
    private LinearLayout layout_passstatus,layout_filter,layout_sort,layout_catalog;
    
    /**
     * Its mList is swapped wholesale in AsyncLoadCourse.onPostExecute, so it never shares an
     * instance with GlobalData.listCourse.
     */
    private AdapterCourse mAdapter;
    private LinearLayout layout_no_result;
    private TextView txt_widget_btn_back;
    private ImageView img_back;
	/**
	 * Shared by every course row; cleared in onDestroy.
	 */
	private AsyncImageLoader asyncImageLoader=new AsyncImageLoader();
	/**
	 * Holds the most recently started load so onDestroy can cancel it; earlier tasks are not
	 * tracked.
	 */
	private AsyncLoadCourse asyncLoadCourse;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	
	/**
	 * The two adapters built with an explicit default cell and the two built without it all
	 * highlight cell 0 on first draw.
	 */
	private AdapterCourseCatalogTop adapterPassStatus,adapterFilter,adapterSort,adapterCatalog;

	/**
	 * Backing lists for the four grids; grid position i maps to list index i in every click
	 * handler.
	 */
	private ArrayList<EntityFilter> listPassStatus=new ArrayList<EntityFilter>();
	private ArrayList<EntityFilter> listFilter=new ArrayList<EntityFilter>();
	private ArrayList<EntityFilter> listSort=new ArrayList<EntityFilter>();
	private ArrayList<EntityFilter> listCatalog=new ArrayList<EntityFilter>();
	
	/**
	 * Read from the launching intent; catalogID also becomes the id of the first catalog cell, so
	 * picking that cell restores the parent catalog.
	 */
	private String catalogName,catalogID;
	/**
	 * Non-empty only when the launcher passes a list, which hides the filter button and is
	 * forwarded to GetCourseList on every load.
	 */
	private String relationCourseList="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts paging from the first page; onRefresh sets the same value again before each
		// refresh.
		WebserviceMethodFactory.PAGEINDEX_COURSE=1;
		setContentView(R.layout.activity_course_v2);
		init();
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mAdapter!=null){
			mAdapter.mList.clear();
		}
		if(asyncImageLoader!=null)asyncImageLoader.clear();
		if(asyncLoadCourse!=null&&!asyncLoadCourse.isCancelled())asyncLoadCourse.cancel(true);
	}
	
	private void init() { 
		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// bundle or init throws; missing keys fall back to empty strings.
		catalogName=this.getIntent().getExtras().getString("catalogName","");
		catalogID=this.getIntent().getExtras().getString("catalogID","");
		relationCourseList=this.getIntent().getExtras().getString("relationCourseList","");
		
		// Must be set before the list or grids draw, because both adapters inflate with
		// Constant.mContext and the failure toast uses it.
		Constant.mContext=this;//将当前activity赋值给context
		// 重置搜索参数
		WebserviceMethodFactory.PASS_COURSE = "";
		WebserviceMethodFactory.FILTER_COURSE = 3;
		// Sort id 5 is the first entry of listSort, which the sort grid highlights by default
		// (see initFilter and btn_reset), so the label and the value sent start out the same.
		WebserviceMethodFactory.SORT_COURSE = 5;// 默认排序方式为发布最晚
		WebserviceMethodFactory.TAGNAME_COURSE = this.getIntent().getExtras().getString("tagName","");
		// Starts the catalog filter at the parent catalog, matching the first catalog cell's id.
		WebserviceMethodFactory.COURSE_MENU_CUR_TYPE_ID = catalogID;
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		if (!catalogName.equals("")) {
				txt_widget_btn_back.setText(catalogName);
		} else {
			txt_widget_btn_back.setText(R.string.common_back_title_course);
		}
		layout_no_result=(LinearLayout) findViewById(R.id.layout_no_result);
		btn_widget_download = (ImageView) findViewById(R.id.btn_widget_download);
		btn_widget_search=(ImageView)findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);
		btn_widget_search.setOnClickListener(this);//搜索
		btn_widget_filter=(ImageView)findViewById(R.id.btn_widget_filter);
		btn_widget_filter.setVisibility(View.VISIBLE);
		btn_widget_filter.setOnClickListener(this);//过滤
		
		// When a related-course list is passed in, the filter panel cannot be opened.
		if(!relationCourseList.isEmpty()){
			btn_widget_filter.setVisibility(View.GONE);
		}
		
		btn_widget_download.setVisibility(View.GONE);
		btn_widget_download.setOnClickListener(this);	
		layout_widget_back =(LinearLayout) findViewById(R.id.layout_widget_back);
		
		layout_widget_back.setOnClickListener(this);
		
		mListView = (PullRefreshListView) findViewById(R.id.list_course);
		layout_filter_condition=(RelativeLayout)findViewById(R.id.layout_filter_condition);
		tv_selected_filter=(TextView)findViewById(R.id.tv_selected_filter);
		tv_selected_sort=(TextView)findViewById(R.id.tv_selected_order);
		tv_selected_catalog=(TextView)findViewById(R.id.tv_selected_catalog);
		tv_selected_passstatus=(TextView)findViewById(R.id.tv_selected_passstatus);
		gv_filter_filter=(GridView)findViewById(R.id.gv_filter_filter);
		gv_filter_sort=(GridView)findViewById(R.id.gv_filter_order);
		gv_filter_catalog=(GridView)findViewById(R.id.gv_filter_catalog);
		gv_filter_passstatus=(GridView)findViewById(R.id.gv_filter_passstatus);
		btn_reset=(Button)findViewById(R.id.btn_reset);
		btn_confirm=(Button)findViewById(R.id.btn_confirm);
		layout_passstatus=(LinearLayout)findViewById(R.id.layout_passstatus);
		layout_filter=(LinearLayout)findViewById(R.id.layout_filter);
		layout_sort=(LinearLayout)findViewById(R.id.layout_sort);
		layout_catalog=(LinearLayout)findViewById(R.id.layout_catalog);
		
		// The pass-status row starts hidden, though its grid is still filled and wired up.
		layout_passstatus.setVisibility(View.GONE);
		layout_filter.setVisibility(View.VISIBLE);
		
		btn_reset.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		
		mAdapter = new AdapterCourse(new ArrayList<EntityCourseNew>());
		mListView.setAdapter(mAdapter);
		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setMoveToFirstItemAfterRefresh(true);//刷新完毕后，停止在第一项
		mListView.setDoRefreshOnUIChanged(false);//配置进入后第一次刷新，false：onRefresh()；true：onUIChange()
		mListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				Log.e(TAG, "onRefresh");

				WebserviceMethodFactory.PAGEINDEX_COURSE=1;
				// A new task is created each time because an AsyncTask instance can run only once;
				// the pool executor lets a refresh and a load-more run at the same time.
				asyncLoadCourse=new AsyncLoadCourse();
				asyncLoadCourse.isRefresh=true;
				asyncLoadCourse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		mListView.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				Log.e(TAG, "onLoad");
				
				// The page index is a static shared with the web service layer and is bumped
				// before the task starts, so the request reads the next page. A failed load rolls
				// it back in onPostExecute.
				WebserviceMethodFactory.PAGEINDEX_COURSE++;
				asyncLoadCourse=new AsyncLoadCourse();
				asyncLoadCourse.isRefresh=false;
				asyncLoadCourse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				try {	
					// The list position is shifted down by one before indexing mList, so position
					// 1 maps to the first course; any position outside the list throws and is
					// swallowed by the empty catch, so no activity starts.
					GlobalData.curCourseID =
							((EntityCourseNew)mAdapter.mList.get(pos-1)).getCourseID();
	                Util.startActivity(CourseActivityV2.this,
	                		CourseInfoActivity_2016_V1.class, false);           
				} catch (Exception e) {
				} 
			}
		});		
		gv_filter_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				setGvItemBG(gv_filter_filter,pos);
				// filterID is parsed as an int here; the ids built in initFilter ("0", "8") parse
				// cleanly, and a non-numeric id would throw on click.
				WebserviceMethodFactory.FILTER_COURSE=Integer.parseInt(listFilter.get(pos).filterID);
				tv_selected_filter.setText(listFilter.get(pos).filterName);
			}
		});
		gv_filter_passstatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				setGvItemBG(gv_filter_passstatus,pos);
				// Pass status is kept as a string, so the "all" cell stores an empty string.
				WebserviceMethodFactory.PASS_COURSE=listPassStatus.get(pos).filterID.toString();
				tv_selected_passstatus.setText(listPassStatus.get(pos).filterName);
			}
		});
		gv_filter_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				setGvItemBG(gv_filter_sort,pos);
				WebserviceMethodFactory.SORT_COURSE=Integer.parseInt(listSort.get(pos).filterID);
				tv_selected_sort.setText(listSort.get(pos).filterName);
			}
		});
		gv_filter_catalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				setGvItemBG(gv_filter_catalog,pos);
				// Catalog ids are sent as strings; cell 0 carries catalogID itself, so its label
				// falls back to catalogName.
				WebserviceMethodFactory.COURSE_MENU_CUR_TYPE_ID=listCatalog.get(pos).filterID;
				if(pos==0){
					tv_selected_catalog.setText(catalogName);
				}else{
					tv_selected_catalog.setText(listCatalog.get(pos).filterName);
				}
			}
		});
		initFilter();//初始化过滤条件
		
		// Cleared before the first load so the first task's preLoadDataCount starts from zero and
		// no courses from an earlier screen leak in.
		GlobalData.listCourse.clear();//清除网课缓存
		
		// The first load comes from this manual refresh, after every filter static and grid has
		// been set up.
		mListView.pull2RefreshManually();// 手动刷新
	}
	
	/**
	 * Walks only the grid's current child views: every label is deselected, then the child whose
	 * index equals pos is selected. A later getView for a cell sets its highlight again from the
	 * adapter's positionDefault.
	 */
	private void setGvItemBG(GridView gv,int pos){
		for(int i=0;i<gv.getChildCount();i++){
			View v=(View)gv.getChildAt(i);
			v.findViewById(R.id.tv_catalog_name).setSelected(false);
			if(i==pos)v.findViewById(R.id.tv_catalog_name).setSelected(true);
		}
	}
	
	/**
	 * 初始化过滤器，添加默认条件值
	 */
	private void initFilter(){
		// 课程筛选
		EntityFilter filterAll = new EntityFilter(
				getResources().getString(R.string.course_menu_filter_item_course_all), "0");//全部
		// The second filter option's id "8" is sent as FILTER_COURSE when chosen.
		EntityFilter filterTJ = new EntityFilter(
				getResources().getString(R.string.course_menu_filter_item_course_boutique), "8");//精品
		listFilter.add(filterAll);
		listFilter.add(filterTJ); 
		
		//通过状态筛选
		EntityFilter passstatusAll = new EntityFilter(
				getResources().getString(R.string.course_menu_filter_item_course_all), "");//全部
		// Pass ids: empty string for all, "1" and "0" for the two states, stored into PASS_COURSE
		// as given.
		EntityFilter passstatusPass = new EntityFilter(
				getResources().getString(R.string.course_menu_filter_item_course_pass), "1");//通过
		EntityFilter passstatusUnPass = new EntityFilter(
				getResources().getString(R.string.course_menu_filter_item_course_unpass), "0");//未通过
		listPassStatus.add(passstatusAll);
		listPassStatus.add(passstatusPass);
		listPassStatus.add(passstatusUnPass);
		
		
		// 课程排序
		EntityFilter filterSortFBZW = new EntityFilter(
				getResources().getString(R.string.resource_menu_sort_item_release_desc), "5");//发布最晚
		EntityFilter filterSortFBZZ = new EntityFilter(
				getResources().getString(R.string.resource_menu_sort_item_release_asc),
				"4");//发布最早
		EntityFilter filterSortLLZZD = new EntityFilter(
				getResources().getString(R.string.course_menu_sort_item_viewcount_max),
				"3");//最多学习
		listSort.add(filterSortFBZW);
		listSort.add(filterSortFBZZ);
		listSort.add(filterSortLLZZD);
		
		EntityFilter filterCatalogAll = new EntityFilter(
				"\u934f\u3129\u5134", catalogID);
		// The first catalog cell always points at the parent catalog; its children follow in the
		// order of GlobalData.listCourseCatalog.
		listCatalog.add(filterCatalogAll);
		for(int i=0;i<GlobalData.listCourseCatalog.size();i++){
			// Only direct children of catalogID are offered; an empty GlobalData.listCourseCatalog
			// leaves just the first cell.
			if(GlobalData.listCourseCatalog.get(i).ParentID.equals(catalogID)){
				EntityFilter filterCatalog = new EntityFilter(
						GlobalData.listCourseCatalog.get(i).CatalogName, GlobalData.listCourseCatalog.get(i).CatalogID);
				listCatalog.add(filterCatalog);
			}
		}
		
		// The second argument is the cell that is highlighted on first draw; filter starts on cell
		// 0 and sort on cell 0, to match the labels set at the end of this method.
		adapterFilter=new AdapterCourseCatalogTop(listFilter,0);
		adapterSort=new AdapterCourseCatalogTop(listSort,0);
		adapterCatalog=new AdapterCourseCatalogTop(listCatalog);
		adapterPassStatus = new AdapterCourseCatalogTop(listPassStatus);
		gv_filter_filter.setAdapter(adapterFilter);
		gv_filter_sort.setAdapter(adapterSort);
		gv_filter_catalog.setAdapter(adapterCatalog);
		gv_filter_passstatus.setAdapter(adapterPassStatus);
		
		// Grid height is set by hand at three columns per row: 35dp per row plus 5dp between rows.
		// With 3 sort items, ceil(3/3.0)=1 row, so the height is 35dp; with 5 catalog entries,
		// ceil(5/3.0)=2 rows, giving 2*35dp + 1*5dp.
		ViewGroup.LayoutParams layoutParams=gv_filter_sort.getLayoutParams();
		int rowCount=(int)Math.ceil(listSort.size()/3.0);
		layoutParams.height=Util.dip2px(this,35)*rowCount+(rowCount-1)*Util.dip2px(this,5);
		gv_filter_sort.setLayoutParams(layoutParams);
		
		ViewGroup.LayoutParams layoutParams2=gv_filter_catalog.getLayoutParams();
		int rowCount2=(int)Math.ceil(listCatalog.size()/3.0);
		layoutParams2.height=Util.dip2px(this,35)*rowCount2+(rowCount2-1)*Util.dip2px(this,5);
		gv_filter_catalog.setLayoutParams(layoutParams2);

		// Labels start at the first entry of each list, matching the first cell each grid
		// highlights.
		tv_selected_passstatus.setText(listPassStatus.get(0).filterName);
		tv_selected_filter.setText(listFilter.get(0).filterName);
		// Sort label starts at index 0, which matches the adapter's default highlight and the
		// SORT_COURSE value of 5 set in init.
		tv_selected_sort.setText(listSort.get(0).filterName);
		tv_selected_catalog.setText(catalogName);
	}
	
	/**
	 * Passes the touch straight through to the activity's default handling.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}
	
	 @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_widget_back://返回按钮事件
           //  Finish当前activity
        	   Util.finishActivity(this);
               
           break;
		case R.id.btn_reset://重置
			// Restores the values set in init for type, sort and catalog and moves the highlight
			// of those three grids back to cell 0; the pass-status grid and PASS_COURSE are not
			// touched here.
			WebserviceMethodFactory.FILTER_COURSE=3;
			WebserviceMethodFactory.SORT_COURSE=5;//发布最晚
			WebserviceMethodFactory.COURSE_MENU_CUR_TYPE_ID=catalogID;
			
			setGvItemBG(gv_filter_filter,0);
			setGvItemBG(gv_filter_sort,0);
			setGvItemBG(gv_filter_catalog,0);
			tv_selected_filter.setText(listFilter.get(0).filterName);
			tv_selected_sort.setText(listSort.get(0).filterName);
			tv_selected_catalog.setText(catalogName);
			break;
		case R.id.btn_confirm://确定
			// Closing the panel restores the filter button's normal background, the same as
			// toggling it shut.
			layout_filter_condition.setVisibility(View.GONE);
			btn_widget_filter.setBackgroundResource(R.drawable.selector_btn_back);
			
			// The refresh reads whatever the grid clicks have already written into the statics, so
			// no filter values are passed along here.
			mListView.pull2RefreshManually();// 手动刷新
			break;
        case R.id.btn_widget_search://搜索
        	Bundle b=new Bundle();
        	b.putString("keyword", "");
        	b.putString("searchtype", "1");
        	Util.startActivity(this, SearchActivityV2.class, b, false);
            break;
        case R.id.btn_widget_filter://过滤
        	// Opening the panel shows the pressed background on the filter button until the panel
        	// is closed.
        	if(layout_filter_condition.getVisibility()==View.VISIBLE){
        		layout_filter_condition.setVisibility(View.GONE);
        		btn_widget_filter.setBackgroundResource(R.drawable.selector_btn_back);
        	}else{
        		layout_filter_condition.setVisibility(View.VISIBLE);
        		btn_widget_filter.setBackgroundResource(R.drawable.btn_back_pressed);
        	}
            break;
        case R.id.btn_widget_download://下载
        	Util.startActivity(this, DownloadInfoActivity.class, false);
            break;
        default:
            break;
		}
	}
	 
	//====================网课适配器====================
	private class AdapterCourse extends BaseAdapter{
		public boolean SCROLL_STATE_FLING=false;
		private LayoutInflater mInflater;//得到一个lanInfalter对象用来导入布局
		/**
		 * Placeholder image loaded once on first getView and reused for every row.
		 */
		public Drawable drawableDefault=null;
		
		public AdapterCourse(ArrayList<EntityCourseNew> mList){
			this.mList=mList;
		}
		
		private ArrayList<EntityCourseNew> mList;
		private class ViewHolder{
			private TextView txt_course_item_title,txt_course_item_people,txt_course_item_schedule,
			          txt_course_item_time,txt_course_item_recommend,txt_course_item_latest,txt_course_item_top;
			private ImageView img_course_item;
			private RatingBar ratingbar_course_item;
			private ImageView iv_complete;//完成标记
			private TextView  txt_study_time;//完成时间
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = null;
			ViewHolder viewHolder;
			// Returns no view for an empty list; ListView does not ask for rows in that case.
			if(getCount() == 0)return null;
			
			if(drawableDefault == null)
				drawableDefault = getResources().getDrawable(R.drawable.img_course_default);
			try {
				// Inflates with Constant.mContext, set in init, rather than the adapter's own
				// context.
				if(mInflater == null)mInflater = LayoutInflater.from(Constant.mContext);
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_course_v2,null);//items是要显示的布局名                    
					viewHolder = new ViewHolder();
					viewHolder.img_course_item=(ImageView) convertView.findViewById(R.id.img_course_item);
					viewHolder.ratingbar_course_item = (RatingBar) convertView
							.findViewById(R.id.ratingbar_course_item);
					viewHolder.txt_course_item_people=(TextView) convertView.findViewById(R.id.txt_course_item_people);
					viewHolder.txt_course_item_time=(TextView) convertView.findViewById(R.id.txt_course_item_time);
					viewHolder.txt_course_item_title=(TextView) convertView.findViewById(R.id.txt_course_item_title);
					viewHolder.txt_course_item_schedule = (TextView) convertView
							.findViewById(R.id.txt_course_item_schedule);
					viewHolder.txt_course_item_latest=(TextView) convertView.findViewById(R.id.txt_course_item_latest);
					viewHolder.txt_course_item_recommend=(TextView) convertView.findViewById(R.id.txt_course_item_recommend);
					viewHolder.txt_course_item_top=(TextView) convertView.findViewById(R.id.txt_course_item_top);
					viewHolder.iv_complete = (ImageView) convertView.findViewById(R.id.iv_complete);
					viewHolder.txt_study_time = (TextView) convertView.findViewById(R.id.txt_study_time);
					
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				// A progress of exactly 100 shows the completion mark and the study time; any
				// other value hides both so a recycled row does not keep them.
				if(mList.get(position).getProgress()==100){
					viewHolder.iv_complete.setVisibility(View.VISIBLE);
					
					viewHolder.txt_study_time.setText(getResources().getString(R.string.course_study_time,
							mList.get(position).getStudyTime()+""));
					viewHolder.txt_study_time.setVisibility(View.VISIBLE);
				}else{
					viewHolder.iv_complete.setVisibility(View.GONE);
					viewHolder.txt_study_time.setVisibility(View.GONE);
				}
				
				// Any non-zero isTop shows the top badge.
				if(mList.get(position).getIsTop()==0){
					viewHolder.txt_course_item_top.setVisibility(View.GONE);
				}else{
					viewHolder.txt_course_item_top.setVisibility(View.VISIBLE);
				}
				
				// The average score is truncated to an int and used as the rating bar's raw
				// progress, not as a star count.
				viewHolder.ratingbar_course_item.setProgress((int)mList.get(position).getCommentAvgScore());
				viewHolder.txt_course_item_title.setText(mList.get(position).getCourseName());
				viewHolder.txt_course_item_people.setText(mList.get(position).getStudyCount()+"");
				viewHolder.txt_course_item_schedule.setText(mList.get(position).getProgress()+"%");
				viewHolder.txt_course_item_time.setText(DateUtil.getDateAndTimeByString(mList.get(position).getAddTime(),"yyyy-MM-dd", "--"));
				

				String imageUrl = mList.get(position).getCoursePicture();
				// The URL is stored as the image view's tag so the async callback can find the row
				// that still shows this URL.
				viewHolder.img_course_item.setTag(imageUrl);
                                
				// The placeholder is set first so a recycled row never shows the previous course's
				// picture while loading.
				viewHolder.img_course_item.setImageDrawable(drawableDefault);
				// URLs with no file name part skip loading and keep the placeholder.
				if(!FileUtil.getFileNameFromUrl(imageUrl).equals("")){
					Bitmap bitmap = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
					
						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							
								//取得相对应的item视图 
								ImageView imageViewByTage = (ImageView) mListView.findViewWithTag(imageUrl);
								if(imageViewByTage != null && imageDrawable != null){
									imageViewByTage.setImageBitmap(imageDrawable);
								}
						}
					});
					// A non-null return means the loader already had the bitmap, so it is shown at
					// once rather than through the callback.
					if(bitmap != null){
						viewHolder.img_course_item.setImageBitmap(bitmap);//设置ImageView位图
					}
				}
				v = convertView;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	//====================网课适配器====================end
	
	class AsyncLoadCourse extends AsyncTask<Void,Void,String>{

		/**
		 * Set by the listener before execute; chooses which completion call is made and how
		 * end-of-data is judged.
		 */
		boolean isRefresh=false;
		/**
		 * Size of GlobalData.listCourse before the request, compared with the size after it to see
		 * whether a load-more added rows.
		 */
		int preLoadDataCount=0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				// A refresh jumps to the top before loading so the new first page is in view.
				if(isRefresh)mListView.setSelection(0);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// Brings the list back in case a previous empty result hid it.
			mListView.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}
		@Override
		protected String doInBackground(Void... params) {
			 // Read on the worker thread just before the request, since the request fills
			 // GlobalData.listCourse.
			 preLoadDataCount=GlobalData.listCourse.size();
			// All filter and sort values are read from the statics when the task runs, so changes
			// made after it starts are not sent.
			return ManagerResource.GetCourseList(CourseActivityV2.this, WebserviceMethodFactory.FILTER_COURSE,
					WebserviceMethodFactory.SORT_COURSE, 
					WebserviceMethodFactory.COURSE_MENU_CUR_TYPE_ID, 
					isRefresh, "",
					WebserviceMethodFactory.TAGNAME_COURSE, WebserviceMethodFactory.PASS_COURSE,relationCourseList);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				// The pull-down or footer spinner is closed first, whatever the result.
				if(isRefresh)
					mListView.onRefreshComplete();
				else
					mListView.onLoadMoreComplete();
				
				// A null result throws here and lands in the catch, so neither the list nor the
				// page index changes.
				if(result.equals("success")){
					// A shallow copy, so later changes to GlobalData.listCourse do not show in the
					// list until the next successful load.
					mAdapter.mList=(ArrayList<EntityCourseNew>)GlobalData.listCourse.clone();
					if(isRefresh){
						// After a refresh the page index is 1, so this compares the row count with
						// one page. If PAGESIZE_COURSE were 10, a refresh that returns 7 rows
						// stops load-more (7 < 10), while one that returns 10 allows it.
						if(mAdapter.getCount()<WebserviceMethodFactory.PAGESIZE_COURSE * WebserviceMethodFactory.PAGEINDEX_COURSE){
							//全部加载完毕隐藏底部栏
							mListView.setCanLoadMore(false);
						}else{
							mListView.setCanLoadMore(true);
						}
					}else{
						// For load-more, unchanged size means the page added nothing, e.g. 20 rows
						// before and 20 after turns load-more off.
						if(preLoadDataCount==GlobalData.listCourse.size()){
							//无新加载项时隐藏底部栏
							mListView.setCanLoadMore(false);
						}else{
							mListView.setCanLoadMore(true);
						}
					}
					mListView.changeEndViewByState();
					
					mAdapter.notifyDataSetChanged();
					// An empty result swaps the list for the no-result layout; any rows restore
					// the list.
					if(mAdapter.getCount()>0){
						if(mListView.getVisibility()==View.GONE){
							mListView.setVisibility(View.VISIBLE);
						}
						layout_no_result.setVisibility(View.GONE);
					}else{
						mListView.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
				}else{
					// Any result other than "success" keeps the rows already shown, steps a
					// load-more page index back and shows a message.
					if(!isRefresh)WebserviceMethodFactory.PAGEINDEX_COURSE--;
					Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class AdapterCourseCatalogTop extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<EntityFilter> mList;
		/**
		 * Index of the cell highlighted when drawn; the one-argument constructor leaves it at 0.
		 */
		private int positionDefault=0;
		
		public AdapterCourseCatalogTop(ArrayList<EntityFilter> list) {
			mList = list;
		}
		public AdapterCourseCatalogTop(ArrayList<EntityFilter> list,int position_default) {
			mList = list;
			positionDefault=position_default;
		}

	

		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ViewHolderTop viewHolder;
			// Empty list means no cells; the guard only avoids inflating for nothing.
			if (getCount() == 0) {
				return null;
			}
			try {
				if(mInflater==null)
				mInflater = LayoutInflater.from(Constant.mContext);
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_tv_catalog,
							null);// items是要显示的布局名
					viewHolder = new ViewHolderTop();
					viewHolder.tv_catalog_name = (TextView) convertView
							.findViewById(R.id.tv_catalog_name);
							

					convertView.setTag(viewHolder);
				} else {
						
					viewHolder = (ViewHolderTop) convertView.getTag();
				}
				viewHolder.tv_catalog_name.setText(mList.get(position).filterName);
				
				// The label carries its option id as a tag, alongside the visible name.
				viewHolder.tv_catalog_name.setTag(mList.get(position).filterID);
				
				// Highlight here depends only on positionDefault; clicks change it directly on the
				// child views through setGvItemBG.
				if(position==positionDefault){
					viewHolder.tv_catalog_name.setSelected(true);
				}else
					viewHolder.tv_catalog_name.setSelected(false);
				v = convertView;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	}
	/**
	 * One grid option: a display name and an id string. The type and sort handlers parse the id as
	 * an int, while the pass-status and catalog handlers use it as a string.
	 */
	public class EntityFilter{
		public EntityFilter(String filter_name,String filter_id){
			filterName=filter_name;
			filterID=filter_id;
		}
		public String filterName="";
		public String filterID="";
	}
	//保持对viewholder的引用便于建立ui高效复用
		private static class ViewHolderTop{
			private TextView tv_catalog_name;
		}
}
