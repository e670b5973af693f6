package com.renvivex.en;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.clvlib.event.EventHandler;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.service.ConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ModuleRequestTest {

    /**
     * ConnectService posts TOKEN_CHECK with no arguments and reads a boolean answer under the
     * same action: the post must reach the serving module only, and the answer every listener.
     */
    @Test
    public void servedPostGoesToItsModuleAndTheAnswerToTheListeners() {
        final List<Object[]> served = new ArrayList<>();
        EventBus.getInstance().serve(new EventHandler() {
            @Override
            public void onHandle(Event event, EventListener reply, Object... args) {
                served.add(args);
                reply.onEvent(event, true);
            }
        }, MessageType.TOKEN_CHECK);
        final List<Object[]> heard = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(Event event, Object... args) {
                heard.add(args);
            }
        };
        EventBus.getInstance().register(listener, MessageType.TOKEN_CHECK);

        // No link is opened here: the state shows that the answer reached ConnectService.
        ConnectManager.getInstance().setAutoConnect(false);
        ServiceController<ConnectService> controller = Robolectric.buildService(ConnectService.class).create();

        assertEquals(1, served.size());
        assertEquals(0, served.get(0).length);
        assertEquals(1, heard.size());
        assertEquals(true, heard.get(0)[0]);
        assertEquals(1, controller.get().getState());
        EventBus.getInstance().unregister(listener, MessageType.TOKEN_CHECK);
        controller.destroy();
    }
}
