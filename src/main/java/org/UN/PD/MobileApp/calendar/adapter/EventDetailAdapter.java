/*
 * Supplies list rows for events held in parallel arrays, where values, color, type and nid share
 * one index per row. getView reuses rows through an EventViewHolder, colors the marker strip from
 * the parsed color string, shows the name and the type text from CalendarUtil, stripes the
 * background, and attaches an Event built from that row. While the static enableAnimation is true
 * each bound row plays a combined slide, fade and 3D-rotate entry whose duration grows by 100 ms
 * per row, and the first animation to end turns it off for every instance. clearData empties the
 * list by dropping values so getCount falls to 0.
 */
package org.UN.PD.MobileApp.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.extendedcalendarview.CalendarUtil;
import com.daldelor.extendedcalendarview.Event;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.calendar.eventdetail.EventViewHolder;
import org.UN.PD.MobileApp.customlist.Rotate3dAnimation;
import org.UN.PD.MobileApp.utils.Constants;

public class EventDetailAdapter extends ArrayAdapter<String> {

    private final Context context;
    private String[] values;
    private String[] nid;
    private String[] color;
    private String[] type;
    /**
     * Static, so it is shared by all instances; once any entry animation ends, rows in every
     * adapter stop animating until it is set back to true.
     */
    public static boolean enableAnimation = true;
    /**
     * Grows by 100 per animated row and is reset to 1000 whenever row 0 is bound, so rows 0, 1 and
     * 2 animate for 1000, 1100 and 1200 ms.
     */
    private int animDuration = 1000;

    /**
     * color, type and nid must be at least as long as values, since getView indexes all four with
     * the same position.
     */
    public EventDetailAdapter(Context context, String[] values, String[] color, String[] type,
                              String[] nid) {
        super(context, R.layout.row_event_color, values);
        this.context = context;
        this.values = values;
        this.color = color;
        this.type = type;
        this.nid = nid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            animDuration = 1000;
        }
        // Color.parseColor throws IllegalArgumentException for a string it does not recognize, so
        // each color entry must be a valid color string such as "#RRGGBB".
        int col = Color.parseColor(color[position]);
        EventViewHolder holder;
        // A recycled row already carries its holder in its tag, so the view lookups run only when
        // a row is first inflated.
        if (convertView == null) {


            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(
                    R.layout.row_event_detail, parent, false);

            holder = new EventViewHolder();
            holder.layuot = (LinearLayout) convertView.findViewById(R.id.event_color);
            holder.txtName = (TextView) convertView.findViewById(R.id.event_title);
            holder.txtType = (TextView) convertView.findViewById(R.id.event_type);


            convertView.setTag(holder);
        } else {
            holder = (EventViewHolder) convertView.getTag();
        }


        holder.layuot.setBackgroundColor(col);
        holder.txtName.setText(values[position]);
        holder.txtType.setText(CalendarUtil.getEventType(type[position]));
        // Setting a color in both branches also overwrites whatever stripe a recycled row last
        // showed.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Constants.COLOR_PLATINUM);
        } else {
            convertView.setBackgroundColor(Constants.COLOR_ISABELLINE);
        }
        // Rebuilt on every bind so the holder describes the row now shown, not the one the view
        // last held.
        holder.event = new Event(nid[position], values[position],
                type[position], color[position], "", "", 1, 1);

        // Staggered entry animation, disabled once the first animation has ended
        if (enableAnimation) {
            AnimationSet aset = new AnimationSet(false);

            // The four-float constructor: the row moves vertically from 200 pixels below its place
            // to 1 pixel below it, with x held at 1.
            TranslateAnimation trans = new TranslateAnimation(1, 1, 200, 1);
            trans.setDuration(animDuration);

            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            // The fade lasts 60% of the slide, e.g. 600 ms for row 0.
            animation.setDuration((int) (animDuration * 0.6));

            Rotate3dAnimation rotateAnim =
                    new Rotate3dAnimation(-180, 0, parent.getWidth() / 2, 0, 100, false);
            rotateAnim.setDuration(animDuration);

            aset.addAnimation(trans);
            aset.addAnimation(animation);
            aset.addAnimation(rotateAnim);

            aset.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Rows bound before the first animation ends still animate; rows bound
                    // afterwards do not.
                    enableAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            convertView.startAnimation(aset);
            animDuration += 100;
        }

        return convertView;
    }

    /**
     * The count follows values, which clearData drops; the superclass keeps its own reference to the
     * original array.
     */
    @Override
    public int getCount() {
        return values == null ? 0 : values.length;
    }

    /**
     * Clears values and tells the list, so it shows no rows.
     */
    public void clearData() {
        values = null;
        notifyDataSetChanged();
    }

}
