/*
 * Shows the about screen. The logo opens the project website in a browser, and a build line
 * combines the installed version name with a fixed date. A block of text is flowed around an image
 * once layout is done. A contact e-mail becomes a clickable link when some app can handle mailto.
 * HTML strings are rendered with Html.fromHtml and made clickable with LinkMovementMethod, and the
 * toolbar home button closes the screen.
 */
package com.veldavo.povarenok.screens;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.FlowTextHelper;

import java.util.Calendar;

public class InfoActivity extends AppCompatActivity {

    TextView tvBuildInfo;
    TextView tvEmail;
    TextView tvMediafortInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        CommonUtils.initBugTracker(this);

        setContentView(R.layout.activity_info);
        CommonUtils.initToolbar(this);

        findViewById(R.id.info_big_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri address = Uri.parse("http://www.cookery.example/");
                Intent openlink = new Intent(Intent.ACTION_VIEW, address);
                startActivity(openlink);
            }
        });

        tvBuildInfo = (TextView) findViewById(R.id.info_text);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvMediafortInfo = (TextView) findViewById(R.id.tvMediafortInfo);

        // Shown as the version if the package lookup fails.
        String version = "1.0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The resource string is a format that takes the version and the date as arguments.
        String info = getString(R.string.last_build_date, version, getFormatedDate());

        tvBuildInfo.setText(Html.fromHtml(info));
        tvBuildInfo.setMovementMethod(LinkMovementMethod.getInstance());


        final ImageView thumbnailView = (ImageView) findViewById(R.id.image);
        final String infoMediafort = getString(R.string.info_mediafort);

        ViewTreeObserver vto = thumbnailView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the text is flowed once, after the image has been
                // laid out.
                thumbnailView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Display d = getWindowManager().getDefaultDisplay();
                FlowTextHelper.tryFlowText(infoMediafort, thumbnailView, tvMediafortInfo, d);
                tvMediafortInfo.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });

        // Show a clickable e-mail link only if some app can handle mailto:
        Uri address1 = Uri.parse("mailto:info@studio.example");
        Intent openlink1 = new Intent(Intent.ACTION_VIEW, address1);
        boolean isIntentSafe = getPackageManager().queryIntentActivities(openlink1, 0).size() > 0;
        if (isIntentSafe) {
            Spanned emailInfo = Html.fromHtml(getString(R.string.info_contact_email));
            tvEmail.setText(emailInfo);
            tvEmail.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            tvEmail.setText(getString(R.string.info_contact_email_no_app));
        }
    }

	/**
	 * Home finishes the activity and reports the item as handled; every other item goes to the
	 * superclass.
	 */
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

    /**
     * Formats a fixed millisecond timestamp as day, month name and year in the device's default
     * time zone, so the day shown can differ between zones.
     */
    public String getFormatedDate() {

        Calendar calc = Calendar.getInstance();
        calc.setTimeInMillis(1520890442201L);

        int day = calc.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based and matches the array index directly: a value of 2 picks
        // the third name.
        int month = calc.get(Calendar.MONTH);
        int year = calc.get(Calendar.YEAR);

        return "" + day + " " + getMonths()[month] + " " + year;
    }

    /**
     * Twelve Russian month names in calendar order, in the genitive form used after a day number.
     */
    public String[] getMonths() {
        return new String [] {"января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа",
                "сентября", "октября", "ноября", "декабря"};
    }
}
