/*
 * Runs SingleFragmentActivity on a plain Application. It checks that the activity hosts the given
 * fragment, with its arguments, under the given title, and that closing the activity sends a log
 * event. The shadow application binds the LogService component to a local Messenger. Its
 * main-looper Handler records the key_data string of each message's Bundle. The looper is idled
 * after destroy so that queued messages reach the handler before the final check.
 */
package com.sollenex.android.common;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.router.Router;
import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleFragmentActivityTest {

    /**
     * The fragment is public and static with an implicit no-argument constructor, so the framework
     * can create it from its class alone. Its whole view is a TextView showing the "note"
     * argument.
     */
    public static class NoteFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(getContext());
            view.setText(getArguments().getString("note"));
            return view;
        }
    }

    @Test
    public void showsTheFragmentUnderItsTitleAndLogsTheClose() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        Messenger logService = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(((Bundle) msg.obj).getString("key_data"));
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, "com.sollenex.gear.common.event.LogService"), logService.getBinder());
        Router.init("App");

        Bundle args = new Bundle();
        args.putString("note", "hello");
        Intent intent = SingleFragmentActivity.createIntent(app, NoteFragment.class, args, "Notes");
        ActivityController<SingleFragmentActivity> controller =
                Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup();
        SingleFragmentActivity activity = controller.get();

        TextView title = activity.findViewById(R.id.common_action_bar_title);
        assertEquals("Notes", title.getText().toString());
        // The fragment is found through the container id, which also checks that the activity
        // placed it in shared_single_fragment_container.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.shared_single_fragment_container);
        assertEquals("hello", ((TextView) fragment.getView()).getText().toString());

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The event list is passed as the failure message, so a failure shows every logged string.
        // Only a string containing 1000_24 is required; the order and number of events are not
        // checked.
        assertTrue(events.toString(), events.toString().contains("1000_24"));
    }
}
