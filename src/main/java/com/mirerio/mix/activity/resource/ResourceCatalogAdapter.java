/*
 * Shows one level of a Node tree as a list: the current node first as a header row, then the
 * children collected under it. allsCache holds every collected node and alls holds the rows
 * actually shown, filtered by collapse state or by level. Tapping a row's expand button makes that
 * node the current one. Tapping the header's up button moves to the parent. In both cases the two
 * lists are cleared and rebuilt through addNode before the list is redrawn. Expanding, collapsing
 * and level changes only refilter alls from allsCache, so the same node set stays loaded.
 */
package com.mirerio.mix.activity.resource;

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

public class ResourceCatalogAdapter extends BaseAdapter {

    /**
     * allsCache holds every node gathered for the current node, while alls holds the subset shown;
     * getCount, getItem and getView read alls.
     */
    public List<Node> allsCache = new ArrayList<Node>();
    public List<Node> alls = new ArrayList<Node>();
    /**
     * The anonymous listeners need oThis to assign the adapter's curNode field, because inside
     * them a local named curNode shadows it.
     */
    private ResourceCatalogAdapter oThis = this;
    private boolean hasCheckBox = true;
    private int expandedIcon = -1;
    private int collapsedIcon = -1;
    private boolean isCheckNode = false;
    private LayoutInflater lif;
    private Context con;
    /**
     * addNode compares each child's parent value against this field, so it must be set before
     * addNode runs, as the constructor and both listeners do.
     */
    private Node curNode = null;

    public ResourceCatalogAdapter(Context con, Node rootNode) {
        this.con = con;
        lif = (LayoutInflater) this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        curNode = rootNode;
        // 获取当前层级所有节点
        addNode(rootNode);
    }

    /**
     * Adds the node, then recurses into each child whose parent's value equals curNode's value.
     * Started at curNode, its direct children pass. Their own children have that child as parent,
     * so they are skipped unless the child's value equals curNode's. The result is curNode first,
     * then its children in order.
     */
    private void addNode(Node curNode) {
        alls.add(curNode);
        allsCache.add(curNode);

        if (!curNode.isLeaf()) {
            for (int i = 0; i < curNode.getChildren().size(); i++) {
                // 只保留父节点为当前节点的子节点
                if (((Node) curNode.getChildren().get(i)).getParent().getValue().equals(this.curNode.getValue())) {
                    addNode((Node) curNode.getChildren().get(i));
                }
            }

        }
    }

    /**
     * 选中节点 .
     */
    private void checkNode(Node treeNode, boolean isChecked) {
        // Sets the flag on this node first, then depth-first on every descendant, so a whole
        // subtree takes the same state.
        treeNode.setChecked(isChecked);
        int i = 0;
        while (i < treeNode.getChildren().size()) {
            checkNode((Node) treeNode.getChildren().get(i), isChecked);
            i++;
        }
    }

    /**
     * Scans allsCache rather than alls, so checked nodes hidden by collapsing are still returned,
     * in list order.
     */
    public List<Node> getSeletedNodes() {
        List<Node> curTreeNodes = new ArrayList<Node>();
        for (int i = 0; i < allsCache.size(); i++) {
            Node treeNode = allsCache.get(i);
            if (treeNode.isChecked()) {
                curTreeNodes.add(treeNode);
            }
        }
        return curTreeNodes;
    }

    /**
     * 折叠节点过滤.
     */
    private void filterNode() {
        // Rebuilds alls from allsCache, keeping the root and any node whose parent is not
        // collapsed; order follows allsCache.
        alls.clear();
        for (int i = 0; i < allsCache.size(); i++) {
            Node curTreeNode = allsCache.get(i);
            if ((!curTreeNode.isParentCollapsed()) || curTreeNode.isRoot())
                alls.add(curTreeNode);
        }
    }

