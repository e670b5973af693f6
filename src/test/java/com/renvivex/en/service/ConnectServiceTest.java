package com.renvivex.en.service;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvivex.en.ConnectManager;
import com.renvivex.en.PcLinkedTest;
import com.renvivex.en.TestCloud;
import com.renvivex.en.listener.SyncPcStatusListener;
import com.renvivex.en.model.command.CourseWareListMessage.CourseWareData;
import com.renvivex.en.model.courseware.StartCourseWareInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectServiceTest extends PcLinkedTest {

    /**
     * Created inside each test and destroyed in tearDown.
     */
    private ServiceController<ConnectService> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void stateFollowsTokenCheckLinkAndNetwork() throws Exception {
        controller = Robolectric.buildService(ConnectService.class).create();
        ConnectService service = controller.get();
        // State 2 is what the service reaches after starting with a valid login and a live PC.
        TestCloud.waitFor(() -> service.getState() == 2);

        // Dropping the link takes the state to 0, and a connected-network broadcast brings it back
        // to 2.
        pc.dropLink();
        TestCloud.waitFor(() -> service.getState() == 0);

        network(NetworkInfo.State.CONNECTED);
        TestCloud.waitFor(() -> service.getState() == 2);

        // Losing the network closes the link and forgets the token check: the next connect asks
        // the cloud again, which refuses an expired token.
        network(NetworkInfo.State.DISCONNECTED);
        TestCloud.waitFor(() -> service.getState() == 0);
        cloud.expireTokens(CloudServer.SEEDED_PHONE);
        // The identify count taken before reconnecting; if it is unchanged afterwards, no identify
        // reached the PC.
        int identified = count("identify");
        network(NetworkInfo.State.CONNECTED);
        // Nothing changes when a reconnect is refused, so a fixed pause gives any attempt time to
        // happen before the checks.
        Thread.sleep(300);
        TestCloud.waitFor(() -> true);
        assertEquals(0, service.getState());
        assertEquals(identified, count("identify"));

        // With a valid token but auto-connect off, as the login screen sets it, the link stays down.
        TestCloud.login();
        ConnectManager.getInstance().setAutoConnect(false);
        network(NetworkInfo.State.CONNECTED);
        Thread.sleep(300);
        TestCloud.waitFor(() -> true);
        assertEquals(identified, count("identify"));
    }

    @Test
    public void pcCoursewareReachesTheListeners() throws Exception {
        controller = Robolectric.buildService(ConnectService.class).create();
        ConnectService service = controller.get();
        final List<String> heard = new ArrayList<>();
        service.addSyncPcStatusListener(new RecordingListener(heard));
        // The two items on the PC's courseware list, in the PC's order.
        TestCloud.waitFor(() -> service.getCourseWareList().size() == 2);
        assertEquals("三角形的面积", service.getCourseWareList().get(0).getName());

        pc.openCourseware("cw-103");
        // Opening cw-103 changes the list item at index 2, which the listener records together
        // with the new name.
        TestCloud.waitFor(() -> heard.contains("changed 认识钟表 2"));
        pc.showCourseware("cw-102");
        TestCloud.waitFor(() -> service.getStartCourseWareInfo() != null);
        assertEquals("cw-102", service.getStartCourseWareInfo().getId());
        // getSlideTotal gives the slide count of the courseware being shown, which is 8 for
        // cw-102.
        assertEquals(8, service.getSlideTotal());
        pc.closeCourseware("cw-102");
        TestCloud.waitFor(() -> heard.contains("closed cw-102"));
        // Closing cw-102 also changes list item 1, and the listener reports that change as well.
        assertTrue(heard.contains("changed 古诗两首 1"));
    }

    private int count(String cmd) {
        int count = 0;
        // Counts exact matches among every command the PC has received so far.
        for (String received : pc.getReceived()) {
            count += received.equals(cmd) ? 1 : 0;
        }
        return count;
    }

    private static void network(NetworkInfo.State state) {
        // An available Wi-Fi NetworkInfo in the given state, with no detailed state and subtype 0.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        // The service reads the network state from this broadcast's EXTRA_NETWORK_INFO extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }

    /**
     * Records only item changes and courseware closes, as short strings the test searches for;
     * every other callback is left empty.
     */
    private static class RecordingListener implements SyncPcStatusListener {
        private final List<String> heard;

        RecordingListener(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onCoursewareListLoaded(List<CourseWareData> list) {
        }

        @Override
        public void onCoursewareListRefreshed(List<CourseWareData> list) {
        }

        @Override
        public void onCoursewareItemChanged(CourseWareData data, int index) {
            heard.add("changed " + data.getName() + " " + index);
        }

        @Override
        public void onCoursewareStarted(int type, StartCourseWareInfo info) {
        }

        @Override
        public void onSlideIndexChanged(String id, int index, String slideId) {
        }

        @Override
        public void onSlideClosed(String id) {
        }

        @Override
        public void onSlideLoaded(String id) {
        }

        @Override
        public void onSlideUpdated(String id, String data) {
        }

        @Override
        public void onCoursewareClosed(String id) {
            heard.add("closed " + id);
        }
    }
}
