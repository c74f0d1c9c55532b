/*
 * Application subclass that turns on the doctor-special guide flag at startup.
 */
package com.norlafen.fornew;

import com.norlafen.YkApplication;
import com.norlafen.utils.GuideUtils;

public class YKNewApplication extends YkApplication {
    @Override
    public void onCreate() {
        // The flag is stored before super.onCreate() runs.
        GuideUtils.setDoctorSpecial(this, true);
        super.onCreate();
    }
}
