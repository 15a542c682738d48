/*
 * Produces a random factor between 0.10 and 0.24, truncated to two decimals, for MuteUtils.
 */
package com.xs.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class RandomUtils {
    private static final String TAG = "RandomUtils";
    public static double getRandomForMute(){
        double random = 0.1;
        double randomTemp = 0.1 + Math.random()*(0.24-0.1+0.01);
        try{
            DecimalFormat df = new DecimalFormat("#.00");
            df.setRoundingMode(RoundingMode.DOWN);
            // Truncates rather than rounds: 0.1873 becomes 0.18. If the formatted text fails to
            // parse, the 0.1 default is returned.
            random=Double.parseDouble(df.format(randomTemp));
        }catch (Exception e){
            LocalLog.d(TAG,"random parse failed," + "randomTemp: " + randomTemp);
            e.printStackTrace();
        }

        LocalLog.d(TAG,"random for mute: " + random);
        return random;
    }
}
