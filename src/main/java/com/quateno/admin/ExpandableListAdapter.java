/*
 * Adapts a list of Categories to an ExpandableListView: each category is a group, and its children
 * come from a map keyed by the group object. Every group lookup goes through mVisibleDataset, so
 * positions refer to the currently shown groups. mVisibleDataset starts as the header list and is
 * replaced by setFilter or by ItemFilter's results. Group rows show an expand icon only when the
 * category has children, and cids -4 to -1 pick icons and a separator.
 */
package com.quateno.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.admin.DataBase.Categories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<Categories> _listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<Categories, List<Categories>> _listDataChild;
	private ItemFilter mFilter;
	/**
	 * Last list given to setFilter; passing null there keeps the previous one.
	 */
	private List<Categories> mDataset;
	private List<Categories> mVisibleDataset;

	public ExpandableListAdapter(Context context, List<Categories> listDataHeader,
			HashMap<Categories, List<Categories>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		mVisibleDataset = listDataHeader;
		this._listDataChild = listChildData;
		mFilter = new ItemFilter();
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Returns the child's name, which getChildView casts to String.
		return this._listDataChild.get(mVisibleDataset.get(groupPosition)).get(childPosititon).getname();
	}

	public Categories getChildObject(int groupPosition, int childPosititon) {
		return this._listDataChild.get(mVisibleDataset.get(groupPosition)).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which change when the visible list is filtered; hence
		// hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final String childText = (String) getChild(groupPosition, childPosition);

		// Reuses a recycled row when one is passed in and inflates list_item only otherwise.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item, null);
		}

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.lblListItem);

		txtListChild.setText(childText);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (this._listDataChild.get(mVisibleDataset.get(groupPosition)) == null)
			return 0;
		return this._listDataChild.get(mVisibleDataset.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mVisibleDataset.get(groupPosition).getname();
	}
	public Categories getGroupObject(int groupPosition) {
		return mVisibleDataset.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mVisibleDataset.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}
		ImageView postIcon = (ImageView) convertView.findViewById(R.id.postIcon);
		ImageView preIcon = (ImageView) convertView.findViewById(R.id.preIcon);

		// The plus or minus icon appears only for groups with children and reflects whether the
		// group is expanded.
		if(getChildrenCount(groupPosition)>0)
			postIcon.setVisibility(View.VISIBLE);
		else
			postIcon.setVisibility(View.GONE);


		if(isExpanded)
			postIcon.setImageResource(R.drawable.minus);
		else
			postIcon.setImageResource(R.drawable.plus);

		//hack for separating categories and static list items in navigation listView
		// made a line on top of the item if it is first item after dynamic categories
		convertView.findViewById(R.id.separate).setVisibility(View.GONE);

		// The separator is reset first because rows are recycled. Cid -4 then shows it, and cids
		// -4 to -1 each set their own icon while keeping it hidden.
		if(mVisibleDataset.get(groupPosition).getCid().equalsIgnoreCase("-4")){
			preIcon.setVisibility(View.GONE);
			preIcon.setImageResource(R.drawable.testimonial);
			convertView.findViewById(R.id.separate).setVisibility(View.VISIBLE);
		}
		else if(mVisibleDataset.get(groupPosition).getCid().equalsIgnoreCase("-3")){
			preIcon.setVisibility(View.GONE);
			preIcon.setImageResource(R.drawable.social);
		}
		else if(mVisibleDataset.get(groupPosition).getCid().equalsIgnoreCase("-2")){
			preIcon.setVisibility(View.GONE);
			preIcon.setImageResource(R.drawable.chat);
		}
		else if(mVisibleDataset.get(groupPosition).getCid().equalsIgnoreCase("-1")){
			preIcon.setVisibility(View.GONE);
			preIcon.setImageResource(R.drawable.share);
		}
		else
			preIcon.setVisibility(View.GONE);

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader);
		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	class ItemFilter extends Filter {
		private ItemFilter() {
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Matching is a case-insensitive substring test on the group name joined to its
			// getChildNames text. So searching chair keeps a group whose children include Chairs,
			// even if the group name does not match.
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			// Filters the header list given to the constructor, not the mDataset set by setFilter.
			final List<Categories> list = _listDataHeader;
			int count = list.size();
			final ArrayList<Categories> nlist = new ArrayList<Categories>(count);

			String filterableString ;

			for (int i = 0; i < count; i++) {
				filterableString = list.get(i).getname()+list.get(i).getChildNames();
				if (filterableString.toLowerCase().contains(filterString.toLowerCase())) {
					nlist.add(list.get(i));
				}
			}

			results.values = nlist;
			results.count = nlist.size();

			return results;

		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Filter runs performFiltering on a worker thread and publishResults on the UI thread,
			// so the visible list is swapped only on the UI thread.
			mVisibleDataset = (ArrayList<Categories>) results.values;
			notifyDataSetChanged();
		}

	}

	public void setFilter(String s, List<Categories> items) {
		s = s.toLowerCase();
		if (items != null)
			mDataset = items;
		// Shows the whole dataset first; for an empty or blank query it stays that way.
		mVisibleDataset = mDataset;
		if (s.trim().equalsIgnoreCase("")) {
			mVisibleDataset = mDataset;
			this.notifyDataSetChanged();
			return;
		}

		// The unfiltered list shown meanwhile must reach the view before its next layout.
		this.notifyDataSetChanged();
		// Filter.filter runs asynchronously, and the matches replace mVisibleDataset when they are
		// published.
		mFilter.filter(s);
	}

}
