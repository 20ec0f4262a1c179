/*
 * Shows the detail screen of one study map. init reads planID and batchID from the intent extras,
 * binds the views and starts AsyncLoadMap, which calls ManagerStudyMap on a background thread.
 * Those calls leave their results in GlobalData.curMapInfo and GlobalData.listStudyMapStepInfo,
 * which onPostExecute reads to fill the header and build one inflated row per step. Each row has
 * its task items, status counts, expand and collapse handlers, and a button that fills the shared
 * condition overlay for that step. Tapping an enabled task stores its TaskID in GlobalData and
 * opens a course, exam or live screen chosen by DetailType. The JSON helpers at the end add exam
 * and score rows to the same layout_complete_condition container.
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
import android.widget.ScrollView;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习地图详情
 */
public class StudyMapActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created and started once in init; it reads planID and batchID from this activity when it
     * runs.
     */
    private AsyncLoadMap asyncLoadMap;
    /**
     * loading is shown only while the fetch runs. layout_condition is the overlay that
     * layout_open_condition and layout_complete_condition are filled into. layout_step receives
     * one inflated row per step.
     */
    private LinearLayout loading, layout_condition,
            layout_open_condition, layout_condition2, layout_step,
            layout_complete_condition,
            layout_map_info;
    private ScrollView layout_condition3;
    private LinearLayout layout_condition4, layout_widget_back;
    private RoundProgressBar pb;
    private TextView tv_progress, tv_dialog_title, tv_title, tv_creator,
            tv_time, tv_target_group, tv_target, tv_desc, txt_widget_btn_back;
    private ImageView btn_widget_search;
    private Button btn_map_expand;

    /**
     * Both come from the intent extras, default to an empty string, and are passed unchanged to
     * both ManagerStudyMap calls.
     */
    private String planID, batchID;

    /**
     * Indexed by EntityMapStepDeatilInfo.Status: 0 not started, 1 in progress, 2 completed, 3
     * delayed. The same codes drive the per-step counters and decide which items stay clickable.
     */
    private String[] arrStatus = new String[]{"!未开始",
            ">进行中", "√已完成", "×已延误"};

    private String[] arrStudyTypeColor = new String[]{"#e70014",
            "#f39800", "#22ad3b"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_map_map);
        init();
        // Runs after init, because both TextViews are only assigned there.
        FontUtil.SET_TYPEFACE(this, txt_widget_btn_back, tv_dialog_title);
    }

    private void init() {
        // getExtras returns null for an intent without extras, so this screen must be started with
        // a bundle. The two-argument getString falls back to an empty string when a key is absent.
        Bundle b = getIntent().getExtras();
        planID = b.getString("planID", "");
        batchID = b.getString("batchID", "");

        // Stores this activity in the shared static Constant.mContext.
        Constant.mContext = this;
        tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
        layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
        txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
        btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);

        layout_condition = (LinearLayout) findViewById(R.id.layout_condition);
        layout_condition2 = (LinearLayout) findViewById(R.id.layout_condition2);
        layout_condition3 = (ScrollView) findViewById(R.id.layout_condition3);
        layout_condition4 = (LinearLayout) findViewById(R.id.layout_condition4);
        layout_open_condition = (LinearLayout) findViewById(R.id.layout_open_condition);
        layout_complete_condition = (LinearLayout) findViewById(R.id.layout_complete_condition);
        // Tapping the overlay background hides the overlay itself.
        layout_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
        // A tap on this inner layout hides the whole overlay layout_condition, not just this view.
        layout_condition2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_condition.setVisibility(View.GONE);
            }
        });
        // swallow clicks so the dialog content does not close the overlay
        layout_condition4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        txt_widget_btn_back.setText("学习地图详情");
        btn_widget_search.setVisibility(View.GONE);
        layout_widget_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.finishActivity(StudyMapActivity.this);
            }
        });

        pb = (RoundProgressBar) findViewById(R.id.roundProgresBar);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_creator = (TextView) findViewById(R.id.tv_creator);
        tv_time = (TextView) findViewById(R.id.tv_time);
        btn_map_expand = (Button) findViewById(R.id.btn_map_expand);
        layout_map_info = (LinearLayout) findViewById(R.id.layout_map_info);
        tv_target_group = (TextView) findViewById(R.id.tv_target_group);
        tv_target = (TextView) findViewById(R.id.tv_target);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        layout_step = (LinearLayout) findViewById(R.id.layout_step);
        loading = (LinearLayout) findViewById(R.id.loading);

        btn_map_expand.setOnClickListener(this);

        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queueing
        // it on the default serial executor.
        asyncLoadMap = new AsyncLoadMap();
        asyncLoadMap.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        // btn_map_expand is the only view registered with this listener. Each tap flips
        // layout_map_info between GONE and VISIBLE and swaps the button label to match.
        if (v.getId() == btn_map_expand.getId()) {
            if (layout_map_info.getVisibility() == View.GONE) {
                btn_map_expand.setText("- 收起");
                layout_map_info.setVisibility(View.VISIBLE);
            } else {
                btn_map_expand.setText("+ 展开");
                layout_map_info.setVisibility(View.GONE);
            }
        }
    }

    class AsyncLoadMap extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without a connection the task is cancelled before any fetch runs. AsyncTask then
            // calls onCancelled instead of onPostExecute, so the screen stays empty and the loader
            // is never shown.
            if (Util.hasInternet(StudyMapActivity.this))
                loading.setVisibility(View.VISIBLE);
            else cancel(true);
        }


        @Override
        protected String doInBackground(Void... params) {
            // The return value of this first call is ignored, which is why onPostExecute also
            // checks GlobalData.curMapInfo for null. Only the step fetch's result string reaches
            // onPostExecute.
            ManagerStudyMap.GetStudyMapInfo(StudyMapActivity.this, planID, batchID);
            return ManagerStudyMap.GetStudyMapStepInfo(StudyMapActivity.this, planID, batchID);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loading.setVisibility(View.GONE);
            // The screen is filled only when the step fetch returned "success" and the map info
            // was loaded. In every other case only the loader is hidden.
            if (result.equals("success") && GlobalData.curMapInfo != null) {
                pb.setProgress(GlobalData.curMapInfo.Progress);
                tv_progress.setText(GlobalData.curMapInfo.Progress + "%");
                tv_creator.setText("指派者:" + GlobalData.curMapInfo.Creator);
                // The server text is appended after the bold label and parsed as HTML together
                // with it, so markup inside Description is rendered too.
                tv_desc.setText(Html.fromHtml("<b>简介:</b>" + GlobalData.curMapInfo.Description));
                tv_target.setText(Html.fromHtml("<b>期望目标:</b>" + GlobalData.curMapInfo.Target));
                tv_target_group.setText(Html.fromHtml("<b>培训对象:</b>" + GlobalData.curMapInfo.TargetGroup));
                tv_time.setText("截止:" + GlobalData.curMapInfo.EndDate);
                tv_title.setText(GlobalData.curMapInfo.PlanName);

                // One row per step is appended to layout_step. Nothing clears layout_step first;
                // the method relies on the task running only once per activity.
                for (int k = 0; k < GlobalData.listStudyMapStepInfo.size(); k++) {
                    LinearLayout tmp = (LinearLayout) LayoutInflater.from(StudyMapActivity.this).inflate(R.layout.item_study_map_step, null, false);
                    // Reset for each step, so the counts describe only that step's tasks.
                    int countDoing, countComplete, countUnbegin, countDelay;
                    countDoing = countComplete = countUnbegin = countDelay = 0;
                    // These locals shadow the activity fields of the same names. Inside the loop,
                    // tv_title and tv_time refer to the step row's views, not the header.
                    TextView tv_title, tv_time, tv_doing, tv_complete, tv_unbegin, tv_delay;
                    ImageView iv_expand, iv_open_condition;
                    LinearLayout layout_map_detail, layout_map_step_info, layout_map_step_up;
                    tv_title = (TextView) tmp.findViewById(R.id.tv_title);
                    tv_time = (TextView) tmp.findViewById(R.id.tv_time);
                    tv_doing = (TextView) tmp.findViewById(R.id.tv_doing);
                    tv_complete = (TextView) tmp.findViewById(R.id.tv_complete);
                    tv_unbegin = (TextView) tmp.findViewById(R.id.tv_unbegin);
                    tv_delay = (TextView) tmp.findViewById(R.id.tv_delay);
                    iv_expand = (ImageView) tmp.findViewById(R.id.iv_expand);
                    iv_open_condition = (ImageView) tmp.findViewById(R.id.iv_open_condition);
                    layout_map_detail = (LinearLayout) tmp.findViewById(R.id.layout_map_detail);
                    layout_map_step_info = (LinearLayout) tmp.findViewById(R.id.layout_map_step_info);
                    layout_map_step_up = (LinearLayout) tmp.findViewById(R.id.layout_map_step_up);

                    String str;
                    // IsOpen == 0 marks a closed step. Its title gets the prefix, and further down
                    // every task item in it is disabled and greyed.
                    if (GlobalData.listStudyMapStepInfo.get(k).IsOpen == 0) str = "(未开启)";
                    else str = "";

                    tv_title.setText(str + GlobalData.listStudyMapStepInfo.get(k).StepName);
                    tv_time.setText("截止:" + GlobalData.listStudyMapStepInfo.get(k).EndDate);

                    ArrayList<EntityMapStepDeatilInfo> list = GlobalData.listStudyMapStepInfo.get(k).listDetail;
                    // With a null listDetail the step gets no task items, and the four count
                    // labels keep whatever text the layout defines.
                    if (list != null) {

                        for (int m = 0; m < list.size(); m++) {
                            LinearLayout tmpItem = (LinearLayout) LayoutInflater.from(StudyMapActivity.this).inflate(R.layout.item_study_map_plan_item, null, false);
                            // Every item starts clickable; the status and IsOpen checks below can
                            // only switch it off. The final isClickable value decides whether a
                            // listener is attached.
                            tmpItem.setClickable(true);
                            ImageView iv_img, iv_complete, iv_study_type;
                            TextView tv_title_detail, tv_time_detail, tv_status;

                            iv_img = (ImageView) tmpItem.findViewById(R.id.iv_img);
                            iv_complete = (ImageView) tmpItem.findViewById(R.id.iv_complete);
                            iv_study_type = (ImageView) tmpItem.findViewById(R.id.iv_study_type);
                            tv_title_detail = (TextView) tmpItem.findViewById(R.id.tv_title);
                            tv_time_detail = (TextView) tmpItem.findViewById(R.id.tv_time);
                            tv_status = (TextView) tmpItem.findViewById(R.id.tv_status);

                            tv_title_detail.setText(list.get(m).TaskName);
                            // Begin and end dates are each passed through
                            // DateUtil.getDateAndTimeByString with the pattern "yyyy-MM-dd" and
                            // "--", and then joined with " 至 ".
                            tv_time_detail.setText(DateUtil.getDateAndTimeByString(list.get(m).BeginDate, "yyyy-MM-dd", "--") + " 至 " + DateUtil.getDateAndTimeByString(list.get(m).EndDate, "yyyy-MM-dd", "--"));
                            // Status is used directly as an array index, so it must be 0 to 3.
                            tv_status.setText(arrStatus[list.get(m).Status]);
                            // INVISIBLE, not GONE, keeps the mark's space so rows stay aligned
                            // whether or not the task is complete.
                            iv_complete.setVisibility(list.get(m).Status == 2 ? View.VISIBLE : View.INVISIBLE);
                            // Status 0 and 3 disable and grey the item, while 1 and 2 leave it
                            // clickable. Example: statuses 1, 2, 2, 0 give in progress 1,
                            // completed 2, not started 1, delayed 0. In an open step only the
                            // first three items respond to taps.
                            if (list.get(m).Status == 0) {
                                countUnbegin++;
                                tmpItem.setClickable(false);
                                tv_title_detail.setTextColor(getResources().getColor(R.color.Gray));
                            } else if (list.get(m).Status == 1) countDoing++;
                            else if (list.get(m).Status == 2) countComplete++;
                            else if (list.get(m).Status == 3) {
                                countDelay++;
                                tmpItem.setClickable(false);
                                tv_title_detail.setTextColor(getResources().getColor(R.color.Gray));
                            }

                            // A closed step disables every item regardless of its own status.
                            if (GlobalData.listStudyMapStepInfo.get(k).IsOpen == 0) {
                                tmpItem.setClickable(false);
                                tv_title_detail.setTextColor(getResources().getColor(R.color.Gray));
                            }

                            // StudyType is 1-based, so StudyType - 1 is the index into
                            // AppUtil.arrTypeIcon.
                            iv_study_type.setBackgroundResource(AppUtil.arrTypeIcon[list.get(m).StudyType - 1]);

                            // DetailType is also 1-based. The disabled image depends only on
                            // Status, so a status-1 item in a closed step shows the normal image
                            // even though it cannot be tapped.
                            if (list.get(m).Status == 0 || list.get(m).Status == 3)
                                iv_img.setImageResource(AppUtil.arrImgDisabled[list.get(m).DetailType - 1]);
                            else
                                iv_img.setImageResource(AppUtil.arrImg[list.get(m).DetailType - 1]);

                            if (GlobalData.listStudyMapStepInfo.get(k).IsOpen == 0) {
                                tmpItem.setClickable(false);
                            }

                            // The entity travels on the view's tag, and the click listener reads
                            // the task from the tapped view.
                            tmpItem.setTag(list.get(m));

                            // Disabled items get no listener at all, so tapping them does nothing.
                            if (tmpItem.isClickable()) {
                                tmpItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EntityMapStepDeatilInfo info = ((EntityMapStepDeatilInfo) v.getTag());
                                        String id = info.TaskID;
                                        // DetailType is compared as a string. 1 opens
                                        // CourseInfoActivity_2016_V1, 3 opens ExamDetailActivity
                                        // and 4 opens LiveDetailActivity. The id is handed over
                                        // only through the matching GlobalData field, set before
                                        // the activity starts.
                                        String type = info.DetailType + "";
                                        if (type.equals("1")) {
                                            GlobalData.curCourseID = id;
                                            Util.startActivity(StudyMapActivity.this, CourseInfoActivity_2016_V1.class, false);
                                        } else if (type.equals("2")) {
                                            // type 2 opens nothing
                                        } else if (type.equals("3")) {
                                            GlobalData.curExamID = id;
                                            Util.startActivity(StudyMapActivity.this, ExamDetailActivity.class, false);
                                        } else if (type.equals("4")) {
                                            GlobalData.curLiveID = id;
                                            Util.startActivity(StudyMapActivity.this, LiveDetailActivity.class, false);
                                        }
                                    }
                                });
                            }
                            layout_map_detail.addView(tmpItem);
                        }

                        tv_complete.setText("已完成:" + countComplete);
                        tv_doing.setText("进行中:" + countDoing);
                        tv_unbegin.setText("未开始:" + countUnbegin);
                        tv_delay.setText("已延误:" + countDelay);
                    }


                    // IsCurrentStep sets the initial state. The current step starts expanded, with
                    // its task list and collapse bar shown. Every other step starts collapsed,
                    // showing only its summary.
                    if (GlobalData.listStudyMapStepInfo.get(k).IsCurrentStep) {
                        layout_map_detail.setVisibility(View.VISIBLE);
                        layout_map_step_up.setVisibility(View.VISIBLE);
                        layout_map_step_info.setVisibility(View.GONE);
                    } else {
                        layout_map_detail.setVisibility(View.GONE);
                        layout_map_step_up.setVisibility(View.GONE);
                        layout_map_step_info.setVisibility(View.VISIBLE);
                    }

                    // Each listener captures this iteration's local views, so a tap toggles only
                    // its own step row. iv_expand and the summary both expand the row;
                    // layout_map_step_up collapses it.
                    iv_expand.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            layout_map_step_info.setVisibility(View.GONE);
                            layout_map_detail.setVisibility(View.VISIBLE);
                            layout_map_step_up.setVisibility(View.VISIBLE);
                        }
                    });

                    layout_map_step_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            layout_map_step_info.setVisibility(View.GONE);
                            layout_map_detail.setVisibility(View.VISIBLE);
                            layout_map_step_up.setVisibility(View.VISIBLE);
                        }
                    });

                    layout_map_step_up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            layout_map_step_info.setVisibility(View.VISIBLE);
                            layout_map_detail.setVisibility(View.GONE);
                            layout_map_step_up.setVisibility(View.GONE);
                        }
                    });

                    // The step index is stored as the tag and parsed back in onClick. This is how
                    // the shared overlay knows which step's conditions to list.
                    iv_open_condition.setTag(k);
                    iv_open_condition.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            layout_condition.setVisibility(View.VISIBLE);
                            int position = Integer.parseInt(v.getTag().toString());
                            // Both containers are cleared first, so reopening the overlay shows
                            // only the tapped step's conditions instead of adding to the previous
                            // ones.
                            layout_open_condition.removeAllViews();
                            layout_complete_condition.removeAllViews();

                            // listOpenCondition must be non-null. The size check only skips the
                            // empty case.
                            if (GlobalData.listStudyMapStepInfo.get(position).listOpenCondition.size() > 0) {

                                for (int k = 0; k < GlobalData.listStudyMapStepInfo.get(position).listOpenCondition.size(); k++) {
                                    LinearLayout tmpItemCondition = (LinearLayout) LayoutInflater.from(StudyMapActivity.this).inflate(R.layout.item_map_condition, null, false);
                                    ImageView iv_cbx = (ImageView) tmpItemCondition.findViewById(R.id.iv_cbx);
                                    TextView tv_content = (TextView) tmpItemCondition.findViewById(R.id.tv_content);
                                    iv_cbx.setImageResource(GlobalData.listStudyMapStepInfo.get(position).listOpenCondition.get(k).IsCompleted == 1 ? R.drawable.cbx_checked : R.drawable.cbx_unchecked);
                                    String name = GlobalData.listStudyMapStepInfo.get(position).listOpenCondition.get(k).Name;
                                    // Wraps each integer directly before a "/" in a #fb7400 font
                                    // tag. Example: "Finish 3/5 courses" becomes "Finish <font
                                    // color='#fb7400'>3</font>/5 courses". For "80.5/100" only the
                                    // "5" is wrapped.
                                    name = name.replaceAll("(\\d+)/", "<font color='#fb7400'>$1</font>/");
                                    tv_content.setText(name);

                                    // The rendered HTML replaces the raw text set just before, so
                                    // the font tag takes effect.
                                    tv_content.setText(Html.fromHtml(name));

                                    layout_open_condition.addView(tmpItemCondition);
                                }
                            }
                            if (GlobalData.listStudyMapStepInfo.get(position).listCompletedCondition.size() > 0) {

                                for (int k = 0; k < GlobalData.listStudyMapStepInfo.get(position).listCompletedCondition.size(); k++) {
                                    LinearLayout tmpItemCondition = (LinearLayout) LayoutInflater.from(StudyMapActivity.this).inflate(R.layout.item_map_condition, null, false);
                                    ImageView iv_cbx = (ImageView) tmpItemCondition.findViewById(R.id.iv_cbx);
                                    TextView tv_content = (TextView) tmpItemCondition.findViewById(R.id.tv_content);
                                    iv_cbx.setImageResource(GlobalData.listStudyMapStepInfo.get(position).listCompletedCondition.get(k).IsCompleted == 1 ? R.drawable.cbx_checked : R.drawable.cbx_unchecked);
                                    // This pattern also accepts a decimal part. "80.5/100" becomes
                                    // "<font color='#fb7400'>80.5</font>/100", where the
                                    // open-condition pattern would wrap only "5".
                                    tv_content.setText(Html.fromHtml(GlobalData.listStudyMapStepInfo.get(position).listCompletedCondition.get(k).Name.replaceAll("(\\d+(\\.\\d+)?)/", "<font color='#fb7400'>$1</font>/")));
                                    layout_complete_condition.addView(tmpItemCondition);
                                }
                            }
                        }
                    });

                    // The step row is added only after all its items and handlers are in place.
                    layout_step.addView(tmp);
                }
            }
        }
    }

    /**
     * Checks the keys "SetExamPass", "ElectiveExamPass" and "SelfExamPass" in that order.
     * optJSONArray returns null for a missing or non-array value, and that key is skipped. Each
     * array found adds one row per exam to layout_complete_condition through getExamContent.
     */
    private void getCompleteConditionContent(JSONObject objComplete) throws JSONException {
        String[] arr = getResources().getStringArray(R.array.arr_complete_condition);
        for (int i = 0; i < arr.length; i++) {
            arr[i].split("#");
        }
        JSONArray arrExam = null;

        arrExam = objComplete.optJSONArray("SetExamPass");
        if (arrExam != null)
            getExamContent(arrExam);

        arrExam = objComplete.optJSONArray("ElectiveExamPass");
        if (arrExam != null)
            getExamContent(arrExam);


        arrExam = objComplete.optJSONArray("SelfExamPass");
        if (arrExam != null)
            getExamContent(arrExam);
    }

    /**
     * Both scores are read as strings defaulting to "0", and the row is added only when the target
     * is not exactly "0". Every "key" in scoreType is replaced by "user/target". Example:
     * scoreType "Score key", user 60 and target 80 give "Score 60/80". The checkbox image is left
     * as the layout sets it.
     */
    private void GetScoreContent(JSONObject jsonObj, String targetScoreKey, String userScoreKey, String scoreType) {
        LinearLayout tmpItemCondition = (LinearLayout) LayoutInflater.from(StudyMapActivity.this).inflate(R.layout.item_map_condition, null, false);
        ImageView view = (ImageView) tmpItemCondition.findViewById(R.id.iv_cbx);
        TextView tv_content = (TextView) tmpItemCondition.findViewById(R.id.tv_content);

        String targetScore, userScore;
        targetScore = jsonObj.optString(targetScoreKey, "0");
        userScore = jsonObj.optString(userScoreKey, "0");

        if (!targetScore.equals("0")) {
            tv_content.setText(scoreType.replace("key", userScore + "/" + targetScore));
            layout_complete_condition.addView(tmpItemCondition);
        }
    }

    /**
     * getJSONObject throws JSONException for an element that is not an object, which stops the
     * loop and propagates out. The text is set as plain text, so the angle brackets show
     * literally. Example: TestingName "Safety", ResultScore 60 and Score 100 give "考试:<Safety>
     * 达到60/100分".
     */
    private void getExamContent(JSONArray arrJson) throws JSONException {
        for (int p = 0; p < arrJson.length(); p++) {
            LinearLayout tmpItemCondition = (LinearLayout) LayoutInflater.from(StudyMapActivity.this).inflate(R.layout.item_map_condition, null, false);
            ImageView iv_cbx = (ImageView) tmpItemCondition.findViewById(R.id.iv_cbx);
            TextView tv_content = (TextView) tmpItemCondition.findViewById(R.id.tv_content);

            JSONObject jsonTmp = arrJson.getJSONObject(p);
            tv_content.setText("考试:<" + jsonTmp.optString("TestingName", "") + "> 达到"
                    + jsonTmp.optString("ResultScore", "0") + "/" + jsonTmp.optString("Score", "0") + "分");
            // Rows accumulate in layout_complete_condition until a step's condition button clears
            // it.
            layout_complete_condition.addView(tmpItemCondition);
        }
    }
}
