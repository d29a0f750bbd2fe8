/*
 * Shows the invite layout under the shared toolbar and logs that the screen opened. The toolbar
 * home button finishes the activity, and other menu items go to the superclass.
 */
package com.veldavo.povarenok.screens;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Util;

public class InviteActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        CommonUtils.initBugTracker(this);

        setContentView(R.layout.invite_activity);

        CommonUtils.initToolbar(this);

        Util.log("InviteActivity");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            finish();
             break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
