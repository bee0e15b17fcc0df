/*
 * Builds a two-level expandable list whose groups are SuperTreeNode entries and whose child rows
 * are nested expandable lists. getGroupView draws a header from the node's parent with an expand
 * arrow and edit and select icons. getChildView wraps one DoubleExpandableAdapter.TreeNode in a
 * freshly built ExpandableListView, which resizes itself when its single level is expanded or
 * collapsed. The int tag given to the constructor is passed on to each nested
 * DoubleExpandableAdapter and also decides whether the all-select icon is shown. Tapping the edit
 * icon opens AddGroupActivity through the static MainActivity.activity.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.activity.AddGroupActivity;
import com.sellaza.taxapp.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ThreeExpandableAdapter extends BaseExpandableListAdapter{
		/**
		 * Holder of the group row bound most recently; getGroupView overwrites it on every call,
		 * so it is only meaningful inside that call.
		 */
		private Holder holder=null;
		private LayoutInflater inflater;
		/**
		 * Backing list of groups; every count and lookup reads it directly, so changes made
		 * through GetTreeNode show up on the next redraw.
		 */
		private List <SuperTreeNode> superTreeNodes = new ArrayList<SuperTreeNode>();
		private Context context;
		
		private int checkAllFlag;
		
		
	    /**
	     * Mode flag: 1 makes the all-select icon visible in group rows, and the same value is
	     * handed to every nested DoubleExpandableAdapter.
	     */
	    private int tag;
		public ThreeExpandableAdapter(Context context, int tag) {
			this.context = context;
			this.tag=tag;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Returns the live list rather than a copy, so callers can add nodes to it in place.
		 */
		public List<SuperTreeNode> GetTreeNode(){
			return superTreeNodes;
		}

		/**
		 * Swaps in the caller's list by reference; no change notification is sent from here.
		 */
		public void UpdateTreeNode(List <SuperTreeNode> nodes){
			superTreeNodes = nodes;
		}

		/**
		 * Clears whichever list is current, including a list the caller passed to UpdateTreeNode.
		 */
		public void removeAll(){
			superTreeNodes.clear();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// The cast in getChildView relies on each child being a
			// DoubleExpandableAdapter.TreeNode; an out-of-range position throws from List.get.
			return superTreeNodes.get(groupPosition).childs.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		/**
		 * Nested list starts one item high (DoubleExpandableAdapter.ItemHeight), with no divider
		 * and a transparent selector so it blends into the outer list.
		 */
		public ExpandableListView getExpandableListView(){
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DoubleExpandableAdapter.ItemHeight);
			ExpandableListView superTreeView = new ExpandableListView(context);
			superTreeView.setLayoutParams(lp);
			superTreeView.setDivider(null);
			superTreeView.setSelector(android.R.color.transparent);
			return superTreeView;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// convertView is ignored, so every bind builds a new nested list with its own adapter
			// and listeners.
			final ExpandableListView doubleView=getExpandableListView();
		
			final DoubleExpandableAdapter doubleExpandableAdapter= new  DoubleExpandableAdapter(context,1,tag);
			List<DoubleExpandableAdapter.TreeNode> treeNodes = doubleExpandableAdapter.getTreeNode();
			// The child node is added to the list the new adapter returns, and that list is handed
			// back through updateTreeNode, so the nested list is built around this one node.
			final  DoubleExpandableAdapter.TreeNode treeNode = (DoubleExpandableAdapter.TreeNode) getChild(groupPosition,childPosition);
			treeNodes.add(treeNode);
			
			doubleExpandableAdapter.updateTreeNode(treeNodes);
			
			// Removes the default arrows; expand state is shown only by the custom icon in group
			// rows.
			doubleView.setGroupIndicator(null);
			doubleView.setChildIndicator(null);
			doubleView.setAdapter(doubleExpandableAdapter);
			
			doubleView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				
				@Override
				public void onGroupExpand(int groupPosition) {
					
					// Height grows to the node's children plus its header row, plus 10 px. For
					// example, an ItemHeight of 50 and 3 children give (3+1)*50+10 = 210 px.
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							(treeNode.childs.size() + 1) * DoubleExpandableAdapter.ItemHeight+10);
					doubleView.setLayoutParams(lp);
					System.out.println("groupPosition============" + groupPosition);
					System.out.println("treeNode.childs.size()============" + treeNode.childs.size());
				
					
				}
			});
			
			
			doubleView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				
				
					
					@Override
					public void onGroupCollapse(int groupPosition) {
						// On collapse the nested list shrinks to a fixed 110 px, whatever
						// ItemHeight is.
						AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 110);
						doubleView.setLayoutParams(lp);
					
					}
				});
			
			// A 36 px left padding indents the nested list under its outer group.
			doubleView.setPadding(36, 0, 0, 0);
			return  doubleView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return superTreeNodes.get(groupPosition).childs.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return superTreeNodes.get(groupPosition).parent;
		}

		@Override
		public int getGroupCount() {
			return superTreeNodes.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			// Standard view-holder reuse: the views are looked up once per inflated row and cached
			// in the tag.
			if (convertView == null) {
				holder=new Holder();
				convertView = inflater.inflate(R.layout.expandable_group, null);
				
				holder.tv_group_text = (TextView) convertView.findViewById(R.id.tv_text); 
				holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
				holder.iv_allselect = (ImageView) convertView.findViewById(R.id.iv_allselect);
				holder.iv_unallselect = (ImageView) convertView.findViewById(R.id.iv_unallselect);
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				
				convertView.setTag(holder);
			}else {
				holder=(Holder)convertView.getTag();
			}
			holder.tv_group_text.setText(getGroup(groupPosition).toString());

			holder.tv_group_text.setText(getGroup(groupPosition).toString());
			// New listeners are attached on every bind, so recycled rows always point at their
			// current icons.
			holder.iv_edit.setOnClickListener(new Click(holder.iv_edit,holder.iv_allselect,holder.iv_unallselect));
			holder.iv_allselect.setOnClickListener(new Click(holder.iv_edit,holder.iv_allselect,holder.iv_unallselect));
			holder.iv_unallselect.setOnClickListener(new Click(holder.iv_edit,holder.iv_allselect,holder.iv_unallselect));
			// The arrow image follows the expand state passed in by ExpandableListView.
			if (isExpanded) {
				holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_down);
			}else {
				holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_right);
			}
		
			// GONE instead of INVISIBLE, so when tag is not 1 the icon takes up no room.
			if(tag==1)
			{
				holder.iv_allselect.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.iv_allselect.setVisibility(View.GONE);
			}
			return convertView;
		}

		class Click implements View.OnClickListener{
			private ImageView iv_edit;
			private ImageView iv_allselect;
			private ImageView iv_unallselect;
			public Click(ImageView iv_edit,ImageView iv_allselect,ImageView iv_unallselect)
			{
				this.iv_edit=iv_edit;
				this.iv_allselect=iv_allselect;
				this.iv_unallselect=iv_unallselect;
				
			}
			@Override
			public void onClick(View v) {
				// Dispatches on the id of the tapped view; only the edit icon starts navigation
				// here.
				if(v.getId()==R.id.iv_edit)
				{
					// Depends on MainActivity.activity having been set; the new screen opens with
					// the in/out animations.
					Intent intent = new Intent(MainActivity.activity, AddGroupActivity.class);
					MainActivity.activity.startActivity(intent);
					MainActivity.activity.overridePendingTransition(R.anim.in, R.anim.out);
				}
				else if(v.getId()==R.id.iv_allselect)
				{
					
				}
				else if(v.getId()==R.id.iv_unallselect)
				{
					
				}
				
			}
			
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Caches the views of a group row between binds.
		 */
		public static class Holder 
		{
			private ImageView iv_edit;
			private TextView tv_group_text;
			private TextView tv_child_text;
			private CheckBox checkBox1;
			private ImageView iv_allselect;
			private ImageView iv_unallselect;
			private ImageView iv_icon;	
		}

		

	

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return  true;
		}
		public static class SuperTreeNode { 
			public Object parent; 
			/**
			 * Starts as an empty list, so getChildrenCount returns 0 rather than failing when no
			 * children were added.
			 */
			public List <DoubleExpandableAdapter.TreeNode> childs; 
			public SuperTreeNode(){ 
			childs = new ArrayList <DoubleExpandableAdapter.TreeNode>(); 
			} 
			} 

		

		

	}
