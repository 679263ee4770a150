/*
 * Builds a wizard screen with next and previous buttons, a non-swipeable pager and a circle page
 * indicator, and keeps the buttons in step with the object in P. a(...) inflates the layout and
 * fills the view fields. That has to happen before e(Bundle), a_() or j() run, because those use
 * the fields. Next-button clicks go to P.a() and previous-button clicks to P.b().
 */
package org.priratra.wizardroid.layouts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

import org.priratra.wizardroid.R;
import org.priratra.wizardroid.d;

public abstract class a_2 extends d implements View.OnClickListener {
    private Button nextButton, previousButton;
    private String nextText, finishText, previousText;
    private NonSwipeableViewPager viewPager;
    CirclePageIndicator Q;

    public a_2(org.priratra.wizardroid.b.a_2 stepConfiguration) {
        super(stepConfiguration);
    }

    public a_2() {

    }

    /**
     * Previous is enabled only while P.f() is false. Next shows the finish label from D() when
     * P.e() is true, otherwise the next label from C().
     */
    private void updateButtons() {
        previousButton.setEnabled(!P.f());
        previousButton.setText(E());
        nextButton.setEnabled(P.g());
        nextButton.setText(P.e() ? D() : C());
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wizardroid_basic_wizard, container, false);

        nextButton = (Button) v.findViewById(R.id.wizard_next_button);
        nextButton.setOnClickListener(this);
        // Both labels start with the default text, and updateButtons later replaces them to
        // reflect P.
        nextButton.setText(C());

        previousButton = (Button) v.findViewById(R.id.wizard_previous_button);
        previousButton.setOnClickListener(this);
        previousButton.setText(E());

        viewPager = (NonSwipeableViewPager) v.findViewById(R.id.step_container);

        Q = (CirclePageIndicator) v.findViewById(R.id.indicator);
        Q.setClickable(false);
        Q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clicks on the indicator are ignored
            }
        });

        // Radius and stroke width are given in dp and scaled by density, so at density 2 the
        // radius is 10 px. The padding of 2 is raw pixels and is not scaled.
        float density = d().getDisplayMetrics().density;
        Q.setRadius(5 * density);
        // Colors are ARGB ints, so the top byte is the alpha.
        Q.setPageColor( 0x22888888 );
        Q.setFillColor( 0x88000000);
        Q.setStrokeColor( 0x22888888 );
        Q.setStrokeWidth( 1 * density );
        Q.setPadding(2, 2, 2, 2);

        return v;
    }

    @Override
    public void a_() {
        super.a_();
        updateButtons();
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
        // hands the pager and its indicator to the wizard
        P.a(viewPager, Q);
    }


    @Override
    public void j() {
        super.j();
        updateButtons();
    }

    @Override
    public void B() {
        super.B();
    }


    /**
     * TextUtils.isEmpty treats null and "" alike, so an unset label falls back to the string
     * resource.
     */
    public String C() {
        return TextUtils.isEmpty(nextText) ? d().getString(R.string.action_next) : nextText;
    }


    public String D() {
        return TextUtils.isEmpty(finishText) ? d().getString(R.string.action_finish) : finishText;
    }


    public String E() {
        return TextUtils.isEmpty(previousText) ? d().getString(R.string.action_previous) : previousText;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id, and clicks on any other view do nothing.
        if (v.getId() == R.id.wizard_next_button) {
            P.a();
        } else if (v.getId() == R.id.wizard_previous_button) {
            P.b();
        }
    }
}
