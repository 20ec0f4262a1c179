/*
 * Shows a paged, pull-to-refresh course list with three drop-down panels: filter, sort and a
 * catalog tree. The choices are kept in static fields of WebserviceMethodFactory, and
 * AsyncLoadCourse reads them when it calls ManagerCourse.GetCourseList. After each load attempt
 * AsyncLoadTypes is started; on success the rows are copied from GlobalData.listCourse into
 * AdapterCourse. AsyncLoadTypes builds the shared catalog adapter only while
 * GlobalData.treeAdapter is null and attaches it to the types list. Header taps open and close
 * panels through showMenu, and picking a filter, sort or catalog node closes the panel and asks
 * the list to refresh, which resets the page index to 1.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mirerio.mix.webservice.ManagerCourse;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

public class CourseActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "SingleLayoutActivity";
    private TextView txt_widget_btn_back;
    private ImageView btn_widget_download;
    private ImageView btn_widget_search;

    private AdapterCourse mAdapter;
    private PullRefreshListView mListView;

    private LinearLayout layout_widget_back;// 返回布局
    private LinearLayout layout_course_menu_types;
    private LinearLayout layout_course_menu_sort;
    private LinearLayout layout_course_menu_filter;
    private RelativeLayout layout_course_menu;// 菜单布局
    private LinearLayout layout_no_result;// 没有数据布局
    private ListView list_course_menu_types;
    private TextView tv_course_filter;
    private TextView tv_course_sort;
    private TextView tv_course_types;
    private LinearLayout layout_course_filter;
    private LinearLayout layout_course_sort;
    private LinearLayout layout_course_types;
    private final static int LOAD_DATA_FINISH = 10;
    private final static int REFRESH_DATA_FINISH = 11;
    // 缓存对象
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
    /**
     * The running tasks are kept in fields so onDestroy can cancel them; each new refresh or load
     * replaces the reference.
     */
    private AsyncLoadCourse asyncLoadCourse;
    private AsyncLoadTypes asyncLoadTypes;
    /**
     * Sizes 5 and 6 match the loop bounds used in init, showFilterAndSortColor and onClick, so
     * adding a button means changing all of them.
     */
    private Button[] arr_btn_course_filter = new Button[5];
    private Button[] arr_btn_course_sort = new Button[6];

    @Override
    public void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);
        // The page index is static and shared, so it is reset here before init may trigger the
        // first refresh, which also sets it to 1.
        WebserviceMethodFactory.PAGEINDEX_COURSE = 1;
        setContentView(R.layout.activity_course);
        init();
        FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);// 设置字体
    }

    @Override
    public void onDestroy()
    {
        // Teardown empties the row list and image cache and cancels both loaders so their
        // onPostExecute does not touch views of a destroyed screen.
        super.onDestroy();
        if (mAdapter != null)
            mAdapter.mList.clear();
        if (asyncImageLoader != null)
            asyncImageLoader.clear();
        if (asyncLoadCourse != null && !asyncLoadCourse.isCancelled())
            asyncLoadCourse.cancel(true);
        if (asyncLoadTypes != null && !asyncLoadTypes.isCancelled())
            asyncLoadTypes.cancel(true);
        // The catalog adapter is rebuilt by the next AsyncLoadTypes run because doInBackground
        // only builds it while this field is null.
        GlobalData.treeAdapter = null;
    }

    @SuppressWarnings("deprecation")
    private void init()
    {
        // Constant.mContext is used later by AdapterCourse for its inflater and by the failure
        // toast, so it must point at this activity before any load finishes.
        Constant.mContext = this;
        // 初始化变量
        WebserviceMethodFactory.FILTER_COURSE = 0;
        WebserviceMethodFactory.SORT_COURSE = 0;
        WebserviceMethodFactory.COURSE_MENU_CUR_TYPE_ID =
                WebserviceMethodFactory.UUID_EMPTY;
        // 初始化视图控件
        txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
        layout_no_result =
                (LinearLayout) findViewById(R.id.layout_no_result);
        btn_widget_download =
                (ImageView) findViewById(R.id.btn_widget_download);
        btn_widget_search =
                (ImageView) findViewById(R.id.btn_widget_search);
        btn_widget_search.setOnClickListener(this);
        btn_widget_download.setVisibility(View.VISIBLE);
        btn_widget_download.setOnClickListener(this);
        layout_widget_back =
                (LinearLayout) findViewById(R.id.layout_widget_back);
        layout_course_menu_types =
                (LinearLayout) findViewById(R.id.layout_course_menu_types);
        layout_course_menu_sort =
                (LinearLayout) findViewById(R.id.layout_course_menu_sort);
        layout_course_menu_filter =
                (LinearLayout) findViewById(R.id.layout_course_menu_filter);
        layout_course_menu =
                (RelativeLayout) findViewById(R.id.layout_course_menu);
        list_course_menu_types =
                (ListView) findViewById(R.id.list_course_menu_types);
        tv_course_filter = (TextView) findViewById(R.id.tv_course_filter);
        tv_course_sort =
                (TextView) findViewById(R.id.tv_course_sort);
        tv_course_types =
                (TextView) findViewById(R.id.tv_course_types);
        layout_course_filter =
                (LinearLayout) findViewById(R.id.layout_course_filter);
        layout_course_sort =
                (LinearLayout) findViewById(R.id.layout_course_sort);
        layout_course_types =
                (LinearLayout) findViewById(R.id.layout_course_types);
        arr_btn_course_filter[0] =
                (Button) findViewById(R.id.btn_course_filter_all);
        arr_btn_course_filter[1] =
                (Button) findViewById(R.id.btn_course_filter_recommend);
        arr_btn_course_filter[2] =
                (Button) findViewById(R.id.btn_course_filter_new);
        arr_btn_course_filter[3] =
                (Button) findViewById(R.id.btn_course_filter_mobile);
        arr_btn_course_filter[4] =
                (Button) findViewById(R.id.btn_course_filter_uncomplete);
        arr_btn_course_sort[0] =
                (Button) findViewById(R.id.btn_course_sort_appraise_asc);
        arr_btn_course_sort[1] =
                (Button) findViewById(R.id.btn_course_sort_appraise_desc);
        arr_btn_course_sort[2] =
                (Button) findViewById(R.id.btn_course_sort_studentcount_asc);
        arr_btn_course_sort[3] =
                (Button) findViewById(R.id.btn_course_sort_studentcount_desc);
        arr_btn_course_sort[4] =
                (Button) findViewById(R.id.btn_course_sort_release_asc);
        arr_btn_course_sort[5] =
                (Button) findViewById(R.id.btn_course_sort_release_desc);
        mListView = (PullRefreshListView) findViewById(R.id.list_course);
        // 设置控件文字
        txt_widget_btn_back.setText(R.string.common_back_title_course);
        // 设置监听事件
        layout_course_menu.setOnClickListener(this);
        layout_course_filter.setOnClickListener(this);
        layout_course_sort.setOnClickListener(this);
        layout_course_types.setOnClickListener(this);
        layout_widget_back.setOnClickListener(this);
        // Lets the catalog tree rows hold focusable children, which its checkbox setting in
        // AsyncLoadTypes relies on.
        list_course_menu_types.setItemsCanFocus(true);
        // 设置每个筛选对象的相关属性
        for (int i = 0; i < 5; i++)
        {
            arr_btn_course_filter[i].setOnClickListener(this);
            arr_btn_course_filter[i].setTag(R.id.tag_course_query_type,
                    "filter");
            arr_btn_course_filter[i].setTag(R.id.tag_course_query_index, i);
        }
        for (int i = 0; i < 6; i++)
        {
            arr_btn_course_sort[i].setOnClickListener(this);
            arr_btn_course_sort[i]
                    .setTag(R.id.tag_course_query_type, "sort");
            arr_btn_course_sort[i].setTag(R.id.tag_course_query_index, i);
        }
        // 设置tag值
        arr_btn_course_sort[0].setTag(1);
        arr_btn_course_sort[1].setTag(0);
        arr_btn_course_sort[2].setTag(3);
        arr_btn_course_sort[3].setTag(2);
        arr_btn_course_sort[4].setTag(4);
        arr_btn_course_sort[5].setTag(5);

        // The adapter starts with an empty list; its mList is later replaced by a copy of
        // GlobalData.listCourse rather than being filled in place.
        mAdapter = new AdapterCourse(new ArrayList<EntityCourseNew>());
        mListView.setAdapter(mAdapter);
        mListView.setCanLoadMore(true);
        mListView.setCanRefresh(true);
        mListView.setAutoLoadMore(true);
        mListView.setMoveToFirstItemAfterRefresh(true);
        // Together these enable both pull-down refresh and automatic load-more when the end of the
        // list is reached.
        mListView.setDoRefreshOnUIChanged(false);
        // 设置下拉刷新和上提加载事件的接口
        mListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                Log.e(TAG, "onRefresh");
                // A refresh always restarts from page 1; isRefresh tells AsyncLoadCourse to scroll
                // to the top and to judge load-more by page size.
                WebserviceMethodFactory.PAGEINDEX_COURSE = 1;
                asyncLoadCourse = new AsyncLoadCourse();
                asyncLoadCourse.isRefresh = true;
                asyncLoadCourse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Void[0]);
            }
        });
        mListView.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener()
        {

            @Override
            public void onLoadMore()
            {
                Log.e(TAG, "onLoad");
                // The page is incremented before the request; if the load fails, AsyncLoadCourse
                // decrements it back so the same page is asked for again.
                WebserviceMethodFactory.PAGEINDEX_COURSE++;
                asyncLoadCourse = new AsyncLoadCourse();
                asyncLoadCourse.isRefresh = false;
                asyncLoadCourse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Void[0]);
            }
        });
        // 设置条目点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Position 0 is the pull-refresh header, so it maps to index -1 and throws; the
                // empty catch also absorbs any position past the end of the list.
                try
                {
                    // 列表首行为下拉刷新头部，所以下标减一
                    GlobalData.curCourseID = mAdapter.mList
                            .get(position - 1).getCourseID();
                    // 跳到课程详情页
                    Util.startActivity(CourseActivity.this,
                            CourseInfoActivity_2016_V1.class, false);
                }
                catch (Exception e)
                {
                }
            }
        });

        // 设置条目点击事件
        list_course_menu_types
        .setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The clicked tree row supplies both the label shown in the types header and the
                // catalog id used as the query filter.
                Node node =
                        (Node) GlobalData.treeAdapter
                        .getItem(position);
                tv_course_types.setText(node.getText().toString()); // 设置课程目录
                tv_course_types.setTextColor(getResources()
                        .getColor(R.color.common_blue));// 设置目录的颜色
                WebserviceMethodFactory.COURSE_MENU_CUR_TYPE_ID =
                        node.getValue(); // 记录最后点击的课程目录的Id
                GlobalData.treeAdapter.notifyDataSetChanged();
                // The types header is selected while its panel is open, so this call takes the
                // closing branch of showMenu.
                showMenu(layout_course_types);
                // The refresh reads the new COURSE_MENU_CUR_TYPE_ID from WebserviceMethodFactory.
                mListView.pull2RefreshManually();
            }
        });
        // When courses are already held in GlobalData, they are shown without a network call and
        // only the catalog is loaded; otherwise a refresh is started.
        if (GlobalData.listCourse.size() > 0)
        {
            // 将目录加载器条用
            Util.LogD("\u5bb8\u832c\u7ca1\u93c8\u590b\u669f\u93b9\ue1bb\u7c21");
            asyncLoadTypes = new AsyncLoadTypes();
            asyncLoadTypes
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Void[0]);
            // ArrayList.clone makes a shallow copy, so later changes to GlobalData.listCourse do
            // not alter the adapter's list until the next successful load.
            mAdapter.mList = (ArrayList<EntityCourseNew>) GlobalData.listCourse
                    .clone();
        }
        else
            mListView.pull2RefreshManually();
        // 获取屏幕的宽度，用于设置菜单布局的宽度
        final int width = getResources().getDisplayMetrics().widthPixels;
        // The filter and sort panels get a third of the screen width and the catalog panel two
        // thirds. For example, a 1080 px screen gives 360 and 720. Because of integer division,
        // 1000 px gives 333 and 333*2 = 666.
        RelativeLayout.LayoutParams p =
                (RelativeLayout.LayoutParams) layout_course_menu_filter
                .getLayoutParams();
        p.width = width / 3;
        layout_course_menu_filter.setLayoutParams(p);
        p = (RelativeLayout.LayoutParams) layout_course_menu_sort
                .getLayoutParams();
        p.width = width / 3;
        layout_course_menu_sort.setLayoutParams(p);
        p = (RelativeLayout.LayoutParams) layout_course_menu_types
                .getLayoutParams();
        p.width = width / 3 * 2;
        layout_course_menu_types.setLayoutParams(p);
    }

    /**
     * Marks the tapped button blue, copies its text into the matching header label and closes the
     * open panel.
     */
    private void showFilterAndSortColor(final View v)
    {
        // Only the group the button belongs to is reset to black, so the other group keeps its
        // highlighted choice.
        if (v.getTag(R.id.tag_course_query_type).equals("filter"))
            for (int i = 0; i < 5; i++)
            {
                arr_btn_course_filter[i].setTextColor(getResources()
                        .getColor(R.color.Black));
            }
        if (v.getTag(R.id.tag_course_query_type).equals("sort"))
            for (int i = 0; i < 6; i++)
            {
                arr_btn_course_sort[i].setTextColor(getResources()
                        .getColor(R.color.Black));
            }
        if (v.getTag(R.id.tag_course_query_type).equals("filter"))
        {
            tv_course_filter.setText(((TextView) v).getText()
                    .toString());
            tv_course_filter.setTextColor(getResources().getColor(
                    R.color.common_blue));
            // The header is forced to selected so that showMenu takes its closing branch and hides
            // the panel after a choice is made.
            layout_course_filter.setSelected(true);
            showMenu(layout_course_filter);
        }
        else if (v.getTag(R.id.tag_course_query_type).equals("sort"))
        {
            tv_course_sort.setText(((TextView) v).getText()
                    .toString());
            tv_course_sort.setTextColor(getResources().getColor(
                    R.color.common_blue));
            layout_course_sort.setSelected(true);
            showMenu(layout_course_sort);
        }
        ((Button) v).setTextColor(getResources().getColor(
                R.color.common_blue));
    }

    /**
     * Toggles a panel from its header: tapping the selected header closes the menu, while any
     * other header deselects all three, selects itself and shows only its own panel.
     */
    private void showMenu(final View v)
    {
        if (v.isSelected())
        {
            layout_course_menu.setVisibility(View.GONE);
            v.setSelected(false);
        }
        else
        {
            layout_course_menu.setVisibility(View.VISIBLE);
            layout_course_filter.setSelected(false);
            layout_course_sort.setSelected(false);
            layout_course_types.setSelected(false);
            v.setSelected(true);
            // Panels are matched by comparing view ids with the three headers, so exactly one
            // panel is visible when the menu opens.
            layout_course_menu_filter
            .setVisibility(v.getId() == layout_course_filter.getId() ? View.VISIBLE
                    : View.GONE);
            layout_course_menu_sort
            .setVisibility(v.getId() == layout_course_sort.getId() ? View.VISIBLE
                    : View.GONE);
            layout_course_menu_types
            .setVisibility(v.getId() == layout_course_types.getId() ? View.VISIBLE
                    : View.GONE);
        }
    }

    /**
     * Closes the menu and clears every header's selection, so the next header tap opens its panel
     * instead of toggling it closed.
     */
    private void hideMenu()
    {
        // 如果菜单布局可见就将其不可见
        if (layout_course_menu.getVisibility() == View.VISIBLE)
        {
            layout_course_menu.setVisibility(View.GONE);
            layout_course_filter.setSelected(false);
            layout_course_sort.setSelected(false);
            layout_course_types.setSelected(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches that reach the activity close any open panel before normal handling.
        hideMenu();
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v)
    {
        Util.LogD("\u9410\u7470\u56ae\u6d5c\ufffd");
        // Filter buttons store their array index directly as FILTER_COURSE, unlike sort buttons,
        // which use their untagged sort code.
        for (int i = 0; i < 5; i++)
        {
            if (v.getId() == arr_btn_course_filter[i].getId())
            {
                Util.LogE(v.getTag(R.id.tag_course_query_type).toString());
                if (v.getTag(R.id.tag_course_query_type).toString()
                        .equals("filter"))
                    WebserviceMethodFactory.FILTER_COURSE = i;
                // 设置筛选条件所在项的文字颜色
                showFilterAndSortColor(v);
                mListView.pull2RefreshManually();
                break;
            }
        }
        // A matched button still falls through to the switch below; the switch's default case then
        // does nothing, because button ids are not among its cases.
        for (int i = 0; i < 6; i++)
        {
            if (v.getId() == arr_btn_course_sort[i].getId())
            {
                Util.LogE(v.getTag(R.id.tag_course_query_type).toString());
                if (v.getTag(R.id.tag_course_query_type).toString()
                        .equals("sort"))
                    WebserviceMethodFactory.SORT_COURSE = (Integer) v
                            .getTag();
                // 设置排序条件所在项的文字颜色
                showFilterAndSortColor(v);
                mListView.pull2RefreshManually();
                break;
            }
        }
        // The headers and the menu backdrop are handled here, and so are the back, search and
        // download actions.
        switch (v.getId())
        {
        case R.id.layout_course_filter:
            showMenu(v);
            break;
        case R.id.layout_course_sort:
            showMenu(v);
            break;
        case R.id.layout_course_types:
            showMenu(v);
            break;
        case R.id.layout_course_menu:
            hideMenu();
            break;
        // 返回
        case R.id.layout_widget_back:
            Util.finishActivity(this);

            break;
        case R.id.btn_widget_search:
            // Search opens with an empty keyword and search type "1".
            Bundle b = new Bundle();
            b.putString("keyword", "");
            b.putString("searchtype", "1");
            Util.startActivity(CourseActivity.this,
                    SearchActivityV2.class, b, false);
            break;
        case R.id.btn_widget_download:
            Util.startActivity(this, DownloadInfoActivity.class, false);
            break;
        default:
            break;
        }
    }

    /**
     * 课程列表适配器
     */
    private class AdapterCourse extends BaseAdapter
    {
        /**
         * This list is replaced in full by AsyncLoadCourse and by init, never merged; getCount and
         * getView read whichever list is current.
         */
        private ArrayList<EntityCourseNew> mList;
        private LayoutInflater mInflater;
        public boolean SCROLL_STATE_FLING = false;
        public Drawable drawableDefault = null;

        public AdapterCourse(ArrayList<EntityCourseNew> list)
        {
            mList = list;
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // An empty list returns no row view.
            if (getCount() == 0)
                return null;
            // The placeholder drawable is loaded once and reused for every row while its real
            // image is still loading.
            if (drawableDefault == null)
                drawableDefault =
                getResources().getDrawable(R.drawable.img_course_default);
            try
            {
                ViewHolder viewHolder;
                // The inflater is created lazily from Constant.mContext, which init sets to this
                // activity.
                if (mInflater == null)
                    mInflater = LayoutInflater.from(Constant.mContext);
                // Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused
                // view reads the holder back instead of searching again.
                if (convertView == null)
                {
                    convertView =
                            mInflater.inflate(R.layout.item_course, null);
                    viewHolder = new ViewHolder();
                    // 获取控件信息
                    viewHolder.img_course_item = (ImageView) convertView
                            .findViewById(R.id.img_course_item);
                    viewHolder.img_course_item_ismobile = (ImageView) convertView
                            .findViewById(R.id.img_course_item_ismobile);
                    viewHolder.ratingbar_course_item = (RatingBar) convertView
                            .findViewById(R.id.ratingbar_course_item);
                    viewHolder.txt_course_item_people = (TextView) convertView
                            .findViewById(R.id.txt_course_item_people);
                    viewHolder.txt_course_item_time = (TextView) convertView
                            .findViewById(R.id.txt_course_item_time);
                    viewHolder.txt_course_item_title = (TextView) convertView
                            .findViewById(R.id.txt_course_item_title);
                    viewHolder.txt_course_item_schedule = (TextView) convertView
                            .findViewById(R.id.txt_course_item_schedule);
                    viewHolder.txt_course_item_latest = (TextView) convertView
                            .findViewById(R.id.txt_course_item_latest);
                    viewHolder.txt_course_item_recommend = (TextView) convertView
                            .findViewById(R.id.txt_course_item_recommend);
                    convertView.setTag(viewHolder);
                }
                else
                    viewHolder = (ViewHolder) convertView.getTag();
                // 设置控件的值
                if (mList.get(position).getIsLastest() == 0)
                    viewHolder.txt_course_item_latest
                    .setVisibility(View.GONE);
                else
                    viewHolder.txt_course_item_latest
                    .setVisibility(View.VISIBLE);
                // The latest and recommend badges are hidden only when their flag is 0; any other
                // value shows them.
                if (mList.get(position).getIsRecommend() == 0)
                    viewHolder.txt_course_item_recommend
                    .setVisibility(View.GONE);
                else
                    viewHolder.txt_course_item_recommend
                    .setVisibility(View.VISIBLE);
                // The average score is cast to int, so a score of 3.7 sets progress 3.
                viewHolder.ratingbar_course_item
                .setProgress((int) mList.get(position)
                        .getCommentAvgScore());
                viewHolder.txt_course_item_title.setText(mList
                        .get(position).getCourseName());
                viewHolder.txt_course_item_people.setText(mList
                        .get(position).getStudyCount() + "");
                viewHolder.txt_course_item_schedule.setText(mList
                        .get(position).getProgress() + "%");
                viewHolder.txt_course_item_time.setText(DateUtil
                        .getDateAndTimeByString(mList.get(position)
                                .getAddTime(), "yyyy-MM-dd", "--"));
                viewHolder.img_course_item_ismobile
                .setVisibility(mList.get(position)
                        .isSupportMobile() ? View.VISIBLE
                                : View.GONE);
                // 加载图片
                String imageUrl = mList.get(position).getCoursePicture();
                // The image view is tagged with its URL so the async callback can find the row
                // that still shows this course. A recycled row gets a new tag, so a late image for
                // an old URL finds no view.
                viewHolder.img_course_item.setTag(imageUrl);
                // The placeholder is set first so a recycled row never briefly shows the previous
                // course's picture.
                viewHolder.img_course_item.setImageDrawable(drawableDefault);
                String cachePicPath = FileUtil
                        .getFileNameFromUrl(imageUrl);
                // 设置课程条目图片
                if (!cachePicPath.equals(""))
                {
                    Bitmap cachedImage = asyncImageLoader.loadDrawable(
                            imageUrl, new AsyncImageLoader.ImageCallback()
                            {
                        @Override
                        public void imageLoaded(
                                Bitmap imageDrawable,
                                String imageUrl)
                                {
                            ImageView imageViewByTag =
                                    (ImageView) mListView
                                    .findViewWithTag(imageUrl);
                            if (imageViewByTag != null
                                    && imageDrawable != null)
                                imageViewByTag
                                .setImageBitmap(imageDrawable);
                        }
                    });
                    // A non-null return means the bitmap was available at once and is shown right
                    // away; otherwise the callback fills the view later.
                    if (cachedImage != null)
                        viewHolder.img_course_item
                        .setImageBitmap(cachedImage);
                }
                return convertView;
            }
            catch (Exception e)
            {
                // Any failure while binding makes the adapter return null for this row.
                e.printStackTrace();
                return null;
            }
        }
    }

    private static class ViewHolder
    {
        private ImageView img_course_item;
        private ImageView img_course_item_ismobile;
        private RatingBar ratingbar_course_item;
        private TextView txt_course_item_people;
        private TextView txt_course_item_time;
        private TextView txt_course_item_title;
        private TextView txt_course_item_schedule;
        private TextView txt_course_item_latest;
        private TextView txt_course_item_recommend;
    }

    /**
     * Runs one page request; isRefresh chooses between starting again from page 1 and appending
     * the next page, and it changes how the end-of-list state is decided.
     */
    class AsyncLoadCourse extends AsyncTask<Void, Void, String>
    {
        boolean isRefresh = false;
        /**
         * Holds the size of GlobalData.listCourse before the request, so load-more can tell
         * whether the call added rows.
         */
        int preLoadDataCount = 0;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                // 判断是需要刷新
                if (isRefresh)
                {
                    // A refresh scrolls back to the first row before loading.
                    mListView.setSelection(0);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The list is made visible and the empty-result view hidden before each load, so a
            // previous empty result does not hide a refresh in progress.
            mListView.setVisibility(View.VISIBLE);
            layout_no_result.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // Read on the worker thread just before the request; the query inputs come from the
            // static filter, sort and catalog fields set by the menus.
            preLoadDataCount = GlobalData.listCourse.size();
            return ManagerCourse.GetCourseList(CourseActivity.this,
                    WebserviceMethodFactory.FILTER_COURSE,
                    WebserviceMethodFactory.SORT_COURSE,
                    WebserviceMethodFactory.COURSE_MENU_CUR_TYPE_ID,
                    isRefresh, "");
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // 加载树型目录
                asyncLoadTypes = new AsyncLoadTypes();
                asyncLoadTypes
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Void[0]);
                // 下拉上提完成
                if (isRefresh)
                    mListView.onRefreshComplete();
                else
                    mListView.onLoadMoreComplete();
                if (result.equals("success"))
                {
                    // On success the displayed rows are copied from GlobalData.listCourse.
                    mAdapter.mList = (ArrayList<EntityCourseNew>) GlobalData.listCourse
                            .clone();
                    // 是否可加载更多的数据
                    if (isRefresh)
                        if (mAdapter.getCount() < WebserviceMethodFactory.PAGESIZE_COURSE)
                            mListView.setCanLoadMore(false);
                        else
                            mListView.setCanLoadMore(true);
                    else
                    {
                        if (preLoadDataCount == GlobalData.listCourse.size())
                            mListView.setCanLoadMore(false);
                        else
                            mListView.setCanLoadMore(true);
                    }
                    mListView.changeEndViewByState();
                    mAdapter.notifyDataSetChanged();
                    // 如果有数据则显示
                    if (mAdapter.getCount() > 0)
                    {
                        if (mListView.getVisibility() == View.GONE)
                            mListView.setVisibility(View.VISIBLE);
                        layout_no_result.setVisibility(View.GONE);
                    }
                    else
                    {
                        mListView.setVisibility(View.GONE);
                        layout_no_result.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // A failed load-more takes back the page increment. For example, a failed page
                    // 3 sets the index to 2, so the next scroll asks for page 3 again. A failed
                    // refresh keeps page 1.
                    if (!isRefresh)
                        WebserviceMethodFactory.PAGEINDEX_COURSE--;
                    Util.createToast(Constant.mContext,
                            R.string.msg_load_failed, 3000).show();
                }
            }
            catch (Exception e)
            {
                // A null result makes the equals call throw, and that lands here, so no toast is
                // shown for it.
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the course catalog once, builds the shared tree adapter from its root node and
     * attaches it to the types panel.
     */
    class AsyncLoadTypes extends AsyncTask<Void, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            if (GlobalData.treeAdapter == null)
            {
                // If the catalog call fails, its result is returned and GlobalData.treeAdapter
                // stays null, so the next course load tries again.
                String result = ManagerCourse.GetCourseCatlog(CourseActivity.this);
                if (!"success".equals(result))
                    return result;
                // The adapter is kept in a static field and built with this activity as its
                // context, so it is released when this screen is destroyed.
                GlobalData.treeAdapter =
                        new CourseCatalogAdapter(CourseActivity.this,
                                Node.GetCouseTypesRootNode(CourseActivity.this));
                // Tree rows show checkboxes and open/close icons, and they start expanded to level
                // 1.
                GlobalData.treeAdapter.setCheckBox(true);
                GlobalData.treeAdapter
                .setExpandedCollapsedIcon(
                        R.drawable.course_menu_types_close,
                        R.drawable.course_menu_types_open);
                GlobalData.treeAdapter.setExpandLevel(1);
                return result;
            }
            else
                return "success";
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // The adapter is attached only on success; exceptions here, such as a null result,
                // are ignored, which leaves the panel empty.
                if (result.equals("success"))
                    list_course_menu_types
                    .setAdapter(GlobalData.treeAdapter);
            }
            catch (Exception e)
            {
            }
        }
    }
}
