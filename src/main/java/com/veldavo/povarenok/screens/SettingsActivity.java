package com.veldavo.povarenok.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.server.Api;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Data;

/**
 * Big images, keeping the screen on, the timer and the push channels. Leaving opens the main
 * screen again.
 */
public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox cbBigImages, cbKeepScreenOn, cbTimer, cbChannelNews, cbChannelBest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        CommonUtils.initToolbar(this);
        cbBigImages = init(R.id.cbBigImages, Data.isBigImages());
        cbKeepScreenOn = init(R.id.cbKeepScreenOn, Data.isKeepScreenOn());
        cbTimer = init(R.id.cbTimer, Data.isTimerAvailable());
        String channels = Data.getChannels(this);
        cbChannelNews = init(R.id.cbChannelNews, channels.contains("news"));
        cbChannelBest = init(R.id.cbChannelBest, channels.contains("best"));
    }

    private CheckBox init(int id, boolean isChecked) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        checkBox.setChecked(isChecked);
        checkBox.setOnCheckedChangeListener(this);
        return checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (button == cbBigImages) {
            Data.setBigImages(isChecked);
        } else if (button == cbKeepScreenOn) {
            Data.setKeepScreenOn(isChecked);
        } else if (button == cbTimer) {
            Data.setTimerAvailable(isChecked);
        } else {
            String channels = (cbChannelNews.isChecked() ? "news" : "")
                    + (cbChannelNews.isChecked() && cbChannelBest.isChecked() ? ", " : "")
                    + (cbChannelBest.isChecked() ? "best" : "");
            Data.setChannels(this, channels);
            Api.Push.savePushToken(this);
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ActivityMain.class));
        finish();
    }
}
