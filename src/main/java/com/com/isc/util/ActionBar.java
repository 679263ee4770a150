/*
 * Builds a header bar that inflates its own layout into itself, with a back button, a clickable
 * logo, a menu button and a title that can carry a demo suffix. The popup menu is a ListView plus
 * a transparent overlay, both added to a container given by setMenu. toggleMenu adds or removes
 * them, and a click on the overlay also closes the menu. setActivity must come before the back
 * button is used, and setMenu before the menu button is pressed. Screen size is read once at
 * construction and positions the popup and the help and plus icons.
 */
package com.com.isc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.com.isc.adapter.MenuAdapter;
import com.com.isc.menu.AppConfig;
import com.valvirix.ayandeh.R;

public class ActionBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Read from the default display in initViews and not updated afterwards, even when setContext
     * changes the context.
     */
    private int screenWidth, screenHeight;
    private RelativeLayout menuContainer;
    private ImageView menuButton, backButton, optionButton, logoImage, overlay;
    private ImageView plusIcon, helpIcon;
    private Activity activity;
    private TextView titleText;
    private Context context;
    private ListView menuList;
    private int[] menuIcons;
    private String[] menuItems = null;
    /**
     * menuClosed is true while the popup and overlay are detached from the container. toggleMenu
     * and the overlay click keep it in step.
     */
    public boolean menuClosed = true, backEnabled = false, loaded = false, dirty = false;
    private Intent[] intents = null;
    private View rootView;

    public ActionBar(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root adds the layout's views as children, so findViewById and
        // rootView.findViewById search the same tree.
        rootView = inflater.inflate(R.layout.component_global_actionbar, this);
        this.context = context;
        initViews();
    }

    public ActionBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.component_global_actionbar, this);
        this.context = context;
        initViews();
    }

    private void initViews() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        logoImage = (ImageView) findViewById(R.id.imageviewmeli);

        backButton = (ImageView) findViewById(R.id.imageView3);
        logoImage = (ImageView) findViewById(R.id.imageView);
        // logoImage ends up as imageviewmeli, which receives the logo2 image and is made visible.
        logoImage = (ImageView) findViewById(R.id.imageviewmeli);
        logoImage.setImageResource(R.drawable.logo2);
        logoImage.setVisibility(VISIBLE);

        optionButton = (ImageView) findViewById(R.id.imageView1);

        titleText = (TextView) findViewById(R.id.textView1);
        // optionButton and menuButton both resolve to imageView1, so the view shown or hidden by
        // setOptionState is the one that opens the menu.
        menuButton = (ImageView) rootView.findViewById(R.id.imageView1);


        // Tag 0 is the value onClick switches on to call toggleMenu.
        menuButton.setTag(0);
        menuButton.setOnClickListener(this);

        helpIcon = (ImageView) rootView.findViewById(R.id.help_icon);
        plusIcon = (ImageView) rootView.findViewById(R.id.plus_icon);
        // back button
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs setActivity to have been called first.
                activity.finish();
            }
        });

        logoImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The logo finishes the activity only when one has been set.
                if (activity != null) {

                    activity.finish();

                }
            }
        });

    }

    public void disableLogoClick() {
        logoImage.setClickable(false);
    }

    public void setTitle(String title, float size) {
        // In demo mode the demo_title string is appended to the title. setHeaderText follows the
        // same rule.
        if (AppConfig.demoMode)
            titleText.setText(title + context.getString(R.string.demo_title));
        else
            titleText.setText(title);
        titleText.setTextSize(size);
    }

    /**
     * Stores the items and icons for the next toggleMenu. The container receives the overlay and
     * the list, and setIntents supplies the matching intents for the adapter.
     */
    public void setMenu(String[] menuItems, int[] menuIcons, RelativeLayout contentContainer) {
        this.menuItems = menuItems;
        this.menuIcons = menuIcons;
        menuContainer = contentContainer;
    }

    public void toggleMenu() {
        // Closing removes the views from the container, and every open adds a fresh overlay and
        // list to it.
        if (menuClosed) {
            // context must be an Activity here, because it is cast to get an inflater.
            LayoutInflater li = ((Activity) context).getLayoutInflater();

            // Add a transparent overlay to restore to normal state if user
            // clicks outside of the menu.
            overlay = (ImageView) li.inflate(R.layout.transparent_background, menuContainer, false);

            // Index -1 appends the overlay after the container's existing children, so it draws
            // above them and catches clicks outside the menu.
            menuContainer.addView(overlay, -1);
            overlay.setVisibility(VISIBLE);
            overlay.setClickable(true);

            // Inflate the popup menu list.
            menuList = (ListView) li.inflate(R.layout.component_menu, menuContainer, false);

            MenuAdapter menuAdapter = new MenuAdapter(context, menuContainer, R.layout.component_global_smallmenu, menuItems, intents,
                    menuIcons);

            menuList.setAdapter(menuAdapter);

            menuList.setBackgroundResource(R.drawable.shape);
            LayoutParams listViewLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Example: on a 1080-pixel-wide screen the list is 540 wide and starts 540 from the
            // left, filling the right half. Its top sits 20 pixels above this bar's bottom edge.
            listViewLayout.width = screenWidth * 3 / 6;
            listViewLayout.leftMargin = screenWidth * 3 / 6;
            listViewLayout.topMargin = getBottom() - 20;
            menuList.setLayoutParams(listViewLayout);

            // Make popup menu visible.
            menuList.setVisibility(VISIBLE);

            menuContainer.addView(menuList, listViewLayout);

            // Raises this bar within its parent's drawing order after the overlay and list are
            // added.
            bringToFront();

            // Handle events when user clicks outside menu.
            overlay.setOnClickListener(new OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View arg0) {
                    // Mirrors the close branch of toggleMenu, so clicking outside the list has the
                    // same effect as pressing the menu button again.
                    menuList.setVisibility(GONE);
                    menuContainer.removeView(menuList);
                    menuContainer.removeView(overlay);
                    overlay.setClickable(false);
                    overlay.setVisibility(GONE);
                    menuClosed = true;
                }
            });
            menuClosed = false;
        } else {
            // Relies on an earlier open, because menuList and overlay are assigned only in the
            // open branch.
            menuList.setVisibility(GONE);
            menuContainer.removeView(menuList);
            menuContainer.removeView(overlay);
            overlay.setClickable(false);
            overlay.setVisibility(GONE);
            menuClosed = true;
        }

    }

    @Override
    public void onClick(View v) {
        // The tag must parse as an integer; only 0 has an action.
        switch (Integer.parseInt(v.getTag().toString())) {
            case 0:
                toggleMenu();
                break;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The Boolean is unboxed, so passing null throws.
     */
    public void setBackState(Boolean visible) {
        if (visible)
            backButton.setVisibility(VISIBLE);
        else
            backButton.setVisibility(GONE);
    }

    /**
     * Later calls use this context for strings and the inflater, but the screen size keeps the
     * value read at construction.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setHeaderText(String title) {
        if (AppConfig.demoMode)
            titleText.setText(title + context.getString(R.string.demo_title));
        else
            titleText.setText(title);
    }

    public void setHeaderTextSize(int sizeSP) {
        // The one-argument setTextSize interprets the value in scaled pixels (sp).
        titleText.setTextSize(sizeSP);
    }

    public void setIntents(Intent[] intents) {
        this.intents = intents;
    }

    /**
     * Sets option button visibility; when hidden, the help and plus icons
     * are repositioned.
     *
     * @param visible The visibility to be applied
     */
    public void setOptionState(boolean visible) {
        if (visible)
            optionButton.setVisibility(VISIBLE);
        else {
            optionButton.setVisibility(View.INVISIBLE);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Example: on a 720-pixel-wide screen the help icon moves to left 670, top 10 and the
            // plus icon to left 570, top 25. Showing the option button again does not restore
            // these positions.
            layoutParams.leftMargin = screenWidth - 50;
            layoutParams.topMargin = 10;
            helpIcon.setLayoutParams(layoutParams);

            LayoutParams newLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            newLayoutParams.leftMargin = screenWidth - 150;
            newLayoutParams.topMargin = 25;
            plusIcon.setLayoutParams(newLayoutParams);

        }
    }
}
