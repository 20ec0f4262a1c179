/*
 * Shows the user's system messages in a pull-to-refresh list, starting with unread messages and
 * switching to read ("history") messages when the footer is tapped or when no unread messages come
 * back. Each refresh or load-more starts a new AsyncLoadSysMessage, which fetches through
 * ManagerMain on a background thread. On success it hands the adapter a copy of
 * GlobalData.listSysMessage. Paging state lives in the static
 * WebserviceMethodFactory.PAGEINDEX_SYSMESSAGE: refresh resets it to 1, load-more increments it,
 * and a failed load-more rolls it back. Message links are replaced with spans that open an in-app
 * web view instead of the default URL handling.
 */
package com.mirerio.mix.activity.my;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.main.WebviewActivity;
import com.mirerio.mix.entity.EntitySystemMessage;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerMain;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.PullRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity implements View.OnClickListener {
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private AdapterSystemMessage mAdapter;
	private PullRefreshListView listViewSysMessage;
	/**
	 * Which set of messages new tasks request. It starts as unread and only loadHistoryMessage
	 * changes it, to read. Each task copies the value when it is created.
	 */
	private int MessageReadStatus = WebserviceMethodFactory.PARAMVALUE_SYSMESSAGE_ISREAD_UNREAD;
	private LinearLayout layout_message_load_history;
	private LinearLayout layout_no_result;
	/**
	 * Holds only the most recently started task; earlier tasks are not kept or cancelled.
	 */
	private AsyncLoadSysMessage asyncLoadSysMessage;
	private static final String TAG = "Mirerio";
	private TextView txt_widget_btn_back;
	private LinearLayout layout_widget_back;
	private ImageView btn_widget_search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_message);
		init();
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
	}



	private void init() {
		// Published so that the adapter's inflater, the tasks' web calls and the failure toast can
		// all use this activity as their context.
		Constant.mContext = this;

		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText(R.string.common_back_msg);
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		btn_widget_search = (ImageView)findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);
		layout_no_result = (LinearLayout) findViewById(R.id.layout_no_result);
		listViewSysMessage = (PullRefreshListView) findViewById(R.id.list_message);
		// Starts the shared list empty for this screen, because onPostExecute both copies it into
		// the adapter and uses its size to decide whether to fall back to history.
		GlobalData.listSysMessage.clear();

		layout_widget_back.setOnClickListener(this);

		mAdapter = new AdapterSystemMessage(new ArrayList<EntitySystemMessage>());
		listViewSysMessage.setAdapter(mAdapter);
		// Footer offering the history messages; its click reaches onClick and then
		// loadHistoryMessage.
		View mEndRootView = LayoutInflater.from(Constant.mContext).inflate(R.layout.pull_to_refresh_load_history, null);
		mEndRootView.setVisibility(View.VISIBLE);
		layout_message_load_history = (LinearLayout) mEndRootView.findViewById(R.id.layout_message_load_history);
		layout_message_load_history.setOnClickListener(this);
		listViewSysMessage.setUserFooterView(mEndRootView);

		listViewSysMessage.setCanRefresh(true);
		listViewSysMessage.setCanLoadMore(true);
		// While unread messages are shown, load-more happens only on user action;
		// loadHistoryMessage turns automatic loading on.
		listViewSysMessage.setAutoLoadMore(false);
		listViewSysMessage.setMoveToFirstItemAfterRefresh(true);
		listViewSysMessage.setDoRefreshOnUIChanged(false);

		listViewSysMessage.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {


			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				// A refresh always restarts at page 1. A new task is built each time because an
				// AsyncTask instance can be executed only once.
				WebserviceMethodFactory.PAGEINDEX_SYSMESSAGE = 1;
				asyncLoadSysMessage = new AsyncLoadSysMessage();
				asyncLoadSysMessage.isRefresh = true;
				asyncLoadSysMessage.isRead = MessageReadStatus;
				asyncLoadSysMessage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		listViewSysMessage.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {



			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoad");
				// The page index is advanced before the fetch. If the fetch fails, onPostExecute
				// decrements it again, so going from page 2 to 3 and failing leaves the index at 2
				// for the next attempt.
				WebserviceMethodFactory.PAGEINDEX_SYSMESSAGE++;
				asyncLoadSysMessage = new AsyncLoadSysMessage();
				asyncLoadSysMessage.isRefresh = false;
				asyncLoadSysMessage.isRead = MessageReadStatus;
				asyncLoadSysMessage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		listViewSysMessage.pull2RefreshManually();
		// 初次预加载数据
	}

	/**
	 * Switches the screen from unread to read messages. It drops the history footer, enables
	 * automatic load-more, empties the visible list and starts a fresh refresh with the read
	 * status. It is reached from the footer click, or from onPostExecute when the unread load
	 * leaves the shared list empty.
	 */
	private void loadHistoryMessage(View v) {

		// 手动移除底部“历史消息”视图，改为自动加载已读消息
		listViewSysMessage.removeFooterView(listViewSysMessage.mEndRootView);
		listViewSysMessage.isUserEndView = false;
		listViewSysMessage.mEndRootView = null;
		listViewSysMessage.setCanLoadMore(true);
		listViewSysMessage.setAutoLoadMore(true);
		MessageReadStatus = WebserviceMethodFactory.PARAMVALUE_SYSMESSAGE_ISREAD_READ;
		// Only the adapter's list is emptied here; the next successful load replaces it with a new
		// copy of the shared list.
		mAdapter.mList.clear();
		mAdapter.notifyDataSetChanged();

		listViewSysMessage.pull2RefreshManually();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_widget_back:
			Util.finishActivity(this);
			break;
		case R.id.layout_message_load_history:
			loadHistoryMessage(v);
			break;
		}
	}

	/**
	 * Backs the list with mList, which onPostExecute replaces wholesale after each successful load
	 * rather than editing it item by item.
	 */
	class AdapterSystemMessage extends BaseAdapter {
		ArrayList<EntitySystemMessage> mList;
		private LayoutInflater mInflater;

		public AdapterSystemMessage(ArrayList<EntitySystemMessage> list) {
			this.mList = list;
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
			ViewHolder holder = null;
			if (getCount() == 0) {
				return null;
			}
			try {
				if (mInflater == null) {
					mInflater = LayoutInflater.from(Constant.mContext);
				}

				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_sysmessage, null);
					holder = new ViewHolder();
					holder.txt_sysmessage_item_content = (TextView) convertView.findViewById(R.id.txt_sysmessage_item_content);
					holder.txt_sysmessage_item_sender = (TextView) convertView.findViewById(R.id.txt_sysmessage_item_sender);
					holder.txt_sysmessage_item_addtime = (TextView) convertView.findViewById(R.id.txt_sysmessage_item_addtime);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Content is HTML. After it is parsed, every URLSpan is swapped for a MyURLSpan so
				// that tapping a link runs MyURLSpan.onClick.
				String htmlLinkText =mList.get(position).getContent();
				
				holder.txt_sysmessage_item_content.setText(Html.fromHtml(htmlLinkText));
				holder.txt_sysmessage_item_content.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text = holder.txt_sysmessage_item_content.getText();  
		        if(text instanceof Spannable){  
		            int end = text.length();  
		            Spannable sp = (Spannable)holder.txt_sysmessage_item_content.getText();  
		            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);          
		            // The builder copies the text and then loses all its spans, including any
		            // formatting. Each link range is read from the original spannable sp, because
		            // style no longer has the spans, and a MyURLSpan is attached over the same
		            // start and end.
		            SpannableStringBuilder style = new SpannableStringBuilder(text);  
		            style.clearSpans();//should clear old spans  
		            for(URLSpan url : urls){  
		                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());  
		                style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
		            }  
		            holder.txt_sysmessage_item_content.setText(style);  
		        }
		        holder.txt_sysmessage_item_addtime.setText(mList.get(position).getCreateDate());
				holder.txt_sysmessage_item_sender.setText(mList.get(position).getCreator());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return convertView;
		}
	}

	/**
	 * One-shot loader. The caller must set isRefresh and isRead before executing it; these choose
	 * the request, which completion callback runs and how the footer is updated.
	 */
	class AsyncLoadSysMessage extends AsyncTask<Void, Void, String> {
		boolean isRefresh = false;
		int isRead = WebserviceMethodFactory.PARAMVALUE_SYSMESSAGE_ISREAD_UNREAD;
		/**
		 * Size of the shared list before the fetch, compared afterwards to detect that load-more
		 * produced nothing new.
		 */
		int preLoadDataCount = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				if (isRefresh)
					listViewSysMessage.setSelection(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			listViewSysMessage.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {
			preLoadDataCount = GlobalData.listSysMessage.size();
			String result = ManagerMain.GetSysMessageList(Constant.mContext, isRead, isRefresh);
			// 当阅读未读消息时，将未读消息全部设置为已读
			if (isRead == WebserviceMethodFactory.PARAMVALUE_SYSMESSAGE_ISREAD_UNREAD) {
				ManagerMain.SetMsgAllRead(Constant.mContext);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The "hide_msg_icon" broadcast goes out after every load, whether it succeeded or
			// failed.
			Intent intent = new Intent("hide_msg_icon");
			getApplicationContext().sendBroadcast(intent);
			try {
				if (isRefresh) {
					listViewSysMessage.onRefreshComplete();
				} else {
					listViewSysMessage.onLoadMoreComplete();
				}

				// The fallback checks only the list size, not result, so a failed unread load that
				// leaves the list empty also switches to history. Because loadHistoryMessage
				// changes the status to read, this branch cannot repeat for the follow-up load.
				if (isRead == WebserviceMethodFactory.PARAMVALUE_SYSMESSAGE_ISREAD_UNREAD && GlobalData.listSysMessage.size() == 0) {// 如果没有消息，则直接获取历史消息
					loadHistoryMessage(layout_message_load_history);
				} else {
					if (result.equals("success")) {
						// The adapter gets its own ArrayList copy (a shallow clone), so later
						// changes to the shared list do not show until the next successful load.
						mAdapter.mList = (ArrayList<EntitySystemMessage>) GlobalData.listSysMessage.clone();
						mAdapter.notifyDataSetChanged();

						// 加载历史消息的时候，才设置底部是否能加载更多
						if (isRead != WebserviceMethodFactory.PARAMVALUE_SYSMESSAGE_ISREAD_UNREAD) {
							if (isRefresh) {
								// On a history refresh, a first page shorter than the page size
								// means there is nothing more to fetch. For example, with a page
								// size of 20, receiving 7 messages disables load-more.
								if (mAdapter.getCount() < WebserviceMethodFactory.PAGESIZE_FAVOURITE) {
									listViewSysMessage.setCanLoadMore(false);
								} else {
									listViewSysMessage.setCanLoadMore(true);
								}
							} else {
								// 加载更多时，数据个数不变则表示没有更多数据了
								if (preLoadDataCount == GlobalData.listSysMessage.size()) {
									listViewSysMessage.setCanLoadMore(false);
								} else {
									listViewSysMessage.setCanLoadMore(true);
								}
							}
						}

						listViewSysMessage.changeEndViewByState();

						if (mAdapter.getCount() > 0) {
							if (listViewSysMessage.getVisibility() == View.GONE)
								listViewSysMessage.setVisibility(View.VISIBLE);

							layout_no_result.setVisibility(View.GONE);
						} else {
							// An empty successful load hides the list and shows the no-result
							// layout.
							listViewSysMessage.setVisibility(View.GONE);
							layout_no_result.setVisibility(View.VISIBLE);
						}
					} else {
						Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
						if (isRefresh) {
							listViewSysMessage.setVisibility(View.GONE);
							layout_no_result.setVisibility(View.VISIBLE);
						} else {
							// Rolls back the increment made in onLoadMore, so the failed page is
							// requested again.
							WebserviceMethodFactory.PAGEINDEX_SYSMESSAGE--;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Click handler that replaces the default behaviour of links in message content.
	 */
	private class MyURLSpan extends ClickableSpan  
	{  

	   private String url;  
	   public MyURLSpan(String url)   
	   {  
	      this.url = url;  
	   }  
	  
	   public void onClick(View widget)   
	   {  
		   // 圈子邀请链接：取出圈子ID，传给网页
		   String tmp = "";
		   // For circle invite links, the text after the last "/" is taken as the circle ID. For
		   // example, ".../briefforuminfo/123" gives "123", which is wrapped as
		   // {"type":"CycleInvite","data":"123"}, URL-encoded and appended to a web URL built from
		   // the current user's fields.
		   if(url.contains("briefforuminfo")){
			   String circleID = url.substring( url.lastIndexOf("/")+1);
			   JSONObject jsonRedirect = new JSONObject();
				try {
					jsonRedirect.put("type", "CycleInvite");
					jsonRedirect.put("data", circleID);
				} catch (Exception e) {
					e.printStackTrace();
				}		
				String redirectParam = jsonRedirect.toString();
				
			   tmp = ConfigUtil.URL_PREFIX_QUANZI_CMMON + "Pages/cycle/Index.html#/Login/" + GlobalData.curUser.CustomerCode + "/" + GlobalData.curUser.UserAccount + "/" + GlobalData.curUser.Password + "/android/" + URLEncoder.encode(redirectParam);
		   }
		   
		   
		   Util.LogD("click:" + url);
		   
		   	// Opens WebviewActivity in portrait, not full screen, with the join-circle title.
		   	Bundle b = new Bundle();
			b.putString("url", tmp);
			b.putString("fullscreen", "0");
			b.putString("orientation", "portrait");
			b.putString("title", getResources().getString(R.string.title_join_circle));
			Util.startActivity(SystemMessageActivity.this, WebviewActivity.class, b, false);
	   }  
	 }
	
	/**
	 * Cached in each row view's tag so that recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		private TextView txt_sysmessage_item_content;
		private TextView txt_sysmessage_item_sender;
		private TextView txt_sysmessage_item_addtime;
	}
}
