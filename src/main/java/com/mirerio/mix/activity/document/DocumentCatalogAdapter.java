/*
 * Feeds a list with one level of a document category tree: the current node as a header row,
 * followed by its direct children, with lock icons and a highlight on the selected category.
 * allsCache holds every node added, and alls holds the rows actually shown, which getCount,
 * getItem and getView read. Tapping a child's expand icon makes that child the new header, and the
 * header's up-level icon moves to its parent. Both taps rebuild the two lists through addNode and
 * refresh the view.
 */
package com.mirerio.mix.activity.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.course.Node;
import com.mirerio.mix.webservice.WebserviceMethodFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档目录
 */
public class DocumentCatalogAdapter extends BaseAdapter {
	/*
	 * 缓存 所有节点列表
	 */
	public List<Node> allsCache = new ArrayList<Node>();
	/*
	 * 所有节点列表
	 */
	public List<Node> alls = new ArrayList<Node>();

	/**
	 * Used for the inflater and for color lookups in getView.
	 */
	private Context con;
	private LayoutInflater lif;
	
	private DocumentCatalogAdapter oThis = this;
	
	// 是否展示复选框
	private boolean hasCheckBox = true;
	/*
	 * 展开/收起 图片
	 */
	private int expandedIcon = -1;
	private int collapsedIcon = -1;
	
	/**
	 * 当father节点的任意字节点选中时，father节点是否多选按钮都改变
	 */
	private boolean isCheckNode = false;
	/**
	 * 当前作为顶级显示的节点
	 */
	private Node curNode = null;
	
	/**
	 * curNode is assigned before addNode runs, because addNode compares each child's parent value
	 * against it.
	 */
	public DocumentCatalogAdapter(Context con, Node curNode) {
		super();
		this.con = con;
		lif = (LayoutInflater) this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		this.curNode = curNode;
		addNode(curNode);
	}
	
	/**
	 * 添加树形节点
	 * 
	 * @param node		树形节点
	 */
	private void addNode(Node node) {
		// Only appends and never clears, so re-rooting code must empty both lists first. A child
		// is added only when its parent's value equals curNode's. From root R the lists become R
		// followed by R's direct children: a grandchild whose parent is child C fails the test,
		// because C's value differs from R's.
		alls.add(node);
		allsCache.add(node);
		if (node.isLeaf())
			return;
		for (int i = 0; i < node.getChildren().size(); i++) {
			if (node.getChildren().get(i).getParent().getValue().equals(curNode.getValue()))
				addNode(node.getChildren().get(i));
		}
	}

	/**
	 * 点击父节点的checkbox时的联动操作
	 * @param node
	 * @param isCheck
	 */
	private void checkNode(Node node, boolean isCheck) {
		// Applies the state to the node and recursively to its whole child subtree, including
		// nodes that are not in either list.
		node.setChecked(isCheck);
		for (int i = 0; i < node.getChildren().size(); i++) {
			checkNode(node.getChildren().get(i), isCheck);
		}
	}
	
	/**
	 * 返回节点对象集合
	 * 
	 * @return
	 */
	public List<Node> getSeletedNodes() {
		// Scans the cache rather than the visible rows, so checked nodes hidden by collapsing are
		// still returned, in cache order; the list is empty when none are checked.
		List<Node> chks = new ArrayList<Node>();
		for (int i = 0; i < allsCache.size(); i++)
		{
			Node n = allsCache.get(i);
			if (n.isChecked())
				chks.add(n);
		}
		return chks;
	}
	
