/*
 * Shows each OtUt record as a three-line list row, using the same row layout and slide-in
 * animation as the leave list. getView inflates a row only when no recycled view is supplied. It
 * caches the row's TextViews in a ViewHolder stored as the view's tag, then fills them with type,
 * application number, reason, file date, application date and status. The lastPosition field is
 * kept across calls and sets the slide direction of each row against the one bound before it.
 */
package com.rennerio.honda.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennerio.honda.R;
import com.rennerio.honda.model.OtUt;

import java.util.List;

public class AdapterListOtUt extends ArrayAdapter<OtUt> {
    Context context;
    boolean flag = false;
    String ID = "";
    /**
     * Index of the row bound most recently. The starting value of -1 makes position 0 animate as
     * moving down the list.
     */
    private int lastPosition = -1;
    private List<OtUt> items;

    public AdapterListOtUt(Context context, int resourceId,
                           List<OtUt> items) {
        super(context, resourceId, items);
        this.context = context;
        // getView indexes this list directly, so it must be the same list handed to the superclass
        // for counts and positions to match.
        this.items = items;
    }

    /*view holder class*/
    public class ViewHolder {
        TextView txtListItem1, txtListItem2,txtListItem3;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final OtUt oListBasicModel = items.get(position);


        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        // A null convertView means a new row must be inflated and its views looked up. A recycled
        // row carries its holder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.frag_listbasicitem, null);
            holder = new ViewHolder();


            holder.txtListItem1 = (TextView) convertView
                    .findViewById(R.id.ListItem1);
            holder.txtListItem2 = (TextView) convertView
                    .findViewById(R.id.ListItem2);
            holder.txtListItem3 = (TextView) convertView
                    .findViewById(R.id.ListItem3);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The first line is the type with the application number in brackets, for example "OT
        // (57)".
        holder.txtListItem1.setText(oListBasicModel.getType()+" ("+oListBasicModel.getApplicationNo()+")");
        String details="Reason: "+oListBasicModel.getReason()+"\nFile Date: "+oListBasicModel.getFileDate();
        holder.txtListItem2.setText(details);
        holder.txtListItem3.setText("Applied On: "+oListBasicModel.getAppDate()+"   Status: "+oListBasicModel.getStatus());

        // A higher position than the last row bound slides up from the bottom; otherwise it slides
        // down from the top. For example, lastPosition 2 and position 1 gives down_from_top.
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                (position > lastPosition) ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        return convertView;
    }

}
