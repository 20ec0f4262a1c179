/*
 * Lists the tasks of one study plan, either authorized or self-directed as chosen by the
 * "plantype" extra, and opens a task's detail screen on tap. The first load is started through the
 * list's refresh listener. It runs an AsyncTask that calls ManagerStudyMap off the main thread. On
 * "success" it copies GlobalData.listStudyMapAuthSelf into the adapter. The adapter binds each row
 * through handlerItemContent, which picks icons and background from the task's status and types.
 * onDestroy drops the adapter, and a load that finishes later sees it null and does nothing.
 */
package com.mirerio.mix.activity.study;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.live.LiveDetailActivity;
import com.mirerio.mix.entity.EntityStudyMapGrant;
import com.mirerio.mix.util.AppUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerStudyMap;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

/**
 * 授权/自主学习计划详情
 */
public class GrantActivity extends BaseActivity {
    /**
     * Read from the "plantype" extra: "1" selects the authorized title, "2" hides each row's
     * creator line, and the value is also passed to the web service.
     */
    private String planType = "";
    private LinearLayout layout_widget_back;
    private TextView txt_widget_btn_back;
    private ImageView btn_widget_search;
    private PullRefreshListView listView;
    private StudyMapAdapter listAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_map_grant);
        init();
        FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
    }

    private void init() {
        // getExtras() must be non-null; a missing key gives "".
        planType = getIntent().getExtras().getString("plantype", "");
        // The adapter builds its inflater from Constant.mContext, so it is set to this activity
        // before the list is filled.
        Constant.mContext = this;

        layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
        txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
        btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
        txt_widget_btn_back.setText(planType.equals("1") ? "授权学习计划详情" : "自主学习计划详情");
        btn_widget_search.setVisibility(View.GONE);

        layout_widget_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.finishActivity(GrantActivity.this);
            }
        });

        listView = (PullRefreshListView) findViewById(R.id.list_study_map);
        listView.setCanLoadMore(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are offset by one from listData, hence position - 1. Tasks with Status 3 or
                // 0 are drawn disabled in handlerItemContent and ignore taps.
                if (listAdapter.listData.get(position - 1).Status == 3 || listAdapter.listData.get(position - 1).Status == 0) {
                    return;
                }

                String taskId = listAdapter.listData.get(position - 1).TaskID;
                // DetailType picks the screen: 1 course, 3 exam, 4 live. Each first stores the
                // task id in the GlobalData field for that screen; 2 and any other value do
                // nothing.
                String type = listAdapter.listData.get(position - 1).DetailType + "";

                if (type.equals("1")) {
                    GlobalData.curCourseID = taskId;
                    Util.startActivity(GrantActivity.this, CourseInfoActivity_2016_V1.class, false);
                } else if (type.equals("2")) {

                } else if (type.equals("3")) {
                    GlobalData.curExamID = taskId;
                    Util.startActivity(GrantActivity.this, ExamDetailActivity.class, false);
                } else if (type.equals("4")) {
                    GlobalData.curLiveID = taskId;
                    Util.startActivity(GrantActivity.this, LiveDetailActivity.class, false);
                }


            }
        });
        listView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh starts a new load on the shared thread pool.
                new AsyncLoadPlanList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        listAdapter = new StudyMapAdapter();
        listView.setAdapter(listAdapter);
        // Triggers the first load through the refresh listener. Pull-to-refresh is then switched
        // off, and is switched back on only after a failed load.
        listView.pull2RefreshManually();
        listView.setCanRefresh(false);
    }

    @Override
    public void onDestroy() {
        // Nulling listAdapter also makes a load still in flight return early in onPostExecute.
        super.onDestroy();
        if (listAdapter != null) {
            listAdapter.listData.clear();
            listAdapter = null;
            System.gc();
        }
    }

    /**
     * DetailType and StudyType are 1-based indexes into AppUtil's arrays, so each must be at least
     * 1 and within its array. For example, DetailType 3 with Status 0 shows arrImgDisabled[2] on
     * the pressed background.
     */
    private void handlerItemContent(EntityStudyMapGrant obj, ViewHolder holder) {
        if (obj.Status == 3 || obj.Status == 0) {
            holder.iv.setImageResource(AppUtil.arrImgDisabled[obj.DetailType - 1]);
            holder.layout_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_list_item_pressed));
        } else {
            holder.iv.setImageResource(AppUtil.arrImg[obj.DetailType - 1]);
            holder.layout_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_common_list_item));
        }
        holder.iv_study_type.setBackgroundResource(AppUtil.arrTypeIcon[obj.StudyType - 1]);
        holder.tv_creator.setText("指派者:" + obj.Creator);
        // Both dates are formatted as yyyy-MM-dd and joined with " 至 ", with "--" passed as the
        // fallback argument.
        holder.tv_time.setText(DateUtil.getDateAndTimeByString(obj.BeginDate, "yyyy-MM-dd", "--") + " 至 " + DateUtil.getDateAndTimeByString(obj.EndDate, "yyyy-MM-dd", "--"));
        holder.tv_title.setText(obj.TaskName);
    }

    /**
     * 异步加载计划列表
     */
    class AsyncLoadPlanList extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // setSelection is wrapped so an error while scrolling to the top does not stop the
                // load.
                listView.setSelection(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            listView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread; onPostExecute treats only "success" as meaning
            // GlobalData.listStudyMapAuthSelf holds new data.
            return ManagerStudyMap.GetStudyMapAuthSelfList(GrantActivity.this, planType);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // result must not be null. On any other result the old data is kept and
            // pull-to-refresh is switched back on.
            if (listAdapter == null) {
                return;
            }
            listView.onRefreshComplete();
            listView.setCanRefresh(!result.equals("success"));
            if (result.equals("success")) {
                listAdapter.listData.clear();
                // A clone is used so the adapter does not share GlobalData's list. The adapter is
                // then notified so the list shows the new rows.
                listAdapter.listData = (ArrayList<EntityStudyMapGrant>) GlobalData.listStudyMapAuthSelf.clone();
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private class StudyMapAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Each successful load replaces this list rather than filling it, and the item click
         * listener reads it directly by index.
         */
        private ArrayList<EntityStudyMapGrant> listData = new ArrayList<EntityStudyMapGrant>();
        /**
         * Holds only the entry of the row bound last.
         */
        private EntityStudyMapGrant entGrant = null;

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // With no data, no row view is built.
            if (getCount() == 0)
                return null;
            try {
                // Created once, on first use, from Constant.mContext.
                if (mInflater == null)
                    mInflater = LayoutInflater.from(Constant.mContext);

                ViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_study_map_grant, null);
                    holder = new ViewHolder();
                    holder.iv = (ImageView) convertView.findViewById(R.id.iv_img);
                    holder.tv_creator = (TextView) convertView.findViewById(R.id.tv_creator);
                    holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                    holder.tv_studytype = (TextView) convertView.findViewById(R.id.tv_studytype);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.iv_study_type = (ImageView) convertView.findViewById(R.id.iv_study_type);
                    holder.layout_bg = (LinearLayout) convertView.findViewById(R.id.layout_bg);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                entGrant = listData.get(position);
                // planType does not change while the activity lives, so every row hides the
                // creator line the same way.
                if (planType.equals("2")) {
                    holder.tv_creator.setVisibility(View.GONE);
                }
                handlerItemContent(entGrant, holder);
                return convertView;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    private static class ViewHolder {
        private ImageView iv;
        private ImageView iv_study_type;
        private TextView tv_title;
        private TextView tv_creator;
        private TextView tv_time;
        private TextView tv_status;
        private TextView tv_studytype;
        private LinearLayout layout_bg;
    }
}
