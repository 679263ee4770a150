package com.valvirix.view.wizard.registration;

import android.content.Intent;

import com.valvirix.view.Main_Activity;

import org.priratra.wizardroid.layouts.a_2;

/**
 * The first-run wizard held by StartupWizardActivity's layout. The steps follow the layouts
 * activity_startup_wizard_intro, _step1 … _step4; finishing opens the main menu.
 */
public class RegistrationWizard extends a_2 {

	public RegistrationWizard() {
		super(new org.priratra.wizardroid.b.a_2(IntroStep.class, PasswordStep.class,
				ConnectionTypeStep.class, UpdateStep.class, AccountRegistrationStep.class));
	}

	@Override
	public void B() {
		Intent intent = new Intent(c(), Main_Activity.class);
		intent.putExtra("checkInternetAvailability", true);
		startActivity(intent);
		super.B();
	}
}
