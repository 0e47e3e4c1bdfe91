/*
 * Binds RebackBean items to rows that show a name and a formatted time. A tap on a row's enter
 * button goes to RebackImpl.playReback with the row position. Rows are inflated once, cached
 * through a Holder in the view tag, and refilled on each getView call. setData swaps only the list
 * reference, so a redraw still needs notifyDataSetChanged.
 */
package com.evdatec.yjonlinecourse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.bean.RebackBean;
import com.evdatec.yjonlinecourse.utils.WUtils;

import java.util.List;

public class RebackAdapter extends BaseAdapter{

	private Context context;
	private List<RebackBean> courseBeans;
	private RebackImpl mycourseImpl;

	public interface RebackImpl {
		public void playReback(int position);
	}

	public RebackAdapter(Context context, List<RebackBean> courseBeans, RebackImpl mycourseImpl) {
		this.context = context;
		this.courseBeans = courseBeans;
		this.mycourseImpl = mycourseImpl;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are not reached before data is
		// set.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_rebacklive, null);
			holder = new Holder();
			holder.adapter_rebackname_tv = (TextView) convertView.findViewById(R.id.adapter_rebackname_tv);
			holder.adapter_rebacktime_tv = (TextView) convertView.findViewById(R.id.adapter_rebacktime_tv);
			holder.adapter_rebackenter_tv = (TextView) convertView.findViewById(R.id.adapter_rebackenter_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
	
		// Set again on every bind so a recycled row reports its current position; with a null
		// callback the tap does nothing.
		holder.adapter_rebackenter_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(mycourseImpl!=null){
					mycourseImpl.playReback(position);	
				}
			}
		});
		String stime=courseBeans.get(position).getTime();
		// Any exception thrown by WUtils.formatDate blanks the time instead of breaking the row.
		try{
			stime=WUtils.formatDate(stime);
		}catch(Exception e){
			stime = "";
		}
		
		String rebackname = courseBeans.get(position).getFname();
		// A missing name is shown as empty text, which also clears the title left on a recycled
		// row.
		if (rebackname==null) {
			rebackname = "";
		}
		holder.adapter_rebackname_tv.setText(rebackname);
		holder.adapter_rebacktime_tv.setText(stime);

		return convertView;
	}

	class Holder {
		TextView adapter_rebackname_tv;// 主题
		TextView adapter_rebacktime_tv;// 时间
		TextView adapter_rebackenter_tv;// 进入回看
	}

	public void setData(List<RebackBean> arrayData) {
		this.courseBeans = arrayData;
	}
}
