/*
 * Binds a list of LiveBean items to list rows, showing each item's room name, description and a
 * teacher label. Taps on the two buttons in each row go to an OnLiveImpl callback, along with the
 * row position. getView reuses recycled rows through a Holder stored in the view tag, and it sets
 * the text and click listeners again on every call. The list is held by reference, so after
 * setData the caller must call notifyDataSetChanged for the widget to redraw.
 */
package com.evdatec.yjonlinecourse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.bean.LiveBean;

import java.util.List;

public class OnliveAdapter extends BaseAdapter{

	private Context context;
	private List<LiveBean> courseBeans;
	/**
	 * May be null; both click handlers check it first, so rows still render and taps are simply
	 * ignored.
	 */
	private OnLiveImpl mycourseImpl;
    private boolean isReback=false;

	public interface OnLiveImpl {
		public void playOnLive(int position);//正在直播
		public void goReback(int position);//进入回看某个课程
	}

	public OnliveAdapter(Context context, List<LiveBean> courseBeans,OnLiveImpl mycourseImpl) {
		this.context = context;
		this.courseBeans = courseBeans;
		this.mycourseImpl = mycourseImpl;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget never asks getItem or getView for a row while
		// no data is set.
		return courseBeans==null?0:courseBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return courseBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_onlinelive, null);
			holder = new Holder();
			holder.adapter_livename_tv = (TextView) convertView.findViewById(R.id.adapter_livename_tv);
			holder.adapter_livecontent_tv = (TextView) convertView.findViewById(R.id.adapter_livecontent_tv);
			holder.adapter_liveenter_tv = (TextView) convertView.findViewById(R.id.adapter_liveenter_tv);
			holder.adapter_teachername = (TextView) convertView.findViewById(R.id.adapter_teachername);
			holder.adapter_rebackenter_tv = (TextView) convertView.findViewById(R.id.adapter_rebackenter_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
	
		String roomname=courseBeans.get(position).getRoomName();
		String roomcontent = courseBeans.get(position).getRoomDesc();
		// The label starts as the string resource. When the bean has a non-empty latsttcname, it
		// becomes the resource text, a space and that name: resource "T" and name "N" give "T N".
		String teachername=context.getResources().getString(R.string.edn_liveteacher);
		if (!TextUtils.isEmpty(courseBeans.get(position).getLatsttcname())) {
			StringBuilder builder=new StringBuilder();
			builder.append(teachername).append(" ").append(courseBeans.get(position).getLatsttcname());
			teachername = builder.toString();
		}
		
		holder.adapter_teachername.setText(teachername);
		
		if (!TextUtils.isEmpty(roomname)) {
			holder.adapter_livename_tv.setText(roomname);
		} else {
			// Cleared explicitly so a recycled row does not keep the previous item's name; the
			// description below is handled the same way.
			holder.adapter_livename_tv.setText("");
		}

		if (!TextUtils.isEmpty(roomcontent)) {
			holder.adapter_livecontent_tv.setText(roomcontent);
		} else {
			holder.adapter_livecontent_tv.setText("");
		}

		// Listeners are set on every bind, not only on inflation, so a recycled row reports the
		// position it now shows rather than the one it was first created for.
		holder.adapter_liveenter_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
					if(mycourseImpl!=null){
						mycourseImpl.playOnLive(position);
					}
			}
		});
		
		holder.adapter_rebackenter_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
					if(mycourseImpl!=null){
						mycourseImpl.goReback(position);
					}
			}
		});

		return convertView;
	}

	class Holder {
		TextView adapter_livename_tv;// 主题
		TextView adapter_livecontent_tv;// 描述
		TextView adapter_liveenter_tv;// 进入直播
		TextView adapter_teachername;// 主讲老师
		TextView adapter_rebackenter_tv;//进入回看
	}

	/**
	 * Only replaces the held list; nothing is redrawn until notifyDataSetChanged is called.
	 */
	public void setData(List<LiveBean> arrayData) {
		this.courseBeans = arrayData;
	}

}
