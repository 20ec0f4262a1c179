/*
 * Shows one level of a course category tree in a list. The adapter takes a current node and
 * flattens it, plus the children that addNode accepts, into a cache. A visible list is filtered
 * from that cache and backs the ListView. Expand, collapse and level changes rebuild the visible
 * list from the cache. Tapping a row's arrow makes that row's node the new current node, and the
 * up icon on the first row moves to the current node's parent. Both lists are cleared and rebuilt
 * together before notifyDataSetChanged is called.
 */
package com.mirerio.mix.activity.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.webservice.WebserviceMethodFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表适配器
 */
public class CourseCatalogAdapter extends BaseAdapter{
	
	/**
	 * Every node gathered by addNode, in pre-order (parent before its children). It is the source
	 * for filtering, selection and arrow-click lookups.
	 */
	private List<Node> allsCache = new ArrayList<Node>();//所有节点
	/**
	 * Subset of the cache that backs getCount, getItem and getView. It keeps the cache's order and
	 * is rebuilt by filterNode and setExpandLevel.
	 */
	private List<Node> alls = new ArrayList<Node>();//显示的节点
	private Context con;
	private LayoutInflater lif;
	private CourseCatalogAdapter oThis = this;
	private boolean hasCheckBox = true;// 是否有复选框
	private int expandedIcon = -1;// 展开图标
	private int collapsedIcon = -1;// 折叠图标
	private boolean isCheckNode = false;// 是否只有选中节点才有CheckBox
	/**
	 * Root of the subtree on screen. addNode compares children against it, so it must be assigned
	 * before addNode runs.
	 */
	private Node curNode = null;
	/**
	 * 构造函数 
	 * @param con
	 * @param node 根节点
	 */
	public CourseCatalogAdapter(final Context con, Node node) {
		this.con = con;
		this.lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Set before addNode, because the child check inside addNode reads curNode.
		this.curNode = node;
		addNode(node);
	}


	/**
	 * 添加节点
	 */
	private void addNode(Node node) {
		
		alls.add(node);
		allsCache.add(node);
		
		if (!node.isLeaf()){
			for (int i = 0; i < node.getChildren().size(); i++) {
				// A child is added only if its parent's value equals the current node's value. On
				// recursion the test still uses curNode, not the node being walked.
				if(node.getChildren().get(i).getParent().getValue().equals(curNode.getValue()))
					addNode((Node)node.getChildren().get(i));
			}					
		}		
	}

	/**
	 * 递归设置节点选中情况
	 * @param node
	 * @param isChecked
	 */
	private void checkNode(Node node, boolean isChecked) {
		node.setChecked(isChecked);
		// Recurses into every child regardless of state, so the whole subtree takes the same
		// checked value.
		for (int i = 0; i < node.getChildren().size(); i++) {
			checkNode(node.getChildren().get(i), isChecked);
		}
	}
	
	
	
