/*
 * Lets the user choose a theme and a font size, preview them, and confirm them. Each instance
 * applies the stored theme and font size to itself, then writes the stored values back to the
 * codes passed as OLD_THEME_CODE and OLD_FONT_SIZE_CODE. Preview stores the selection and restarts
 * this activity with the same extras, so the new instance shows the selection while the stored
 * values revert again. Only OK keeps the selection stored and opens Main_Activity, so leaving by
 * back keeps the old settings.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.com.isc.util.ActionBar;
import com.valvirix.ayandeh.R;
import com.valvirix.view.appearance.FontManager;
import com.valvirix.view.appearance.FontSize;
import com.valvirix.view.appearance.Theme;
import com.valvirix.view.appearance.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThemeChanger extends BaseActivity {

	private ArrayAdapter<String> themeAdapter;
	private ArrayAdapter<String> fontSizeAdapter;
	/**
	 * The codes this screen was first opened with; they are passed on to every preview restart, so
	 * reverting always targets the original settings.
	 */
	private String oldThemeCode;
	private String oldFontSizeCode;
	/**
	 * Starts as the stored value read in onCreate and then follows the spinner; this is what
	 * preview and OK write.
	 */
	private Theme selectedTheme;
	private FontSize selectedFontSize;
	private Spinner themeSpinner;
	private Spinner fontSizeSpinner;
	private ActionBar actionBar;
	private FrameLayout rootLayout;
	private LinearLayout helpLayout;
	private boolean helpShown = false;

	private void setupActionBar() {
		actionBar = (ActionBar) findViewById(R.id.view);
		actionBar.setHeaderText(getApplicationContext().getString(R.string.theme));
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);
		actionBar.setOptionState(false);
	}

	/**
	 * The help overlay is inflated and appended above the content; a tap on it or the back key
	 * removes it.
	 */
	private void setupHelpButton() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				helpShown = true;
				helpLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.help_theme, rootLayout, false);
				rootLayout.addView(helpLayout, -1);
				helpLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rootLayout.removeView(helpLayout);
						helpShown = false;
					}
				});
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (helpShown) {
			rootLayout.removeView(helpLayout);
			helpShown = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting Intent must carry extras, since getExtras() is used without a check.
		oldThemeCode = getIntent().getExtras().getString("OLD_THEME_CODE");
		oldFontSizeCode = getIntent().getExtras().getString("OLD_FONT_SIZE_CODE");
		selectedTheme = ThemeManager.getTheme(this);
		selectedFontSize = FontManager.getFontSize(this);
		// The style has to be set before the layout below is inflated to take effect; the
		// font-size style is layered on with force true, so its attributes override the theme's.
		setTheme(selectedTheme.getStyleRes());
		getTheme().applyStyle(selectedFontSize.getStyleRes(), true);
		// The stored values are reset only after being read and applied, so a preview restart
		// shows the new choice while nothing stays saved unless OK is pressed.
		ThemeManager.setTheme(this, Theme.fromName(oldThemeCode));
		FontManager.setFontSize(this, FontSize.fromName(oldFontSizeCode));
		rootLayout = new FrameLayout(this);
		RelativeLayout view = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.activity_theme_changer, rootLayout, false);
		rootLayout.addView(view, -1);
		setContentView(rootLayout);
		setupActionBar();
		setupHelpButton();

		List<String> themeNames = new ArrayList<String>();
		final List<Theme> themes = Arrays.asList(Theme.values());
		// Defaults to the first entry when nothing is stored or no name matches
		// case-insensitively; names and themes share the loop index, so a spinner position maps
		// straight to a Theme.
		int selectedThemePosition = 0;
		for (int i = 0; i < themes.size(); i++) {
			Theme theme = themes.get(i);
			themeNames.add(getString(theme.getTitleRes()));
			if (selectedTheme != null) {
				if (selectedTheme.getName().equalsIgnoreCase(theme.getName())) {
					selectedThemePosition = i;
				}
			}
		}
		themeSpinner = (Spinner) findViewById(R.id.themeSpinner);
		themeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, themeNames);
		themeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		themeSpinner.setAdapter(themeAdapter);
		themeSpinner.setSelection(selectedThemePosition);
		themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedTheme = themes.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		List<String> fontSizes = new ArrayList<String>();
		final List<FontSize> fontSizesList = Arrays.asList(FontSize.values());
		// Same scheme as the theme list: spinner position i is fontSizesList.get(i), with 0 as the
		// default.
		int selectedFontSizePosition = 0;
		for (int i = 0; i < fontSizesList.size(); i++) {
			FontSize fontSize = fontSizesList.get(i);
			fontSizes.add(getString(fontSize.getTitleRes()));
			if (selectedFontSize != null) {
				if (selectedFontSize.getName().equalsIgnoreCase(fontSize.getName())) {
					selectedFontSizePosition = i;
				}
			}
		}
		fontSizeSpinner = (Spinner) findViewById(R.id.fontSizeSpinner);
		fontSizeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, fontSizes);
		fontSizeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		fontSizeSpinner.setAdapter(fontSizeAdapter);
		fontSizeSpinner.setSelection(selectedFontSizePosition);
		fontSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedFontSize = fontSizesList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Button preview = (Button) findViewById(R.id.preview);
		preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the current Intent so the original codes travel on; finish runs before
				// startActivity, so the restarted screen replaces this one.
				Intent intent = getIntent();
				ThemeManager.setTheme(ThemeChanger.this, selectedTheme);
				FontManager.setFontSize(ThemeChanger.this, selectedFontSize);
				intent.putExtra("OLD_THEME_CODE", oldThemeCode);
				intent.putExtra("OLD_FONT_SIZE_CODE", oldFontSizeCode);
				finish();
				startActivity(intent);
			}
		});

		Button ok = (Button) findViewById(R.id.okBtn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThemeManager.setTheme(ThemeChanger.this, selectedTheme);
				FontManager.setFontSize(ThemeChanger.this, selectedFontSize);
				Intent main = new Intent(ThemeChanger.this, Main_Activity.class);
				// If Main_Activity is already in the task, the activities above it, this screen
				// included, are closed.
				main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(main);
			}
		});
	}

}
