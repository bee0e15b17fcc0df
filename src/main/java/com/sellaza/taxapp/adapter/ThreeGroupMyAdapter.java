/*
 * Adapts a list of ThreeGroupBean to a two-level expandable list whose group rows carry a name, an
 * expand arrow and a pair of select/unselect icons. A pre-draw listener stores the height of the
 * first measured group row in the shared field height, which then sizes every nested child list
 * built by getExpandableListView and getChildView. Tapping a select icon calls changeChecked on
 * the group bean and redraws the list through notifyDataSetChanged. chcekBoxClick calls
 * changeChecked on one child bean, redraws and asks AddressbookActivity to refresh its grid.
 */
package com.sellaza.taxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.activity.AddressbookActivity;
import com.sellaza.taxapp.bean.ThreeChildBean;
import com.sellaza.taxapp.bean.ThreeGroupBean;

import java.util.List;

/**
 * Groups are ThreeGroupBean. Each child row is a nested ExpandableListView over that one child
 * bean of its group, driven by ThreeChildMyAdapter.
 */
public class ThreeGroupMyAdapter extends BaseExpandableListAdapter{
	
	private Context ctx;
    private List<ThreeGroupBean> threeGroupBeanList;
	/**
	 * Holder of the last group row bound; the pre-draw listener reads it when it runs, not the
	 * holder of the row that registered it.
	 */
	Holder holder=null;
	/**
	 * hasMeasured and height are shared by all rows; until the first pre-draw, height is 0, so any
	 * nested list created before then gets a height of 0.
	 */
	private boolean hasMeasured;
	private int height;
	LayoutInflater inflater;
	/**
	 * Keeps the caller's list by reference, so beans the caller adds or changes appear after
	 * notifyDataSetChanged.
	 */
	public ThreeGroupMyAdapter(Context ctx, List<ThreeGroupBean> threeGroupBeanList) {
	       this.ctx = ctx;
	       this.threeGroupBeanList = threeGroupBeanList;
	       inflater= LayoutInflater.from(ctx);
	   }