	/**
	 * 返回复选框选中情况，存放在List
	 * @return
	 */
	public  List<Node> getSeletedNodes(){
		List<Node> list = new ArrayList<Node>();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (n.isChecked())
				list.add(n);		
		}	
		return list;
	}
	
	/**
	 * 过滤节点
	 */
	private void filterNode(){
		// Keeps roots and nodes whose parent is not collapsed, in cache order. Any previous
		// visible list is discarded.
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (!n.isParentCollapsed()||n.isRoot())
				alls.add(n);		
		}	
	}
	
	/**
	 * 设置为显示复选框，默认显示
	 * @param hasCheckBox 是否需要CheckBox,要根据树节点选中情况设置isCheched属性
	 */
	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	/**
	 * 设置展开与折叠图标
	 * @param expandedIcon
	 * @param collapsedIcon
	 */
	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	/**
	 * 展开/折叠到某层
	 * @param level
	 */
	public void setExpandLevel(int level) {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			// With level 1, nodes at level 0 are expanded, nodes at level 1 are shown collapsed,
			// and deeper nodes are left out of the visible list.
			if(n.getLevel() <= level) {
				if(n.getLevel() < level)
					n.setExpanded(true);
				else
					n.setExpanded(false);
				alls.add(n);
			}			
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * 展开/折叠节点
	 * @param position
	 */
	public void ExpandOrCollapse(int position) {
		// position indexes the visible list, not the cache. Leaf nodes are ignored and cause no
		// refresh.
		Node n = alls.get(position);
		if (n != null)
		{
			if (!n.isLeaf()) {
				n.setExpanded(!n.isExpanded());
				filterNode();
				notifyDataSetChanged();// 刷新视图
			}		
		}
	}

	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	public class ViewHolder {
		ImageView imgExpend;
		TextView  txtContent;
		TextView  tvSplit;
		ImageView ivUpLevel;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder=null;
		if (view==null) {
			view=lif.inflate(R.layout.item_course_types_listview_tree, null);
			holder = new ViewHolder();
			
		
			holder.imgExpend = (ImageView) view.findViewById(R.id.iv_node_next_level);
			holder.txtContent = (TextView) view.findViewById(R.id.txt_course_menu_types_content);
			holder.tvSplit=(TextView)view.findViewById(R.id.tv_split);
			holder.ivUpLevel=(ImageView)view.findViewById(R.id.iv_root_node_up_level);
			//以position作为id，点击时据此从allsCache取节点
			holder.imgExpend.setId(position);
			view.setId(position);
			view.setTag(holder);
			
			holder.imgExpend.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// The id is the row position set in getView, used here as an index into the
					// cache. This matches the visible list only while no node is filtered out.
					Node node = allsCache.get(v.getId());
					// Both lists are cleared first because addNode only appends.
					allsCache.clear();
					alls.clear();
					
					curNode = node;
					addNode(node);
					
					notifyDataSetChanged();// 刷新视图		
				}				
			});
			
			holder.ivUpLevel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// At a node with no parent the tap does nothing.
					if(curNode.getParent()!=null){
						Node node = curNode.getParent();
						allsCache.clear();
						alls.clear();
						
						curNode = node;
						addNode(node);
						
						notifyDataSetChanged();// 刷新视图		
					}		
				}				
			});
			
		} else {
			holder = (ViewHolder) view.getTag();
			// A recycled row gets the new position as its arrow id, so the shared click listener
			// reads the current row.
			holder.imgExpend.setId(position);
		}
		
		
		Node n = alls.get(position);
		if (n != null) {
			//显示内容
			holder.txtContent.setText((position==0?"":"\u9225\ufffd ")+n.getText() );
			
			//第一个条目样式
			if(position==0){
				holder.tvSplit.setVisibility(View.VISIBLE);//显示分割条
				
				// The up icon is hidden when the first row's value equals
				// WebserviceMethodFactory.UUID_EMPTY.
				if(n.getValue().equals(WebserviceMethodFactory.UUID_EMPTY)){
					holder.ivUpLevel.setVisibility(View.GONE);					
				}else{
					holder.ivUpLevel.setVisibility(View.VISIBLE);
				}
				//一级目录不显示
				holder.imgExpend.setVisibility(View.GONE);		
				holder.txtContent.setTextSize(15);// 字体放大									
			}else{
				holder.tvSplit.setVisibility(View.GONE);
				holder.ivUpLevel.setVisibility(View.GONE);
				holder.imgExpend.setVisibility(View.VISIBLE);
				holder.txtContent.setTextSize(13);
			}
			
			//叶节点无箭头
			if(n.isLeaf())
				holder.imgExpend.setVisibility(View.GONE);
			
			//非首项添加缩进
			if(position!=0){
				// Non-first rows are indented by 10 pixels on the left.
				view.setPadding(10, 0, 0, 0);
			}
		}

		//--标记当前目录文字颜色
		if(WebserviceMethodFactory.COURSE_MENU_CUR_TYPE_ID.equals(n.getValue()))
			holder.txtContent.setTextColor(con.getResources().getColor(R.color.common_blue));
		else
			holder.txtContent.setTextColor(con.getResources().getColor(R.color.Black));
				
		return view;
	}

	
}
