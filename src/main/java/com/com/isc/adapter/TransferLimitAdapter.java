/*
 * Shows one row per TransferLimit from a list the caller supplies. Each row holds a header with
 * the account number and the account's total and remaining limit. Below that come either token and
 * paya limits or own limits, chosen by two characters of the account number. Rows are recycled: a
 * view is inflated only when convertView is null, and the views found in it are kept in a
 * LimitHolder stored as its tag. The constructor keeps the caller's list reference itself, so the
 * adapter reads whatever that list holds when it is asked.
 */
package com.com.isc.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.com.isc.model.TransferLimit;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;
import java.util.List;

public class TransferLimitAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor's argument. A null argument would make
     * getCount throw NullPointerException.
     */
    private List<TransferLimit> items = new ArrayList<>();

    public TransferLimitAdapter(Activity activity, List<TransferLimit> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("CutPasteId")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LimitHolder limitHolder;

        // Only a new row pays for inflating and for the findViewById lookups. A recycled row gets
        // its views back from the holder in its tag.
        if (convertView == null) {
            inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.transfer_limit_list_item,
                    parent, false);
            limitHolder = new LimitHolder();
            limitHolder.header = (TextView) convertView.findViewById(R.id.transfer_limit_header_text);
            limitHolder.accountLimit = (TextView) convertView.findViewById(R.id.account_limit);
            limitHolder.accountRemainedLimit = (TextView) convertView.findViewById(R.id.account_remained_limit);
            limitHolder.tokenLimitLayout = (RelativeLayout) convertView.findViewById(R.id.token_limit_layout);
            limitHolder.tokenLimit = (TextView) convertView.findViewById(R.id.token_limit);
            limitHolder.tokenRemainedLimitLayout = (RelativeLayout) convertView.findViewById(R.id.token_remained_limit_layout);
            limitHolder.tokenRemainedLimit = (TextView) convertView.findViewById(R.id.token_remained_limit);
            limitHolder.payaLimitLayout = (RelativeLayout) convertView.findViewById(R.id.paya_limit_layout);
            limitHolder.payaLimit = (TextView) convertView.findViewById(R.id.paya_limit);
            limitHolder.payaRemainedLimitLayout = (RelativeLayout) convertView.findViewById(R.id.paya_remained_limit_layout);
            limitHolder.payaRemainedLimit = (TextView) convertView.findViewById(R.id.paya_remained_limit);
            limitHolder.ownLimitLayout = (RelativeLayout) convertView.findViewById(R.id.own_limit_layout);
            limitHolder.ownLimit = (TextView) convertView.findViewById(R.id.own_limit);
            limitHolder.ownRemainedLimitLayout = (RelativeLayout) convertView.findViewById(R.id.own_remained_limit_layout);
            limitHolder.ownRemainedLimit = (TextView) convertView.findViewById(R.id.own_remained_limit);

            // The tag carries the holder with the row, so the else branch can recover it when the
            // list view hands this row back as convertView.
            convertView.setTag(limitHolder);
        } else {
            limitHolder = (LimitHolder) convertView.getTag();
        }
        TransferLimit limit = items.get(pos);
        String accountNumber = limit.getAccountNumber();
        // The account number is passed as a format argument to the header string resource.
        limitHolder.header.setText(activity.getString(R.string.transfer_limit_list_header, accountNumber));
        limitHolder.accountLimit.setText(limit.getAccountLimit());
        limitHolder.accountRemainedLimit.setText(limit.getAccountRemainedLimit());
        // Only the characters at indexes 10 and 11 decide the layout. The account number needs at
        // least 12 characters, or substring throws StringIndexOutOfBoundsException. For
        // "0123456789001" those two characters are "00", so the token and paya rows show and the
        // own rows hide.
        if (accountNumber.substring(10, 12).equalsIgnoreCase("00")) {
            // Every optional layout gets an explicit visibility in both branches. A recycled row
            // may still carry the visibility set for a different account, and leaving any out
            // would show stale rows.
            limitHolder.ownLimitLayout.setVisibility(View.GONE);
            limitHolder.ownRemainedLimitLayout.setVisibility(View.GONE);
            limitHolder.tokenLimitLayout.setVisibility(View.VISIBLE);
            limitHolder.tokenLimit.setText(limit.getTokenLimit());
            limitHolder.tokenRemainedLimitLayout.setVisibility(View.VISIBLE);
            limitHolder.tokenRemainedLimit.setText(limit.getTokenRemainedLimit());
            limitHolder.payaLimitLayout.setVisibility(View.VISIBLE);
            limitHolder.payaLimit.setText(limit.getPayaLimit());
            limitHolder.payaRemainedLimitLayout.setVisibility(View.VISIBLE);
            limitHolder.payaRemainedLimit.setText(limit.getPayaRemainedLimit());
        } else {
            limitHolder.tokenLimitLayout.setVisibility(View.GONE);
            limitHolder.tokenRemainedLimitLayout.setVisibility(View.GONE);
            limitHolder.payaLimitLayout.setVisibility(View.GONE);
            limitHolder.payaRemainedLimitLayout.setVisibility(View.GONE);
            limitHolder.ownLimitLayout.setVisibility(View.VISIBLE);
            limitHolder.ownLimit.setText(limit.getOwnLimit());
            limitHolder.ownRemainedLimitLayout.setVisibility(View.VISIBLE);
            limitHolder.ownRemainedLimit.setText(limit.getOwnRemainedLimit());
        }

        return convertView;
    }

    /**
     * Holds the views found once per inflated row. As a non-static inner class, each holder also
     * keeps a reference to the adapter.
     */
    class LimitHolder {
        private TextView header;
        private TextView accountLimit;
        private TextView accountRemainedLimit;
        private RelativeLayout tokenLimitLayout;
        private TextView tokenLimit;
        private RelativeLayout tokenRemainedLimitLayout;
        private TextView tokenRemainedLimit;
        private RelativeLayout payaLimitLayout;
        private TextView payaLimit;
        private RelativeLayout payaRemainedLimitLayout;
        private TextView payaRemainedLimit;
        private RelativeLayout ownLimitLayout;
        private TextView ownLimit;
        private RelativeLayout ownRemainedLimitLayout;
        private TextView ownRemainedLimit;
    }
}
