// Stand-in for the ad service (not rebuilt here): it shows no ad.
package galvira.com.yomon.pokiraderlive;

import android.app.Activity;

public class AdDisplay {
    public AdDisplay(Activity activity) {
    }

    public void gameOverScreen() {
    }
}
