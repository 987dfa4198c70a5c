/*
 * Shows each Leave record as a three-line list row that slides in from a direction set by scroll
 * order. getView inflates a row only when Android passes no recycled view. It caches the row's
 * three TextViews in a ViewHolder stored as the view's tag, then fills them from the item at that
 * position. The lastPosition field is kept across calls, so each row's animation depends on which
 * row was bound just before it.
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
import com.rennerio.honda.model.Leave;

import java.util.List;

public class AdapterListLeaveApplication extends ArrayAdapter<Leave> {
    Context context;
    boolean flag = false;
    String ID = "";
    /**
     * Index of the row bound most recently. It starts at -1 so that the first row drawn, position
     * 0, counts as moving down the list.
     */
    private int lastPosition = -1;
    private List<Leave> items;

    public AdapterListLeaveApplication(Context context, int resourceId,
                                List<Leave> items) {
        super(context, resourceId, items);
        this.context = context;
        // getView reads rows from this reference rather than from the ArrayAdapter, so it relies
        // on the caller's list being the same object the superclass holds.
        this.items = items;
    }

    /*view holder class*/
    public class ViewHolder {
        TextView txtListItem1, txtListItem2,txtListItem3;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final Leave oListBasicModel = items.get(position);


        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        // A null convertView means no recycled row is available: inflate one and look up its views
        // once. Otherwise the holder saved by setTag already holds them.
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

        // The first line reads as the leave name followed by the application number in brackets,
        // for example "Casual Leave (123)".
        holder.txtListItem1.setText(oListBasicModel.getLeaveName()+" ("+oListBasicModel.getApplicationNo()+")");
        String details="Purpose: "+oListBasicModel.getPurpose()+"\nFrom: "+oListBasicModel.getReqFrom()+" to "+oListBasicModel.getReqTo();
        holder.txtListItem2.setText(details);
        holder.txtListItem3.setText("Applied On: "+oListBasicModel.getDtAppln()+"   Status: "+oListBasicModel.getLvStatus());

        // Moving to a higher position than the last bound row uses up_from_bottom, otherwise
        // down_from_top. For example, with lastPosition 4, position 5 slides up and position 3
        // slides down.
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                (position > lastPosition) ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        return convertView;
    }

}