    public void setCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
        this.expandedIcon = expandedIcon;
        this.collapsedIcon = collapsedIcon;
    }

    /**
     * 展开指定层级 .
     */
    public void setExpandLevel(int level) {
        // With level 1, nodes of level 0 are marked expanded and nodes of level 1 collapsed, and
        // both are shown. Levels 2 and deeper are left out of alls. A level below every node's
        // level gives an empty list.
        alls.clear();
        for (int i = 0; i < allsCache.size(); i++) {
            Node curTreeNode = allsCache.get(i);

            if (curTreeNode.getLevel() <= level) {
                if (curTreeNode.getLevel() < level)
                    curTreeNode.setExpanded(true);
                else
                    curTreeNode.setExpanded(false);
                alls.add(curTreeNode);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 点击加号或减号操作.
     */
    public void ExpandOrCollapse(int position) {
        // position indexes alls, the shown rows. A null or leaf entry is ignored; otherwise the
        // expanded flag flips and alls is refiltered before redrawing.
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
        // The id is only the row position and is not tied to the node.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = lif.inflate(R.layout.item_course_types_listview_tree, null);
            holder = new ViewHolder();
            holder.imgExpend = (ImageView) convertView.findViewById(R.id.iv_node_next_level);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txt_course_menu_types_content);
            holder.imgLock = (ImageView) convertView.findViewById(R.id.iv_lock);
            holder.tvSplit = (TextView) convertView.findViewById(R.id.tv_split);
            holder.ivUpLevel = (ImageView) convertView.findViewById(R.id.iv_root_node_up_level);

            // The row position is stored as the expand button's id and refreshed when the view is
            // reused, so the listener can tell which row was tapped.
            holder.imgExpend.setId(position);
            convertView.setId(position);
            convertView.setTag(holder);
            holder.imgExpend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads allsCache at the stored row position, then rebuilds both lists around
                    // that node, so it becomes the header and its children the rows below.
                    Node curNode = allsCache.get(v.getId());
                    allsCache.clear();
                    alls.clear();
                    oThis.curNode = curNode;
                    addNode(curNode);

                    notifyDataSetChanged();
                }
            });

            holder.ivUpLevel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only when the shown node has a parent does this step up: the parent becomes
                    // curNode and both lists are rebuilt from it.
                    if (curNode.getParent() != null) {
                        Node curNode = oThis.curNode.getParent();
                        allsCache.clear();
                        alls.clear();
                        oThis.curNode = curNode;
                        addNode(curNode);
                        notifyDataSetChanged();
                    }
                }
            });
        } else {

            holder = (ViewHolder) convertView.getTag();
            holder.imgExpend.setId(position);
        }
        final Node n = alls.get(position);
        if (n != null) {
            String str = "";
            // Every row except the header gets a fixed prefix before its text.
            if (position != 0)
                str = "\u9225\ufffd ";
            holder.txtContent.setText(str + n.getText());
            // Row 0 is always curNode itself and serves as a header. It shows the split line and
            // larger text, with no expand button. The up button is hidden when its value equals
            // UUID_EMPTY.
            if (position == 0) {

                holder.tvSplit.setVisibility(View.VISIBLE);

                if (n.getValue().equals(WebserviceMethodFactory.UUID_EMPTY)) {
                    holder.ivUpLevel.setVisibility(View.GONE);
                } else {
                    holder.ivUpLevel.setVisibility(View.VISIBLE);
                }

                holder.imgExpend.setVisibility(View.GONE);
                holder.txtContent.setTextSize(15);


            } else {
                holder.tvSplit.setVisibility(View.GONE);
                holder.ivUpLevel.setVisibility(View.GONE);
                holder.imgExpend.setVisibility(View.VISIBLE);
                holder.txtContent.setTextSize(13);
            }
            // A blank or whitespace-only access code hides the lock icon but keeps its space.
            // Otherwise isLock picks which of the two lock images shows.
            holder.imgLock.setTag(n.getAccessCode());
            if (n.getAccessCode().trim().equals("")) {
                holder.imgLock.setVisibility(View.INVISIBLE);
            } else {
                holder.imgLock.setVisibility(View.VISIBLE);
                if (n.isLock()) {
                    holder.imgLock.setImageResource(R.drawable.btn_document_types_lock);
                } else {
                    holder.imgLock.setImageResource(R.drawable.btn_document_types_lock_on);
                }
            }

            // Leaves never get an expand button, overriding the VISIBLE set above for non-header
            // rows.
            if (n.isLeaf()) {
                holder.imgExpend.setVisibility(View.GONE);
            }
            if (position != 0) {
                convertView.setPadding(10, 0, 0, 0);
            }
        }
        // The node whose value equals DOCUMENT_MENU_CUR_TYPE_ID is drawn blue and others black;
        // both branches set a color, so a reused view does not keep the old one.
        if (WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID.equals(n.getValue())) {
            holder.txtContent.setTextColor(con.getResources().getColor(R.color.common_blue));
        } else {
            holder.txtContent.setTextColor(con.getResources().getColor(R.color.Black));
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView txtContent;
        public TextView tvSplit;
        public ImageView imgExpend;
        public ImageView imgLock;
        public ImageView ivUpLevel;
    }
}
