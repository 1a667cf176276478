/*
 * Feeds an expandable list whose groups are day titles and whose children are files, one child
 * list per group, in the same order. getGroupView and getChildView reuse row layouts and fill them
 * from the lists given to the constructor. They also tag every row with its group and child
 * position, so Lw_Get_Group and Lw_Get_Child can read those back from a clicked view. Child rows
 * show a one-eighth-scale decode of the file when type is 1 and a fixed icon otherwise, plus the
 * file's name, modification time and size. The lists are kept by reference, so the adapter sees
 * later changes the caller makes to them.
 */
package com.elvaVik;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart_fly.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Day titles and their files for the media lists. type 1 shows each picture itself, type 2 the video icon.
 * Every row view keeps its group and child position under R.id.list_group / R.id.list_child (child -1 on a day row).
 */
public class FileAdapter extends BaseExpandableListAdapter
{
	private Context context;
	private List<String> group;
	/**
	 * For every group index below group.size(), child.get(index) must exist, because
	 * getChildrenCount and getChildView index child by group position.
	 */
	private List<List<File>> child;
	private int type;
	/**
	 * One formatter serves every child row; it shows minutes, so two files saved within the same
	 * minute show the same time.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public FileAdapter(Context context, List<String> group, List<List<File>> child, int type)
	{
		this.context = context;
		this.group = group;
		this.child = child;
		this.type = type;
	}

	/**
	 * The activity appends a group's list to child again after each change, but the first group.size()
	 * entries stay the groups' own lists, in group order.
	 */
	public List<File> GetTmp(int groupPosition)
	{
		// Indexes child with no bounds check, so a position at or beyond child.size() throws
		// IndexOutOfBoundsException.
		return child.get(groupPosition);
	}

	public int Lw_Get_Child(View view)
	{
		// The cast unboxes the tag, so a view that never went through getGroupView or getChildView
		// has a null tag and throws NullPointerException here.
		return (Integer)view.getTag(R.id.list_child);
	}

	public int Lw_Get_Group(View view)
	{
		return (Integer)view.getTag(R.id.list_group);
	}

	@Override
	public int getGroupCount()
	{
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return GetTmp(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return GetTmp(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// Ids are just positions, and hasStableIds returns false, so the list does not treat them
		// as the same row after the data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids repeat across groups: the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if(convertView == null){
			// The parent supplies layout parameters, but false leaves attaching the row to the
			// list itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.gx_list_group, parent, false);
		}
		((TextView)convertView.findViewById(R.id.list_day)).setText(group.get(groupPosition));
		// Both tags are set on every call, because a recycled view may still carry another row's
		// positions; -1 marks a day row for Lw_Get_Child.
		convertView.setTag(R.id.list_group, groupPosition);
		convertView.setTag(R.id.list_child, -1);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		CHolder holder;
		// The holder goes under the plain tag and the positions under keyed tags, so both coexist
		// on one view and findViewById runs only when a row is first inflated.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.gx_list_child, parent, false);
			holder = new CHolder();
			holder.imgView = (ImageView)convertView.findViewById(R.id.list_image);
			holder.Name = (TextView)convertView.findViewById(R.id.list_name);
			holder.date = (TextView)convertView.findViewById(R.id.list_date);
			holder.size = (TextView)convertView.findViewById(R.id.list_size);
			convertView.setTag(holder);
		}else{
			holder = (CHolder)convertView.getTag();
		}
		File file = GetTmp(groupPosition).get(childPosition);
		if(type == 1){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at one eighth of the width and height, for example a 4000x3000 photo as
			// 500x375, one sixty-fourth of the pixels.
			options.inSampleSize = 8;	//缩略图
			holder.imgView.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
		}else{
			holder.imgView.setImageResource(R.drawable.videoen);
		}
		holder.Name.setText(file.getName());
		// File.lastModified gives 0 for a missing file, which then shows the epoch in the local
		// time zone.
		holder.date.setText(format.format(new Date(file.lastModified())));
		// Integer division rounds down: 1500 bytes shows "1 KB", and anything under 1024 bytes
		// shows "0 KB".
		holder.size.setText(file.length() / 1024 + " KB");
		convertView.setTag(R.id.list_group, groupPosition);
		convertView.setTag(R.id.list_child, childPosition);
		return convertView;
	}
}
