/*
 * Lists recorded course sessions: each row shows teacher, subject, grade and class text, a date
 * with a time range, and a fixed replay label. Tapping that label reports the row position to the
 * OnLiveImpl callback given to the constructor, which indexes back into the same list. setData
 * only swaps the list reference, so callers must call notifyDataSetChanged afterward.
 */
package com.evdatec.yjonlinecourse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.bean.NewRebackBean;
import com.evdatec.yjonlinecourse.bean.NewRebackGrade;
import com.evdatec.yjonlinecourse.bean.NewRebackGradeClass;
import com.evdatec.yjonlinecourse.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版课程回放适配器
 */
public class MyRebackNewAdapter extends BaseAdapter {

    private Context context;

    private List<NewRebackBean> courseBeans;
    private boolean isReback = false;
    private OnLiveImpl mycourseImpl;

    public MyRebackNewAdapter(Context context, List<NewRebackBean> coursebeans, MyRebackNewAdapter.OnLiveImpl liveImpl) {
        super();
        this.context = context;
        this.courseBeans = coursebeans;
        this.mycourseImpl = liveImpl;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows show until setData supplies one.
        return courseBeans == null ? 0 : courseBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return courseBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses the recycled row and its Holder when present; all four texts and the label are set on
     * every bind, so a recycled row shows only the current session.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_newlive, null);
            holder = new Holder();
            holder.adapter_statetv = (TextView) view.findViewById(R.id.adapter_statetv);
            holder.adapter_timetv = (TextView) view.findViewById(R.id.adapter_timetv);
            holder.adapter_subjecttv = (TextView) view.findViewById(R.id.adapter_subjecttv);
            holder.adapter_classtv = (TextView) view.findViewById(R.id.adapter_classtv);
            holder.adapter_teachertv = (TextView) view.findViewById(R.id.adapter_teachertv);
            holder.adapter_newlive_ll = (LinearLayout) view.findViewById(R.id.adapter_newlive_ll);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        NewRebackBean newlive = courseBeans.get(position);

        String teachername = newlive.getTeacherName();	//教师
        String coursetime = parseTime(newlive);		//开课时间
        String subject = newlive.getSubjectName();		//科目
        String classes = getClasses(newlive);			//班级

        holder.adapter_classtv.setText(classes);
        holder.adapter_teachertv.setText(teachername);
        holder.adapter_timetv.setText(coursetime);
        holder.adapter_subjecttv.setText(subject);
        holder.adapter_statetv.setText(context.getResources().getString(R.string.edu_enterreback));

        // A new listener is attached on each bind so the captured position matches the row now
        // shown, not the one this view held before recycling.
        holder.adapter_statetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mycourseImpl != null) {
                    mycourseImpl.goNewReback(position);
                }
            }
        });

        return view;
    }

    class Holder {
        LinearLayout adapter_newlive_ll;
        TextView adapter_statetv;
        TextView adapter_timetv;	//上课时间
        TextView adapter_subjecttv;	//科目
        TextView adapter_classtv;	//班级
        TextView adapter_teachertv;	//老师
    }

    /**
     * Builds "date start~end". The course date goes through WUtils.formatDate and only the part
     * before the first space is kept. A formatted value "D H" with start S and end E yields "D
     * S~E"; a value without a space is used whole.
     */
    private String parseTime(NewRebackBean newlive) {
        if (newlive == null) {
            return "";
        }
        String starttime = newlive.getStartTime();
        String endtime = newlive.getEndTime();
        String couresdate = newlive.getCourseDate();
        couresdate = WUtils.formatDate(couresdate);
        String date = couresdate;
        String[] time = couresdate.split(" ");
        if (time.length > 1) {
            date = time[0];
        }
        String coursetime = date + " " + starttime + "~" + endtime;
        return coursetime;
    }

    /**
     * Grades are joined with commas, each name followed by ":" and then its class names run
     * together with no separator. Grade G1 with classes c1, c2 and G2 with c3 give
     * "G1:c1c2,G2:c3"; a grade without classes gives "G1:". A null or empty grade list gives "".
     */
    private String getClasses(NewRebackBean newlive) {
        if (newlive == null) {
            return "";
        }

        ArrayList<NewRebackGrade> grades = newlive.getGradeClasses();
        if (grades != null && grades.size() > 0) {
            String classesname = "";
            for (int i = 0; i < grades.size(); i++) {
                NewRebackGrade grade = grades.get(i);
                if (i == 0) {
                    classesname += grade.getGradeName() + ":";
                } else {
                    classesname += "," + grade.getGradeName() + ":";
                }
                ArrayList<NewRebackGradeClass> order = grade.getClasses();
                if (order != null && order.size() > 0) {
                    for (int j = 0; j < order.size(); j++) {
                        NewRebackGradeClass or = order.get(j);
                        classesname += or.getClassname();
                    }
                }
            }
            return classesname;
        }
        return "";
    }

    public void setData(List<NewRebackBean> courseBeans) {
        this.courseBeans = courseBeans;
    }


    /**
     * Callback for the replay label; index is the adapter position of the tapped row in the list
     * held at bind time.
     */
    public static interface OnLiveImpl {
        void goNewReback(int index);
    }
}
