// Host (phone driver): Robolectric shadow of Activity that notes finishAffinity(), which Robolectric records
// like a plain finish(), so that the Phone can close the activities below it in the task as Android does.
package standin.host;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class HostShadowActivity extends ShadowActivity {
    boolean affinityFinished;

    @Implementation
    @Override
    protected void finishAffinity() {
        affinityFinished = true;
        super.finishAffinity();
    }
}
