/*
 * Builds small-menu rows from parallel label, icon and intent arrays indexed by row position. Each
 * row's click either starts an intent or sends a request through PaymentRequestBuilder. The choice
 * rests on flags of the ActionBar found in parentLayout. backEnabled hides row 3 and makes row 1
 * open its intent, loaded makes row 3 send "lif", and dirty makes row 1 send "sif" behind a timed
 * progress dialog. Every handled click then toggles the ActionBar menu.
 */
package com.com.isc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.valvirix.ayandeh.R;
import com.valvirix.view.MessageDialog;

/**
 * Array adapter used to populate the small menu
 */
public class MenuAdapter extends ArrayAdapter<String> implements ListAdapter {
    private Context context;
    /**
     * icons and labels need an entry for every position getView is called with.
     */
    private int[] icons;
    private String[] labels;
    /**
     * When null, clicks do nothing at all, not even toggling the menu.
     */
    private Intent[] intents;
    private RelativeLayout parentLayout;
    private View menuView;
    /**
     * Looked up again on each getView call from the same parentLayout, and read by every row's
     * click handler.
     */
    private ActionBar actionBar;
    private MessageDialog loadingDialog;

    public MenuAdapter(Context context, RelativeLayout parent,
                       int textViewResourceId,
                       String[] objects, Intent[] intents,
                       int[] icons) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.labels = objects;
        this.intents = intents;
        this.icons = icons;
        parentLayout = parent;
    }

    private void sendLifRequest() {
        PaymentRequestBuilder req = new PaymentRequestBuilder(context);
        // context must be an Activity for this cast.
        req.buildRequest(new String[]{"lif"}, (Activity) context, true);
    }

    private void sendSifRequest() {
        PaymentRequestBuilder req = new PaymentRequestBuilder(context);
        req.buildRequest(new String[]{"sif"}, (Activity) context, true);

        // The progress dialog is closed after 4000 ms, unless the activity is finishing by then.
        loadingDialog = new MessageDialog(getContext(), context.getString(R.string.connecting),
                context.getString(R.string.connectingToServer));
        loadingDialog.setProgressMode();
        loadingDialog.show();
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((Activity) context).isFinishing())
                    return;
                loadingDialog.cancel();
                loadingDialog.dismiss();
            }
        }, 4000);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and each row is inflated with no parent, so the layout params on
        // the XML root are not applied.
        menuView = inflater.inflate(R.layout.component_global_smallmenu, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This replaces the WRAP_CONTENT height with 80, a raw pixel value.
        params.height = 80;
        actionBar = (ActionBar) parentLayout.findViewById(R.id.actionBar);
        TextView txtView = (TextView) menuView.findViewById(R.id.textView);
        ImageView menuImageView = (ImageView) menuView.findViewById(R.id.imageView);
        menuImageView.setLayoutParams(params);
        menuImageView.setImageResource(this.icons[position]);
        txtView.setText(this.labels[position]);
        // Row 3 is hidden while back is enabled, but it still gets a click listener.
        if (position == 3 && actionBar.backEnabled) {
            menuImageView.setVisibility(View.GONE);
            txtView.setVisibility(View.GONE);
            menuView.setVisibility(View.GONE);
        }
        // The tag holds the position, and the switch reads it back, so it matches the captured
        // position. Positions above 4 match no case.
        menuView.setTag(position);
        menuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (intents != null)
                    switch (Integer.parseInt(v.getTag().toString())) {
                        case 0:
                            // setFlags replaces any flags already on the Intent with
                            // FLAG_ACTIVITY_NEW_TASK alone.
                            intents[position].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intents[position]);
                            actionBar.toggleMenu();
                            break;
                        case 2:
                            intents[position].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intents[position]);
                            actionBar.toggleMenu();
                            break;
                        case 4:
                            // Row 4 starts intents[3], the same intent row 3 starts when
                            // actionBar.loaded is false. So positions 0 to 4 only ever use indices
                            // 0 to 3.
                            intents[position - 1].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intents[position - 1]);
                            actionBar.toggleMenu();
                            break;
                        case 3:
                            if (actionBar.loaded)
                                sendLifRequest();
                            else {
                                intents[position].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intents[position]);
                            }
                            actionBar.toggleMenu();
                            break;
                        case 1:
                            // For row 1, backEnabled wins over dirty. "sif" is sent only when back
                            // is off and dirty is set.
                            if (actionBar.backEnabled) {
                                intents[position].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intents[position]);
                            } else if (actionBar.dirty)
                                sendSifRequest();
                            else {
                                intents[position].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intents[position]);
                            }
                            actionBar.toggleMenu();
                            break;
                    }
            }
        });

        return menuView;
    }
}