	@Override
	public int getGroupCount() {
		return threeGroupBeanList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Child count is the size of the group bean's child list; a null list would throw here.
		return threeGroupBeanList.get(groupPosition).getchildBeanList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return threeGroupBeanList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return threeGroupBeanList.get(groupPosition).getchildBeanList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so the list view does not treat them as stable across data
		// changes.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The bean is fetched before the view branch, so both the new-view and recycled paths bind
		// the same data.
		final ThreeGroupBean groupBean=(ThreeGroupBean)getGroup(groupPosition);
		
		if (convertView == null) {
			holder=new Holder();
			// Inflated with a null parent, so the root layout parameters in the XML are not
			// applied against the list.
			convertView = inflater.inflate(R.layout.addressbook_expandable_group, null);
			
			holder.tv_group_text = (TextView) convertView.findViewById(R.id.tv_text); 
			holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
			holder.iv_allselect = (ImageView) convertView.findViewById(R.id.iv_allselect);
			holder.iv_unallselect = (ImageView) convertView.findViewById(R.id.iv_unallselect);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.rl_height=(RelativeLayout)convertView.findViewById(R.id.rl_height);
			convertView.setTag(holder);
			
			// measure the group row height once, it sizes the nested lists
			ViewTreeObserver viewTreeObserver = holder.rl_height.getViewTreeObserver();
			viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
				public boolean onPreDraw() {
					// Only the first pre-draw on any row records a height; the listener stays
					// registered and returns true so drawing goes ahead.
					if(!hasMeasured){
						height = holder.rl_height.getMeasuredHeight();
						int width = holder.rl_height.getMeasuredWidth();
						
						hasMeasured=true;
					}
					return true;
				}
				
				});
		}else {
			holder=(Holder)convertView.getTag();
		}
		holder.tv_group_text.setText(groupBean.getName());
		// The last argument marks which icon was tapped: 0 for the select icon, 1 for the unselect
		// icon.
		holder.iv_allselect.setOnClickListener(new  OnClick(holder.iv_allselect,holder.iv_unallselect,groupBean,0));
		holder.iv_unallselect.setOnClickListener(new OnClick(holder.iv_allselect,holder.iv_unallselect,groupBean,1));
		

		// A checked group shows the unselect icon and an unchecked one the select icon; INVISIBLE
		// keeps the icon's space so the row layout does not shift.
		if(groupBean.isChecked())
		{
			holder.iv_allselect.setVisibility(View.INVISIBLE);
			holder.iv_unallselect.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.iv_allselect.setVisibility(View.VISIBLE);
			holder.iv_unallselect.setVisibility(View.INVISIBLE);
			
		}
		
		if (isExpanded) {//节点已经被拉开
			holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_down);
		}else {
			holder.iv_icon.setImageResource(R.drawable.expandable_icon_lable_right);
		}
		return convertView;
	}
	class OnClick implements View.OnClickListener
	{
		private ImageView iv_allselect;
		private ImageView iv_unallselect;
		private ThreeGroupBean groupBean;
		
		private int tag;
		public OnClick(ImageView iv_allselect,ImageView iv_unallselect, ThreeGroupBean groupBean,int tag)
		{
			this.iv_allselect=iv_allselect;
			this.iv_unallselect=iv_unallselect;
			this.groupBean=groupBean;
			
			this.tag=tag;
		}
		
		@Override
		public void onClick(View v) {
			
			// Changes the bean first and then notifies, so the redraw in getGroupView reads the
			// new isChecked value.
			groupBean.changeChecked();
			ThreeGroupMyAdapter.this.notifyDataSetChanged();
			// Swaps the icons at once for the tapped row; a tag of 0 moves it to the checked look.
			if(tag==0)
			{
				iv_allselect.setVisibility(View.INVISIBLE);
				iv_unallselect.setVisibility(View.VISIBLE);
			}
			else
			{
				iv_allselect.setVisibility(View.VISIBLE);
				iv_unallselect.setVisibility(View.INVISIBLE);
				
			}
			
		}
		
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ExpandableListView doubleView=getExpandableListView();
		// Each child position builds a nested list over its own child bean alone. convertView is
		// never reused.
		ThreeChildMyAdapter threeChildMyAdapter=new ThreeChildMyAdapter(ctx, threeGroupBeanList.get(groupPosition).getchildBeanList().subList(childPosition, childPosition + 1));
		doubleView.setGroupIndicator(null);
		doubleView.setChildIndicator(null);
		doubleView.setAdapter(threeChildMyAdapter);
		doubleView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				
				// Here groupPosition is the nested list's group index, so the rows are counted in
				// the nested adapter. Example: height 50 and 3 children give (3+1)*50+50*2 = 300 px.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						(threeChildMyAdapter.getChildrenCount(groupPosition) + 1) *height+height*2);
				doubleView.setLayoutParams(lp);
				System.out.println("===" + ((threeChildMyAdapter.getChildrenCount(groupPosition) + 1) * height)+10);
			
				
			}
		});
		
		
		doubleView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			
				
				@Override
				public void onGroupCollapse(int groupPosition) {
					// Collapsing shrinks the nested list back to one measured row height.
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
					doubleView.setLayoutParams(lp);
				
				}
			});
		
		// A 36 px left padding indents the nested list under its outer group.
		doubleView.setPadding(36, 0, 0, 0);
		return  doubleView;
	}
	
	public ExpandableListView getExpandableListView(){
		// The new list starts at the measured group height, with no scrollbar, no divider and a
		// transparent selector.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		ExpandableListView superTreeView = new ExpandableListView(ctx);
		superTreeView.setLayoutParams(lp);
		superTreeView.setVerticalScrollBarEnabled(false);
		superTreeView.setDivider(null);
		superTreeView.setSelector(android.R.color.transparent);
		return superTreeView;
	} 
	

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public static class Holder 
	{
		/**
		 * The row whose measured height sets the shared height field.
		 */
		private RelativeLayout rl_height;
		private RelativeLayout rl;
		private ImageView iv_edit;
		private TextView tv_group_text;
		private TextView tv_child_text;
		private CheckBox checkBox1;
		private ImageView iv_allselect;
		private ImageView iv_unallselect;
		private ImageView iv_icon;	
	}
	
	class chcekBoxClick implements View.OnClickListener{
		private int groupPosition;
		private int childPosition;
		public chcekBoxClick(int groupPosition,int childPosition)
		{
			this.groupPosition=groupPosition;
			this.childPosition=childPosition;
		}
		@Override
		public void onClick(View v) {
			// Looks up the child by its stored positions at click time, toggles it, redraws this
			// list and then refreshes the grid in AddressbookActivity through its static instance.
			ThreeChildBean threeChildBean=threeGroupBeanList.get(groupPosition).getchildBeanList().get(childPosition);
			threeChildBean.changeChecked();
			notifyDataSetChanged();
			AddressbookActivity.activity.reFlashGridView();
			
		}
		
	}
    
    
	
	

}