	private void filterNode() {
		// Rebuilds the visible rows from the cache in cache order; roots stay even when
		// isParentCollapsed reports true.
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++)
		{
			Node n = allsCache.get(i);
			if (!n.isParentCollapsed() || n.isRoot())
				alls.add(n);
		}
	}
	
	public void setCheckBox(boolean isCheckBox) {
		hasCheckBox = isCheckBox;
	}
	
	public void setExpandedCollapsedIcon(int iExpandedIcon, int iCollapsedIcon)
	{
		expandedIcon = iExpandedIcon;
		collapsedIcon = iCollapsedIcon;
	}
	
	public void setExpandLevel(int level)
	{
		// With level 1, level-0 nodes are expanded, level-1 nodes are collapsed, and deeper nodes
		// are left out of the visible rows.
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++)
		{
			Node n = allsCache.get(i);
			if (n.getLevel() <= level)
			{
				if (n.getLevel() < level)
					n.setExpanded(true);
				else
					n.setExpanded(false);
				alls.add(n);
			}
		}
		notifyDataSetChanged();
	}
 
	public void ExpandOrCollapse(int position){
		// position indexes alls, so it must be below getCount(); leaf rows are ignored.
		Node n = alls.get(position);
		if (n != null && !n.isLeaf()) {
			n.setExpanded(!n.isExpanded());
			filterNode();
			notifyDataSetChanged();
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
		// Ids are row positions, so they change whenever the rows are rebuilt.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = lif.inflate(R.layout.item_course_types_listview_tree, null);
			
			holder = new ViewHolder();
			
			holder.imgExpend = (ImageView) convertView.findViewById(R.id.iv_node_next_level);
			
			holder.txtContent = (TextView) convertView.findViewById(R.id.txt_course_menu_types_content);
			
			holder.imgLock = (ImageView) convertView.findViewById(R.id.iv_lock);
			
			holder.tvSplit = (TextView) convertView.findViewById(R.id.tv_split);
			
			holder.ivUpLevel = (ImageView) convertView.findViewById(R.id.iv_root_node_up_level);
			
			// The row position is stored as the view id so the click listener can find its node;
			// reused rows reset it in the else branch.
			holder.imgExpend.setId(position);
			convertView.setId(position);
			convertView.setTag(holder);
			
			holder.imgExpend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id is used as an index into allsCache rather than alls.
					Node node = allsCache.get(v.getId());
					
					// Both lists are cleared because addNode only appends; curNode is set before
					// addNode because its child test reads it.
					allsCache.clear();
					alls.clear();
					curNode = node;
					addNode(node);
					
					notifyDataSetChanged();
				}
			});
			
			holder.ivUpLevel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A node with no parent leaves the tap without effect.
					if (curNode.getParent() != null)
					{
						Node node = curNode.getParent();
						allsCache.clear();
						alls.clear();
						curNode = node;
						addNode(node);
						
						notifyDataSetChanged();
					}
				}
			});
		}
		else {
			holder = (ViewHolder) convertView.getTag();
			holder.imgExpend.setId(position);
		}
		
		// Row 0 is always the current node, since addNode adds it first.
		Node item = alls.get(position);
		if (item != null) {
			holder.txtContent.setText((position == 0?"":"\u9225\ufffd ") + item.getText());
			
			// Every visibility is set in both branches because a recycled view keeps whatever its
			// previous row set.
			if (position == 0) {
				holder.tvSplit.setVisibility(TextView.VISIBLE);
				// The header hides its up-level icon when its value equals UUID_EMPTY.
				if (item.getValue().equals(WebserviceMethodFactory.UUID_EMPTY))
				{
					holder.ivUpLevel.setVisibility(ImageView.GONE);
				}
				else
				{
					holder.ivUpLevel.setVisibility(ImageView.VISIBLE);
				}
				
				holder.imgExpend.setVisibility(ImageView.GONE);
				
				holder.txtContent.setTextSize(15);
			}
			else {
				holder.tvSplit.setVisibility(TextView.GONE);
				holder.ivUpLevel.setVisibility(ImageView.GONE);
				holder.imgExpend.setVisibility(ImageView.VISIBLE);
				
				holder.txtContent.setTextSize(13);
			}
			
			holder.imgLock.setTag(item.getAccessCode());
			// A blank or whitespace-only access code means no lock; INVISIBLE still keeps the
			// icon's space in the layout.
			if (item.getAccessCode().trim().equals(""))
			{	
				// 没有锁
				holder.imgLock.setVisibility(ImageView.INVISIBLE);
			}
			else
			{
				holder.imgLock.setVisibility(ImageView.VISIBLE);
				if (item.isLock())
				{
					// 加锁
					holder.imgLock.setImageResource(R.drawable.btn_document_types_lock);
				}
				else
				{
					holder.imgLock.setImageResource(R.drawable.btn_document_types_lock_on);
				}
			}
			// 如果是叶子节点，则不显示展开收起的图标
			if (item.isLeaf())
				holder.imgExpend.setVisibility(ImageView.GONE);
			
			if (position != 0)
			{
				convertView.setPadding(10, 0, 0, 0);
			}
		}
		
		// 设置选中的字体颜色为蓝色，未选中为黑色
		if (WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID.equals(item.getValue()))
		{
			holder.txtContent.setTextColor(con.getResources().getColor(R.color.common_blue));
		}
		else
		{
			holder.txtContent.setTextColor(con.getResources().getColor(R.color.Black));
		}
		
		return convertView;
	}
	
	/**
	 * Keeps the looked-up child views on the row view's tag, so reused rows skip findViewById.
	 */
	public class ViewHolder {
		ImageView imgExpend;
		TextView txtContent;
		ImageView imgLock;
		
		/**
		 * 某分类下的子分类
		 */
		TextView tvSplit;
		ImageView ivUpLevel;
	}
}
