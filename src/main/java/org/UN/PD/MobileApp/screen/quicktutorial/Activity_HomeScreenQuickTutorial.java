/*
 * Shows the home-screen quick tutorial layout, styles its two caption labels, and closes the
 * screen through finishTutorial, whose View parameter lets a layout onClick attribute call it.
 */
package org.UN.PD.MobileApp.screen.quicktutorial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.UN.PD.MobileApp.R;

public class Activity_HomeScreenQuickTutorial extends Activity {

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quicktutorial_home);

        // Both labels get white text and a one-degree counterclockwise tilt, since setRotation
        // takes degrees.
        TextView textView = (TextView) findViewById(R.id.text_quick_tap);
        textView.setTextColor(Color.WHITE);
        textView.setRotation(-1);
        textView = (TextView) findViewById(R.id.text_quick_setting);
        textView.setTextColor(Color.WHITE);
        textView.setRotation(-1);

    }

    public void finishTutorial(View view) {
        this.finish();
    }
}
