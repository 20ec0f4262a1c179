/*
 * Shows one training plan. Its id comes from the "planID" extra, AsyncLoadTrain fetches the plan
 * into GlobalData.curTrainInfo, and onPostExecute draws the header and one row per task. Only rows
 * for tasks in progress or completed are clickable. Those rows carry their task as the view tag,
 * and onClick opens a course, exam or live detail screen after storing the task id in GlobalData.
 * The expand button only toggles the plan description block.
 */
package com.mirerio.mix.activity.study;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.live.LiveDetailActivity;
import com.mirerio.mix.entity.EntityMapStepDeatilInfo;
import com.mirerio.mix.util.AppUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerStudyMap;
import com.mirerio.mix.widget.RoundProgressBar;

/**
 * 实训计划详情
 */
public class TrainPlanActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout loading, layout_step, layout_map_info, layout_widget_back;
    private RoundProgressBar pb;
    private TextView tv_progress, tv_title, tv_time, tv_desc, txt_widget_btn_back;
    private ImageView btn_widget_search;
    private Button btn_map_expand;

    private String planID;

    /**
     * Indexed by task Status: 0 not started, 1 in progress, 2 completed, 3 delayed. The leading
     * symbol is part of the shown text.
     */
    private String[] arrStatus = new String[]{"!未开始",
            ">进行中", "√已完成", "×已延误"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_map_train);
        init();
        FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
    }

    private void init() {
        // The screen needs extras, and a missing "planID" loads with the empty id.
        Bundle b = getIntent().getExtras();
        planID = b.getString("planID", "");

        Constant.mContext = this;
        layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
        txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
        btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
        txt_widget_btn_back.setText("实训计划详情");
        btn_widget_search.setVisibility(View.GONE);
        layout_widget_back.setOnClickListener(this);

        pb = (RoundProgressBar) findViewById(R.id.roundProgresBar);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        btn_map_expand = (Button) findViewById(R.id.btn_map_expand);
        layout_map_info = (LinearLayout) findViewById(R.id.layout_map_info);
        layout_step = (LinearLayout) findViewById(R.id.layout_step);
        loading = (LinearLayout) findViewById(R.id.loading);
        btn_map_expand.setOnClickListener(this);

        // The load starts only after every view is looked up, because onPostExecute writes into
        // them.
        new AsyncLoadTrain().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_widget_back) {
            Util.finishActivity(this);
        } else if (v.getId() == R.id.btn_map_expand) {
            // The block counts as hidden only when GONE, so the first tap shows it and switches
            // the label to the collapse text.
            boolean show = layout_map_info.getVisibility() == View.GONE;
            btn_map_expand.setText(show ? "- 收起" : "+ 展开");
            layout_map_info.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (v.getTag() instanceof EntityMapStepDeatilInfo) {
            EntityMapStepDeatilInfo info = (EntityMapStepDeatilInfo) v.getTag();
            // DetailType 1 opens a course, 3 an exam and 4 a live session, and each screen reads
            // its id from GlobalData. Any other type, such as 2, does nothing.
            if (info.DetailType == 1) {
                GlobalData.curCourseID = info.TaskID;
                Util.startActivity(this, CourseInfoActivity_2016_V1.class, false);
            } else if (info.DetailType == 3) {
                GlobalData.curExamID = info.TaskID;
                Util.startActivity(this, ExamDetailActivity.class, false);
            } else if (info.DetailType == 4) {
                GlobalData.curLiveID = info.TaskID;
                Util.startActivity(this, LiveDetailActivity.class, false);
            }
        }
    }

    /**
     * Loads GlobalData.curTrainInfo, then shows the plan and one item_study_map_plan_item per task.
     */
    class AsyncLoadTrain extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            return ManagerStudyMap.GetStudyMapTrainInfo(TrainPlanActivity.this, planID);
        }

        @Override
        protected void onPostExecute(String result) {
            loading.setVisibility(View.GONE);
            // On failure only a toast appears, and any previously drawn plan stays.
            if (!result.equals("success")) {
                Util.createToast(TrainPlanActivity.this, R.string.common_network_error, android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            pb.setProgress(GlobalData.curTrainInfo.Progress);
            // Progress feeds both the ring and the label; for example, 40 becomes "40%".
            tv_progress.setText(GlobalData.curTrainInfo.Progress + "%");
            tv_title.setText(GlobalData.curTrainInfo.PlanName);
            tv_time.setText(DateUtil.getDateAndTimeByString(GlobalData.curTrainInfo.BeginDate, "yyyy-MM-dd", "--") + " 至 "
                    + DateUtil.getDateAndTimeByString(GlobalData.curTrainInfo.EndDate, "yyyy-MM-dd", "--"));
            // The description is rendered as HTML after a bold label.
            tv_desc.setText(Html.fromHtml("<b>简介:</b>" + GlobalData.curTrainInfo.Description));

            // Old rows are removed first, so a repeated load does not duplicate tasks.
            layout_step.removeAllViews();
            for (EntityMapStepDeatilInfo task : GlobalData.curTrainInfo.listDetail) {
                LinearLayout item = (LinearLayout) LayoutInflater.from(TrainPlanActivity.this).inflate(R.layout.item_study_map_plan_item, null, false);
                TextView tv_task = (TextView) item.findViewById(R.id.tv_title);
                tv_task.setText(task.TaskName);
                ((TextView) item.findViewById(R.id.tv_time)).setText(DateUtil.getDateAndTimeByString(task.BeginDate, "yyyy-MM-dd", "--") + " 至 " + DateUtil.getDateAndTimeByString(task.EndDate, "yyyy-MM-dd", "--"));
                ((TextView) item.findViewById(R.id.tv_status)).setText(arrStatus[task.Status]);
                // INVISIBLE rather than GONE keeps the tick's space, so rows line up whether or
                // not they are complete.
                item.findViewById(R.id.iv_complete).setVisibility(task.Status == 2 ? View.VISIBLE : View.INVISIBLE);
                // StudyType and DetailType start at 1, so type 3 picks arrTypeIcon[2] or
                // arrImg[2]. The arrays must cover every type the server sends.
                item.findViewById(R.id.iv_study_type).setBackgroundResource(AppUtil.arrTypeIcon[task.StudyType - 1]);
                // Not-started (0) and delayed (3) tasks get the disabled picture, gray text and no
                // click listener.
                boolean open = task.Status == 1 || task.Status == 2;
                ((ImageView) item.findViewById(R.id.iv_img)).setImageResource(open ? AppUtil.arrImg[task.DetailType - 1] : AppUtil.arrImgDisabled[task.DetailType - 1]);
                if (open) {
                    item.setTag(task);
                    item.setOnClickListener(TrainPlanActivity.this);
                } else {
                    tv_task.setTextColor(getResources().getColor(R.color.Gray));
                }
                layout_step.addView(item);
            }
        }
    }
}
