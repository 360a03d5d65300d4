/*
 * Backs a list view with call entries, one row per call showing number, contact name, date, time,
 * type icon and a duration or outcome text. The constructor copies the given set into a list in
 * the set's iteration order so rows can be fetched by position. getView reuses recycled row views
 * through a ViewHolder kept in the view's tag, and fillData then rebinds every field.
 */
package com.bp.telephonoid.view.calls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.telephonoid.R;
import com.bp.telephonoid.dao.ContactDao;
import com.bp.telephonoid.model.CallInfo;
import com.bp.telephonoid.util.DateUtils;
import com.bp.telephonoid.util.UITools;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

public class CallAdapter extends BaseAdapter {

    private List<CallInfo> callInfos;
    private LayoutInflater lInflater;
    private Context context;

    private ContactDao contactDao;

    public CallAdapter(Context context, Set<CallInfo> callInfos) {
        this.context = context;
        // The copy keeps the order the set iterates in; later changes to the set are not seen by
        // the adapter.
        this.callInfos = Lists.newArrayList(callInfos);
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contactDao = new ContactDao(context.getContentResolver());
    }

    @Override
    public int getCount() {
        return callInfos.size();
    }

    @Override
    public CallInfo getItem(int position) {
        return callInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows carry no ids of their own, so the position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vholder;
        // A fresh row is inflated and its child views looked up once; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.call_item, null);
            vholder = new ViewHolder(convertView);
            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolder) convertView.getTag();
        }

        fillData(position, vholder);
        return convertView;
    }

    private void fillData(int position, ViewHolder vholder) {
        CallInfo call = getItem(position);

        vholder.number.setText(call.getNumber());
        vholder.date.setText(DateUtils.getDateString(call.getDate(), context));

        // The contact name is looked up through ContactDao each time a row is bound.
        String contactName = contactDao.findNameByNumber(call.getNumber());
        vholder.contact.setText(contactName);

        // A positive duration is shown as a plural seconds string. For example, 45 picks the
        // quantity form for 45 and fills in 45.
        if (call.getSecDuration() > 0) {
            vholder.duration.setText(context.getResources().getQuantityString(R.plurals.seconds, call.getSecDuration(), call.getSecDuration()));
        } else {
            if (call.getCallType() == CallInfo.CallType.OUTGOING) {
                vholder.duration.setText(context.getResources().getString(R.string.no_answer));
            } else if (call.getCallType() == CallInfo.CallType.REJECTED) {
                vholder.duration.setText(context.getResources().getString(R.string.rejected));
            } else if (call.getCallType() == CallInfo.CallType.MISSED) {
                vholder.duration.setText(context.getResources().getString(R.string.missed));
            } else {
                // Clearing the text is needed because a recycled row may still show the outcome of
                // the call it showed before.
                vholder.duration.setText("");
            }
        }

        UITools.setTypeIcon(vholder.typeIcon, call.getCallType(), context);

        vholder.time.setText(DateUtils.getTimeString(call.getDate()));
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        TextView number;
        ImageView typeIcon;
        TextView date;
        TextView contact;
        TextView duration;
        TextView time;

        ViewHolder(View view) {
            number = (TextView) view.findViewById(R.id.call_item_number);
            typeIcon = (ImageView) view.findViewById(R.id.call_item_type_icon);
            date = (TextView) view.findViewById(R.id.call_item_date);
            contact = (TextView) view.findViewById(R.id.call_item_contact);
            duration = (TextView) view.findViewById(R.id.call_item_duration);
            time = (TextView) view.findViewById(R.id.call_item_time);
        }
    }
}
