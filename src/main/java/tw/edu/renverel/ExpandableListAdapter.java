/*
 * Feeds an ExpandableListView from parallel arrays: group i takes its title, content and icon from
 * index i, and its children from row i of the two 2D arrays. The constructor copies the array
 * references from Data, not their contents, so the setters' in-place writes also change the
 * caller's Data arrays. The group count comes from mGroupTitle, so mGroupContent and mGroupIconId
 * must be at least as long, and each child icon row must match its content row. An icon id of 0
 * means no icon, and that image view is hidden.
 */
package tw.edu.renverel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
	Context mContext;

	public ExpandableListAdapter(Context context, Data data) {
		mContext = context;

		mGroupTitle = data.mGroupTitle;
		mGroupContent = data.mGroupContent;
		mGroupIconId = data.mGroupIconId;

		mChildContent = data.mChildContent;
		mChildIconId = data.mChildIconId;
	}

	void setGroupTitle(int position, String title) {
		// Positions out of range are silently ignored.
		if (position >= 0 && position < mGroupTitle.length)
			mGroupTitle[position] = title;
	}
	void setGroupContent(int position, String content){
		// The range is checked against mGroupTitle, so mGroupContent must be at least that long or
		// this write throws.
		if (position >= 0 && position < mGroupTitle.length)
			mGroupContent[position] = content;
	}

	void setGroupIcon(int position, int icon_id) {
		if (position >= 0 && position < mGroupIconId.length)
			mGroupIconId[position] = icon_id;
	}

	/**
	 * Replaces a group's child texts and icons together; both rows must have equal length, because
	 * getChildView indexes them with the same position.
	 */
	void setChildContent(int position, String[] content, int[] icon) {
		if (position >= 0 && position < mChildContent.length) {
			mChildContent[position] = content;
			mChildIconId[position] = icon;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildContent[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null row or an out-of-range group throws here and is reported as 0 children.
		try {
			return mChildContent[groupPosition].length;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupTitle[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return mGroupTitle.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Allocated on every call but only kept when a new row is inflated; otherwise it is
		// replaced by the holder stored in the tag.
		ChildViewContainer vc = new ChildViewContainer();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.childlist, null);
			vc.tv = (TextView) convertView.findViewById(R.id.TextView01);
			vc.image = (ImageView) convertView.findViewById(R.id.ImageView01);
			convertView.setTag(vc);
		} else {
			vc = (ChildViewContainer) convertView.getTag();
		}
		vc.tv.setText(mChildContent[groupPosition][childPosition]);
		// A recycled row may have been hidden earlier, so visibility is set in both branches.
		if (mChildIconId[groupPosition][childPosition] == 0) {
			vc.image.setVisibility(View.GONE);
		} else {
			vc.image.setVisibility(View.VISIBLE);
			vc.image.setImageResource(mChildIconId[groupPosition][childPosition]);
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewContainer gvc = new GroupViewContainer();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grouplist, null);
			gvc.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			gvc.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			gvc.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(gvc);
		} else {
			gvc = (GroupViewContainer) convertView.getTag();
		}
		gvc.tv1.setText(mGroupTitle[groupPosition]);
		gvc.tv2.setText(mGroupContent[groupPosition]);
		gvc.image.setImageResource(mGroupIconId[groupPosition]);
		// Same rule as the children: id 0 hides the icon and any other id shows it again on a
		// recycled row.
		if (mGroupIconId[groupPosition] == 0) {
			gvc.image.setVisibility(View.GONE);
		} else {
			gvc.image.setVisibility(View.VISIBLE);
			gvc.image.setImageResource(mGroupIconId[groupPosition]);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are simply the group and child positions.
		return true;
	}

	class ChildViewContainer {
		TextView tv;
		ImageView image;
	}

	class GroupViewContainer {
		ImageView image;
		TextView tv1, tv2;
	}

	String mGroupTitle[];
	String mGroupContent[];
	int mGroupIconId[];

	String mChildContent[][];
	int mChildIconId[][];

	/**
	 * All five arrays must be filled before the adapter is built; a null mGroupTitle makes
	 * getGroupCount throw.
	 */
	public static class Data {
		String mGroupTitle[];
		String mGroupContent[];
		int mGroupIconId[];

		String mChildContent[][];
		int mChildIconId[][];
	}
}
