package brinetia.neonphotoeffect.textart.solidmask.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.nio.file.Paths;
import recommendations.RecommendationServer;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() throws Exception {
        RecommendationServer server = new RecommendationServer(Integer.getInteger("proxy.port"), Paths.get("src/test/resources/recommendations.json"));
        try {
            server.holdReplies();
            Popular_Start a = Robolectric.setupActivity(Popular_Start.class);
            server.releaseReplies();
            for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
            System.out.println("METHODS " + server.requestMethods() + " list=" + Popular_Start.appList.size());
            System.out.println("ADAPTER " + (AppListFragment.recyclerView.getAdapter() == null ? -1 : AppListFragment.recyclerView.getAdapter().getItemCount()));
        } finally { server.stop(); }
    }
}
