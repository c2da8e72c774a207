/*
 * Reads the reportsId string array from the application's resources once, in the constructor, and
 * exposes it as a fixed-size list backed by that array.
 */
package com.welnevo.navigation.data;

import android.content.Context;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;

import java.util.Arrays;
import java.util.List;

public class ReportIdsProvider {
    private final List<String> reportIds;

    public ReportIdsProvider() {
        Context context = AskApplication.getContext();
        // Needs AskApplication's context to be available before the first call.
        String[] availableReportIds = context.getResources().getStringArray(R.array.reportsId);
        reportIds = Arrays.asList(availableReportIds);
    }

    public List<String> getReportIds() {
        return reportIds;
    }
}
