package com.welnevo.navigation.Activity;

import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.welnevo.navigation.R;

/**
 * Base of the main screen. setupMenu lets each screen show the toolbar items of R.menu.main it
 * needs and its own title.
 */
public class MenuHelper extends AppCompatActivity {

    public static void setupMenu(Menu menu, ActionBar actionBar, int titleRes, boolean search,
                                 boolean rightDrawer, boolean buildMenu, boolean buildButton) {
        menu.findItem(R.id.main_tb_search).setVisible(search);
        menu.findItem(R.id.tb_btn_rightDrawer).setVisible(rightDrawer);
        menu.findItem(R.id.menu_tb_buildTrack).setVisible(buildMenu);
        menu.findItem(R.id.menu_tb_buildReport).setVisible(buildMenu);
        menu.findItem(R.id.menu_tb_buildSchedule).setVisible(buildMenu);
        menu.findItem(R.id.tb_btn_build).setVisible(buildButton);
        actionBar.setTitle(titleRes);
    }
}
