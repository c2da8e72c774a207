/*
 * Report viewer that builds a table from the column names, row data and scheme passed in the
 * launching intent, and offers a download button that exports the report through
 * ReportExportService. onCreate reads the extras and adds header cells for the scheme's non-hidden
 * columns, recording their indices in visibleColumns. It then builds one row per Selection2, using
 * that list to pick which cells to show. The download path checks storage permission and asks for
 * it when missing; onRequestPermissionsResult resumes the export once permission is granted.
 */
package com.welnevo.navigation.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.Service.ReportExportService;
import com.welnevo.navigation.model.DateTime;
import com.welnevo.navigation.model.Group;
import com.welnevo.navigation.model.Place;
import com.welnevo.navigation.model.Selection2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ReportActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Column names in report order; item i of a row belongs to columns[i].
     */
    private ArrayList<String> columns;
    private TableLayout table;
    /**
     * Supplies a Place for each column: its title, hidden flag and type.
     */
    private Group scheme;
    /**
     * Full column count, hidden columns included, used to size the span of short rows.
     */
    private int columnCount = 0;
    private FirebaseAnalytics analytics;
    // indices of the report columns that are shown in the table
    private ArrayList<Integer> visibleColumns = new ArrayList<>();

    /**
     * Header order follows headerNames; a name whose Place is missing from the scheme or marked
     * hidden gets no header and no cells in any row. Example: columns [a, b, c] with b hidden give
     * headers for a and c and visibleColumns [0, 2].
     */
    private void addHeaderCells(ArrayList<String> headerNames) {
        TableRow tr = findViewById(R.id.activityReport_tr_header);
        for (int i = 0; i < headerNames.size(); i++) {
            String column = headerNames.get(i);
            // indexOf depends on Place equality against a Place built from the name alone.
            int idx = scheme.getEntries().indexOf(new Place(column));
            if (idx != -1) {
                Place place = scheme.getEntries().get(idx);
                if (!place.hidden) {
                    TextView tv = createCell(place.title);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    tr.addView(tv);

                    visibleColumns.add(i);
                }
            }
        }
    }

    private void addRows(ArrayList<Selection2> rows) {
        for (Selection2 row : rows) {
            TableRow tr = createRow(row);
            table.addView(tr);
        }
    }

    /**
     * Called only for indices in visibleColumns, whose names were found in the scheme during the
     * header pass, so idx is not -1 here.
     */
    private String getColumnType(int pos) {
        String column = columns.get(pos);
        int idx = scheme.getEntries().indexOf(new Place(column));
        Place place = scheme.getEntries().get(idx);
        return place.type;
    }

    private boolean hasStoragePermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The scheme key travels as "sid", together with the report name from the launching intent;
     * the service does the export, and this activity only shows a toast and logs an analytics
     * event.
     */
    private void startExport() {
        Intent intent = new Intent(this, ReportExportService.class);
        String reportName = getIntent().getStringExtra("reportName");
        intent.putExtra("sid", scheme.getKey());
        intent.putExtra("reportName", reportName);
        startService(intent);

        AskApplication.showToastRes(R.string.report_download, Toast.LENGTH_SHORT);

        analytics.logEvent("ask_download_report", null);
    }

    private void requestStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 is the code onRequestPermissionsResult matches to resume the export.
        androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activityReport_fab_dowload:
                // With permission the export starts at once; otherwise the request dialog appears
                // and the export waits for its result.
                if (hasStoragePermission()) {
                    startExport();
                } else {
                    requestStoragePermission();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        Intent intent = getIntent();
        ArrayList<Selection2> rows = null;
        if (intent != null) {
            columns = intent.getStringArrayListExtra("columns");
            rows = intent.getParcelableArrayListExtra("rows");
            scheme = intent.getParcelableExtra("scheme");
        }

        // All three extras are required; if any is missing, the screen stays an empty layout with
        // no download listener and no analytics.
        if (columns != null && rows != null && scheme != null) {
            table = findViewById(R.id.activityReport_tl_report);
            columnCount = columns.size();
            // Without scheme entries no header is built, so visibleColumns stays empty and the
            // rows are added with no cells.
            if (scheme.getEntries() != null) {
                addHeaderCells(columns);
            }
            addRows(rows);


            FloatingActionButton fab = findViewById(R.id.activityReport_fab_dowload);
            fab.setOnClickListener(this);

            analytics = FirebaseAnalytics.getInstance(this);
            analytics.logEvent("ask_view_report", null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // A denied or cancelled request, which can give empty results, starts nothing; the
                // user must tap download again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startExport();
                }
        }
    }

    private TextView createCell(String text) {
        TextView tv = new TextView(this);

        // Every cell gets the same fixed width from report_column_width, so header and body
        // columns line up.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.report_column_width),
                TableRow.LayoutParams.MATCH_PARENT);

        tv.setLayoutParams(lp);
        // Padding is given in raw pixels, not dp.
        tv.setPadding(15, 15, 15, 15);
        tv.setBackground(AskApplication.loadDrawable(R.drawable.cell_border));
        tv.setText(text);
        tv.setGravity(Gravity.CENTER_VERTICAL);

        return tv;
    }

    private TableRow createRow(Selection2 row) {
        // Item 0 serves both as the row type code and as the first column's value, so a row must
        // have at least one item.
        String rowType = row.getItems().get(0);

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.report_column_width),
                TableRow.LayoutParams.MATCH_PARENT);

        // row background depends on the type in the first cell
        switch (rowType) {
            // Type codes not listed keep the default background.
            case "0":
                tr.setBackground(AskApplication.loadDrawable(R.color.color_light_blue_100));
                break;
            case "1":
                tr.setBackground(AskApplication.loadDrawable(R.color.color_orange_100));
                break;
            case "6":
            case "8":
            case "9":
            case "11":
                tr.setBackground(AskApplication.loadDrawable(R.color.color_green_100));
                break;
        }

        // A row with fewer items than columns lets its last item stretch over the remaining
        // columns.
        boolean spaceLeft = false;
        if (row.getItems().size() < columnCount) {
            spaceLeft = true;
        }

        for (int i = 0; i < row.getItems().size(); i++) {
            if (spaceLeft && i == row.getItems().size() - 1) {
                // a copy, since the cells before share lp and keep a span of one
                lp = new TableRow.LayoutParams(lp);
                // Example: 5 columns and a 3-item row give a span of 5 - 3 + 1 = 3, so the last
                // item covers columns 2 to 4.
                lp.span = columnCount - row.getItems().size() + 1;
            }

            // Hidden or unknown columns are skipped, but i still advances, keeping item indices
            // aligned with column indices.
            if (visibleColumns.contains(i)) {
                if (getColumnType(i).equals("DateTime")) {
                    // Empty DateTime values are shown blank instead of being parsed.
                    if (row.getItems().get(i).equals("")) {
                        tr.addView(createCell(row.getItems().get(i)), lp);
                    } else {
                        tr.addView(createCell(DateTime.parse(row.getItems().get(i)).toDisplayString()), lp);
                    }
                } else {
                    tr.addView(createCell(row.getItems().get(i)), lp);
                }
            }
        }

        return tr;
    }




}
