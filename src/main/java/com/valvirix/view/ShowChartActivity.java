package com.valvirix.view;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valvirix.ayandeh.R;

import java.util.ArrayList;

/**
 * Lists the monthly rows of an "ats" reply. ResponseHandler.showChart puts them under "chart",
 * each as "balance^year^month^income^…". How they are to be drawn is not decided yet, so each row
 * is shown as one line of text.
 */
public class ShowChartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_chart);

        ArrayList<String> rows = getIntent().getStringArrayListExtra("chart");
        if (rows == null)
            rows = new ArrayList<String>();
        ListView chartList = (ListView) findViewById(R.id.chartList);
        chartList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
