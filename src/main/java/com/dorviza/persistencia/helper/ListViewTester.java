/*
 * Starts ListadoRecorridosActivity in isolation and runs it through start and resume. Each test
 * then clicks the first row of its list view, either through the row view itself or through the
 * list's item-click call. It checks that the intent the activity launched carries "item 1" under
 * the extra "parameter".
 */
package com.dorviza.persistencia.helper;

import android.content.Intent;
import android.test.ActivityUnitTestCase;
import android.view.View;
import android.widget.ListView;

import com.dorviza.app.ListadoRecorridosActivity;

public class ListViewTester extends
        ActivityUnitTestCase<ListadoRecorridosActivity> {

    ListView listView;
    View child0;

    public ListViewTester() {
        super (ListadoRecorridosActivity.class);
    }

    private void setUpTest() {
        ListadoRecorridosActivity activity = (ListadoRecorridosActivity) startActivity (new Intent (), null, null);
        getInstrumentation ().callActivityOnStart (activity);
        getInstrumentation ().callActivityOnResume (activity);

        listView = (ListView) activity.findViewById (android.R.id.list);
        // getChildAt(0) returns null when no row has been laid out, so both tests depend on the
        // list having a first visible child.
        child0 = listView.getChildAt (0);
    }

    public void testWithPerformClick() {
        setUpTest ();

        child0.performClick ();

        assertEquals ("item 1", getStartedActivityIntent ().getStringExtra (
                "parameter"));
    }

    public void testWithPerformItemClick() {
        setUpTest ();

        long itemId = listView.getAdapter ().getItemId (0);
        listView.performItemClick (child0, 0, itemId);

        assertEquals ("item 1", getStartedActivityIntent ().getStringExtra (
                "parameter"));
    }
}
