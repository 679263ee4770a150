/*
 * Draws a round radar-style panel of nearby banks around the viewer and lets a tap pick one.
 * setData supplies the bank list (each item a HashMap of string fields), two TextViews and the
 * viewer's location, then invalidate leads to onDraw. onDraw places every bank by its scaled
 * distance and angle, records each marker's top-left corner in bankPositions, and draws an info
 * balloon over the bank whose name matches selectedName. onTouchEvent hit-tests those recorded
 * corners, so setData and at least one draw must come before a tap can select anything; a hit
 * fills the TextViews and stores the bank's coordinates for get_location.
 */
package com.valvirix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valvirix.ayandeh.R;

import java.util.HashMap;
import java.util.LinkedList;

public class Nearby_View extends View {
    Paint paint = new Paint();
    private float radius = 0;
    /**
     * HashMap entries, one per bank, whose values are read as strings under keys such as name,
     * address, angle and scale_distance; list order is also the draw order.
     */
    LinkedList banks = null;
    /**
     * Top-left corner [x, y] of each drawn marker, indexed like banks; written by onDraw and read
     * by onTouchEvent for hit tests.
     */
    float[][] bankPositions;
    TextView nameView = null;
    TextView addressView = null;
    Location myLocation = null;
    /**
     * Coordinates of the bank last hit by a tap, built from its lat and lng strings; null until
     * the first hit and kept unchanged after a miss.
     */
    Location selectedLocation = null;
    /**
     * Together with selectedName, decides which bank gets the info balloon; a tap that misses
     * every marker sets it back to false.
     */
    boolean bankSelected = false;
    String selectedName;

    private Bitmap markerBitmap;
    private Bitmap markerBsiBitmap;
    private Bitmap markerBmiBitmap;
    private Bitmap markerBimBitmap;
    private Bitmap markerBstBitmap;
    /**
     * False until the first onDraw, which scales the marker bitmaps using the view size at that
     * draw only.
     */
    private boolean bitmapsLoaded;

    /**
     * Marker bitmap size in pixels, 18% of half the view's shorter side; onTouchEvent uses the
     * same size as the hit box.
     */
    int markerWidth;
    int markerHeight;

