/*
 * Lists live course sessions, one row per Newlive with teacher, time, subject, grade and class
 * text, and a status label. The label's text and background follow opertstatus, rows alternate
 * background colour by position, and tapping the label passes the row position to the OnLiveImpl
 * callback. setData only swaps the list reference without notifying the view.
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
import com.evdatec.yjonlinecourse.bean.ClassInfo;
import com.evdatec.yjonlinecourse.bean.Newlive;
import com.evdatec.yjonlinecourse.bean.TeacherClasses;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的直播课堂适配器
 *
 */
public class MyliveNewAdapter extends BaseAdapter{

    private Context context;

    private List<Newlive> courseBeans;
    private boolean isReback = false;
    private OnLiveImpl mycourseImpl;

    public MyliveNewAdapter(Context context, List<Newlive> coursebeans, MyliveNewAdapter.OnLiveImpl liveImpl)
    {
        super();
        this.context = context;
        this.courseBeans = coursebeans;
        this.mycourseImpl = liveImpl;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows show until setData supplies one.
        return courseBeans == null?0:courseBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return courseBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_newlive, null);
            holder = new Holder();
            holder.adapter_statetv = (TextView) view.findViewById(R.id.adapter_statetv);
            holder.adapter_timetv = (TextView) view.findViewById(R.id.adapter_timetv);
            holder.adapter_subjecttv = (TextView) view.findViewById(R.id.adapter_subjecttv);
            holder.adapter_classtv = (TextView) view.findViewById(R.id.adapter_classtv);
            holder.adapter_teachertv = (TextView) view.findViewById(R.id.adapter_teachertv);
            holder.adapter_newlive_ll = (LinearLayout) view.findViewById(R.id.adapter_newlive_ll);

            view.setTag(holder);
        }else
        {
            holder = (Holder)view.getTag();
        }
        // Binding runs only when the list has items; otherwise the row is returned as inflated or
        // recycled, unfilled.
        if (courseBeans != null && courseBeans.size() > 0)
        {
            Newlive newlive = courseBeans.get(position);
            String teachername = newlive.getTeachername();	//教师
            String coursetime = newlive.getCoursetime();	//开课时间
            String subject = newlive.getSubject();		//科目
            String classes = getClasses(newlive);			//班级
            // Status 1 shows the ended text on gray, 3 the start text on the main colour, and any
            // other value the not-started text on gray. Every branch sets both text and
            // background, since a recycled row may carry another status.
            int opertstatus = newlive.getOpertstatus();		//直播状态

            if(opertstatus == 1){
                holder.adapter_statetv.setText(context.getResources().getString(R.string.edu_liveend));
                holder.adapter_statetv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edu_fullradius_graycolor));
            }else if(opertstatus == 3){
                holder.adapter_statetv.setText(context.getResources().getString(R.string.edu_livestart));
                holder.adapter_statetv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edu_fullradius_maincolor));
            }else{
                holder.adapter_statetv.setText(context.getResources().getString(R.string.edu_live_unstart));
                holder.adapter_statetv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edu_fullradius_graycolor));
            }

            holder.adapter_classtv.setText(classes);
            holder.adapter_teachertv.setText(teachername);
            holder.adapter_timetv.setText(coursetime);
            holder.adapter_subjecttv.setText(subject);

            // The click fires for every status, including ended and not started; the callback
            // decides what to do with the position.
            holder.adapter_statetv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mycourseImpl != null){
                        mycourseImpl.playNewOnLive(position);
                    }
                }
            });

            // Odd positions get the light gray background and even ones white, so rows 0, 1, 2 are
            // white, gray, white. Both branches set a colour so a recycled row drops its old
            // stripe.
            if(position%2 == 1){
                holder.adapter_newlive_ll.setBackgroundColor(context.getResources().getColor(R.color.gray_F2F5FA));
            }else{
                holder.adapter_newlive_ll.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }
        return view;
    }

    class Holder
    {
        LinearLayout adapter_newlive_ll;
        TextView adapter_statetv;
        TextView adapter_timetv;	//上课时间
        TextView adapter_subjecttv;	//科目
        TextView adapter_classtv;	//班级
        TextView adapter_teachertv;	//老师
    }
    /**
     * Builds the same shape of text as the replay list: grade G1 with classes c1, c2 and G2 with
     * c3 give "G1:c1c2,G2:c3". A null or empty list gives "".
     */
    private String getClasses(Newlive newlive) {
        if(newlive == null){
            return "";
        }
        ArrayList<TeacherClasses> teacherclasses = newlive.getTeacherclasses();
        if (teacherclasses != null && teacherclasses.size() > 0) {
            String classesname = "";
            for (int i = 0; i < teacherclasses.size(); i++) {
                TeacherClasses classes = teacherclasses.get(i);
                if (i == 0) {
                    classesname += classes.getGradename() + ":";
                } else {
                    classesname += "," + classes.getGradename() + ":";
                }
                ArrayList<ClassInfo> classinfovos = classes.getClassinfovos();
                if (classinfovos != null && classinfovos.size() > 0) {
                    for ( int j = 0; j < classinfovos.size(); j++) {
                        ClassInfo or = classinfovos.get(j);
                        classesname += or.getClassname();
                    }
                }
            }
            return classesname;
        }
        return "";
    }

    /**
     * Only the reference changes; call notifyDataSetChanged afterward so rows rebind, since
     * getView reads courseBeans at bind time.
     */
    public void setData(List<Newlive> courseBeans)
    {
        this.courseBeans = courseBeans;
    }

    public static interface OnLiveImpl
    {
        /**
         * index is the row position, valid for the list held when that row was bound.
         */
        void playNewOnLive(int index);
    }
}
