package com.welnevo.navigation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welnevo.navigation.AppTestBase;
import com.welnevo.navigation.R;
import com.welnevo.navigation.fragment.ObjectsFragment;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void opensObjectListAndAsksForFolder() {
        MainActivity activity = openMainScreen().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contentMainFragment_left) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentMainFragment_left) instanceof ObjectsFragment);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectionFolderActivity.class.getName(), next.getComponent().getClassName());
    }
}
