/*
 * Binds a set of ContactInfo objects to list rows, each showing a name, an editable note and one
 * tappable view per phone number. The set is copied into a list so that positions index it. Notes
 * are read through NoteDao the first time a position is requested, and written back when the note
 * field loses focus. Rows are recycled through a ViewHolder kept as the view tag, so every bind
 * resets the text, listeners and number views for the new contact.
 */
package com.bp.telephonoid.view.contacts;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bp.telephonoid.R;
import com.bp.telephonoid.dao.NoteDao;
import com.bp.telephonoid.model.ContactInfo;
import com.bp.telephonoid.util.Intents;
import com.bp.telephonoid.util.MyNumberUtil;
import com.bp.telephonoid.util.MyUtil;
import com.bp.telephonoid.view.HideKeyboardOnClick;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

/**
 * Class extending a BaseAdapter to display a list of contacts.
 *
 */
public class ContactAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater lInflater;
    /**
     * Position-indexed copy of the constructor's set, in the set's iteration order; getItemId and
     * the note field's view id both use these indices.
     */
    private List<ContactInfo> contactInfos;

    private NoteDao noteDao;

    public ContactAdapter(Context context, Set<ContactInfo> contactInfos) {
        this.contactInfos = Lists.newArrayList(contactInfos);
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        noteDao = new NoteDao(context.getContentResolver());

        this.context = context;
    }

    @Override
    public int getCount() {
        return contactInfos.size();
    }

    @Override
    public ContactInfo getItem(int position) {
        ContactInfo contact = contactInfos.get(position);

        // Notes are loaded once per contact: the fetched flag is set whatever the read returned,
        // so later binds of the same contact never read again.
        if (!contact.isNoteFetched()) {
            String note = noteDao.read(contact.getId());
            contact.setNote(note);
            contact.setNoteFetched(true);
        }

        return contact;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, matching how fillNote tags note fields.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vholder;

        // A null convertView means there is no row to recycle, so one is inflated and its
        // ViewHolder stored as the tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.contact_item, null);
            vholder = new ViewHolder(convertView);
            convertView.setTag(vholder);
            convertView.setOnClickListener(new HideKeyboardOnClick());
        } else {
            vholder = (ViewHolder) convertView.getTag();
        }

        ContactInfo contact = getItem(position);

        fillName(vholder, contact);
        fillNote(vholder, contact, position);
        fillNumbers(vholder, contact);

        // Set on every bind because a recycled row must open the contact it shows now, not the one
        // it showed before.
        convertView.setOnLongClickListener(openContact(contact.getId()));

        return convertView;
    }

    @NonNull
    private View.OnLongClickListener openContact(final String contactId) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intents.openContact(contactId, context);
                // Returning false reports the long click as not consumed.
                return false;
            }
        };
    }

    private void fillName(ViewHolder viewHolder, ContactInfo contact) {
        viewHolder.nameTextView.setText(contact.getName());
        viewHolder.nameTextView.setOnClickListener(new HideKeyboardOnClick());
        viewHolder.nameTextView.setOnLongClickListener(openContact(contact.getId()));
    }

    private void fillNote(ViewHolder viewHolder, ContactInfo contact, int position) {
        // This runs before the new text and id are set, so a focus loss here saves the note typed
        // for the contact this row showed before.
        viewHolder.noteInput.clearFocus();
        viewHolder.noteInput.setText(contact.getNote());
        // The view id carries the row position so the focus listener can find its contact; a field
        // bound at position 3 writes back to contactInfos.get(3).
        viewHolder.noteInput.setId(position);

        View.OnFocusChangeListener noteWriteListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    int itemId = view.getId();
                    EditText noteInput = (EditText) view;

                    String newNote = noteInput.getText().toString();

                    ContactInfo contact = contactInfos.get(itemId);
                    // Only changed text reaches the DAO; the cached note is updated too, so a
                    // later bind shows the saved text without another read.
                    if (!Objects.equal(contact.getNote(), newNote)) {
                        contact.setNote(newNote);
                        noteDao.update(newNote, contact.getId());
                    }
                }
            }
        };

        viewHolder.noteInput.setOnFocusChangeListener(noteWriteListener);
    }

    private void fillNumbers(ViewHolder viewHolder, ContactInfo contact) {
        // Recycled rows still hold the previous contact's number views, so they are cleared before
        // this contact's are added.
        viewHolder.numbersLayout.removeAllViews();
        for (String number : contact.getNumbers()) {
            // Inflating with the parent but without attaching gives the view the parent's layout
            // params; addView attaches it below.
            TextView numberView = (TextView) lInflater.inflate(R.layout.contact_item_number_item, viewHolder.numbersLayout, false);
            numberView.setText(number);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView numberView = (TextView) view;

                    String number = String.valueOf(numberView.getText());

                    // Needs the adapter's context to be the Activity whose layout holds the
                    // number-info view; the tapped number's summary is shown there and the
                    // keyboard is hidden.
                    TextView twNumberInfo = (TextView) ((Activity) context).findViewById(R.id.textViewNumberInfo);
                    twNumberInfo.setText(MyNumberUtil.getSummary(number, view.getContext()));

                    MyUtil.hideKeyboard(view);
                }
            };

            numberView.setOnClickListener(onClickListener);

            viewHolder.numbersLayout.addView(numberView);
        }
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView nameTextView;
        EditText noteInput;
        LinearLayout numbersLayout;

        ViewHolder(View view) {
            nameTextView = (TextView) view.findViewById(R.id.name);
            noteInput = (EditText) view.findViewById(R.id.note);
            numbersLayout = (LinearLayout) view.findViewById(R.id.list_numbers);
        }
    }
}
