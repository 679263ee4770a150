/*
 * Drives the wizard layout with a two-step wizard defined here. Host adds the Wizard fragment to a
 * bare FrameLayout. Each Step records in exits its class name followed by the exit code it is
 * given. The test moves forward through a step's A and through the layout's previous and next
 * buttons, and finishes on the last step. It checks button state and labels after each idle, and
 * the full order of exits at the end.
 */
package org.priratra.wizardroid.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.priratra.wizardroid.R;
import org.priratra.wizardroid.e;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WizardLayoutTest {
	/**
	 * Static, so every Step instance appends to one shared list; the test clears it before use.
	 */
	static final List<String> exits = new ArrayList<String>();

	public static class Step extends e {
		@Override
		public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView view = new TextView(c());
			view.setText(getClass().getSimpleName());
			return view;
		}

		@Override
		public void b(int exitCode) {
			// Each call appends the class name plus the code, such as First0, so the final list
			// records the order and codes of exits.
			exits.add(getClass().getSimpleName() + exitCode);
		}
	}

	public static class First extends Step {
	}

	public static class Second extends Step {
	}

	public static class Wizard extends a_2 {
		boolean completed;

		public Wizard() {
			// First and Second are passed in that order, and the test expects them on screen in
			// that order.
			super(new org.priratra.wizardroid.b.a_2(First.class, Second.class));
		}

		@Override
		public void B() {
			// The flag is set before super.B(), so it is set whatever that call goes on to do.
			completed = true;
			super.B();
		}
	}

	public static class Host extends Activity {
		Wizard wizard = new Wizard();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			// The root needs an id so that the fragment transaction can place the wizard inside
			// it.
			root.setId(0x7e000002);
			setContentView(root);
			getFragmentManager().beginTransaction().add(root.getId(), wizard).commit();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static e current(Host host) {
		return (e) host.wizard.getChildFragmentManager().findFragmentById(R.id.step_container);
	}

	@Test
	public void buttonsFollowTheStepsUntilFinish() {
		exits.clear();
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		idle();
		Button next = (Button) host.findViewById(R.id.wizard_next_button);
		Button previous = (Button) host.findViewById(R.id.wizard_previous_button);

		e first = current(host);
		assertTrue(first instanceof First);
		assertFalse(previous.isEnabled());
		// Next starts disabled on a fresh step and is enabled on returning to a step already
		// passed, as the checks after previous show.
		assertFalse(next.isEnabled());
		assertEquals("Next", next.getText().toString());

		// the step's own button finishes it and moves on
		first.A();
		idle();
		e second = current(host);
		assertTrue(second instanceof Second);
		assertTrue(previous.isEnabled());
		assertFalse(next.isEnabled());
		// On the last step, next reads Finish.
		assertEquals("Finish", next.getText().toString());
		// a step no longer on screen moves nothing
		first.A();
		idle();
		assertTrue(current(host) instanceof Second);

		previous.performClick();
		idle();
		assertTrue(current(host) instanceof First);
		assertTrue(next.isEnabled());
		assertEquals("Next", next.getText().toString());

		next.performClick();
		idle();
		assertTrue(current(host) instanceof Second);
		assertFalse(host.isFinishing());

		current(host).A();
		// Finishing on the last step must run Wizard.B and finish the host activity.
		assertTrue(host.wizard.completed);
		assertTrue(host.isFinishing());
		// Leaving First by A gives First0, going back from Second gives Second1, going forward
		// from First gives First0, and finishing on Second gives Second0. The repeated first.A()
		// on the step no longer shown added nothing.
		assertEquals("[First0, Second1, First0, Second0]", exits.toString());
	}
}
