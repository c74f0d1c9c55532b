/*
 * First-run screen with three tappable layouts for doctor, nurse and icbc. A tap saves the chosen
 * launch type through GuideUtils and opens MainActivity. This activity is then finished, so Back
 * from MainActivity does not return to the choice.
 */
package com.norlafen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norlafen.R;
import com.norlafen.utils.GuideUtils;

public class GuideAcctivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        LinearLayout doctor = (LinearLayout) findViewById(R.id.guide_doctor_layout);
        LinearLayout nurse = (LinearLayout) findViewById(R.id.guide_nurse_layout);
        LinearLayout icbc = (LinearLayout) findViewById(R.id.guide_icbc_layout);
        doctor.setOnClickListener(this);
        nurse.setOnClickListener(this);
        icbc.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // launch types: 1 = doctor, 2 = nurse, 3 = icbc
        if (v.getId() == R.id.guide_doctor_layout) {
            nextActivity(1);
        } else if (v.getId() == R.id.guide_nurse_layout) {
            nextActivity(2);
        } else if (v.getId() == R.id.guide_icbc_layout) {
            nextActivity(3);
        }
    }

    /**
     * The type is saved before MainActivity starts, so it is already stored when MainActivity
     * opens.
     */
    private void nextActivity(int type) {
        GuideUtils.setLaunchType(this, type);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the guide from the back stack.
        finish();
    }
}
