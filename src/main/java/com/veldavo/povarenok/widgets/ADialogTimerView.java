/*
 * Time picker laid out from dialog_timer_picker, with three cyclic wheels for hours 0–23, minutes
 * 0–59 and seconds 0–59. Wheel listeners copy each new position into the hours, min and sec
 * fields. setTime fills those fields from milliseconds and getTime turns them back into
 * milliseconds. The cancel, negative and positive buttons only forward to the listener passed to
 * setOnTimerDialogListener, if one is set.
 */
package com.veldavo.povarenok.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.listener.OnTimerDialogListener;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.widgets.wheel.OnWheelChangedListener;
import com.veldavo.povarenok.widgets.wheel.WheelView;
import com.veldavo.povarenok.widgets.wheel.adapters.NumericWheelAdapter;

public class ADialogTimerView extends LinearLayout
{
    private WheelView wvHours, wvMinutes, wvSec;
    private int min = 0, sec = 0, hours = 0;
    private OnTimerDialogListener onTimerDialogListener;
    private Button btnNegative;
    private Button btnPositive;
    /**
     * Set true on any wheel change and never reset in this view, so callers can tell a picked time
     * from the initial zeros.
     */
    private boolean isTimeSet = false;

    public ADialogTimerView( Context context )
    {
        super( context );
        init();
    }

    public ADialogTimerView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init();
    }

    private void init()
    {
        inflate( getContext(), R.layout.dialog_timer_picker, this );

        wvHours = (WheelView) findViewById( R.id.wvHours );
        // The adapter starts at 0, so a wheel's item index equals the number shown; that is why
        // the listeners store newValue directly.
        NumericWheelAdapter nwaHours = new NumericWheelAdapter( getContext(), 0, 23, "%02d" );
        wvHours.setViewAdapter( nwaHours );
        wvHours.setCyclic( true );

        wvMinutes = (WheelView) findViewById( R.id.wvMinutes );
        NumericWheelAdapter nwaMinutes = new NumericWheelAdapter( getContext(), 0, 59, "%02d" );
        wvMinutes.setViewAdapter( nwaMinutes );
        wvMinutes.setCyclic( true );

        wvSec = (WheelView) findViewById( R.id.wvSec );
        NumericWheelAdapter nwaSec = new NumericWheelAdapter( getContext(), 0, 59, "%02d" );
        wvSec.setViewAdapter( nwaSec );
        wvSec.setCyclic( true );

        OnWheelChangedListener owclHours = new OnWheelChangedListener()
        {
            @Override
            public void onChanged( WheelView wheel, int oldValue, int newValue )
            {
                isTimeSet = true;
                hours = newValue;
            }
        };
        OnWheelChangedListener owclMinutes = new OnWheelChangedListener()
        {
            @Override
            public void onChanged( WheelView wheel, int oldValue, int newValue )
            {
                isTimeSet = true;
                min = newValue;
            }
        };
        OnWheelChangedListener owclSec = new OnWheelChangedListener()
        {
            @Override
            public void onChanged( WheelView wheel, int oldValue, int newValue )
            {
                isTimeSet = true;
                sec = newValue;
            }
        };

        wvHours.addChangingListener( owclHours );
        wvMinutes.addChangingListener( owclMinutes );
        wvSec.addChangingListener( owclSec );
        btnNegative = (Button) findViewById( R.id.btnNegative );
        btnPositive = (Button) findViewById( R.id.btnPositive );

        findViewById( R.id.btnCancel ).setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The listener is optional; without one, every button click does nothing.
                if ( onTimerDialogListener != null )
                {
                    onTimerDialogListener.onCancel();
                }
            }
        } );

        btnNegative.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                if ( onTimerDialogListener != null )
                {
                    onTimerDialogListener.onNegative();
                }
            }
        } );

        btnPositive.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                if ( onTimerDialogListener != null )
                {
                    onTimerDialogListener.onPositive();
                }
            }
        } );

    }

    public Button getBtnNegative()
    {
        return btnNegative;
    }

    public Button getBtnPositive()
    {
        return btnPositive;
    }

    /**
     * Splits milliseconds into clock fields and moves the wheels. For example, 3,723,000 ms gives
     * sec 3, min 2 and hours 1. Whole days are dropped by the modulo 24, and sub-second remainders
     * are truncated.
     */
    public void setTime( long time )
    {
        if ( time > 0 )
        {
            sec = (int) ( time / 1000 ) % 60;
            min = (int) ( ( time / ( 60 * 1000 ) ) % 60 );
            hours = (int) ( ( time / ( 60 * 60 * 1000 ) ) % 24 );

            wvHours.setCurrentItem( hours );
            wvMinutes.setCurrentItem( min );
            wvSec.setCurrentItem( sec );
        }
        else
        {
            // For zero or negative input the wheels and fields keep their values, and only the
            // stored timer time is reset to 0.
            Data.setTimerTime( 0 );
        }
    }

    /**
     * Inverse of setTime: 1 h 2 min 3 s gives 3,723,000 ms. The largest value, 23:59:59, is
     * 86,399,000 ms, which still fits in an int before widening to long.
     */
    public long getTime()
    {
        int countHours = hours * 60 * 60 * 1000;
        int countMinutes = min * 60 * 1000;
        int countSec = sec * 1000;

        return countHours + countMinutes + countSec;
    }

    public void setOnTimerDialogListener( OnTimerDialogListener onTimerDialogListener )
    {
        this.onTimerDialogListener = onTimerDialogListener;
    }

    public boolean isTimeSet()
    {
        return isTimeSet;
    }
}