    /**
     * The two-argument constructor is the one used when the view is inflated from layout XML.
     */
    public Nearby_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        // Clears the will-not-draw flag so onDraw is called for this view.
        setWillNotDraw(false);
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(2f);
        this.paint.setTextSize(25);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.BLACK);
        this.bitmapsLoaded = false;
    }

    /**
     * Replaces the bank list and view references and requests a redraw. bankPositions is sized
     * from the list here and onDraw writes one slot per list item, so the two stay the same length
     * only while the list keeps its size; a null list throws at banks.size().
     */
    public void setData(float r, LinkedList list, TextView tv1, TextView tv2, Location location) {
        this.banks = list;
        bankPositions = new float[banks.size()][2];
        this.radius = r;
        this.nameView = tv1;
        this.addressView = tv2;
        this.myLocation = location;
        invalidate();
    }

    /**
     * Returns the coordinates of the bank last hit by a tap, or null if no tap has hit one yet.
     */
    public Location get_location()
    {
        return this.selectedLocation ;
    }
    @Override
    public void onDraw(Canvas canvas) {
        // Uses the shorter measured side as the panel diameter; a 400 x 600 view gives 400.
        float radius;
        if (this.getMeasuredWidth() <= this.getMeasuredHeight()) {
            radius = this.getMeasuredWidth();
        } else {
            radius = this.getMeasuredHeight();
        }
        // Bitmaps are scaled here rather than in the constructor because their size depends on the
        // measured size. With a 400-pixel diameter, markerWidth = (int)(0.18 * 200) = 36.
        if (!bitmapsLoaded) {
            markerWidth = (int) (0.18 * (radius / 2f));
            markerHeight = (int) (0.18 * (radius / 2f));
            markerBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker), markerWidth, markerHeight, false);
            markerBmiBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_bmi), markerWidth, markerHeight, false);
            markerBimBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_bim), markerWidth, markerHeight, false);
            markerBsiBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_bsi), markerWidth, markerHeight, false);
            markerBstBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_bst), markerWidth, markerHeight, false);
            bitmapsLoaded = true;
        }
        int centerX = (int) (this.getMeasuredWidth() / 2);
        int centerY = (int) (this.getMeasuredHeight() / 2);
        // Outer circle radius, 99% of half the diameter: 400 gives 198. Bank distances are
        // multiplied by this, so a scale_distance of 1 lands on the rim.
        float maxDistance = (float) (0.99 * (radius / 2f));
        // The disc is filled and then outlined at the same radius with the shared paint, whose
        // style and colour are reset for each step.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.parseColor("#3002ACDB"));
        canvas.drawCircle(centerX, centerY, maxDistance, this.paint);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.parseColor("#CC0276DB"));
        canvas.drawCircle(centerX, centerY, maxDistance, this.paint);
        Bitmap mapCursor = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_direction), (int) (0.19 * (radius / 2f)), (int) (0.19 * (radius / 2f)), false);
        // Offsets by half the icon's scaled size so the direction icon is centred on the view.
        canvas.drawBitmap(mapCursor, (centerX - (int) (0.19 * (radius / 2f)) / 2), (centerY - (int) (0.19 * (radius / 2f)) / 2), this.paint);
        this.paint.setColor(Color.BLACK);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.BLUE);
        float distance = 0;
        if (banks != null) {
            // Banks are drawn in list order, so later items cover earlier ones; onTouchEvent
            // relies on this when it moves the tapped bank to the end.
            for (int i = 0; i < banks.size(); i++) {
                HashMap hash = (HashMap) banks.get(i);
                // Both values are parsed from strings; a missing or non-numeric value throws and
                // stops the whole draw.
                distance = (Double.valueOf((String) hash.get("scale_distance"))).floatValue();
                double angle = (Double.valueOf((String) hash.get("angle"))).doubleValue();
                double sinAngle = Math.sin(angle);
                double cosAngle = Math.cos(angle);
                // The angle is in degrees, converted to radians with 3.143 for pi and negated, so
                // 0 points straight up and 90 points left. Example: centre (200, 300), maxDistance
                // 198, scale_distance 0.5, angle 0, marker 36 gives xPos = 200 + 0 - 18 = 182.
                float xPos = (float) ((centerX + (maxDistance * distance * Math.sin(3.143 * (-angle / 180)))))
                        - markerWidth / 2;
                // Subtracted because screen y grows downward; the same example gives yPos = 300 -
                // 99 - 18 = 183.
                float yPos = (float) ((centerY - (maxDistance * distance * Math.cos(3.143 * (-angle / 180))))) - markerHeight / 2;
                Paint dashPaint = new Paint();
                dashPaint.setStyle(Paint.Style.STROKE);
                dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
                dashPaint.setStrokeWidth(2f);
                dashPaint.setColor(Color.parseColor("#334c2613"));

                // Dashed spoke from the centre to the marker's middle column, about three quarters
                // of the way down the marker.
                canvas.drawLine(centerX, centerY, xPos + markerWidth / 2, yPos + markerWidth / 1.3f,
                        dashPaint);
                // Distance from the centre to the marker's middle, the radius of a dashed ring
                // through it; markerWidth stands in for the height since both sizes are equal. In
                // the example the middle is (200, 201), giving 99.
                double distanceFromCenter = Math.sqrt(Math.pow(centerX - (markerWidth / 2 + xPos), 2)
                        + Math.pow(centerY - (markerWidth / 2 + yPos), 2));
                canvas.drawCircle(centerX, centerY, (float) distanceFromCenter, dashPaint);
                canvas.drawBitmap(markerBitmap, xPos, yPos, this.paint);
                // Repeats the xPos and yPos formulas to store the corner onTouchEvent tests; in
                // the example this stores (182, 183).
                this.bankPositions[i] = new float[2];
                this.bankPositions[i][0] = (float) (centerX + (maxDistance * distance * Math.sin(3.143 * (-angle / 180)))) - markerWidth / 2;
                this.bankPositions[i][1] = (float) (centerY - (maxDistance * distance * Math.cos(-angle / 180 * 3.143))) - markerHeight / 2;

                // Matched by name, so every bank sharing selectedName gets a balloon. Because the
                // tapped bank is moved to the end of the list, its balloon is drawn after all
                // other markers.
                if (bankSelected && selectedName.equals((String) hash.get("name"))) {
                    String bankCode = "کد شعبه: " + (String) hash.get("bank_code");
                    String branch;
                    boolean hasBraTyp = false;
                    String typy = (String) hash.get("branch_type");
                    // A branch_type that is null or only whitespace leaves hasBraTyp false and
                    // hides the branch row.
                    if (typy != null && !typy.trim().equals("")) {
                        hasBraTyp = true;
                    }
                    if (hasBraTyp) {
                        branch = "نوع شعبه: " + typy.trim();
                    } else {
                        branch = "نوع شعبه: ";
                    }

                    String autoDepo = "مرکز 24 ساعته ";
                    // auto must hold integer text, and only 1 selects the first suffix, so 2 is
                    // labelled like 0; a null or non-integer value throws.
                    if (Integer.parseInt(hash.get("auto").toString()) == 1) {
                        autoDepo += "دارد";
                    } else {
                        autoDepo += "ندارد";
                    }

                    String atm = "خودپرداز ";

                    // Unlike auto, atm is tested against 0, so any nonzero value, such as 2,
                    // selects the other suffix.
                    if (Integer.parseInt(hash.get("atm").toString()) == 0) {
                        atm += "ندارد";
                    } else {
                        atm += "دارد";
                    }

                    // The shared paint switches to white fill for the triangle and box; the text
                    // size and stroke width set below stay on it for later frames.
                    this.paint.setColor(Color.WHITE);

                    this.paint.setStyle(Paint.Style.FILL);

                    // The distance string is parsed as a double and truncated, so 152.8 becomes
                    // 152.
                    String d = "فاصله " + Double.valueOf((String) hash.get("distance")).intValue() + " متر ";
                    boolean hasTel = false;
                    String phoneStr = "";
                    // Any non-null bank_tell sets hasTel, even an empty one, which still adds a
                    // phone row.
                    if (hash.get("bank_tell") != null) {
                        hasTel = true;
                        // Keeps at most the first two dash-separated parts: 12-34-56 becomes
                        // 12-34.
                        String ph[] = ((String) hash.get("bank_tell")).split("-");
                        if (ph.length > 0) {
                            phoneStr = ph[0];
                            if (ph.length >= 2) {
                                phoneStr += "-" + ph[1];
                            }
                        }
                    }
                    phoneStr = "شماره تلفن " + phoneStr;

                    boolean hasFax = false;
                    Object faxValue = hash.get("bank_fax");
                    // Unlike the phone, the fax row needs a non-blank value; null or whitespace
                    // leaves hasFax false.
                    String faxStr = faxValue != null ? faxValue.toString() : null;
                    if (faxStr != null && !faxStr.trim().equals("")) {
                        hasFax = true;
                    }
                    String fax = "شماره فکس " + (hasFax ? faxStr.trim() : "");
                    String name = "شعبه " + (String) hash.get("name");


                    String address = (String) hash.get("address");
                    // Converts 14 density-independent pixels to pixels, rounding to nearest:
                    // density 2.625 gives 36.75 + 0.5 = 37.25, cast to 37.
                    int px = (int) (getContext().getResources().getDisplayMetrics().density * 14 + 0.5f);
                    this.paint.setStrokeWidth(1f);
                    this.paint.setTextSize(px);
                    float addressWidth = this.paint.measureText(address);
                    float nameWidth = this.paint.measureText(name);
                    float dWidth = this.paint.measureText(d);
                    float telWidth = this.paint.measureText(phoneStr);
                    float depoWidth = this.paint.measureText(autoDepo);
                    float bankCodeWidth = this.paint.measureText(bankCode);
                    float atmWidth = this.paint.measureText(atm);
                    float branchWidth = this.paint.measureText(branch);
                    float faxWidth = this.paint.measureText(fax);
                    // Balloon width follows only the address and name widths; the other rows are
                    // centred on the marker without widening it.
                    float maxWidth = (addressWidth > nameWidth) ? addressWidth : nameWidth;

                    // Small triangle pointing from the info box down to the marker
                    Path path = new Path();
                    // The triangle's tip is at the marker's top centre, and its base spans the
                    // middle half of the marker width a quarter marker height higher, where the
                    // box ends.
                    path.moveTo(this.bankPositions[i][0] + markerWidth / 2,
                            this.bankPositions[i][1]);
                    path.lineTo(this.bankPositions[i][0] + markerWidth / 4, this.bankPositions[i][1] - markerHeight / 4);
                    path.lineTo(this.bankPositions[i][0] + (markerWidth - markerWidth / 4), this.bankPositions[i][1] - markerHeight / 4);
                    path.lineTo(this.bankPositions[i][0] + markerWidth / 2, this.bankPositions[i][1]);
                    path.close();
                    canvas.drawPath(path, this.paint);

                    // Box height, in marker heights, grows with the optional phone and fax rows:
                    // 5.3 with both, 4.1 with neither, 4.7 with one; the branch row does not
                    // change it.
                    float coef = 4.7f;
                    if (hasTel && hasFax) {
                        coef = 5.3f;
                    } else if (!hasTel && !hasFax) {
                        coef = 4.1f;
                    }

                    // Rounded box centred on the marker, maxWidth plus 10 pixels wide, running
                    // from coef marker heights above the marker's top down to the triangle's base.
                    canvas.drawRoundRect(new RectF(this.bankPositions[i][0] + markerWidth / 2 - (maxWidth / 2 + 5),
                            this.bankPositions[i][1] - coef * markerHeight,
                            maxWidth / 2 + 5 + (this.bankPositions[i][0] + markerWidth / 2),
                            this.bankPositions[i][1] - markerHeight / 4)
                            , 15, 15, this.paint);
                    // Number of text rows shown in the info box
                    int seven = 7;
                    // seven equals the total row count: six fixed rows plus one each for phone,
                    // fax and branch type when present, so phone alone gives 7.
                    if (hasTel && hasFax && hasBraTyp) {
                        seven = 9;
                    } else if ((hasTel && hasFax) || (hasTel && hasBraTyp) || (hasFax && hasBraTyp)) {
                        seven = 8;
                    } else if (!hasFax && !hasTel && !hasBraTyp) {
                        seven = 6;
                    }

                    paint.setColor(Color.parseColor("#8190F5"));
                    // Rows run from the top down: each baseline sits seven * markerHeight / 2
                    // above the marker's top, in integer division, and the post-decrement moves
                    // the next row half a marker height lower. With markerHeight 36 and seven 9,
                    // the first baseline is 162 pixels up.
                    canvas.drawText(bankCode, this.bankPositions[i][0] + markerWidth / 2 - bankCodeWidth / 2, this.bankPositions[i][1] - ((seven-- * markerHeight) / 2), this.paint);

                    paint.setColor(Color.parseColor("#3190F5"));
                    canvas.drawText(name, this.bankPositions[i][0] + markerWidth / 2 - nameWidth / 2, this.bankPositions[i][1] - (((seven--) * markerHeight) / 2), this.paint);

                    if (hasBraTyp) {
                        paint.setColor(Color.parseColor("#8190F5"));
                        canvas.drawText(branch, this.bankPositions[i][0] + markerWidth / 2 - branchWidth / 2, this.bankPositions[i][1] - ((seven-- * markerHeight) / 2), this.paint);
                    }

                    paint.setColor(Color.parseColor("#31B4F5"));
                    canvas.drawText(address, this.bankPositions[i][0] + markerWidth / 2 - (addressWidth / 2), this.bankPositions[i][1] - ((seven-- * markerHeight) / 2), this.paint);

                    paint.setColor(Color.parseColor("#37F670"));
                    canvas.drawText(d, this.bankPositions[i][0] + markerWidth / 2 - dWidth / 2, this.bankPositions[i][1] - ((seven-- * markerHeight) / 2), this.paint);

                    if (hasTel) {
                        paint.setColor(Color.parseColor("#072764"));
                        canvas.drawText(phoneStr, this.bankPositions[i][0] + markerWidth / 2 - telWidth / 2, this.bankPositions[i][1] - ((seven-- * markerHeight) / 2), this.paint);
                    }
                    if (hasFax) {
                        paint.setColor(Color.parseColor("#072764"));
                        canvas.drawText(fax, this.bankPositions[i][0] + markerWidth / 2 - faxWidth / 2, this.bankPositions[i][1] - ((seven-- * markerHeight) / 2), this.paint);
                    }

                    paint.setColor(Color.parseColor("#072764"));
                    // After the decrements seven is 2 whichever rows were present, so this row
                    // sits one marker height above the marker and the atm row half a height above
                    // it.
                    canvas.drawText(autoDepo, this.bankPositions[i][0] + markerWidth / 2 - depoWidth / 2, this.bankPositions[i][1] - ((seven* markerHeight) / 2), this.paint);

                    paint.setColor(Color.parseColor("#F72764"));
                    canvas.drawText(atm, this.bankPositions[i][0] + markerWidth / 2 - atmWidth / 2, this.bankPositions[i][1] - ((markerHeight) / 2), this.paint);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int w2, int h2) {
        super.onSizeChanged(w, h, w2, h2);
    }

    /**
     * Handles only ACTION_DOWN. The first marker in list order whose box holds the touch wins, and
     * true is returned only on a hit; returning false for a down event means the rest of that
     * gesture is not delivered to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean selected = false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.bankPositions != null) {
                    for (int i = 0; i < this.bankPositions.length; i++) {
                        // The box edges are exclusive, so a touch exactly on a marker border
                        // misses.
                        if ((x > this.bankPositions[i][0]) && (x < this.bankPositions[i][0] + markerWidth) &&
                                (y > this.bankPositions[i][1]) && (y < this.bankPositions[i][1] + markerHeight)) {
                            HashMap hash = (HashMap) this.banks.get(i);
                            this.nameView.setText((CharSequence) hash.get("name"));
                            this.addressView.setText((CharSequence) hash.get("address"));
                            this.selectedLocation = new Location("A");
                            // lat and lng must be numeric strings; any other value throws from
                            // Double.valueOf.
                            this.selectedLocation.setLatitude(Double.valueOf((String) hash.get("lat")));
                            this.selectedLocation.setLongitude(Double.valueOf((String) hash.get("lng")));
                            selected = true;
                            bankSelected = true;
                            selectedName = (String) hash.get("name");
                            // Move the touched bank to the end so it is drawn on top
                            banks.remove(i);
                            banks.add(hash);
                            invalidate();
                            break;
                        }
                    }
                    // A down event that hits no marker hides the balloon, but selectedLocation and
                    // the TextViews keep the last hit.
                    if (!selected) {
                        bankSelected = false;
                        invalidate();
                    }
                }
                break;
        }
        return selected;
    }
}
