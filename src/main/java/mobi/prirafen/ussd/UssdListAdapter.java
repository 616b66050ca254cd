/*
 * Backs the USSD code list with an adapter that can narrow the rows to a search text. Two list
 * fields start out pointing at the same caller-supplied list. The filter always scans allItems and
 * swaps only visibleItems, so clearing the search brings back every entry. getCount, getItem and
 * getView all read visibleItems, so list positions always refer to the currently filtered rows.
 * Descriptions are shown and matched in the language named by the R.string.lang resource.
 */
package mobi.prirafen.ussd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import mobi.prirafen.common.AppUtils;

public class UssdListAdapter extends ArrayAdapter<UssdEntry> implements Filterable {

    private final Context context;
    /**
     * Rows currently shown; after filtering it is a new list, otherwise the same object as
     * allItems.
     */
    private List<UssdEntry> visibleItems = null;
    /**
     * Full entry list that every filter pass searches; it is never replaced, so it remains the
     * caller's list.
     */
    private List<UssdEntry> allItems = null;

    public UssdListAdapter(Context context, int textViewResourceId, List<UssdEntry> ussdCodes) {
        super(context, textViewResourceId, ussdCodes);
        this.context = context;
        this.visibleItems = ussdCodes;
        this.allItems = ussdCodes;
    }

    @Override
    public int getCount() {
        // Overrides the superclass count so the ListView sees only the filtered rows.
        return visibleItems != null ? visibleItems.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                visibleItems = (List<UssdEntry>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                List<UssdEntry> newItems = new ArrayList<UssdEntry>();

                // Lowercasing once here makes both checks below case-insensitive, so "*100"
                // matches a code stored as "*100#".
                constraint = constraint.toString().toLowerCase();

                for (int i = 0; i < allItems.size(); i++) {
                    UssdEntry data = allItems.get(i);
                    // An entry is kept if the search text occurs anywhere in its localized
                    // description or in its code; an empty search text matches every entry.
                    if (data.getDescription(context.getString(R.string.lang)).toLowerCase().contains(constraint.toString().toLowerCase())
                            || data.getCode().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        newItems.add(data);
                    }
                }
                results.count = newItems.size();
                results.values = newItems;

                AppUtils.log("UssdListAdapter", "VALUES=" + results.values.toString());

                return results;
            }
        };
    }

    public UssdEntry getItem(int position) {
        // Positions are relative to the filtered rows, so position 0 is the first match, not the
        // first entry overall.
        return visibleItems != null ? visibleItems.get(position) : null;
    }

    public long getItemId(int position) {
        // The id is just the position, so the same entry can get a different id after the search
        // text changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row view is reused as is; only a new row is inflated, with no parent
        // attached.
        if (view == null) {

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.ussd_list_item, null);
        }

        // Reads the filtered list directly, matching what getCount reported for this position.
        UssdEntry ussdCode = visibleItems.get(position);

        AppUtils.log("UssdListAdapter", "ussdCode=" + ussdCode);

        if (ussdCode != null) {
            TextView tvUssdDescription = view.findViewById(R.id.ussdDescription);
            TextView tvUssdCode = view.findViewById(R.id.ussdCode);
            ImageView icon = view.findViewById(R.id.icon);

            AppUtils.log("UssdListAdapter", "ussdCode: " + ussdCode);

            tvUssdCode.setText(ussdCode.code);

            AppUtils.log("UssdListAdapter", "tvUssdDescription: " + tvUssdDescription);
            tvUssdDescription.setText(ussdCode.getDescription(context.getString(R.string.lang)));
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_speaker_phone_black_24dp));
        }

        return view;
    }

}
