package com.valvirix.view;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

/**
 * Lists the monthly rows of an "ats" reply. ResponseHandler.showChart puts them under "chart",
 * each as "balance^year^month^net change^deposits^withdrawals^count"; each month is shown as one
 * line: year/month, balance, income (deposits) and expense (withdrawals).
 */
public class ShowChartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_chart);

        ArrayList<String> rows = getIntent().getStringArrayListExtra("chart");
        ArrayList<String> months = new ArrayList<String>();
        if (rows != null)
            for (String row : rows) {
                String[] f = row.split("\\^");
                months.add(getString(R.string.chart_month, f[1], f[2], PersianText.groupThousands(f[0]),
                        PersianText.groupThousands(f[4]), PersianText.groupThousands(f[5])));
            }
        ListView chartList = (ListView) findViewById(R.id.chartList);
        chartList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, months));
    }
}
