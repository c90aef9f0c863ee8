package org.UN.PD.MobileApp.calendar.eventdetail;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.extendedcalendarview.Event;

public class EventViewHolder {

    /*holds the views and event of a list item*/
    public LinearLayout layuot;
    public TextView txtName;
    public TextView txtType;
    public Event event;
}
